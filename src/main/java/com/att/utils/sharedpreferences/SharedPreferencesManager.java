package com.att.utils.sharedpreferences;

import android.content.SharedPreferences;

/**
 * A store of the app's settings, read and written by key.
 */
public interface SharedPreferencesManager {

    String getString(String key, String defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    long getLong(String key, long defaultValue);

    boolean hasPreference(String key);

    /** Stores a String, Boolean, Integer, Long or Float under the key; null removes the key. */
    void saveValue(Object value, String key);

    void removeValue(String key);

    void clearPreferences();

    void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
}
