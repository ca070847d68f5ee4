/*
 * Turns one session broadcast into an AuthsvcResponse built from its string extras, then passes it
 * to a listener held in a static field, together with the data_from extra that names the sender.
 */
package com.att.halox.common.pluginBoss.brv;

import android.content.Context;
import android.content.Intent;

import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.conf.GlobalSessionListener;
import com.att.halox.common.utils.LogUtils;

/**
 * Takes a session that another HaloX app delivers (DELIVERY_SESSIONS_RCVR, sent by its
 * LoadSessionHandler) and hands it to the listener set by loadGlobalHaloXSessions.
 */
public class ReceiveDeviceSessions implements LogicHandler {

    /**
     * Static, so one listener serves every instance; until the setter runs it is null, and each
     * broadcast is dropped with a log line.
     */
    private static GlobalSessionListener globalSessionListener;

    public static void setGlobalSessionListener(GlobalSessionListener listener) {
        globalSessionListener = listener;
    }

    @Override
    public void onLogic(Context context, Intent intent, BrvCommunicationParameter parameter) {
        // Copied to a local so the null check and the final call use the same listener even if the
        // field is reset meanwhile.
        GlobalSessionListener listener = globalSessionListener;
        if (listener == null || intent == null) {
            LogUtils.d(getClass().getSimpleName(), "no GlobalSessionListener or intent in ReceiveDeviceSessions...");
            return;
        }
        AuthsvcResponse session = new AuthsvcResponse();
        session.setAccess_token(intent.getStringExtra("access_token"));
        session.setState(intent.getStringExtra("state"));
        session.setToken_type(intent.getStringExtra("token_type"));
        session.setId_token(intent.getStringExtra("id_token"));
        session.setRefresh_token(intent.getStringExtra("refresh_token"));
        // expires_in arrives as text: "3600" becomes 3600L, while a missing or non-numeric value
        // leaves setExpires_in uncalled and the session is still delivered.
        String expiresIn = intent.getStringExtra("expires_in");
        try {
            if (expiresIn != null) {
                session.setExpires_in(Long.parseLong(expiresIn));
            }
        } catch (NumberFormatException e) {
            LogUtils.d(getClass().getSimpleName(), "invalid expires_in in ReceiveDeviceSessions:" + expiresIn);
        }
        listener.onSessionDelivered(intent.getStringExtra("data_from"), session);
    }
}
