/*
 * Sends MMS messages by handing them to the MetaSwitch controller and surrounds each attempt with
 * start, success and error events from EventsHelper. sendMessage refuses to send once EolManager
 * reports end of life. On success it starts a background sync so the inbox picks up the sent item.
 * resend calls sendMessage with isResend set and, if the send fails, makes a further error report.
 */
package com.att.uinbox.syncmanager;

import android.content.Context;
import android.content.Intent;

import com.att.encore.EncoreApplication;
import com.att.eol.EolManager;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.ReadRecInd;
import com.google.android.mms.pdu.SendReq;

import java.util.HashMap;

public class MMSController implements IController {
	
	public static final int RECIPIENT_TO = 1;
	public static final int RECIPIENT_CC = 2;
	public static final int RECIPIENT_BCC = 3;
	
	/** The maximum size for attachments in a message. */
    public static final int MAX_MMS_SIZE = 600 * 1024;
	/**
	 * These maps are static, so every instance in the process shares them. They are keyed by a
	 * numeric id, or by a string for notifications.
	 */
	public static HashMap<Long, SendReq> mPduMap = new HashMap<Long, SendReq>();
	public static HashMap<String, NotificationInd> mNotifPduMap = new HashMap<String, NotificationInd>();
	public static HashMap<Long, ReadRecInd> mReadPduMap = new HashMap<Long, ReadRecInd>();
	private final static String TAG = "MMSController";
	private EolManager mEolNotification = new EolManager(); 
	public MMSController(){
	}
	
	@Override
	public String getControlerKey() {
		return CONTROLLER_KEY_MMS;
	}
	public static final String CONTROLLER_KEY_MMS = "Mms";
	
	@Override
	public void resend(Context context, UMessage messageToResend)
			throws UInboxException {
		
		boolean isSend = sendMessage(context, messageToResend, true);
		if (!isSend) {

			// Reports against the message id in a one-element array, with the message type in the
			// error text.
			EventsHelper.reportSendError(
					EncoreApplication.getContext(),
					new long[] { messageToResend.getId() }, "Message",
					"error while tried to send message type "
							+ messageToResend.getMessagetType());
		}
	}
	/*
	 * Send mms from MMSController
	 */
	@Override
	public synchronized boolean sendMessage(Context context, UMessage messageToResend, boolean isResend)  throws UInboxException  {
		//try to send MMS through the MetaSwitch controller
		if (mEolNotification.isAfterEol())
		{
			// The end-of-life check comes first, so a refused send reports no start event.
			Log.d(TAG, "after EOL, aborting");
			EventsHelper.reportSendError(context, messageToResend.getId(), "MMS", "End Of Life");
			return false;
		}
		MetaSwitchController msController = MetaSwitchController.init(); 
		// Clears any split-message ids left on the message before it is passed on.
		messageToResend.setSplitedMessagesIds(null);
		//get the message send type
		messageToResend.getMessageSendType();
		EventsHelper.reportSendStart(context, new long[]{messageToResend.getId()}, "MMS");
		if(isResend)
		{
			Log.i(TAG, "resend mms");
			// For a resend, the inbox is told a sent-message update is under way before the
			// MetaSwitch send begins.
			EventsHelper.sendInboxUpdateMessageSent(isResend);
		}
		
		Log.i(TAG, "start send msg from " +  msController.getControlerKey());
		if (msController.sendMessage(context, messageToResend, isResend)){
			EventsHelper.reportSendSuccess(context, messageToResend.getId(), "MMS", false);
			issueSyncRequest(context);
			return true;
		} else {
			EventsHelper.reportSendError(context, messageToResend.getId(), "MMS", "Send failed - might be Internet connection problem");
		}
		return false;
	}
	
	//Ask the sync manager to sync
		private void issueSyncRequest(Context context){
			Log.i(TAG, "Sync Reason: MMSController->issueSyncRequest");
			
			// The explicit class set below sends the Intent to BackgroundSyncManagerRefresh
			// whatever its action, and that service receives "SYNC" under the SYNCMANGER_ACTION
			// key.
			Intent syncRequestIntent = new Intent("com.attmessages.tablet.action.REFRESH");
			syncRequestIntent.putExtra(IntentExtraNames.SYNCMANGER_ACTION, "SYNC");
			syncRequestIntent.setClass(context, BackgroundSyncManagerRefresh.class);
			context.startService(syncRequestIntent);
		}
}
