/*
 * Turns an incoming intent into an array of message ids, then either defers the whole batch until
 * the device is connected or sends each id through its own SendTransaction. IntentService handles
 * intents one at a time on its worker thread. The sends of one intent therefore finish before the
 * next intent starts, and mServiceId is only touched from that thread.
 */
package com.android.mms.transaction;

import android.app.IntentService;
import android.content.Intent;

import com.att.logger.Log;
import com.att.uinbox.mms.ConnectivityMonitor;
import com.google.android.mms.pdu.PduHeaders;

/**
 * Sends pending MMS: the one a retry alarm names (ACTION_ONALARM, "messageId") or those handed
 * over when data came back (ACTION_SEND_UMESSAGE, "messageIDs", TransactionType send request).
 * Without a connection the messages wait for one through MmsSystemEventReceiver.
 */
public class TransactionService extends IntentService {
    private static final String TAG = "TransactionService";
    public static final String ACTION_ONALARM = "android.intent.action.ACTION_ONALARM";
    public static final String ACTION_SEND_UMESSAGE = "android.intent.action.ACTION_SEND_UMESSAGE";

    /**
     * Counter of service ids handed to transactions. It starts at zero, so the first transaction
     * gets 1, and it lasts only as long as this service instance.
     */
    private int mServiceId;

    public TransactionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        long[] messageIds = null;
        if (ACTION_ONALARM.equals(intent.getAction())) {
            // A missing extra gives -1, which the check below rejects; id 0 is accepted.
            long messageId = intent.getLongExtra("messageId", -1L);
            if (messageId >= 0) {
                messageIds = new long[]{messageId};
            }
        } else if (ACTION_SEND_UMESSAGE.equals(intent.getAction())
                && intent.getIntExtra("TransactionType", 0) == PduHeaders.MESSAGE_TYPE_SEND_REQ) {
            // Only a send-request type is taken. Any other type, or no type at all (read as 0),
            // leaves messageIds null and the intent is dropped.
            messageIds = intent.getLongArrayExtra("messageIDs");
        }
        // An unknown action, a missing extra or an empty array all end here with nothing sent.
        if (messageIds == null || messageIds.length == 0) {
            return;
        }
        if (!ConnectivityMonitor.isConnected()) {
            Log.v(TAG, "no connection, " + messageIds.length + " MMS wait for one");
            // The whole batch is handed over at once, and nothing is sent in this call.
            MmsSystemEventReceiver.registerForConnectionStateChanges(getApplicationContext(), messageIds);
            return;
        }
        // One settings object is shared by every transaction of this batch.
        TransactionSettings settings = new TransactionSettings();
        for (long messageId : messageIds) {
            // Each process call runs on this worker thread, so messages go out one after another
            // in array order. A send that ends FAILED does not stop the loop.
            new SendTransaction(this, ++mServiceId, settings, messageId).process();
        }
    }
}
