package com.att.halox.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the users' FirstNet PINs in their own preferences, beside the older RSA-encrypted entries
 * of the same name.
 */
public final class SPHelper {
    private final SharedPreferences preferences;

    public SPHelper(Context context, String spKeyName) {
        this.preferences = context.getSharedPreferences(spKeyName + "_FNPin", Context.MODE_PRIVATE);
    }

    /**
     * The saved PIN of the user, or "" when none was saved.
     */
    public String getFNUserPin(String alias) {
        return preferences.getString(alias, "");
    }

    public void saveFNUserPin(String alias, String pin) {
        preferences.edit().putString(alias, pin).apply();
    }
}
