package com.att.astb.lib.util;

import android.content.Context;

import com.att.halox.common.rsa.HaloXRSA;
import com.att.halox.common.rsa.HaloXSecurityAgent;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads values that older versions kept RSA-encrypted (key in the Android key store) in plain
 * preferences, before they moved to EncryptedSharedPreferences.
 */
public final class SecurityCompatHelper {

    private final Context context;

    public SecurityCompatHelper(Context context) {
        this.context = context;
    }

    /**
     * The plain text of one stored value; null when the value is null or cannot be decrypted.
     */
    public String decrypt(String value) {
        HaloXRSA rsa = HaloXSecurityAgent.getHaloXRSAInstance(context);
        if (value == null || rsa == null) {
            return null;
        }
        return rsa.decrypt(value, context);
    }

    /**
     * The plain texts of a stored set; values that cannot be decrypted are left out.
     */
    public Set<String> decrypt(Set<String> values) {
        if (values == null) {
            return null;
        }
        Set<String> result = new HashSet<>();
        for (String value : values) {
            String plain = decrypt(value);
            if (plain != null) {
                result.add(plain);
            }
        }
        return result;
    }
}
