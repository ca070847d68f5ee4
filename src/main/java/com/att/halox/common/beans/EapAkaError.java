package com.att.halox.common.beans;

/**
 * Why the EAP-AKA token could not be had.
 */
public class EapAkaError {
    private final String error_msg;

    public EapAkaError(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getError_msg() {
        return error_msg;
    }

    @Override
    public String toString() {
        return "EapAkaError{error_msg=" + error_msg + "}";
    }
}
