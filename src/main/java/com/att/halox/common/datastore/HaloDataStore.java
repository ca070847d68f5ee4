/*
 * Keeps one store per owner name in a static map, so every getInstance call with the same name
 * shares one private SharedPreferences file called HaloDataStore_ followed by that name.
 */
package com.att.halox.common.datastore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One preference store per owner class name.
 */
public final class HaloDataStore implements HaloEncryptedSharedPrefs {

    private static final Map<String, HaloDataStore> STORES = new HashMap<>();

    private final SharedPreferences preferences;

    private HaloDataStore(Context context, String parentClassName) {
        this.preferences = context.getSharedPreferences("HaloDataStore_" + parentClassName, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads cannot both miss the map and create two stores. The application
     * context is kept where there is one, and once a store exists the context passed to later
     * calls is ignored.
     */
    public static synchronized HaloEncryptedSharedPrefs getInstance(Context context, String parentClassName) {
        HaloDataStore store = STORES.get(parentClassName);
        if (store == null) {
            store = new HaloDataStore(context.getApplicationContext() != null ? context.getApplicationContext() : context, parentClassName);
            STORES.put(parentClassName, store);
        }
        return store;
    }
}
