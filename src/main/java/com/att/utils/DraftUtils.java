/*
 * Saves message drafts from the composer into the message store. saveDraft is the entry point.
 * Voice drafts are rebuilt around an audio/amr attachment. Other drafts reuse or create a draft
 * message and drop attachments whose spans are gone, found through getOrphanedMediaPaths. When the
 * body has attachment spans, composeDraftBody then stores each text run and each media span as
 * attachments in body order, before updateDraft writes the text. A draft saved under a new id
 * causes the old message to be removed through deleteDraftMessage. All storage goes through the
 * shared MessageStore.INSTANCE and UInboxManager singletons.
 */
package com.att.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.BooleanStrings;
import com.att.bl.managers.syncmanager.SyncService;
import com.att.messages.models.UInboxManager;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.SyncRequester;
import com.att.ui.UiException;
import com.att.ui.data.Attachment;
import com.att.ui.media.AttachmentSpan;
import com.att.ui.media.VcardAttachmentSpan;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.MetaswitchSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public final class DraftUtils {
    /**
     * Marker characters sit in the body text where an attachment span starts; isSpanMarkerAt
     * compares the character at a span's start against them.
     */
    public static final char REPLACEMENT_MARKER;
    public static final char AUDIO_MARKER;
    public static final char FILE_MARKER;
    public static final char OBJECT_MARKER;
    public static final char PICTURE_MARKER;
    private static final String TAG = "DraftUtils";
    /**
     * Localized string that saveDraft searches for in voice draft bodies; it is loaded once, when
     * the class initializes.
     */
    public static final String VOICE_FORWARD_HINT;
    public static final char VCARD_MARKER;
    public static final char VIDEO_MARKER;

    static {
        HashMap<Character, String> markers = SpansUtils.attachmentLabels;
        REPLACEMENT_MARKER = Character.valueOf((char) 65533).charValue();
        OBJECT_MARKER = Character.valueOf((char) 65532).charValue();
        PICTURE_MARKER = Character.valueOf((char) 65531).charValue();
        VIDEO_MARKER = Character.valueOf((char) 65530).charValue();
        VCARD_MARKER = Character.valueOf((char) 61438).charValue();
        FILE_MARKER = Character.valueOf((char) 61439).charValue();
        AUDIO_MARKER = Character.valueOf((char) 61433).charValue();
        // EncoreApplication.appContext must be set before DraftUtils is first used, otherwise
        // reading this string throws and class initialization fails.
        VOICE_FORWARD_HINT = EncoreApplication.appContext.getString(R.string.forwardVoiceMsgHint);
    }

    /**
     * Copies the characters from start to end into payloadAccumulator, after one separating space
     * when it already holds text, and stores the same characters as a text/plain attachment named
     * fileName on messageId. For example, an accumulator holding "Hi" and a segment "Bye" becomes
     * "Hi Bye". The bytes use the platform default charset. A storage failure is only logged, so
     * the text still reaches the accumulator.
     */
    public static void appendTextAttachment(long messageId, String fileName, CharSequence charSequence, int start, int end, StringBuilder payloadAccumulator) {
        CharSequence textSeq = charSequence.subSequence(start, end);
        if (payloadAccumulator.length() > 0) {
            payloadAccumulator.append(" ");
        }
        payloadAccumulator.append(textSeq);
        ByteArrayInputStream bais = new ByteArrayInputStream(textSeq.toString().getBytes());
        try {
            UInboxManager.getInstance().storeAttachment(messageId, bais, fileName, "text/plain");
        } catch (UiException exception) {
            Logger2.errorTagged(TAG, "addTextAttachment:  ", exception);
        }
    }

    /**
     * Rewrites an existing message as a draft in one updateMessage call: subtype 210, which
     * saveDraft treats as a reusable draft, error type and sync status 0, send and deposit types
     * -1, and a fixed modified value. A null message is logged and ignored.
     */
    public static void convertOldDraftMessage(Message2 draftMessage) {
        if (draftMessage == null) {
            Logger2.errorTagged(TAG, "convertOldDraftMessage got null message - wrong flow!!!");
            return;
        }
        ContentValues cv = new ContentValues(4);
        cv.put("subtype", 210);
        cv.put("modified", 4510159200000L);
        cv.put("errortype", 0);
        cv.put("syncstatus", 0);
        cv.put("message_send_type", -1);
        cv.put("message_deposit_type", -1);
        MessageStore.INSTANCE.updateMessage(draftMessage.messageId, cv);
    }

    /**
     * Marks the message deleted in the local messages table, then starts SyncService with a
     * MARK_AS_DELETED request for the same id.
     */
    public static void deleteDraftMessage(long messageId) {
        Logger2.info(TAG, "Sync Reason: DraftUtils->deleteMessage");
        Intent intent = new Intent("com.attmessages.tablet.action.REFRESH");
        intent.setClass(EncoreApplication.appContext, SyncService.class);
        ArrayList<Long> idsToMarkAsDeleted = new ArrayList<>();
        idsToMarkAsDeleted.add(Long.valueOf(messageId));
        // The id list travels as a LongListParcelable inside a Bundle extra, next to
        // BooleanStrings flags for the thread and favorite options.
        Bundle bundle = new Bundle();
        intent.putExtra("synmanager-action", "MARK_AS_DELETED");
        intent.putExtra("areThreadsToBeMarkedAsDeleted", BooleanStrings.falseString);
        bundle.putParcelable("idsToMarkAsDeleted", new AppUtils.LongListParcelable(idsToMarkAsDeleted));
        intent.putExtra("idsToMarkAsDeleted", bundle);
        intent.putExtra("markFavoriteMessagesAsDeleted", BooleanStrings.trueString);
        // If the local mark throws, the error is logged and the service is still started.
        try {
            MessageStore.INSTANCE.messagesTable.markAsDeleted(idsToMarkAsDeleted, false);
        } catch (UiException e) {
            Logger2.errorTagged(TAG, "UInboxException in deleteMessage ", e);
        }
        // From API 26 the start goes through startForegroundService; older releases call startService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            androidx.core.content.ContextCompat.startForegroundService(EncoreApplication.appContext, intent);
        } else {
            EncoreApplication.appContext.startService(intent);
        }
    }

    /**
     * Splits messageBody at its attachment spans and stores every piece on messageId: each text
     * run becomes a fileN.txt attachment and each media span a media attachment, with one counter
     * numbering both in body order. Returns the text runs joined by single spaces, or the whole
     * body when no span starts on a marker. For example, "Hi\n<picture>\nBye" stores file1.txt
     * "Hi", the picture as file2 plus its extension (or its title), and file3.txt "Bye", and
     * returns "Hi Bye".
     */
    public static String composeDraftBody(long messageId, CharSequence messageBody, Object[] spans) {
        Spannable spannableBody = new SpannableStringBuilder(messageBody);
        // bodyLen bounds only the text runs and span checks; spannableBody keeps the spaces, so
        // "Hi  " gives bodyLen 2 but the plain-text return still includes them.
        int bodyLen = spannableBody.length();
        // Trailing spaces are not part of the stored text
        while (bodyLen > 0 && spannableBody.charAt(bodyLen - 1) == ' ') {
            bodyLen--;
        }
        int capacity = bodyLen + 20;
        StringBuilder payloadAccumulator = new StringBuilder(capacity);
        int spansLength = spans.length;
        // Every entry of spans must be an AttachmentSpan, or the cast throws a ClassCastException.
        AttachmentSpan[] sortedSpans = new AttachmentSpan[spansLength];
        for (int i = 0; i < spansLength; i++) {
            sortedSpans[i] = (AttachmentSpan) spans[i];
        }
        // Order the spans by their start position in the body
        for (int i = 0; i < spansLength; i++) {
            // Each pass swaps the smallest remaining start into slot i, which leaves the starts
            // in ascending order.
            AttachmentSpan toSwap = sortedSpans[i];
            int start = spannableBody.getSpanStart(toSwap);
            for (int j = i + 1; j < spansLength; j++) {
                AttachmentSpan mediaAttachmentSpan = sortedSpans[j];
                int start2 = spannableBody.getSpanStart(mediaAttachmentSpan);
                if (start > start2) {
                    start = start2;
                    toSwap = mediaAttachmentSpan;
                    sortedSpans[j] = sortedSpans[i];
                    sortedSpans[i] = toSwap;
                }
            }
        }
        // lastSpanEnd is where the next text run begins, planTextOnly stays true until a span
        // starting on a marker is handled, and fileCounter numbers text and media files together.
        int lastSpanEnd = 0;
        boolean planTextOnly = true;
        int fileCounter = 1;
        for (int i = 0; i < spansLength; i++) {
            AttachmentSpan spn = sortedSpans[i];
            int spanStart = spannableBody.getSpanStart(spn);
            int spanEnd = spannableBody.getSpanEnd(spn);
            // Spans that start in the trimmed trailing spaces or past the text are logged and
            // skipped, leaving planTextOnly unchanged.
            if (spanStart >= bodyLen) {
                Logger2.errorTagged(TAG, "start=" + spanStart + " >= textLen=" + bodyLen);
            } else if (isSpanMarkerAt(spanStart, spannableBody)) {
                if (spanStart > lastSpanEnd) {
                    // A non-empty gap before the span becomes a text run, minus one newline right
                    // before the span unless that newline is the whole gap. With lastSpanEnd 0 and
                    // "Hi\n" before a marker at 3, the run is 0 to 2, "Hi".
                    if (spanStart > 0 && spannableBody.charAt(spanStart - 1) == AppUtils.NEWLINE_CHAR && spanStart - 1 != lastSpanEnd) {
                        spanStart--;
                    }
                    appendTextAttachment(messageId, "file" + fileCounter + ".txt", spannableBody, lastSpanEnd, spanStart, payloadAccumulator);
                    fileCounter++;
                }
                // One newline right after the span is skipped too, so spanEnd 4 followed by '\n'
                // makes the next run start at 5.
                lastSpanEnd = (spanEnd >= bodyLen || spannableBody.charAt(spanEnd) != AppUtils.NEWLINE_CHAR) ? spanEnd : spanEnd + 1;
                if (spn != null) {
                    String fileName = spn.title;
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = spn.uri.getLastPathSegment();
                    }
                    String encodedFileName = null;
                    try {
                        // The name, taken from the URI's last path segment when the span has no
                        // title, is trimmed and URL-encoded as UTF-8; if encoding fails, the type
                        // stays empty.
                        encodedFileName = URLEncoder.encode(fileName.trim(), "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        Logger2.errorTagged(TAG, exception);
                    }
                    String type = "";
                    if (encodedFileName != null) {
                        // The type is everything after the last '.', so "photo.jpg" gives "jpg"; a
                        // name without a dot gives lastIndexOf -1, and the whole encoded name
                        // becomes the type.
                        type = encodedFileName.substring(encodedFileName.lastIndexOf(".") + 1);
                    }
                    String mimeType = MetaswitchSettings.convertSuffixToMimeType(type, spn.source);
                    String extension = "." + type;
                    if (spn instanceof VcardAttachmentSpan) {
                        mimeType = "text/x-vCard";
                    }
                    // Because extension always starts with '.', a null mimeType is what sends the
                    // span to the error log below instead of storage.
                    if (mimeType != null && !TextUtils.isEmpty(extension)) {
                        // The default stored name reuses the shared counter, e.g. file2.jpg; a
                        // non-empty span title replaces it.
                        String filename = "file" + fileCounter + extension;
                        InputStream is = spn.getInputStream();
                        // Without a stream nothing is stored, yet the counter still advances and
                        // the body still counts as holding attachments.
                        if (is == null) {
                            Logger2.errorTagged(TAG, "addMediaAttachment:  " + spn.uri.toString());
                        } else {
                            try {
                                if (spn.title != null) {
                                    if (spn.title.length() != 0) {
                                        filename = spn.title;
                                    } else {
                                        Logger2.debugTagged(TAG, "File name was empty");
                                    }
                                }
                                long mediaId = UInboxManager.getInstance().storeAttachment(messageId, is, filename, mimeType);
                                try {
                                    // After storing, the span is repointed at the stored
                                    // attachment and its stream is reopened from there; a failure
                                    // at this step is only logged, and the stored attachment
                                    // stays.
                                    spn.uri = Uri.parse(MessageStore.INSTANCE.getAttachment(mediaId).mediaId);
                                    spn.stream = AppUtils.openUriStream(spn.context, spn.uri);
                                } catch (Exception e) {
                                    Logger2.errorTagged(TAG, e);
                                }
                            } catch (UiException e) {
                                Logger2.errorTagged(TAG, "addMediaAttachment:  ", e);
                            }
                        }
                        fileCounter++;
                        planTextOnly = false;
                        continue;
                    }
                    Logger2.errorTagged(TAG, "file name:" + fileName + " not added from span because mimeType or mediaType are NULL or empty");
                    planTextOnly = false;
                } else {
                    planTextOnly = false;
                }
            }
        }
        // When no marker span was handled, no text attachments were written, and the full body is
        // returned as it is.
        if (planTextOnly) {
            return spannableBody.toString();
        }
        if (lastSpanEnd < bodyLen) {
            appendTextAttachment(messageId, "file" + fileCounter + ".txt", spannableBody, lastSpanEnd, bodyLen, payloadAccumulator);
        }
        return payloadAccumulator.toString();
    }

    /**
     * Reports whether text has one of the attachment markers at spanStart. A negative start, which
     * getSpanStart gives for a span not in the text, or a start past the end gives false.
     * AUDIO_MARKER is not among the characters checked.
     */
    public static boolean isSpanMarkerAt(int spanStart, CharSequence text) {
        if (spanStart < 0) {
            return false;
        }
        if (text.length() < spanStart + 1) {
            return false;
        }
        char chAtSpanStart = text.charAt(spanStart);
        if (chAtSpanStart == REPLACEMENT_MARKER || chAtSpanStart == OBJECT_MARKER || chAtSpanStart == VCARD_MARKER) {
            return true;
        }
        if (chAtSpanStart == PICTURE_MARKER) {
            return true;
        }
        if (chAtSpanStart == VIDEO_MARKER) {
            return true;
        }
        if (chAtSpanStart == FILE_MARKER) {
            return true;
        }
        return false;
    }

    /**
     * Looks up messageId and reports whether its messageType is 100 or 105, the type saveDraft
     * gives new voice drafts. The id -1 and a message that is not found both give false, the
     * latter with a warning.
     */
    public static boolean isVoiceOrForwardVoice(long messageId) {
        if (-1 != messageId) {
            Message2 forwardVoiceMessage = MessageStore.INSTANCE.getMessageById(messageId);
            if (forwardVoiceMessage != null) {
                int messageType = forwardVoiceMessage.messageType;
                return messageType == 100 || messageType == 105;
            }
            Logger2.warn(TAG, "getIsVoiceOrForwardVoice - got null from getMessageByMessageId for messageId: " + messageId);
        }
        return false;
    }

    /**
     * Returns the media attachment paths stored for messageId that no AttachmentSpan refers to.
     * Null spans give an empty list, so nothing counts as orphaned; empty spans leave every stored
     * media path orphaned. A failed lookup gives null.
     */
    public static ArrayList<String> getOrphanedMediaPaths(Object[] spans, long messageId) {
        ArrayList<String> activeAttachments = new ArrayList<>();
        if (spans == null) {
            return activeAttachments;
        }
        for (Object span : spans) {
            if (span instanceof AttachmentSpan) {
                String spanMediaId = ((AttachmentSpan) span).uri.toString();
                if (spanMediaId.startsWith("file://")) {
                    spanMediaId = spanMediaId.substring("file://".length());
                }
                activeAttachments.add(spanMediaId);
            }
        }
        ArrayList<String> dbAttachments = null;
        try {
            dbAttachments = MessageStore.INSTANCE.getAttachmentPaths(messageId, "media", true);
            // removeAll drops every stored path equal to a span path, repeats included.
            dbAttachments.removeAll(activeAttachments);
            return dbAttachments;
        } catch (UiException e) {
            Logger2.errorTagged(TAG, e);
            return dbAttachments;
        }
    }

    /**
     * Saves the composer state for threadId and returns the draft message, or null when there was
     * nothing to save or saving failed; messageId -1 means there is no message to reuse.
     */
    public static Message2 saveDraft(long threadId, long messageId, CharSequence messageBody, String recipients, boolean isVoiceDraft) {
        // Voice path: an existing message in the same thread only gets its recipients updated and
        // saved, with the body left as stored; otherwise a new voice draft is built from the audio
        // of messageId.
        if (isVoiceDraft) {
            Message2 result = null;
            String body = "";
            StringBuilder text = new StringBuilder(messageBody);
            int length = text.length();
            if (length > 0) {
                String hint = VOICE_FORWARD_HINT;
                // The forward hint and the character before it are not saved
                if (text.indexOf(hint) > -1) {
                    text.delete(Math.max(0, text.indexOf(hint) - 1), length);
                }
            }
            Message2 existing = MessageStore.INSTANCE.getMessageById(messageId);
            if (existing != null && threadId == existing.threadId) {
                existing.setRecipients(recipients);
                try {
                    MessageStore.INSTANCE.saveMessage(existing, false);
                } catch (UiException e) {
                    Logger2.errorTagged(TAG, "saveVoiceMailDraft: unable to update recipients", e);
                }
                result = existing;
            } else {
                String draftRecipients = recipients;
                // The first attachment whose mime type is audio/amr, ignoring case, supplies the
                // audio; with no attachments, no such attachment or no readable stream, null is
                // returned.
                Attachment[] attachments = MessageStore.INSTANCE.getAttachments(messageId);
                if (attachments != null && attachments.length != 0) {
                    Attachment audio = null;
                    for (Attachment attachment : attachments) {
                        if (attachment.mimeType.equalsIgnoreCase("audio/amr")) {
                            audio = attachment;
                            break;
                        }
                    }
                    if (audio == null) {
                        Logger2.errorTagged(TAG, "saveVoicemailDraft, did not find audio attachments");
                        return result;
                    }
                    String audioUri = audio.mediaId;
                    Context context = EncoreApplication.appContext;
                    InputStream stream;
                    if (TextUtils.isEmpty(audioUri)) {
                        stream = null;
                    } else {
                        stream = AppUtils.openUriStream(context, Uri.parse(audioUri));
                    }
                    if (stream == null) {
                        Logger2.errorTagged(TAG, "saveVoicemailDraft:  " + audioUri);
                        return result;
                    }
                    StringBuilder bodyText = new StringBuilder(text);
                    UInboxManager manager = UInboxManager.getInstance();
                    // Thread id 1 creates the draft without recipients, as the text path below
                    // does.
                    if (1L == threadId) {
                        draftRecipients = null;
                    }
                    String bodyString = bodyText.toString();
                    UiException error = null;
                    Message2 draft = null;
                    try {
                        manager.ensureInitialized();
                        SyncRequester requester = manager.syncRequester;
                        if (bodyString != null && !bodyString.equals("")) {
                            body = bodyString;
                        }
                        // The draft gets messageType 105 and is inserted; its messageId is then
                        // used to store the audio as Voice_Text.amr.
                        draft = Message2.createMessage(draftRecipients, body, true, requester.context, false);
                        draft.messageType = 105;
                        MessageStore.INSTANCE.insertMessage(draft, true, false);
                    } catch (UiException e) {
                        error = e;
                    }
                    // If storing the audio fails, the already inserted draft is still returned; if
                    // creating or inserting failed, null is returned. In both cases the error is
                    // logged and the stream closed.
                    if (error == null) {
                        try {
                            manager.storeAttachment(draft.messageId, stream, "Voice_Text.amr", "audio/amr");
                            return draft;
                        } catch (UiException e) {
                            error = e;
                            result = draft;
                        }
                    }
                    Logger2.errorTagged(TAG, "addDraft:  " + error.toString());
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Logger2.errorTagged(TAG, e);
                    }
                    return result;
                }
            }
            return result;
        }
        String draftRecipients = recipients;
        boolean hasSpans = true;
        Object[] spans;
        // Only AttachmentSpan instances count as spans; a plain CharSequence has none.
        if (messageBody instanceof Spannable) {
            spans = ((Spannable) messageBody).getSpans(0, messageBody.length(), AttachmentSpan.class);
            if (spans == null || spans.length <= 0) {
                hasSpans = false;
            }
        } else {
            spans = null;
            hasSpans = false;
        }
        // A new draft (messageId below 1) with no text and no spans is not created when there are
        // no recipients or the thread id is not 1. For example, recipients with an empty body give
        // null in thread 5 but go on in thread 1.
        if ((TextUtils.isEmpty(recipients) && TextUtils.isEmpty(messageBody) && !hasSpans
                || TextUtils.isEmpty(messageBody) && !hasSpans && threadId != 1L) && messageId < 1L) {
            return null;
        }
        Logger2.infoTagged(TAG, "saveDraft messageId: " + messageId);
        try {
            UInboxManager manager = UInboxManager.getInstance();
            Message2 draft;
            long draftId;
            if (manager != null) {
                int subtype;
                // An id of -1 gets subtype 210, but the checks below also require messageId != -1,
                // so it always gets a new message.
                if (messageId != -1L) {
                    subtype = MessageStore.INSTANCE.getSubtype(messageId);
                } else {
                    subtype = 210;
                }
                // An existing draft with subtype 202 or 210 is reused; media paths no longer
                // referenced by any span are passed to removeAttachments before the body is stored
                // again.
                if (messageId != -1L && (202 == subtype || 210 == subtype)) {
                    manager.removeAttachments(messageId, getOrphanedMediaPaths(spans, messageId));
                }
                // An existing draft is reused, otherwise a new draft message is created
                Message2 created;
                if (messageId != -1L && (202 == subtype || 210 == subtype)) {
                    created = null;
                } else {
                    String newRecipients = 1L == threadId ? null : draftRecipients;
                    manager.ensureInitialized();
                    created = Message2.createMessage(newRecipients, "", true, manager.syncRequester.context, false);
                    MessageStore.INSTANCE.insertMessage(created, true, false);
                }
                if (created != null) {
                    draftId = created.messageId;
                } else {
                    draftId = messageId;
                }
                String text;
                // With spans, the text runs and media are stored by composeDraftBody against
                // draftId, so a freshly created draft receives all attachments.
                if (spans != null && spans.length != 0) {
                    text = composeDraftBody(draftId, messageBody, spans);
                } else {
                    // A freshly created message of type 107 also gets the whole body stored as
                    // file1.txt; the saved text still comes from messageBody.
                    if (created != null && created.messageType == 107) {
                        StringBuilder payload = new StringBuilder();
                        appendTextAttachment(draftId, "file1.txt", messageBody, 0, messageBody.length(), payload);
                    }
                    text = messageBody.toString();
                }
                // One trailing newline is dropped, so "Hi\n\n" is saved as "Hi\n".
                if (!TextUtils.isEmpty(text)) {
                    int last = text.length() - 1;
                    if (text.charAt(last) == '\n') {
                        text = text.substring(0, last);
                    }
                }
                draft = manager.updateDraft(draftId, null, text, recipients);
                Logger2.infoTagged(TAG, "saveDraft after updateDraft");
            } else {
                // Without a manager nothing is saved; draftId equals messageId, so nothing is
                // deleted either, and null is returned.
                draft = null;
                draftId = messageId;
            }
            // When another message served as the base, e.g. messageId 42 with a non-draft subtype,
            // it is removed through deleteDraftMessage once the new draft is saved.
            if (messageId != -1L && messageId != draftId) {
                deleteDraftMessage(messageId);
            }
            return draft;
        } catch (UiException e) {
            Logger2.errorTagged(TAG, e);
            Context context = EncoreApplication.appContext;
            if (context != null) {
                Toast.makeText(context, R.string.saveDraftFailed, Toast.LENGTH_LONG).show();
            }
            return null;
        }
    }
}
