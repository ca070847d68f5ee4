package com.att.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.att.bl.managers.syncmanager.SyncService;
import com.att.logger.Logger2;

/**
 * Registered for the screen on and off broadcasts: when the screen comes on, the sync service is
 * asked to check the connection ("SCREEN_STATE_ON").
 */
public final class ScreenStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.info("ScreenStateBroadcastReceiver", "onReceive " + intent.getAction());
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            Intent syncIntent = new Intent(context, SyncService.class);
            syncIntent.putExtra("synmanager-action", "SCREEN_STATE_ON");
            ContextCompat.startForegroundService(context, syncIntent);
        }
    }
}
