package com.att.uinbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.att.ui.UInboxException;
import com.att.ui.data.Attachment;
import com.att.ui.utils.Utils;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.syncmanager.PlatformController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UMessage class - Holds main features that represents a message
 */
public class UMessage {

	public static final String TAG = "UMessage";

	/**
	 * Main message types, indicates what type is the message.
	 */
	public static final int MESSAGE_TYPE_VOICE_MAIL = 100;
	public static final int MESSAGE_TYPE_MMS = 102;
	public static final int MESSAGE_TYPE_SMS = 101;
	public static final int MESSAGE_TYPE_CALL_LOG = 104;
	public static final int MESSAGE_TYPE_VOICE_MESSAGE = 105;
	public static final int MESSAGE_TYPE_SMS_BROADCAST = 109;
	public static final int MESSAGE_TYPE_MMS_BROADCAST = 106;
	public static final int MESSAGE_TYPE_MMS_GROUP = 107;
	public static final int MESSAGE_TYPE_VOICE_BROADCAST = 108;

	public static final int MESSAGE_TYPE_GREETING = 110;
	public static final int MESSAGE_TYPE_VCARD = 111;
	public static final int MESSAGE_TYPE_VCAL = 112;
	public static final int MESSAGE_TYPE_HIDDEN = 115;

	public static final int MESSAGE_TYPE_UNKNOWN = -1;

	/**
	 * Message sub types.
	 */
	public static final int MESSAGE_SUBTYPE_RECEIVED = 201;
	public static final int MESSAGE_SUBTYPE_SEND = 200;
	public static final int MESSAGE_SUBTYPE_DRAFT = 202;
	public static final int MESSAGE_SUBTYPE_SEND_IN_PROGRESS = 203;
	public static final int MESSAGE_SUBTYPE_CALL_MISSED = 204;
	public static final int MESSAGE_SUBTYPE_CALL_COMPLETED = 205;
	public static final int MESSAGE_SUBTYPE_CALL_UNCOMPLETED = 206;
	public static final int MESSAGE_SUBTYPE_RETRIEVE_IN_PROGRESS = 207;
	public static final int MESSAGE_SUBTYPE_CALL_REJECTED = 208;
	public static final int MESSAGE_SUBTYPE_RETRIEVE_SENT_MESSAGE_IN_PROGRESS = 209;
	public static final int MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE = 210;

	/**
	 * Message Types for exchange server
	 */
	public static class Exchange {
		public static final int TYPE_SMS_MMS = 1;
		public static final int TYPE_CALL = 2;
		public static final int TYPE_EMAIL = 3;
	}

	/**
	 * Message status. Need to reflect the Backend status. i.e.
	 * {@link #READ} = Message had Been Read
	 * {@link #UNREAD} = Message hadn't been read yet
	 * {@link #DELETED} = Message deleted from inbox
	 */
	public static class Status {
		public static final int READ = 400;
		public static final int UNREAD = 401;
		public static final int DELETED = 402;
		public static final int HIDDEN = 403;
	}

	/**
	 * Flags to contain the reason for the sync to occur, and also the state of
	 * the message in the client-server sync scales.
	 */
	public static class SyncFlags {
		public static final int NONE = 0;
		public static final int FAVORITE = 1;
		public static final int READ = 1 << 1;
		public static final int DEPOSIT = 1 << 2;
		public static final int DEPOSIT_IN_PROGRESS = 1 << 3;
		public static final int DEPOSIT_NOT_POSSIBLE = 1 << 4;

		/**
		 * 0xffffffff is -1 as an int, so it covers all 32 bits, including bits no flag uses.
		 * clearSyncFlags(ALL) resets the bitmask to 0.
		 */
		public static final int ALL = 0xffffffff; // all bits are on.
	}

	/**
	 * Value indicating no delivery error. This is the default value for most
	 * delivered messages.
	 */
	public static final int MESSAGE_ERROR_NO_ERROR = 0;

	/**
	 * Value indicating the send of the last SMS segment failed, causing the
	 * whole message to fail.
	 */
	public static final int MESSAGE_ERROR_SEND_FAILED = 1;

	/**
	 * Value indicating a partial send failure - one of the SMS segments of the
	 * SMS message failed.
	 */
	public static final int MESSAGE_ERROR_PARTIAL_SEND_FAILED = 2;

	/**
	 * Value indicating download of an attachment failed. The error value
	 * indicates a download failure, but we do have at least part of the message
	 * saved in the DB. So maybe we can show the user some of the message's
	 * content.
	 */
	public static final int MESSAGE_ERROR_DOWNLOAD_FAILED = 3;

	/**
	 * Value indicating second part of Hidden Spam failed after the first part
	 * of Hidden spam succeeded. This state used to know for later Sync again
	 * the second part of Hidden Spam.
	 */
	public static final int MESSAGE_ERROR_SEND_HIDDEN_SPAM_FAILED = 4;

	/**
	 * Value indicating download of an attachment failed for insufficient space
	 * in the proprietary part of the external storage
	 */
	public static final int MESSAGE_ERROR_DOWNLOAD_FAILED_INSUFFICIENT_SPACE = 5;

	/**
	 * Value indicating downloading a message which in not sent yet and not
	 * returned error.
	 */
	public static final int MESSAGE_ERROR_NOT_SENT_YET = -1;

	// special recipient address for all sent messages all message that I have
	// sent their address will be me.
	public static final String MESSAGE_ADRESS_ME = "Me:";

	// aggregation counter (when reach threshold need to break to another thread
	// aggregation id)
	public static final int AGGREGATION_COUNTER = 1;

