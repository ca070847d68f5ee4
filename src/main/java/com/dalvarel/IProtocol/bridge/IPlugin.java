package com.dalvarel.IProtocol.bridge;

/**
 * A plugin found on the class path and run by id through the plugin manager.
 */
public interface IPlugin {
    String PluginID();

    void installPlugin();

    Object runPlugin(String flag, Object data, Object callback);

    void uninstallPlugin();
}
