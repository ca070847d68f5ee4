/*
 * Loads one stored message by id, passes it to the app's sender and records the outcome in the
 * transaction state before telling observers. The content uri and the final state are both set
 * before notifyObservers, so observers that read the state during update see the finished result.
 * The message id is fixed when the object is built and reported through getMessageId.
 */
package com.android.mms.transaction;

import android.content.ContentUris;
import android.content.Context;

import com.att.bl.managers.syncmanager.MmsSender;
import com.att.logger.Log;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.MessagesContentProvider;
import com.google.android.mms.pdu.PduHeaders;

/**
 * Sends a stored MMS again through the app's MMS sender, on the calling thread. A failed send is
 * left to the RetryScheduler, which is attached from the start.
 */
public class SendTransaction extends Transaction {
    private static final String TAG = "SendTransaction";
    private final long mMessageId;

    public SendTransaction(Context context, int serviceId, TransactionSettings settings, long messageId) {
        super(context, serviceId, settings);
        mMessageId = messageId;
        // Attaching in the constructor, before process can run, means even the first failure
        // reaches the scheduler.
        attach(RetryScheduler.getInstance(context));
    }

    @Override
    public void process() {
        Message2 message = MessageStore.getInstance().getMessageById(mMessageId);
        // A message missing from the store counts as not sent, so it is marked FAILED just like a
        // send that failed.
        boolean sent = false;
        if (message != null) {
            sent = new MmsSender().sendMessage(mContext, message, true);
        }
        Log.v(TAG, "message " + mMessageId + (sent ? " sent" : " not sent"));
        // Built from the provider's content uri plus the id; for example, id 42 gives a uri ending
        // in /42.
        mTransactionState.setContentUri(ContentUris.withAppendedId(MessagesContentProvider.CONTENT_URI, mMessageId));
        mTransactionState.setState(sent ? TransactionState.SUCCESS : TransactionState.FAILED);
        // Observer updates run on this same thread, after the state is final.
        notifyObservers();
    }

    @Override
    public int getType() {
        return PduHeaders.MESSAGE_TYPE_SEND_REQ;
    }

    @Override
    public long getMessageId() {
        return mMessageId;
    }
}
