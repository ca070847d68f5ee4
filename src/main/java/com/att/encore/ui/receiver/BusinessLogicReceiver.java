/*
 * Routes business-logic broadcasts to the UI. onReceive filters actions and restarts the same
 * intent as a start command for BusinessLogicService, whose handler then calls the package-level
 * notify methods here to fan each event out to registered listeners. Screens register through the
 * static add and remove methods, which share class-level locking with every notify method, so
 * registration and delivery on different threads never interleave. Two lists are kept:
 * deleteListeners receive only messagesDeleted, while listeners receive every other callback.
 */
package com.att.encore.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.att.logger.Log;

import java.util.HashMap;
import java.util.Vector;

/**
 * Represents the business logic broadcast receiver for BLL events
 */
public class BusinessLogicReceiver extends BroadcastReceiver {
	 private final static String TAG = "BusinessLogicReceiver";
	 
	 // List of listeners 
	 private static Vector<BusinessLogicListener> listeners = new Vector<BusinessLogicListener>();
	 /**
	  * Separate from listeners: a screen registered only in listeners never hears messagesDeleted,
	  * and one registered only here hears nothing else.
	  */
	 private static Vector<BusinessLogicListener> deleteListeners = new Vector<BusinessLogicListener>();

	 /**
	  * Maps a message ID to its progress value, read by getSentMessageProgress; an ID with no
	  * entry reads as 0.
	  */
	 private static HashMap<Long, Double> mSentMessagesProgress= new HashMap<Long,Double>();
	 
	/**
	 * The receiver listens to BLL messages and transfers them to UI via independent service
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Null intents and intents without an action are dropped before any comparison, so action
		// is non-null from here on.
		if(intent == null || TextUtils.isEmpty(intent.getAction()))
			return;
		String action = intent.getAction();
		
		Log.i(TAG, "received business " + action);

		// Only these actions, including the system user-present broadcast, are forwarded; any
		// other action is logged and ignored.
		if (action.equals("com.attmessages.tablet.action.UINBOX_UPDATED")
				|| action.equals("com.attmessages.tablet.action.DRAFT_SAVED")
				|| action.equals("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED")
                || action.equals("com.attmessages.tablet.action.SYNC_ERROR")
                || action.equals("com.attmessages.tablet.action.PROGRESS")
                || action.equals("com.attmessages.tablet.action.MESSAGE_SENT")
                || action.equals("com.attmessages.tablet.action.MESSAGE_SENT_ERROR")
                || action.equals("com.attmessages.tablet.action.MESSAGE_SENT_ERROR_ACCESSIBILITY")
                || action.equals(Intent.ACTION_USER_PRESENT)
                || action.equals("com.attmessages.tablet.action.MESSAGES_DELETED")
                || action.equals("com.attmessages.tablet.action.BUBBLE_MENU_CLOSE")
                || action.equals("com.attmessages.tablet.action.BUBBLE_MENU_OPEN")
                || action.equals("com.attmessages.tablet.action.DISMISS_BUBBLE_MENU")) {
			Log.i(TAG, "Broadcast received - " + action);
			// Retargets the received intent at the service explicitly while keeping its action and
			// extras, so onStartCommand dispatches on the same action string.
			intent.setClass(context, BusinessLogicService.class);
			context.startService(intent);
		}
	}
	
	/**
	 * Registers listener implementation that will receive events from BLL.
	 * @param listener The listener
	 */
	public static synchronized void addBusinessLogicListener(BusinessLogicListener listener) {
		// Duplicates are skipped by contains, which compares with equals, so adding the same
		// screen twice still yields one callback per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Find and removes listener
	 * @param listener The listener
	 */
	public static synchronized void removeBusinessLogicListener(BusinessLogicListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Registers listener implementation that will receive events from BLL for delete events.
	 * @param listener The listener
	 */
	public static synchronized void addDeleteListener(BusinessLogicListener listener) {
		if (!deleteListeners.contains(listener)) {
			deleteListeners.add(listener);
		}
	}

	/**
	 * Find and removes listener for delete events
	 * @param listener The listener
	 */
	public static synchronized void removeDeleteListener(BusinessLogicListener listener) {
		deleteListeners.remove(listener);
	}
	
	public static double getSentMessageProgress(long messageId){
		Double percent = mSentMessagesProgress.get(messageId);
		// Returns the stored value through longValue, so a stored 42.7 reads back as 42.0.
		return percent == null ? 0 : percent.longValue();
	}

    /*
        Notify all listeners about different events from BLL
    */
    static synchronized void notifyUinboxUpdated(Intent intent) {
        if (!listeners.isEmpty()) {
            for (BusinessLogicListener boxListener : listeners) {
                boxListener.uinboxUpdated(intent);
            }
        }
    }

    static synchronized void notifyDraftSaved() {
        if (!listeners.isEmpty()) {
            for (BusinessLogicListener boxListener : listeners) {
                boxListener.onDraftSaved();
            }
        }
    }

    static synchronized void notifySentMessageProgress(long messageId, boolean isAutoResend) {
        for (BusinessLogicListener boxListener : listeners) {
            boxListener.messageSendProgress(messageId, isAutoResend);
        }
    }

    static synchronized void notifyMessageSent(long messageId, boolean isAutoResend) {
        for (BusinessLogicListener boxListener : listeners) {
            boxListener.messageSent(messageId, isAutoResend);
        }
    }

    static synchronized void notifyMessageSendError(long messageId, String errMsg) {
        for (BusinessLogicListener boxListener : listeners) {
            boxListener.messageSendError(messageId, errMsg);
        }
    }

    static synchronized void notifyNewMessageReceived(long msgID, boolean SAVE_LIST_POISTION) {
        // Iterates over a copy so a listener that adds or removes itself inside its callback does
        // not change the list being walked.
        Vector<BusinessLogicListener> innerList = (Vector<BusinessLogicListener>) listeners.clone();
        for (BusinessLogicListener boxListener : innerList) {
            boxListener.newMessageReceived(msgID, SAVE_LIST_POISTION);
        }
    }

    static synchronized void notifyMessagesDeleted(boolean res) {
        // Walks a copy of deleteListeners for the same reason and passes the delete result through
        // unchanged.
        Vector<BusinessLogicListener> innerList = (Vector<BusinessLogicListener>) deleteListeners.clone();
        for (BusinessLogicListener boxListener : innerList) {
            boxListener.messagesDeleted(res);
        }
    }

    /**
     * Open and close share one callback, setBubbleMenuOpen, distinguished only by its boolean.
     */
    static synchronized void notifyBubbleMenueOpen() {
        for (BusinessLogicListener boxListener : listeners) {
            boxListener.setBubbleMenuOpen(true);
        }
    }

    static synchronized void notifyBubbleMenueClose() {
        for (BusinessLogicListener boxListener : listeners) {
            boxListener.setBubbleMenuOpen(false);
        }
    }

    /**
     * Reached from the secondary-1 button of the accessibility send-failure dialog in
     * BusinessLogicService.
     */
    static synchronized void notifyThreadSelection(long id) {
        for (BusinessLogicListener boxListener : listeners) {
            boxListener.selectThread(id);
        }
    }
}
