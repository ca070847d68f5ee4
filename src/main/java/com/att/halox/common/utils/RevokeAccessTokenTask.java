/*
 * Revokes an access token as a conveyor job: execute() sends one POST to the revoke endpoint
 * chosen by EnvSelector. The credentials stored at construction are split between the header-style
 * entries in applyParams and the form fields in preparePost. No outcome is reported to a caller,
 * because the response handler ignores the body and the error handler only logs the message.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;

public final class RevokeAccessTokenTask implements com.dalvarel.MyConveyor.core.Job {
    public final String accessToken;
    public final String clientId;
    public final String clientSecret;

    @Override
    public void execute() {
        // Both listeners are fresh, stateless instances, and HaloXCommonCore.yeslog fills the
        // RequestListener slot.
        RevokeAccessTokenRequest revokeTokenRequest = new RevokeAccessTokenRequest(this, EnvSelector.endPoint.Endpoint4FirstNetRevokeAccessToken(),
                new RevokeResponseListener(),
                new RevokeErrorListener(),
                HaloXCommonCore.yeslog);
        com.dalvarel.YesHttp.core.HttpEngine engine = new com.dalvarel.YesHttp.core.HttpEngine();
        engine.execute(revokeTokenRequest);
    }

    private final class RevokeResponseListener extends com.dalvarel.YesHttp.core.TextResponseHandler {
        @Override
        public void responseMe(String response) {
            // the response body is ignored
        }
    }

    private final class RevokeErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler {
        @Override
        public void onError(com.dalvarel.YesHttp.core.HttpRequestException errInfo) {
            // Logging is the only handling here, so a failed revoke is never reported to the
            // caller.
            HaloXCommonCore.yeslog.logDebug("error in revokeAccessToken:" + errInfo.getMessage());
        }
    }

    private final class RevokeAccessTokenRequest extends com.dalvarel.YesHttp.core.StringRequest {
        private final RevokeAccessTokenTask task;

        RevokeAccessTokenRequest(final RevokeAccessTokenTask task, String url, RevokeResponseListener revokeResponseListener, RevokeErrorListener revokeErrorListener, com.dalvarel.YesHttp.core.Request2.RequestListener yesLog) {
            // Uses POST; the form content type is set in applyParams.
            super(com.dalvarel.YesHttp.core.HttpMethod.POST, url, revokeResponseListener, revokeErrorListener, yesLog, (short) 2);
            this.task = task;
        }

        @Override
        public void applyParams(HashMap params) {
            params.put("Content-Type","application/x-www-form-urlencoded");

            // The access token goes out twice, as a Bearer Authorization entry and as the "token"
            // entry below. Each credential is added only when TextUtils2.isEmpty returns false
            // for it.
            if (!com.dalvarel.itool.TextUtils2.isEmpty(task.accessToken)) {
                params.put("Authorization", "Bearer " + task.accessToken);
            }
        }

        @Override
        public void preparePost(HashMap params) {
            // token, client_id and client_secret are each sent only when non-empty, while
            // token_type_hint is always "access_token". With an empty client secret, the fields
            // are token, client_id and token_type_hint.
            if (!com.dalvarel.itool.TextUtils2.isEmpty(task.accessToken)) {
                params.put("token",task.accessToken);
            }
            if (!com.dalvarel.itool.TextUtils2.isEmpty(task.clientId)) {
                params.put("client_id",task.clientId);
            }
            params.put("token_type_hint","access_token");
            if (!com.dalvarel.itool.TextUtils2.isEmpty(task.clientSecret)) {
                params.put("client_secret",task.clientSecret);
            }
        }
    }

    /**
     * Stores the credentials as given, without checks; applyParams and preparePost decide which
     * ones to leave out.
     */
    public RevokeAccessTokenTask(String access_token, String client_id, String client_secret) {
        this.accessToken = access_token;
        this.clientId = client_id;
        this.clientSecret = client_secret;
    }
}
