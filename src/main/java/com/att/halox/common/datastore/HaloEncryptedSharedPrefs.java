package com.att.halox.common.datastore;

/**
 * A per-owner preference store handed out by OAuthContext.getHaloDataStore.
 */
public interface HaloEncryptedSharedPrefs {
}
