package com.dalvarel.IProtocol.bridge;

/**
 * Receives what a plugin produces.
 */
public interface ResponseListener {
    void onResponse(Object response);
}
