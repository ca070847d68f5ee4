package com.att.halox.common.core;

/**
 * Told the outcome of a FirstNet PIN update: the error, or the HTTP code.
 */
public interface FNUpdatePinListener {
    void onSuccess();
    void onFailed(Object error);
}
