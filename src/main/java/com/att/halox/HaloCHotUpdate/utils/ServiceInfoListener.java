package com.att.halox.HaloCHotUpdate.utils;

/**
 * Told the services reply of the client config server, or that it failed.
 */
public interface ServiceInfoListener {
    void onResponse(String response);

    void onFailure();
}
