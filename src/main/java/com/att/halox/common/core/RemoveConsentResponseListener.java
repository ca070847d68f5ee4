package com.att.halox.common.core;

/**
 * Told the outcome of removing an app consent.
 */
public interface RemoveConsentResponseListener {
    void onSuccess(String response);
    void onFailed(String error);
}
