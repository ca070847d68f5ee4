/*
 * Job that posts an event as JSON to the environment's common logging endpoint with a bearer
 * token. execute builds an anonymous JsonRequest: its buildBody fills a JSON object once from the
 * app's client id and the event map, and its applyParams sets the JSON content type and
 * Authorization header. The response handler only logs the reply and checks that it parses as
 * JSON. The error handler only logs, so the caller hears nothing either way.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * event log task
 *
 */
public final class UniversalEventLoggingTask implements com.dalvarel.MyConveyor.core.Job {

    public final String accessToken;
    public final Map eventParams;


    public UniversalEventLoggingTask(String accessToken, Map eventParams) {
        this.accessToken = accessToken;
        this.eventParams = eventParams;
    }

    @Override
    public void execute() {
        com.dalvarel.YesHttp.core.JsonRequest request = new com.dalvarel.YesHttp.core.JsonRequest(EnvSelector.endPoint.EndPoint4CommonLogging(),
                new EventLoggingResponseHandler(), new EventLoggingErrorHandler(), HaloXCommonCore.yeslog, (short) 2)
        {
            public final JSONObject body = new JSONObject();

            // request body
            @Override
            public String buildBody() {

                // The body is built on the first call and reused after that, since a non-empty
                // object skips this block. appName goes in first, so an event key also named
                // appName replaces it. For example, {"event":"login","page":"","":"x"} becomes
                // {"appName":<client id>,"event":"login"}, because empty keys and empty values are
                // dropped.
                if (body.length() == 0) {
                    try {
                        if (null != HaloXCommonCore.haloAppInfor && !com.dalvarel.itool.TextUtils2.isEmpty(HaloXCommonCore.haloAppInfor.getClient_id())) {
                            body.put("appName", HaloXCommonCore.haloAppInfor.getClient_id());
                        }
                        Set<String> keys = eventParams.keySet();
                        for (String key : keys) {
                            if (!com.dalvarel.itool.TextUtils2.isEmpty(key)) {
                                if (!com.dalvarel.itool.TextUtils2.isEmpty((String) eventParams.get(key)))
                                    body.put(key, eventParams.get(key));
                            }
                        }

                    }
                    catch (JSONException e) {
                        // On a JSONException, whatever was put before it stays in the body and is
                        // returned.
                        HaloXCommonCore.yeslog.logError("doUniversalEventLogging error===<:"+e.getMessage());
                    }
                }
                return body.toString();
            }


            // request headers
            @Override
            public void applyParams(HashMap params) {
                params.put("Content-Type","application/json");
                // A null access token gives the header value "Bearer null".
                params.put("Authorization", new StringBuilder().append("Bearer ").append(accessToken).toString());
            }

        };

        new com.dalvarel.YesHttp.core.HttpEngine().execute(request);
    }

    public static final class EventLoggingResponseHandler extends com.dalvarel.YesHttp.core.TextResponseHandler {

        // only checks that the response is valid JSON
        @Override
        public void responseMe(String result) {
            HaloXCommonCore.yeslog.logDebug(">>> response of doUniversalEventLogging: " + result);

            try {
                new JSONObject(result);
            } catch (JSONException e) {
                // A reply that is not JSON is logged and otherwise ignored.
                HaloXCommonCore.yeslog.logDebug(">>> response JSONException of doUniversalEventLogging: " + result);
            }
        }
    }

    public static final class EventLoggingErrorHandler implements com.dalvarel.YesHttp.core.ErrorHandler {
        @Override
        public void onError(com.dalvarel.YesHttp.core.HttpRequestException e) {
            HaloXCommonCore.yeslog.logDebug(">>> error in doUniversalEventLogging: "+e.getMessage());
        }
    }


}
