/*
 * Handles the SNAP token reply during session refresh. A success whose JSON has a "data" field
 * stores that value as MSP_TOKEN in the flow's tokenMap and calls the callback; for example
 * {"data":"abc"} gives MSP_TOKEN=abc. A failure, a missing field or unparseable JSON falls back to
 * AuthTokenFlow.fetchEapAkaToken with the same map and callback.
 */
package com.att.astb.lib.util;

import com.att.astb.lib.login.DeviceInfoCallback;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.core.AuthsvcRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class SnapRefreshListener implements AuthsvcRequestListener {
    public final AuthTokenFlow flow;
    public final DeviceInfoCallback callback;

    @Override
    public final void onFailed(AuthsvcError error) {
        LogUtil.LogMe("Failed to fetch SNAP in session refresh flow: ");
        // The error details are not logged; control passes straight to the EAP-AKA attempt.
        AuthTokenFlow.fetchEapAkaToken(this.flow.tokenMap, this.callback);
    }

    @Override
    public final void onSuccess(AuthsvcResponse response) {
        String mspToken;
        String fullSuccessResponse = response.getFullSuccessResponse();
        try {
            JSONObject jsonObject = new JSONObject(fullSuccessResponse);
            if (jsonObject.has("data")) {
                mspToken = jsonObject.getString("data");
                LogUtil.LogMe(" fetch SNAP in session refresh flow: success");
                this.flow.tokenMap.put("MSP_TOKEN", mspToken);
                this.callback.updateDeviceInfo(this.flow.tokenMap);
            } else {
                AuthTokenFlow.fetchEapAkaToken(this.flow.tokenMap, this.callback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable JSON is treated like a failed request.
            AuthTokenFlow.fetchEapAkaToken(this.flow.tokenMap, this.callback);
        }
    }

    public SnapRefreshListener(AuthTokenFlow flow, DeviceInfoCallback callback) {
        this.flow = flow;
        this.callback = callback;
    }
}
