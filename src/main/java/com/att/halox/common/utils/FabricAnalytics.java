package com.att.halox.common.utils;

/**
 * The analytics hook an app hands to HaloXUtils.enableFabric.
 */
public interface FabricAnalytics {
}
