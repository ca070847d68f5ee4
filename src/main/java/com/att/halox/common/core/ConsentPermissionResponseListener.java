package com.att.halox.common.core;

/**
 * Told the consent permission reply (its text, or its headers), or its error.
 */
public interface ConsentPermissionResponseListener {
    void onSuccess(Object response);
    void onFailed(String error);
}
