package com.att.halox.plugin.utils;

import com.dalvarel.IProtocol.log.UniversalLogSupporter;

/**
 * Log helper of the EAP-AKA plugin: messages go to the host's log supporter, which the plugin takes
 * from its PluginCallBack, and are dropped while none is set.
 */
public final class LogUtil {

    private static final String TAG = "EapAkaPlugin";

    public static UniversalLogSupporter logSupporter;

    private LogUtil() {
    }

    public static void LogMe(String msg) {
        UniversalLogSupporter supporter = logSupporter;
        if (supporter != null) {
            supporter.d(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        UniversalLogSupporter supporter = logSupporter;
        if (supporter != null) {
            supporter.e(tag, msg);
        }
    }
}
