/*
 * Receives device-auth results during the push flow and records them in PushAuthHelper.pushData.
 * On both success and failure it continues to PushAuthHelper.loadSavedUsers, so the saved-user
 * step runs whatever the device-auth outcome.
 */
package com.att.astb.lib.authentication;

import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.util.LogUtil;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;

import org.json.JSONObject;

/**
 * This handles the result of the DeviceAuthManager call and then retrieves a Saved User token, if available
 */
public final class PushAuthResultListener implements AuthResultListener {

    public final ShapeSecurity security;

    public PushAuthResultListener(ShapeSecurity security) {
        this.security = security;
    }

    @Override
    public void onSuccess(AuthsvcResponse response, JSONObject jsonObj, DeviceAuthManager.AuthProtocol protocol) {
        // A null response takes neither branch.
        if (response != null) {
            LogUtil.LogMe("HaloCPushAuth: " + protocol + " Success - Id_Token received");
            PushAuthHelper.pushData.setEAPSuccess(true);
            PushAuthHelper.pushData.setEapIdToken(response.getId_token());
            PushAuthHelper.loadSavedUsers(security);
        }
    }

    @Override
    public void onFailed(AuthsvcError error, JSONObject jsonObj, String uniqueCode, DeviceAuthManager.AuthProtocol protocol) {
        LogUtil.LogMe("HaloCPushAuth: EAP or SNAP Failure");
        // Clears the id token so stale data from an earlier flow is not forwarded to the push
        // screens.
        PushAuthHelper.pushData.setEAPSuccess(false);
        PushAuthHelper.pushData.setEapIdToken("");
        PushAuthHelper.loadSavedUsers(security);
    }
}
