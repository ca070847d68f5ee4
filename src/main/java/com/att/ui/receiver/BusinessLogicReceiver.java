/*
 * Forwards a fixed set of app broadcasts, plus the platform's user-present broadcast, to
 * BusinessLogicService, and keeps two static registries of MessageEventListener objects. onReceive
 * drops intents without an action, then points matching ones at the service and starts it.
 * notifyUinboxUpdated hands an intent to every registered uinbox listener in registration order.
 * Every registry method is static and synchronized on the class, so adds, removes and
 * notifications from different threads run one at a time.
 */
package com.att.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.att.logger.Logger2;

import java.util.HashMap;
import java.util.Vector;

public class BusinessLogicReceiver extends BroadcastReceiver {
    private static final String INTENT_ACTION_BUBBLE_MENU_CLOSE = "com.attmessages.tablet.action.BUBBLE_MENU_CLOSE";
    private static final String INTENT_ACTION_BUBBLE_MENU_OPEN = "com.attmessages.tablet.action.BUBBLE_MENU_OPEN";
    private static final String INTENT_ACTION_DISMISS_BUBBLE_MENU = "com.attmessages.tablet.action.DISMISS_BUBBLE_MENU";
    private static final String INTENT_ACTION_DRAFT_SAVED = "com.attmessages.tablet.action.DRAFT_SAVED";
    private static final String INTENT_ACTION_MESSAGES_DELETED = "com.attmessages.tablet.action.MESSAGES_DELETED";
    private static final String INTENT_ACTION_MESSAGE_SENT = "com.attmessages.tablet.action.MESSAGE_SENT";
    private static final String INTENT_ACTION_MESSAGE_SENT_ERROR = "com.attmessages.tablet.action.MESSAGE_SENT_ERROR";
    private static final String INTENT_ACTION_MESSAGE_SENT_ERROR_ACCESSIBILITY = "com.attmessages.tablet.action.MESSAGE_SENT_ERROR_ACCESSIBILITY";
    private static final String INTENT_ACTION_NEW_MESSAGE_RECEIVED = "com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED";
    private static final String INTENT_ACTION_PROGRESS = "com.attmessages.tablet.action.PROGRESS";
    private static final String INTENT_ACTION_SYNC_ERROR = "com.attmessages.tablet.action.SYNC_ERROR";
    /**
     * Public, unlike the other actions, so code outside the receiver can refer to it.
     */
    public static final String INTENT_ACTION_UINBOX_UPDATED = "com.attmessages.tablet.action.UINBOX_UPDATED";
    /**
     * Platform broadcast sent when the user unlocks the device; it is forwarded like the app's own
     * actions.
     */
    private static final String INTENT_ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
    private static final String TAG = "BusinessLogicReceiver";
    public static Vector<MessageEventListener> uinboxListeners = new Vector<>();
    public static Vector<MessageEventListener> listeners = new Vector<>();

    static {
        new HashMap<>();
    }

    /**
     * Registering the same listener twice keeps a single entry, so it gets one callback per
     * notification.
     */
    public static synchronized void addUinboxListener(MessageEventListener messageEventListener) {
        if (!uinboxListeners.contains(messageEventListener)) {
            uinboxListeners.add(messageEventListener);
        }
    }

    public static synchronized void addListener(MessageEventListener messageEventListener) {
        if (!listeners.contains(messageEventListener)) {
            listeners.add(messageEventListener);
        }
    }

    /**
     * Removing a listener that is not registered leaves the list unchanged.
     */
    public static synchronized void removeUinboxListener(MessageEventListener messageEventListener) {
        uinboxListeners.remove(messageEventListener);
    }

    public static synchronized void removeListener(MessageEventListener messageEventListener) {
        listeners.remove(messageEventListener);
    }

    /**
     * Calls each uinbox listener on the caller's thread while holding the class lock, so a slow
     * listener delays registration changes from other threads; the plain listeners list is not
     * notified here.
     */
    public static synchronized void notifyUinboxUpdated(Intent intent) {
        Logger2.info(TAG, "notifyUinboxUpdated ");
        if (!uinboxListeners.isEmpty()) {
            for (MessageEventListener messageEventListener : uinboxListeners) {
                messageEventListener.onIntentReceived(intent);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Null intents and intents with a null or empty action are dropped before any comparison,
        // so action.equals is never called on null.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            Logger2.info(TAG, "received business " + action);
            // Exact, case-sensitive match against the thirteen actions; any other action is logged
            // above and not forwarded.
            if (action.equals(INTENT_ACTION_UINBOX_UPDATED) || action.equals(INTENT_ACTION_DRAFT_SAVED) || action.equals(INTENT_ACTION_NEW_MESSAGE_RECEIVED) || action.equals(INTENT_ACTION_SYNC_ERROR) || action.equals(INTENT_ACTION_PROGRESS) || action.equals(INTENT_ACTION_MESSAGE_SENT) || action.equals(INTENT_ACTION_MESSAGE_SENT_ERROR) || action.equals(INTENT_ACTION_MESSAGE_SENT_ERROR_ACCESSIBILITY) || action.equals(INTENT_ACTION_USER_PRESENT) || action.equals(INTENT_ACTION_MESSAGES_DELETED) || action.equals(INTENT_ACTION_BUBBLE_MENU_CLOSE) || action.equals(INTENT_ACTION_BUBBLE_MENU_OPEN) || action.equals(INTENT_ACTION_DISMISS_BUBBLE_MENU)) {
                Logger2.info(TAG, "Broadcast received - " + action);
                // setClass makes the intent explicit for the service while keeping its action and
                // extras, so the service sees the original broadcast.
                intent.setClass(context, BusinessLogicService.class);
                // From Android 8.0 (API 26) a background app must start services with
                // startForegroundService, and the started service has to call startForeground
                // shortly afterwards; older versions use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
            }
        }
    }
}
