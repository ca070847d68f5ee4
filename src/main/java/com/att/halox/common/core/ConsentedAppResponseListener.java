package com.att.halox.common.core;

/**
 * Told the list of consented apps, or its error.
 */
public interface ConsentedAppResponseListener {
    void onSuccess(String response);
    void onFailed(String error);
}
