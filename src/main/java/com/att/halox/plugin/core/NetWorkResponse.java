package com.att.halox.plugin.core;

/**
 * Handles the reply text of one EAP-AKA call; listener starts the next call, when there is one.
 */
public interface NetWorkResponse {
    String onResponse(String response, ResponseHandlerListener listener);
}
