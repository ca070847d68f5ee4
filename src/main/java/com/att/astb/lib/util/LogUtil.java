package com.att.astb.lib.util;

import android.util.Log;

/**
 * Log helper of the sign-in screens: every message goes to the Android log under one tag.
 */
public final class LogUtil {

    private static final String TAG = "HaloCSDK";

    private LogUtil() {
    }

    public static void LogMe(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
