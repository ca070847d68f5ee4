/*
 * Job that revokes a refresh token with a form POST to the environment's revoke endpoint. execute
 * builds a RevokeTokenRequest and runs it on a new HttpEngine. The request's form carries the
 * token, client id, client secret and a fixed token_type_hint. No caller learns the outcome: the
 * success handler ignores the body, and the error handler only logs the message.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;

/**
 * revokerefreshtoken request task
 *
 */
public final class RevokeRefreshTokenTask implements com.dalvarel.MyConveyor.core.Job {

    public final String token;
    public final String clientId;
    public final String clientSecret;

    public RevokeRefreshTokenTask(String token, String clientId, String clientSecret) {
        this.token = token;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public void execute() {
        RevokeTokenRequest request = new RevokeTokenRequest(this, EnvSelector.endPoint.Endpoint4FirstNetRevoke(),
                new RevokeTokenResponseHandler(), new RevokeTokenErrorHandler(), HaloXCommonCore.yeslog);
        new com.dalvarel.YesHttp.core.HttpEngine().execute(request);
    }

    /**
     * Inner class so that preparePost can read the task's token and client credentials through
     * outer.
     */
    public final class RevokeTokenRequest extends com.dalvarel.YesHttp.core.StringRequest {

        public final RevokeRefreshTokenTask outer;

        public RevokeTokenRequest(RevokeRefreshTokenTask outer, String url,
                                  RevokeTokenResponseHandler successHandler, RevokeTokenErrorHandler errorHandler,
                                  com.dalvarel.YesHttp.core.Request2.RequestListener listener) {
            super(com.dalvarel.YesHttp.core.HttpMethod.POST, url, successHandler, errorHandler, listener,
                    (short) 2);

            this.outer = outer;
        }

        // request headers
        @Override
        public void applyParams(HashMap params) {
            // Only the form content type is set; no Authorization header is sent, because the
            // client credentials travel in the form body.
            params.put("Content-Type", "application/x-www-form-urlencoded");
        }


        // form post parameters
        @Override
        public void preparePost(HashMap postDataParams) {
            // Token, client id and client secret each go into the form only when non-empty. With
            // all three empty, the form holds just token_type_hint=refresh_token.
            if (!com.dalvarel.itool.TextUtils2.isEmpty(outer.token)) {
                postDataParams.put("token", outer.token);
            }
            if (!com.dalvarel.itool.TextUtils2.isEmpty(outer.clientId)) {
                postDataParams.put("client_id", outer.clientId);
            }
            postDataParams.put("token_type_hint","refresh_token");
            if (!com.dalvarel.itool.TextUtils2.isEmpty(outer.clientSecret)) {
                postDataParams.put("client_secret", outer.clientSecret);
            }
        }
    }

    /**
     * Discards the response body, so a successful revoke produces no callback or log line.
     */
    public static final class RevokeTokenResponseHandler extends com.dalvarel.YesHttp.core.TextResponseHandler {
        @Override
        public void responseMe(String result) {

        }
    }

    public static final class RevokeTokenErrorHandler implements com.dalvarel.YesHttp.core.ErrorHandler {
        @Override
        public void onError(com.dalvarel.YesHttp.core.HttpRequestException e) {
            HaloXCommonCore.yeslog.logDebug("error in revokeRefreshToken:" + e.getMessage());
        }
    }


}
