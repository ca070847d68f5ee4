/*
 * Fetches a secret key over HTTP as a Job. execute picks the bean's own URL or a default endpoint,
 * builds a JSON request whose body and headers come from the SecretKeyBean, and hands it to a new
 * HttpEngine. The response handler parses the body and reports to the SecretKeyListener through
 * onSuccess or onFailure. Transport errors reach onFailure with the HttpRequestException itself.
 * The bean and listener are fixed at construction and read only when execute runs and when
 * callbacks fire.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.SecretKeyBean;
import com.att.halox.common.beans.SecretKeyResponseBean;
import com.att.halox.common.core.SecretKeyListener;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpRequestException;
import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.TextResponseHandler;
import com.dalvarel.itool.TextUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SecretKeyTask implements Job {

    private final SecretKeyListener secretKeyListener;

    private final SecretKeyBean secretKeyRequest;



    public SecretKeyTask(SecretKeyBean secretKeyRequest, SecretKeyListener secretKeyListener) {
        this.secretKeyRequest = secretKeyRequest;
        this.secretKeyListener = secretKeyListener;
    }



    @Override
    public final void execute() {

        // An empty or null request URL falls back to the environment's secret-key endpoint, so
        // callers set it only to override the default.
        String url = !TextUtils.isEmpty(secretKeyRequest.getRequestUrl()) ?
                secretKeyRequest.getRequestUrl() : EnvSelector.endPoint.EndPoint4SecretKey();

        JsonRequest request = new JsonRequest(
                url,
                new TextResponseHandler() {

                    @Override
                    public final void responseMe(String response) {
                        // the body carries the secret key, so it is not logged
                        HaloXCommonCore.yeslog.logInfo(">>> response of getClientSecret received");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A body with secretKey yields success, and one with requestError is
                            // passed raw to onFailure; a body with neither key triggers no
                            // listener call at all.
                            if (jsonObject.has("secretKey")) {
                                String secretKey = jsonObject.getString("secretKey");
                                // getString throws when secretKeyUrl is absent, so a body holding
                                // only secretKey ends in the catch below and reaches onFailure
                                // with the exception text, not onSuccess.
                                String secretKeyUrl = jsonObject.getString("secretKeyUrl");
                                SecretKeyResponseBean secretKeyResponse = new SecretKeyResponseBean(secretKeyUrl, secretKey);
                                secretKeyListener.onSuccess(secretKeyResponse);
                            } else if (jsonObject.has("requestError")) {
                                secretKeyListener.onFailure(response);
                            }
                        } catch (JSONException ex) {
                            secretKeyListener.onFailure(ex.toString());
                        }
                    }

                }, new ErrorHandler() {

            @Override
            public final void onError(HttpRequestException ex) {
                HaloXCommonCore.yeslog.logError(">>> error in getClientSecret: "+ex.getMessage());
                secretKeyListener.onFailure(ex);
            }
        }, HaloXCommonCore.yeslog, (short) 2
        ) {

            // Built once per request and reused, because buildBody fills it only while it is
            // empty, so repeated calls return the same JSON without adding fields twice.
            final JSONObject body = new JSONObject();

            @Override
            public final String buildBody() {
                if(body.length() == 0) {
                    try {
                        if (!TextUtils2.isEmpty(secretKeyRequest.getUserID())) {
                            body.put("username", secretKeyRequest.getUserID());
                        }
                        if (!TextUtils2.isEmpty(secretKeyRequest.getDevice_id())) {
                            body.put("otpDevice", secretKeyRequest.getDevice_id());
                        }
                        // actionType is always put, so a call that gets here leaves the body
                        // non-empty; with no user ID and no device ID the body is just
                        // {"actionType":"create"}.
                        body.put("actionType", "create");
                    } catch (JSONException je) {
                        HaloXCommonCore.yeslog.logInfo("loadRequestToken===<:" + je.getMessage());
                    }
                }
                return body.toString();
            }

            @Override
            public final void applyParams(HashMap params) {
                params.put("Content-Type", "application/json");
                // Headers are put unconditionally, so a null access token becomes the literal
                // value "bearer null", and a null user ID or user agent is stored as null.
                params.put("Authorization", "bearer "+secretKeyRequest.getAccess_token());
                params.put("userGUID", secretKeyRequest.getUserID());
                params.put("User-Agent", secretKeyRequest.getUserAgent());
            }

        };
        new HttpEngine().execute(request);

    }

}
