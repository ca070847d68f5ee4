package com.att.bl.managers.syncmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.att.logger.Logger2;
import com.att.uinbox.db.Message2;
import com.att.uinbox.metaswitch.MetaSwitchController;

/**
 * This class is a helper for sending and resending MMS messages.
 */
public final class MmsSender implements MessageSender {

    /**
     * One refresh intent per sender, reused on every call. Each call sets the same extra and
     * target class again.
     */
    public Intent refreshIntent;

    public MmsSender() {
        this.refreshIntent = new Intent("com.attmessages.tablet.action.REFRESH");
    }

    /**
     * Send the message.
     *
     * @param context the Context
     * @param msg new message to send
     * @param isAutomaticResend boolean true if this is part of an automatic resend
     * @return boolean true if message is sent successfully
     */
    @Override
    public synchronized boolean sendMessage(Context context, Message2 msg, boolean isAutomaticResend) {
        // Synchronized, so one sender instance sends one MMS at a time. Success is reported and a
        // sync requested only when the send succeeds; a failure is only returned to the caller.
        MetaSwitchController mgr = MetaSwitchController.getInstance();
        msg.splitedMessageIdArray = null;

        long[] messageIdList;
        messageIdList = new long[]{msg.messageId};
        // Progress and success are always reported with isAutomaticResend false. Only the inbox
        // update below reflects a resend.
        SyncEvents.reportSendStart(context, messageIdList, "MMS", false);

        if (isAutomaticResend) {
            Logger2.info("MMSController", "resend mms");
            SyncEvents.sendInboxUpdateMessageSent(isAutomaticResend);
        }

        Logger2.info("MMSController", "start send msg from MetaSwitch");
        boolean sendSuccess = mgr.sendMessage(context, msg, isAutomaticResend);

        if (sendSuccess) {
            messageIdList = new long[]{msg.messageId};
            SyncEvents.reportSendSuccess(context, messageIdList, "MMS", false);

            issueSyncRequest(context);
        }

        return sendSuccess;
    }

    /**
     * Resend the message.
     *
     * @param context the Context
     * @param msg message to resend
     */
    @Override
    public void resendMessage(Context context, Message2 msg) {
        // A resend is a full send with isAutomaticResend true.
        sendMessage(context, msg, true);
    }

    /**
     * Sync the new data with the server.
     */
    public void issueSyncRequest(Context context) {
        Logger2.info("MMSController", "Sync Reason: MMSController->issueSyncRequest");

        refreshIntent.putExtra("synmanager-action", "SYNC");
        refreshIntent.setClass(context, SyncManagerRefresh.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, refreshIntent);
        }
        else {
            context.startService(refreshIntent);
        }
    }
}
