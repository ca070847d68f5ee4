package com.att.uinbox.login;

import com.att.encore.EncoreApplication;

/**
 * Holder for the shared login instance.
 */
public final class LoginInstanceHolder {

    /**
     * This static starts out null, and nothing in this class assigns it.
     */
    public static LoginInstanceHolder instance;

    /**
     * Renews the signed-in user's tokens through the shared login handler, as RetryManager does
     * when a request comes back unauthenticated.
     */
    public void renewSession() {
        HalocLoginHandler loginHandler =
                HalocLoginHandler.Companion.getInstance(EncoreApplication.getInstance().getCurrentActivity());
        loginHandler.renewTokens();
    }
}
