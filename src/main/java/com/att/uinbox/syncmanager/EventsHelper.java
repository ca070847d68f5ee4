/*
 * Turns send, sync, network and UI events into broadcasts or service starts, and keeps message
 * rows in MessageStore in step with send outcomes. The reportSendStart, reportSendSuccess and
 * reportSendError overloads all end in an array form. For each message id, that form writes the
 * sub type or error type, retrying on SQLiteException, and the success and error forms then
 * broadcast an intent carrying messageId and messageType. Broadcasts in methods with a Context
 * parameter go through that context, and the others go through the application context from
 * EncoreApplication. State that lasts across calls is kept in isSpamNotification, which links
 * sendNewMessageRecieved to the next sendUpdateNotification, and in saved settings for session
 * expiry and network status.
 */
package com.att.uinbox.syncmanager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.utils.SpamUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

import java.util.ArrayList;

/**
 * The key constants below hold the same text as the literal keys the report and progress intents
 * use (for example messageId), but those methods spell the keys out, so changing a constant does
 * not change what is sent.
 */
public class EventsHelper {

	/**
	 * Broadcast Events parameters
	 */
	public static final String MESSAGE_ID = "messageId";
	public static final String MESSAGE_TYPE = "messageType";
	public static final String THREAD_ID = "threadId";
	public static final String ERROR_CODE = "errorCode";
	public static final String RESULT = "result";

	private static final String TAG = "EventsHelper";
	/**
	 * Set when sendNewMessageRecieved sees a spam message outside initial sync; the next
	 * sendUpdateNotification then skips its service start and clears it, so one spam arrival
	 * suppresses exactly one update notification.
	 */
	static boolean isSpamNotification = false;

	/**
	 * Marks a batch of messages as send-in-progress, without the automatic-resend flag.
	 */
	public static void reportSendStart(Context context, long[] messageIds,
			String messageType) {
		reportSendStart(context, messageIds, messageType,
				UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS, false);
	}

	public static void reportSendStart(Context context, long messageId,
			String messageType, int messageSubType) {
		reportSendStart(context, new long[] { messageId }, messageType,
				messageSubType, false);
	}

	public static void reportSendStart(Context context, long messageId,
			String messageType, int messageSubType, boolean isAutomaticResend) {
		reportSendStart(context, new long[] { messageId }, messageType,
				messageSubType, isAutomaticResend);
	}

	/**
	 * All reportSendStart overloads end here; for each id, the 0 percent progress broadcast from
	 * reportProgress is sent before the sub type is written to the database.
	 */
	public static void reportSendStart(Context context, long[] messageIds,
			String messageType, int messageSubType, boolean isAutomaticResend) {
		for (long messageId : messageIds) {
			Log.i(TAG, "report send start for msg " + messageId);
			reportProgress(context, messageIds, messageType, 0,
					isAutomaticResend);
			updateMessageSubType(context, messageId, messageSubType);
		}
	}

	/**
	 * The single-id and array overloads pass error type 0 and, unless it is given,
	 * isAutomaticResend false.
	 */
	public static void reportSendSuccess(Context context, long messageId,
			String messageType, boolean isIncomingMessage) {
		reportSendSuccess(context, new long[] { messageId }, messageType,
				isIncomingMessage, 0, false);
	}

	public static void reportSendSuccess(Context context, long[] messageIds,
			String messageType, boolean isIncomingMessage) {
		reportSendSuccess(context, messageIds, messageType, isIncomingMessage,
				0, false);
	}

	public static void reportSendSuccess(Context context, long messageId,
			String messageType, boolean isIncomingMessage,
			boolean isAutomaticResend) {
		reportSendSuccess(context, new long[] { messageId }, messageType,
				isIncomingMessage, 0, isAutomaticResend);
	}

