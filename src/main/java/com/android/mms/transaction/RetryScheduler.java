package com.android.mms.transaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import com.att.bl.managers.syncmanager.SyncService;
import com.att.logger.Log;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.MessagesTable;
import com.att.uinbox.syncmanager.EventsHelper;

/**
 * Retry scheduler is a run time component. It functions when any pending message transaction
 * fails.
 */
public class RetryScheduler implements Observer {
    private static final String TAG = "RetryScheduler";
    public static final String NATIVE_MMS = "native_mms-";
    private static final boolean LOCAL_LOGV = false;

    /**
     * Created by the first getInstance call; later calls return it and ignore their context.
     */
    private static RetryScheduler sInstance;
    private final Context mContext;

    private RetryScheduler(Context context) {
        mContext = context;
    }

    /**
     * Get RetryScheduler instance to attach a transaction to. RetryScheduler is a 
     * singleton.
     * 
     * @param context
     * @return A RetryScheduler instance. If the instance has not been created, a new  
     *         instance would be created. 
     */
    public static RetryScheduler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RetryScheduler(context);
        }
        return sInstance;
    }

    private boolean isConnected() {
        ConnectivityManager cm =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
        return ni != null && ni.isConnected();
    }

    @Override
    public void update(Observable transaction) {
        try {
            Transaction t = (Transaction) transaction;
            // Other types return here still attached, and the outer finally may still set the
            // alarm.
            if (!(t instanceof RetrieveTransaction || t instanceof ReadRecTransaction ||
                    t instanceof SendTransaction)) {
                return;
            }

            try {
                TransactionState state = t.getState();
                if (state.getState() == TransactionState.FAILED) {
                    Uri uri = state.getContentUri();
                    if (uri != null) {
                        // No alarm here; setRetryAlarm in the outer finally sets one, and only
                        // while MMS data is connected.
                        scheduleRetry(ContentUris.parseId(uri), false);
                    }
                }
            } finally {
                // Detached whatever the outcome, so a transaction reaches this scheduler once.
                t.detach(this);
            }
        } finally {
            if (isConnected()) {
                setRetryAlarm(mContext);
            }
        }
    }

    /**
     * Schedule a retry for one unsuccessful transaction. According to the retry scheme defined,
     * a retry is scheduled if the retry count hasn't reached the retry limit. The retrieve count
     * which records the number of retries has already done is updated. This count will be compared
     * with the retry limit in coming retries.
     *
     * @param msgId         The id of the message which needs to be retried. The message here is
     *                      a pending message.
     * @param shallSetAlarm Whether to set an alarm for the next retry.
     */
    public void scheduleRetry(long msgId, boolean shallSetAlarm) {
        // A null cursor means nothing is updated and no alarm is set.
        Cursor pendingCursor = MessageStore.getInstance().getAllPendingBroadcastMessage(msgId);
        long currentTime = 0;
        boolean messageStatus = true;
        if (pendingCursor != null) {
            try {
                // Only one matching row is handled; zero or several leave the message unchanged.
                if (pendingCursor.getCount() == 1 && pendingCursor.moveToFirst()) {
                    int msgType = pendingCursor
                            .getInt(MessagesTable.MESSAGE_TYPE_COLUMN);
    
                    int retryIndex = pendingCursor.getInt(pendingCursor
                            .getColumnIndex("retry_index"));
    
                    // Raised before the scheme is built so interval and limit use the new count.
                    retryIndex++;
    
                    DefaultRetryScheme scheme = new DefaultRetryScheme(
                            mContext, retryIndex);
                    ContentValues values = new ContentValues(3);
                    currentTime = SystemClock.elapsedRealtime();
                    long dueTime = 0;
    
                    // Only type 3 messages report errors.
                    boolean isRetryDownloading = msgType == 3 ? true
                            : false;
                    // With a limit of 3, stored indexes 0 and 1 get a new due time; stored 2
                    // becomes 3 and gets none.
                    if (retryIndex < scheme.getRetryLimit() && messageStatus) {
                        dueTime = currentTime + scheme.getWaitingInterval();
                        // Set the time of the next retry.
                        values.put("due_time", dueTime);
    
                        if (isRetryDownloading) {
                            EventsHelper.reportSendError(mContext, msgId, "MMS",
                                    "Downloading process is transiently failed", 3); 
                        }
                        
                    } else {
                        // Retry limit reached; give up.
                        if (isRetryDownloading) {
                            EventsHelper.reportSendError(mContext, msgId, "MMS",
                                    "Downloading process is permanently failed", 3);
                        } 
                    }
                    // The count and last try are written in both branches, so retry_index keeps
                    // rising past the limit; due_time is written only below it.
                    values.put("retry_index", retryIndex);
                    values.put("last_try", currentTime);
                    long index = pendingCursor.getLong(MessagesTable.ID_COLUMN);
                    MessageStore.getInstance().updatePendingMsgs(index, values);
    
                    // Past the limit dueTime stays 0, so no alarm is set for the message.
                    if (shallSetAlarm && dueTime != 0) {
                        Log.v(TAG, "scheduleRetry for message " + msgId + " in " + (dueTime - currentTime)
                                + " milliseconds");
    
                        Intent intent = new Intent(mContext, SyncService.class);
                        intent.putExtra("synmanager-action", "RESEND");
                        intent.putExtra("messageId", msgId);
                        // Extras don't tell PendingIntents apart, so the message id is used as the
                        // request code to keep one alarm per message.
                        PendingIntent operation = PendingIntent.getService(mContext, 
                                (int) msgId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        
                        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                        // dueTime comes from elapsedRealtime, so it is set on the boot-relative
                        // clock.
                        am.set(AlarmManager.ELAPSED_REALTIME, dueTime, operation);
                    }
                }
            } finally {
                pendingCursor.close();
            }
        }
    }

    /**
     * Sets an alarm for the first pending message at its due time.
     */
    public static void setRetryAlarm(Context context) {
        // Only the first row is used; the query decides which message that is.
        Cursor c = MessageStore.getInstance().getAllPendingMessage();
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    long dueTime = c.getLong(c
                            .getColumnIndex("due_time"));
                    Intent intent = new Intent(
                            "android.intent.action.ACTION_ONALARM", null, context,
                            TransactionService.class);
                    intent.putExtra("messageId",
                            c.getLong(MessagesTable.ID_COLUMN));
                    // Same action and request code on every call, so this replaces any alarm set
                    // here before.
                    PendingIntent operation = PendingIntent.getService(context,
                            0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager am = (AlarmManager)
                            context.getSystemService(Context.ALARM_SERVICE);
    
                    // due_time is on the boot-relative clock (scheduleRetry sets it from
                    // elapsedRealtime); the alarm does not wake the device.
                    am.set(AlarmManager.ELAPSED_REALTIME, dueTime, operation);
                }
            } finally {
                c.close();
            }
        }
    }

}
