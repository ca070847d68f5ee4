package com.att.halox.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.att.halox.common.rsa.HaloXRSA;
import com.att.halox.common.rsa.HaloXSecurityAgent;

/**
 * Keeps the users' FirstNet PINs in their own preferences, RSA-encrypted like the older entries
 * of the same name.
 */
public final class SPHelper {
    private final SharedPreferences preferences;
    private final Context context;
    private final HaloXRSA haloXRSA;

    public SPHelper(Context context, String spKeyName) {
        this.preferences = context.getSharedPreferences(spKeyName + "_FNPin", Context.MODE_PRIVATE);
        this.context = context;
        this.haloXRSA = HaloXSecurityAgent.getHaloXRSAInstance(context);
    }

    /**
     * The saved PIN of the user, or "" when none was saved. A PIN saved in plain text before it
     * was encrypted does not decrypt and is returned as it is.
     */
    public String getFNUserPin(String alias) {
        String saved = preferences.getString(alias, "");
        String pin = haloXRSA.decrypt(saved, context);
        return pin != null ? pin : saved;
    }

    public void saveFNUserPin(String alias, String pin) {
        preferences.edit().putString(alias, haloXRSA.encrypt(pin, context)).apply();
    }
}
