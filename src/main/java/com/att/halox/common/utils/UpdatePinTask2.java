/*
 * Sends a PIN update as a Job. execute picks the bean's URL or a default endpoint, builds a JSON
 * request from the UpdatePinRequestBean and passes it to a new HttpEngine. Success or failure is
 * decided from the HTTP status code by the request's ResponseCodeHandler, not from the body, which
 * UpdatePinResponseHandler only logs. Transport errors go to the listener's onFailed with the
 * exception, while status failures go there with the integer code.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.UpdatePinRequestBean;
import com.att.halox.common.core.FNUpdatePinListener;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpRequestException;
import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.ResponseCodeHandler;

import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdatePinTask2 implements Job {

    private final FNUpdatePinListener updatePinListener;

    private final UpdatePinRequestBean updatePinRequest;


    public UpdatePinTask2(UpdatePinRequestBean updatePinRequest, FNUpdatePinListener updatePinListener) {
        this.updatePinRequest = updatePinRequest;
        this.updatePinListener = updatePinListener;
    }


    @Override
    public final void execute() {

        // An empty or null URL on the bean selects the environment's update-PIN endpoint.
        String url = !TextUtils.isEmpty(updatePinRequest.getRequestUrl()) ? updatePinRequest.getRequestUrl() :
                EnvSelector.endPoint.Endpoint4UpdatelPin();

        JsonRequest request = new JsonRequest(
                url,
                new UpdatePinResponseHandler(),
                new ErrorHandler() {

                    @Override
                    public final void onError(HttpRequestException ex) {
                        HaloXCommonCore.yeslog.logInfo("the onErrorResponseA in UpdatePin>>>:" + ex.getMessage());
                        updatePinListener.onFailed(ex);
                    }
                }, HaloXCommonCore.yeslog){
            // Created once per request, so getResponseCodeHandler returns the same instance on
            // every call.
            final ResponseCodeHandler responseCodeHandler = new ResponseCodeHandler() {

                @Override
                public final void onResponseCode(URLConnection urlConnection, int code) {
                    // Only 201 counts as success; any other code, 200 included, goes to
                    // onFailed(code), and a null listener means no callback is made either way.
                    if (code == 201) {
                        if (updatePinListener != null) {
                            HaloXCommonCore.yeslog.logInfo("OnSuccess Called in Update Pin FNMK");
                            updatePinListener.onSuccess();
                        }
                    } else {
                        if (updatePinListener != null) {
                            HaloXCommonCore.yeslog.logInfo("OnFailed Called in Update Pin FNMK");
                            HaloXCommonCore.yeslog.logInfo("The Response Code for Update Pin is : " + code);
                            updatePinListener.onFailed(code);
                        }
                    }
                }
            };

            // Filled only on a buildBody call that finds it empty, so later calls resend the same
            // JSON.
            JSONObject body = new JSONObject();

            @Override
            public final void applyParams(HashMap params) {
                // Only the Authorization header is set here, as "Bearer " followed by the bean's
                // access token.
                params.put("Authorization", "Bearer "+updatePinRequest.getAccess_token());
            }

            @Override
            public final ResponseCodeHandler getResponseCodeHandler() {
                return responseCodeHandler;
            }

            @Override
            public final String buildBody() {
                if (body.length() == 0) {
                    try {
                        if (updatePinRequest.getSub() != null) {
                            body.put("pin", updatePinRequest.getPin());
                        }
                        if (updatePinRequest.getSub() != null) {
                            body.put("sub", updatePinRequest.getSub());
                        }
                    } catch (JSONException e) {
                        HaloXCommonCore.yeslog.logInfo(e.getMessage());
                    }
                }
                // When the bean's sub is null both fields are skipped and this returns "{}";
                // because the body stays empty, each later call tries to fill it again.
                return body.toString();
            }
        };

        new HttpEngine().execute(request);


    }

}
