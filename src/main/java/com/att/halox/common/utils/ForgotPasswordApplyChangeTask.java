/*
 * Sends the FirstNet forgot-password apply-change request, posting the user id, reset token and
 * new password as JSON, and reports to a ForgotPasswordListener. execute picks the URL, builds an
 * anonymous JsonRequest whose body reads from the ForgotPasswordBean, and runs it on a new
 * HttpEngine. No Authorization header is added; the request carries only the Content-Type header
 * set here. Success reaches the listener from the text handler and from a 201 status, each on its
 * own. Failures are parsed as JSON from the exception message, with a "FAILED" bean used when
 * parsing fails.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.FNForgotPwdErrorResponseBean;
import com.att.halox.common.beans.ForgotPasswordBean;
import com.att.halox.common.core.ForgotPasswordListener;

import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ForgotPasswordApplyChangeTask implements com.dalvarel.MyConveyor.core.Job {
    public final ForgotPasswordListener listener;
    public final ForgotPasswordBean bean;

    public ForgotPasswordApplyChangeTask(ForgotPasswordBean forgotPasswordNoauthRequest, ForgotPasswordListener listener) {
        this.bean = forgotPasswordNoauthRequest;
        this.listener = listener;
    }

    @Override
    public final void execute() {
        // A null or empty request URL on the bean falls back to the environment's forgot-password
        // apply-change endpoint.
        String url = !TextUtils.isEmpty(bean.getRequestUrl()) ? bean.getRequestUrl()
                : EnvSelector.endPoint.Endpoint4FNForgotPwdApplyChange();
        com.dalvarel.YesHttp.core.JsonRequest strRequest = new com.dalvarel.YesHttp.core.JsonRequest(url,
                new com.dalvarel.YesHttp.core.TextResponseHandler() {
                    @Override
                    public final void responseMe(String response) {
                        HaloXCommonCore.yeslog.logDebug("responseMe in ForgetPwdFNApplyChange :" + response);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                },
                new com.dalvarel.YesHttp.core.ErrorHandler() {
                    @Override
                    public final void onError(com.dalvarel.YesHttp.core.HttpRequestException error) {
                        HaloXCommonCore.yeslog.logDebug("onErrorResponse in ForgetPwdFNApplyChange:" + error.getMessage());
                        JSONObject jsonObject;
                        try {
                            // The exception message is treated as the server's JSON error body; a
                            // non-JSON message goes to the catch branch.
                            jsonObject = new JSONObject(error.getMessage());
                        } catch (JSONException e) {
                            HaloXCommonCore.logProvider.e(getClass().getSimpleName(), "JSONException:" + e.getMessage());
                            if (listener != null) {
                                listener.onFailed(new FNForgotPwdErrorResponseBean("FAILED", null, e.getMessage(), null));
                            }
                            // Returning keeps the JSON-based onFailed below from also firing, so
                            // each error gives one failure callback.
                            return;
                        }
                        if (listener != null) {
                            listener.onFailed(new FNForgotPwdErrorResponseBean(jsonObject));
                        }
                    }
                },
                HaloXCommonCore.yeslog
              , (short) 2
        ) {
            // Caches the body so each request object serializes the bean only once.
            public JSONObject params;
            public final com.dalvarel.YesHttp.core.ResponseCodeHandler responseCodeListener = new com.dalvarel.YesHttp.core.ResponseCodeHandler() {

                @Override
                public final void onResponseCode(URLConnection connection, int status) {
                    HaloXCommonCore.yeslog.logDebug("the http status code of ForgetPwdFNApplyChange :" + status);
                    // Only HTTP 201 triggers onSuccess here; other status codes are logged and
                    // produce no listener call from this handler.
                    if (status == 201) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                        }
                    }
                }
            };

            {
                // params starts empty so buildBody() can fill it on first use.
                params = new JSONObject();
            }

            @Override
            public final com.dalvarel.YesHttp.core.ResponseCodeHandler getResponseCodeHandler() {
                return responseCodeListener;
            }

            @Override
            public final String buildBody() {
                // Because the check is on emptiness, a body that stayed empty (all three bean
                // values null, since put drops null values) is rebuilt on each call.
                if (params.length() == 0) {
                    try {
                        params.put("userid", bean.getUserid());
                        params.put("token", bean.getToken());
                        params.put("password", bean.getPassword());
                    } catch (JSONException e) {
                        HaloXCommonCore.yeslog.logDebug("ForgetPwdFNApplyChange error:" + e.getMessage());
                    }
                }
                return params.toString();
            }

            @Override
            public final void applyParams(HashMap currentHeaders) {
                // Marks the body as JSON, matching the string buildBody() returns.
                currentHeaders.put("Content-Type", "application/json");

            }
        };
        com.dalvarel.YesHttp.core.HttpEngine httpEngine = new com.dalvarel.YesHttp.core.HttpEngine();
        httpEngine.execute(strRequest);
    }

}
