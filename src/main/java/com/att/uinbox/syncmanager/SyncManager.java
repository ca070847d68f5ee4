/*
 * Turns intents that carry a "synmanager-action" extra into Action objects, runs them on the
 * calling thread, and chooses which controller sends a message. performIntentAction asks the
 * nested ActionFactory for an action, attaches a listener that forwards unread and inbox change
 * events to the listener last passed to setListener, and runs it. The controllers map given to the
 * constructor is stored in a static field. The static router and several nested actions look
 * controllers up in it by name ("Sms", "Mms", "CallLog", "MetaSwitch"), so it stays null until a
 * SyncManager is built. The actions update MBox rows and sync flags, call the MetaSwitch
 * controller, schedule resend alarms and split broadcasts. Deletion purges and the connectivity
 * sync lock on SyncService.class.
 */
package com.att.uinbox.syncmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.model.ContactsManager;
import com.att.ui.utils.SpamUtils;
import com.att.ui.utils.Utils;
import com.att.ui.utils.ValidateNumbers;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.MessagesTable;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.EncoreHTTPRequestHandlerException;
import com.att.uinbox.metaswitch.HTTPRequestHandler;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.att.uinbox.mms.NetworkConnectivityManager;
import com.att.uinbox.syncmanager.actions.Action;
import com.att.uinbox.syncmanager.actions.ResendAction;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Holds per-instance listener and factory state; the controller map and the retry PendingIntent
 * are static, so all instances share them.
 */
public class SyncManager {
	private static final int MAX_LENGTH_SMS_MESSAGE = 1024;
	static final String TAG = "SyncManager";
	
	/**
	 * Starts as the null listener so that actions run before setListener still have a target to
	 * notify. actionListener reads this field on every event, so a later setListener also
	 * redirects actions created earlier.
	 */
	Action.Listener syncManagerListener = Action.Listener.nullListener;
	/**
	 * Static, so every instance and the nested factory see the same value. MessageSendFailedAction
	 * writes it on a first failure and ResendAction reads it back through the resend context; it
	 * stays null until a first failure has been handled.
	 */
	private static PendingIntent mRetryOperation;
	ActionFactory actionFactory = new ActionFactory();
	
	// Forwards the actions' notifications to the currently set listener
	Action.Listener actionListener = new Action.Listener() {
		
		@Override
		public void unreadMessagesChanged() {
			syncManagerListener.unreadMessagesChanged();
		}
		
		@Override
		public void uInboxChanged() {
			syncManagerListener.uInboxChanged();
			
		}
	};
	
	/**
	 * Stores a non-empty text body as an extra text/plain attachment named enclong.txt and raises
	 * the in-memory attachment count by one; null or empty text adds nothing. The new count
	 * reaches the database only when the caller puts it into its update values, as both callers
	 * below do.
	 */
	private static void addTextToMessageAsAttach(UMessage message) {
		if (message.getText() != null && message.getText().length() > 0) {
			MBox.getInstance().addTextAttachment(
					new StringBuffer(message.getText()), message.getId(), -1,
					"text/plain", "enclong.txt");
			message.setAttachmentCount(message.getAttachmentCount() + 1);
		}
	}	
	/**
	 * Picks the controller for an outgoing message and, on most paths, rewrites its type, send
	 * type and deposit type, both on the object and in MBox, through one updateMessage call.
	 * allRecipients tells whether a multi-recipient message goes out as one send to all. Example:
	 * a single-recipient type 101 with no attachments and unset types ends in the last branch,
	 * gets 101/101 and the "Sms" controller. A multi-recipient type 101 without allRecipients gets
	 * send type 109 on the object and also the "Sms" controller.
	 */
	public static IController getResponsibleControllerForMessage(
			UMessage message, boolean allRecipients, MBox mbox) {
		
		long messageId = message.getId();
		int messageType = message.getMessagetType();
		int msgSendType = message.getMessageSendType();

		// A message whose send and deposit types are both already set is routed by its send type
		// alone, with nothing written back. A send type outside these cases falls through to the
		// full selection below.
		if ((msgSendType != -1)
				&& (message.getMessageDepositType() != -1)) {
			switch (msgSendType) {

			case 101:
			case 109:
				return controllers.get("Sms");

			case 104:
				return controllers.get("CallLog");

			case 102:
			case 106:
			case 107:
				return controllers.get("Mms");
			
			//ALU support --> using MMS controller for all voice types (mail, message and broadcast)	
			case 100:
			case 105:
			case 108:
				Log.i(TAG, "ALU support --> using MMS controller for all voice types (mail, message and broadcast");
				return controllers.get("Mms");	
			}
		}

		// updateValues gathers every column change for this message, so each branch writes them in
		// a single updateMessage call.
		boolean hasAttachments = message.getAttachmentCount() > 0 ? true : false;
		ContentValues updateValues = new ContentValues();

		// An SMS with attachments is handled as an MMS
		if ((messageType == 101) && hasAttachments) {
			// The promotion lives only in memory and in updateValues until a later branch writes
			// it. With attachments present, every branch that can still be reached does write
			// them.
			messageType = 102;
			message.setMessagetType(102);
			updateValues.put("messagetype", 102);
		}

		// Continue with the controller selection mechanism.
		// The case in which the original message type is voice is handled here
		if (messageType == 104) {
			// Type 104 is always written back here, even when nothing else changed. The message
			// goes to the "CallLog" controller whatever its recipients or attachments.
			message.setMessageSendType(104);
			message.setMessageDepositType(104);
			updateValues
					.put("message_send_type", 104);
			updateValues.put("message_deposit_type",
					104);
			mbox.updateMessage(messageId, updateValues);
			return controllers.get("CallLog");
		}

		boolean multirecipients = message.isMultiRecipients();
		int numberOfTextMessages = 0;
		if (messageType == 101) {
			numberOfTextMessages = SMSController.calculateSMSCountForText(message);
		}
		Log.d(TAG, "numberOfTextMessages " + numberOfTextMessages);
		//if selected to send to all 
		if (multirecipients && allRecipients) {

			// With allRecipients the message becomes a single 107 send to everyone through the
			// "Mms" controller, whatever its type, except 104, which was handled above.
			message.setMessageSendType(107);
			message.setMessageDepositType(107);
			
			//make sure sms text is saved as a text file before sending
			if((messageType == 101))
			{
				// Reached only for a type 101 without attachments, since one with attachments was
				// already turned into 102 above. A non-empty text becomes its only attachment, so
				// the count written below goes from 0 to 1.
				addTextToMessageAsAttach(message);
			}

			updateValues.put("message_send_type",
					107);
			updateValues.put("message_deposit_type",
					107);
		
			updateValues.put("attchmentcount", message.getAttachmentCount());
			mbox.updateMessage(messageId, updateValues);
			return controllers.get("Mms");
		}

		// getText() must not be null from here on; the length feeds only the log line below.
		int messageLen = message.getText().length();

		// Not a "Send To All Recipients" send scenario
		if (multirecipients) {
			// Support for messages that have to be broadcasted as SMS
			if (messageType == 101) {
				// A multi-recipient SMS not sent to all is marked 109 on the object.
				// SendDraftAction checks that in-memory 109 to split it into one SMS per
				// recipient.
				message.setMessageSendType(109);
				message.setMessageDepositType(109);

				updateValues.put("message_send_type",
						106);
				updateValues.put("message_deposit_type",
						109);
				updateValues.put("attchmentcount", message.getAttachmentCount());
				mbox.updateMessage(messageId, updateValues);
				return controllers.get("Sms");
			} else {
				// Support for messages that have to be broadcasted as MMS
				message.setMessageSendType(106);
				// Any other multi-recipient type becomes a 106 broadcast and goes to the "Mms"
				// controller, with no split done here.
				message.setMessageDepositType(106);
				updateValues.put("message_send_type",
						106);
				updateValues.put("message_deposit_type",
						106);
				updateValues.put("attchmentcount", message.getAttachmentCount());
				mbox.updateMessage(messageId, updateValues);
				return controllers.get("Mms");
			}

		}


        Log.d(TAG, "hasAttachments " + hasAttachments);

		// A single recipient with attachments is always sent and stored as 102 through "Mms".
		if (hasAttachments) {
			Log.d(TAG, "messageLen " + messageLen + ">= MAX_LENGTH_SMS_MESSAGE " + MAX_LENGTH_SMS_MESSAGE);
			if (messageType == 101) {
				Log.d(TAG, "messageType UMessage.MESSAGE_TYPE_SMS");
				addTextToMessageAsAttach(message);
			}
			Log.d(TAG, "setMessageDepositType as MESSAGE_TYPE_MMS" );
			Log.d(TAG, "setMessageSendType as MESSAGE_TYPE_MMS" );
			message.setMessageDepositType(102);
			message.setMessageSendType(102);

			updateValues.put("message_send_type", 102);
			updateValues.put("message_deposit_type",
					102);
			updateValues.put("attchmentcount", message.getAttachmentCount());
			mbox.updateMessage(messageId, updateValues);
			return controllers.get("Mms");
		}

		else if (!hasAttachments
				&& (messageType == 102
						|| messageType == 107 || messageType == 106)) {
			// MMS or broadcast message without attachments
			return controllers.get("Mms");
		}
		else {

			// Single-recipient messages of any remaining type without attachments are sent as 101
			// through "Sms".
			Log.d(TAG,"---setMessageDepositType as MESSAGE_TYPE_SMS" );
			Log.d(TAG, "---setMessageSendType as MESSAGE_TYPE_SMS"  );

			message.setMessageSendType(101);
			message.setMessageDepositType(101);

			updateValues.put("message_send_type", 101);
			updateValues.put("message_deposit_type",
					101);
			mbox.updateMessage(messageId, updateValues);
			return controllers.get("Sms");
		}

		
	}
	
