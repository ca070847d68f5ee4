/*
 * Resends one stored message by id. It first cancels any pending resend alarm flagged in
 * preferences. When offline it schedules another resend; otherwise it loads the message, marks it
 * send-in-progress, stamps the modified time and source address, and hands it to the MessageSender
 * chosen by SyncManager.selectController. Which sender method is called depends on the message and
 * send types. A UiException from the status update or the send schedules a resend, and a missing
 * message is only logged.
 */
package com.att.bl.managers.syncmanager.actions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.att.bl.managers.syncmanager.MessageSender;
import com.att.bl.managers.syncmanager.NoopResendListener;
import com.att.bl.managers.syncmanager.SyncManager;
import com.att.bl.managers.syncmanager.SyncService;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.ui.utils.ValidateNumbers;
import com.att.uinbox.mms.ConnectivityMonitor;

import java.util.Date;

public final class ResendAction extends SyncAction {

    public final long messageId;
    public ResendCallback callback;
    public final String scAddress;

    public ResendAction(NoopResendListener resendCallback, long id,
            String sourceAddress) {

        this.messageId = id;
        this.scAddress = sourceAddress;
        callback = resendCallback;
    }

    @Override
    public final void execute() {

        SharedPreferences preferences = PreferenceManager
                                        .getDefaultSharedPreferences(EncoreApplication.appContext);

        // A "SENT_FAILED_<id>" preference key causes this message's resend alarm, if still set, to
        // be cancelled before this resend runs.
        boolean contains = preferences.contains(
                               "SENT_FAILED_" + messageId);
        // FLAG_NO_CREATE makes getService return null when no matching PendingIntent exists, so
        // only an alarm already set is cancelled. The request code is the id cast to int, so only
        // its low 32 bits count.
        if (contains) {
            PendingIntent pendingIntent = PendingIntent.getService(EncoreApplication.appContext, (int) messageId,
                    new Intent(EncoreApplication.appContext, SyncService.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) EncoreApplication.appContext
                                             .getSystemService("alarm");
                alarmManager.cancel(pendingIntent);
            }
        }



        Logger2.warn("[SyncService resend",
                     String.valueOf(messageId));

        // When offline, nothing is loaded or changed; a resend is scheduled and execute ends.
        if(!ConnectivityMonitor.isConnected()) {
            Logger2.warn("ResendAction" ,"no internet conntected");

            String errorText = "error while tried to send Message ID = "
                                   + messageId;
            SyncManager.SyncHelper.scheduleResend("Message", errorText,
                                                  messageId);
        } else {
            MessageStore instance = MessageStore.instance;
            Message2 messageById = instance.getMessageById(messageId);
            if (messageById != null) {
                MessageSender controller = SyncManager.selectController(
                                               messageById, messageById.replyToAll, instance);
                try {
                    // The status is set before any send so the store shows it in progress; if this
                    // throws, the outer catch schedules a resend.
                    instance.setErrorAndSubType(UMessage.MESSAGE_ERROR_NOT_SENT_YET, UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS,
                                                     messageId);
                    long currentTimestamp = new Date().getTime();
                    messageById.setModified(
                            currentTimestamp);
                    messageById.sourceAddress = scAddress;
                    int messageType = messageById.messageType;

                    // SMS broadcasts go through resendMessage, while voice broadcasts go through
                    // sendMessage with isResend true; every other case falls to the last branch.
                    if (messageType == UMessage.MESSAGE_TYPE_SMS && messageById.messageSendType == UMessage.MESSAGE_TYPE_SMS_BROADCAST) {

                        controller.resendMessage(
                            EncoreApplication.appContext, messageById);
                        SyncManager.SyncHelper.updateDefaultNumber(messageById);
                    } else if ((messageType == UMessage.MESSAGE_TYPE_VOICE_MAIL || messageType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE) && messageById.messageSendType == UMessage.MESSAGE_TYPE_VOICE_BROADCAST) {

                        controller.sendMessage(EncoreApplication.appContext, messageById, true);
                        SyncManager.SyncHelper.updateDefaultNumber(messageById);
                    } else {

                        if (messageType == UMessage.MESSAGE_TYPE_MMS) {
                            String recipients = messageById.strRecipients;
                            boolean isShortNumber = ValidateNumbers.getInstance().isShortNumber(recipients);

                            // An MMS to a short number returns here without sending and without
                            // updating the default number, so the status stays at the in-progress
                            // value set above.
                            if (isShortNumber) {
                                return;
                            }
                        }
                        try {
                            controller.resendMessage(EncoreApplication.appContext, messageById);
                        } catch (UiException uiException) {
                            Logger2.errorTagged("ResendAction", uiException);
                            SyncManager.SyncHelper.scheduleResend("MMS",
                                                                  "error when resending mms", messageId);
                        }

                        SyncManager.SyncHelper.updateDefaultNumber(messageById);
                    }
                } catch (UiException uiException) {
                    Logger2.errorTagged("ResendAction", uiException);

                    SyncManager.SyncHelper.scheduleResend("MMS",
                            "error when resending mms", messageId);
                }
            } else {
                // A missing message is logged only; no resend is scheduled.
                Logger2.errorTagged("ResendAction",
                        "Message ID is not in Database" + messageId);
            }
        }
    }

    /**
     * Declares no methods, so any implementation, such as NoopResendListener, is empty.
     */
    public interface ResendCallback {
    }
}
