package com.att.halox.common.utils;

import android.content.Context;

import com.att.halox.common.core.PluginDiscoveryListener;

/**
 * Finds the plugins packaged with the app and reports each to the listener.
 */
public abstract class DroidDeviceLogicPluginFinder {

    public abstract void doPluginDiscover(Context context, PluginDiscoveryListener pluginDiscoveryListener);

    public final void discoverPlugin(Context context, PluginDiscoveryListener pluginDiscoveryListener) {
        doPluginDiscover(context, pluginDiscoveryListener);
    }
}
