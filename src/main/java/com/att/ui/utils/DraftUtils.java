/*
 * Turns composer content into stored drafts and sends them. sendMessage runs prepareToSend, which
 * either saves the edited text through saveDraft or reloads the stored draft, and then sendSMS
 * hands that draft to UInboxManager and reports the thread it landed in. saveDraft splits text
 * that carries media spans into numbered text and media attachments via
 * addAttachmentsFromSpannableString, and routes voice drafts to saveVoiceMailDraft, which reuses
 * or rebuilds an audio draft. A draft replaced by a new one is removed with deleteMessage, which
 * marks it deleted locally and asks SyncService to do the same. A separate group of validate
 * methods checks roaming and recipients before a send and raises composer dialogs when a check
 * fails.
 */
package com.att.ui.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.composer.MessageComposer;
import com.att.ui.data.Attachment;
import com.att.ui.media.InsertVCardSpan;
import com.att.ui.media.MediaSpan;
import com.att.ui.model.UInboxManager;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.mms.NetworkConnectivityManager;
import com.att.uinbox.syncmanager.ExtraBooleanValues;
import com.att.bl.managers.syncmanager.SyncService;
import com.att.utils.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Every member is static and the constructor is private, so the class is only used through its
 * static methods.
 */
public class DraftUtils {
    /**
     * Mime type that marks a voice draft's audio: saveVoiceMailDraft searches attachments for it
     * and saveDraftVoiceMessage stores the audio under it.
     */
    private static final String                              AMR_MIME_TYPE      = "audio/amr";
    /**
     * Bundle key under which validateShortNumberRecipients hands the list of short numbers to the
     * composer dialog.
     */
    public static final String                               BUNDLE_KEY_SHORT_NUMBER = "short_number";
    private static final CharSequence                        TAG_SPAN_AUDIO     = SpansUtils.TAG_AUDIO;
    /**
     * Only the first character of each tag is kept, because media is detected in the text by that
     * single character, as isInsertedImageSpanAt and isMediaInserted do.
     */
    private static final char                                TAG_SPAN_AUDIO_CHAR= TAG_SPAN_AUDIO.charAt(0);

    public static final CharSequence                        TAG_SPAN_VCAL      = SpansUtils.TAG_VCALENDAR;

    public static final char                                TAG_SPAN_VCAL_CHAR = TAG_SPAN_VCAL.charAt(0);

    private static final CharSequence                        TAG_SPAN_IMAGE     = SpansUtils.TAG_IMAGE;

    private static final char                                TAG_SPAN_IMAGE_CHAR= TAG_SPAN_IMAGE.charAt(0);

    private static final CharSequence                        TAG_SPAN_LOCATION  = SpansUtils.TAG_LOCATION;

    private static final char                                TAG_SPAN_LOCATION_CHAR = TAG_SPAN_LOCATION.charAt(0);

    public static final CharSequence                        TAG_SPAN_VCARD     = SpansUtils.TAG_VCARD;

    public static final char                                TAG_SPAN_VCARD_CHAR = TAG_SPAN_VCARD.charAt(0);

    public static final CharSequence                        TAG_SPAN_VOICEMAIL = SpansUtils.TAG_VOICEMAIL;

    public static final char                                TAG_SPAN_VOICEMAIL_CHAR = TAG_SPAN_VOICEMAIL.charAt(0);

    private static final CharSequence                        TAG_SPAN_VIDEO     = SpansUtils.TAG_VIDEO;

    private static final char                                TAG_SPAN_VIDEO_CHAR= TAG_SPAN_VIDEO.charAt(0);

    private static final String                              TAG                = "DraftUtils";

    /**
     * Read once when the class loads, so the application context must already be available the
     * first time DraftUtils is used; saveDraft cuts this hint off the text of voice drafts.
     */
    private static final String                              voiceHint          = EncoreApplication.getContext()
                                                                                          .getString(R.string.forwardVoiceMsgHint);

    /**
     * URI scheme prefix of local files
     */
    public static final String                               prefix             = "file://";

    /**
     * Used to indicate that there is no previous message id
     */
    public static final long                                 MESSAGE_ID_NONE    = -1;