	/**
	 * Static so that the static router and the static nested actions can look controllers up by
	 * name. Each constructor call replaces it, so the map of the most recently built SyncManager
	 * serves all instances.
	 */
	private static Map<String, IController> controllers;
	
	public SyncManager(Map<String, IController> controllers) {
		SyncManager.controllers = controllers;
	}
	
	/**
	 * Runs the built action synchronously on the caller's thread. An intent with a missing or
	 * unknown action name yields null and does nothing. The forwarding listener is attached before
	 * run, so every fire call inside the action reaches syncManagerListener.
	 */
	public void performIntentAction(Intent intent){
		Action action = actionFactory.createAction(intent);
		if (action != null) {
			action.setListener(actionListener);
			action.run();
		}
	}
	
	public void setListener(Action.Listener listener) {
		this.syncManagerListener = listener;
	}
	
	/**
	 * Builds actions from intents and holds the static helpers they share: MBox access, failure
	 * tracking kept in preferences, alarm cancellation, broadcast splitting and the deletion
	 * purge.
	 */
	private static class ActionFactory {

		private static PendingIntent getRetryPrndingIntent() {
			return mRetryOperation;
		}

		/**
		 * A failure counts as recorded while the key "SENT_FAILED_" plus the id exists in the
		 * default shared preferences; for id 42 that key is "SENT_FAILED_42".
		 * MessageSendFailedAction adds it on the first failure and removes it on the second.
		 */
		private static boolean failedToSendMessage(long messageId) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(EncoreApplication.getContext());
			boolean isFailed = pref.contains("SENT_FAILED_" + messageId);
			return isFailed;
		}

		private static void cancelAlarm(PendingIntent retryPrndingIntent) {
			AlarmManager am = (AlarmManager) EncoreApplication.getContext()
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(retryPrndingIntent);
		}

		private static MBox getMbox() {
			return MBox.getInstance();
		}

		private static void reportSendError(long messageId, String type,
				String errorMessage) {
			EventsHelper.reportSendError(EncoreApplication.getContext(),
					messageId, type, errorMessage);
		}

		private static boolean isNetworkOn() {
			return NetworkConnectivityManager
					.isNetworkOn(EncoreApplication.getContext());
		}

		/**
		 * Builds a bracketed list of double-quoted ids for the server request, skipping null
		 * entries. For ["a", null, "b"] the buffer grows to ["a","b", and the trailing comma is
		 * then replaced, giving ["a","b"].
		 */
		private static String toCommaSeperatedArray(
				ArrayList<String> messagesBackEndIds) {
			StringBuffer requestContentStringBuffer;
			requestContentStringBuffer = new StringBuffer("[");
			for (String backEndId : messagesBackEndIds) {
				if (backEndId != null) {
					requestContentStringBuffer.append('"');
					requestContentStringBuffer.append(backEndId);
					requestContentStringBuffer.append("\",");
				}
			}
			requestContentStringBuffer.setCharAt(requestContentStringBuffer
					.length() - 1, ']');

			String string = requestContentStringBuffer.toString();
			return string;
		}

		// Returns true when the retrieval could not be started
		private static boolean retrieveMessage(long messageId, Action action) {
			Log.i(TAG, "Message id to retrieve=" + messageId);
			boolean failed;
			failed = false;
			MBox mbox = MBox.getInstance();
			UMessage message = mbox.getMessageByMessageId(messageId);
			if (message != null) {
				try {
					// Before the network call, the row and the in-memory message get error type 3
					// and a subtype chosen by direction: 207 for incoming, 209 otherwise.
					// Listeners are then told, so they see the new state before retrieval starts.
					// Only UInboxException counts as a failure here; other exceptions leave this
					// method.
					int subType = message.isIncomingDirection() ? 207
							: 209;
					mbox.updateMessageErrType(messageId,
							3);
					mbox.updateMessageSubType(messageId, subType);
					message.setErrorType(3);
					message.setSubType(subType);
					action.fireUInboxChanged();
					MetaSwitchController metaSwitchController = MetaSwitchController
							.init();
					metaSwitchController.retriveMessage(
							EncoreApplication.getContext(), message);
					failed = false;
				} catch (UInboxException e) {
					failed = true;
					Log.e(TAG, e);
				}
			} else {
				failed = true;
				Log.e(TAG, "Message ID is not in Database" + messageId);
			}
			return failed;
		}

		private static void updateDefaultNumber(UMessage msg) {
			ContactsManager contactsManager = ContactsManager.getInstance();
			contactsManager.updateDefaultNum(EncoreApplication.getContext(), msg);
		}

		/**
		 * Purges rows already marked as deleted: all of them when messageIDs is null, otherwise
		 * only the listed ones are fetched. With deleteFromServer, the MetaSwitch controller must
		 * report success before anything is removed locally. A server failure therefore keeps the
		 * marked rows for a later pass, such as the first step of the connectivity sync.
		 */
		private static void deleteAllMarkAsDeletedMessages(
				boolean deleteFromServer, ArrayList<Long> messageIDs) {
			// Shares the SyncService.class lock with invokeConnectivitySync. Java monitors are
			// reentrant, so the call made from inside that sync does not block itself.
			synchronized (SyncService.class) {
				Log.i(TAG, "deleteMarkAsDeletedMessages");
				UMessage[] allMarkedAsDeletedMessages;
				MBox mbox = MBox.getInstance();
		
				if (messageIDs == null) {
					allMarkedAsDeletedMessages = mbox
							.getAllMarkedAsDeletedMessages();
				} else {
					allMarkedAsDeletedMessages = mbox
							.getMarkAsDeletedMessagesById(messageIDs);
				}
		
				if ((allMarkedAsDeletedMessages == null)
						|| (allMarkedAsDeletedMessages.length == 0)) {
					Log.i(TAG, "deleteMarkAsDeletedMessages"
							+ " -> No messages to Delete.");
					return;
				}
		
				boolean hasErrors = false;
				if (deleteFromServer) {
					hasErrors = false;
					MetaSwitchController metaSwitchController = (MetaSwitchController) controllers
							.get("MetaSwitch");
					hasErrors = metaSwitchController.deleteEntries(
							EncoreApplication.getContext(),
							allMarkedAsDeletedMessages) == false;
				}
		
				// Local purge errors are logged and swallowed, so callers carry on and still fire
				// their change notifications.
				try {
					if (!hasErrors){
						mbox.deleteAllMarkAsDeletedMessages();
					}
				} catch (Exception e) {
					Log.e(TAG, "SyncService.deleteAllMarkAsDeletedMessages()",
							"failed to delete all marked as deleted messages, exception",
							e);
				}
			}
		}

