package com.att.halox.common.conf;

/**
 * The kind of build the platform runs in.
 */
public enum ReleaseID {
    DROID_SMART_DEVICE, PC
}