	/**
	 * For each id, the sub type becomes received for incoming messages and sent otherwise, and
	 * then the error type is written (0 from every wrapper above). Only after that is the sent
	 * broadcast fired, so a listener that reads the row sees the final state unless the retries
	 * gave up.
	 */
	public static void reportSendSuccess(Context context, long[] messageIds,
			String messageType, boolean isIncomingMessage, int errorType,
			boolean isAutomaticResend) {

		for (long messageId : messageIds) {
			Log.i(TAG, "report send success for msg " + messageId);

			// 201 - incoming, 200 - outgoing
			updateMessageSubType(context, messageId,
					isIncomingMessage ? UMessage.MESSAGE_SUBTYPE_RECEIVED
							: UMessage.MESSAGE_SUBTYPE_SEND);
			
			updateMessageErrorType(context, messageId, errorType);

			final Intent sendSuccessIntent = new Intent(
					"com.attmessages.tablet.action.MESSAGE_SENT");
			sendSuccessIntent.putExtra("messageId", messageId);
			sendSuccessIntent.putExtra("messageType", messageType);
			sendSuccessIntent.putExtra("isAutomaticResend", isAutomaticResend);
			context.sendBroadcast(sendSuccessIntent);
		}
	}

	/***
	 * Update the ERROR TYPE / SUBTYPE of a specific message knowing its id
	 * Will try several times in case of SQLiteException
	 * 
	 * @param messageId
	 *            - the id of the message to update
	 * @param messageErrType
	 *            - the new value of the error type
	 */
	private static void updateMessageErrorType(Context context,
			long messageId, int messageErrType) {
		// get messages box
		MessageStore mBox = null;
		// Repeats until MBox reports success. An SQLiteException waits 1s and retries while
		// retries_left >= 0: starting at 4, that allows 6 attempts before giving up. A false
		// return repeats at once and uses a retry too. A UInboxException stops immediately.
		boolean passed = false;
		int retries_left = 4;
		while(!passed) {
			try {
				mBox = MessageStore.getInstance();
				// error types 1 and 4 also reset the sub type and mark the message for refresh
				if (messageErrType == UMessage.MESSAGE_ERROR_SEND_FAILED
						|| messageErrType == UMessage.MESSAGE_ERROR_SEND_HIDDEN_SPAM_FAILED) {
					passed = mBox.updateMessageErrAndSubType(messageId, messageErrType, UMessage.MESSAGE_SUBTYPE_SEND);
					// The row is reread after the update so that a sync flag of 16 is kept; any
					// other flag, or a missing row, is overwritten with 4.
					UMessage message = mBox.getMessageByMessageId(messageId);
					if (message != null) {
						if (message.getSyncFlags() != 16) {
							mBox.updateMessageSyncFlags(messageId, 4);
						}
					} else {
						mBox.updateMessageSyncFlags(messageId, 4);
					}

				} else {
					passed = mBox.updateMessageErrType(messageId,
							messageErrType);
				}
				if (!passed && retries_left-- < 0) {
					break;
				}
			} catch (SQLiteException dbe) {
				// exception occured while DB was occupied - try to update again
				if (retries_left >= 0) {
					retries_left--;
					Log.e("[EventsHelper::updateMessageSubType]",
							"Retrying to update message sub-status for message-id:"
									+ messageId + " sub-status:"
									+ messageErrType + " after Exception:"
									+ dbe);
					// wait for one sec and try again
					try {
						Thread.sleep(1000);
					} catch (InterruptedException iex) {
						// An interrupted wait is only logged; the loop still retries.
						Log.e(TAG, iex);
					}
				} else {
					Log.e("[EventsHelper::updateMessageSubType]",
							"Failed to update message sub-status for message-id:"
									+ messageId + " sub-status:"
									+ messageErrType + " Exception:" + dbe);
					dbe.printStackTrace();
					break;
				}
			} catch (UInboxException uie) {
				Log.e("[EventsHelper::updateMessageSubType]",
						"Failed to update message sub-status for message-id:"
								+ messageId + " sub-status:" + messageErrType);
				uie.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Carries only the thread id, unlike reportSendError, and touches no database row.
	 */
	public static void reportSendErrorForAccessibility(Context context,
			long threadId) {
		Log.i(TAG, "reportSendErrorForAccessibility - threadId " + threadId);
		final Intent sendMessageErrorIntent = new Intent(
				"com.attmessages.tablet.action.MESSAGE_SENT_ERROR_ACCESSIBILITY");
		sendMessageErrorIntent.putExtra(THREAD_ID, threadId);
		context.sendBroadcast(sendMessageErrorIntent);
	}

	/**
	 * The single-id and array wrappers default the error type to 1.
	 */
	public static void reportSendError(Context context, long messageId,
			String messageType, String errorCode) {
		reportSendError(context, new long[] { messageId }, messageType,
				errorCode, 1);
	}

	public static void reportSendError(Context context, long[] messageIds,
			String messageType, String errorCode) {
		reportSendError(context, messageIds, messageType, errorCode,
				1);
	}

	public static void reportSendError(Context context, long messageId,
			String messageType, String errorCode, int erroType) {
		reportSendError(context, new long[] { messageId }, messageType,
				errorCode, erroType);
	}

	/**
	 * For each id, the error type is stored (with retries) before the error broadcast, which
	 * carries the id, type and error code. An empty messageIds array logs the failure but sends
	 * nothing.
	 */
	public static void reportSendError(Context context, long[] messageIds,
			String messageType, String errorCode, int erroType) {
		Log.e("[EventsHelper]", "FAILED Sending " + messageType
				+ " message-id:" + messageIds + " errorcode:" + errorCode);
		for (long messageId : messageIds) {
			Log.i(TAG, "report send error for msg " + messageId);
			updateMessageErrorType(context, messageId, erroType);
			final Intent sendMessageErrorIntent = new Intent(
					"com.attmessages.tablet.action.MESSAGE_SENT_ERROR");
			sendMessageErrorIntent.putExtra("messageId", messageId);
			sendMessageErrorIntent.putExtra("messageType", messageType);
			sendMessageErrorIntent.putExtra("errorCode", errorCode);
			context.sendBroadcast(sendMessageErrorIntent);
		}
	}

	/**
	 * Sends one progress broadcast per id with the same percent and resend flag; nothing is
	 * written to the database.
	 */
	public static void reportProgress(Context context, long[] messageId,
			String messageType, double percent, boolean isAutomaticResend) {
		for (long msgId : messageId) {
			Log.v("[EventsHelper]", "PROGRESS Sending " + messageType
					+ " message-id:" + msgId + " progress " + percent);
			final Intent reportProgressIntent = new Intent(
					"com.attmessages.tablet.action.PROGRESS");
			reportProgressIntent.putExtra("messageId", msgId);
			reportProgressIntent.putExtra("messageType", messageType);
			reportProgressIntent.putExtra("percent", percent);
			reportProgressIntent.putExtra("isAutomaticResend", isAutomaticResend);
			context.sendBroadcast(reportProgressIntent);
		}
	}

	/***
	 * Update the SUBTYPE of a specific message knowing its id Will try several
	 * times in case of SQLiteException
	 * 
	 * @param messageId
	 *            - the id of the message to update
	 * @param messageSubType
	 *            - the new value of SUBTYPE
	 */
	private static void updateMessageSubType(Context context,
			long messageId, int messageSubType) {
		// get messages box
		MessageStore mBox = MessageStore.getInstance();
		// Any call that returns without an SQLiteException counts as success, because the update's
		// own result is not checked. With retries_left at 4, an SQLiteException is retried while
		// the counter is 0 or more: 4, 3, 2, 1 and 0 give five one-second waits, so there are at
		// most six attempts before the loop breaks.
		boolean passed = false;
		int retries_left = 4;
		// UInboxException is caught outside the do-while, so it ends the retries at once.
		try {
			do {
				try {
					mBox.updateMessageSubType(messageId, messageSubType);
					passed = true;
				} catch (SQLiteException dbe) {
					// exception occured while DB was occupied - try to update
					// again
					if (retries_left >= 0) {
						retries_left--;
						Log.e("[EventsHelper::updateMessageSubType]",
								"Retrying to update message sub-status for message-id:"
										+ messageId + " sub-status:"
										+ messageSubType + " after Exception: "
										+ dbe);
						// wait for one sec and try again
						try {
							// An interrupted sleep is ignored, and the next attempt simply starts
							// early.
							Thread.sleep(1000);
						} catch (InterruptedException iex) {
						}
					} else {
						Log.e("[EventsHelper::updateMessageSubType]",
								"Failed to update message sub-status for message-id:"
										+ messageId + " sub-status:"
										+ messageSubType + " Exception: " + dbe);
						break;
					}
				}

			} while (!passed);
		} catch (UInboxException uie) {
			Log.e("[EventsHelper::updateMessageSubType]",
					"Failed to update message sub-status for message-id:"
							+ messageId + " sub-status:" + messageSubType);
			uie.printStackTrace();
		}
	}

	/**
	 * Prints each column of the cursor's current row as text to standard output; it does not move
	 * the cursor, so the caller must position it on a row first.
	 */
	public static void dumpCursor(String TAG, Cursor cursor) {
		System.out.println("[" + TAG + "] --- Cursor record Start: ");
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String columnName = cursor.getColumnName(i);
			String value = cursor.getString(i);
			System.out.println("[" + TAG + "] List : " + columnName + " = "
					+ value);
		}
	}

	/**
	 * Starts the sync service with CONNECTIVITY_SYNC under the synmanager-action extra, while
	 * syncDeviceDataToServerAndViceVersa targets BackgroundSyncManagerRefresh with REFRESH; both
	 * use the same action string and lock on the class.
	 */
	public static synchronized void syncDeviceDataToServer() {
		Log.i("EventsHelper",
				"syncDeviceDataToServer - Send REFRESH intent");
		Log.i("EventsHelper",
				"Sync Reason: EventsHelper->syncDeviceDataToServer");
		final Intent syncIntent = new Intent("com.attmessages.tablet.action.REFRESH");
		syncIntent.setClass(EncoreApplication.getContext(), com.att.bl.managers.syncmanager.SyncService.class);
		syncIntent.putExtra("synmanager-action",
				ExtraSyncManagerActionValues.CONNECTIVITY_SYNC);
		EncoreApplication.getContext().startService(syncIntent);
	}

	public static synchronized void syncDeviceDataToServerAndViceVersa() {
		Log.i("EventsHelper",
				"syncDeviceDataToServerAndViceVersa - Send REFRESH intent");
		Log.i("EventsHelper",
				"Sync Reason: EventsHelper->syncDeviceDataToServerAndViceVersa");
		final Intent syncIntent = new Intent("com.attmessages.tablet.action.REFRESH");
		syncIntent.setClass(EncoreApplication.getContext(), BackgroundSyncManagerRefresh.class);
		syncIntent.putExtra("synmanager-action",
				ExtraSyncManagerActionValues.REFRESH);
		EncoreApplication.getContext().startService(syncIntent);
	}

	/**
	 * Passes null, so the thread-id entry in the broadcast is built from null rather than from a
	 * list of changed threads.
	 */
	public static void sendInboxUpdate() {
		Log.d("EventsHelper", "sendInboxUpdate with null");
		EventsHelper.sendInboxUpdate(null);
	}

	/**
	 * The thread ids are wrapped in a ParcelableLongArray inside a Bundle, and both the bundle
	 * entry and the intent extra use the key threadsIdToRefresh, so receivers unwrap two levels.
	 */
	public static void sendInboxUpdate(ArrayList<Long> changedThreads) {
		Log.d("EventsHelper", "sendInboxUpdate for changedThreads");
		Intent theIntent = new Intent("com.attmessages.tablet.action.UINBOX_UPDATED");
		Bundle threadsIdToRefreshtBundle = new Bundle();
		threadsIdToRefreshtBundle.putParcelable("threadsIdToRefresh",
				new Utils.ParcelableLongArray(changedThreads));
		theIntent.putExtra("threadsIdToRefresh", threadsIdToRefreshtBundle);
		EncoreApplication.getContext().sendBroadcast(theIntent);
	}

	public static void sendDraftSavedBroadcast() {
		Intent theIntent = new Intent("com.attmessages.tablet.action.DRAFT_SAVED");
		EncoreApplication.getContext().sendBroadcast(theIntent);
	}
	
	/**
	 * Uses the same action as sendInboxUpdate but without the thread bundle; updateToFirst is true
	 * for a first send and false for a resend.
	 */
	public static void sendInboxUpdateMessageSent(boolean isResend){
		Log.d("EventsHelper", "sendInboxUpdateMessageSent");
		Intent theIntent = new Intent("com.attmessages.tablet.action.UINBOX_UPDATED");
		theIntent.putExtra("updateToFirst", !isResend);
		EncoreApplication.getContext().sendBroadcast(theIntent);
	}

	public static boolean isPhoneMemoryLow() {
		// TODO: Currently this method reutrns false, this should be ovverided
		// OS level

		return false;

	}

	/**
	 * Every message with sync status 8 is reported as failed through reportSendError (empty type,
	 * error type 1) and has its sync flags set to 4. The code is then saved under session_expired
	 * and broadcast. A UInboxException for one message is logged, and the loop moves on to the
	 * next.
	 */
	public static void sendSessionExpire(int sessionExpireParam, String logText) {

		Log.d("EventHelper sendSessionExpire", logText + " send err code "
				+ sessionExpireParam);

		// mark all message inside the DB that waiting for sync as SENT_FAILED
		MessageStore mBox = MessageStore.getInstance();

		UMessage[] messages = mBox.getMessagesDB()
				.getAllMessagesBySyncStatus(8);
		// A null or empty result skips straight to saving and broadcasting.
		if ((messages != null) && (messages.length != 0)) {
			for (UMessage msg : messages) {
				try {
					EventsHelper.reportSendError(
							EncoreApplication.getContext(),
							msg.getId(), "",
							"connectivity session expired");
					mBox.updateMessageSyncFlags(msg.getId(),
							4);
				} catch (UInboxException e) {

					Log.e("EventsHelper",
							"sendSessionExpire - exception in calling updateMessageSyncFlags ",
							e);
				}
			}
		}

		// Save in Settings
		ATTMessagesSettings.getInstance().saveInSettings(
				"session_expired",
				sessionExpireParam, true);

		// send intent
		Intent theIntent = new Intent("com.attmessages.tablet.action.session_expired");
		theIntent.putExtra("session_expired",
				sessionExpireParam);
		EncoreApplication.getContext().sendBroadcast(theIntent);

	}

	/**
	 * Acts only on change: the stored flags (defaults: network available, no server issue) are
	 * compared with the arguments, and if either differs the broadcast is sent before both are
	 * saved. Example: with stored true/false, a call of (false, false) broadcasts and saves, and
	 * the same call again does nothing.
	 */
	public static void sendNoNetworkNotification(boolean networkAvailable,
			boolean isServerIssue) {
		// Check the current status
		boolean currNetworkState = ATTMessagesSettings.getInstance()
				.getBooleanFromSettings(
						"NetworkAvailable", true);
		boolean currIsServerIssue = ATTMessagesSettings.getInstance()
				.getBooleanFromSettings(
						"NetworkAvailableServerIssue",
						false);
		Log.d("EventsHelper", "@@@ notif sendNoNetworkNotification, networkAvailable = " + networkAvailable + " currNetworkState = " + currNetworkState);

		if (currNetworkState != networkAvailable
				|| isServerIssue != currIsServerIssue) {
			// Send Broadcast
			Intent theIntent = new Intent("com.attmessages.tablet.action.NETWORK_NOTIFICATION");
			theIntent.putExtra("NetworkAvailable",
					networkAvailable);
			theIntent.putExtra("NetworkAvailableServerIssue",
					isServerIssue);
			EncoreApplication.getContext().sendBroadcast(theIntent);

			// Save in Settings
			ATTMessagesSettings.getInstance().saveInSettings(
					"NetworkAvailable", networkAvailable,
					true);
			ATTMessagesSettings.getInstance().saveInSettings(
					"NetworkAvailableServerIssue",
					isServerIssue, true);
		}

	}

	/**
	 * Like reportSendErrorForAccessibility, it uses a key constant rather than a literal for its
	 * extra.
	 */
	public static void sendMessagesDeletedNotification(boolean res) {
		Intent i = new Intent("com.attmessages.tablet.action.MESSAGES_DELETED");
		i.putExtra(RESULT, res);
		EncoreApplication.getContext().sendBroadcast(i);
	}

	/**
	 * Always broadcasts. Outside initial sync it also starts the application's service for a
	 * non-spam message, or for a spam message sets isSpamNotification instead.
	 */
	public static void sendNewMessageRecieved(long msgid,
			boolean updateListPosition, boolean isInitialSync) {
		Log.d("EventsHelper", "sendNewMessageRecieved " + msgid);
		Intent theIntent = new Intent("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED");
		theIntent.putExtra("messageId", msgid);
		theIntent.putExtra("SAVE_LIST_POISTION",
				updateListPosition);
		EncoreApplication.getContext().sendBroadcast(theIntent);
		// notify service that there is a new message
		if(!isInitialSync){
			if (!SpamUtils.isSpamMessageIdExists(msgid)) {
				Intent intentService = new Intent(theIntent.getAction());
				intentService.setClass(EncoreApplication.getContext(),
						EncoreApplication.getInstance().getServiceClass());
				EncoreApplication.getContext().startService(intentService);
			} else {
				isSpamNotification = true;
			}
		}
	}

	/**
	 * Starts the service with the update action unless a spam arrival set the flag; in that case
	 * this call only clears the flag.
	 */
	public static void sendUpdateNotification() {
		if (!isSpamNotification) {
			Intent i = new Intent("com.attmessages.tablet.action.INTENT_MESSAGE_UPDATED");
			Intent intentService = new Intent(i.getAction());
			intentService.setClass(EncoreApplication.getContext(),
					EncoreApplication.getInstance().getServiceClass());
			EncoreApplication.getContext().startService(intentService);
		} else {
			isSpamNotification = false;
		}
	}
	
	/**
	 * The SyncOngoing extra carries the state unchanged, and nothing is stored.
	 */
	public static void sendSyncStateChangedNotification(boolean state) {
		Log.d("EventsHelper", "Sync State Changed: " + state);
		Intent theIntent = new Intent("com.attmessages.tablet.action.SYNC_STATE_NOTIFICATION");
		theIntent.putExtra("SyncOngoing",
				state);
		EncoreApplication.getContext().sendBroadcast(theIntent);
	}

	public static void sendErrorWritingToSd() {
		Log.d("EventsHelper", "Broadcast "
				+ "com.attmessages.tablet.action.ErrorWritingToSdCard");
		Intent i = new Intent("com.attmessages.tablet.action.ErrorWritingToSdCard");
		EncoreApplication.getContext().sendBroadcast(i);
	}

	/**
	 * Open and close are separate actions, so a receiver must register for both.
	 */
	public static void sendBubbleMenuOpen() {
		Log.d("EventsHelper", "sendBubbleMenuOpen");
		Intent theIntent = new Intent(
				"com.attmessages.tablet.action.BUBBLE_MENU_OPEN");
		EncoreApplication.getContext().sendBroadcast(theIntent);

	}

	public static void sendBubbleMenuClose() {
		Log.d("EventsHelper", "sendBubbleMenuClose");
		Intent theIntent = new Intent(
				"com.attmessages.tablet.action.BUBBLE_MENU_CLOSE");
		EncoreApplication.getContext().sendBroadcast(theIntent);

	}

	public static void sendThreadFragmentScroll() {
		Log.d("EventsHelper", "sendThreadFragmentScroll");
		Intent theIntent = new Intent(
				"com.attmessages.tablet.action.THREAD_FRAGMENT_SCROLL");
		EncoreApplication.getContext().sendBroadcast(theIntent);
	}
	
	public static void sendDismissBubbleMenu() {
		Intent theIntent = new Intent("com.attmessages.tablet.action.DISMISS_BUBBLE_MENU");
		EncoreApplication.getContext().sendBroadcast(theIntent);
	}
	
}
