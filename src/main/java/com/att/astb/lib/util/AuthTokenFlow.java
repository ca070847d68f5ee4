/*
 * Fetches a device token during session refresh and hands it to a DeviceInfoCallback through a
 * shared map. fetchAuthToken sends a SNAP request when SNAP is among SdkLoginInitializer's
 * configured methods; SnapRefreshListener stores MSP_TOKEN in tokenMap or falls back to
 * fetchEapAkaToken. Without SNAP it goes straight to EAP-AKA, which runs only when EAP_AUTH is
 * configured, and whose listener stores EAPAKA_TOKEN in the same map. Everything reads
 * SdkLoginInitializer's static appContext and oAuthContext, so those must be set before calling.
 */
package com.att.astb.lib.util;

import android.os.Build;

import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.login.DeviceInfoCallback;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.HaloCHotUpdate.utils.RemoteConfigLoader;
import com.att.halox.common.beans.DeviceAuthsvcRequestBean;
import com.att.halox.common.beans.SnapApiRequestBean;
import com.att.halox.common.conf.EapAkaSIM;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;

import java.util.HashMap;

public final class AuthTokenFlow {
    /**
     * One map is filled by whichever listener succeeds and then passed whole to the callback.
     */
    public HashMap tokenMap = new HashMap<>();

    public AuthTokenFlow() {
    }

    /**
     * Static so SnapRefreshListener can reuse it with the flow's map. If EAP_AUTH is not
     * configured nothing is requested and the callback is never called.
     */
    public static void fetchEapAkaToken(HashMap tokenMap, DeviceInfoCallback callback) {
        if (SdkLoginInitializer.authenticationMethods.contains(AuthenticationMethod.EAP_AUTH)) {
            SdkLoginInitializer.oAuthContext.loadEapAkaToken(
                    SdkLoginInitializer.appContext,
                    new EapAkaRefreshListener(tokenMap, callback),
                    EapAkaSIM.SIM_PROD,
                    null,
                    null,
                    RemoteConfigLoader.loadHSIMPackagesList(SdkLoginInitializer.appContext),
                    0);
        }
    }

    public final void fetchAuthToken(ShapeSecurity shape, String code, DeviceInfoCallback callback) {
        if (SdkLoginInitializer.authenticationMethods.contains(AuthenticationMethod.SNAP)) {
            // Asks for a code, an ID token and an access token with the openid, profile and email
            // scopes.
            ResponseType[] responseTypes = new ResponseType[]{ResponseType.ResponseType_CODE, ResponseType.ResponseType_ID_TOKEN, ResponseType.ResponseType_TOKEN};
            ScopeItem[] scopeItems = new ScopeItem[]{ScopeItem.ScopeItem_openid, ScopeItem.ScopeItem_profile, ScopeItem.ScopeItem_email};
            // The body carries device metadata from DeviceMetadataUtil, the caller's code, the
            // language, and two freshly generated random strings.
            DeviceAuthsvcRequestBean body = new DeviceAuthsvcRequestBean(
                    "", "", null, Build.MANUFACTURER, Build.MODEL,
                    DeviceMetadataUtil.getDeviceType(), DeviceMetadataUtil.getDeviceIdentifier(), "Android",
                    DeviceMetadataUtil.getOsVersion(), DeviceMetadataUtil.getPushToken(), IntentConstants.mkUUId,
                    "1.0.086", "1.0.086", SystemUtil.getCcLanguage(),
                    responseTypes, code, "", scopeItems,
                    SystemUtil.generateShortRandomString(), SystemUtil.generateShortRandomString(),
                    "", "");
            SnapApiRequestBean requestBean = new SnapApiRequestBean(
                    "identity", 1, "https://redirect.example", "https://redirect.example",
                    SystemUtil.generateShortRandomString());
            // The SNAP URL is taken from EndpointsManager for the app context rather than set in
            // the bean constructor.
            requestBean.setRequestUrl(EndpointsManager.getRequestUrlForSnap(SdkLoginInitializer.appContext));
            // Headers come from the ShapeSecurity object; the listener keeps this flow so it can
            // write into tokenMap.
            SdkLoginInitializer.oAuthContext.getMSPToken(
                    SdkLoginInitializer.appContext, body, requestBean,
                    new SnapRefreshListener(this, callback), SystemUtil.buildShapeHeaders(shape));
        } else fetchEapAkaToken(this.tokenMap, callback);
    }
}
