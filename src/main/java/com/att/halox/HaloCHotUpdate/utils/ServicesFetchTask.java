/*
 * Requests service information for one client and hands the raw reply to a ServiceInfoListener.
 * execute builds a JSON body holding the client ID, an operation type and a one-element token
 * list, and sends it through HttpEngine to the service-info URL from EndpointsManager. The
 * listener then gets onResponse with the unparsed text, or onFailure on error. Unlike
 * ConfigFetchTask, it stores nothing and has no local fallback.
 */
package com.att.halox.HaloCHotUpdate.utils;

import android.content.Context;

import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.TextResponseHandler;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpRequestException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServicesFetchTask implements Job {
    private final Context context;
    private final String clientId;
    private final ServiceInfoListener listener;
    final String servicePrefix;

    public ServicesFetchTask(final Context context, final String clientId, final ServiceInfoListener listener, String pfix) {
        this.context = context;
        this.clientId = clientId;
        this.listener = listener;
        this.servicePrefix = pfix;
    }

    @Override
    public void execute() {

        String url_config = EndpointsManager.getRequestUrlForServiceInfo(context);
        HttpResourceProvider.yeslog.logDebug("the clientID in HaloC.ConfigHotUpdate.Plugin:" + clientId);

        JsonRequest request = new JsonRequest(url_config, new TextResponseHandler() {
            @Override
            public void responseMe(String response) {
                HttpResourceProvider.yeslog.logDebug("the responseMe:" + response);
                listener.onResponse(response);
            }
        }, new ErrorHandler() {
            @Override
            public void onError(HttpRequestException error) {
                HttpResourceProvider.yeslog.logError("the request ErrorListener.onErrorResponse in HaloC.ConfigHotUpdate.Plugin::" + error.getMessage());
                listener.onFailure();

            }
        }, HttpResourceProvider.yeslog, (short) 2
        ) {

            // Filled on the first buildBody call and reused after that. For example, clientId abc
            // and prefix p give
            // {"clientID":"abc","opType":"services","refreshTokenList":["abc:p"]}. With a null
            // clientId the clientID key is left out, but the list entry becomes null:p, because
            // string concatenation turns null into text.
            private JSONObject requestParams = new JSONObject();

            @Override
            public String buildBody() {
                if (requestParams.length() == 0) {
                    try {
                        requestParams.put("clientID", clientId);
                        requestParams.put("opType", "services");
                        JSONArray services = new JSONArray();
                        services.put(clientId + ":" + servicePrefix);
                        requestParams.put("refreshTokenList", services);
                    } catch (JSONException error) {
                        HttpResourceProvider.yeslog.logError("the ErrorListener.onErrorResponse in HaloC.ConfigHotUpdate.Plugin:" + error.getMessage());
                    }
                }
                return requestParams.toString();
            }

            @Override
            public void applyParams(HashMap params) {
                params.put("Content-Type", "application/json");
            }

        };
        new HttpEngine().execute(request);
    }
}
