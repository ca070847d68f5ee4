/*
 * Handles the result of the asynchronous EAP-AKA token request that DeviceAuthManager.performAuth
 * starts. On success it caches the token and passes it to DeviceAuthManager.invokeDeviceAuth for
 * the authorize call. On failure it sets a transaction id and sends an error log. It then falls
 * back to a SNAP token if SNAP is enabled and the SIM is ready; otherwise it reports an EAP
 * failure to the shared listener. It reads DeviceAuthManager's static fields, so a
 * DeviceAuthManager must have been constructed first.
 */
package com.att.astb.lib.authentication;

import android.text.TextUtils;

import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.EapAkaTokenCache;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.common.beans.EapAkaError;
import com.att.halox.common.beans.EapAkaToken;
import com.att.halox.common.core.EapAkaTokenListener;
import com.att.halox.common.utils.HaloXUtils;

import org.json.JSONObject;

public final class AuthFailureHandler implements EapAkaTokenListener {

    /**
     * The manager whose retrieveSnapToken runs the SNAP fallback after an EAP failure.
     */
    public final DeviceAuthManager controller;

    public AuthFailureHandler(DeviceAuthManager controller) {
        this.controller = controller;
    }

    @Override
    public void onFailed(EapAkaError error) {
        LogUtil.LogMe("Device auth: failed to retrieve device auth token");
        String errorMessage = "";
        String uniqueCode = "";
        if (error != null && !TextUtils.isEmpty(error.getError_msg())) {
            try {
                // The error message is parsed as JSON. A non-JSON message throws here, which
                // leaves uniqueCode empty and VariableKeeper.trId unchanged.
                JSONObject jsonErrObj = new JSONObject(error.getError_msg());
                // Only the first word of error_description is kept, as the unique code in the
                // error log.
                uniqueCode = SystemUtil.getFirstWord(jsonErrObj.getString("error_description"));
                VariableKeeper.trId = jsonErrObj.optString("trid", "");
            } catch (Exception e) {
                // do nothing
            }
        }

        // If there is no trid, generate one
        if (TextUtils.isEmpty(VariableKeeper.trId)) {
            // Ensures every error log carries some transaction id, even when the server sent none.
            VariableKeeper.trId = SystemUtil.generateRandomString();
        }

        String eventId = "EAP_AUTH_FAILURE";
        ClientLogSender.sendErrorLog(VariableKeeper.trId, "", eventId, "", uniqueCode, error != null ? error.getError_msg() : errorMessage, "SDK_FAILURE");

        // The SNAP fallback needs both the SNAP method and a ready SIM. Otherwise the listener
        // gets nulls, because no server error object exists at this point.
        if (DeviceAuthManager.authMethods.contains(AuthenticationMethod.SNAP) && HaloXUtils.isSIMReady(SdkLoginInitializer.appContext))
            controller.retrieveSnapToken();
        else
            DeviceAuthManager.listener.onFailed(null, null, null, DeviceAuthManager.AuthProtocol.EAP);
    }

    @Override
    public void onSuccess(EapAkaToken token) {
        LogUtil.LogMe("Device auth: retrieved EAP token. Invoke device auth with EAP token");
        // Caching the token before the authorize call lets a later performAuth skip the token
        // request entirely.
        EapAkaTokenCache.saveAkaToken(token.getAka_token());
        DeviceAuthManager.invokeDeviceAuth(token.getAka_token(), DeviceAuthManager.AuthProtocol.EAP, DeviceAuthManager.shapeSecurity);
    }
}
