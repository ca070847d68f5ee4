/*
 * Runs as a queued job that POSTs device details from an UpdateDeviceInfoBean as JSON, authorized
 * with the bean's access token. The outcome is only logged under the DI_CHECK tag, whether the
 * reply reads as success, reads otherwise or the request fails. The body holds only the bean
 * fields that are non-null.
 */
package com.att.astb.lib.util;

import android.text.TextUtils;
import android.util.Log;

import com.att.astb.lib.comm.util.beans.UpdateDeviceInfoBean;
import com.att.astb.lib.comm.util.handler.PushMarkerListener;
import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateDeviceInfoTask implements com.dalvarel.MyConveyor.core.Job {
    public final String updateUrl;
    public final PushMarkerListener deviceInfoListener;
    public final UpdateDeviceInfoBean deviceInfoBean;

    public UpdateDeviceInfoTask(UpdateDeviceInfoBean bean, PushMarkerListener deviceInfoListener, String updateUrl) {
        this.updateUrl = updateUrl;
        this.deviceInfoListener = deviceInfoListener;
        this.deviceInfoBean = bean;
    }

    @Override
    public final void execute() {
        com.dalvarel.YesHttp.core.JsonRequest request = new com.dalvarel.YesHttp.core.JsonRequest(this.updateUrl, new com.dalvarel.YesHttp.core.TextResponseHandler() {
            public final void responseMe(String response) {
                try {
                    Log.d("HaloCHttpProvider", "updateDeviceInfoRequest Response: " + response);
                    // A non-JSON body throws here and is logged as a failure by the catch below.
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.has("status") ? jsonObject.getString("status") : "";
                    // Any status that contains SUCCESS in any case counts, so success and
                    // SUCCESS_UPDATED both match; a missing status becomes the empty string and
                    // fails.
                    if (status.toUpperCase().contains("SUCCESS")) {
                        // Only a success logs the full body; each failure path logs the same fixed
                        // line.
                        Log.d("DI_CHECK", "Update Device Info Success - " + response);
                    } else {
                        Log.d("DI_CHECK", "Update Device Info Failure");
                    }
                } catch (Exception e) {
                    Log.d("DI_CHECK", "Update Device Info Failure");
                }
            }
        }, new com.dalvarel.YesHttp.core.ErrorHandler() {
            @Override
            public final void onError(com.dalvarel.YesHttp.core.HttpRequestException requestException) {
                Log.d("HaloCHttpProvider", new StringBuilder("updateDeviceInfoRequest onErrorResponse: ").append(requestException.getMessage()).toString());
                // A transport error logs the exception message under the provider tag, then the
                // same fixed failure line used for parse failures.
                Log.d("DI_CHECK", "Update Device Info Failure");
            }
        }, HaloXCommonCore.yeslog, (short) 2) {

            @Override
            public final int getConnectTimeout() {
                // Three seconds; the read timeout is left to the base request.
                return 3000;
            }

            @Override
            public final void applyParams(HashMap params) {
                params.put("Content-Type", "application/json");
                params.put("accept", "application/json");
                // The access token is concatenated without a check, so a null token is sent as the
                // text bearer null.
                params.put("Authorization", "bearer " + UpdateDeviceInfoTask.this.deviceInfoBean.getAccessToken());
                if (!TextUtils.isEmpty(DeviceMetadataUtil.getUserAgent())) {
                    // This header is added only when device metadata supplies a non-empty user
                    // agent.
                    params.put("User-Agent", DeviceMetadataUtil.getUserAgent());
                }
            }

            @Override
            public final String buildBody() {
                JSONObject object = new JSONObject();
                try {
                    // Each field is added only when its getter returns non-null, so an empty
                    // string still passes and is sent as an empty value.
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceIdentifier() != null) {
                        object.put("deviceIdentifier", UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceIdentifier());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceOS() != null) {
                        object.put("deviceOS", UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceOS());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getPushToken() != null) {
                        object.put("pushToken", UpdateDeviceInfoTask.this.deviceInfoBean.getPushToken());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceMake() != null) {
                        object.put("deviceMake", UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceMake());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceModel() != null) {
                        object.put("deviceModel", UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceModel());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceType() != null) {
                        object.put("deviceType", UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceType());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceOSVersion() != null) {
                        object.put("deviceOSVersion", UpdateDeviceInfoTask.this.deviceInfoBean.getDeviceOSVersion());
                    }
                    // The mk fields come from the bean here rather than from fixed values, so
                    // callers decide what is reported.
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getMkUUID() != null) {
                        object.put("mkUUID", UpdateDeviceInfoTask.this.deviceInfoBean.getMkUUID());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getMkVersion() != null) {
                        object.put("mkVersion", UpdateDeviceInfoTask.this.deviceInfoBean.getMkVersion());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getMkSDKVersion() != null) {
                        object.put("mkSDKVersion", UpdateDeviceInfoTask.this.deviceInfoBean.getMkSDKVersion());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getMkLanguage() != null) {
                        object.put("mkLanguage", UpdateDeviceInfoTask.this.deviceInfoBean.getMkLanguage());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getEapToken() != null) {
                        // eapToken and mspToken are optional in the same way; a null value omits
                        // the key entirely.
                        object.put("eapToken", UpdateDeviceInfoTask.this.deviceInfoBean.getEapToken());
                    }
                    if (UpdateDeviceInfoTask.this.deviceInfoBean.getMspToken() != null) {
                        object.put("mspToken", UpdateDeviceInfoTask.this.deviceInfoBean.getMspToken());
                    }
                } catch (JSONException e) {
                    // Fields put before a failing put remain, and the partial object is still
                    // sent.
                    LogUtil.LogMe(new StringBuilder("updateDeviceInfoRequest Error: ").append(e.getLocalizedMessage()).toString());
                }
                // Only the field names are logged; the body carries tokens.
                Log.d("HaloCHttpProvider", new StringBuilder("updateDeviceInfoRequest request body keys: ").append(object.names()).toString());
                // When every getter returns null the body is an empty JSON object, and the logged
                // key list is null.
                return object.toString();
            }
        };
        com.dalvarel.YesHttp.core.HttpEngine engine = new com.dalvarel.YesHttp.core.HttpEngine();
        // A new engine is created on each execute, so runs of this job share no engine.
        engine.execute(request);
    }
}
