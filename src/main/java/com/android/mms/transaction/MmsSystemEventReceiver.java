package com.android.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.att.encore.EncoreApplication;
import com.att.eol.EolManager;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.LoginController;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.util.PduCache;

/**
 * This is basically a BroadcastReceiver with some added methods that are used
 * to register for/unregister from connection state change intents.
 */
public class MmsSystemEventReceiver extends BroadcastReceiver {
    private static final String TAG = "MmsSystemEventReceiver";
    // Made on the first broadcast: the manifest's instance may be created before the application.
    private EolManager mEolManager;

    private static MmsSystemEventReceiver sMmsSystemEventReceiver;

    /**
     * Starts the transaction service to send all pending messages, if any.
     */
    private static void wakeUpService(Context context) {
        Log.v(TAG, "wakeUpService: start transaction service ...");

        // Null means nothing is pending; the receiver then stays registered and no service starts.
        long[] messageIds = MessageStore.getInstance().getAllPandingMessageIds(false);
        if (messageIds != null) {
            // Unregister before starting the service so later CONNECTED broadcasts don't start it
            // again for these messages.
            unRegisterForConnectionStateChanges(context);

            Intent intent = new Intent(context, TransactionService.class);
            intent.setAction("android.intent.action.ACTION_SEND_UMESSAGE");
            intent.putExtra("messageIDs", messageIds);
            intent.putExtra("TransactionType", PduHeaders.MESSAGE_TYPE_SEND_REQ);

            context.startService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (mEolManager == null) {
            mEolManager = new EolManager();
        }
        // After end of life every broadcast is ignored, boot included.
        if (mEolManager.isAfterEol()) {
            Log.d(TAG, "after EOL, aborting");
        } else {
            
            // 200 is a successful login, 400 the default when no status is stored
            boolean loggedIn = ATTMessagesSettings.getInstance().getLongFromSettings(
                    "loginStatus", LoginController.LOGIN_NOT_ACCEPTED) == LoginController.LOGIN_OK;

            // Broadcasts arriving while not logged in are dropped without a log entry.
            if (loggedIn) {
                Log.v(TAG, "Intent received: " + intent);
                String action = intent.getAction();

                if (action.equals("android.intent.action.CONTENT_CHANGED")) {
                    // The hint is set so abortBroadcast is accepted here; the abort keeps
                    // lower-priority receivers from getting this broadcast.
                    setOrderedHint(true);
                    abortBroadcast();
                    Uri changedUri = intent.getParcelableExtra("deleted_contents");
                    PduCache.getInstance().purge(changedUri);
                } else if (action
                        .equals("android.intent.action.ANY_DATA_STATE")) {
                    String state = intent.getStringExtra("state");
                    Log.v(TAG, "ANY_DATA_STATE event received: " + state);

                    // Only CONNECTED sends pending messages; other states are just logged.
                    if (state.equals("CONNECTED")) {
                        wakeUpService(context);
                    }
                } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    Log.i(TAG, "++received BOOT_COMPLETED");
    
                    // The boot intent itself is retargeted, so its action reaches the notification
                    // service.
                    intent.setClass(context, EncoreApplication.getInstance().getServiceClass());
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Register for intents that the MMS Transaction Service needs in order to
     * process pending messages. The messages are referred to by IDs here and
     * their error type is reset.
     */
    public static void registerForConnectionStateChanges(Context context, long[] ids) {
        // Unregistering first keeps the shared receiver from being registered twice.
        unRegisterForConnectionStateChanges(context);

        // ids must not be null. A failed error-type reset is skipped and the loop goes on.
        for (int i = 0; i < ids.length; i++) {
            try {
                MessageStore.getInstance().updateMessageErrType(ids[i], -1);
            } catch (UInboxException e) {
                // Do nothing
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ANY_DATA_STATE");

        Log.v(TAG, "registerForConnectionStateChanges");

        // One shared instance, so unRegisterForConnectionStateChanges can remove what was
        // registered here.
        if (sMmsSystemEventReceiver == null) {
            sMmsSystemEventReceiver = new MmsSystemEventReceiver();
        }

        context.registerReceiver(sMmsSystemEventReceiver, intentFilter);
    }

    /**
     * Callable whether or not the receiver was ever registered; nothing happens if it was never
     * created.
     */
    public static void unRegisterForConnectionStateChanges(Context context) {
        Log.v(TAG, "unRegisterForConnectionStateChanges");

        if (sMmsSystemEventReceiver != null) {
            try {
                context.unregisterReceiver(sMmsSystemEventReceiver);
            } catch (IllegalArgumentException e) {
                // The receiver was not registered; nothing to undo.
            }
        }
    }
}
