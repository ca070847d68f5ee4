/*
 * Immutable wrapper for one message, set by the constructor and echoed by getMessage and toString;
 * null is accepted.
 */
package com.att.halox.common.beans;

/**
 * Why an identity verification failed.
 */
public class VerifiIdentityError {
    private final String message;

    public VerifiIdentityError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "VerifiIdentityError{message=" + message + "}";
    }
}
