package com.android.mms.transaction;

import android.content.Context;

/**
 * Kind of transaction that sends a read report; the RetryScheduler retries failed ones. The app
 * syncs read states through its server, so it makes none of these yet.
 */
public abstract class ReadRecTransaction extends Transaction {
    public ReadRecTransaction(Context context, int serviceId, TransactionSettings settings) {
        super(context, serviceId, settings);
    }
}
