/*
 * Turns the result of device authentication into calls on the caller's AuthenticationResponse. On
 * success it pairs the line's ctn_id with the access token in a DeviceUserInfo. On failure it
 * reports an SDKError built from the status code when one is given, and a generic device-auth
 * error otherwise.
 */
package com.att.astb.lib.login;

import android.text.TextUtils;

import com.att.astb.lib.authentication.AuthResultListener;
import com.att.astb.lib.authentication.DeviceAuthManager;
import com.att.astb.lib.comm.util.beans.DeviceUserInfo;
import com.att.astb.lib.comm.util.handler.AuthenticationResponse;
import com.att.astb.lib.exceptions.SDKError;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.astb.lib.util.ErrorTextProvider;

import org.json.JSONObject;

public final class DeviceAuthCallback implements AuthResultListener {

    public final AuthenticationResponse responseCallback;

    public DeviceAuthCallback(AuthenticationResponse responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onSuccess(AuthsvcResponse result, JSONObject ctnInfo, DeviceAuthManager.AuthProtocol authProtocol) {
        // A missing ctn_id field gives an empty string, not null.
        String ctn_id = ctnInfo.optString("ctn_id", "");
        String authCode = result.getAccess_token();
        DeviceUserInfo deviceUserInfo = new DeviceUserInfo(ctn_id,authCode);
        responseCallback.onSuccess(deviceUserInfo);
    }

    @Override
    public void onFailed(AuthsvcError error, JSONObject errorJson, String statusCode, DeviceAuthManager.AuthProtocol authProtocol) {
        // Error 3002 is kept when statusCode is null or empty. Otherwise the message and
        // description are looked up from statusCode itself.
        SDKError sdkError = new SDKError("3002", "Unable to perform device authentication", "DEVICE_AUTH_FAILED");
        if(!TextUtils.isEmpty(statusCode)){
            sdkError = new SDKError(statusCode, ErrorTextProvider.getErrorMessage(statusCode), ErrorTextProvider.getErrorDescription(statusCode));
        }
        responseCallback.onFailure(sdkError);
    }
}
