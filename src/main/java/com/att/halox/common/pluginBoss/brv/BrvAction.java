package com.att.halox.common.pluginBoss.brv;

/**
 * The LOGIC_ACTION values of the session broadcasts between HaloX apps.
 */
public enum BrvAction {
    LOAD_SESSIONS("LOAD_SESSIONS"),
    DELIVERY_SESSIONS_RCVR("DELIVERY_SESSIONS_RCVR");

    private final String value;

    BrvAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The action whose value is the given text, or null when none is.
     */
    public static BrvAction fromValue(String value) {
        for (BrvAction action : values()) {
            if (action.value.equals(value)) {
                return action;
            }
        }
        return null;
    }
}
