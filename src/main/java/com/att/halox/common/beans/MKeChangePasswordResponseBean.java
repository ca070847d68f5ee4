/*
 * Immutable error value, fixed by its constructor; the getters return the stored strings and
 * toString joins all three, printing null for any that is absent.
 */
package com.att.halox.common.beans;

/**
 * The failure of a password change: status, error code and message.
 */
public class MKeChangePasswordResponseBean {
    private final String status;
    private final String code;
    private final String message;

    /**
     * Nothing is checked, so null or empty values pass through unchanged.
     */
    public MKeChangePasswordResponseBean(String status, String code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MKeChangePasswordResponseBean{status=" + status + ", code=" + code + ", message=" + message + "}";
    }
}
