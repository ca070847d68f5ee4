/*
 * Puts one process-wide object in front of a UInboxWrapper. It is created lazily by getInstance,
 * and each operation forwards to the wrapper, most of them after verifyWrapper checks that the
 * manager has not been closed. close releases the wrapper and clears the singleton, so the next
 * getInstance call builds a new manager and wrapper. A reference kept from before close keeps
 * failing the check. sendDraft also rewrites the subject of voice drafts in MessageStore before
 * passing the draft on.
 */
package com.att.ui.model;

import android.content.Context;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.UInboxWrapper;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;

import java.io.InputStream;
import java.util.ArrayList;

public class UInboxManager {
    private static final String TAG = "UInboxManager";
    /**
     * Null until the first getInstance call and again after close.
     */
    private static UInboxManager instance = null;

    private UInboxWrapper mWrapper;

    private UInboxManager(Context context) {
        mWrapper = new UInboxWrapper(context);
    }

    /**
     * Get single instance of UInboxManager.
     */
    public static UInboxManager getInstance(Context context) {
        // Only the context from the call that creates the instance reaches the wrapper; contexts
        // passed on later calls are ignored until close resets the instance.
        if (instance == null)
            instance = new UInboxManager(context);
        return instance;
    }

    // Reset single instance when it was closed
    private static void resetInstance() {
        instance = null;
    }

    /**
     * Get single instance of UInboxManager.
     */
    public static UInboxManager getInstance() {
        // Uses the application context from EncoreApplication, so callers without a Context can
        // still obtain the instance.
        return getInstance(EncoreApplication.getContext());
    }


    /**
     * Close uinbox and free resources
     */
    public void close() {
        // The null check lets close run more than once on the same object without closing the
        // wrapper twice.
        if (mWrapper != null) {
            mWrapper.close();
            mWrapper = null;
        }
        resetInstance();
    }

    /**
     * Throws IllegalStateException once close has cleared the wrapper.
     */
    private void verifyWrapper() {
        if (mWrapper == null)
            throw new IllegalStateException("UInboxManager is closed");
    }

    /**
     * Mark a message as favorite (put a star on a message)
     *
     * @param messageId
     * @param turnOn
     * @throws UInboxException
     */
    public void markAsFavourite(long messageId, boolean turnOn) throws UInboxException {
        verifyWrapper();
        mWrapper.markAsFavourite(messageId, turnOn);
    }

    /**
     * Add new draft.
     *
     * @param destinationAddress
     * @param text
     * @param replyToAll
     * @param proceedToSend
     * @throws UInboxException
     */
    public UMessage addDraft(String destinationAddress, String text, boolean replyToAll, boolean proceedToSend) throws UInboxException {
        verifyWrapper();
        return mWrapper.addDraft(destinationAddress, text, replyToAll, proceedToSend);
    }

    public UMessage addVCalDraft(String destinationAddress, String text, boolean replyToAll, boolean proceedToSend) throws UInboxException {
        verifyWrapper();
        return mWrapper.addVCalDraft(destinationAddress, text, replyToAll, proceedToSend);
    }


    public UMessage addDraftVoiceNote(String destinationAddress, String text, boolean replyToAll, boolean proceedToSend) throws UInboxException {
        verifyWrapper();
        return mWrapper.addDraftVoiceNote(destinationAddress, text, replyToAll, proceedToSend);
    }

    /**
     * @param text
     * @param proceedToSend
     * @param contactPhoneNumbers
     */
    public UMessage updateDraft(long messageId, String text, UMessage msg, boolean proceedToSend, String contactPhoneNumbers)
            throws UInboxException {
        verifyWrapper();
        return mWrapper.updateDraft(messageId, text, msg, proceedToSend, contactPhoneNumbers);
    }

    /**
     * Add attachment to draft
     *
     * @param attachmentStream
     * @throws UInboxException
     */

    public void addAttachementToDraft(long messageId, InputStream attachmentStream, String fileName, String mimeType)
            throws UInboxException {
        verifyWrapper();
        mWrapper.addAttachementToDraft(messageId, attachmentStream, fileName, mimeType);
    }

    public void deleteDraftAttachment(long messageTempId, ArrayList<String> inMessageIdPartNameList) throws UInboxException {
        mWrapper.deleteDraftAttachment(messageTempId, inMessageIdPartNameList);
    }


    /**
     * Send message from draft
     *
     * @throws UInboxException
     */
    public int sendDraft(long messageId, String destinationAddress, String scAddress, boolean replyToAll, boolean isForward, UMessage cachedDraft)
            throws UInboxException {
        verifyWrapper();

        // When no cached draft is passed, it is loaded from MessageStore by id.
        if (cachedDraft == null)
            cachedDraft = MessageStore.getInstance().getMessageByMessageId(messageId);

        // Only voice-message and voicemail drafts get a new subject; other types go to the wrapper
        // with their subject untouched.
        if (cachedDraft.getMessagetType() == UMessage.MESSAGE_TYPE_VOICE_MESSAGE ||
                cachedDraft.getMessagetType() == UMessage.MESSAGE_TYPE_VOICE_MAIL) {

            StringBuilder newSubject = new StringBuilder("");

            // The forward prefix comes first, so a forwarded voicemail gets the subject "FW:
            // Voicemail", and a sent one gets "Voicemail".
            if (isForward)
                newSubject.append("FW: ");

            if (cachedDraft.getMessagetType() == UMessage.MESSAGE_TYPE_VOICE_MESSAGE) {
                newSubject.append("Voicemail");
            } else if (cachedDraft.getMessagetType() == UMessage.MESSAGE_TYPE_VOICE_MAIL) {
                newSubject.append("Voicemail");
            } else {
                newSubject.append("");
            }

            if (isForward) {
                Log.i(TAG, "ALU support --> Change subject of forwarded voice to " + newSubject.toString());
            } else {
                Log.i(TAG, "ALU support --> Change subject of sent voice message to " + newSubject.toString());
            }

            // The subject is written to the store by the draft's own id before the wrapper's
            // sendDraft is called. The cachedDraft object itself is not modified here.
            MessageStore.getInstance().updateMessageSubject(cachedDraft.getId(), newSubject.toString());

        }

        return mWrapper.sendDraft(messageId, destinationAddress, scAddress, replyToAll, isForward, cachedDraft);
    }

    /**
     * Resend message again
     * @param messageId
     * @throws UInboxException
     */
    public int resend(long messageId) throws UInboxException {
        verifyWrapper();
        return mWrapper.resend(messageId);
    }

    /**
     * Retrieve message again
     *
     * @param messageId
     * @throws UInboxException
     */
    public int retrieve(long messageId) throws UInboxException {
        verifyWrapper();
        return mWrapper.retrieve(messageId);
    }

    public void markConversationAsRead(long threadId) throws UInboxException {
        verifyWrapper();
        mWrapper.markThreadAsRead(threadId);
    }

    public void setMessageStatus(long messageId, int status) throws UInboxException {
        verifyWrapper();
        // 400 calls markAsRead with true and 401 with false. Any other status throws
        // UInboxException, and the wrapper is not called.
        if (status == 400)
            mWrapper.markAsRead(messageId, true);
        else if (status == 401)
            mWrapper.markAsRead(messageId, false);
        else throw new UInboxException("invalid message status: " + status);
    }

    public int getConversationFavoritesCount(long threadId) throws UInboxException {
        return mWrapper.getConversationFavoritesCount(threadId);
    }


}
