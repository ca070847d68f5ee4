package com.att.uinbox.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.att.encore.EncoreApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The TGuard (message-store gateway) side of the login: the application junction that the
 * messaging requests go through, the error codes TGuard returns, and a new interactive login.
 */
public final class TGuardHandler {

    private static final Pattern ERROR_CODE = Pattern.compile("errorCode\"?\\s*[=:]\\s*\"?(\\d+)");
    private static TGuardHandler instance;

    private TGuardHandler() {
    }

    public static synchronized TGuardHandler getInstance() {
        if (instance == null) {
            instance = new TGuardHandler();
        }
        return instance;
    }

    /**
     * The junction domain, as the PAT token reply gave it (HalocLoginHandler stores it as
     * HALOC_SDK_SHARED_PREFERENCES_REDIRECT_DOMAIN); empty before the first sign-in.
     */
    public static String getAppJunctionUrl() {
        SharedPreferences preferences = EncoreApplication.getContext()
                .getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        return preferences.getString("HALOC_SDK_SHARED_PREFERENCES_REDIRECT_DOMAIN", "");
    }

    /**
     * The errorCode value of a TGuard redirect URL or reply body, or 0 when it has none.
     */
    public static int extractTguardTokenError(String data) {
        if (data == null) {
            return 0;
        }
        Matcher matcher = ERROR_CODE.matcher(data);
        if (!matcher.find()) {
            return 0;
        }
        try {
            return Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Signs in again after the session was dropped: the shared login handler renews the tokens.
     */
    public void interactiveLoginSecondPhase() {
        Activity activity = EncoreApplication.getInstance().getCurrentActivity();
        HalocLoginHandler loginHandler = HalocLoginHandler.Companion.getInstance(activity);
        loginHandler.renewTokens();
    }
}
