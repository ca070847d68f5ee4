/*
 * Receives Firebase push messages and token refreshes and passes them to
 * HaloXCommonCore.fireBaseNotificationListener, and through queued tasks to the listeners from
 * HaloXUtils. When no core listener is registered yet, a message or token is held in the static
 * cache fields. processReceivedData and processRefreshedToken deliver it later, so they only act
 * once that listener has been set. A message that arrives while the listener is present is marked
 * delivered, which makes processReceivedData a no-op for it.
 */
package com.att.halox.common.brv;

import android.content.Context;
import android.content.SharedPreferences;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.core.FireBaseNotificationListener;
import com.att.halox.common.utils.HeavyTaskRunner;
import com.att.halox.common.utils.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MKFirebaseMessagingService extends FirebaseMessagingService {
    private static String cachedRefreshedToken;

    /**
     * Data of the most recent message, with its sent time added under TIME_SENT; shared between
     * the service callbacks and the static process methods.
     */
    static Map<String, String> cachedData;

    /**
     * True when the cached message was already handed to a listener as it arrived; volatile so a
     * read on another thread sees the latest write.
     */
    private static volatile boolean cachedDataDelivered;

    public static final String TIME_SENT = "FIREBASE_SENT_TIME";

    public static void processReceivedData() {
        if (cachedData == null || cachedDataDelivered)
            return;

        FireBaseNotificationListener listener = HaloXCommonCore.fireBaseNotificationListener;
        if (listener != null) {
            listener.onMessageReceived(cachedData);
            // Cleared only after a listener got the data, so a call made before registration keeps
            // it for the next attempt.
            cachedData = null;
        }
    }

    public static void processRefreshedToken() {
        if (cachedRefreshedToken == null)
            return;

        FireBaseNotificationListener listener = HaloXCommonCore.fireBaseNotificationListener;
        if (listener != null) {
            listener.onTokenRefresh(cachedRefreshedToken);
            cachedRefreshedToken = null;
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (HaloXCommonCore.fireBaseNotificationListener == null) {
            //caches data
            cachedData = remoteMessage.getData();
            cachedData.put(TIME_SENT, String.valueOf(remoteMessage.getSentTime()));
            cachedDataDelivered = false;
            return;
        }

        try
        {
            cachedDataDelivered = true;
            cachedData = remoteMessage.getData();
            cachedData.put(TIME_SENT, String.valueOf(remoteMessage.getSentTime()));
            // NotifyMessageTask keeps this message's data, so a later message cannot replace it
            // before the task runs.
            HeavyTaskRunner.runTask(new NotifyMessageTask(cachedData));
            HaloXCommonCore.fireBaseNotificationListener.onMessageReceived(cachedData);
        }
        catch (IllegalArgumentException e) {
            LogUtils.e(this.getClass().getName(), e.getMessage());
        }
    }

    public void onNewToken(String token) {
        cachedRefreshedToken = token;
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("coreSdk", Context.MODE_PRIVATE);
        // The token is also saved under coreSdkDeviceToken in the private coreSdk preferences;
        // apply writes asynchronously.
        prefs.edit().putString("coreSdkDeviceToken", token).apply();

        HeavyTaskRunner.runTask(new NotifyTokenTask(token));
        FireBaseNotificationListener listener = HaloXCommonCore.fireBaseNotificationListener;
        if (listener == null)
            return;

        listener.onTokenRefresh(token);
    }
}
