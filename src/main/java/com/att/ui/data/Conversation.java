package com.att.ui.data;

import com.att.uinbox.db.UMessage;

import java.util.Vector;

/**
 * One row of the older conversation list: the thread and the values of its last message, as
 * com.att.ui.model.ConversationListManager reads them from the thread cursor.
 */
public class Conversation {
    public long conversationId;
    /** The participants' addresses. */
    public Vector<String> recipients = new Vector<String>();
    public String participants;
    public int unreadMessageCount;
    public int favoriteMessageCount;
    public boolean draftNewMessage;
    public long mAvatarContactId = -1L;

    // the last message of the thread
    public long mLastMsgid;
    public int msgType;
    public int msgStatus;
    public int mSubType;
    public String mSender;
    public String mSnippet;
    public long mDate;
    public int mErrorType;
    public int mAttachmentCount;
    public boolean mHasAttachment;

    /** True when the last message came in (received, or a missed or rejected call). */
    public boolean isIncomingDirection() {
        return UMessage.isIncomingDirection(mSubType);
    }
}
