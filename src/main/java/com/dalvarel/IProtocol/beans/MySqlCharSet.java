package com.dalvarel.IProtocol.beans;

/**
 * Default character set of a MySQL table.
 */
public enum MySqlCharSet {
    UTF8("utf8"), UTF8MB4("utf8mb4");

    private final String value;

    MySqlCharSet(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
