package com.att.uinbox.login;

/**
 * Holder for the shared login instance.
 */
public final class LoginInstanceHolder {

    /**
     * This static starts out null, and nothing in this class assigns it.
     */
    public static LoginInstanceHolder instance;
}
