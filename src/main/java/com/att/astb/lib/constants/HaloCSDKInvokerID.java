package com.att.astb.lib.constants;

/**
 * How the app calls the SDK: MULTIPLE_ID_CLIENT keeps several saved user IDs and offers the
 * saved-user picker; DEFAULT_CLIENT works with one user.
 */
public enum HaloCSDKInvokerID {
    MULTIPLE_ID_CLIENT,
    DEFAULT_CLIENT
}