    /**
     * Save draft message and send it
     * @param ConversationId
     * @param messageId
     * @param text
     * @param recipientsPhones
     * @param isDirty
     */
    public static void sendMessage(long ConversationId, long messageId, CharSequence text, String recipientsPhones,
            boolean isDirty) {
        // Only a stored message (positive id) is looked up, so a brand-new draft is always sent as
        // text or media, never as voice.
        boolean isVoice = false;
        if (messageId > 0) {
            isVoice = getIsVoiceOrForwardVoice(messageId, -1);
        }
        // -1 means the draft could neither be saved nor reloaded, so nothing is sent.
        long msgId = prepareToSend(ConversationId, messageId, recipientsPhones, text, isVoice, isDirty);
        if (msgId == -1) {
            // Saving message failed
            return;
        }
        long newConvId = sendSMS(msgId, recipientsPhones, isVoice);
        // Settings, the thread table and filter data are touched only when sendSMS found the
        // message; a draft moved out of thread 1 gets its own thread, so both thread 1 and that
        // new thread are resynced.
        if (newConvId != -1) {
            ATTMessagesSettings.getInstance().saveInSettings("ConvID", newConvId, true);
            MessageStore.getInstance().getMessagesDB().updateThreadTableAfterEditMessage(newConvId);
            // Refresh the filter data of thread 1 and of the new thread
            MessageStore.getInstance().resyncFilterDb(1L);
            MessageStore.getInstance().resyncFilterDb(newConvId);
        }
    }

    /**
     * Send the message
     * @param messageId
     * @param recipientsPhones
     * @param isVoice
     * @return the thread id of the sent message, or -1
     */
    public static long sendSMS(long messageId, String recipientsPhones, boolean isVoice) {
        UMessage message = MessageStore.getInstance().getMessageByMessageId(messageId);
        // Stays -1 when the message or the manager is missing.
        long returnedConversationId = -1;
        if (message != null) {
            UInboxManager umgr = UInboxManager.getInstance(EncoreApplication.getContext());
            if (umgr != null) {
                String subject = "";
                try {
                    // Thread 1 holds drafts without a conversation; such a draft gets thread and
                    // conversation set to -1 and is rewritten with the recipients, so updateDraft
                    // assigns a real thread whose id is returned.
                    if (1L == message.conversationId
                            || 1L == message.getThreadId()) {
                        message.conversationId = -1;
                        message.setThreadId(-1);
                        UMessage umsg = umgr.updateDraft(messageId, null, message, false, recipientsPhones);
                        returnedConversationId = umsg.getThreadId();
                    } else {
                        // A draft that already has its own thread keeps it, and that thread id is
                        // returned unchanged.
                        returnedConversationId = message.getThreadId();
                    }
                    // The draft is sent with an empty subject in both branches; if anything
                    // throws, the error is logged and whatever thread id was found so far is still
                    // returned.
                    umgr.sendDraft(messageId, subject, null, true, isVoice, null);
                } catch (UInboxException e) {
                    Log.e(TAG, "UInboxException in sendSMS ", e);
                }
            }
        }
        return returnedConversationId;
    }

    /**
     * Save the draft if needed and return its message id
     * @param ConversationId
     * @param messageId
     * @param recipientsPhones
     * @param text
     * @param isVoice
     * @param isDirty
     * @return msgId if operation succeeded, -1 otherwise
     */
    public static long prepareToSend(long ConversationId, long messageId, String recipientsPhones,
            CharSequence text, boolean isVoice, boolean isDirty) {
        // Get a new messageId
        UMessage message = null;
        // A dirty draft is saved first, which can give it a new id; a clean one is already stored
        // as shown and is only reloaded.
        if (isDirty) {
            message = saveDraft(ConversationId, messageId, recipientsPhones, text, isVoice);
        } else {
            message = MessageStore.getInstance().getMessageByMessageId(messageId);
        }
        long msgId;
        if (message == null) {
            Log.e(TAG, "Saving message failed"); //$NON-NLS-1$
            msgId = -1;
        } else {
            // The id returned is the saved message's own id, which may differ from messageId when
            // saveDraft created a new draft.
            msgId = message.getId();
        }
        return msgId;
    }

