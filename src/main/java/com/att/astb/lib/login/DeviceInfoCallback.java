/*
 * Lets one target object serve three callers, and each caller expects a different target type. As
 * an HTTP ErrorHandler it logs the failure and forwards it to a WebViewResponseListener. As a
 * lifecycle Observer it hands contact cache items to ConversationSplitListScreen. updateDeviceInfo
 * builds a device info request from a SignInFlow token and submits it as a task. Only the method
 * matching the target's actual type may be called, because the other methods throw
 * ClassCastException on their first cast.
 */
package com.att.astb.lib.login;


import android.os.Build;
import com.att.astb.lib.util.LogUtil;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.beans.UpdateDeviceInfoBean;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.util.DeviceMetadataUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.UpdateDeviceInfoTask;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.core.WebViewResponseListener;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.model.ContactsCacheStorage;
import com.dalvarel.MyConveyor.util.TaskSubmitter;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpRequestException;

import java.util.Map;

public final class DeviceInfoCallback implements ErrorHandler, Observer<Object> {
    /**
     * The target is held untyped and cast on each call, so its runtime type decides which method
     * is usable.
     */
    public final Object target;

    public DeviceInfoCallback(Object target) {
        this.target = target;
    }

    @Override // com.dalvarel.YesHttp.core.ErrorHandler
    public final void onError(HttpRequestException httpRequestException) {
        WebViewResponseListener webViewResponseListener = (WebViewResponseListener) this.target;
        HaloXCommonCore.yeslog.logError(new StringBuilder(">>> error in sendPushAcknowledgement: ").append(httpRequestException.getMessage()).toString());
        webViewResponseListener.onFailure(httpRequestException);
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object recipients) {
        // The incoming value must be ContactsCacheStorage.ConversationContactsCacheItem, or the cast throws.
        ConversationSplitListScreen.updateThreadTitle((ConversationSplitListScreen) this.target, (ContactsCacheStorage.ConversationContactsCacheItem) recipients);
    }

    /**
     * Expects a map that may hold EAPAKA_TOKEN and MSP_TOKEN entries, and an absent key becomes a
     * null field in the request. A null map throws NullPointerException, and nothing is built or
     * sent when the flow has no token.
     */
    public final void updateDeviceInfo(Map deviceTokens) {
        Object eapakaValue;
        SignInFlow.TokenCallback tokenCallback = (SignInFlow.TokenCallback) this.target;
        Token curToken = tokenCallback.flow.token;

        if (curToken != null) {

            String accessToken = curToken.getTokenValue();
            String clientId = curToken.getClientID();
            Log.d("DI_CHECK", " UpdateDeviceInfo API call start");
            String url = "";
            try {
                final String environment = VariableKeeper.environment;
                int i = -1;
                // The hashCode switch only narrows the case, and each case still checks equals, so
                // only the exact strings set i. For example, "CT" gives 1, "prod" gives 0, and any
                // other value such as "QA" leaves -1, which falls through to the production URL
                // below.
                switch (environment.hashCode()) {
                    case 2161:
                        if ((environment.equals("CT"))) {
                            i = 1;
                            break;
                        }
                        break;
                    case 3449687:
                        if ((environment.equals("prod"))) {
                            i = 0;
                            break;
                        }
                        break;
                }

                // CT has no endpoint; every other environment uses the production one
                if ((i == 1)) {
                    url = "";
                } else {
                    url = "https://oidc.idp.example/cAMAPI/ldapmkdevice/v1/updateDeviceInfo";
                }
            } catch (Exception e) {
                LogUtil.LogMe(new StringBuilder("DI_CHECK").append(e.getMessage()).toString());
                url = "https://oidc.idp.example/cAMAPI/ldapmkdevice/v1/updateDeviceInfo";
            }
            Log.d("DI_CHECK", "getUpdateDeviceInfoUrl()  : " + url);

            if (deviceTokens.containsKey("EAPAKA_TOKEN")) {
                eapakaValue = deviceTokens.get("EAPAKA_TOKEN");
            } else {
                eapakaValue = null;
            }
            // A non-String value stored under EAPAKA_TOKEN or MSP_TOKEN throws ClassCastException,
            // either here or in the bean construction.
            String eapakaToken = (String) eapakaValue;
            Object mspValue = deviceTokens.containsKey("MSP_TOKEN") ? deviceTokens.get("MSP_TOKEN") : null;
            // The device fields are read from Build and DeviceMetadataUtil on each call, so every
            // request carries the current push token and identifier.
            UpdateDeviceInfoBean updateDeviceInfoBean = new UpdateDeviceInfoBean(accessToken, eapakaToken, (String) mspValue, clientId, Build.MANUFACTURER, Build.MODEL, DeviceMetadataUtil.getDeviceType(), DeviceMetadataUtil.getDeviceIdentifier(), "Android", DeviceMetadataUtil.getOsVersion(), DeviceMetadataUtil.getPushToken(), IntentConstants.mkUUId, "1.0.086", "1.0.086", SystemUtil.getCcLanguage());
            Log.d("DI_CHECK", " UpdateDeviceInfo Device Identifier: " + DeviceMetadataUtil.getDeviceIdentifier());
            // The task receives the URL chosen above, which is empty for CT.
            UpdateDeviceInfoTask updateDeviceInfoTask = new UpdateDeviceInfoTask(updateDeviceInfoBean, null, url);
            TaskSubmitter.submit(updateDeviceInfoTask);
        }

    }
}
