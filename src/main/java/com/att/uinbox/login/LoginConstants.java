package com.att.uinbox.login;

import com.att.uinbox.metaswitch.ATTMessagesSettings;

/**
 * Login state shared by the message-store login classes.
 */
public final class LoginConstants {

    private LoginConstants() {
    }

    /**
     * True while the last TGuard reply carried an error code (HTTPRequestHandler stores it as
     * loginStatusErrCode; a new login attempt resets it to 0).
     */
    public static boolean isTguardTokenError() {
        return ATTMessagesSettings.getInstance().getLongFromSettings("loginStatusErrCode", 0L) != 0L;
    }
}
