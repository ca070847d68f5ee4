package com.att.halox.common.utils;

import android.content.Context;

import com.att.halox.common.beans.XEnv;

/**
 * Keeps the current environment in the app's preferences, so it outlives the process.
 */
public final class XEnvManager {

    private static final String PREFS = "ParameterConfig";
    private static final String KEY = "current_xenv";

    private XEnvManager() {
    }

    public static void SaveUpdateCurrentXEnv(Context context, XEnv env) {
        if (context == null || env == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, env.name()).apply();
    }

    /**
     * The saved environment, or null when none was saved (HaloXCommonCore then takes CT).
     */
    public static XEnv getCurrentXEnv(Context context) {
        if (context == null) {
            return null;
        }
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        try {
            return name == null ? null : XEnv.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
