package com.att.astb.lib.constants;

/**
 * The Enum <code>HaloCPushType</code> maintains the push notificaiton type information
 *
 */
public enum  HaloCPushType {

    PUSH ("PUSH"),
    SMS ("SMS");

    private String value;

    HaloCPushType(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }

}
