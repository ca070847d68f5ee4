/*
 * Runs as a queued job that POSTs the trust token and device details as JSON and reports to the
 * push listener. It sends no Authorization header and checks no status. Any reply body goes to
 * onSuccess; only a transport error, or an exception thrown while handling the reply, leads to
 * onFailed.
 */
package com.att.astb.lib.util;

import android.os.Build;
import android.text.TextUtils;

import com.att.astb.lib.comm.util.handler.PushProcessListener;
import com.att.astb.lib.constants.IntentConstants;
import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrustTokenStateTask implements com.dalvarel.MyConveyor.core.Job {
    public final String haloTrustToken;
    public final PushProcessListener pushListener;
    public final String trustTokenStateUrl;

    public TrustTokenStateTask(String trustTokenStateUrl, PushProcessListener pushListener, String haloTrustToken) {
        this.trustTokenStateUrl = trustTokenStateUrl;
        this.pushListener = pushListener;
        this.haloTrustToken = haloTrustToken;
    }

    @Override
    public final void execute() {
        com.dalvarel.YesHttp.core.JsonRequest request = new com.dalvarel.YesHttp.core.JsonRequest(this.trustTokenStateUrl, new com.dalvarel.YesHttp.core.TextResponseHandler() {
            public final void responseMe(String response) {
                try {
                    LogUtil.LogMe("HaloCHttpProvider" + "trustTokenStateRequest Response: " + response);
                    // The body is forwarded unparsed, and judging its content is left to the
                    // listener.
                    TrustTokenStateTask.this.pushListener.onSuccess(response, null, null);
                } catch (Exception e) {
                    // This runs only when logging or the listener's onSuccess throws, so onFailed
                    // can follow an onSuccess call.
                    TrustTokenStateTask.this.pushListener.onFailed(response, null, null);
                }
            }
        }, new com.dalvarel.YesHttp.core.ErrorHandler() {
            @Override
            public final void onError(com.dalvarel.YesHttp.core.HttpRequestException requestException) {
                LogUtil.LogMe(new StringBuilder("HaloCHttpProvider").append("trustTokenStateRequest onErrorResponse: ").append(requestException.getMessage()).toString());
                TrustTokenStateTask.this.pushListener.onFailed(requestException.getMessage(), null, null);
            }
        }, HaloXCommonCore.yeslog, (short) 2) {

            @Override
            public final int getConnectTimeout() {
                // Sixty seconds; the read timeout stays at the base request's value.
                return 60000;
            }

            @Override
            public final void applyParams(HashMap params) {
                // Content-Type and accept are fixed to JSON; User-Agent is added only when device
                // metadata supplies a non-empty value.
                params.put("Content-Type", "application/json");
                params.put("accept", "application/json");
                if (!TextUtils.isEmpty(DeviceMetadataUtil.getUserAgent())) {
                    params.put("User-Agent", DeviceMetadataUtil.getUserAgent());
                }
            }

            @Override
            public final String buildBody() {
                JSONObject object = new JSONObject();
                try {
                    // The token is left out when empty, but the device fields below are always
                    // put.
                    if (!TextUtils.isEmpty(TrustTokenStateTask.this.haloTrustToken)) {
                        object.put("halo_trust_token", TrustTokenStateTask.this.haloTrustToken);
                    }
                    object.put("deviceOS", "Android");
                    // JSONObject.put with a null value removes the key, so a null device
                    // identifier, device type or OS version is absent from the body.
                    object.put("deviceIdentifier", DeviceMetadataUtil.getDeviceIdentifier());
                    object.put("deviceMake", Build.MANUFACTURER);
                    object.put("deviceModel", Build.MODEL);
                    object.put("deviceType", DeviceMetadataUtil.getDeviceType());
                    object.put("deviceOSVersion", DeviceMetadataUtil.getOsVersion());
                    object.put("mkUUID", IntentConstants.mkUUId);
                    // Both version fields carry the same fixed literal rather than a value read at
                    // run time.
                    object.put("mkVersion", "1.0.086");
                    object.put("mkSDKVersion", "1.0.086");
                    object.put("mkLanguage", SystemUtil.getCcLanguage());
                } catch (JSONException e) {
                    // Fields added before a failing put are kept and still sent.
                    LogUtil.LogMe(new StringBuilder("trustTokenStateRequest Error: ").append(e.getLocalizedMessage()).toString());
                }
                // Only the field names are logged; the body carries the trust token.
                LogUtil.LogMe(new StringBuilder("HaloCHttpProvider").append("trustTokenStateRequest request body keys: ").append(object.names()).toString());
                return object.toString();
            }
        };
        com.dalvarel.YesHttp.core.HttpEngine engine = new com.dalvarel.YesHttp.core.HttpEngine();
        engine.execute(request);
    }
}
