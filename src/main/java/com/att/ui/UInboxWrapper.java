/*
 * Gives UI code one entry point for message actions. Draft creation and edits go straight to the
 * MessageStore. Send, resend, retrieve and read or favourite changes become explicit intents to
 * SyncService, told apart by a "synmanager-action" extra and started through the stored context.
 * Before dispatching, sendDraft, resend and retrieve check roaming or network state; on failure
 * they report through EventsHelper and return a status code instead of throwing. A draft must
 * already be in the store before sendDraft or updateDraft look it up by id.
 */
package com.att.ui;

import android.content.Context;
import android.content.Intent;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.HTTPRequestHandler;
import com.att.uinbox.mms.NetworkConnectivityManager;
import com.att.uinbox.syncmanager.EventsHelper;
import com.att.uinbox.syncmanager.ExtraBooleanValues;
import com.att.bl.managers.syncmanager.SyncService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class UInboxWrapper {
    public final static String TAG = "UInboxWrapper";
    /**
     * Set once in the constructor and used for drafts, intents, error reports and startService
     * calls.
     */
    private Context context;

    public final static String CONNECTIVITY_PROFILE_EXTRA_WIFI = "wifi";
    public final static String CONNECTIVITY_PROFILE_EXTRA_DATA = "data";
    public final static String INTENT_CONNECTIVITY_PROFILE_UPDATED = "com.attmessages.tablet.action.CONNECTIVITY_PROFILE_UPDATED";
    public final static String INTENT_PROGRESS = "com.attmessages.tablet.action.PROGRESS";
    public final static String INTENT_UINBOX_UPDATED = "com.attmessages.tablet.action.UINBOX_UPDATED";
    public final static String INTENT_NEW_MESSAGE_RECEIVED = "com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED";
    public final static String INTENT_SIM_STATUS_UPDATED = "com.attmessages.tablet.action.SIM_STATUS_UPDATED";
        
    public final static String INTENT_DRAFT_SAVED = "com.attmessages.tablet.action.DRAFT_SAVED";
    /*message sent ended succesfully  */
    public final static String INTENT_MESSAGE_SENT = "com.attmessages.tablet.action.MESSAGE_SENT";
    /*message sent ended with error  */
    public final static String INTENT_MESSAGE_SENT_ERROR = "com.attmessages.tablet.action.MESSAGE_SENT_ERROR";
    /*message sent ended with error including accessibility service  */
    public final static String INTENT_MESSAGE_SENT_ERROR_ACCESSIBILITY = "com.attmessages.tablet.action.MESSAGE_SENT_ERROR_ACCESSIBILITY";
    /*message DELIVERED intent  */
    public final static String INTENT_MESSAGE_DELIVERED = "com.attmessages.tablet.action.MESSAGE_DELIVERED";
    /*message was updated (resend, retrieve etc)  */
    public final static String INTENT_MESSAGE_UPDATED = "com.attmessages.tablet.action.INTENT_MESSAGE_UPDATED";

    /**
     * createIntent builds its intents with this same action string, written there as a literal.
     */
    public final static String INTENT_ACTION_SYNC_REFRESH = "com.attmessages.tablet.action.REFRESH";
    public final static String INTENT_MESSAGE_DELETED = "com.attmessages.tablet.action.MESSAGES_DELETED";
    public final static String INTENT_SYNC_ERROR = "com.attmessages.tablet.action.SYNC_ERROR";
    public final static String INTENT_CLEAR_NOTIFICATION = "com.att.android.tablet.attmessages.CLEAR_NOTIFICATION";
    public static final String INTENT_ERROR = "com.attmessages.tablet.action.ERROR";
    
    public static final String INTENT_BUBBLE_MENU_OPEN = "com.attmessages.tablet.action.BUBBLE_MENU_OPEN";
    public static final String INTENT_BUBBLE_MENU_CLOSE = "com.attmessages.tablet.action.BUBBLE_MENU_CLOSE";
    public static final String INTENT_DISMISS_BUBBLE_MENU = "com.attmessages.tablet.action.DISMISS_BUBBLE_MENU";
    public static final String INTENT_THREAD_FRAGMENT_SCROLL = "com.attmessages.tablet.action.THREAD_FRAGMENT_SCROLL";

    public final static String NEW_INCOMING_MESSAGES = "NEW_INCOMING_MESSAGES";

    public final static String SYNC_ERROR_SERVER_FAILED = "Can't Connect to Server";

    public final static String MBOX_MESSAGE_DOSNT_EXIST = "Message ID is not in Database";
    
    /**
     * UPDATE_TO_FIRST defaults to false, with true as the update value, while
     * IGNORE_COMPOSITION_MODE defaults to true.
     */
    public static final String UPDATE_TO_FIRST = "updateToFirst";
	public static final boolean UPDATE_TO_FIRST_DEFAULT_VALUE = false;
	public static final boolean UPDATE_TO_FIRST_UPDATE_VALUE = true;
	
	public static final String IGNORE_COMPOSITION_MODE = "ignoreCompositionMode";
	public static final boolean IGNORE_COMPOSITION_MODE_DEFAULT_VALUE = true;
    
	public static final int STATUS_CODE_ERROR = -1;
	public static final int STATUS_CODE_SUCCESS = 0;
	
	

	/** 
     * return values for send draft function
     */
	
	public static final int DRAFT_SEND_SUCCESFULLY = 0;
	/**
	 * resend returns these same two codes, and also passes 1 as the extra code in its roaming
	 * error report.
	 */
	public static final int DRAFT_SEND_FAILED_DUE_TO_ROAMING = 1;
	
	
	/** 
     * return values for retrieve function
     */
	
	
	public static final int RETRIVE_MSG_SUCCESFULLY = 2;
	/**
	 * These are 2 and 3, so they never coincide with the draft codes 0 and 1; retrieve also passes
	 * 3 as its error report code.
	 */
	public static final int RETRIVE_MSG_FAILED = 3;
    

    
    public UInboxWrapper(Context context) {
        this.context = context;
    }

    /**
     * close has an empty body, so finalization here only chains to Object.finalize.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
    
    public void close() {
    }
    
    private MessageStore getMBox() {
        return MessageStore.getInstance(); //TODO Provide context
    }
    
    /**
     * setClass makes this an explicit intent to SyncService; each caller then adds a
     * "synmanager-action" extra such as "RESEND" to pick the operation.
     */
    private Intent createIntent() {
        Intent intent = new Intent("com.attmessages.tablet.action.REFRESH");
        intent.setClass(context, SyncService.class);
        return intent;
    }
    
	public UMessage addDraft(String destinationAddress,String  text , boolean replyToAll, boolean proceedToSend) throws UInboxException
	{
		// Only null is rejected; an empty string "" is accepted and stored as a draft.
		if (text == null ) {
	        throw new UInboxException("Invalid text for draft");
		}
		// The caller gets back whatever createMessage returns, not the local message built here.
		UMessage message = UMessage.newDraft(destinationAddress,text,replyToAll , context, proceedToSend);
		return getMBox().createMessage(message, true,proceedToSend);
	}
	
	public UMessage addDraftVoiceNote(String destinationAddress,String  text , boolean replyToAll, boolean proceedToSend) throws UInboxException
	{
		// Unlike addDraft, null text never throws: both null and "" become "", so a voice note
		// with no caption is stored with empty text.
		String actualText =null;
		if (text != null && !text.equals(""))
		{
			actualText =text;
		}
		else
		{
			actualText ="";	
		}
		UMessage message = UMessage.newDraft(destinationAddress,actualText,replyToAll , context, proceedToSend);
		message.setMessagetType(UMessage.MESSAGE_TYPE_VOICE_MESSAGE);
		
		return getMBox().createMessage(message, true,proceedToSend);
	}
	
	public UMessage addVCalDraft(String destinationAddress,String  text , boolean replyToAll, boolean proceedToSend) throws UInboxException
	{
		if (text == null ) {
	        throw new UInboxException("Invalid text for draft");
		}
		UMessage message = UMessage.newDraft(destinationAddress,text,replyToAll , context, proceedToSend);
		message.setMessagetType(UMessage.MESSAGE_TYPE_VCAL);
		return getMBox().createMessage(message, true,proceedToSend);
	}
	
	
	
	public UMessage updateDraft (long messageId, String text, UMessage message , boolean proceedToSend , String contactPhoneNumbers) throws UInboxException
	{
	
		// A passed-in message is used as is, and messageId is not consulted; only when message is
		// null is the id looked up, and a missing id throws.
		if (message == null)
		{
			message = getMBox().getMessageByMessageId(messageId);
			if (message == null) {
		    	throw new UInboxException("Invalid messageId "+messageId+" for updateDraft");
		    }
		}
	
		// Null text keeps the existing text, so a caller can change only the recipients or the
		// timestamp.
		if (text != null) {
			message.setText(text);
		}
		
		// Every thread id except 1 gets the current time in epoch milliseconds; thread 1 gets the
		// fixed constant instead.
		if (1L != message.getThreadId())
		{
			message.setModified(new Date().getTime());
		}
		
		else
		{
			//pins on top at All Messages
			message.setModified(4510159200000L);
		}
		
		// Recipients are overwritten on every call, even when contactPhoneNumbers is null.
		message.setRecipients(contactPhoneNumbers);
		getMBox().updateMessage(message, proceedToSend);
		return message;
	}
	
	public void addAttachementToDraft(long messageId,InputStream is,String fileName,String mimeType)throws UInboxException
	{
		// Attaches by message id; the -1 and 901 arguments are the same for every attachment added
		// through this method.
		getMBox().createAttachment(is, messageId, -1L, mimeType, 901, fileName);
	}
	
	public void deleteDraftAttachment (long messageId,ArrayList<String> messagesToDeleteAttachmentsList) throws UInboxException
	{
		getMBox().deleteDraftAttachment(messageId,messagesToDeleteAttachmentsList);
	}
	
	public int sendDraft (long messageId, String destinationAddress, String scAddress,boolean replyToAll, boolean isForward ,UMessage message) throws UInboxException
	{
		int res=DRAFT_SEND_SUCCESFULLY;
		// A passed-in message takes precedence, but messageId is still the id that is reported and
		// sent to the service.
		if (message == null) 
		{
			message = getMBox().getMessageByMessageId(messageId);
		}
		// A null destination becomes "", which has no comma, so the multi-recipient roaming check
		// below cannot fail it.
		if (destinationAddress == null)
		{
			destinationAddress = "";
		}
		if (message == null){
        	throw new UInboxException(
        		"com.att.ui.UInboxWrapper.sendDraft(long, String, String, boolean, UMessage): msg is NULL for ID: " + messageId); 
        }

		// Hidden messages skip the send-start event but are still sent.
		if(!message.isHidden()){
			EventsHelper.reportSendStart(context, new long[] { messageId },
					"Message");	
		}
		
		// A comma in the destination means several recipients. While roaming, this path
		// fails, unless it is a voice note (type 105) on Wi-Fi. Nothing is queued, and hidden
		// messages report with the extra code 4.
		if (destinationAddress.indexOf(",") > -1 && NetworkConnectivityManager.isNetworkRoaming(EncoreApplication.getContext()) 
				&& (!(message.getMessagetType()==UMessage.MESSAGE_TYPE_VOICE_MESSAGE && HTTPRequestHandler.isWifiConnectionNoPing())))
		{
			// This returns before the subtype or modified time is touched, so the stored message
			// keeps its earlier state. For example, "a,b" while roaming on cellular with a text
			// draft ends here.
			res = DRAFT_SEND_FAILED_DUE_TO_ROAMING;
			if (message.isHidden()) {
				EventsHelper.reportSendError(context,messageId,"SMS","Send SMS Failed due to roaming",4);
			}
			else {
				EventsHelper.reportSendError(context,messageId,"SMS","Send SMS Failed due to roaming");
			}
			
			return res ;
		}
	
		// The message is marked in progress and re-timestamped before the service starts, so the
		// store already shows the send as pending.
		getMBox().updateMessageSubType(messageId, UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS);
		getMBox().updateMessageModified(messageId, new Date().getTime());
		// Only messageId, scAddress and replyToAll go into the intent; destinationAddress and the
		// message object are not passed on.
		Intent intent = createIntent();
		intent.putExtra("synmanager-action", "SEND_DRAFT");
	    intent.putExtra("messageId", messageId);
	    intent.putExtra("scAddress", scAddress);
	    intent.putExtra("replyToAll", replyToAll);
	    context.startService(intent);
		
		
		
        Log.i("--%% end");
        
		// At this point res is still 0, which means the request was handed to the service, not
		// that the send finished.
		return res;
	}
	
	public int resend(long messageId) throws UInboxException
	{
		int res =DRAFT_SEND_FAILED_DUE_TO_ROAMING;
		
		// Unlike sendDraft, this check ignores recipient count and message type and lets roaming
		// through when data roaming is enabled. No subtype change is made before dispatch.
		if (NetworkConnectivityManager.isNetworkRoaming(EncoreApplication.getContext()) && !NetworkConnectivityManager.getDataOnRoamingEnabled(EncoreApplication.getContext())
				)
		{
			res = DRAFT_SEND_FAILED_DUE_TO_ROAMING;
			EventsHelper.reportSendError(context,messageId,"SMS","Send MMS Failed due to roaming",DRAFT_SEND_FAILED_DUE_TO_ROAMING);
			return res;
		}
		
		Intent intent = createIntent();
		intent.putExtra("synmanager-action", "RESEND");
		intent.putExtra("messageId", messageId);
	    context.startService(intent);

		 res = DRAFT_SEND_SUCCESFULLY;
		 return res;
	}
	
	public int retrieve(long messageId) throws UInboxException
	{
		/*  here we change the message state in DB before retrieving
		 */
		
		int res= RETRIVE_MSG_FAILED;
		// Having no network at all fails first, is reported with code 3, and returns 3.
		if (!NetworkConnectivityManager.isNetworkOn(context))
		{
			EventsHelper.reportSendError(context, messageId, "Message","retrieve Message Failed due no internet accsess",RETRIVE_MSG_FAILED);
			return res;
		}
		
		else
		{
			// On Wi-Fi the roaming test is skipped. On mobile data it fails only when roaming with
			// data roaming off, which reports and returns 3.
			if (!NetworkConnectivityManager.isWiFiConnected()) {
			
				if (NetworkConnectivityManager.isMobileNetworkConnected() && NetworkConnectivityManager.isNetworkRoaming(context) && !NetworkConnectivityManager.getDataOnRoamingEnabled(context)) {
					EventsHelper.reportSendError(context, messageId,"Message","retrieve Message Failed due to roaming",RETRIVE_MSG_FAILED);
					return res;
				}
			}
			
		}
		
		// The in-progress subtype follows the current subtype's direction, so incoming and sent
		// messages show different retrieve states while the service runs.
		if (UMessage.isIncomingDirection(getMBox().getMessageSubType(messageId)))
		{
			getMBox().updateMessageSubType(messageId, UMessage.MESSAGE_SUBTYPE_RETRIEVE_IN_PROGRESS);
		}
		else
		{
			getMBox().updateMessageSubType(messageId, UMessage.MESSAGE_SUBTYPE_RETRIEVE_SENT_MESSAGE_IN_PROGRESS);
		}
		
		Intent intent = createIntent();
		intent.putExtra("synmanager-action", "RETRIEVE_MSG");
		intent.putExtra("messageId", messageId);
	    context.startService(intent);
	    res=RETRIVE_MSG_SUCCESFULLY;
	    return res;
	}
	
	
	public void markAsRead(long messageId, boolean isRead) throws UInboxException {
	    // While the unread filter is on, the request is dropped silently; the void return gives
	    // callers no sign that it was skipped.
	    if (!ATTMessagesSettings.getInstance().isUnreadFiltered()) {
	        Intent intent = createIntent();
	        intent.putExtra("synmanager-action", "SET_MESSAGE_READ_STATE");
	        intent.putExtra("messageId", messageId);
	        // The read flag travels as an ExtraBooleanValues constant rather than as a raw
	        // boolean.
	        intent.putExtra("isRead", (isRead ? ExtraBooleanValues.TRUE : ExtraBooleanValues.FALSE));
	        context.startService(intent);
	    }
	}
	
	public void markAsFavourite(long messageId, boolean turnOn) throws UInboxException {
	    Intent intent = createIntent();
	    intent.putExtra("synmanager-action", "SET_MESSAGE_FAVORITE_STATE");
	    intent.putExtra("messageId", messageId);
	    intent.putExtra("isFavorite", (turnOn ? ExtraBooleanValues.TRUE : ExtraBooleanValues.FALSE));
	    context.startService(intent);
	}
	
	public void markThreadAsRead(long threadId) throws UInboxException {
	    // This uses the same unread-filter guard as markAsRead, but the service receives only the
	    // thread id, with no read-state extra.
	    if (!ATTMessagesSettings.getInstance().isUnreadFiltered()) {
    	      Intent intent = createIntent();
    	      intent.putExtra("synmanager-action", "SET_THREAD_READ_STATE");
    	      intent.putExtra("threadId", threadId);
    	      context.startService(intent);
	    }
	}
	
	public void markThreadAsFavourite(long threadId, boolean turnOn) throws UInboxException {
	    // Unlike markAsFavourite for a single message, this writes to the store directly instead
	    // of going through SyncService.
	    getMBox().markThreadAsFavourite(threadId, turnOn);
	}
	
	public int getConversationFavoritesCount(long conversationId) throws UInboxException {
	    return getMBox().getConversationFavoritesCount(conversationId);
	}

}
