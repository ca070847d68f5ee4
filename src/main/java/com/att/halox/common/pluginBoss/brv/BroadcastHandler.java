package com.att.halox.common.pluginBoss.brv;

import android.content.Context;
import android.content.Intent;

/**
 * Handles a broadcast between HaloX apps.
 */
public interface BroadcastHandler {
    void onHandle(Context context, Intent intent);
}
