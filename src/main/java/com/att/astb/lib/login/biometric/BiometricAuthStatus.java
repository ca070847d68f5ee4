/*
 * Lists biometric authentication states, each carrying a label equal to its constant name, so a
 * state can be stored as text and read back through fromLabel.
 */
package com.att.astb.lib.login.biometric;

public enum BiometricAuthStatus {
    NONE("NONE"),
    NOTSUPPORTED("NOTSUPPORTED"),
    ERROR("ERROR"),
    DECLINED("DECLINED"),
    ACCECPTED("ACCECPTED");

    private String label;

    BiometricAuthStatus(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Null or an empty string throws IllegalArgumentException, while a non-empty label matching no
     * constant returns null; for example "accepted" gives null because the match is
     * case-sensitive, but "ACCECPTED" gives that constant.
     */
    public static BiometricAuthStatus fromLabel(String value) {
        if (!"".equals(value) && value != null) {
            BiometricAuthStatus[] statuses = values();
            int count = statuses.length;

            for(int i = 0; i < count; ++i) {
                BiometricAuthStatus status = statuses[i];
                if (status != null && value.equals(status.label)) {
                    return status;
                }
            }

            return null;
        } else {
            throw new IllegalArgumentException(value);
        }
    }
}