		/**
		 * Delegates with -1 as the native id; the overload chain ends with deletedOriginalMessage
		 * set to true.
		 */
		private static UMessage[] splitBroadcastSMSMessage(
				UMessage broadcastSMSMessage) throws UInboxException {
			return splitBroadcastMessage(broadcastSMSMessage, -1);
		}

		private static UMessage[] splitBroadcastMessage(
				UMessage broadcastMessage, long broadcastMMSMessageNativeID)
				throws UInboxException {
			return splitBroadcastMessage(broadcastMessage,
					broadcastMMSMessageNativeID, true);
		}

		/**
		 * Splits a broadcast into one stored message per distinct recipient and returns them as
		 * read back from MBox. A message whose type and send type do not form a broadcast pair
		 * comes back alone in a one-element array, with nothing written. Example: type 101, send
		 * type 109 and recipients "555,666,555" yield two new messages, each related to the
		 * original. The original is then updated with status 403 and flag 2.
		 */
		private static UMessage[] splitBroadcastMessage(
				UMessage broadcastMessage, long broadcastMMSMessageNativeID,
				boolean deletedOriginalMessage) throws UInboxException {
			UMessage[] separatedMessages;

			int broadcastMessageType = broadcastMessage.getMessagetType();
			int broadcastMessageSendType = broadcastMessage.getMessageSendType();

			// Pairs that get split: voice types 100 or 105 with send type 108 or 106, type 102
			// with 106, and type 101 with 109 or 106. Any other message type also passes these
			// checks and is split.
			boolean isInvalidVoiceMessage = (broadcastMessageType == 100 || broadcastMessageType == 105)
					&& (broadcastMessageSendType != 108 && broadcastMessageSendType != 106);
			boolean isInvalidMMSMessage = broadcastMessageType == 102
					&& broadcastMessageSendType != 106;
			boolean isInvalidSMSMessage = broadcastMessageType == 101
					&& broadcastMessageSendType != 109
					&& broadcastMessageSendType != 106;

			if (isInvalidVoiceMessage || isInvalidMMSMessage
					|| isInvalidSMSMessage) {
				separatedMessages = new UMessage[1];
				separatedMessages[0] = broadcastMessage;
				return separatedMessages;
			}

			MBox mBox;
			mBox = MBox.getInstance();

			String messageRecipients;
			messageRecipients = broadcastMessage.getRecipients();

			String[] recipients;

			recipients = getUniqRecepientsList(messageRecipients);

			separatedMessages = new UMessage[recipients.length];
			for (int position = 0; position < recipients.length; position++) {
				UMessage currentRecipientMessage;
				currentRecipientMessage = new UMessage();
				currentRecipientMessage.setRecipients(recipients[position]);
				currentRecipientMessage.setMessagetType(broadcastMessageType);
				if (broadcastMessageSendType == 109) {
					broadcastMessageSendType = 101;
				} else if (broadcastMessageSendType == 106) {
					broadcastMessageSendType = 102;
				} else {
					broadcastMessageSendType = broadcastMessageType;
				}
				currentRecipientMessage
						.setMessageSendType(broadcastMessageSendType);

				//ALU support --> using MMS controller for sending broadcast voice message
				if (currentRecipientMessage.getMessageSendType() == 105) {

					Log.i(TAG, "ALU support --> using MMS controller for sending broadcast voice message");
					currentRecipientMessage
						.setMessageDepositType(102);

					currentRecipientMessage.setRelatedId(currentRecipientMessage
						.getId());
				}
				else{
					currentRecipientMessage
						.setMessageDepositType(currentRecipientMessage
						.getMessageSendType());

					// The copy points back to the broadcast original through its related id.
					currentRecipientMessage.setRelatedId(broadcastMessage.getId());
				}

				currentRecipientMessage.setSender(broadcastMessage.getSender());
				currentRecipientMessage
						.setSubType(broadcastMessage.getSubType());

				currentRecipientMessage.setMessageStatus(broadcastMessage
						.getMessageStatus());
				// Copies start with no sync flags, while text, status, favourite flag, thumbnail,
				// modification time, call duration and error type follow the original.
				currentRecipientMessage.setSyncFlags(0);
				currentRecipientMessage
						.setFavourite(broadcastMessage.isFavourite());
				currentRecipientMessage.setText(broadcastMessage.getText());
				currentRecipientMessage.setThumbnail(broadcastMessage
						.getThumbnail());
				currentRecipientMessage.setModified(broadcastMessage
						.getModified().getTime());

				currentRecipientMessage.setCallDuration(broadcastMessage
						.getCallDuration());
				currentRecipientMessage.setErrorType(broadcastMessage.getErrorType());

				currentRecipientMessage.setSourceAddresss(broadcastMessage.getSourceAddress());

				long currentRecipientMessageID;
				currentRecipientMessageID = mBox.createMessage(
						currentRecipientMessage, true, false).getId();

				// Attachments are copied for every type other than 101, and for a 101 that carries
				// attachments; a plain-text SMS copy keeps only its text.
				if ((broadcastMessageType != 101)
						|| (broadcastMessage.getAttachmentCount() > 0)) {
					duplicateMessageAttachments(mBox, broadcastMessage,
							currentRecipientMessageID);
				}

				// Each returned element is the stored row read back, so it carries its new id. The
				// source address is then set again on that fresh object.
				separatedMessages[position] = mBox
						.getMessageByMessageId(currentRecipientMessageID);
				
				separatedMessages[position].setSourceAddresss(broadcastMessage.getSourceAddress());
			}

			// The only path into this overload passes true, so the original is always updated once
			// every copy exists.
			if (deletedOriginalMessage) {
				mBox.updateMessageStatusAndClearSyncFlag(
						broadcastMessage.getId(),
						403, 2);
			}
			return separatedMessages;
		}

		//Remove duplicate recipients.
		private static String[] getUniqRecepientsList(String messageRecipients) {
			String[] recipients;
			// Splits on commas only, with no trimming, so "555" and " 555" stay distinct. The
			// HashSet keeps no order, so "555,666,555" gives two recipients in either order, and
			// the copies may be created in a different order from the original list.
			recipients = messageRecipients.split(",");
			
			Set<String> s = new HashSet<String>();
			for (String recipient : recipients) {
				s.add(recipient);
			}
			recipients = s.toArray(new String[s.size()]);
			return recipients;
		}

