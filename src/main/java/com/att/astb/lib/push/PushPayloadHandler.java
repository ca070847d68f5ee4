/*
 * Turns an incoming push data map or SMS link into a PushDataBean and hands it to
 * PushAuthHelper.start, reporting problems to the caller's PushProcessListener. Push data is
 * copied straight from the map. An SMS link yields a trust token that is sent to the
 * trust-token-state endpoint on a background task, and a successful JSON answer is copied into the
 * bean. A failed state request is logged through ClientLogSender and opens PushAuthFailureActivity
 * with an error code and description. The static pushDataBean is shared by all paths, and each
 * path that builds a bean replaces it with a new instance.
 */
package com.att.astb.lib.push;


import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.att.astb.lib.authentication.PushAuthHelper;
import com.att.astb.lib.comm.util.beans.PushDataBean;
import com.att.astb.lib.comm.util.handler.PushProcessListener;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.HaloCPushAction;
import com.att.astb.lib.constants.HaloCPushType;
import com.att.astb.lib.ui.PushAuthFailureActivity;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.TrustTokenStateTask;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.astb.lib.util.ErrorTextProvider;
import com.dalvarel.MyConveyor.util.TaskSubmitter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class PushPayloadHandler {
    private static PushDataBean pushDataBean;
    private static final String TAG = "HaloCPushAuth: ";

    public static void processSMSPayload(@NonNull Context context, @NonNull Uri uri, PushProcessListener listener, HaloCPushType pushType,
                                         ShapeSecurity shape) {
        String result;
        // An empty URI string fails at once with "SMS data is null or empty". Otherwise the
        // request is submitted and the method returns, so the onFailed call below is reached only
        // through that message or an exception thrown while taking the token or submitting.
        if (!TextUtils.isEmpty(uri.toString())) {
            try {
                // The token is the last path segment; for example, a link ending in /abc/T123
                // yields "T123".
                String trustToken = uri.getLastPathSegment();
                LogUtil.LogMe(TAG + "SDK Trust token from SMS received");
                PushPayloadHandler.invokeTrustTokenStateAPI(context, trustToken, listener, pushType,shape);
                return;
            } catch (Exception e) {
                LogUtil.LogMe(new StringBuilder(TAG).append(e.getMessage()).toString());
                result = "Trust token failed";
            }
        } else {
            result = "SMS data is null or empty";
        }
        listener.onFailed(result, pushType, null);

    }

    public static void processPushPayload(@NonNull Context context, @NonNull Map<String, String> data, PushProcessListener listener, HaloCPushType pushType,
                                          ShapeSecurity shape) {
        // An empty map fails with "Push data is null or empty" and no bean is built.
        if (data != null && data.size() > 0) {
            LogUtil.LogMe(TAG + "Push data received from Notification Message");
            retrievePushDataFromPushNotification(context, data, listener, pushType,shape);
        } else {
            listener.onFailed("Push data is null or empty", pushType, null);
        }
    }

    private static void retrievePushDataFromPushNotification(@NonNull Context
                                                                     context, @NonNull Map<String, String> data,
                                                             PushProcessListener listener, HaloCPushType pushType, ShapeSecurity shape) {

        // A key absent from the map comes back as null and is passed to its setter as null.
        pushDataBean = new PushDataBean();
        try {
            pushDataBean.setAlert(data.get("alert"));
            pushDataBean.setSound(data.get("sound"));
            pushDataBean.setTitle(data.get("title"));
            pushDataBean.setVerificationUriComplete(data.get("verification_uri_complete"));
            pushDataBean.setDenyUri(data.get("deny_uri"));
            pushDataBean.setAuthReqId(data.get("auth_req_id"));
            pushDataBean.setFlowType(data.get("flow_type"));
            pushDataBean.setContext(data.get("context"));
            pushDataBean.setPushExp(data.get("push_exp"));
            pushDataBean.setState(data.get("state"));
            String lang = data.get("lang");
            // The comparison ignores case, so "SP", "sp", "Es" or "es" become "es" and every other
            // value becomes "en".
            if (lang.equalsIgnoreCase("sp") || lang.equalsIgnoreCase("es")) {
                pushDataBean.setLang("es");
            } else {
                pushDataBean.setLang("en");
            }
            pushDataBean.setClientId(data.get("client_id"));
            pushDataBean.setClientRedirectUri(data.get("client_redirect_uri"));
            pushDataBean.setTrId(data.get("trid"));

            PushAuthHelper.start(context, pushDataBean, listener, pushType,shape);

        } catch (Exception e) {
            // Catches any exception, including one thrown inside PushAuthHelper.start, and reports
            // it as one retrieval failure.
            listener.onFailed("Retrieving Push data from Notification failed", pushType, null);
        }
    }

    private static void retrievePushDataFromTrustTokenResponse(@NonNull Context
                                                                       context, @NonNull String response, PushProcessListener listener, HaloCPushType pushType, ShapeSecurity shape) {
        pushDataBean = new PushDataBean();
        try {

            // optString returns an empty string for an absent key, so a response without lang gets
            // "en" and other absent fields are stored as empty strings. Alert, sound and title are
            // not set on this path.
            JSONObject jsonObject = new JSONObject(response);
            pushDataBean.setVerificationUriComplete(jsonObject.optString("verification_uri_complete"));
            pushDataBean.setDenyUri(jsonObject.optString("deny_uri"));
            pushDataBean.setAuthReqId(jsonObject.optString("auth_req_id"));
            pushDataBean.setFlowType(jsonObject.optString("flow_type"));
            pushDataBean.setContext(jsonObject.optString("context"));
            pushDataBean.setPushExp(jsonObject.optString("push_exp"));
            pushDataBean.setState(jsonObject.optString("state"));
            String lang = jsonObject.optString("lang");
            if (lang.equalsIgnoreCase("sp") || lang.equalsIgnoreCase("es")) {
                pushDataBean.setLang("es");
            } else {
                pushDataBean.setLang("en");
            }
            pushDataBean.setClientId(jsonObject.optString("client_id"));
            pushDataBean.setClientRedirectUri(jsonObject.optString("client_redirect_uri"));
            pushDataBean.setTrId(jsonObject.optString("trid"));

            PushAuthHelper.start(context, pushDataBean, listener, pushType,shape);

        } catch (JSONException e) {
            // Only a body that is not valid JSON is caught here; other exceptions, including any
            // from PushAuthHelper.start, leave this method.
            listener.onFailed("Retrieving Push data from SMS flow failed", pushType, null);
        }
    }

    private static void invokeTrustTokenStateAPI(@NonNull Context context,
                                                 @NonNull String trustToken,
                                                 PushProcessListener listener,
                                                 HaloCPushType pushType, ShapeSecurity shape) {

        // Carries the asynchronous state result back to the caller: success parses the response
        // into a bean, and failure is turned into an error code and description for the error log
        // and the failure screen.
        PushProcessListener trustTokenStateListener = new PushProcessListener() {
            @Override
            public void onSuccess(String data, HaloCPushType callbackType, HaloCPushAction pushMode) {
                LogUtil.LogMe(TAG + "invokeTrustTokenStateAPI Success: " + data);
                retrievePushDataFromTrustTokenResponse(context, data, listener, pushType,shape);
            }

            @Override
            public void onFailed(Object data, HaloCPushType callbackType, HaloCPushAction pushMode) {
                LogUtil.LogMe(TAG + "invokeTrustTokenStateAPI Failed: " + data);

                try {
                    LogUtil.LogMe(TAG + "SMS_HTSTATE failure - " + data.toString());
                    String trid = "";
                    String errorCode = "";
                    String errorDesc = "";
                    // A failure text containing "ERROR-->" gets code 600, with its description
                    // from ErrorTextProvider and an empty trid.
                    if(data.toString().contains("ERROR-->"))
                    {
                        errorCode = "600";
                        errorDesc = ErrorTextProvider.getErrorDescription("600");
                        LogUtil.LogMe(TAG + "SMS_HTSTATE failure - errorCode: "+errorCode +", errorDesc: "+ errorDesc);
                    } else {
                        // If this body is not valid JSON, the catch below reports it with code
                        // 500 and opens the failure screen.
                        JSONObject jsonObject = new JSONObject(data.toString());
                        // The code is taken from the error_description key and the description
                        // from the error key. When error_description is absent or empty, both are
                        // replaced by code 500 and its provider text. For example,
                        // {"error":"x","trid":"t9"} logs trid t9 with code 500.
                        errorCode = jsonObject.optString("error_description");
                        errorDesc = jsonObject.optString("error");
                        trid = jsonObject.optString("trid","");
                        if (TextUtils.isEmpty(errorCode)) {
                            errorCode = "500";
                            errorDesc = ErrorTextProvider.getErrorDescription("500");
                        }
                    }
                    ClientLogSender.sendErrorLog(trid, "", "SMS_HTSTATE", "", errorCode, errorDesc, "SDK_FAILURE");
                    invokeAuthFailureActivity(context, listener, pushType, errorCode, errorDesc);
                } catch (Exception e) {
                    // Any exception, such as null data, falls back to code 500 with an empty trid
                    // and still sends the log and opens the failure screen.
                    LogUtil.LogMe(TAG + "SMS_HTSTATE failure handling error - " + e.getMessage());
                    String fallbackDesc = ErrorTextProvider.getErrorDescription("500");
                    ClientLogSender.sendErrorLog("", "", "SMS_HTSTATE", "", "500", fallbackDesc, "SDK_FAILURE");
                    invokeAuthFailureActivity(context, listener, pushType, "500", fallbackDesc);
                }

            }
        };
        String url = EndpointsManager.getRequestUrlForTrustTokenStatePath(context);
        LogUtil.LogMe("HaloCHttpProvider" + "trustTokenStateRequest Url: " + url);
        TrustTokenStateTask trustTokenStateTask = new TrustTokenStateTask(url, trustTokenStateListener,
                trustToken);
        // Submits the state request and returns at once; the result arrives later through
        // trustTokenStateListener.
        TaskSubmitter.submit(trustTokenStateTask);
    }

    /**
     * Replaces the shared bean with a fresh one holding an empty user id and user type and lang
     * "en", whatever language the payload used. It then passes that bean, the error code and the
     * description to PushAuthFailureActivity.
     */
    private static void invokeAuthFailureActivity(Context context, PushProcessListener listener, HaloCPushType pushType, String errorCode, String errorDesc) {
        pushDataBean = new PushDataBean();
        pushDataBean.setUserId("");
        pushDataBean.setUserType("");
        pushDataBean.setLang("en");
        PushAuthFailureActivity.startActivity(context, pushDataBean, listener, pushType, errorCode, errorDesc);
    }
}
