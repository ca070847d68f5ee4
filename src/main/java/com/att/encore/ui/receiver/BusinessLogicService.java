/*
 * Turns forwarded business-logic intents into listener callbacks on the handler's looper.
 * onStartCommand reads each action's extras, copies them into a Bundle under the same key names
 * and posts a Message with a matching code to mHandler. handleMessage unpacks that Bundle and
 * calls the matching BusinessLogicReceiver notify method, so listeners run from a later handler
 * pass rather than inside the start command. The accessibility send-failure action skips the
 * handler and shows a dialog at once, and the dismiss action closes the shared bubble popup menu
 * instead of notifying listeners.
 */
package com.att.encore.ui.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.att.android.tablet.attmessages.R;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.encore.EncoreApplication;
import com.att.encore.bubbles.BubblePopupMenu;
import com.att.logger.Log;
import com.att.ui.screen.AlertDlg;
import com.att.ui.screen.AlertDlgInterface;

public class BusinessLogicService extends Service {

	/**
	 * Logs under the receiver's tag, so entries from both classes appear together under one tag
	 * filter.
	 */
	private final static String TAG = "BusinessLogicReceiver";

	/**
	 * RESULT is used both on the incoming intent and in the handler bundle, while ERROR_MESSAGE is
	 * only the handler-side key; the intent supplies the error text under errorCode.
	 */
	private static final String RESULT = "result";
	private static final String ERROR_MESSAGE = "errMsg";

	/**
	 * Handler message codes set in onStartCommand and matched in handleMessage; values must stay
	 * distinct because the switch dispatches on them alone.
	 */
	private static final int UINBOX_UPDATED = 1;
	private static final int NEW_MESSAGE_RECEIVED = 2;
	private static final int MESSAGE_PROGRESS = 3;
	private static final int MESSAGE_SENT = 4;
	private static final int MESSAGE_SENT_ERROR = 5;
	private static final int ACTION_USER_PRESENT = 6;
	private static final int DELETE_COMPLETED = 9;
	private static final int INTENT_SYNC_ERROR = 10;
    private static final int BUBBLE_MENU_OPEN = 11;
    private static final int BUBBLE_MENU_CLOSE = 12;
	private static final int DISMISS_BUBBLE_MENU = 13;
	private static final int DRAFT_SAVED = 14;

	private static boolean resend = true;

