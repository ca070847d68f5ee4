package com.att.halox.common.beans;

/**
 * The result of an identity verification: the code and message of the service's reply, each null
 * when the reply leaves it out.
 */
public class VerifiIdentityResponse {
    private final String code;
    private final String message;

    public VerifiIdentityResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
