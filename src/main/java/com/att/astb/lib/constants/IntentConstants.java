package com.att.astb.lib.constants;

/**
 * Values the SDK sends with its authorization requests.
 */
public final class IntentConstants {

    /**
     * The redirect URI registered for the SDK; LoginInterstitialWebActivity catches redirects to
     * this scheme.
     */
    public static String redirectUri = "com.att.cso.haloc.mkapp://code";

    /**
     * UUID of the mobile-key app. It stays null here, and requests leave mkUUID out when it is
     * null.
     */
    public static String mkUUId = null;

    private IntentConstants() {
    }
}
