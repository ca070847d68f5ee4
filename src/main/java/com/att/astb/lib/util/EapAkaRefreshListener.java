/*
 * Receives the EAP-AKA result during session refresh. On success it caches the token, puts it into
 * the shared tokenMap under EAPAKA_TOKEN and passes the map to the callback. On failure it only
 * logs and the callback is not called.
 */
package com.att.astb.lib.util;

import com.att.astb.lib.login.DeviceInfoCallback;
import com.att.halox.common.beans.EapAkaError;
import com.att.halox.common.beans.EapAkaToken;
import com.att.halox.common.core.EapAkaTokenListener;

import java.util.HashMap;
import java.util.Map;

public final class EapAkaRefreshListener implements EapAkaTokenListener {
    public final Map tokenMap;
    public final DeviceInfoCallback callback;

    @Override
    public final void onFailed(EapAkaError error) {
        StringBuilder stringBuilder = new StringBuilder("Failed to fetch eap AKA in session refresh flow: ");
        LogUtil.LogMe(stringBuilder.append(error.toString()).toString());
    }

    @Override
    public final void onSuccess(EapAkaToken eapAkaToken) {
        // saveAkaToken throws on an empty token or a missing context, which skips the map update
        // and the callback below.
        EapAkaTokenCache.saveAkaToken(eapAkaToken.getAka_token());
        String akaToken = eapAkaToken.getAka_token();
        LogUtil.LogMe(" fetch eap AKA in session refresh flow: success");
        this.tokenMap.put("EAPAKA_TOKEN", akaToken);
        this.callback.updateDeviceInfo(this.tokenMap);
    }

    public EapAkaRefreshListener(HashMap tokenMap, DeviceInfoCallback callback) {
        this.tokenMap = tokenMap;
        this.callback = callback;
    }
}
