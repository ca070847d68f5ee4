package com.att.halox.common.conf;

/**
 * The stages a plugin invocation reports to its PluginListener.
 */
public enum PluginStatus {
    PLUGIN_FOUND, PLUGIN_NOT_FOUND, PLUGIN_INVOKE_COMPLETE, PLUGIN_PREPROCESS
}
