package com.att.astb.lib.constants;

/**
 * Language of the SDK screens and messages.
 */
public enum SDKLIB_LANGUAGE {
    EN,
    SP,
    SP_US
}
