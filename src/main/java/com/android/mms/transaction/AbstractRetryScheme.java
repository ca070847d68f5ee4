/*
 * Holds a retry count for subclasses, which supply the wait before the next retry and the retry
 * limit.
 */
package com.android.mms.transaction;

public abstract class AbstractRetryScheme {
    public static final int OUTGOING = 1;
    public static final int INCOMING = 2;
    
    protected int mRetriedTimes;
    
    public AbstractRetryScheme(int retriedTimes) {
        super();
        this.mRetriedTimes = retriedTimes;
    }

    public abstract long getWaitingInterval();
    
    public abstract int getRetryLimit();
    
}
