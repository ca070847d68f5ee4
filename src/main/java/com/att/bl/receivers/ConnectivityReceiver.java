/*
 * Turns connectivity-change broadcasts into connection-restored or connection-disconnected calls
 * on ConnectionManager. It reads wifi and mobile state and counts the device as online if either
 * is connected or connecting. It compares that with a flag stored under the preference key lkenc
 * in MetaswitchSettings, where true means the device was last seen offline. The flag is rewritten
 * whenever a callback fires, so repeated broadcasts with the same state only log.
 */
package com.att.bl.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.managers.ConnectionManager;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.uinbox.mms.NetworkConnectivityManager;

public class ConnectivityReceiver extends WakefulBroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Other actions are ignored, so the stored flag only changes on connectivity broadcasts.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }

        Logger2.debugTagged("ConnectivityReceiver", "ConnectivityReceiver onReceive()");

        MetaswitchSettings settings = MetaswitchSettings.INSTANCE;

        // A missing flag means no state was ever stored; both branches below treat that as a
        // change and fire their callback.
        boolean hasLastKnownNoConnectivityStatus = settings.hasPreference("lkenc");
        Logger2.debugTagged("ConnectivityReceiver", "hasLastKnownConnectivityStatus: " + hasLastKnownNoConnectivityStatus);

        boolean lastKnownNoConnectivityStatus = settings.getBooleanPreference("lkenc", false);

        ConnectivityManager cachedConnectivityManager = NetworkConnectivityManager.connectivityManager;
        // Uses the application context rather than the receiver's context; the string names the
        // connectivity system service.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) EncoreApplication.appContext.getSystemService("connectivity");
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isWifiConnected;
        // getNetworkInfo returns null when the device has no network of that type, which counts
        // here as not connected.
        if (wifiInfo != null) {
            isWifiConnected = wifiInfo.isConnectedOrConnecting();
            Logger2.logTagged("NetworkConnectivityManager", "isWifiConnectedOrConnecting: " + isWifiConnected);
        } else {
            Logger2.logTagged("NetworkConnectivityManager", "wifi network info is NULL");
            isWifiConnected = false;
        }
        boolean isMobileConnected;
        if (mobileInfo != null) {
            isMobileConnected = mobileInfo.isConnectedOrConnecting();
            Logger2.logTagged("NetworkConnectivityManager", "isMobileConnectedOrConnecting: " + isMobileConnected);
        } else {
            Logger2.logTagged("NetworkConnectivityManager", "mobile network info is NULL");
            isMobileConnected = false;
        }
        boolean isNetworkConnected = isWifiConnected || isMobileConnected;
        Logger2.logTagged("NetworkConnectivityManager", "isNetworkConnected: " + isNetworkConnected);

        if (isNetworkConnected) {
            // Example: flag stored as true and wifi now connecting gives true || false, so the
            // flag becomes false and the restore callback runs. With the flag already false, the
            // else branch only logs.
            if (lastKnownNoConnectivityStatus || !hasLastKnownNoConnectivityStatus) {  // connection restored
                settings.putValue(false, "lkenc");
                ConnectionManager.onConnectionRestored(context);
            } else {
                Logger2.debugTagged("ConnectivityReceiver", "not restoring connection - already restored.\n " +
                        "lastKnownNoConnectivityStatus: " + lastKnownNoConnectivityStatus);
            }
        } else { // no connection
            // Reads the flag again, with default true; when the key is absent the second operand
            // fires anyway. Example: flag stored as false and both networks down gives true, so
            // the flag becomes true and the disconnect callback runs once.
            if (!settings.getBooleanPreference("lkenc", true) || !hasLastKnownNoConnectivityStatus) {
                settings.putValue(true, "lkenc");
                ConnectionManager.onConnectionDisconnected(context);
            } else {
                Logger2.debugTagged("ConnectivityReceiver", "not disconnecting connection - already disconnected.\n " +
                        "lastKnownNoConnectivityStatus: " + lastKnownNoConnectivityStatus);
            }
        }
    }
}
