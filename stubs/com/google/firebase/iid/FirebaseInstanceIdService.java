/*
 * Stand-in for Firebase's FirebaseInstanceIdService (Firebase is not served by Maven Central). A
 * start with the action TOKEN_REFRESH plays the push service renewing the device's registration:
 * the tokens made so far are dropped (the next getToken makes new ones) and the subclass is told.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.FirebaseApp;

public class FirebaseInstanceIdService extends Service {

    public static final String TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && TOKEN_REFRESH.equals(intent.getAction())) {
            FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).dropTokens();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onTokenRefresh();
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}
