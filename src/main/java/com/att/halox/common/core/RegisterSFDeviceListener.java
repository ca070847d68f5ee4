package com.att.halox.common.core;

/**
 * Told the reply of the SF device registration, or the error text.
 */
public interface RegisterSFDeviceListener {
    void onComplete(String response);
}
