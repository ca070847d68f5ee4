package com.att.halox.common.beans;

/**
 * Immutable version object.
 */
public class APIVersion {
    /**
     * HaloXCommon version as a string.
     */
    private final String versionAsString = "HaloXCommon-1.1.1";

    /**
     * HaloXCommon version as an int.
     */
    private final int versionAsInt = 101;

    /**
     * Gets the HaloXCommon version as a string.
     *
     * @return HaloXCommon version
     */
    public String getVersionAsString() {
        return versionAsString;
    }

    /**
     * Gets the HaloXCommon version as an int.
     *
     * @return HaloXCommon version
     */
    public int getVersionAsInt() {
        // 101 is a separate literal, not derived from "HaloXCommon-1.1.1", so both values must be
        // changed together.
        return versionAsInt;
    }

    @Override
    public String toString() {
        return "APIVersion{" +
                "versionAsString=" + versionAsString +
                ", versionAsInt=" + versionAsInt +
                '}';
    }
}
