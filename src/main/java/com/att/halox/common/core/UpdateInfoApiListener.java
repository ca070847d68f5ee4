package com.att.halox.common.core;

/**
 * Told the outcome of a device information update.
 */
public interface UpdateInfoApiListener {
    void onSuccess();
    void onFailure(String error);
}
