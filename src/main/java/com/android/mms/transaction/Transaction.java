package com.android.mms.transaction;

import android.content.Context;

/**
 * One MMS operation of the TransactionService. When it ends it sets its state and tells its
 * observers (the RetryScheduler schedules a retry of a failed one).
 */
public abstract class Transaction extends Observable {
    protected final Context mContext;
    protected final int mServiceId;
    protected final TransactionSettings mTransactionSettings;
    protected final TransactionState mTransactionState = new TransactionState();

    public Transaction(Context context, int serviceId, TransactionSettings settings) {
        mContext = context;
        mServiceId = serviceId;
        mTransactionSettings = settings;
    }

    public TransactionState getState() {
        return mTransactionState;
    }

    public abstract void process();

    public abstract int getType();

    /**
     * The message this transaction works on, or -1 for none.
     */
    public abstract long getMessageId();
}
