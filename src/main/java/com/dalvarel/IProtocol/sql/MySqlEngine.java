package com.dalvarel.IProtocol.sql;

/**
 * Storage engine of a MySQL table.
 */
public enum MySqlEngine {
    InnoDB("InnoDB"), MyISAM("MyISAM");

    private final String value;

    MySqlEngine(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
