package com.att.halox.common.core;

/**
 * Told the outcome of a web-view or certificate flow: the response, or what went wrong.
 */
public interface WebViewResponseListener {
    void onSuccess(Object response);
    void onFailure(Object error);
}
