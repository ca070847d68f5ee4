package com.att.halox.common.core;

/**
 * Told the generated one-time password, or the exception that stopped it.
 */
public interface TotpListener {
    void onSuccess(String totp);
    void onFailure(Exception error);
}
