package com.att.halox.plugin.core;

/**
 * The EAP-AKA servers; getValue is the request URL.
 */
public enum EndPointUrl {
    URL_PROD("https://entitlement.example/WFC"),
    URL_LAB("https://entitlement-stage.example/WFC");

    private final String value;

    EndPointUrl(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