    /**
     * Mark the message as deleted locally and ask the sync service to mark it as deleted
     * @param messageID of the message to be deleted
     */
    public static void deleteMessage(long messageID) {
        Log.i(TAG, "Sync Reason: DraftUtils->deleteMessage");
        // The REFRESH action with the MARK_AS_DELETED extra tells SyncService what to do; the ids
        // are message ids, so the thread flag is FALSE.
        Intent markThreadsAsDeletedIntent = new Intent("com.attmessages.tablet.action.REFRESH");
        markThreadsAsDeletedIntent.setClass(EncoreApplication.getContext(), SyncService.class);
        ArrayList<Long> msgIDs = new ArrayList<Long>();
        msgIDs.add(messageID);
        Bundle bundle = new Bundle();
        markThreadsAsDeletedIntent.putExtra("synmanager-action", "MARK_AS_DELETED");

        markThreadsAsDeletedIntent.putExtra("areThreadsToBeMarkedAsDeleted", ExtraBooleanValues.FALSE);
        // The id list is wrapped in a parcelable inside a nested bundle, which is then put on the
        // intent under the same key.
        bundle.putParcelable("idsToMarkAsDeleted", new AppUtils.LongListParcelable(msgIDs));
        markThreadsAsDeletedIntent.putExtra("idsToMarkAsDeleted", bundle);
        markThreadsAsDeletedIntent.putExtra("markFavoriteMessagesAsDeleted", ExtraBooleanValues.TRUE);
        try {
            // The local store is marked first; if that throws, the error is only logged and the
            // sync request is still sent.
            MessageStore.getInstance().markMessagesAsDeleted(msgIDs, false);
        } catch (UInboxException e) {
            Log.e(TAG, "UInboxException in deleteMessage ", e);
        }
        EncoreApplication.getContext().startService(markThreadsAsDeletedIntent);
    }

    /**
     * Save draft message
     * @param ConversationId
     * @param messageId
     * @param recipients
     * @param text
     * @param isVoice
     * @return the saved message, or null
     */
    public static UMessage saveDraft(long ConversationId, long messageId, String recipients, CharSequence text,
            boolean isVoice) {
        UMessage msg = null;

        if (isVoice) {
            // The hint is removed before saving. Example: "Hello\n" followed by the hint has the
            // hint at index 6, so characters 5 to the end are deleted and "Hello" remains; a hint
            // at index 0 removes the whole text.
            StringBuilder voiceMessageText = new StringBuilder(text);
            final int length = voiceMessageText.length();

            if ((length > 0) && (voiceMessageText.indexOf(voiceHint) > -1)) {

                voiceMessageText.delete(Math.max(0, voiceMessageText.indexOf(voiceHint) - 1), length);

            }
            msg = saveVoiceMailDraft(messageId, recipients, voiceMessageText, ConversationId);

        } else {
            Object[] spans = null;
            boolean hasSpans = false;

            // Spans are read only from Spannable text, so a plain String is saved with no media at
            // all.
            if (text instanceof Spannable) {
                spans = ((Spannable) text).getSpans(0, text.length(), MediaSpan.class);

                hasSpans = (spans != null) && spans.length > 0;

            }

            // nothing to save
            if ((((TextUtils.isEmpty(recipients)) && (TextUtils.isEmpty(text)) && !hasSpans) || ((TextUtils
                    .isEmpty(text)) && !hasSpans && (ConversationId != 1))) && (messageId < 1)) {
                // Nothing is stored only for a new draft (id below 1) with no text and no media
                // and either no recipients or a conversation other than 1. Example: id -1, empty
                // text, recipients "123", conversation 5 gives null, while the same in
                // conversation 1 still creates a draft.
                msg = null;
            } else {

                Log.v(TAG, "saveDraft messageId: " + messageId);

                try {
                    final String contactPhoneNumbers = recipients;
                    final long oldMsgId = messageId;

                    UInboxManager uinboxManager = UInboxManager.getInstance();

                    // Without a manager msg stays null, so the caller sees a failed save.
                    if (uinboxManager != null) {
                        int messageSubtype = UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE;
                        // -1 means there is no stored message, so it is handled as a new draft
                        // without a subtype lookup.
                        if (messageId != -1) {
                            messageSubtype = MessageStore.getInstance().getMessageSubType(messageId);
                        }

                        // A stored draft is edited in place: stored attachments whose URL no
                        // current span references are removed before the spans are attached again.
                        if ((messageId != -1)
                                && ((UMessage.MESSAGE_SUBTYPE_DRAFT == messageSubtype) || (UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE == messageSubtype))) {
                            ArrayList<String> messagesToDeleteAttachmentsList = getSpansToDeleteNames(
                                    spans, messageId);
                            // Delete the msgs from the list
                            uinboxManager.deleteDraftAttachment(messageId,
                                    messagesToDeleteAttachmentsList);
                        }

                        // A new message, or a stored message that is not a draft, gets a fresh
                        // draft; in thread 1 that draft is created without recipients.
                        if ((messageId == -1)
                                || ((UMessage.MESSAGE_SUBTYPE_DRAFT != messageSubtype) && (UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE != messageSubtype))) {
                            msg = uinboxManager.addDraft(
                                    (1L == ConversationId) ? null
                                            : contactPhoneNumbers, "", true, false);
                        }

                        // From here on messageId is the new draft's id, so the attachments and the
                        // text are written to it and not to the old message.
                        if (null != msg){
                            messageId = msg.getId();
                        }

                        String textPart;

                        // With spans the text is split into attachments and the space-joined text
                        // pieces are returned; without spans the text is returned as it is.
                        if ((null != spans) && (0 != spans.length)) {
                            textPart = addAttachmentsFromSpannableString(messageId, text, false,
                                    spans, false);
                        } else {
                            textPart = getTextBlock(messageId, text, false);
                        }

                        textPart = TextUtilities.removeTrailingNewLine(textPart);

                        // The result of updateDraft replaces msg, so the caller gets the message
                        // as stored with its text and recipients.
                        msg = uinboxManager.updateDraft(messageId, textPart, null, false,
                                contactPhoneNumbers);

                        Log.v(TAG, "saveDraft after updateDraft");

                    }

                    // When a fresh draft replaced a stored message, the old one is deleted; a
                    // draft edited in place keeps its id and is left alone.
                    if ((oldMsgId != -1) && (oldMsgId != messageId)) {
                        deleteMessage(oldMsgId);
                    }

                } catch (UInboxException e) {

                    Log.e(TAG, e);

                    // The failure is shown to the user as a toast and reported as null, which
                    // prepareToSend turns into -1.
                    Context context = EncoreApplication.getContext();
                    if (context != null) {
                        Toast.makeText(context, R.string.saveDraftFailed, Toast.LENGTH_LONG)
                                .show();
                    }
                    msg = null;
                }
            }
        }

        return msg;
    }

