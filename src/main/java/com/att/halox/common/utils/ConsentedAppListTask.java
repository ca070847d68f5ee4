/*
 * Job that fetches the list of consented apps with a GET to the environment's consented-app
 * endpoint, sending the access token in the Authorization header. execute builds a
 * ConsentedAppListRequest bound to two handlers and runs it on a new HttpEngine. The success
 * handler passes the raw body text to the listener, and the error handler passes the exception
 * message.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.core.ConsentedAppResponseListener;

import java.util.HashMap;

/**
 * request task for consentedapplist
 *
 */
public final class ConsentedAppListTask implements com.dalvarel.MyConveyor.core.Job {
    
    public final String token;
    public final ConsentedAppResponseListener listener;
    
    /**
     * The arguments come in the opposite order to the fields: listener first, then access token.
     */
    public ConsentedAppListTask(ConsentedAppResponseListener listener, String accessToken) {
        this.listener = listener;
        this.token = accessToken;
    }

    @Override
    public void execute() {
        String url = EnvSelector.endPoint.EndPoint4ConsentedAppList();

        ConsentedAppListRequest request = new ConsentedAppListRequest(this, url,
                new ConsentedAppSuccessHandler(this), new ConsentedAppErrorHandler(this), HaloXCommonCore.yeslog);

        new com.dalvarel.YesHttp.core.HttpEngine().execute(request);
    }


    public final class ConsentedAppSuccessHandler extends com.dalvarel.YesHttp.core.TextResponseHandler {
        public final ConsentedAppListTask outer;
        public ConsentedAppSuccessHandler(ConsentedAppListTask outer) {
            this.outer = outer;
        }

        @Override
        public void responseMe(String result) {
            // The body reaches the listener unparsed.
            HaloXCommonCore.yeslog.logDebug(">>> Consented Permission responseMe(): " + result);
            outer.listener.onSuccess(result);
        }
    }


    public final class ConsentedAppErrorHandler implements com.dalvarel.YesHttp.core.ErrorHandler {
        public final ConsentedAppListTask outer;
        public ConsentedAppErrorHandler(ConsentedAppListTask outer) {
            this.outer = outer;
        }
        @Override
        public void onError(com.dalvarel.YesHttp.core.HttpRequestException e) {
            // The whole exception is logged, but only its message, which may be null, goes to the
            // listener.
            HaloXCommonCore.yeslog.logDebug(">>> Consented app Permission responseMe(): "+e);
            outer.listener.onFailed(e.getMessage());
        }
    }
    

    public final class ConsentedAppListRequest extends com.dalvarel.YesHttp.core.StringRequest {

        public final ConsentedAppListTask outer;

        public ConsentedAppListRequest(ConsentedAppListTask outer, String url,
                                        ConsentedAppSuccessHandler successHandler, ConsentedAppErrorHandler errorHandler,
                                        com.dalvarel.YesHttp.core.Request2.RequestListener listener) {
            super(com.dalvarel.YesHttp.core.HttpMethod.GET, url, successHandler, errorHandler, listener,
                    (short) 2);

            this.outer = outer;
        }

        // request headers
        @Override
        public void applyParams(HashMap params) {
            // The header value is "bearer " followed by the token, so a null token yields "bearer
            // null".
            String token = new StringBuilder().append("bearer ").append(outer.token).toString();
            params.put("Authorization", token);
            params.put("Accept","application/json");
        }

    }


}
