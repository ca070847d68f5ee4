/*
 * Represents a transaction for a content location that is tied to the RetryScheduler singleton
 * when it is built. process hands the work to a fresh thread whose run consults the roaming
 * settings and the telephony data state, then logs a failure. getType and getMessageId return
 * fixed values.
 */
package com.android.mms.transaction;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.att.logger.Log;
import com.att.uinbox.mms.NetworkConnectivityManager;

public class NotificationTransaction extends Transaction implements Runnable {
    private static final boolean LOCAL_LOGV = false;
    private static final String TAG = "NotificationTransaction";
    private Uri mUri;
    private String mContentLocation;

    public NotificationTransaction(Context context, int serviceId, TransactionSettings connectionSettings, String contentLocation) {
        super(context, serviceId, connectionSettings);
        mContentLocation = contentLocation;

        // Attach the transaction to the instance of RetryScheduler.
        attach(RetryScheduler.getInstance(context));
    }

    @Override
    public void process() {
        // Each call starts its own thread and returns at once, so callers cannot wait on the
        // result of run.
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Neither check changes the outcome; the transaction always fails.
        if (NetworkConnectivityManager.isNetworkRoaming(mContext) && !NetworkConnectivityManager.getDataOnRoamingEnabled(mContext)) {
        }

        TelephonyManager tm =
            (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getDataState() == TelephonyManager.DATA_SUSPENDED) {
        }

        Log.e(TAG, "NotificationTransaction failed.");
    }

    @Override
    public int getType() {
        // RetryScheduler.update returns early for this class, acting only on retrieve, read-report
        // and send transactions.
        return 0;
    }

    @Override
    public long getMessageId() {
        return -1;
    }

}
