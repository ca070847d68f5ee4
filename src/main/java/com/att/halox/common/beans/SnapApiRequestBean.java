/*
 * Immutable request value on top of BaseRequest: the constructor stores its five arguments as
 * given and each getter returns one, with nothing validated or derived.
 */
package com.att.halox.common.beans;

/**
 * A SNAP API request: action, request id, application id, redirect URI and nonce.
 */
public class SnapApiRequestBean extends BaseRequest {
    private final String action;
    /**
     * The only primitive field, so unlike the four strings it can never be null.
     */
    private final int requestId;
    private final String applicationId;
    private final String redirectUri;
    private final String nonce;

    /**
     * Four of the five parameters are Strings, so mixing up action, applicationId, redirectUri or
     * nonce still compiles.
     */
    public SnapApiRequestBean(String action, int requestId, String applicationId, String redirectUri, String nonce) {
        this.action = action;
        this.requestId = requestId;
        this.applicationId = applicationId;
        this.redirectUri = redirectUri;
        this.nonce = nonce;
    }

    public String getAction() {
        return action;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getNonce() {
        return nonce;
    }
}
