/*
 * Immutable value: the constructor stores the three strings as given, nulls included, and each
 * getter returns its string unchanged.
 */
package com.att.halox.common.beans;

/**
 * What every certificate-based auth reply carries: the client's id, secret and app code.
 */
public class CertAuthCoreResponseBean {
    private final String clientId;
    private final String clientSecret;
    private final String clientAppCode;

    /**
     * Arguments go in id, secret, app-code order; all are Strings, so a swap still compiles.
     */
    public CertAuthCoreResponseBean(String clientId, String clientSecret, String clientAppCode) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientAppCode = clientAppCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getClientAppCode() {
        return clientAppCode;
    }
}
