/*
 * Turns UI requests about messages into intents for SyncService. Each request starts from the same
 * refresh-action intent, adds a "synmanager-action" extra that names the operation plus its
 * arguments, and then starts the service. setMessageReadState sends a read-state change unless a
 * filter type is set. sendDraft first refuses a roaming send to a comma-separated list. Otherwise
 * it marks the message as sending and stamps its modified time in the store before handing it to
 * the service.
 */
package com.att.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.att.bl.managers.syncmanager.BooleanStrings;
import com.att.bl.managers.syncmanager.SyncEvents;
import com.att.bl.managers.syncmanager.SyncService;
import com.att.logger.Logger2;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.MetaSwitchClient;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.uinbox.mms.NetworkConnectivityManager;

import java.util.Date;

/**
 * Sends message requests from the UI to SyncService.
 */
public final class SyncRequester {
    /**
     * Context supplied by the constructor; it resolves the SyncService component and starts the
     * service.
     */
    public Context context;

    /**
     * Every request starts from this intent; setting the class explicitly sends it to SyncService
     * alone, even if other components also filter the refresh action.
     */
    public Intent createRefreshIntent() {
        final Intent intent = new Intent("com.attmessages.tablet.action.REFRESH");
        intent.setClass(context, SyncService.class);
        return intent;
    }

    public SyncRequester(Context aContext) {
        super();
        context = aContext;
    }

    public void setMessageReadState(final long messageId, final boolean isRead) {
        // When a filter type is set, no read state is sent at all, so the call does nothing.
        if (MetaswitchSettings.INSTANCE.isFilterTypeSet()) {
            return;
        }

        Intent intent = createRefreshIntent();
        intent.putExtra("synmanager-action", "SET_MESSAGE_READ_STATE");
        intent.putExtra("messageId", messageId);
        // The flag travels as one of the two BooleanStrings values, not as a boolean extra, so the
        // service must read it as a string.
        intent.putExtra("isRead", isRead ? BooleanStrings.trueString : BooleanStrings.falseString);

        // From Android O on, the intent is started as a foreground service. Older releases call startService
        // directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    public int sendDraft(final long messageId, final Message2 message, String destinationList, boolean replyAll) {
        // A HIDDEN status marks the message as scheduled: such sends skip the send-start event and
        // report a different error code when roaming.
        boolean isScheduledMessage = (message.messageStatus == UMessage.Status.HIDDEN);
        if (!isScheduledMessage) {
            SyncEvents.reportSendStart(context, new long[]{messageId}, "Message", false);
        }
        // Refuses the send when the destination list contains a comma, the device is roaming, and
        // the message is not a voice message going out over Wi-Fi. Example: "a,b" as an SMS while
        // roaming fails here; the same list for a voice message on Wi-Fi passes on.
        if (destinationList.contains(",")
            && NetworkConnectivityManager.isNetworkRoaming(context)
            && (message.messageType != UMessage.MESSAGE_TYPE_VOICE_MESSAGE || !MetaSwitchClient.isWifiConnected())) {

            // Scheduled messages report code 4, the others code 1; either way the method returns
            // 1, and nothing is marked or sent.
            if (isScheduledMessage) {
                SyncEvents.reportSendError(context, new long[]{messageId}, "SMS",
                    "Send SMS Failed due to roaming", 4);
            } else {
                SyncEvents.reportSendError(context, new long[]{messageId}, "SMS",
                    "Send SMS Failed due to roaming", 1);
            }
            return 1;
        }
        // The sub-type is switched to send-in-progress before the service is started, so the
        // service finds it already in that state.
        MessageStore.instance.updateMessageSubType2(UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS, messageId);
        // Stamp the message with the current modification time.
        MessageStore store = MessageStore.instance;
        long time = new Date().getTime();
        ContentValues values = new ContentValues();
        values.put("modified", Long.valueOf(time));
        // Only the row whose _id equals messageId is updated; if none matches, nothing changes and
        // the send still goes ahead.
        store.getDatabase().update("messages", values, "_id=?", new String[]{String.valueOf(messageId)});

        Intent intent = createRefreshIntent();
        intent.putExtra("synmanager-action", "SEND_DRAFT");
        intent.putExtra("messageId", messageId);
        intent.putExtra("scAddress", (String) null);
        intent.putExtra("replyToAll", replyAll);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
        if (Logger2.debuggable) Logger2.info(null, "--%% end");
        // 0 means the request was handed to the service, not that the message was delivered.
        return 0;
    }

    @Override
    public final void finalize() {
        try {
            super.finalize();
        } catch (Throwable thrown) {
            // Rethrows whatever super.finalize throws, checked or not, without wrapping it.
            throw SyncRequester.<RuntimeException>sneakyThrow(thrown);
        }
    }

    // Rethrows a throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write "throw" in front of the call.
        throw (T) thrown;
    }
}
