package com.att.astb.lib.comm.util.beans;

/**
 * Whether a token was obtained for a user (ID and password, SSO) or for the device (EAP, SNAP).
 */
public enum AuthenticationType {
    USER,
    DEVICE
}
