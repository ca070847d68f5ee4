/*
 * Sends a FirstNet change-password request and reports the outcome to an FNChangePasswordListener.
 * execute builds an anonymous JsonRequest whose JSON body, headers and status handler all read
 * from the ChangePwdBean, then runs it on a new HttpEngine. Both the text response handler and the
 * status-code handler call onSuccess, each on its own. Errors are read as a JSON body carried in
 * the exception message; if that message is not valid JSON, the listener gets a generic "FAILED"
 * bean instead.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.ChangePwdBean;
import com.att.halox.common.beans.FNChangePasswordErrorResponseBean;
import com.att.halox.common.core.FNChangePasswordListener;

import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangePasswordFirstNetTask implements com.dalvarel.MyConveyor.core.Job {
    public final FNChangePasswordListener listener;
    public final ChangePwdBean bean;

    public ChangePasswordFirstNetTask(ChangePwdBean changePwdNoauthRequest, FNChangePasswordListener listener) {
        this.bean = changePwdNoauthRequest;
        this.listener = listener;
    }

    @Override
    public final void execute() {
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the
        // environment's change-password endpoint.
        String url = !TextUtils.isEmpty(bean.getRequestUrl()) ? bean.getRequestUrl()
                : EnvSelector.endPoint.Endpoint4ChangePassword();
        com.dalvarel.YesHttp.core.JsonRequest strRequest = new com.dalvarel.YesHttp.core.JsonRequest(url,
                new com.dalvarel.YesHttp.core.TextResponseHandler() {
                    @Override
                    public final void responseMe(String response) {
                        HaloXCommonCore.yeslog.logDebug("responseMe in ChangePasswordFirstNet :" + response);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                },
                new com.dalvarel.YesHttp.core.ErrorHandler() {
                    @Override
                    public final void onError(com.dalvarel.YesHttp.core.HttpRequestException error) {
                        HaloXCommonCore.yeslog.logDebug("ChangePasswordFirstNet error:" + error.getMessage());
                        JSONObject jsonObject;
                        try {
                            // The server's error body is expected in the exception message;
                            // parsing it lets the listener get the server's own fields.
                            jsonObject = new JSONObject(error.getMessage());
                        } catch (JSONException e) {
                            HaloXCommonCore.logProvider.e(getClass().getSimpleName(), "JSONException:" + e.getMessage());
                            if (listener != null) {
                                listener.onFailed(new FNChangePasswordErrorResponseBean("FAILED", null, e.getMessage(), null));
                            }
                            // Returning here stops the second onFailed below from running, so the
                            // listener hears about the failure only once.
                            return;
                        }

                        if (listener != null) {

                            listener.onFailed(new FNChangePasswordErrorResponseBean(jsonObject));
                        }
                    }
                },
                HaloXCommonCore.yeslog
        ) {
            // Holds the request body so it is built once per request object and reused on later
            // buildBody calls.
            public JSONObject params;
            public final com.dalvarel.YesHttp.core.ResponseCodeHandler responseCodeListener = new com.dalvarel.YesHttp.core.ResponseCodeHandler() {

                @Override
                public final void onResponseCode(URLConnection connection, int status) {
                    HaloXCommonCore.yeslog.logDebug("the http status code of ChangePasswordFirstNet :" + status);
                    // Only status 201 counts as success here; any other code never reaches the
                    // listener through this handler.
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
                // The body is filled only while params is empty, so repeated calls return the same
                // JSON. Android's JSONObject.put drops a key whose value is null, so null
                // passwords leave those fields out.
                if (params.length() == 0) {
                    try {
                        params.put("newPassword", bean.getNewPassword());
                        params.put("oldPassword", bean.getOldPassword());

                    } catch (JSONException e) {
                        HaloXCommonCore.yeslog.logDebug("ForgetPwdFNApplyChange error:" + e.getMessage());
                    }
                }
                return params.toString();
            }

            @Override
            public final void applyParams(HashMap currentHeaders) {
                // The token is joined as text, so a null token is sent as "Bearer null".
                currentHeaders.put("Authorization", "Bearer " + bean.getAccessToken());
                currentHeaders.put("userGuid", bean.getUserGuid());
                // A non-empty user group is sent under two header names, "userGroup" and
                // "userGroups", with the same value; a null or empty group sends neither.
                if ((bean.getUserGroup() != null)
                        && (!bean.getUserGroup().isEmpty())) {
                    currentHeaders.put("userGroup", bean.getUserGroup());
                }
                if ((bean.getUserGroup() != null)
                        && (!bean.getUserGroup().isEmpty())) {
                    currentHeaders.put("userGroups", bean.getUserGroup());
                }

            }
        };
        // Each execute makes its own engine, and no engine is shared across tasks.
        com.dalvarel.YesHttp.core.HttpEngine httpEngine = new com.dalvarel.YesHttp.core.HttpEngine();
        httpEngine.execute(strRequest);
    }

}
