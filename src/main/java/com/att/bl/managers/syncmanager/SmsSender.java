/*
 * Sends one Message2 to the server through MetaSwitchController and reports the outcome through
 * SyncEvents. It first gathers the segment ids that every report uses. It stops early in airplane
 * mode without Wi-Fi, and reports a send start unless the message is hidden. It then switches the
 * message to MMS when the recipient or text needs it. Finally it maps the server's reply to a
 * success or error report and returns true only on success.
 */
package com.att.bl.managers.syncmanager;

import android.content.Context;
import android.provider.Settings;
import android.telephony.SmsMessage;

import com.att.ui.utils.SpamUtils;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.MetaSwitchClient;
import com.att.uinbox.metaswitch.MetaSwitchController;

import java.util.ArrayList;

public final class SmsSender implements MessageSender {

    /**
     * A resend is the same send with isResend set to true.
     */
    @Override
    public final void resendMessage(Context context, Message2 message) {

        sendMessage(context, message, true);
    }

    @Override
    public final boolean sendMessage(Context context, Message2 message, boolean isResend) {

        MetaSwitchController controller;

        Logger2.warn("SMSController", "SEND SMS to: " + message.toString());
        // A split message reports on all its segment ids; an unsplit one gets a one-element array
        // with its own id, so every report has at least one id.
        long[] conSegId = message.splitedMessageIdArray;
        if (conSegId == null) {
            conSegId = new long[1];
            conSegId[0] = message.messageId;
        }

        // The global airplane_mode_on setting is non-zero when flight mode is on; Wi-Fi can still
        // carry the send, so only the two conditions together abort, and this happens before any
        // start report.
        if (Settings.Global.getInt(EncoreApplication.appContext.getContentResolver(), "airplane_mode_on", 0) != 0
                && !MetaSwitchClient.isWifiConnected()) {
            Logger2.warn("SMSController", "no internet conntected");
            // A hidden message whose id is on the spam list gets its own error code; every other
            // failure here uses the generic send-failed code.
            if (message.messageStatus == UMessage.Status.HIDDEN && SpamUtils.isSpamMessageIdExists(message.messageId)) {
                SyncEvents.reportSendError(context, conSegId,
                        "SMS", "flight mode is on, no wifi - cannot send SMS",
                                           UMessage.MESSAGE_ERROR_SEND_HIDDEN_SPAM_FAILED);
            } else {
                SyncEvents.reportSendError(context, conSegId,
                        "SMS", "flight mode is on, no wifi - cannot send SMS",
                                           UMessage.MESSAGE_ERROR_SEND_FAILED);
            }
            SyncEvents.reportSendErrorForAccessibility(context,
                                                       message.threadId);
            return false;
        } // end airplane mode condition

        // Hidden messages get no start report, but the error and success reports below still fire
        // for them.
        if (message.messageStatus != UMessage.Status.HIDDEN) {
            SyncEvents.reportSendStart(context, new long[] {
                                           message.messageId
                                       }, "Sms", false);
        }

        /*
         *  Check to see if this destination should receive the message as an SMS or MMS
         */
        int smsLength = SmsMessage.calculateLength(
                            message.text, false)[0];
        String[] recipients = message.getRecipientAddresses();

        // Non-ASCII text is sent as MMS
        boolean sendAsMMS = false;
        // Any char above 127 forces MMS, so "café" flips the flag at 'é'; empty text skips the
        // scan and stays false.
        if (!message.text.isEmpty()) {
            for (char c : message.text.toCharArray()) {
                if (c > 127) {
                    // as mms
                    sendAsMMS = true;
                    break;
                }
            }
        }
        Logger2.debugTagged("SMSController", "sendNewMessage: sendAsMMS = " + sendAsMMS);

        // Element 0 of calculateLength is the SMS segment count, so a fourth segment forces MMS.
        // So does an '@' after the first character of the first recipient, as in an email address;
        // only recipients[0] is checked.
        if (recipients[0].indexOf("@") > 0 || smsLength > 3 || sendAsMMS) {
            Logger2.warn("SMSController", "ERROR: SMS length exceed 3 messages. text: " + message.toString()
                         + " or sms to email " + recipients[0]);

            // Send type, deposit type and message type all switch to MMS and are saved before the
            // server call. A failed save is only logged and the send continues.
            message.setMessageSendType(UMessage.MESSAGE_TYPE_MMS, true);
            message.setMessageDepositType(UMessage.MESSAGE_TYPE_MMS);
            message.messageType = UMessage.MESSAGE_TYPE_MMS;
            try {
                MessageStore.instance.saveMessage(message, false);
            } catch (UiException e) {
                Logger2.errorTagged("SMSController", "saveMessage: " + e);
            }

            // Add SMS message text as text attachments and save them
            String smText = message.text;
            if (smText != null && smText.length() > 0) {
                // The body is also stored as a text attachment, and the attachment count rises by
                // one to match.
                MessageStore.instance.addTextAttachment(message.text, message.messageId);
                message.setAttachmentCount(message.attachmentCount + 1);
            }
        } // End of if (recipients ...)

        controller = MetaSwitchController.getInstance();
        String sendResult;
        try {
            // A UiException leaves sendResult null, which sends control to the failure branch
            // below.
            sendResult = controller.sendMessageToServer2(message, context, isResend, 0);
        } catch (UiException e) {
            // Reported below as a failed send.
            Logger2.errorTagged("SMSController", "sendMessageToServer2", e);
            sendResult = null;
        }

        if (sendResult != null) {
            // A spam-listed message is marked deleted once the server returns any reply, before
            // the too-big check, so this also happens on that failure path.
            if (SpamUtils.isSpamMessageIdExists(message.messageId)) {

                Logger2.verbose("SMSController",
                                "SPAM - messageSent- spam number message - deleting message id = " + message.messageId);

                 ArrayList<Long> idsToDelete = new ArrayList<>();
                 idsToDelete.add(message.messageId);
                 MessageStore.startMarkAsDeleted(null, idsToDelete);
            }
            // A non-null reply can still mean failure: this text, matched case-insensitively, is
            // reported with error code 6 and returns false.
            if (sendResult.equalsIgnoreCase("That attachment is too big to send")) {
                SyncEvents.reportSendError(context, conSegId, "Sms",
                        "Send failed - attachment is too big to send",
                                           6);
                return false;
            }
            SyncEvents.reportSendSuccess(context, conSegId, "Sms", false);
            return true;
        } else {
            // A null reply means the send failed; hidden spam again gets its own error code, and
            // the accessibility error is reported after either branch.
            if (message.messageStatus == UMessage.Status.HIDDEN && SpamUtils.isSpamMessageIdExists(message.messageId)) {
                SyncEvents.reportSendError(context, conSegId, "Sms",
                        "Send failed - might be Internet connection problem",
                                           UMessage.MESSAGE_ERROR_SEND_HIDDEN_SPAM_FAILED);
            } else {
                SyncEvents.reportSendError(context, conSegId, "Sms",
                        "Send failed - might be Internet connection problem",
                                           UMessage.MESSAGE_ERROR_SEND_FAILED);
            }
            SyncEvents.reportSendErrorForAccessibility(context,
                                                       message.threadId);
            return false;
        }
    }
}
