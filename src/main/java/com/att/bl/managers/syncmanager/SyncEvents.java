/*
 * Broadcasts messaging events inside the app through LocalBroadcastManager and records the send
 * state of each message in MessageStore. A send is reported in order: reportSendStart marks each
 * message in progress and posts zero-percent progress, then reportSendSuccess or reportSendError
 * records the final sub-status and posts one result broadcast per message. Several methods put
 * extras on the shared static Intent fields and broadcast those same objects, so extras set by one
 * call stay on the field for the next. Store updates retry on SQLiteException with one-second
 * pauses, blocking the calling thread.
 */
package com.att.bl.managers.syncmanager;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.att.ui.utils.SpamUtils;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.utils.AppUtils;

import java.util.ArrayList;

public final class SyncEvents {

    public static final Intent messageSentErrorAccessibilityIntent = new Intent("com.attmessages.tablet.action.MESSAGE_SENT_ERROR_ACCESSIBILITY");
    public static final Intent networkNotificationIntent = new Intent("com.attmessages.tablet.action.NETWORK_NOTIFICATION");
    public static Intent syncStateIntent = new Intent("com.attmessages.tablet.action.SYNC_STATE_NOTIFICATION");
    public static final Intent messageSentIntent = new Intent("com.attmessages.tablet.action.MESSAGE_SENT");
    public static final Intent bubbleMenuCloseIntent = new Intent("com.attmessages.tablet.action.BUBBLE_MENU_CLOSE");
    public static final Intent bubbleMenuOpenIntent = new Intent("com.attmessages.tablet.action.BUBBLE_MENU_OPEN");
    public static final Intent progressIntent = new Intent("com.attmessages.tablet.action.PROGRESS");
    /**
     * refreshIntent and refreshSyncIntent are separate objects with the same action.
     * syncDeviceDataToServer sets its target class and action extra on refreshSyncIntent only.
     */
    public static final Intent refreshIntent = new Intent("com.attmessages.tablet.action.REFRESH");
    public static final Intent refreshSyncIntent = new Intent("com.attmessages.tablet.action.REFRESH");
    public static final Intent newMessageReceivedIntent = new Intent("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED");
    public static final Intent messagesDeletedIntent = new Intent("com.attmessages.tablet.action.MESSAGES_DELETED");
    public static final Intent uinboxUpdatedIntent = new Intent("com.attmessages.tablet.action.UINBOX_UPDATED");
    public static final Intent draftSavedIntent = new Intent("com.attmessages.tablet.action.DRAFT_SAVED");
    public static final Intent dismissBubbleMenuIntent = new Intent("com.attmessages.tablet.action.DISMISS_BUBBLE_MENU");
    public static final Intent errorWritingToSdCardIntent = new Intent("com.attmessages.tablet.action.ErrorWritingToSdCard");

    static {
        new Intent("com.attmessages.tablet.action.session_expired");
    }