		/**
		 * Copies every attachment file of the broadcast onto the new message id. It reads column 3
		 * as the file path, column 4 as the MIME type and column 6 as the native file name. A
		 * failure on one attachment is logged and the loop moves on, so one unreadable file does
		 * not stop the others.
		 */
		private static void duplicateMessageAttachments(MBox mBox,
				UMessage broadcastMMSMessage, long currentRecipientMessageID)
				throws UInboxException {
			FileInputStream attachmentFileInputStream = null;
			Cursor broadcastMessageAttachments = null;
			
			try {
				broadcastMessageAttachments = mBox
						.getAllAttachments(broadcastMMSMessage.getId());
			
				if (broadcastMessageAttachments.moveToFirst()) {
					do {
						try {
							String attachmentApplicationStorageURL;
							String attachmentNativeStorageFileName;
							String attachmentMimeType;
							File attachmentFile;
							
							attachmentApplicationStorageURL = broadcastMessageAttachments
									.getString(3);
			
							attachmentNativeStorageFileName = broadcastMessageAttachments
									.getString(6);
			
							attachmentMimeType = broadcastMessageAttachments
									.getString(4);
							
							attachmentFile = new File(
									attachmentApplicationStorageURL);
							attachmentFileInputStream = new FileInputStream(
									attachmentFile);
			
							mBox.createAttachment(attachmentFileInputStream,
									currentRecipientMessageID,
									broadcastMMSMessage.getNativeId(),
									attachmentMimeType,
									901,
									attachmentNativeStorageFileName);
			
						} catch (Throwable e) {
							Log.e(TAG, "splitBroadcastMessage() - an error has occurred - "
											+ e);
						}
					} while (broadcastMessageAttachments.moveToNext());
				}
			} finally {
				// Errors while closing are only logged, so the method returns normally once the
				// copy loop has finished.
				try {
					if (attachmentFileInputStream != null) {
						attachmentFileInputStream.close();
					}
			
					if (broadcastMessageAttachments != null) {
						broadcastMessageAttachments.close();
					}
				} catch (Throwable e) {
					Log.e(TAG, "SyncService.duplicateMMSAttachments() - could not release resources.");
				}
			}
		}

		private static void handleScreenStateOnEvent() {
			NetworkConnectivityManager.hasInternetAccess();
		}

		/**
		 * Maps the "synmanager-action" extra to one Action, reading the extras that action needs.
		 * A missing or unrecognised name returns null, as does a server-delete intent with neither
		 * bundle. Most id extras default to -1 when absent, which the read and favourite actions
		 * treat as a no-op; SENT_FAILED defaults to 0.
		 */
		public Action createAction(Intent intent) {
			
			Action action = null;
			
			final String actionDescription = intent.getStringExtra("synmanager-action");
			Log.w(TAG, "onHandleIntent. action=" + actionDescription);
			{
				Log.v(TAG, "syncManager " + intent.getAction());

				//SENT_FAILED
				if ("SENT_FAILED".equals(actionDescription)) {
					long messageId = intent.getLongExtra("messageId", 0);
					action = new MessageSendFailedAction(messageId);
	
				//SET_MESSAGE_READ_STATE
				} else if ("SET_MESSAGE_READ_STATE".equals(actionDescription)) {
					long messageId = intent.getLongExtra("messageId", -1);
					String isRead = intent.getStringExtra("isRead");
					action = new SetMessageReadStateAction(isRead, messageId);
				
				//SET_THREAD_READ_STATE	
				} else if ("SET_THREAD_READ_STATE".equals(actionDescription)) {
					long threadId = intent.getLongExtra("threadId", -1);
					
					action = new SetThreadReadStateAction(threadId);
				
				// SET_MESSAGE_FAVORITE_STATE
				} else if ("SET_MESSAGE_FAVORITE_STATE".equals(actionDescription)) {
					long messageId = intent.getLongExtra("messageId", -1);
					String isFavorite = intent.getStringExtra("isFavorite");
					
					action = new SetMessageFavoriteStateAction(messageId, isFavorite);
				// MARK_AS_DELETED
				} else if ("MARK_AS_DELETED".equals(actionDescription)) {
					// Unlike the server variant below, this branch checks nothing for absence. The
					// bundle, its wrapper and both string extras must be present, or a
					// NullPointerException ends createAction.
					Bundle bundle = intent.getParcelableExtra("idsToMarkAsDeleted");
					Utils.ParcelableLongArray idsToMarkAsDeletedParamWrapper = bundle.getParcelable("idsToMarkAsDeleted");
					ArrayList<Long> ids = idsToMarkAsDeletedParamWrapper.getLongArrayList();
					boolean markFavoriteMessages = intent.getStringExtra("markFavoriteMessagesAsDeleted").
							equals(ExtraBooleanValues.TRUE);
					boolean isThreadsMode = intent.getStringExtra("areThreadsToBeMarkedAsDeleted").
							equals(ExtraBooleanValues.TRUE);
					action = new MarkAsDeletedAction(markFavoriteMessages, isThreadsMode, ids);
				
				
				//MARK_AS_DELETED_FROM_SERVER
				} else if ("MARK_AS_DELETED_FROM_SERVER".equals(actionDescription)) {
					// Two forms are accepted: local message ids under "idsToMarkAsDeleted", or
					// backend indexes under "backendIdsIndexToDelete" together with a prefix
					// string. The first form wins when both are present.
					Bundle bundle = (Bundle)intent.getParcelableExtra("idsToMarkAsDeleted");
					if (bundle != null)  {
						Utils.ParcelableLongArray idsToMarkAsDeletedParamWrapper = 
								(Utils.ParcelableLongArray)bundle.getParcelable("idsToMarkAsDeleted");
						ArrayList<Long> ids = idsToMarkAsDeletedParamWrapper.getLongArrayList();
						action = new MarkMessagesAsDeletedAction(ids);
					} else {
						bundle = (Bundle)intent.getParcelableExtra("backendIdsIndexToDelete");
						if (bundle != null) {
							Utils.ParcelableLongArray idsToMarkAsDeletedParamWrapper = 
									(Utils.ParcelableLongArray)bundle.getParcelable("backendIdsIndexToDelete");
							ArrayList<Long> ids = idsToMarkAsDeletedParamWrapper.getLongArrayList();
							String prefix = intent.getStringExtra("backendIdsPrefixToDelete");
							action = new MarkSegmentedMessagesAsDeletedAction(ids, prefix);
						}
					}
				//SEND_DRAFT	
				} else if ("SEND_DRAFT".equals(actionDescription)) {
					Log.i("----send message");
					intent.putExtra("updateToFirst", true);

					long messageId = intent.getLongExtra("messageId", -1);
					// replyToAll defaults to true when the extra is absent, so a multi-recipient
					// draft goes out as a single send to all unless the intent says otherwise.
					boolean replyToAll = intent.getBooleanExtra("replyToAll", true);
					String destinationAddress = intent.getStringExtra("destinationAddress");
					String sourceAddress = intent.getStringExtra("scAddress");
	
					action = new SendDraftAction(messageId, sourceAddress, destinationAddress, replyToAll);
	
				//RESEND
				} else if ("RESEND".equals(actionDescription)) {
					long messageId = intent.getLongExtra("messageId", -1);
					String sourceAddress = intent.getStringExtra("scAddress");
					
					// The resend action reaches the factory's static helpers only through this
					// context.
					action = new ResendAction(createResendActionContext(), messageId, sourceAddress);
	
				//CONNECTIVITY SYNC	
				} else if ("CONNECTIVITY_SYNC".equals(actionDescription)) {
	
					action = new ConnectivitySyncAction();
	
				//RETRIEVE_MSG	
				} else if ("RETRIEVE_MSG".equals(actionDescription)) {
					long messageId = intent.getLongExtra("messageId", -1);
					action = new RetrieveMessageAction(messageId);
	
				//SCREEN_STATE_ON	
				} else if ("SCREEN_STATE_ON".equals(actionDescription)) {
					action = new ScreenStateOnAction();	
				}
				// SEGMENT MESSAGES
				else if ("set_segment_favorite_state".equals(actionDescription)) {
					// The segment actions work on backend id strings and talk to the server
					// directly, without reading MBox.
					boolean areFavorite = intent.getBooleanExtra("isFavorite", false);
					ArrayList<String>backendIds = intent.getStringArrayListExtra("ids_to_mark_as_favorites");
					action = new SetSegmentFavoriteStateAction(backendIds, areFavorite);
					
				} else if ("set_segment_delete_state".equals(actionDescription)) {
					ArrayList<String> messagesBackEndIds = 
							intent.getStringArrayListExtra("idsToMarkAsDeleted");
					action = new SetSegmentDeleteStateAction(messagesBackEndIds);
				}
				
			}
			return action;
		}