	/**
	 * -1 marks a message not yet stored locally. toContentValues relies on this value to omit _id.
	 */
	protected long id = -1;// Database ID
							// (Local)
	protected long nativeId = -1; // Native
									// device
									// ID (Used
									// by Android
									// or Wope
									// thickets)
	protected long threadId;// ID used
	/** The conversation (thread) the message is shown in. */
	public long conversationId;
							// for
							// grouping
							// messages
							// by threads
							// or related
							// messages
							// (i.e
							// broadcasts/attachment)
	private long aggregationId;// ID used for aggregating messages
	protected String backendIDPrefix = null; // Sender Backend prefix
	protected long backendIDIndex = -1; // Sender Backend id index
	protected String sender; // Sender number (full/short)
	protected String senderName; // Sender name retrieved during Sync process.
	protected Date modified; // Date of last modification from the server time.
	protected String strRecipients = "";

	private int mMessageStatus;// See {@link #Message.Status}
	private String thumbnail;// Thumbnail url from server (iOS / Caas only)
	private int messagetType;// See {@link #Message}_TYPE_*
	/**
	 * -1 is the "unset" value that setMessageSendType checks before overwriting.
	 */
	private int messageSendType = -1;
	private int messageDepositType = -1;
	private int subType;// Subtype of message
	private boolean favourite;
	/**
	 * A bitmask of SyncFlags values, changed only through setSyncFlags and clearSyncFlags.
	 */
	private int mSyncFlags;
	private boolean isSpam; // Check for message retrieved by the spam metaswitch cursor.
	private String text = "";
	private int attachmentCount; // Amount of attachments this message has
	private boolean favoriteStateUpdated = false;
	private boolean textUpdated = false;
	private long callDuration;
	private long relatedId;
	private boolean replyToAll = false;
	private boolean updatedLastSync = false;
	private Intent mIntent = new Intent();
	private String subject = "";
	private long[] mSplitedMessageIdArray = null;
	private boolean isSegmented = false;
	private String sourceAddress;

	/**
	 * Error type- Error attached to {@link #Message} {@link #isError} Integer
	 * presents the error type See {@link #Message}ERROR_{@link #Type} *
	 */
	private int errorType;

	public boolean isAlreadyCheckEncoreUser = false;
	public boolean isEncoreUser = false;

	/**
	 * Recipients split from the comma separated recipients string.
	 */
	public Vector<String> recipients;

	/**
	 * Array of attachments attached to this inbox message.
	 */
	public Attachment[] attachments;

	/**
	 * default constructor.
	 */
	public UMessage() {
	}

