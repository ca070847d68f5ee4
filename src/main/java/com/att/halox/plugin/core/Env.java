/*
 * Names the two backend environments, each with a string value used to look them up.
 */
package com.att.halox.plugin.core;

public enum Env {
    STAGE("STAGE"),
    PROD("PROD");

    @Override
    public String toString() {
        return "Env{" +
                "value='" + value + '\'' +
                '}';
    }

    private final String value;

    Env(String s) {
        value = s;
    }

    public String getValue(){
        return value;
    }

    /**
     * Matching is exact and case-sensitive: "PROD" gives PROD, while null, "" or "prod" throw
     * IllegalArgumentException.
     */
    public static Env fromValue(String env) {
        if(null == env || "".equals(env))
            throw new IllegalArgumentException(env);

        for (Env candidate : values()) {
            if (candidate.value.equals(env)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException(env);
    }
}
