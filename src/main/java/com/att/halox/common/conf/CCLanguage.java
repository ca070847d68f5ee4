package com.att.halox.common.conf;

/**
 * The language of the texts the platform shows and requests; getValue is its language code.
 */
public enum CCLanguage {
    EN("en"),
    SP("es");

    private final String value;

    CCLanguage(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