    /**
     * Keeps a voice draft. If the stored message already belongs to this conversation, only its
     * recipients are updated and it is returned; otherwise its first audio/amr attachment is
     * copied into a new voice-note draft carrying the text. Returns null when the message has no
     * attachments, none of them is audio, the audio cannot be opened, or the new draft cannot be
     * created.
     */
    private static UMessage saveVoiceMailDraft(long messageId, String recipients,
            CharSequence text, long ConversationId) {
        UMessage message = MessageStore.getInstance().getMessageByMessageId(messageId);

        if ((message != null) && (ConversationId == message.getThreadId())) {
            message.setRecipients(recipients);
            try {
                // An update failure is only logged; the message is still returned.
                MessageStore.getInstance().updateMessage(message, false);
            } catch (UInboxException e) {
                Log.e(TAG,
                        "saveVoiceMailDraft: unable to update recipients", e);
            }

        } else {

            Attachment audioAttachment = null;

            Attachment[] attachmentsArray = MessageStore.getInstance().getMessageAttachments(messageId);

            if ((attachmentsArray == null) || (attachmentsArray.length == 0)) {
                message = null;
            } else {

                for (Attachment attach : attachmentsArray) {
                    // The first attachment whose mime type matches, ignoring case, is used and the
                    // search stops.
                    if (attach.mimeType.equalsIgnoreCase(AMR_MIME_TYPE)) {
                        audioAttachment = attach;
                        break;
                    }
                }

                if (audioAttachment == null) {
                    Log.e(TAG,
                            "saveVoicemailDraft, did not find audio attachments");

                    return null;
                }

                final String uriString = audioAttachment.mediaId.toString();

                final InputStream is = Utils.streamFromUri(EncoreApplication.getContext(), uriString);

                if (is == null) {
                    Log.e(TAG, "saveVoicemailDraft:  " + uriString);

                    return null;

                }
                UMessage msg = null;
                StringBuilder voiceMessageText = new StringBuilder(text);

                // In thread 1 the new draft is created without recipients, the same rule saveDraft
                // applies.
                msg = saveDraftVoiceMessage(UInboxManager.getInstance(),
                        1L == ConversationId ? null
                                : recipients, is, voiceMessageText.toString(), true, false);

                if (msg == null) {
                    return null;
                }
                message = msg;
            }

        }

        return message;
    }

    private DraftUtils() {

    }