	/**
	 * Created with the no-argument constructor while the service is constructed, so it binds to
	 * that thread's looper, which for a service is the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data;
			long msgId;
			boolean noNotify,  ignoreCompositionMode;
			Bundle threadsIdToRefresh;
			switch (msg.what) {
			case UINBOX_UPDATED:
				Intent intent = new Intent();
				data = msg.getData();
				// Missing values fall back to -1 and false, matching the defaults onStartCommand
				// already applied, and the rebuilt intent carries the same four extra names
				// listeners read.
				msgId = data.getLong("messageId", -1);
				noNotify = data.getBoolean("updateToFirst", false);
				ignoreCompositionMode = data.getBoolean("ignoreCompositionMode", false);
				// The nested bundle was stored with putBundle; reading it as a Parcelable and
				// casting back returns that Bundle, or null if the intent had none.
				threadsIdToRefresh =  (Bundle)data.getParcelable("threadsIdToRefresh"); 
				intent.putExtra("messageId", msgId);
				intent.putExtra("updateToFirst", noNotify);
				intent.putExtra("ignoreCompositionMode", ignoreCompositionMode);
				intent.putExtra("threadsIdToRefresh", threadsIdToRefresh);
				BusinessLogicReceiver.notifyUinboxUpdated(intent);
				break;
			case NEW_MESSAGE_RECEIVED:
				data = msg.getData();
				msgId = data.getLong("messageId");
				boolean SAVE_LIST_POISTION = data.getBoolean("SAVE_LIST_POISTION");
				BusinessLogicReceiver.notifyNewMessageReceived(msgId, SAVE_LIST_POISTION);
				break;
			case MESSAGE_PROGRESS:
				data = msg.getData();
				msgId = data.getLong("messageId");
				boolean isAutomaticResend = data.getBoolean("isAutomaticResend",false);
				BusinessLogicReceiver.notifySentMessageProgress(msgId, isAutomaticResend);
				break;
			case MESSAGE_SENT:
				data = msg.getData();
				msgId = data.getLong("messageId");
				boolean isAutResend = data.getBoolean("isAutomaticResend",false);
				BusinessLogicReceiver.notifyMessageSent(msgId, isAutResend);
				break;
			case MESSAGE_SENT_ERROR:
				data = msg.getData();
				String errMsg = data.getString(ERROR_MESSAGE);
				msgId = data.getLong("messageId");
				BusinessLogicReceiver.notifyMessageSendError(msgId, errMsg);
				break;
			case ACTION_USER_PRESENT:
				// For user-present, listeners get null instead of an intent, so every
				// uinboxUpdated implementation must accept a null argument.
				BusinessLogicReceiver.notifyUinboxUpdated(null);
				break;
			case DELETE_COMPLETED:
				data = msg.getData();
				// getBoolean without a default yields false for an absent key, but onStartCommand
				// always puts RESULT.
				boolean result = data.getBoolean(RESULT);
				BusinessLogicReceiver.notifyMessagesDeleted(result);
				break;
			case BUBBLE_MENU_OPEN:
				BusinessLogicReceiver.notifyBubbleMenueOpen();
				break;
			case BUBBLE_MENU_CLOSE:
				BusinessLogicReceiver.notifyBubbleMenueClose();
				break;
			case DISMISS_BUBBLE_MENU:
				// Acts on the popup menu obtained with the application context rather than
				// notifying listeners.
				BubblePopupMenu.getInstance(EncoreApplication.getInstance().getApplicationContext()).dismiss();
				break;
				case DRAFT_SAVED:
					BusinessLogicReceiver.notifyDraftSaved();
					break;
			default:
				Log.w(TAG,
						"switch case statment in method enterRecipientBoxState() do nothing because it didnt find compatible case");
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart can deliver a null intent, so the call returns without posting
		// anything.
		if (intent == null) {
			Log.i(TAG, "onStartCommand method, intent is null. Exit without handling. ");
			return Service.START_STICKY_COMPATIBILITY;
		}

		String action = intent.getAction();
		Log.i(TAG, "received business " + action);

		if(TextUtils.isEmpty(action)) {
			Log.i(TAG, "onStartCommand method, action is null. Exit without handling. ");
			return Service.START_STICKY_COMPATIBILITY;
		}

		// This branch passes messageId -1 through when the extra is missing, unlike the
		// send-status branches below, which drop negative IDs.
		if (action.equals("com.attmessages.tablet.action.UINBOX_UPDATED")) {
			Log.i(TAG, "received UINBOX_UPDATED");
			long msgId = intent.getLongExtra(
					"messageId", -1);
			boolean noNotify = intent.getBooleanExtra(
					"updateToFirst", false);
			boolean ignoreCompositionMode = intent.getBooleanExtra(
					"ignoreCompositionMode", false);
			Bundle bundle = (Bundle)intent.getParcelableExtra("threadsIdToRefresh"); 
			Bundle dataLong = new Bundle();
			dataLong.putLong("messageId", msgId);
			dataLong.putBoolean("updateToFirst", noNotify);
			dataLong.putBoolean("ignoreCompositionMode", ignoreCompositionMode);
			dataLong.putBundle("threadsIdToRefresh", bundle);
			Message msg = mHandler.obtainMessage(UINBOX_UPDATED);
			msg.setData(dataLong);
			mHandler.sendMessage(msg);
			Log.i(TAG, "received UINBOX_UPDATED");
		}
		else if (action.equals("com.attmessages.tablet.action.DRAFT_SAVED")){
			Message msg = mHandler.obtainMessage(DRAFT_SAVED);
			mHandler.sendMessage(msg);
		}
		else if (action.equals("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED")) {
			Log.i(TAG, "received NEW_MESSAGE_RECEIVEDD");
			long msgId = intent.getLongExtra(
					"messageId", -1);

			// Likewise forwards -1 and false when these extras are absent.
			boolean SAVE_LIST_POISTION = intent.getBooleanExtra(
					"SAVE_LIST_POISTION", false);

			Bundle data = new Bundle();
			data.putLong("messageId", msgId);
			data.putBoolean("SAVE_LIST_POISTION", SAVE_LIST_POISTION);
			Message msg = mHandler.obtainMessage(NEW_MESSAGE_RECEIVED);
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else if (action.equals("com.attmessages.tablet.action.SYNC_ERROR")) {
			Log.i(TAG, "received UINBOX_SYNC_ERROR");
			String strMessage = intent
					.getStringExtra("errorMessage");
			Bundle dataStr = new Bundle();
			dataStr.putString("errorMessage",
					strMessage);
			Message msg = mHandler.obtainMessage(INTENT_SYNC_ERROR);
			msg.setData(dataStr);
			mHandler.sendMessage(msg);
		} else if (action.equals("com.attmessages.tablet.action.PROGRESS")) {
			long msgId = intent.getLongExtra(
					"messageId", -1);
			boolean isAutomaticResend = intent.getBooleanExtra("isAutomaticResend", false);
			// The logged percent is the constant 0; no percentage extra is read.
			Log.i(TAG, "received UINBOX_PROGRESS messageId=" + msgId + " percent=" + 0);
			// Negative IDs, including the -1 default for a missing extra, are dropped, so progress
			// listeners only see IDs of 0 or more.
			if (msgId >= 0) {
				Bundle data = new Bundle();
				data.putLong("messageId", msgId);
				data.putBoolean("isAutomaticResend",isAutomaticResend);
				
				Message msg = mHandler.obtainMessage(MESSAGE_PROGRESS);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} else if (action.equals("com.attmessages.tablet.action.MESSAGE_SENT")) {
			long msgId = intent.getLongExtra(
					"messageId", -1);
			boolean isAutomaticResend = intent.getBooleanExtra("isAutomaticResend", false);
			Log.i(TAG, "received UINBOX_MESSAGE_SENT, messageId=" + msgId);
			if (msgId >= 0) {
				Message msg = mHandler.obtainMessage(MESSAGE_SENT);
				Bundle data = new Bundle();
				data.putLong("messageId", msgId);
				data.putBoolean("isAutomaticResend", isAutomaticResend);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} else if (action.equals("com.attmessages.tablet.action.MESSAGE_SENT_ERROR")) {
			long msgId = intent.getLongExtra(
					"messageId", -1);
			// The error text arrives under errorCode and is re-keyed to ERROR_MESSAGE for the
			// handler.
			String errMsg = intent
					.getStringExtra("errorCode");
			Log.i(TAG, "received UINBOX_MESSAGE_SEND_ERROR, messageId=" + msgId
					+ " errorMsg=" + errMsg);
			if (msgId >= 0) {
				Message msg = mHandler.obtainMessage(MESSAGE_SENT_ERROR);
				Bundle data = new Bundle();
				data.putLong("messageId", msgId);
				data.putString(ERROR_MESSAGE, errMsg);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} else if (action.equals("com.attmessages.tablet.action.MESSAGE_SENT_ERROR_ACCESSIBILITY")) {
            // Shown directly from onStartCommand and only while accessibility is active; otherwise
            // the action is ignored. A missing threadId yields -1, which is still passed on.
            if(AccessibilityUtils.isAccessibilityActivated()){
				long threadId = intent.getLongExtra("threadId", -1);
				displaySendFailDialog(threadId);
			}
		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			// Posts only while resend is true; the message carries no data.
			if (resend) {
				Log.i(TAG, "received android.intent.action.USER_PRESENT");
				Message msg = mHandler.obtainMessage(ACTION_USER_PRESENT);
				mHandler.sendMessage(msg);
			}
		} else if (action.equals("com.attmessages.tablet.action.MESSAGES_DELETED")) {
			// A missing result extra counts as success.
			boolean result = intent.getBooleanExtra(RESULT, true);
			Message msg = mHandler.obtainMessage(DELETE_COMPLETED);
			Bundle bundle = new Bundle();
			bundle.putBoolean(RESULT, result);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}else if (action.equals("com.attmessages.tablet.action.BUBBLE_MENU_OPEN")) {
			Message msg = mHandler.obtainMessage(BUBBLE_MENU_OPEN);
			Bundle bundle = new Bundle();
			// The empty bundle carries nothing; the open and close codes alone decide the boolean
			// listeners receive.
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}else if (action.equals("com.attmessages.tablet.action.BUBBLE_MENU_CLOSE")) {
			Message msg = mHandler.obtainMessage(BUBBLE_MENU_CLOSE);
			Bundle bundle = new Bundle();
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else if (action.equals("com.attmessages.tablet.action.DISMISS_BUBBLE_MENU")) {
			Message msg = mHandler.obtainMessage(DISMISS_BUBBLE_MENU);
			Bundle bundle = new Bundle();
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		// Every path, including the early exits, returns the sticky-compatibility start mode.
		return Service.START_STICKY_COMPATIBILITY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns no interface; the receiver reaches this service through startService.
		return null;
	}


	/**
	 * Builds an AlertDlg on the application's current activity. Only the secondary-1 callback
	 * acts, asking listeners through notifyThreadSelection to select the failed message's thread;
	 * the other two callbacks are empty.
	 */
	private void displaySendFailDialog(final long threadId) {
		try {
			AlertDlg dlg = new AlertDlg(EncoreApplication.instance.currentActivity, R.string.accessibility_dlg_title, R.string.accessibility_dlg_send_fail_msg, 0, R.string.accessibility_dlg_send_fail_dismiss_btn, R.string.accessibility_dlg_send_fail_go_to_msg_btn, 0,
					new AlertDlgInterface() {
						@Override
						public void handleSecondary2Button(View v, boolean checkBoxIsChecked) {
						}

						@Override
						public void handleSecondary1Button(View v, boolean checkBoxIsChecked) {
							Log.v(TAG, "Go to message - Thread id " + threadId);
							BusinessLogicReceiver.notifyThreadSelection(threadId);
						}

						@Override
						public void handlePrimaryButton(View v, boolean checkBoxIsChecked) {
						}
					});
			dlg.show();
			Log.v(TAG, "show displaySendFailDialog");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
