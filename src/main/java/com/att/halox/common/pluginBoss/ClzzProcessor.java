package com.att.halox.common.pluginBoss;

import com.att.halox.common.core.PluginDiscoveryListener;

/**
 * Looks at one class found during plugin discovery and reports it when it is a plugin.
 */
public interface ClzzProcessor {
    void processClazz(Class clz_obj, PluginDiscoveryListener listener);
}
