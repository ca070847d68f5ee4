package com.att.halox.plugin.core;

/**
 * Takes the AKA challenge response and makes the second EAP-AKA call with it.
 */
public interface ResponseHandlerListener {
    void onResult(String responseAuthentication);
}
