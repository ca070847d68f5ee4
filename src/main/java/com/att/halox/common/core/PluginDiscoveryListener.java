package com.att.halox.common.core;

import com.att.halox.common.bridge.BridgeReflect;
import com.dalvarel.IProtocol.bridge.IPlugin;

/**
 * Told each plugin found on the class path.
 */
public interface PluginDiscoveryListener {
    void onXPluginFound(IPlugin plugin);
    void onObjectBasedPluginFound(BridgeReflect plugin);
}
