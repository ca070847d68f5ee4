package com.att.halox.common.core;

import com.att.halox.common.conf.PluginStatus;

/**
 * Told the stages of a plugin invocation.
 */
public interface PluginListener {
    void onPluginStatus(PluginStatus status);
}
