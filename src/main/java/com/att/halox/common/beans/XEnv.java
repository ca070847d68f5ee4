package com.att.halox.common.beans;

/**
 * The server environment the platform talks to.
 */
public enum XEnv {
    NONE, PROD, CT, ST, IT, DEV, PREPROD
}
