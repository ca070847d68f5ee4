/*
 * Obtains and caches the Firebase Cloud Messaging registration token, and starts or stops
 * FcmNotificationService. getSavedFcmToken returns the token kept in MetaswitchSettings under
 * RegistrationToken. Only when none is stored does it call requestFcmToken, which fetches a fresh
 * token, Base64-encodes it and stores it.
 */
package com.att.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.att.fcmServices.FcmNotificationService;
import com.att.logger.Logger2;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FcmUtils {
    private static final String TAG = "r";
    public static MetaswitchSettings preferences = MetaswitchSettings.INSTANCE;

    /**
     * Fetches a token for senderId with scope FCM and returns its UTF-8 bytes Base64-encoded on
     * one line (flag 2 is NO_WRAP). RegistrationToken is overwritten with the result, which is
     * null when the token is null or empty. On an IOException, null is returned and the stored
     * value is left as it was.
     */
    public static String requestFcmToken(String senderId) {
        String scopeForDataMsg = null;
        try {
            String token = FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getToken(senderId, "FCM");
            if (token != null && !token.isEmpty()) {
                scopeForDataMsg = Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), 2);
            }
            preferences.putValue(scopeForDataMsg, "RegistrationToken");
        } catch (IOException e) {
            Logger2.errorTagged(TAG, "getNewFcmToken() ", e);
            scopeForDataMsg = null;
        }
        return scopeForDataMsg;
    }

    public static String getSavedFcmToken() {
        String fcmRegistrationToken = preferences.getString("RegistrationToken", null);
        if (fcmRegistrationToken == null) {
            // The sender id comes from the server_sender_id setting; requestFcmToken stores the
            // fetched token, so later calls read it from preferences.
            String senderId = preferences.getString("server_sender_id", "YOUR_FCM_SENDER_ID");
            Logger2.debugTagged(TAG, "getSavedFcmToken: senderId = " + senderId);
            fcmRegistrationToken = requestFcmToken(senderId);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("getSavedFcmToken() fcmRegistrationToken: ");
        // Only whether a token exists is logged, never its value.
        sb.append(fcmRegistrationToken == null ? "null" : "<hidden>");
        Logger2.debugTagged(TAG, sb.toString());
        return fcmRegistrationToken;
    }

    public static void startFcmService(Context context) {
        Logger2.debugTagged(TAG, "startFcmNotificationService: context: " + context);
        Intent intent = new Intent(context, FcmNotificationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the start goes through startForegroundService; older releases call startService directly.
            androidx.core.content.ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startFcmServiceIfNotRunning(Context context) {
        // A service that is already running only has its timer restarted, through the static
        // instance when one is set; otherwise the service is started.
        boolean isFcmServiceRunning = AppUtils.isServiceRunning(FcmNotificationService.class);
        Logger2.debugTagged(TAG, "startFcmNotificationServiceIfNotRunning isFcmServiceRunning = " + isFcmServiceRunning);
        if (!isFcmServiceRunning) {
            Logger2.debugTagged(TAG, "FcmNotificationService is not running, starting it.");
            startFcmService(context);
        } else {
            FcmNotificationService instance = FcmNotificationService.instance;
            if (instance != null) {
                instance.startTimer();
            }
        }
    }

    public static void stopFcmNotificationService(Context context) {
        Logger2.debugTagged(TAG, "stopFcmNotificationService: context: " + context);
        context.stopService(new Intent(context, FcmNotificationService.class));
    }
}