    /**
     * For each id, the error sub-status is first written through the retrying path. Then a fresh
     * MESSAGE_SENT_ERROR intent with the id, type and error code is sent, so receivers get one
     * broadcast per message.
     */
    public static void reportSendError(Context context, long[] messageIdList, String messageType, String errorCode, int subStatus) {
        Logger2.errorTagged("EventsHelper", "FAILED Sending " + messageType + " message-id:" + messageIdList + " errorcode:" + errorCode);
        for (long msgId : messageIdList) {
            Logger2.info("EventsHelper", "report send error for msg " + msgId);
            updateMessageSubStatusWithRetry(subStatus, msgId);

            Intent intent = new Intent("com.attmessages.tablet.action.MESSAGE_SENT_ERROR");
            intent.putExtra("messageId", msgId);
            intent.putExtra("messageType", messageType);
            intent.putExtra("errorCode", errorCode);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Reuses the shared intent, overwriting its threadId extra on every call.
     */
    public static void reportSendErrorForAccessibility(Context context, long threadId) {
        Logger2.info("EventsHelper", "reportSendErrorForAccessibility - threadId " + threadId);
        messageSentErrorAccessibilityIntent.putExtra("threadId", threadId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(messageSentErrorAccessibilityIntent);
    }

    /**
     * The inner loop covers the whole list for each id, so n ids give n times n progress
     * broadcasts; for example, two ids give four. percent is always 0.0 here. Each broadcast sends
     * a copy of progressIntent, so the extras it carries are fixed when it is sent.
     */
    public static void reportSendStart(Context context, long[] messageIdList, String messageType, boolean isAutomaticResend) {
        for (long id : messageIdList) {
            Logger2.info("EventsHelper", "report send start for msg " + id);

            // GUI will need to know the progress for each msg
            for (long msgId : messageIdList) {
                double percent = 0.0;
                Logger2.verbose("EventsHelper", "PROGRESS Sending " + messageType + " message-id:" + msgId
                        + " progress " + percent);
                progressIntent.putExtra("messageId", msgId);
                progressIntent.putExtra("messageType", messageType);
                progressIntent.putExtra("percent", percent);
                progressIntent.putExtra("isAutomaticResend", isAutomaticResend);

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(progressIntent));
            }

            // update the sub status
            updateMessageSubStatus(UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS, id);
        }
    }

    /**
     * The sub-type is set to sent first, then the error is cleared through the retrying path. When
     * retries on SQLiteException run out, the failure is only logged and the success broadcast
     * still goes out.
     */
    public static void reportSendSuccess(Context context, long[] messageIdList, String messageType, boolean isAutomaticResend) {
        for (long id : messageIdList) {
            Logger2.info("EventsHelper", "report send success for msg " + id);
            updateMessageSubStatus(UMessage.MESSAGE_SUBTYPE_SEND, id);
            updateMessageSubStatusWithRetry(UMessage.MESSAGE_ERROR_NO_ERROR, id);

            // Copying messageSentIntent keeps per-message extras off the shared field.
            Intent intent = new Intent(messageSentIntent);
            intent.putExtra("messageId", id);
            intent.putExtra("messageType", messageType);
            intent.putExtra("isAutomaticResend", isAutomaticResend);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static void sendBubbleMenuClose() {
        Logger2.debugTagged("EventsHelper", "sendBubbleMenuClose");
        LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(bubbleMenuCloseIntent);
    }

    public static void sendBubbleMenuOpen() {
        Logger2.debugTagged("EventsHelper", "sendBubbleMenuOpen");
        LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(bubbleMenuOpenIntent);
    }

    public static void sendInboxUpdate() {
        Logger2.debugTagged("EventsHelper", "sendInboxUpdate with null");
        sendInboxUpdateForThreads(null);
    }

    /**
     * A null list, as sendInboxUpdate passes, goes to the LongListParcelable constructor as is.
     * The Bundle holding the parcelable is put under the same key, threadsIdToRefresh, as the
     * parcelable inside it, so receivers unwrap two levels.
     */
    public static void sendInboxUpdateForThreads(ArrayList<Long> changedTheads) {
        Logger2.debugTagged("EventsHelper", "sendInboxUpdate for changedThreads");
        Intent intent = new Intent("com.attmessages.tablet.action.UINBOX_UPDATED");

        Bundle extra = new Bundle();
        AppUtils.LongListParcelable longListParcelable = new AppUtils.LongListParcelable(changedTheads);
        extra.putParcelable("threadsIdToRefresh", longListParcelable);
        intent.putExtra("threadsIdToRefresh", extra);

        LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(intent);
    }

    /**
     * updateToFirst is true for a send the user started and false for an automatic resend.
     */
    public static void sendInboxUpdateMessageSent(boolean isAutomaticResend) {
        Logger2.debugTagged("EventsHelper", "sendInboxUpdateMessageSent");
        uinboxUpdatedIntent.putExtra("updateToFirst", !isAutomaticResend);
        LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(uinboxUpdatedIntent);
    }

    public static void sendMessagesDeletedNotification(boolean result) {
        Logger2.debugTagged("EventsHelper", "sendMessagesDeletedNotification " + result);
        messagesDeletedIntent.putExtra("result", result);
        LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(messagesDeletedIntent);
    }

    /**
     * The broadcast is always sent. The explicit service start happens only when
     * SpamUtils.isSpamMessageIdExists(msgId) is false.
     */
    public static void sendNewMessageReceived(long msgId, boolean savePostion, boolean forceNotification) {
        Logger2.debugTagged("EventsHelper", "sendNewMessageReceived " + msgId);
        newMessageReceivedIntent.putExtra("messageId", msgId);
        newMessageReceivedIntent.putExtra("SAVE_LIST_POISTION", savePostion);
        newMessageReceivedIntent.putExtra("FORCE_NOTIFICATION", forceNotification);
        LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(newMessageReceivedIntent);

        if (!SpamUtils.isSpamMessageIdExists(msgId)) {
            // The service gets a new intent with the same action and extras, aimed at the class
            // the application instance supplies. From Android O on, it is started as a foreground
            // service.
            Intent receivedIntent = new Intent(newMessageReceivedIntent.getAction());
            receivedIntent.setClass(EncoreApplication.appContext, EncoreApplication.instance.getServiceClass());
            receivedIntent.putExtra("messageId", msgId);
            receivedIntent.putExtra("SAVE_LIST_POISTION", savePostion);
            receivedIntent.putExtra("FORCE_NOTIFICATION", forceNotification);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(EncoreApplication.appContext, receivedIntent);
            } else {
                EncoreApplication.appContext.startService(receivedIntent);
            }
        }
    }

    public static void sendSyncStateChanged(boolean syncInProgress) {
        Logger2.debugTagged("EventsHelper", "Sync State Changed: " + syncInProgress);
        syncStateIntent.putExtra("SyncOngoing", syncInProgress);
        LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(syncStateIntent);
    }

    /**
     * Synchronized because it changes the shared refreshSyncIntent before starting SyncService.
     * The CONNECTIVITY_SYNC action extra replaces any earlier value.
     */
    public static synchronized void syncDeviceDataToServer() {
        Logger2.info("EventsHelper", "syncDeviceDataToServer - Send REFRESH intent");
        Logger2.info("EventsHelper", "Sync Reason: EventsHelper->syncDeviceDataToServer");

        Intent refreshIntent = refreshSyncIntent;
        refreshIntent.setClass(EncoreApplication.appContext, SyncService.class);
        refreshIntent.putExtra("synmanager-action", "CONNECTIVITY_SYNC");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ContextCompat.startForegroundService(EncoreApplication.appContext, refreshIntent);
        else
            EncoreApplication.appContext.startService(refreshIntent);
    }

    /**
     * Sub-statuses 1, 4 and 6 are written together with the sent sub-type, then the message is set
     * to DEPOSIT unless its sync status is DEPOSIT_NOT_POSSIBLE; a message that cannot be found is
     * also set to DEPOSIT. Any other value only sets the error type. One counter, starting at 4,
     * bounds both kinds of failure, so at most six attempts are made.
     */
    public static void updateMessageSubStatusWithRetry(int subStatus, long messageId) {
        try {
            boolean messageUpdated = false;
            int updatePropertyRetryCount = 4;

            while (!messageUpdated) {
                try {
                    MessageStore messageStore = MessageStore.getInstance();

                    switch (subStatus) {
                        case 1:
                        case 4:
                        case 6:
                            messageUpdated = messageStore.setErrorAndSubType(subStatus, UMessage.MESSAGE_SUBTYPE_SEND, messageId);
                            // This runs even when the update returned false, so the sync status
                            // can change on a pass that is then retried.
                            Message2 updatedMessage = messageStore.getMessageById(messageId);
                            if (updatedMessage == null) {
                                messageStore.updateSyncStatus(UMessage.SyncFlags.DEPOSIT, messageId);
                            } else if (updatedMessage.syncStatus != UMessage.SyncFlags.DEPOSIT_NOT_POSSIBLE) {
                                messageStore.updateSyncStatus(UMessage.SyncFlags.DEPOSIT, messageId);
                            }
                            break;
                        default:
                            messageUpdated = messageStore.setErrorType(subStatus, messageId);
                            break;
                    }
                    // The post-decrement compares first, so counts 4 down to 0 pass. An update
                    // that keeps returning false is therefore tried six times in a row, with no
                    // pause, before the loop gives up.
                    if (!messageUpdated && updatePropertyRetryCount-- < 0) {
                        Logger2.errorTagged("EventsHelper", "Failed to update message sub-status for message-id:" + messageId
                                + " sub-status:" + subStatus);
                        break;
                    }
                } catch (SQLiteException sqlExp) {
                    // On SQLiteException the same counter allows five retries one second apart,
                    // and the sixth exception ends the loop. An interrupted pause is logged and
                    // the retry goes ahead.
                    if (updatePropertyRetryCount >= 0) {
                        updatePropertyRetryCount--;
                        Logger2.errorTagged("EventsHelper", "Retrying to update message sub-status for message-id:" + messageId
                                + " sub-status:" + subStatus + " after Exception:" + sqlExp);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException intExp) {
                            Logger2.errorTagged("EventsHelper", intExp);
                        }
                    } else {
                        Logger2.errorTagged("EventsHelper", "Failed to update message sub-status for message-id:" + messageId
                                + " sub-status:" + subStatus + " Exception:" + sqlExp);
                        sqlExp.printStackTrace();
                        break;
                    }
                }
            }
        } catch (UiException uiExp) {
            Logger2.errorTagged("EventsHelper", "Failed to update message sub-status for message-id:" + messageId
                    + " sub-status:" + subStatus);
            uiExp.printStackTrace();
        }
    }

    /**
     * Success is assumed whenever updateMessageSubType2 does not throw. Only SQLiteException is
     * retried, up to five times one second apart, and an interrupted pause is ignored.
     */
    public static void updateMessageSubStatus(int subStatus, long messageId) {
        boolean msgSubTypeUpdated = false;
        int updSubTypeRetryCount = 4;

        MessageStore messageStore = MessageStore.getInstance();
        while (!msgSubTypeUpdated) {
            try {
                messageStore.updateMessageSubType2(subStatus, messageId);
                msgSubTypeUpdated = true;
            } catch (SQLiteException sqlExp) {
                if (updSubTypeRetryCount >= 0) {
                    updSubTypeRetryCount--;
                    Logger2.errorTagged("EventsHelper", "Retrying to update message sub-status for message-id:" + messageId
                            + " sub-status:" + subStatus + " after Exception: " + sqlExp);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException intExp) {
                    }
                } else {
                    Logger2.errorTagged("EventsHelper", "Failed to update message sub-status for message-id:" + messageId
                            + " sub-status:" + subStatus + " Exception: " + sqlExp);
                    break;
                }
            }
        }
    }
}
