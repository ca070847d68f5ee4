package com.att.halox.common.beans;

/**
 * One result of a consent check: what it is (a header name, "JSON" or "responseCode") and its value.
 */
public class ConsentCheckResponse {
    private final String type;
    private final String value;

    public ConsentCheckResponse(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
