package com.att.uinbox.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches connectivity broadcasts ("android.net.conn.CONNECTIVITY_CHANGE" and "wifi_ping"). On
 * each one it reads the active network into networkInfo and posts every registered handler its
 * message code.
 */
public class ConnectivityMonitor {

    /**
     * Handler to the message code ("what") it receives on each change.
     */
    public final Map<Handler, Integer> handlers = new HashMap<>();
    public boolean registered;
    public Context context;
    public volatile NetworkInfo networkInfo;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
            Logger2.debugTagged("ConnectivityMonitor", "onReceive " + intent.getAction() + " networkInfo=" + networkInfo);
            synchronized (handlers) {
                for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
                    Handler handler = entry.getKey();
                    handler.sendMessage(handler.obtainMessage(entry.getValue()));
                }
            }
        }
    };

    public static boolean isConnected() {
        return NetworkConnectivityManager.isNetworkConnectedOrConnecting();
    }

    /**
     * Asks the registered monitors to read the network state again.
     */
    public static void checkConnection() {
        Logger2.debugTagged("ConnectivityMonitor", "checkConnection connected=" + isConnected());
        LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(new Intent("wifi_ping"));
    }
}
