package com.att.messages.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.att.encore.EncoreApplication;
import com.att.ui.SyncRequester;
import com.att.ui.UiException;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.MetaswitchSettings;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * The shared facade the screens use for drafts, attachments and read states of Message2 rows:
 * local changes go to MessageStore, server work is requested from SyncService through
 * SyncRequester.
 */
public final class UInboxManager {
    private static UInboxManager instance = null;

    public final Context context;
    public SyncRequester syncRequester;

    private UInboxManager(Context context) {
        this.context = context;
    }

    /**
     * The context passed to the first call is kept; later calls ignore theirs.
     */
    public static UInboxManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new UInboxManager(context);
        }
        return instance;
    }

    /**
     * Uses the application context; null while the application has none.
     */
    public static UInboxManager getInstance() {
        return getInstance(EncoreApplication.appContext);
    }

    public void ensureInitialized() {
        if (syncRequester == null) {
            syncRequester = new SyncRequester(context);
        }
    }

    public void prepareSyncRequester() {
        ensureInitialized();
    }

    private void startSync(Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    public void markAsRead(long messageId) throws UiException {
        ensureInitialized();
        syncRequester.setMessageReadState(messageId, true);
    }

    /**
     * A shown message becomes read.
     */
    public void setMessageStatus(long messageId) throws UiException {
        markAsRead(messageId);
    }

    /**
     * Nothing is requested while a filter type is set.
     */
    public void markThreadAsRead(long threadId) throws UiException {
        if (MetaswitchSettings.INSTANCE.isFilterTypeSet()) {
            return;
        }
        ensureInitialized();
        Intent intent = syncRequester.createRefreshIntent();
        intent.putExtra("synmanager-action", "SET_THREAD_READ_STATE");
        intent.putExtra("threadId", threadId);
        startSync(intent);
    }

    public void setThreadRead(long threadId) throws UiException {
        markThreadAsRead(threadId);
    }

    /**
     * Incoming messages move to subtype 207 and others to 209 before SyncService retrieves them.
     */
    public void retrieveMessage(long messageId) throws UiException {
        MessageStore store = MessageStore.instance;
        int subType = UMessage.isIncomingDirection(store.getMessageSubType(messageId)) ? UMessage.MESSAGE_SUBTYPE_RETRIEVE_IN_PROGRESS : UMessage.MESSAGE_SUBTYPE_RETRIEVE_SENT_MESSAGE_IN_PROGRESS;
        store.updateMessageSubType2(subType, messageId);
        ensureInitialized();
        Intent intent = syncRequester.createRefreshIntent();
        intent.putExtra("synmanager-action", "RETRIEVE_MSG");
        intent.putExtra("messageId", messageId);
        startSync(intent);
    }

    /**
     * Stores the stream as an attachment of the message and returns the attachment id.
     */
    public long storeAttachment(long messageId, InputStream stream, String fileName, String mimeType)
            throws UiException {
        return MessageStore.instance.createAttachment(stream, messageId, -1L, mimeType, fileName);
    }

    /**
     * Deletes the attachment rows and files of the message whose media path is listed.
     */
    public void removeAttachments(long messageId, List<String> mediaPaths) throws UiException {
        if (mediaPaths == null || mediaPaths.isEmpty()) {
            return;
        }
        MessageStore store = MessageStore.instance;
        for (String path : mediaPaths) {
            int deleted = store.db.delete("attachments", "message_id = ? AND media = ?",
                    new String[]{String.valueOf(messageId), path});
            if (deleted > 0) {
                new File(path).delete();
            }
        }
        Message2 message = store.getMessageById(messageId);
        if (message != null) {
            int count = Math.max(0, message.attachmentCount - mediaPaths.size());
            store.messagesTable.updateAttachmentCount(count, messageId);
        }
    }

    /**
     * The message (read from the store when null) takes the text, when given, and the recipients,
     * always. Drafts of thread 1 are pinned on top with a far-future time; others get the current
     * time.
     */
    public Message2 updateDraft(long messageId, Message2 message, String text, String recipients)
            throws UiException {
        if (message == null) {
            message = MessageStore.instance.getMessageById(messageId);
            if (message == null) {
                throw new UiException("Invalid messageId " + messageId + " for updateDraft");
            }
        }
        if (text != null) {
            message.setText(text);
        }
        if (1L != message.threadId) {
            message.setModified(new Date().getTime());
        } else {
            message.setModified(4510159200000L);
        }
        message.setRecipients(recipients);
        MessageStore.instance.saveMessage(message, false);
        return message;
    }

    /**
     * Voice messages (types 105 and 100) get the subject "Voicemail", or "FW: Voicemail" when
     * forwarded.
     */
    public void updateVoicemailSubject(long messageId, boolean isForward, Message2 message) throws UiException {
        if (message == null) {
            message = MessageStore.instance.getMessageById(messageId);
        }
        if (message == null || (message.messageType != UMessage.MESSAGE_TYPE_VOICE_MESSAGE && message.messageType != UMessage.MESSAGE_TYPE_VOICE_MAIL)) {
            return;
        }
        String subject = (isForward ? "FW: " : "") + "Voicemail";
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        MessageStore.instance.db.update("messages", values, "_id = ?", new String[]{String.valueOf(messageId)});
        message.subject = subject;
    }
}
