package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;

/**
 * POSTs a token revocation to the FirstNet revoke endpoint. The response body is ignored and
 * errors are only logged, so the caller receives no outcome.
 */
public final class RevokeAccessTokenTask implements com.dalvarel.MyConveyor.core.d {
    public final String accessToken;
    public final String clientId;
    public final String clientSecret;

    @Override
    public void a() {
        RevokeAccessTokenRequest revokeTokenRequest = new RevokeAccessTokenRequest(this, EnvSelector.endPoint.Endpoint4FirstNetRevokeAccessToken(),
                new RevokeResponseListener(),
                new RevokeErrorListener(),
                HaloXCommonCore.yeslog);
        com.dalvarel.YesHttp.core.m engine = new com.dalvarel.YesHttp.core.m();
        engine.d(revokeTokenRequest);
    }

    private final class RevokeResponseListener extends com.dalvarel.YesHttp.core.l {
        @Override
        public void responseMe(String response) {
            // the response body is ignored
        }
    }

    private final class RevokeErrorListener implements com.dalvarel.YesHttp.core.h {
        @Override
        public void a(com.dalvarel.YesHttp.core.n errInfo) {
            HaloXCommonCore.yeslog.c("error in revokeAccessToken:" + errInfo.getMessage());
        }
    }

    private final class RevokeAccessTokenRequest extends com.dalvarel.YesHttp.core.k {
        private final RevokeAccessTokenTask task;

        RevokeAccessTokenRequest(final RevokeAccessTokenTask task, String get, RevokeResponseListener revokeResponseListener, RevokeErrorListener revokeErrorListener, com.dalvarel.YesHttp.core.f.b yesLog) {
            super(com.dalvarel.YesHttp.core.d.POST, get, revokeResponseListener, revokeErrorListener, yesLog, (short) 2);
            this.task = task;
        }

        @Override
        public void d(HashMap params) {
            params.put("Content-Type","application/x-www-form-urlencoded");

            // The access token goes out twice, as a Bearer Authorization entry and as the "token"
            // entry below. Each credential is added only when com.dalvarel.itool.a.c returns false
            // for it.
            if (!com.dalvarel.itool.a.c(task.accessToken)) {
                params.put("Authorization", "Bearer " + task.accessToken);
            }
        }

        @Override
        public void h(HashMap params) {
            if (!com.dalvarel.itool.a.c(task.accessToken)) {
                params.put("token",task.accessToken);
            }
            if (!com.dalvarel.itool.a.c(task.clientId)) {
                params.put("client_id",task.clientId);
            }
            // token_type_hint is always sent as "access_token", even when no token entry was
            // added.
            params.put("token_type_hint","access_token");
            if (!com.dalvarel.itool.a.c(task.clientSecret)) {
                params.put("client_secret",task.clientSecret);
            }
        }
    }

    public RevokeAccessTokenTask(String access_token, String client_id, String client_secret) {
        this.accessToken = access_token;
        this.clientId = client_id;
        this.clientSecret = client_secret;
    }
}
