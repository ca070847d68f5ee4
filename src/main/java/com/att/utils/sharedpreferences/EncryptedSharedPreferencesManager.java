/*
 * Gives the SharedPreferencesManager interface an encrypted store. open builds an AES-256-GCM
 * master key and opens the "encrypted_settings" file through EncryptedSharedPreferences, and every
 * getter, writer and listener method delegates to that one store. If creating the key or opening
 * the file throws, the same file name is opened as a plain private preferences file, so callers
 * keep working but the values are stored unencrypted. Writes go through apply.
 */
package com.att.utils.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.att.logger.Logger2;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The settings kept encrypted, with a key of the Android key store. Where the key store cannot be
 * had, the settings are kept in a private file of the same name.
 */
public class EncryptedSharedPreferencesManager implements SharedPreferencesManager {
    private static final String TAG = "EncryptedSharedPreferencesManager";
    private static final String FILE_NAME = "encrypted_settings";

    private final SharedPreferences preferences;

    public EncryptedSharedPreferencesManager(Context context) {
        // open runs once per instance, and the instance keeps that store for its lifetime.
        preferences = open(context);
    }

    /**
     * The settings store itself; ATTMessagesSettings, the older settings class, reads and writes
     * the same one.
     */
    public static SharedPreferences open(Context context) {
        try {
            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            // Key names are encrypted with AES256-SIV, which is deterministic, so a given key name
            // always maps to the same stored entry and can be looked up. Values are encrypted with
            // AES256-GCM.
            return EncryptedSharedPreferences.create(context, FILE_NAME, masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            Logger2.errorTagged(TAG, "the key store is not available, the settings are kept unencrypted", e);
            // Reads and writes still succeed after this fallback, but the values are kept as plain
            // text.
            return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public boolean hasPreference(String key) {
        return preferences.contains(key);
    }

    @Override
    public void saveValue(Object value, String key) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null value removes the key instead of storing null.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            // Kept as a long: the settings are read back with getLong only.
            editor.putLong(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its toString text and can only be read back with
            // getString, e.g. a Double 1.5 becomes "1.5".
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    @Override
    public void removeValue(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    public void clearPreferences() {
        preferences.edit().clear().apply();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
