package com.att.astb.lib.constants;

/**
 * The Enum <code>HaloCPushAction</code> maintains the push notificaiton accept/decline actions
 *
 */
public enum  HaloCPushAction {

    ACCEPT("ACCEPT"),
    DECLINE("DECLINE");

    private String value;

    HaloCPushAction(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }

}
