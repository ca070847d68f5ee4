/*
 * Fetches the remote client configuration for one client ID and stores it locally, falling back to
 * local data when the fetch or the parse fails. execute builds a request whose body carries the
 * client ID, addresses it to the configuration URL from EndpointsManager and hands it to a new
 * HttpEngine. The outcome goes to one of two handlers. The response handler parses the text,
 * passes it to HttpResourceProvider.processRemoteJson and records the access time. The error
 * handler calls populateJsonFromLocalCopy.
 */
package com.att.halox.HaloCHotUpdate.utils;

import android.content.Context;

import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.TextResponseHandler;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigFetchTask implements Job {
    private final Context context;
    private final String clientId;

    public ConfigFetchTask(final Context context, final String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    @Override
    public void execute() {

        String url_config = EndpointsManager.getRequestUrlForConfig(context);
        HttpResourceProvider.yeslog.logDebug("the url_config in HaloC.ConfigHotUpdate.Plugin:" + url_config);
        HttpResourceProvider.yeslog.logDebug("the clientID in HaloC.ConfigHotUpdate.Plugin:" + clientId);

        JsonRequest request = new JsonRequest(url_config, new TextResponseHandler() {
            @Override
            public void responseMe(String response) {
                HttpResourceProvider.yeslog.logDebug("the responseMe:" + response);

                // Only the JSONObject constructor can land in this catch, because
                // processRemoteJson handles its own JSONException. So the access time is written
                // whenever the text parses as an object, even one that processRemoteJson rejects,
                // such as {}.
                try {
					JSONObject jsonObject =new JSONObject(response);
                    HttpResourceProvider.processRemoteJson(jsonObject, context, false);
					HttpResourceProvider.updateLastAcessTimeStamp(context);
                } catch (JSONException jsonException) {
                    HttpResourceProvider.yeslog.logError("JSONException" + jsonException.getMessage());
                    HttpResourceProvider.populateJsonFromLocalCopy(context);
                }

            }
        }, new ErrorHandler() {
            @Override
            public void onError(HttpRequestException error) {
                HttpResourceProvider.yeslog.logError("the request ErrorListener.onErrorResponse in HaloC.ConfigHotUpdate.Plugin::" + error.getMessage());
                HttpResourceProvider.populateJsonFromLocalCopy(context);

            }
        },HttpResourceProvider.yeslog,(short) 2
        ) {

            // Built on the first buildBody call and reused after that. If clientId is null,
            // org.json's put removes the key instead of adding it, so the body is {} and the
            // object stays empty for the next call.
            private JSONObject requestParams= new JSONObject();
            @Override
            public String buildBody() {
                if (requestParams.length() == 0) {
                    try {
                        requestParams.put("clientID",clientId);
                    } catch (JSONException error) {
                        HttpResourceProvider.yeslog.logError("the ErrorListener.onErrorResponse in HaloC.ConfigHotUpdate.Plugin:" + error.getMessage());
                    }
                }
                return requestParams.toString();
            }

        };
        new HttpEngine().execute(request);
    }
}
