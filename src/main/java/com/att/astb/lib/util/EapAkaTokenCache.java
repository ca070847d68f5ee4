/*
 * Keeps the latest EAP-AKA token in the sp_filename preferences together with an expiry time.
 * saveAkaToken sets the expiry one day ahead, and getCachedAkaToken returns the token only until
 * then.
 */
package com.att.astb.lib.util;

import android.content.Context;
import android.text.TextUtils;

import com.att.astb.lib.login.SdkLoginInitializer;

public final class EapAkaTokenCache {

    /**
     * Returns null when there is no context, when nothing was saved (the -1 default is below any
     * current time), or when the entry has expired. For example, a token saved at T expires at T +
     * 86400000; a read one millisecond later clears the whole file and returns null.
     */
    public static String getCachedAkaToken() {
        try {
            if (SdkLoginInitializer.appContext == null) {
                throw new IllegalArgumentException("context is null or is EapAkaTokenCacheManager.loadAkaToken!");
            }
            if (SdkLoginInitializer.appContext.getSharedPreferences("sp_filename" ,Context.MODE_PRIVATE).getLong("expireIn", -1) < System.currentTimeMillis()) {
                SdkLoginInitializer.appContext.getSharedPreferences("sp_filename" ,Context.MODE_PRIVATE).edit().clear().apply();
                return null;
            }
            return SdkLoginInitializer.appContext.getSharedPreferences("sp_filename" ,Context.MODE_PRIVATE).getString("AKA_TOKEN", null);
        } catch (Exception ex) { }
        return null;
    }

    /**
     * Throws rather than returning silently, so callers must handle IllegalArgumentException.
     */
    public static void saveAkaToken(String tokenValue) {
        if (SdkLoginInitializer.appContext == null || TextUtils.isEmpty(tokenValue)) {
            throw new IllegalArgumentException("context is null or akaTokenValue is null in EapAkaTokenCacheManager.saveUpdateAkaToken!");
        }
        // the cached token expires after one day
        SdkLoginInitializer.appContext.getSharedPreferences("sp_filename", Context.MODE_PRIVATE).edit()
                .putString("AKA_TOKEN", tokenValue)
                .putLong("expireIn", System.currentTimeMillis() + 86400000L)
                .apply();
    }
}
