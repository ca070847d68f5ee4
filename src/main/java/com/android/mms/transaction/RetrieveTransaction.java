package com.android.mms.transaction;

import android.content.Context;

/**
 * Kind of transaction that downloads an MMS; the RetryScheduler retries failed ones. The app
 * downloads its MMS through the sync service (RETRIEVE_MSG), so it makes none of these yet.
 */
public abstract class RetrieveTransaction extends Transaction {
    public RetrieveTransaction(Context context, int serviceId, TransactionSettings settings) {
        super(context, serviceId, settings);
    }
}
