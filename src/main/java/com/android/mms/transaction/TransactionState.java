package com.android.mms.transaction;

import android.net.Uri;

/**
 * Outcome of a transaction and the message it concerns.
 */
public class TransactionState {
    public static final int INITIALIZED = 0;
    public static final int SUCCESS = 1;
    /** RetryScheduler schedules a retry for this state. */
    public static final int FAILED = 2;

    private int mState = INITIALIZED;
    private Uri mContentUri;

    public synchronized int getState() {
        return mState;
    }

    public synchronized void setState(int state) {
        mState = state;
    }

    /**
     * The message's uri; its last segment is the message id.
     */
    public synchronized Uri getContentUri() {
        return mContentUri;
    }

    public synchronized void setContentUri(Uri uri) {
        mContentUri = uri;
    }
}
