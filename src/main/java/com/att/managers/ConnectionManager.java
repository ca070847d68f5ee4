package com.att.managers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.att.bl.managers.syncmanager.SyncEvents;
import com.att.bl.managers.syncmanager.SyncService;
import com.att.logger.Logger2;
import com.att.uinbox.syncmanager.CometManager;

/**
 * Reacts to connectivity changes that the connectivity receivers report: tells the screens about
 * the network state and, once the network is back, runs the connectivity sync (pending deletes,
 * uploads, read states and failed downloads).
 */
public final class ConnectionManager {

    private ConnectionManager() {
    }

    public static void onConnectionRestored(Context context) {
        Logger2.debugTagged("ConnectionManager", "onConnectionRestored()");
        notifyNetworkState(context, true);
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra("synmanager-action", "CONNECTIVITY_SYNC");
        context.startService(intent);
    }

    public static void onConnectionDisconnected(Context context) {
        Logger2.debugTagged("ConnectionManager", "onConnectionDisconnected()");
        notifyNetworkState(context, false);
    }

    private static void notifyNetworkState(Context context, boolean available) {
        Intent intent = new Intent(SyncEvents.networkNotificationIntent);
        intent.putExtra("NetworkAvailable", available);
        intent.putExtra("NetworkAvailableServerIssue", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A screen came to the front: start the server event wait (comet) thread.
     */
    public static void requestOpenComet() {
        CometManager.getInstance();
    }

    /**
     * The last screen went to the back: stop the server event wait.
     */
    public static void requestCloseComet() {
        CometManager.stopThread();
    }
}
