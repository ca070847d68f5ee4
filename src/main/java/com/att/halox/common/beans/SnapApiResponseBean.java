package com.att.halox.common.beans;

/**
 * A SNAP API reply: status, nonce and the token in data.
 */
public class SnapApiResponseBean {
    private final String status;
    private final String nonce;
    private final String data;

    public SnapApiResponseBean(String status, String nonce, String data) {
        this.status = status;
        this.nonce = nonce;
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public String getNonce() {
        return nonce;
    }

    public String getData() {
        return data;
    }
}