    /**
     * Returns the attachment URLs of the message that are no longer referenced by the given spans.
     * @param spans
     * @param messageId
     * @return list of attachment URLs to delete
     */
    public static ArrayList<String> getSpansToDeleteNames(Object[] spans, long messageId) {

        // Find the messages to delete
        ArrayList<String> messageAttachmentsList = new ArrayList<String>();
        ArrayList<String> messagesToDeleteAttachmentsList = null;

        // With no spans an empty list is returned, so no stored attachment is deleted.
        if ((spans != null) && (spans.length != 0)) {

            for (Object localSpan : spans) {
                if (localSpan instanceof MediaSpan) {
                    String mediaSpanPath = ((MediaSpan) localSpan).getMediaUri().toString();
                    if (mediaSpanPath.startsWith(prefix)) {
                        mediaSpanPath = mediaSpanPath.substring(prefix.length());
                    }
                    messageAttachmentsList.add(mediaSpanPath);
                }
            }

            try {
                // The message's stored URLs minus those still referenced by a span are the ones to
                // delete; if the lookup throws, the error is logged and null is returned.
                messagesToDeleteAttachmentsList = MessageStore.getInstance().getAllAttachmentUrls(
                        messageId);
                // Remove the ones that are part of the message
                messagesToDeleteAttachmentsList.removeAll(messageAttachmentsList);
            } catch (UInboxException e) {
                Log.e(TAG, e);
            }
            messageAttachmentsList = messagesToDeleteAttachmentsList;
        }
        return messageAttachmentsList;
    }

    /**
     * Returns the text
     * @param messageId
     * @param text
     * @param forceMMS
     * @return String
     */
    private static String getTextBlock(long messageId, CharSequence text, boolean forceMMS) {

        // When forced, the whole text is also stored as the attachment file1.txt; the scratch
        // buffer is dropped and the returned string is the full text either way.
        if (forceMMS) {
            StringBuilder scratch = new StringBuilder();

            addTextAttachment(messageId, "file1.txt", text, 0, text.length(), scratch);

        }

        return text.toString();
    }

    /**
     * Add a text attachment
     * @param messageId
     * @param fname
     * @param body
     * @param start
     * @param end
     * @param buff
     */
    private static void addTextAttachment(long messageId, String fname, CharSequence body, int start, int end,
            StringBuilder buff) {
        CharSequence subString;
        subString = body.subSequence(start, end);
        // Pieces in buff are joined by a single space, e.g. "ab" then "cd" gives "ab cd".
        if (buff.length() > 0) {
            buff.append(" ");
        }
        buff.append(subString);
        // Bytes use the platform default charset; a failed upload is only logged and the piece
        // stays in buff.
        ByteArrayInputStream bis = new ByteArrayInputStream(subString.toString().getBytes());
        try {
            UInboxManager.getInstance().addAttachementToDraft(messageId, bis, fname, "text/plain");

        } catch (UInboxException e) {
            Log.e(TAG, "addTextAttachment:  ", e);
        }
    }

    /**
     * Check whether a media span tag character is at the given position
     */
    public static boolean isInsertedImageSpanAt(CharSequence body, int start) {
        boolean isInsertedImageSpanAt = false;
        // Positions out of range give false instead of throwing. Six tag characters are matched
        // here; the voicemail tag is not, unlike in isMediaInserted.
        if (start >= 0 && body.length() >= start + 1) {
            char c = body.charAt(start);
            isInsertedImageSpanAt = (c == TAG_SPAN_IMAGE_CHAR || c == TAG_SPAN_AUDIO_CHAR
                    || c == TAG_SPAN_VCAL_CHAR || c == TAG_SPAN_VIDEO_CHAR
                    || c == TAG_SPAN_LOCATION_CHAR || c == TAG_SPAN_VCARD_CHAR);
        }
        return isInsertedImageSpanAt;
    }

    /**
     * Add a media attachment
     * @param messageId
     * @param fileName
     * @param span
     * @param mimeType
     */
    private static void addMediaAttachment(long messageId, String fileName, MediaSpan span, String mimeType) {
        InputStream is = span.getInputStream();
        // A span with no readable stream is skipped with only a log entry, so the draft simply
        // lacks that media.
        if (is == null) {
            Log.e(TAG, "addMediaAttachment:  " + span.getUriString());
        } else {

            try {
                String fname = span.getFileName();
                // The span's own file name is used; the numbered fallback applies only when that
                // name is null or empty.
                if (fname == null) {
                    fname = fileName;
                } else if (fname.length() == 0) {
                    fname = fileName;
                    Log.d(TAG, "File name was empty");
                }

                UInboxManager.getInstance().addAttachementToDraft(messageId, is, fname, mimeType);

            } catch (UInboxException e) {
                Log.e(TAG, "addMediaAttachment:  ", e);
            }
        }
    }

