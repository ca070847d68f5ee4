package com.att.halox.common.conf;

import com.att.halox.common.beans.AuthsvcResponse;

/**
 * Told each session another HaloX app on the device delivers after loadGlobalHaloXSessions.
 */
public interface GlobalSessionListener {
    void onSessionDelivered(String fromPackage, AuthsvcResponse session);
}
