/*
 * Receives Firebase Cloud Messaging data messages and passes a non-empty haloAuthNToken entry to
 * DeviceAuthManager.invokeDeviceAuth with the SNAP protocol and a null third argument.
 */
package com.att.astb.lib.services;

import android.util.Log;

import com.att.astb.lib.authentication.DeviceAuthManager;
import com.att.astb.lib.authentication.DeviceAuthManager.AuthProtocol;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotificationTestService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d("Firebase", "Got Message from FCM with keys: " + message.getData().keySet().toString());
        String haloAuthNToken = message.getData().get("haloAuthNToken");

        // A missing or empty entry ends here without starting device auth.
        if (haloAuthNToken == null || haloAuthNToken.isEmpty()) {
            Log.d("Firebase", "haloAuthNToken is empty");
            return;
        }
        Log.d("Firebase", "haloAuthNToken received");

        DeviceAuthManager.invokeDeviceAuth(haloAuthNToken, AuthProtocol.SNAP, null);
    }
}
