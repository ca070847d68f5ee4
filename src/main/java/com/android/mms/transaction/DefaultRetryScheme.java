package com.android.mms.transaction;

import android.content.Context;

/**
 * Three tries, waiting longer before each: one minute, then five, then fifteen.
 */
public class DefaultRetryScheme extends AbstractRetryScheme {
    private static final long[] WAITING_INTERVALS = {60 * 1000L, 5 * 60 * 1000L, 15 * 60 * 1000L};

    public DefaultRetryScheme(Context context, int retriedTimes) {
        super(retriedTimes);
    }

    /**
     * The wait before the next try, by the number of tries made.
     */
    @Override
    public long getWaitingInterval() {
        int index = Math.max(0, Math.min(mRetriedTimes - 1, WAITING_INTERVALS.length - 1));
        return WAITING_INTERVALS[index];
    }

    @Override
    public int getRetryLimit() {
        return WAITING_INTERVALS.length;
    }
}