    /**
     * Return a block of text if the message has multiple attachments a text block will go in a file if any new lines need to
     * be there to display the message object correctly, they need to be added when the message is formed
     * @param full Text
     * @return Text block
     */
    private static String addAttachmentsFromSpannableString(long messageId, CharSequence text,
            boolean forcedMMS, Object[] spans, boolean includeRecipient) {
        // One counter numbers both text and media files, so the names run file1, file2 and so on
        // in reading order.
        int messageFileCounter = 1;
        boolean onlyPlainText = true;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // remove any trailing blanks or new lines at the end of the string - never want that
        final int textLen = TextUtilities.getLengthWithoutTrailedSpace(ssb);
        StringBuilder fullText = new StringBuilder(textLen + 20);

        // start of the text not yet added as an attachment
        int cur = 0;
        int pos;
        int len;
        MediaSpan localSpan;
        int spanLocation;
        MediaSpan nextSpan;
        int spanNextLocation;
        len = spans.length;
        final MediaSpan[] sortedSpans = new MediaSpan[len];

        for (int i = 0; i < len; i++) {
            // Every span must be a MediaSpan, or this cast throws; saveDraft passes only spans
            // read with that class.
            sortedSpans[i] = (MediaSpan) spans[i];
        }
        // sort (based on the location in the text) spans
        for (pos = 0; pos < len; pos++) {
            localSpan = sortedSpans[pos];
            // Selection sort by span start: after pass pos, slot pos holds the earliest remaining
            // span, so attachments are created in text order.
            spanLocation = ssb.getSpanStart(localSpan);

            for (int i = pos + 1; i < len; i++) {
                nextSpan = sortedSpans[i];
                spanNextLocation = ssb.getSpanStart(nextSpan);
                if (spanLocation > spanNextLocation) {
                    sortedSpans[pos] = nextSpan;
                    sortedSpans[i] = localSpan;
                    localSpan = nextSpan;
                    spanLocation = spanNextLocation;
                }
            }
        }

        for (MediaSpan mediaSpan : sortedSpans) {
            int start = ssb.getSpanStart(mediaSpan);
            final int end = ssb.getSpanEnd(mediaSpan);
            if (start >= textLen) {
                Log.e(TAG, "start=" + start + " >= textLen=" + textLen);
                continue;
            }
            // Only a span whose first character is a tag character produces attachments; any other
            // span is ignored and does not count as media.
            if (isInsertedImageSpanAt(ssb, start)) {
                onlyPlainText = false;
                if (start > cur) {
                    {
                        int tmpStart = start;
                        // A single newline right before the media is left out of the text piece
                        // unless it is the piece's first character. Example: "ab\nT\ncd" with a
                        // tag T at 3 stores "ab" as file1.txt, the newline at 4 moves cur to 5,
                        // the media becomes file2, and "cd" later becomes file3.txt, returning "ab
                        // cd".
                        if ((start > 0) && (ssb.charAt(start - 1) == Utils.NEW_LINE_CHAR)) {
                            if (start - 1 != cur) {
                                start--;
                            }
                        }
                        addTextAttachment(messageId, "file" + messageFileCounter + ".txt", ssb, cur, start,
                                fullText);
                        messageFileCounter++;
                        start = tmpStart;
                    }
                }
                // A newline right after the media is skipped as well, so the next text piece does
                // not start with it.
                if ((end < textLen) && (ssb.charAt(end) == Utils.NEW_LINE_CHAR)) {
                    cur = end + 1;
                } else {
                    cur = end;
                }
                String name = "";
                String type = "";
                if (mediaSpan != null) {
                    name = mediaSpan.getFileName();
                    String prefix = ".";
                    try {
                        // The extension is the part after the last dot of the URL-encoded name; a
                        // name without a dot yields the whole encoded name, and a null name an
                        // empty extension.
                        String escapedName = URLEncoder.encode(name == null ? "" : name, "UTF-8"); //$NON-NLS-1$
                        int startPos = escapedName.lastIndexOf(".") + 1; //$NON-NLS-1$
                        type = escapedName.substring(startPos, escapedName.length());
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, e);
                    }
                    // The mime type is derived from the extension, with the span's own mime type
                    // passed as the second argument; a vCard span always uses text/x-vCard.
                    String mimeType = ATTMessagesSettings.convertSuffixToMimeType(type,
                            mediaSpan.getMimeType());
                    type = prefix + type;
                    if (mediaSpan instanceof InsertVCardSpan) {
                        mimeType = "text/x-vCard";
                    }
                    if (mimeType != null && !TextUtils.isEmpty(type)) {
                        // A media file whose mime type stays null is logged and skipped, and its
                        // number is not used up.
                        addMediaAttachment(messageId, "file" + messageFileCounter + type,
                                mediaSpan, mimeType);
                        messageFileCounter++;
                    } else {
                        Log.e(TAG,
                                "file name:" + name
                                        + " not added from span because mimeType or mediaType are NULL or empty");
                    }
                }
            }
        }
        String returnText = null;
        // If no span sat on a tag character, the text counts as plain and is returned whole;
        // otherwise the rest after the last media is stored as a final text file and the
        // space-joined pieces are returned.
        if (onlyPlainText) {
            returnText = getTextBlock(messageId, ssb, forcedMMS);
        } else {
            if (cur < textLen) {
                addTextAttachment(messageId, "file" + messageFileCounter + ".txt", ssb, cur, textLen,
                        fullText);
                messageFileCounter++;
            }
            returnText = fullText.toString();
        }
        return returnText;
    }

    /**
     * True when an image, audio, video, calendar, vCard or voicemail tag character occurs anywhere
     * in the text; the location tag is not checked. validateBeforeSendMessage uses this to decide
     * whether short-number rules apply.
     */
    public static boolean isMediaInserted(CharSequence str) {
        final String textMsg = str.toString();
        return ((textMsg.indexOf(TAG_SPAN_IMAGE_CHAR) >= 0)
                || (textMsg.indexOf(TAG_SPAN_AUDIO_CHAR) >= 0)
                || (textMsg.indexOf(TAG_SPAN_VIDEO_CHAR) >= 0)
                || (textMsg.indexOf(TAG_SPAN_VCAL_CHAR) >= 0)
                || (textMsg.indexOf(TAG_SPAN_VCARD_CHAR) >= 0) || (textMsg
                .indexOf(TAG_SPAN_VOICEMAIL_CHAR) >= 0));
    }

    /**
     * Validate message before send
     * @param activity
     * @param recipientsPhones
     * @param bodyText
     */
    public static boolean validateBeforeSendMessage(Activity activity, String recipientsPhones,
            CharSequence bodyText) {
        boolean isValid = false;
        if (activity == null) {
            // A null activity falls back to the current one, which then shows the dialog or the
            // toast.
            activity = EncoreApplication.getInstance().getCurrentActivity();
        }
        // Roaming with data roaming disabled stops the send before the recipients are looked at.
        if (NetworkConnectivityManager.isNetworkRoaming(EncoreApplication.getContext())
                && (!NetworkConnectivityManager.getDataOnRoamingEnabled(EncoreApplication
                        .getContext()))) {

            activity.showDialog(25);
        } else if (TextUtils.isEmpty(recipientsPhones)) {
            Toast.makeText(activity, R.string.must_select_a_contact, Toast.LENGTH_LONG).show();

        } else if (recipientsPhones == null) {
            Log.e(TAG, "validateBeforeSendMessage got null recipientsPhones, message will not be sent");
        } else {

            // Recipients arrive as one comma-separated string; each piece is checked as it is,
            // without trimming.
            String[] phoneNumbers = recipientsPhones.split(",");

            if (validateNumber(phoneNumbers)) {
                // The && short-circuits, so the short-number check and its dialog run only when no
                // international-number dialog was raised.
                if (validateInternationalNumberRecipients(phoneNumbers)
                        && validateShortNumberRecipients(phoneNumbers, isMediaInserted(bodyText))) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Fails at the first recipient ValidateNumbers rejects; an empty array passes.
     */
    private static boolean validateNumber(String[] recipients) {
        boolean result = false;

        for (String recipient : recipients) {
            if (!ValidateNumbers.getInstance().validateRecipient(recipient)) {
                return result;
            }
        }

        result = true;
        return result;
    }

    private static boolean validateShortNumberRecipients(String[] recipients, boolean hasAttachements) {
        boolean isValid = true;
        ArrayList<String> shortNumbers = new ArrayList<String>();
        // A single recipient of a plain text message may be a short number; media or more than one
        // recipient lets any short number block the send.
        if (hasAttachements || recipients.length > 1) {
            // check if any number is short code
            for (String number : recipients) {
                if (ValidateNumbers.getInstance().isShortNumber(number)) {
                    shortNumbers.add(number);
                }
            }
            if (shortNumbers.size() > 0) {
                Bundle args = new Bundle(1);
                args.putStringArrayList(BUNDLE_KEY_SHORT_NUMBER, shortNumbers);
                // Every short number found goes into the dialog arguments; a group and a single
                // recipient get different dialogs.
                if (recipients.length > 1) {
                    Log.d(TAG,
                            "The short numbers in the group are: " + shortNumbers.toString());
                    MessageComposer.getInstance().showDialog(29, args);
                } else {
                    Log.d(TAG,
                            "Number " + shortNumbers.toString()
                                    + " is short number");
                    MessageComposer.getInstance().showDialog(24, args);
                }
                isValid = false;
            }
        }
        return isValid;
    }

    private static boolean validateInternationalNumberRecipients(String[] recipients) {
        boolean isValid = true;

        // Only groups are checked: one international number among several recipients raises the
        // dialog and ends the loop, while a lone international recipient passes.
        if ((recipients != null) && (1 < recipients.length)) {
            for (String number : recipients) {
                if (ValidateNumbers.getInstance().isInternationNumber(number)) {
                    Log.d(TAG, "Number " + number
                            + " is Internation Number");

                    MessageComposer.getInstance().showDialog(23, null);
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Convert an old draft message to the current draft format
     * @param message
     */
    public static void convertOldDraftMessage(UMessage message) {
        if (message == null) {
            Log.e(TAG, "convertOldDraftMessage got null message - wrong flow!!!");
        } else {

            Log.v(TAG, "convertOldDraftMessage message=" + message.toString());

            // Six columns are rewritten: the subtype becomes a new-message draft, modified gets a
            // fixed constant, error type and sync status are reset to 0, and the send and deposit
            // types to -1.
            final ContentValues values = new ContentValues(4);
            values.put("subtype", Integer.valueOf(UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE));

            values.put("modified", Long.valueOf(4510159200000L));

            values.put("errortype", Integer.valueOf(0));
            values.put("syncstatus", Integer.valueOf(0));

            values.put("message_send_type",
                    Integer.valueOf(-1));
            values.put("message_deposit_type",
                    Integer.valueOf(-1));

            MessageStore.getInstance().updateMessage(message.getId(), values);
        }
    }

    /**
     * Creates a voice-note draft with the given text, then attaches the stream as Voice_Text.amr.
     * The stream is closed here only when a call throws; if the draft was created but attaching
     * failed, that draft is still returned, without audio.
     */
    private static UMessage saveDraftVoiceMessage(UInboxManager uinboxManager,
            String contactPhoneNumbers, InputStream attachmentStream, String text, boolean replyToAll,
            boolean sendAtOnce) {
        UMessage msg = null;
        try {
            msg = uinboxManager.addDraftVoiceNote(contactPhoneNumbers, text, replyToAll,
                    sendAtOnce);

            long savedMessageId = msg.getId();

            uinboxManager.addAttachementToDraft(savedMessageId, attachmentStream, "Voice_Text.amr",
                    AMR_MIME_TYPE);
        } catch (UInboxException e) {
            Log.e(TAG, "addDraft:  " + e.toString());
            try {
                attachmentStream.close();
            } catch (IOException e1) {
                Log.e(TAG, e1);
            }
        }

        return msg;
    }

    /**
     * True when either the given message or the one from extras is a voice mail or voice message;
     * the second is looked up only when the first is not voice, and MESSAGE_ID_NONE skips a
     * lookup. Example: (12, -1) with message 12 a voice message gives true after one lookup.
     */
    public static boolean getIsVoiceOrForwardVoice(long messageId, long messageIdFromExtras) {
        boolean isVoiceOrForwardVoice = false;
        if (!isVoiceOrForwardVoice) {
            if (MESSAGE_ID_NONE != messageId) {
                UMessage message = MessageStore.getInstance().getMessageByMessageId(messageId);
                if (null != message) {
                    int mMessageType = message.getMessagetType();
                    isVoiceOrForwardVoice = ((UMessage.MESSAGE_TYPE_VOICE_MAIL == mMessageType)
                            || (UMessage.MESSAGE_TYPE_VOICE_MESSAGE == mMessageType));
                } else {
                    Log.w(TAG,
                            "getIsVoiceOrForwardVoice - got null from getMessageByMessageId for messageId: "
                                    + messageId);
                }
            }
        }
        if (!isVoiceOrForwardVoice) {
            if (MESSAGE_ID_NONE != messageIdFromExtras) {
                UMessage message = MessageStore.getInstance().getMessageByMessageId(messageIdFromExtras);
                if (null != message) {
                    int mMessageType = message.getMessagetType();
                    isVoiceOrForwardVoice = ((UMessage.MESSAGE_TYPE_VOICE_MAIL == mMessageType)
                            || (UMessage.MESSAGE_TYPE_VOICE_MESSAGE == mMessageType));
                } else {
                    Log.w(TAG,
                            "getIsVoiceOrForwardVoice - got null from getMessageByMessageId for forwardedId: "
                                    + messageIdFromExtras);
                }

            }
        }
        return isVoiceOrForwardVoice;
    }

}
