/*
 * Registers a user as a conveyor job. execute() sends a JsonRequest built from a
 * UserRegistrationBean to the bean's request URL, or to the EnvSelector registration endpoint when
 * that URL is empty, and reports to a UserRegistrationListener. The response handler maps a
 * "SUCCESS" status with a data object to onSuccess carrying accessID and mkid_GUID, and every
 * other body shape to onFailed with a RegisterationPolicyException. The error handler reads the
 * exception message as a JSON body and pulls requestError.code and message from it. The anonymous
 * request subclass supplies a cached JSON body and header-style params, both read from the bean.
 * Every listener call is null-checked, so a null listener makes results silent.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.RegisterationPolicyException;
import com.att.halox.common.beans.RegistrationUserDetails;
import com.att.halox.common.beans.UserRegistrationBean;
import com.att.halox.common.core.UserRegistrationListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserRegistrationTask implements com.dalvarel.MyConveyor.core.Job {
    /**
     * Source of the URL, the body fields and the header entries. The callbacks read it when the
     * request asks for them, not at construction.
     */
    public final UserRegistrationBean registrationBean;
    public final UserRegistrationListener registrationListener;

    @Override
    public void execute() {
        // A null or empty request URL falls back to the registration endpoint from EnvSelector,
        // since TextUtils.isEmpty treats both as empty.
        String requestUrl = !TextUtils.isEmpty(registrationBean.getRequestUrl()) ? registrationBean.getRequestUrl() : EnvSelector.endPoint.Endpoint4UserRegistration();

        com.dalvarel.YesHttp.core.JsonRequest userRegistrationRequest = new com.dalvarel.YesHttp.core.JsonRequest(requestUrl,
                new com.dalvarel.YesHttp.core.TextResponseHandler() {
                    @Override
                    public void responseMe(String response) {
                        HaloXCommonCore.yeslog.logError("the response on userRegistration.responseMe=====>:" + response);
                        JSONObject jSONObject;
                        try {
                            // A body that is not JSON, including an empty one, fails at once with
                            // a null code and the parser message.
                            jSONObject = new JSONObject(response);
                        } catch (JSONException e) {
                            HaloXCommonCore.yeslog.logError("invalid json format response in userRegistration.responseMe=====>:" + e.getMessage());
                            if (registrationListener != null) {
                                registrationListener.onFailed(new RegisterationPolicyException(null, "invalid json format response in userRegistration.responseMe=====>:" + e.getMessage(), null, null));
                            }
                            return;
                        }

                        String status = "";
                        // A missing status key goes to the else branch at the end, which reports
                        // "status is not exist".
                        if (jSONObject.has("status")) {
                            try {
                                status = jSONObject.getString("status");
                                if ("SUCCESS".equals(status)) {
                                    // Inside SUCCESS, data must be a JSON object; a non-object
                                    // data value makes getJSONObject throw, and the catch below
                                    // reports it.
                                    if (jSONObject.has("data")) {
                                        JSONObject dataObject = jSONObject.getJSONObject("data");
                                        String access_id = null;
                                        String mkid_GUID = null;
                                        // Both ids are optional, and the two branches below call
                                        // onSuccess with the same arguments. A data object of
                                        // {"accessID":"a1"} yields details with access id a1 and a
                                        // null mkid_GUID.
                                        if (dataObject.has("accessID")) {
                                            access_id = dataObject.getString("accessID");
                                        }
                                        if (dataObject.has("mkid_GUID")) {
                                            mkid_GUID = dataObject.getString("mkid_GUID");
                                            if (registrationListener != null) {
                                                RegistrationUserDetails details = new RegistrationUserDetails(access_id, mkid_GUID);
                                                registrationListener.onSuccess(details);
                                            }
                                            return;
                                        }
                                        if (registrationListener != null) {
                                            RegistrationUserDetails details = new RegistrationUserDetails(access_id, mkid_GUID);
                                            registrationListener.onSuccess(details);
                                        }
                                        return;
                                    }

                                    HaloXCommonCore.yeslog.logError("invalid data in response ! data is null!");
                                    if (registrationListener != null) {
                                        registrationListener.onFailed(new RegisterationPolicyException(null, "invalid data in response ! data is null!", null, null));
                                    }
                                    return;

                                }

                                // Any status other than "SUCCESS" reads requestError.code and
                                // requestError.message. If any of these is missing, the
                                // JSONException is caught below, logged and reported through onFailed.
                                HaloXCommonCore.yeslog.logError("invalid status in response ! status is :!" + status);
                                JSONObject jsonObject;
                                jsonObject = jSONObject.getJSONObject("requestError");
                                String code = jsonObject.getString("code");
                                String message = jsonObject.getString("message");
                                if (registrationListener != null) {
                                    registrationListener.onFailed(new RegisterationPolicyException(code, message, null, null));
                                }
                                return;

                            } catch (JSONException e) {
                                // The reported failure has a null code and the JSONException text,
                                // the same shape as the parse failure above.
                                HaloXCommonCore.yeslog.logError("exception in getting json property:" + e.getMessage());
                                if (registrationListener != null) {
                                    registrationListener.onFailed(new RegisterationPolicyException(null, "exception in getting json property:" + e.getMessage(), null, null));
                                }
                            }

                        } else {
                            HaloXCommonCore.yeslog.logError("invalid status in response ! status is null!");
                            if (registrationListener != null) {
                                registrationListener.onFailed(new RegisterationPolicyException(null, "invalid status in response ! status is not exist!", null, null));
                            }
                        }
                        return;
                    }
                },
                new com.dalvarel.YesHttp.core.ErrorHandler() {
                    @Override
                    public void onError(com.dalvarel.YesHttp.core.HttpRequestException e) {
                        JSONObject jSONObject;
                        // The exception message is treated as the error response body.
                        HaloXCommonCore.yeslog.logError("the onErrorResponse in userRegistration======>>>:" + e.getMessage());
                        String response = e.getMessage();
                        // A null message ends the handler after logging, without calling the
                        // listener.
                        if (response == null) {
                            HaloXCommonCore.yeslog.logError("error_response is null in userRegistration.onErrorResponse!");
                            return;
                        }
                        try {
                            jSONObject = new JSONObject(response);
                        } catch (JSONException e2) {
                            HaloXCommonCore.yeslog.logError("invalid json format response in userRegistration.onErrorResponse=====>:" + response);
                            if (registrationListener != null) {
                                // This failure uses the five-argument constructor, passing the
                                // HttpRequestException itself along with its message and its
                                // localized message.
                                registrationListener.onFailed(new RegisterationPolicyException(e, e.getMessage(), e.getLocalizedMessage(), null, null));
                            }
                            return;
                        }

                        String errorCode = null;
                        String errorMessage = null;
                        // If requestError, code or message is missing, the JSONException is only
                        // logged and onFailed still runs with whatever was read. A requestError of
                        // {"code":"E1"} gives code E1 and a null message.
                        try {
                            JSONObject jSONArray = jSONObject.getJSONObject("requestError");
                            if (jSONArray == null) {
                                HaloXCommonCore.yeslog.logDebug("the jSONArray is null!");
                                return;
                            }
                            errorCode = jSONArray.getString("code");
                            errorMessage = jSONArray.getString("message");
                            HaloXCommonCore.yeslog.logDebug("the code:" + errorCode);
                            HaloXCommonCore.yeslog.logDebug("the message:" + errorMessage);
                        } catch (JSONException e3) {
                            HaloXCommonCore.yeslog.logError("=====>:" + e3.getMessage());
                        }
                        if (registrationListener != null) {
                            registrationListener.onFailed(new RegisterationPolicyException(errorCode, errorMessage, null, null));
                        }
                        return;
                    }
                },
                HaloXCommonCore.yeslog, (short) 2) {
            // The body is cached on the request object, so repeated buildBody() calls return the same
            // text.
            JSONObject body = new JSONObject();


            @Override
            public String buildBody() {
                // The body is built only while it is empty. address is always put, so once a pass
                // completes the body is non-empty and later calls reuse it. If the bean's address
                // text is not JSON, the exception comes before any put: the body stays empty, "{}"
                // is returned, and the next call tries again.
                if (body.length() == 0) {
                    JSONObject address = new JSONObject();

                    try {
                        // A null or empty address string falls back to an object holding only
                        // postal_code from the zipcode; putOpt skips a null zipcode and leaves an
                        // empty address object.
                        if (registrationBean.getAddress() == null || registrationBean.getAddress().isEmpty()) {
                            address.putOpt("postal_code", registrationBean.getZipcode());
                        } else {
                            address = new JSONObject(registrationBean.getAddress());
                        }

                        body.put("address", address);
                        // org.json's put removes the key when the value is null, so unset bean
                        // fields are simply absent from the body.
                        body.put("firstName", registrationBean.getFirstName());
                        body.put("lastName", registrationBean.getLastName());
                        body.put("zipcode", registrationBean.getZipcode());
                        // Boolean flags are sent as the strings "true" or "false", not as JSON
                        // booleans.
                        body.put("password_verified", registrationBean.isPassword_verified() + "");
                        body.put("pin", registrationBean.getPin());
                        body.put("contactNumber", registrationBean.getContactNumber());
                        body.put("email_verified", registrationBean.isEmail_verified() + "");
                        body.put("contactEmail", registrationBean.getContactEmail());
                        body.put("accessId_value", registrationBean.getAccessId_value());
                        body.put("mkid_create", registrationBean.isMkid_create() + "");
                        body.put("accessId_create", registrationBean.isAccessId_create() + "");
                    } catch (JSONException e) {
                        HaloXCommonCore.yeslog.logError("error in userRegistration:" + e.getMessage());
                    }
                }

                return body.toString();
            }

            @Override
            public void applyParams(HashMap params) {
                // deviceIMSI takes the bean's EapAka token, and Authorization is "Bearer " plus
                // the access token.
                params.put("deviceIMSI", registrationBean.getEapAkaToken());
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + registrationBean.getAccess_token());
                params.put("mobile", registrationBean.getContactNumber());
                params.put("userGUID", registrationBean.getUserGUID());
                // subscriberID is the only optional entry: it is added only when non-null and
                // non-empty, while the other entries are put even when the bean returns null.
                if (registrationBean.getSubscriberId() != null && !registrationBean.getSubscriberId().isEmpty()) {
                    params.put("subscriberID", registrationBean.getSubscriberId());
                }
                params.put("User-Agent", registrationBean.getUserAgent());
            }
        };
        // A new engine is created for each execute(); the anonymous handlers above receive the
        // outcome.
        com.dalvarel.YesHttp.core.HttpEngine engine = new com.dalvarel.YesHttp.core.HttpEngine();
        engine.execute(userRegistrationRequest);
    }



    public UserRegistrationTask(UserRegistrationBean registrationBean, UserRegistrationListener registrationListener) {
        this.registrationBean = registrationBean;
        this.registrationListener = registrationListener;
    }
}