		/**
		 * Adapter that exposes the factory's private static helpers to ResendAction; each method
		 * forwards its arguments unchanged.
		 */
		private ResendAction.ActionContext createResendActionContext() {
			return new ResendAction.ActionContext() {

				@Override
				public PendingIntent getRetryPrndingIntent() {
					return ActionFactory.getRetryPrndingIntent();
				}

				@Override
				public boolean failedToSendMessage(long messageId) {
					return ActionFactory.failedToSendMessage(messageId);
				}

				@Override
				public void cancelAlarm(PendingIntent retryPrndingIntent) {
					ActionFactory.cancelAlarm(retryPrndingIntent);
				}

				@Override
				public void reportSendError(long messageId, String type,
						String errorMessage) {
					ActionFactory.reportSendError(messageId, type, errorMessage);

				}

				@Override
				public MBox getMbox() {
					return ActionFactory.getMbox();
				}

				@Override
				public void updateDefaultNumber(UMessage msg) {
					ActionFactory.updateDefaultNumber(msg);
				}

				@Override
				public boolean isNetworkOn() {
					return ActionFactory.isNetworkOn();
				}

			};
		}

		/**
		 * Posts a favourite or unfavourite request for the listed backend ids to the server
		 * session endpoint. No local row changes and no listener is notified; a request failure is
		 * only printed.
		 */
		private static final class SetSegmentFavoriteStateAction extends Action {
			private final ArrayList<String> backendIds;
			private final boolean areFavorite;

			private SetSegmentFavoriteStateAction(
					ArrayList<String> backendIds, boolean areFavorite) {
				this.backendIds = backendIds;
				this.areFavorite = areFavorite;
				
			}

			@Override
			public void run() {
				markSegmentedMessageFavoritState(backendIds, areFavorite);
				
			}

