package com.att.halox.common.core;

/**
 * Told the pending push data, or why it could not be had.
 */
public interface PendingPushListener {
    void onSuccess(String response);
    void onFailure(String error);
}
