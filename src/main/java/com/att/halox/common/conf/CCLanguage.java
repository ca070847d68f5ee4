package com.att.halox.common.conf;

/**
 * The language of the texts the platform shows and requests.
 */
public enum CCLanguage {
    EN, SP
}