			private void markSegmentedMessageFavoritState(ArrayList<String> backendIds, boolean areFavorite) {
				MultipartEntity requestEntity;
				String backendIdsStr = toCommaSeperatedArray(backendIds);
				// The flag picks the MarkFavorite or MarkUnfavorite action name, which is sent
				// together with the bracketed id list.
				requestEntity = HTTPRequestHandler.buildMultiPartEntity(areFavorite?"SubscriberMessageAction?action=MarkFavorite":
					"SubscriberMessageAction?action=MarkUnfavorite", backendIdsStr);
				try {
					LoginController.getInstance().handlePost(
					ATTMessagesSettings.getInstance().getMetaSwitchURIFromSettings()
					+ "session", "/line/data.js", requestEntity, null, false);
				} catch (EncoreHTTPRequestHandlerException e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Handles a failed-send report for one message with a two-step rule kept in shared
		 * preferences, so the count survives between separate intents.
		 */
		private static class MessageSendFailedAction extends Action {
			/**
			 * Delay before the scheduled resend, in milliseconds: 30 * 1000 = 30 seconds.
			 */
			private static final long RETRY_ACTION = 30 * 1000;
			long messageId;

			public MessageSendFailedAction(long messageId) {
				this.messageId = messageId;
			}

			@Override
			public void run() {
				// No event is fired when only a retry was scheduled; listeners hear only once the
				// message is marked as failed.
				if (handleMessageFailed(messageId)) {
					fireUInboxChanged();
				}
			}

			// The first failure schedules a resend, the second one marks the message as failed
			private boolean handleMessageFailed(long messageId) {
				// Trace for id 42: the first call finds no "SENT_FAILED_42", stores it with value
				// 1, schedules a RESEND intent to SyncService for now plus 30000 ms, and returns
				// false. If the resend fails again, the next call finds the key and removes it. It
				// then writes error type 4 for a known spam id, or 1 otherwise, with subtype 200,
				// and returns true.
				boolean shouldNotify = true;
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(EncoreApplication.getContext());
				if (pref.contains("SENT_FAILED_" + messageId)) {
					// The key is removed before the database update, so a later failure of the
					// same id starts the two-step cycle again, even if that update throws.
					pref.edit().remove("SENT_FAILED_" + messageId)
							.commit();
					try {
						if (SpamUtils.isSpamMessageIdExists(messageId)) {
							MBox.getInstance().updateMessageErrAndSubType(
									messageId,
									4,
									200);
						} else {
							MBox.getInstance().updateMessageErrAndSubType(
									messageId,
									1,
									200);
						}
					} catch (UInboxException e) {
						Log.e("Could't update error type", e);
					}
				} else {
					pref.edit()
							.putInt("SENT_FAILED_" + messageId, 1)
							.commit();
					Intent service = new Intent(EncoreApplication.getContext(), SyncService.class);
					service.putExtra("synmanager-action",
							"RESEND");
					service.putExtra("messageId", messageId);
					// The message id is the request code, so each failed message gets its own
					// retry PendingIntent. The static field holds the latest one, which
					// ResendAction cancels through getRetryPrndingIntent.
					mRetryOperation = PendingIntent.getService(EncoreApplication
							.getContext(), (int) messageId, service,
							PendingIntent.FLAG_ONE_SHOT);
					AlarmManager am = (AlarmManager) EncoreApplication.getContext()
							.getSystemService(Context.ALARM_SERVICE);
					// AlarmManager.RTC uses wall-clock time and does not wake the device, so the
					// resend fires at the first wake after the 30 seconds have passed.
					am.set(AlarmManager.RTC, System.currentTimeMillis()
							+ RETRY_ACTION, mRetryOperation);
					shouldNotify = false;
				}
				return shouldNotify;
			}

		}

		/**
		 * Sets one message read or unread, first locally and then on the server. Unread counts are
		 * always re-announced; inbox listeners hear only when the local change succeeded.
		 */
		private static final class SetMessageReadStateAction extends Action {
			private final String isRead;
			private final long messageId;

			private SetMessageReadStateAction(String isRead, long messageId) {
				this.isRead = isRead;
				this.messageId = messageId;
			}

			@Override
			public void run() {
				if (setMessageReadState(messageId, isRead)) {
					fireUInboxChanged();
				}
				fireUnreadMessagesChanged();
			}

			private boolean setMessageReadState(long messageId, String isRead) {
				Log.i(TAG, "setMessageReadState:" + messageId);

				// A missing id (-1) or a missing flag string leaves everything unchanged and
				// returns false. isRead is compared with ExtraBooleanValues.TRUE; any other string
				// means unread.
				if (messageId == -1 || isRead == null)
					return false;

				boolean markAsReadSucceeded, updateMetaSwitchSucceeded;
				markAsReadSucceeded = updateMetaSwitchSucceeded = false;

				boolean markAsRead = isRead
						.equals(ExtraBooleanValues.TRUE);
				MBox mbox = MBox.getInstance();
				try {
					// we mark first the message as read
					markAsReadSucceeded = mbox.markAsRead(messageId, markAsRead);
					UMessage message = mbox.getMessageByMessageId(messageId);
					if (message == null) {
						throw new IllegalStateException(
								"Failed to retrieve message " + messageId);
					}

					MetaSwitchController metaSwitchController = (MetaSwitchController) controllers
							.get("MetaSwitch");
					updateMetaSwitchSucceeded = metaSwitchController
							.setMessageReadState(EncoreApplication.getContext(), message,
									markAsRead);
					// A server failure leaves sync flag 2 on the message, and step 3 of the
					// connectivity sync picks that up to push the read state later; a success
					// clears the flag.
					if (!updateMetaSwitchSucceeded) {
						message.setSyncFlags(2);
						mbox.updateMessageSyncFlags(message.getId(),
								2);
					} else {
						mbox.clearSyncFlag(message.getId(),
								2);
					}

				} catch (Exception e) {
					// Any exception, including a missing message, makes the result false even if
					// the local mark had succeeded.
					Log.e(TAG, e);
					markAsReadSucceeded = false;
				}
				return markAsReadSucceeded;
			}
		}

		/**
		 * Marks a whole thread read, locally and on the server. setThreadReadState returns false
		 * on every path, so run never fires uInboxChanged. The inbox update goes out through
		 * EventsHelper.sendInboxUpdate instead, and unread counts are always re-announced.
		 */
		private static final class SetThreadReadStateAction extends Action {
			private final long threadId;

			private SetThreadReadStateAction(long threadId) {
				this.threadId = threadId;
			}

			@Override
			public void run() {
				if (setThreadReadState(threadId)) {
					fireUInboxChanged();
				}
				fireUnreadMessagesChanged();
			}

			private boolean setThreadReadState(long threadId) {

				// Unread messages are fetched before the thread is marked, since afterwards the
				// query would find none to send to the server. A thread with no unread messages is
				// left untouched.
				UMessage[] unreadMessagesToSync = MBox.getInstance()
						.getUnreadMessageForThread(threadId);

				if (unreadMessagesToSync != null && unreadMessagesToSync.length > 0) {

					try {
						// A local failure is only logged; the broadcast and the server update
						// still run.
						MBox.getInstance().markThreadAsRead(threadId, true);
					} catch (UInboxException e) {
						Log.e("no harm done in marking in db", e);
					}

					ArrayList<Long> threadIdArray = new ArrayList<Long>();
					threadIdArray.add(threadId);
					broadcastUInboxUpdated(threadIdArray);

					MetaSwitchController control = (MetaSwitchController) controllers
							.get("MetaSwitch");
					control.setMessagesReadState(unreadMessagesToSync, true);

				}
				return false;
			}

			private static void broadcastUInboxUpdated(ArrayList<Long> ids) {
				Log.i(TAG, "@@@ uinboxUpdate broadcastUInboxUpdated with threads id");
				EventsHelper.sendInboxUpdate(ids);
			}

		}

		/**
		 * Sets the favourite flag locally, tells inbox listeners, then pushes the state through
		 * the MetaSwitch controller. Listeners are told right after the local change, before the
		 * message is checked for null, so they hear even when the server step is skipped.
		 * Exceptions are logged and swallowed.
		 */
		private static final class SetMessageFavoriteStateAction extends Action {
			private final long messageId;
			private final String isFavorite;

			private SetMessageFavoriteStateAction(long messageId,
					String isFavorite) {
				this.messageId = messageId;
				this.isFavorite = isFavorite;
			}

			@Override
			public void run() {
				setMessageFavoriteState(messageId, isFavorite);
			}

			private void setMessageFavoriteState(long messageId,
					String isFavorite) {
				Log.w(TAG, "setMessageFavoriteState " + messageId + " start");

				// A missing id (-1) or a missing flag string returns at once, with no event fired.
				if (messageId == -1 || isFavorite == null)
					return;

				boolean markAsFav = isFavorite
						.equals(ExtraBooleanValues.TRUE);
				MBox mbox = MBox.getInstance();
				try {

					mbox.markAsFavourite(messageId, markAsFav);
					UMessage message = mbox.getMessageByMessageId(messageId);
					fireUInboxChanged();
					Log.w(TAG, "setMessageFavoriteState "
							+ messageId + " update ui");
					if (message == null)
						throw new Exception("Failed to retrieve message");

					MetaSwitchController control = (MetaSwitchController) controllers
							.get("MetaSwitch");
					control.setMessageFavoriteState(EncoreApplication
							.getContext(), message, markAsFav);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				Log.w(TAG, "setMessageFavoriteState "
						+ messageId + " finished");
			}
		}

		/**
		 * Marks threads or single messages as deleted, then purges the marked rows with server
		 * deletion. An empty id list returns without any event. In thread mode the purge covers
		 * every marked row, not only those threads, and listeners get uInboxChanged twice: once
		 * after marking and once at the end.
		 */
		private static final class MarkAsDeletedAction extends DeletedAction {
			private final boolean markFavoriteMessages;
			private final boolean isThreadsMode;
			private final ArrayList<Long> ids;

			private MarkAsDeletedAction(boolean markFavoriteMessages,
					boolean isThreadsMode, ArrayList<Long> ids) {
				this.markFavoriteMessages = markFavoriteMessages;
				this.isThreadsMode = isThreadsMode;
				this.ids = ids;
			}

			@Override
			public void run() {

				if (ids.isEmpty()) {
					return;
				}

				if (isThreadsMode) {
					markThreadsAsDeleted(ids, markFavoriteMessages);
				} else {
					markMessagesAsDeleted(ids, markFavoriteMessages, true);
				}

				fireUInboxChanged();
				fireUnreadMessagesChanged();
			}

			private void markThreadsAsDeleted(ArrayList<Long> threadIDs,
					boolean includeFavoriteMessages) {
				try {
					MBox mbox = MBox.getInstance();
					mbox.markThreadsAsDeleted(threadIDs, includeFavoriteMessages);
					fireUInboxChanged();
					ActionFactory.deleteAllMarkAsDeletedMessages(true, null);
				} catch (UInboxException e) {
					Log.e(TAG, e);
				}
			}

		}

		/**
		 * Favourites are included and deleteFromServer is false, so the purge removes local rows
		 * only and no server delete request is made here. An empty list fires nothing.
		 */
		private static final class MarkMessagesAsDeletedAction extends DeletedAction {
			private final ArrayList<Long> ids;

			private MarkMessagesAsDeletedAction(ArrayList<Long> ids) {
				this.ids = ids;
			}

			@Override
			public void run() {
				if (!ids.isEmpty()) {
					markMessagesAsDeleted(ids, true, false);
					fireUInboxChanged();
					fireUnreadMessagesChanged();
				}
			}
		}

		/**
		 * Shared by the delete actions: marks the given ids, then purges them. If marking throws
		 * UInboxException, the purge is skipped and the error is only logged.
		 */
		static abstract class DeletedAction extends Action {
			protected void markMessagesAsDeleted(ArrayList<Long> messageIDs,
					boolean includeFavoriteMessages, boolean deleteFromServer) {
				try {
					MBox mbox = MBox.getInstance();
					mbox.markMessagesAsDeleted(messageIDs, includeFavoriteMessages);
					ActionFactory.deleteAllMarkAsDeletedMessages(deleteFromServer,
							messageIDs);

				} catch (UInboxException e) {
					Log.e(TAG, "Exception in markMessagesAsDeleted ", e);
				}

			}

		}

		/**
		 * Removes rows by backend index under the given prefix through MBox. Listeners are told
		 * only when MBox reports at least one removed row.
		 */
		private static final class MarkSegmentedMessagesAsDeletedAction extends Action {
			private final ArrayList<Long> iDs;
			private final String prefix;

			private MarkSegmentedMessagesAsDeletedAction(ArrayList<Long> iDs, String prefix) {
				this.iDs = iDs;
				this.prefix = prefix;
			}

			@Override
			public void run() {
				int numOfIds = deleteAllBackendIds(iDs, prefix);
				if (numOfIds > 0) {
					fireUInboxChanged();
					fireUnreadMessagesChanged();
				}
			}

			private int deleteAllBackendIds(ArrayList<Long> IDs,
					String prefix) {
				MBox mbox = MBox.getInstance();
				int i = mbox.deleteAllBackendIds(prefix, IDs);
				return i;
			}

		}

		/**
		 * Sends a stored draft. It picks a controller, resets the status fields, saves the
		 * message, splits SMS broadcasts, checks MMS recipients for short numbers, and then hands
		 * the message to the controller.
		 */
		private static final class SendDraftAction extends Action {
			private final long messageId;
			private final String sourceAddress;
			private final String destinationAddress;
			private final boolean replyToAll;

			private SendDraftAction(long messageId, String sourceAddress,
					String destinationAddress, boolean replyToAll) {
				this.messageId = messageId;
				this.sourceAddress = sourceAddress;
				this.destinationAddress = destinationAddress;
				this.replyToAll = replyToAll;
			}

			@Override
			public void run() {
				sendMessage(messageId, destinationAddress, sourceAddress, replyToAll);
			}

			/**
			 * Returns true only after the controller call completes without a UInboxException.
			 * Other exceptions are not caught here and reach the caller of performIntentAction. A
			 * message missing from MBox returns false without any error report.
			 */
			private static boolean sendMessage(long messageId, String destinationAddress, String sourceAddress,
					boolean replyToAll) {
				Log.v(TAG, "SyncService sendMessage, messageId = " + messageId);
				boolean sent = false;
				MBox mbox = MBox.getInstance();
				UMessage message = mbox.getMessageByMessageId(messageId);
				if (message != null) {

					IController controller = null;

					// A voice message to several recipients that is not sent to all of them is
					// handled as a broadcast voice message below
					if ((message.getMessagetType() != 105)
							|| ((message.getMessagetType() == 105) && (!message
									.isMultiRecipients()))
							|| ((message.getMessagetType() == 105)
									&& (message.isMultiRecipients()) && (replyToAll))) {
						// The router may rewrite and save the message's types before this method
						// saves the message again below.
						controller = getResponsibleControllerForMessage(message, replyToAll, MBox.getInstance());

						Log.i(TAG,"Ctrl: " + controller.getClass().getName() + " id: " + messageId);
					} else {

						// A multi-recipient 105 not sent to all gets no controller yet; the 108
						// send type makes the voice check below assign "Mms".
						message.setMessageSendType(108);
					}

					// Status fields are reset before saving: subtype 203 and error type -1.
					message.setSubType(203);
					message.setErrorType(-1);

					// An explicit destination replaces the recipients on the object. It reaches
					// the database only when the send type below marks a broadcast.
					if (destinationAddress != null) {
						message.setRecipients(destinationAddress);
					}

					try {
						boolean updateRecipients = false;
						// Only the broadcast send types 106, 109 and 108 save the recipients
						// column along with the other fields.
						if (message.getMessageSendType() == 106
								|| message.getMessageSendType() == 109
								|| message.getMessageSendType() == 108) {
							updateRecipients = true;
						}

						message.setModified(new Date().getTime());

						mbox.updateMessage(message, updateRecipients);
						
						// Set after updateMessage, so that save does not include it. The in-memory
						// value goes to the split copies and to the controller.
						message.setSourceAddresss(sourceAddress);

						int messageType = message.getMessagetType();
						int messageSendType = message.getMessageSendType();

						// An SMS broadcast, with in-memory send type 109 from the router, is split
						// into stored copies, one per recipient. Their ids are collected only when
						// there are at least two copies: three distinct recipients give a
						// three-element array, while a single recipient leaves the ids null. The
						// original message object still goes to the controller below, carrying
						// those ids.
						if ((messageType == 101)
								&& (messageSendType == 109)) {
							UMessage[] recipientSMSMessages;

							recipientSMSMessages = ActionFactory.splitBroadcastSMSMessage(message);

							long[] splittedMsgsIds = null;

							if (recipientSMSMessages.length > 1) {
								splittedMsgsIds = new long[recipientSMSMessages.length];
							}

							int index=0;
							
							// The message-sent inbox update is broadcast before the default
							// numbers of the copies are updated.
							EventsHelper.sendInboxUpdateMessageSent(false);

							for (final UMessage recipientSMSMessage : recipientSMSMessages) {
								ActionFactory.updateDefaultNumber(recipientSMSMessage);
								if (splittedMsgsIds != null) {
									splittedMsgsIds[index++] = recipientSMSMessage.getId();
								}
							}
							message.setSplitedMessagesIds(splittedMsgsIds);
						}

						// ALU support --> broadcast voice detection
						if (((messageType == 100) || (messageType == 105))
								&& (messageSendType == 108)) {
							controller = (IController) controllers.get("Mms");
							message.setMessageDepositType(108);								
						}

						// Every MMS recipient is checked with ValidateNumbers. The first short
						// number reports an MMS send error and returns false before the controller
						// is called, although the draft was already saved above. For
						// "5551234567,1234", where 1234 counts as short, nothing is sent.
						if (messageType == 102) {

							String[] Recipients = null;
							String contactPhoneNumbers = message.getRecipients();
							Recipients = contactPhoneNumbers.split(",");

							boolean isShortNumber = false;

							for (String phoneNum : Recipients) {

								isShortNumber = false;

								isShortNumber = ValidateNumbers.getInstance()
										.isShortNumber(phoneNum);

								if (isShortNumber) {

									String type = "MMS";
									String errorMessage = "error while tried to send mms";
									ActionFactory.reportSendError(message.getId(), type,
											errorMessage);

									return false;
								}

							}

						}

						// A null controller is turned into a UInboxException, so it is reported
						// through the same send-error path as a failed send.
						if (controller != null) {
							controller.sendMessage(EncoreApplication.getContext(),
									message, false);
							ActionFactory.updateDefaultNumber(message);
							sent = true;
						} else {
							throw new UInboxException("Controller is null");
						}

					} catch (UInboxException e) {
						Log.e(TAG, e);
						// The error text ends with the message type, e.g. "error while tried to
						// send message type 102" for type 102.
						ActionFactory.reportSendError(message.getId(), "Message",
								"error while tried to send message type "
										+ message.getMessagetType());
						sent = false;
					}

				} else {
					sent = false;
					Log.e(TAG, "Message ID is not in Database" + messageId);
				}
				return sent;
			}
		}

		/**
		 * Brings pending local changes back in line with the server: it purges deletions, resends
		 * queued messages, pushes read and favourite states, retries failed downloads, and
		 * restarts a block sync that never finished.
		 */
		private static final class ConnectivitySyncAction extends Action {
			@Override
			public void run() {
				invokeConnectivitySync();
			}

			private void invokeConnectivitySync() {
				// Holds the SyncService.class lock for the whole run, so the deletion purge cannot
				// interleave with it. It returns early when signed out, when the network is off,
				// or when no directory number is stored. A Throwable from any step skips the
				// remaining steps and is logged.
				synchronized (SyncService.class) {
					long startTime = System.currentTimeMillis();

					if (ATTMessagesSettings.getInstance()
							.getBooleanFromSettings("IsSignOut", false)) {
						return;
					}
					
					try {

						boolean isConnected = NetworkConnectivityManager
								.isNetworkOn(EncoreApplication.getContext());
						if (!isConnected) {
							Log.i(TAG, "invokeConnectivitySync end no connection");
							return;
						}

						ATTMessagesSettings mts = ATTMessagesSettings
								.getInstance();
						if (TextUtils.isEmpty(mts.getStringFromSettings(
								"DirectoryNumber", null))) {
							Log.i(TAG, "invokeConnectivitySync end no dirNumber");
							return;
						}

						/**********************************************
						 * get controller that will handle sending the re-send request
						 *********************************************/

						MetaSwitchController metaSwitch = (MetaSwitchController) controllers
								.get("MetaSwitch");

						Log.i(TAG, "invokeConnectivitySync -> Step 1 - Delete messages");

						// Step 1 passes true, so rows whose server delete fails stay marked for
						// the next run.
						ActionFactory.deleteAllMarkAsDeletedMessages(true, null);

						/**********************************************
						 * SEND STEP: send the messages that are waiting to be
						 * resent
						 *********************************************/

						MBox mbox = MBox.getInstance();
						MessagesTable messageTable = mbox.getMessagesDB();

						Log.i(TAG, "invokeConnectivitySync -> Step 2 - Upload messages to server");

						// get the messages waiting to be resent
						UMessage[] messages = messageTable
								.getAllMessagesBySyncStatus(4);

						// if no messages to send continue to sync stage
						if (!(messages == null || messages.length == 0)) {

							// lock those messages and report them as pending
							for (UMessage m : messages) {
								mbox.updateMessageSyncFlags(m.getId(),
										8);
								EventsHelper.reportSendStart(
										EncoreApplication.getContext(), m.getId(),
										"", 203, true);
							}
							
							// resend each message to the server
							for (UMessage message : messages) {

								// Sign-out is checked before each send. A sign-out in the middle
								// of the loop stops further sends, and the remaining messages keep
								// the flag written in the loop above.
								if (ATTMessagesSettings.getInstance()
										.getBooleanFromSettings("IsSignOut", false)) {
									break;
								}

								try {

									boolean isSent = false;

									try {
										isSent = metaSwitch.sendMessage(
												EncoreApplication.getContext(), message,
												true);
									} catch (UInboxException e) {
										Log.e(TAG, e);
										isSent = false;
									}

									// A confirmed send reports success and clears the row's sync
									// flags with -1. A failed or throwing send reports an error
									// and normally re-queues the message with flag 4, so the next
									// connectivity sync tries it again.
									if (isSent) {
										EventsHelper.reportSendSuccess(
												EncoreApplication.getContext(),
												message.getId(), "", false, true);
										mbox.clearSyncFlag(message.getId(), -1);

									} else {
										ActionFactory.reportSendError(
												message.getId(), "",
												"connectivity resend failed");

										setMessageSyncFlagAsDepositIfNeeded(mbox,
												message);
									}

								} catch (Exception e) {

									Log.e(TAG, e);

									ActionFactory.reportSendError(message.getId(), "",
											"connectivity resend failed");

									setMessageSyncFlagAsDepositIfNeeded(mbox,
											message);
								}
							}

						}
						Log
								.i(TAG,
										"invokeConnectivitySync -> Step 3 - Update messages read state");

						/**********************************************
						 * Set the read state of all message that needs to be updated
						 *********************************************/

						messages = messageTable
								.getAllMessagesBySyncStatus(2);

						// Step 3 picks up the flag 2 that SetMessageReadStateAction leaves when
						// its server update fails.
						if (messages != null && messages.length > 0) {
							metaSwitch.setMessagesReadState(messages);
						}

						Log
								.i(TAG,
										"invokeConnectivitySync -> Step 4 - Update messages favorite state");

						/**********************************************
						 * Set the favorite state of all message that needs to be updated
						 *********************************************/

						messages = messageTable
								.getAllMessagesBySyncStatus(1);

						// Step 4 pushes the favourite state of every message loaded with sync flag
						// 1.
						if (messages != null && messages.length > 0) {
							metaSwitch.setMessagesFavoriteState(messages,
									EncoreApplication.getContext());
						}

						Log
								.i(TAG,
										"invokeConnectivitySync -> Step 5 - Try retrieving messages that failed during the prev sync cycle");

						/**********************************************
						 * Retrieve all the messages that failed to be retrieved during the 
						 * previous block sync
						 *********************************************/

						messages = messageTable.getDownloadFailedMessages();

						if (messages != null && messages.length > 0) {

							Log
									.i(TAG,
											"Starting to retrieve messages that weren't retrieve on previous sync");

							// The controller's sync state is true only while these retries run.
							// retrieveMessage results are not checked, and each started retrieval
							// fires uInboxChanged through this action.
							MetaSwitchController.init().setSyncState(true);

							for (UMessage m : messages) {

								ActionFactory.retrieveMessage(m.getId(), this);							}

							Log.i(TAG, "Finishing the retrieval of the messages");

							MetaSwitchController.init().setSyncState(false);

						}


						/**********************************************
						 * If block sync failed to run for the first time or stopped in 
						 * the middle, then try again to run it until it will sync 
						 * completely through call to perform sync 
						 *********************************************/

						// Check if all message where synced the first time

						if (null == ATTMessagesSettings
								.getInstance()
								.getStringFromSettings(
										"syncState", null)
								|| !TextUtils.isEmpty(mts
										.getStringFromSettings(
												"lastcursor",
												""))) {
							// The block sync is requested when no syncState is stored or when a
							// non-empty lastcursor remains; it runs through SyncManagerRefresh
							// with the "SYNC" action name.
							Log.i(TAG,
									"Sync state is null - try blocksync again");
							Intent intent = new Intent("com.attmessages.tablet.action.REFRESH");
							intent.setClass(EncoreApplication.getContext(),
									SyncManagerRefresh.class);
							intent.putExtra("synmanager-action",
									"SYNC");
							EncoreApplication.getContext().startService(intent);
						}

						Log.i(TAG, "invokeConnectivitySync ended Thread="
								+ Thread.currentThread());
						// The duration is logged in milliseconds and in whole seconds; 2500 ms
						// prints as 2 seconds because of integer division.
						long endTime = System.currentTimeMillis();
						long resTime = endTime - startTime;
						Log.i(TAG, "@@@ time invokeConnectivitySync time is(ms): = "
								+ resTime + ", (sec) = " + (resTime / 1000));

					} catch (Throwable e) {

						Log.e(TAG, "sync", e);

					}
					return;
				}
			}

			private void setMessageSyncFlagAsDepositIfNeeded(
					MBox mbox, UMessage message) throws UInboxException {
				// The check reads the flags the message had when it was loaded for this run, not
				// the 8 written before sending. A message loaded with 16 is not re-queued.
				if (message.getSyncFlags() != 16) {
					mbox.updateMessageSyncFlags(message.getId(),
							4);
				}
			}
		}

		/**
		 * Listeners are told only when retrieveMessage reports that retrieval could not start. On
		 * the started path, retrieveMessage has already fired uInboxChanged itself.
		 */
		private static final class RetrieveMessageAction extends Action {
			private final long messageId;

			private RetrieveMessageAction(long messageId) {
				this.messageId = messageId;
			}

			@Override
			public void run() {
				if (retrieveMessage(messageId, this)) {
					fireUInboxChanged();
					fireUnreadMessagesChanged();
				}
			}

		}

		private static final class ScreenStateOnAction extends Action {
			@Override
			public void run() {
				// Screen-on only triggers NetworkConnectivityManager's internet access check.
				handleScreenStateOnEvent();
			}

		}

		/**
		 * Asks the server to delete the listed backend ids; nothing changes locally and no
		 * listener is told. The id list is logged in the same bracketed form sent with the
		 * request, and a request failure is only printed.
		 */
		private static final class SetSegmentDeleteStateAction extends Action {
			private final ArrayList<String> messagesBackEndIds;

			private SetSegmentDeleteStateAction(
					ArrayList<String> messagesBackEndIds) {
				this.messagesBackEndIds = messagesBackEndIds;
			}

			@Override
			public void run() {
				
				MultipartEntity requestEntity;
				
				String string = toCommaSeperatedArray(messagesBackEndIds);

				Log.i(TAG, "Delete from server the following " + string);
								
				
				requestEntity = HTTPRequestHandler.buildMultiPartEntity(
						"SubscriberMessageAction?action=Delete",
						string);
				try {
					LoginController.getInstance().handlePost(
							ATTMessagesSettings.getInstance()
									.getMetaSwitchURIFromSettings() + "session",
							"/line/data.js?", requestEntity, null, false);
				} catch (EncoreHTTPRequestHandlerException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
