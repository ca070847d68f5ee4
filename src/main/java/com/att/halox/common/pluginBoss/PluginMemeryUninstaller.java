package com.att.halox.common.pluginBoss;

/**
 * Forgets a discovered plugin by id.
 */
public interface PluginMemeryUninstaller {
    void uninstallPlugin(String pluginID);
}