	/**
	 * Initialize object fields using values from passed cursor.
	 */
	public UMessage(android.database.Cursor messagesTableCursor) throws IllegalArgumentException, UInboxException {
		// Looks up "_id" first and falls back to "message_id", so cursors from either query shape
		// can be read. If neither column is present the constructor throws UInboxException before
		// any field is set.
		int id_column = messagesTableCursor.getColumnIndex("_id");
		if (id_column == -1) {
			id_column = messagesTableCursor.getColumnIndex("message_id");
		}
		
		if (id_column == -1) {
			throw new UInboxException("column '_id' or 'message_id' does not exist");
		}

		setId(messagesTableCursor.getLong(id_column));
		setThreadId(messagesTableCursor.getLong(messagesTableCursor
				.getColumnIndexOrThrow("thread_id")));
		setNativeId(messagesTableCursor.getLong(messagesTableCursor
				.getColumnIndexOrThrow("native_id")));
		// The backend ID columns are read by fixed position, not by name. The cursor's projection
		// must therefore place them at the MessagesTable column positions, or unrelated columns
		// end up in the prefix and index.
		setBackendId(messagesTableCursor.getString(MessagesTable.BACKEND_ID_PREFIX_COLUMN), 
				messagesTableCursor.getLong(MessagesTable.BACKEND_ID_INDEX_COLUMN));
		setSender(messagesTableCursor.getString(messagesTableCursor.getColumnIndexOrThrow("sender")));			
		setRecipients(messagesTableCursor.getString(messagesTableCursor
				.getColumnIndexOrThrow("recipients")));
		setMessagetType(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("messagetype")));
		// The send and deposit types start at -1, so these first calls always take the cursor
		// values. Later non-forcing calls cannot overwrite them.
		setMessageSendType(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("message_send_type")));
		setMessageDepositType(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("message_deposit_type")));
		setSubType(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("subtype")));
		setMessageStatus(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("messagestatus")));
		// setSyncFlags ORs into the current bits. On a freshly built object they start at 0, so
		// this acts as a plain assignment only here.
		setSyncFlags(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("syncstatus")));
		// setFavourite and setText below also set the "updated" flags. A message just loaded from
		// the database therefore reports wasFavoriteStateUpdated() and wasTextUpdated() as true
		// until messageUpdatedInDatabase() clears them.
		setFavourite(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("favourite")) == 1 ? true
				: false);
		setText(messagesTableCursor.getString(messagesTableCursor
				.getColumnIndexOrThrow("text")));
		setReplyToAll(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("replyToAll")) == 1 ? true
				: false);
		setThumbnail(messagesTableCursor.getString(messagesTableCursor
				.getColumnIndexOrThrow("thumbnail")));
		// setModified truncates to whole seconds, so a stored value round-trips through
		// toContentValues unchanged.
		setModified(messagesTableCursor.getLong(messagesTableCursor
				.getColumnIndexOrThrow("modified")));
		setAttachmentCount(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("attchmentcount")));
		setCallDuration(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("callduration")));
		setErrorType(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("errortype")));
		setRelatedId(messagesTableCursor.getLong(messagesTableCursor
				.getColumnIndexOrThrow("related_msg_id")));
		setAggregationId(messagesTableCursor.getLong(messagesTableCursor
				.getColumnIndexOrThrow("aggregation_id")));
		setAggregationCounter(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("aggregation_counter")));
		setSubject(messagesTableCursor.getString(messagesTableCursor
				.getColumnIndexOrThrow("subject")));

		setIsSegmented(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndexOrThrow("is_segment")) == 1);

		setSpam(messagesTableCursor.getInt(messagesTableCursor
				.getColumnIndex("is_spam")) == 1);
	}

	/**
	 * Constructs UMessage using messageType parameter to detect the message's
	 * type.
	 * Example: {@link #MESSAGE_TYPE_MMS}
	 * 
	 * @param messageType
	 *            - Message type.
	 */
	public UMessage(int messageType) {
		setMessagetType(messageType);
	}

	/**
	 * Set the message's source address
	 * 
	 * @param address
	 *            - Address
	 */
	public void setSourceAddresss(String address) {
		this.sourceAddress = address;
	}

	/**
	 * Returns the address set by {@link #setSourceAddresss(String)}.
	 * 
	 * @ return The address associated with this message or NULL if none was
	 *         saved
	 */
	public String getSourceAddress() {
		return this.sourceAddress;
	}
	/**
	 * Returns true if the message is FW, Other wise the message isn't FW.
	 */
	public boolean isFW(){
		// Both text and subject must be non-null here. Either the "wrote:" marker in the body or
		// an "FW: " subject marks the message as forwarded.
		return (this.getText().contains("wrote:")) || this.getSubject().contains("FW: ");
		
	}

	/**
	 * Static constructor to create a new draft instance of message.
	 * @param destinationAddress
	 * @param text
	 * @param replyToAll
	 * @param context 
	 * @param sendDirectly
	 */
	public static UMessage newDraft(String destinationAddress, String text, boolean replyToAll, Context context, boolean sendDirectly) {
		UMessage message = new UMessage(UMessage.MESSAGE_TYPE_SMS);
		Date longServerTime = new Date();
		long serverTime = longServerTime.getTime();
		
		// Without sendDirectly, the fixed constant below replaces the current time as the modified
		// date.
		if (!sendDirectly)
			serverTime = 4510159200000L;

		// This makes the draft outgoing: sender "Me:", recipients = destinationAddress, subtype
		// DRAFT_NEW_MESSAGE. It must run before the subtype override below, which would otherwise
		// be overwritten.
		message.setSMSMMSSubTypeAndRecipients(false, true, destinationAddress, context);

		// Only a text exactly equal to this literal switches the subtype to MESSAGE_SUBTYPE_DRAFT.
		// text must be non-null, because contentEquals is called on it.
		if (text.contentEquals("Dummy Draft"))
			message.setSubType(UMessage.MESSAGE_SUBTYPE_DRAFT);

		message.setMessageStatus(UMessage.Status.READ);
		message.setFavourite(false);
		message.setText(text);
		message.setModified(serverTime);
		message.setAttachmentCount(0);
		message.setCallDuration(0);
		message.setReplyToAll(replyToAll);
		return message;
	}
	
	/**
	 * Convert message into {@link ContentValues}.
	 * 
	 * @return a ContentValues instance.
	 */
	public ContentValues toContentValues() {
		ContentValues val = new ContentValues();

		// _id is only written for a positive local ID. An unsaved message (id -1) is inserted
		// without it, so the database assigns one.
		if (getId() > 0) {
			val.put("_id", getId());
		}
		
		val.put("native_id", getNativeId());
		val.put("thread_id", getThreadId());
		val.put("backend_id_prefix", getBackendIDPrefix());
		val.put("backend_id_index", getBackendIDIndex());
		val.put("sender", getSender());
		val.put("sendername", getSenderName());
		val.put("recipients", getRecipients());
		val.put("messagestatus", getMessageStatus());
		val.put("messagetype", getMessagetType());
		val.put("message_send_type", getMessageSendType());
		val.put("message_deposit_type", getMessageDepositType());
		val.put("subtype", getSubType());
		val.put("syncstatus", getSyncFlags());
		// Booleans are stored as ContentValues Booleans. The cursor constructor treats only an
		// integer 1 as true when reading them back.
		val.put("favourite", isFavourite());
		val.put("text", getText());
		val.put("replyToAll", isReplyToAll());
		val.put("thumbnail", getThumbnail());
		val.put("attchmentcount", getAttachmentCount());
		val.put("callduration", getCallDuration());
		// modified must have been set before this call. It is only assigned through setModified
		// and has no default value.
		val.put("modified", getModified().getTime());
		val.put("errortype", getErrorType());
		val.put("related_msg_id", getRelatedId());
		val.put("updatedlastsync",
				(updatedLastSync ? 1 : 0));
		val.put("aggregation_id", getAggregationId());
		val.put("aggregation_counter",
				getAggregationCounter());
		val.put("subject", getSubject());
		val.put("is_segment", isSegmented ? 1 : 0);

		return val;
	}

	/**
	 * Fill some of UMessage fields.
	 * 
	 * @param received
	 *            indicates incoming message.
	 * @param draft
	 *            indicates draft message.
	 * @param address
	 *            the left party of the message.
	 * @param context
	 *            the application context.
	 */
	public void setSMSMMSSubTypeAndRecipients(boolean received, boolean draft,
			String address, Context context) {

		// setThumbnailByAddress throws on a null address, so the thumbnail lookup only runs for a
		// non-blank address. With a blank address the thumbnail is left as it was.
		boolean isInternal = (address != null) && address.trim().length() > 0;
		if (isInternal) {
			setThumbnailByAddress(context, address);
		}

		if (received) {
			setSender(address);
			setRecipients(UMessage.MESSAGE_ADRESS_ME);
			setSubType(UMessage.MESSAGE_SUBTYPE_RECEIVED);
		} else {
			// A non-draft outgoing call leaves subType unchanged. Only the sender and recipients
			// are set in that case.
			if (draft) {
				setSubType(UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE);
			}
			setSender(UMessage.MESSAGE_ADRESS_ME);
			setRecipients(address);
		}
	}

	public void setSMSMMSSubTypeAndRecipients(boolean received, String address, Context context) {

		boolean isInternal = (address != null) && address.trim().length() > 0;

		if (isInternal) {
			setThumbnailByAddress(context, address);
		}

		if (received) {
			setSender(address);
			setRecipients(UMessage.MESSAGE_ADRESS_ME);
			setSubType(UMessage.MESSAGE_SUBTYPE_RECEIVED);
		} else {

			int subTypeOfMessage = UMessage.MESSAGE_SUBTYPE_SEND;
			// An outgoing message without a usable address can only be a draft. With an address it
			// becomes SEND.
			if (!isInternal) {
				subTypeOfMessage = UMessage.MESSAGE_SUBTYPE_DRAFT;
			}
			setSubType(subTypeOfMessage);
			setSender(UMessage.MESSAGE_ADRESS_ME);
			setRecipients(address);
		}
	}

	/**
	 * Indicates if the current message is sent directly or received from
	 * another side. Additionally it sets the message's addresses, according to
	 * the users selection.
	 * 
	 * @param isInComingMessage
	 *            Is Incoming flag (both incoming and copy are put here)
	 * @param sender
	 *            Senders address
	 * @param recipients
	 *            Recipients list
	 * @param context
	 *            Context
	 */
	public void setAddresses(boolean isInComingMessage, String sender,
			ArrayList<String> recipients, Context context) {
		setSubType(isInComingMessage ? UMessage.MESSAGE_SUBTYPE_RECEIVED
				: UMessage.MESSAGE_SUBTYPE_SEND);
		if (isInComingMessage) {
			// For incoming messages the sender must be non-null, or setThumbnailByAddress throws
			// IllegalArgumentException.
			setThumbnailByAddress(context, sender);
		}
		setSender(sender);
		StringBuilder recipientsStringBuf = new StringBuilder(
				UMessage.MESSAGE_ADRESS_ME);

		// "Me:" is kept only when the list is null or empty. Otherwise null and empty entries are
		// skipped and each kept entry gets a leading comma. For example ["555", null, "777"] gives
		// ",555,777".
		if (recipients != null && recipients.size() > 0) {
			recipientsStringBuf = new StringBuilder();
			for (String recipient : recipients) {
				if (recipient != null && recipient.length() > 0) {
					recipientsStringBuf.append(",").append(recipient);
				}
			}
		}
		// This strips the single leading comma, so ",555,777" becomes "555,777". A non-empty list
		// made only of null or empty entries yields "", not "Me:".
		if (recipientsStringBuf.toString().startsWith(",")) {
			recipientsStringBuf = new StringBuilder(
					recipientsStringBuf.substring(1));
		}

		setRecipients(recipientsStringBuf.toString());
	}

	/**
	 * Get Database ID
	 * 
	 * @return Local database ID
	 */
	public long getId() {
		return this.id;
	}

	/**
	 * Get mobile/DB Native id, used for sync'ing with DB
	 * 
	 * @return Native mobile ID
	 */
	public long getNativeId() {
		return this.nativeId;
	}

	/**
	 * Get prefix of backend ID, used to uniquely identify the message in the
	 * backend
	 * 
	 * @return Prefix
	 */
	public String getBackendIDPrefix() {
		return this.backendIDPrefix;
	}

	/**
	 * Get index of backend ID, used to uniquely identify the message in the
	 * backend
	 * 
	 * @return index
	 */
	public long getBackendIDIndex() {
		return this.backendIDIndex;
	}

	/**
	 * Get full String backend ID (public ID)
	 * 
	 * @return String
	 */
	public String getBackendID() {
		// The full ID is only returned when the index is positive. For example, prefix "abc" with
		// index 12 gives "abc12", while index -1 or 0 gives null.
		if (backendIDPrefix != null && backendIDIndex > 0) {
			return backendIDPrefix + backendIDIndex;
		}
		return null;
	}
	
	public String[] getSplitBackendID() {
		// This accepts any non-zero index, including the default -1. It can therefore return a
		// pair where getBackendID() returns null.
		if (backendIDPrefix != null && backendIDIndex != 0) {
			return new String[] { backendIDPrefix, String.valueOf(backendIDIndex)};
		}
		return null;
	}

	/**
	 * For incoming messages, get sender contact information
	 * 
	 * @return Contact info
	 */
	public String getSender() {
		return this.sender;
	}

	/**
	 * Get name of sender for incoming messages. Note, this value should be
	 * assigned ONLY during Sync procedure (i.e. {@link SyncCallLogTask}
	 * 
	 * @return Name of sender
	 */
	public String getSenderName() {
		return this.senderName;
	}

	/**
	 * Get name of sender for Freetext formatting
	 * 
	 * @return Name of sender
	 */
	public String getSenderNameForFreetext() {
		return ContactResolver.getInstance().getSenderName(this.sender);
	}

	/**
	 * For sent messages, get recipients contact info
	 * 
	 * @return Contact info String representation
	 */
	public String getRecipients() {
		return strRecipients;
	}

	/**
	 * For sent messages, get recipients contact info
	 * 
	 * @return Contact info String Array representation
	 */
	public String[] getRecipientsAsArr() {
		if (strRecipients == null) {
			return null;
		} else {
			// Splitting on ',' drops trailing empty strings. An empty recipients string still
			// yields a one-element array holding "".
			String[] retVal = strRecipients.split(",");
			for (int i = 0; i < retVal.length; i++) {
				// Entries starting with "Me:" are replaced by the DirectoryNumber setting, or ""
				// if that setting is absent. For example "Me:,555" gives [DirectoryNumber, "555"].
				if (retVal[i] != null && retVal[i].startsWith("Me:")) {
					retVal[i] = ATTMessagesSettings.getInstance().getStringFromSettings("DirectoryNumber", "");
				}
			}
			return retVal;
		}
	}
	
	/**
	 * Get a string with all the recipient names.
	 * @ param delimiter - A string with which to delimit the recipient names.
	 * @ param noRecipientsReplacement - A string to append to the returned
	 * name in case the number of recipients exceeds the number of displayed
	 * names.
	 * @ return A string with the recipient names.
	 */
	public String getRecipientNames(String delimiter, String noRecipientsReplacement) {
		return ContactResolver.getInstance().getRecipientNames(
				this, delimiter, noRecipientsReplacement);
	}

	/**
	 * Check if this message has Reciepients (Send messages)
	 * 
	 * @return
	 */
	public boolean hasReceipients() {
		// Whitespace-only recipients count as having none.
		return strRecipients != null && strRecipients.trim().length() > 0;
	}

	/**
	 * Get Message type See {@link #Message}_TYPE_*
	 * 
	 * @return Message Type
	 */
	public int getMessagetType() {
		return this.messagetType;
	}

	/**
	 * Get Message send type
	 * 
	 * @return Message Type
	 */
	public int getMessageSendType() {
		return this.messageSendType;
	}

	/**
	 * Get Message deposit Type
	 * 
	 * @return Message deposit Type
	 */
	public int getMessageDepositType() {
		return this.messageDepositType;
	}

	/**
	 * Get SubType of Message {@link #Message}_SUBTYPE_*
	 * 
	 * @return Message subtype
	 */
	public int getSubType() {
		return this.subType;
	}

	/**
	 * Get Message status - Read/Unread / Deleted according to {@link #Status}
	 * 
	 * @return Message status
	 */
	public int getMessageStatus() {
		return this.mMessageStatus;
	}

	/**
	 * Get Message sync flags bit map see {@link #SyncFlags}*
	 * 
	 * @return sync flags
	 */
	public int getSyncFlags() {
		return mSyncFlags;
	}

	public boolean isSyncFlagSet(int syncFlagToCheck) {
		// True only when every bit of the mask is set. A mask of NONE (0) is always true, and ALL
		// only matches if all 32 bits are on.
		return (mSyncFlags & syncFlagToCheck) == syncFlagToCheck;
	}

	/**
	 * Message favorite status - If true, it is favorite. If False, look elsewhere.
	 * 
	 * @return Is message a favorite? false/true
	 */
	public boolean isFavourite() {
		return favourite;
	}

	public boolean wasFavoriteStateUpdated() {
		return favoriteStateUpdated;
	}

	public boolean isDeleted() {
		return (mMessageStatus == Status.DELETED);
	}
	
	public boolean isHidden() {
		return (mMessageStatus == Status.HIDDEN);
	}

	/**
	 * Get Message Text
	 * 
	 * @return Message text
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Get Message subject
	 * 
	 * @return Message subject
	 */
	public String getSubject() {
		return subject;
	}

	public boolean wasTextUpdated() {
		return textUpdated;
	}

	/**
	 * Get thumbnail associated with this message
	 * 
	 * @return Thumbnail
	 */
	public String getThumbnail() {
		return this.thumbnail;
	}

	public Date getModified() {
		return modified;
	}

	/**
	 * set Database ID
	 * 
	 * @param id
	 *            - Message ID
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * set Phone/Native ID
	 * 
	 * @param nativeId
	 *            - Native Message ID
	 */
	public void setNativeId(long nativeId) {
		this.nativeId = nativeId;
	}

	/**
	 * Set prefix/Index of backend message ID (Used for sync'ing with the
	 * server)
	 * 
	 * @param backendIDPrefix
	 *            - Backend message prefix
	 * @param backendIDIndex
	 *            - Backend message index
	 */
	public void setBackendId(String backendIDPrefix, long backendIDIndex) {
		this.backendIDPrefix = backendIDPrefix;
		this.backendIDIndex = backendIDIndex;
	}

	/**
	 * Set sender contact ID using json object
	 * 
	 * @param jsonObject
	 */
	public void setSender(JSONObject jsonObject) {
		setSender(jsonObject, JSON_DEFAULT_SENDER_FIELD);
	}

	/**
	 * Set sender contact ID using the given field of a JSON object
	 * 
	 * @param jsonObject
	 * @param fieldName
	 */
	public void setSender(JSONObject jsonObject, String fieldName) {
		// A missing field yields the placeholder sender "-1", not null.
		setSender(jsonObject.optString(fieldName, JSON_DEFAULT_SENDER_VALUE));
	}

	private String toLowerCaseIfEmailAddr(String address) {
		// Addresses containing '@' are lowercased so that email senders compare consistently. A
		// null address is returned as is.
		return address != null && address.contains("@") ? address.toLowerCase() : address;
	}

	/**
	 * Set sender contact number
	 * 
	 * @param sender
	 *            - Sender number
	 */
	public void setSender(String sender) {
		this.sender = toLowerCaseIfEmailAddr(sender);
	}

	/**
	 * Set sender name
	 * 
	 * @param senderName
	 *            - Sender name
	 */
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	/**
	 * Set recipients from JSON object
	 * Needs to pass Recipients array in the JSON object
	 * 
	 * @param jsonObject
	 *            - JSON Object
	 * @throws JSONException
	 */
	public void setRecipients(JSONObject jsonObject, String jsonFieldName)
			throws JSONException {
		JSONArray toJArray = jsonObject.getJSONArray(jsonFieldName);

		StringBuilder builder = new StringBuilder();
		int length = toJArray.length();

		for (int i = 0; i < length; i++) {
			builder.append(toJArray.getString(i)).append(",");
		}

		// This drops the trailing comma, so ["111","222"] gives "111,222". An empty JSON array
		// gives an empty string.
		setRecipients(builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "");
	}

	/**
	 * Set recipients from JSON object
	 * Needs to pass Recipients array in the JSON object
	 * 
	 * @param jsonObject
	 *            - JSON Object
	 * @throws JSONException
	 */
	public void setRecipients(JSONObject jsonObject) throws JSONException {
		setRecipients(jsonObject, JSON_DEFAULT_RECCIPIENTS_FIELD);
	}
	
	/**
	 * Set recipients from comma separated string. Note - Message's recipients
	 * should be separated by ','
	 * 
	 * @param strRecipients
	 *            - Comma separated recipients (i.e 222,333,444)
	 */
	public void setRecipients(String strRecipients) {
		this.strRecipients = strRecipients;
		// Keeps the raw string and the split vector in step. getContactName and getContactNumber
		// read the vector, while the other recipient queries read the string.
		this.recipients = Utils.getSplittedItemList(strRecipients, ",");
	}

	/**
	 * Set message type: Either SMS, MMS etc:
	 * 
	 * @param messagetType
	 *            - Message type See {@link #Message}_TYPE_*
	 */
	public void setMessagetType(int messagetType) {
		this.messagetType = messagetType;
	}

	/**
	 * Set message send type, only if none was set yet.
	 * 
	 * @param messageSendType
	 *            - Message send type
	 */
	public void setMessageSendType(int messageSendType) {
		setMessageSendType(messageSendType, false);
	}

	/**
	 * Set message send type.
	 * 
	 * @param messageSendType
	 *            - Message send type
	 * @param forcechange
	 *            - Set to 'true' to override current message
	 *            send type. Set to 'false' to leave original message send
	 *            type.
	 */
	public void setMessageSendType(int messageSendType, boolean forcechange) {
		// -1 means "not set yet". A call without forcechange only takes effect while the value is
		// still -1.
		if (this.messageSendType == -1 || forcechange) {
			this.messageSendType = messageSendType;
		}
	}

	/**
	 * Set message deposit type, only if none was set yet.
	 * 
	 * @param messageDepositType
	 *            - Message deposit type
	 */
	public void setMessageDepositType(int messageDepositType) {
		// There is no forcing variant, so once a deposit type is set it stays for the life of the
		// object.
		if (this.messageDepositType == -1) {
			this.messageDepositType = messageDepositType;
		}
	}

	/**
	 * Set message subtype - See {@link #Message}_SUBTYPE_*
	 * 
	 * @param subType
	 *            - Message subtype
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * Set message status- Read/deleted etc. See {@link Status}. A deleted
	 * message keeps its status.
	 * 
	 * @param messageStatus
	 *            Message status
	 */
	public void setMessageStatus(int messageStatus) {
		// DELETED is sticky. Once set, no later status (READ, UNREAD, HIDDEN) replaces it. HIDDEN
		// is not sticky.
		if (mMessageStatus != Status.DELETED) {
			this.mMessageStatus = messageStatus;
		}
	}

	/**
	 * Add bits to the sync flags. See {@link #SyncFlags}
	 * 
	 * @param syncFlagsToSet
	 *            Sync flags
	 */
	public void setSyncFlags(int syncFlagsToSet) {
		// Bits can only be added here. Use clearSyncFlags to remove them.
		mSyncFlags |= syncFlagsToSet;
	}

	/**
	 * Clear bits from the sync flags. See {@link #SyncFlags}
	 * 
	 * @param syncFlagsToClear
	 */
	public void clearSyncFlags(int syncFlagsToClear) {
		// Bits not in the mask are kept. For example, flags 0b0110 cleared with READ (0b0010)
		// leave 0b0100, which is DEPOSIT.
		mSyncFlags &= ~syncFlagsToClear;
	}

	/**
	 * Set Favourite message Boolean
	 * 
	 * @param favourite
	 *            - Favorite state
	 */
	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
		this.favoriteStateUpdated = true;
	}

	public void resetFavoriteStateUpdated() {
		this.favoriteStateUpdated = false;
	}

	public void updateFavourite(boolean isFavorite) {
		// Unlike setFavourite, this only marks the favourite state as changed when the value
		// actually differs.
		if (this.favourite != isFavorite) {
			this.favourite = isFavorite;
			this.favoriteStateUpdated = true;
		}
	}

	/**
	 * Set message text
	 * 
	 * @param text
	 *            - Message Text
	 */
	public void setText(String text) {
		this.text = text;
		this.textUpdated = true;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Set message from JSON object
	 * Needs to pass Text in the JSON object
	 * 
	 * @param jsonObject
	 * @param fieldName
	 */
	public void setText(JSONObject jsonObject, String fieldName) {
		setText(jsonObject.optString(fieldName, ""));
	}

	/**
	 * Set thumbnail of the message
	 * 
	 * @param thumbnail
	 *            - Thumbnail
	 */
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * Set thumbnail associated with the contact address (phone number/name)
	 * 
	 * @param context
	 *            - Context
	 * @param address
	 *            - Phone number / Contact address
	 */
	public void setThumbnailByAddress(Context context, String address) {
		if (address == null)
			throw new IllegalArgumentException("address");
		long thumbnailId = PlatformController.getContactId(context, address);
		// Stores the resolved contact ID as its decimal string, not as a URL.
		setThumbnail(String.valueOf(thumbnailId));
	}

	/**
	 * Set modified date
	 * 
	 * @param dateInMilis
	 *            - Modified date (Milliseconds from 1970)
	 */
	public void setModified(long dateInMilis) {
		// 0 is kept as the epoch. Other values lose their milliseconds.
		if (0 == dateInMilis) {
			this.modified = new Date(0);
		} else {// Remove miliseconds since the DB doesn't store this
				// information
			long temporayDateInMilis = dateInMilis;
			// Integer division truncates toward zero. For example 1234567 becomes 1234000, and
			// -1500 becomes -1000.
			temporayDateInMilis = (temporayDateInMilis / 1000) * 1000;
			this.modified = new Date(temporayDateInMilis);
		}
	}

	/**
	 * Check if message is multi recipients
	 * 
	 * @return
	 */
	public boolean isMultiRecipients() {
		// A single comma is enough, so "555," counts as multi-recipient.
		return getRecipients() != null && getRecipients().indexOf(",") != -1;
	}

	@Override
	public String toString() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return new StringBuilder("UMessage [")
				.append(" id:").append(getId())
				.append(" nid:").append(getNativeId())
				.append(" sid:").append(getBackendIDPrefix())
				.append(getBackendIDIndex())
				.append(" from:").append(getSenderName())
				.append("/").append(getSender())
				.append(" to:").append("/").append(getRecipients())
				.append(" text:").append(getText())
				.append(" type:").append(getMessagetType())
				.append(" subtype:").append(getSubType())
				.append(" send type:").append(getMessageSendType())
				.append(" deposit type:").append(getMessageDepositType())
				.append(" syncstatus:").append(getSyncFlags())
				.append(" status:").append(getMessageStatus())
				.append(isFavourite() ? "F" : "")
				.append(" Modified:").append(dateFormat.format(getModified()))
				.append(" attachmentcount:").append(getAttachmentCount())
				.append("]")
				.toString();
	}

	/**
	 * Gets the number of attachments that this message include
	 * 
	 * @return
	 */
	public int getAttachmentCount() {
		return this.attachmentCount;
	}

	/**
	 * Set the number of attachments that this message include
	 * 
	 * @param attachmentCount
	 *            - # attachments
	 */
	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	/**
	 * Gets the call duration (for call recordings)
	 * 
	 * @return Call duration
	 */
	public long getCallDuration() {
		return callDuration;
	}

	/**
	 * Set the duration of the call (For call recording)
	 * 
	 * @param callDuration
	 *            - Duration
	 */
	public void setCallDuration(long callDuration) {
		this.callDuration = callDuration;
	}

	/**
	 * Gets error type of the message (If message was sent we could encounter
	 * error) {@link #Message}ERROR_{@link #Type} *
	 * 
	 * @return
	 */
	public int getErrorType() {
		return this.errorType;
	}

	/**
	 * Gets related message Id (Generally used for parts of MMS that attached to
	 * the text message)
	 * 
	 * @return Related message ID
	 */
	public long getRelatedId() {
		return this.relatedId;
	}

	/**
	 * Set reply to all flag. If the flag is true the message represent multiple
	 * view.
	 * 
	 * @param isReplyToAll
	 *            - true false reply to all
	 */
	public void setReplyToAll(boolean isReplyToAll) {
		this.replyToAll = isReplyToAll;
	}

	/**
	 * Return if the message should display reply to all.
	 */
	public boolean isReplyToAll() {
		return this.replyToAll;
	}

	/**
	 * Return true if this message should be used as broadcast.
	 */
	public boolean isBroadcast() {
		// recipients must be non-null here, because the array length is read without a check. More
		// than one recipient counts as broadcast only when reply-to-all is off.
		return this.getRecipientsAsArr().length > 1 && !this.replyToAll;
	}

	/**
	 * Set updatedLastSync Flag to true if need to sync message even if has no
	 * time frame.
	 * 
	 * @param wasUpdated
	 */
	public void setUpdatedLastSync(boolean wasUpdated) {
		this.updatedLastSync = wasUpdated;
	}

	/**
	 * True if the message as updated lastSync.
	 * 
	 * @return
	 */
	public boolean wasUpdatedLastSync() {
		return this.updatedLastSync;
	}

	/**
	 * Set message's error type.
	 * 
	 * @param errorType
	 */
	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	/**
	 * Set related id which used for example in MMS message.
	 * 
	 * @param id
	 *            - related id
	 */
	public void setRelatedId(long id) {
		this.relatedId = id;
	}

	public boolean isIncomingDirection() {
		return isIncomingDirection(subType);
	}

	/**
	 * RETRIEVE_IN_PROGRESS counts as incoming, but RETRIEVE_SENT_MESSAGE_IN_PROGRESS does not.
	 */
	public static boolean isIncomingDirection(int messageSubType) {
		return messageSubType == UMessage.MESSAGE_SUBTYPE_RECEIVED
				|| messageSubType == UMessage.MESSAGE_SUBTYPE_CALL_MISSED
				|| messageSubType == UMessage.MESSAGE_SUBTYPE_CALL_REJECTED
				|| messageSubType == UMessage.MESSAGE_SUBTYPE_RETRIEVE_IN_PROGRESS;
	}

	/**
	 * Call this after persisting the message, so that only later edits report as updated.
	 */
	public void messageUpdatedInDatabase() {
		this.favoriteStateUpdated = false;
		this.textUpdated = false;
	}

	public String getContactName() {
		String contact = "";
		// Only the listed subtypes produce a name. Others, such as CALL_REJECTED or
		// DRAFT_NEW_MESSAGE, return "" even though CALL_REJECTED counts as incoming.
		switch (subType) {
		case UMessage.MESSAGE_SUBTYPE_RECEIVED:
		case UMessage.MESSAGE_SUBTYPE_CALL_MISSED:
		case UMessage.MESSAGE_SUBTYPE_RETRIEVE_IN_PROGRESS:
			// Incoming messages prefer the sender name from sync and fall back to the raw sender
			// address.
			if (senderName != null) {
				contact = senderName;
			} else {
				contact = sender;
			}
			break;
		case UMessage.MESSAGE_SUBTYPE_SEND:
		case UMessage.MESSAGE_SUBTYPE_DRAFT:
		case UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS:
		case UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED:
		case UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED:
		case UMessage.MESSAGE_SUBTYPE_RETRIEVE_SENT_MESSAGE_IN_PROGRESS:
			// Outgoing messages use only the first recipient from the vector filled by
			// setRecipients.
			if (recipients != null && recipients.size() > 0) {
				contact = "NAMEOF(" + recipients.get(0) + ")";
			}
			break;
		default:
			break;
		}
		return contact;
	}

	public String getContactNumber() {
		String contact = "";
		switch (subType) {
		case UMessage.MESSAGE_SUBTYPE_RECEIVED:
		case UMessage.MESSAGE_SUBTYPE_CALL_MISSED:
		case UMessage.MESSAGE_SUBTYPE_RETRIEVE_IN_PROGRESS:
			contact = sender;
			break;
		case UMessage.MESSAGE_SUBTYPE_SEND:
		case UMessage.MESSAGE_SUBTYPE_DRAFT:
		case UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS:
		case UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED:
		case UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED:
		case UMessage.MESSAGE_SUBTYPE_RETRIEVE_SENT_MESSAGE_IN_PROGRESS:
			// A null first recipient is returned as "", so callers get an empty string rather than
			// null for outgoing subtypes.
			if (recipients != null && recipients.size() > 0) {
				contact = recipients.get(0);
				if (contact == null) {
					contact = "";
				}
			}
			break;
		default:
			break;
		}
		return contact;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public void setAggregationId(long aggregationId) {
		this.aggregationId = aggregationId;
	}

	public long getAggregationId() {
		return this.aggregationId;
	}

	public void setAggregationCounter(int aggregationCounter) {
		this.aggregationCounter = aggregationCounter;
	}

	public int getAggregationCounter() {
		return this.aggregationCounter;
	}

	private static final String JSON_DEFAULT_SENDER_FIELD = "From";
	private static final String JSON_DEFAULT_RECCIPIENTS_FIELD = "To";
	/**
	 * This is used as the sender when the JSON sender field is missing.
	 */
	private static final String JSON_DEFAULT_SENDER_VALUE = "-1";

	private int aggregationCounter;

	public long[] getSplitedMessagesIds() {
		return this.mSplitedMessageIdArray;
	}

	public void setSplitedMessagesIds(long[] splitedMessagesIds) {
		this.mSplitedMessageIdArray = splitedMessagesIds;
	}

	public void setIsSegmented(boolean isSegmented) {
		this.isSegmented = isSegmented;
	}
	
	public boolean isSegmented() {
		return isSegmented;
	}

	public boolean isGroup(){
		// sender and recipients must both be non-null. A group message is one that was not sent by
		// "Me:" and has more than one recipient.
		return (!sender.startsWith(MESSAGE_ADRESS_ME))&&(this.getRecipientsAsArr().length > 1);
	}
	/**
	 * Determine if the given array of attachments is made up of valid
	 * attachments that can be shown in the message thread UI.
	 * If null is passed in for attachments, the attachments associated with the
	 * current message is checked for validity. 
	 * 
	 * @return true if the attachments include something desplayable, false otherwise. 
	 */
	public boolean areValidAttachments(Attachment[] attachments) {
		// Check the given array passed in, if not given, use the attachments
		// off the current message's data member.
		Attachment[] attachmentsToCheck = attachments;
		// Only a null argument falls back to this message's attachments. An empty array is checked
		// as given and yields false.
		if (attachmentsToCheck == null) {
			attachmentsToCheck = this.attachments;
		}
		
		if (attachmentsToCheck != null) {
			// The first attachment that is neither plain text nor SMIL makes the result true.
			// Attachments must have a non-null mimeType.
			for (Attachment attachment : attachmentsToCheck) {
				// Text and SMIL parts are not counted as displayable attachments.
				if (attachment.mimeType.equals("text/plain") ||
					attachment.mimeType.equals("application/smil")) {
					continue;
				}
				
				// Any attachment that is not text is considered a valid 
				// attachment.
				return true;
			}
		}
		
		// Default is false. 
		return false;
	}
	
	/**
	 * This is the simplified versoin of validity: The message contains text.
	 */
	public boolean isContainsText() {
		return text != null && text.length() > 0;
	}
	
	/**
	 * Check for the attachment count or the attachments array has values.
	 * This allows for cases where not all attachments are actually fetched.
	 */
	public boolean hasAttachments() {
		// attachmentCount can be positive while the array is still unfetched, so either source
		// counts.
		return attachmentCount > 0 || (attachments != null && attachments.length > 0);
	}
	
	public boolean isSpam(){
		return isSpam;
	}
	
	/**
	 * @param isSpam the isSpam to set
	 */
	public void setSpam(boolean isSpam) {
		this.isSpam = isSpam;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int the same way Long.hashCode does. For example id 5 gives
		// 31 * 1 + 5 = 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UMessage other = (UMessage) obj;
		// Equality depends on id alone. All unsaved messages (id -1) are equal to each other, and
		// changing id changes both equals and hashCode.
		if (id != other.id)
			return false;
		return true;
	}
}
