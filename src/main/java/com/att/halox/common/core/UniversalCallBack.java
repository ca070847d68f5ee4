package com.att.halox.common.core;

/**
 * Told the parsed result of a request, or the error object of a failure.
 */
public interface UniversalCallBack {
    void onSuccess(Object response);
    void OnFailed(Object failed);
}
