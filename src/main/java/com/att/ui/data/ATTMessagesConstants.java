package com.att.ui.data;

import com.att.android.tablet.attmessages.BuildConfig;

/**
 * Constants of the older provisioning, file-manager (BSCA) and TGuard requests.
 */
public final class ATTMessagesConstants {

    /**
     * The query that opens every provisioning request; callers append their own "&name=value"
     * parameters to it.
     */
    public static final String NIMBUS_PROVISIONING_REQUEST_PARAMS = "?appId=" + BuildConfig.APPLICATION_ID;

    /**
     * The name parts of the cookies the TGuard gateway sets; a cookie whose name contains one of
     * them is kept and sent back with the file-manager requests.
     */
    private static final String[] TGUARD_COOKIES = {"TGuard"};

    private ATTMessagesConstants() {
    }

    public static String[] getTguardCookies() {
        return TGUARD_COOKIES.clone();
    }

    /**
     * Whether a finished file-manager session is closed on the server too.
     */
    public static boolean isCANCEL_FM_SESSION() {
        return true;
    }
}
