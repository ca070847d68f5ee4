/*
 * Takes push tokens, push data messages and SMS links from the client app and routes each one. The
 * token is saved through SystemUtil, and a message carrying haloAuthNToken starts SNAP device
 * authentication. Push or SMS payloads are checked and passed to PushPayloadHandler, which answers
 * through the caller's PushProcessListener.
 */
package com.att.astb.lib.push;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.att.astb.lib.authentication.DeviceAuthManager;
import com.att.astb.lib.comm.util.handler.PushProcessListener;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.HaloCPushType;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;

import java.util.Map;

/**
 * Default {@link PushNotification} implementation that passes push tokens, push messages
 * and SMS payloads on to the SDK.
 */
public class PushNotificationHandler implements PushNotification{

    private String TAG = "HaloCPushAuth: ";

    @Override
    public void handlePushToken(String fcmToken) {
        Log.d(TAG,"Received push token in SDK from client app");
        // Any exception from saving is only logged, so the caller never sees a failure.
        try {
            SystemUtil.saveGooglePushToken(fcmToken);
            Log.d(TAG,"Push token saved in SDK");
        }catch (Exception e){
            Log.d(TAG,"Error while saving Push token in SDK: " + e.getMessage());
        }
    }

    @Override
    public void handlePushMessage(Map<String, String> messageData, ShapeSecurity shape) {
        // A null map, or one whose haloAuthNToken is missing or empty, is ignored with no
        // callback.
        if(messageData != null) {
            LogUtil.LogMe(TAG + "SDK received push message");
            //Get the "haloAuthNToken" from Data message
            String authNToken = messageData.get("haloAuthNToken");
            //Invoke the Device auth
            if (!TextUtils.isEmpty(authNToken)) {
                LogUtil.LogMe(TAG + "invoke device auth with SNAP token");
                DeviceAuthManager.invokeDeviceAuth(authNToken, DeviceAuthManager.AuthProtocol.SNAP,shape);
            }
        }
    }

    @Override
    public void handlePushPayload(@NonNull Context context, @NonNull Map<String, String> data, PushProcessListener listener,
                                  ShapeSecurity shape) {
        // The @NonNull annotations are not enforced at run time, so null arguments are rejected
        // here with IllegalArgumentException before anything is logged.
        if (context == null || data == null || listener == null) {
            throw new IllegalArgumentException("Invalid data");
        }

        LogUtil.LogMe(TAG + "SDK received PUSH message: " + data.toString());
        PushPayloadHandler.processPushPayload(context, data, listener, HaloCPushType.PUSH,shape);

    }

    @Override
    public void handleSMSPayload(@NonNull Context context, @NonNull Uri data, PushProcessListener listener,
                                 ShapeSecurity shape) {
        if (context == null || data == null || listener == null) {
            throw new IllegalArgumentException("Invalid data");
        }
        String uri = data.toString();
        // A plain prefix test on the full URI text: only links that begin with the SDK's SMS
        // domain are processed, and any other link is answered with onFailed on the listener
        // rather than with an exception.
        if(uri.startsWith(EndpointsManager.getSMSDomain()))
        {
            LogUtil.LogMe(TAG + "SDK received SMS message: " + data.toString());
            PushPayloadHandler.processSMSPayload(context, data, listener, HaloCPushType.SMS,shape);
        }
        else {

            PushProcessListener notCallPayload = listener;
            notCallPayload.onFailed("Not a valid SDK SMS message", HaloCPushType.SMS, null);
        }
    }
}
