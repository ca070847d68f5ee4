/*
 * Sends one device-state request with a bearer token and reports the outcome through
 * RegisterSFDeviceListener.onComplete. execute() builds a JsonRequest to the EnvSelector endpoint
 * whose body is always {"opType":"SFD_OFF"}. On success the raw response text goes to the
 * callback, and on failure the exception message goes to that same callback. The listener
 * therefore always receives a string and cannot tell the two cases apart by type.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.core.RegisterSFDeviceListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;


import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpRequestException;
import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.TextResponseHandler;

public final class RegisterSfDeviceTask implements Job {
    public final RegisterSFDeviceListener listener;
    public final String accessToken;

    public RegisterSfDeviceTask(String accessToken, RegisterSFDeviceListener registerSFDeviceListener) {
        this.listener = registerSFDeviceListener;
        this.accessToken = accessToken;
    }

    @Override // com.dalvarel.MyConveyor.core.Job
    public final void execute() {
        String url = EnvSelector.endPoint.EndPoint4RegisterSFDevice();
        JsonRequest request = new JsonRequest(url, new TextResponseHandler() {

            @Override
            public final void responseMe(String response) {
                HaloXCommonCore.yeslog.logDebug(">>> response of registerSFDevice: " + response);
                RegisterSfDeviceTask.this.listener.onComplete(response);
            }
        }, new ErrorHandler() {

            @Override
            public final void onError(HttpRequestException errResponse) {
                HaloXCommonCore.yeslog.logInfo(">>> error in registerSFDevice: " + errResponse.getMessage());
                // Error text also goes through onComplete, so a listener that parses a server body
                // must be ready to receive an exception message instead.
                RegisterSfDeviceTask.this.listener.onComplete(errResponse.getMessage());
            }
        }, HaloXCommonCore.yeslog, (short) 2) {
            public final JSONObject body = new JSONObject();

            @Override
            public final void applyParams(HashMap hashMap) {
                hashMap.put("Content-Type", "application/json");
                // The scheme is written as lowercase "bearer". A null token becomes the text
                // "bearer null".
                hashMap.put("Authorization", "bearer " + RegisterSfDeviceTask.this.accessToken);
            }

            @Override
            public final String buildBody() {
                // Built once and cached on the request, so repeated buildBody calls return the
                // same text.
                if (this.body.length() == 0) {
                    try {
                        this.body.put("opType", "SFD_OFF");
                    } catch (JSONException e) {
                        // A failed put is only printed, and the request then goes out with an
                        // empty {} body.
                        e.printStackTrace();
                    }
                    if (this.body == null) {
                        throw new IllegalArgumentException("parameter is null in AuthsvcLogic!");
                    }
                }
                return this.body.toString();
            }
        };
        new HttpEngine().execute(request);
    }
}
