package com.att.uinbox.syncmanager;

import android.content.Context;
import android.content.Intent;

import com.att.logger.Log;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.MetaSwitchController;

import java.util.List;

/**
 * Merges messages found on the device into the internal DB, keyed by native id. One shared
 * instance is handed out by getInstance.
 */
public class ConflictResolver {
	
	private static final int SMALL_UPDATE_TRESHOLD_COUNT = 20;
	private static final int LONG_UPDATE_TRESHOLD_COUNT = 200;
	private static final String TAG = "ConflictResolver";
	public static final String ERROR_MESSAGE = "errorMessage";
	private static ConflictResolver thisInstance = null;

	// Singleton private Constructor
    private ConflictResolver() {		
	}

	// Singleton Method
	public static ConflictResolver getInstance() {
		if (thisInstance == null) {
			thisInstance = new ConflictResolver();
		}
		return thisInstance;
	}	
	/**
	 * The input for this method should be a list of messages from all depositType found on Device
	 * This class compares these messages to already existing messages in internal DB
	 * If the message -BY native_id- already exist then ignore, else add it as new into internal DB
	 * @param context - caller context
	 * @param deviceMessagesList - list of messages found on Device
	 */
	public synchronized void resolveListIntoInternalDB(Context context, IController controller,
			List<UMessage> deviceMessagesList, MetaSwitchController mscl, boolean isRefresh) {

		// A null or empty list returns at once, without touching MBox or logging.
		if (deviceMessagesList == null || deviceMessagesList.isEmpty()) {
			return;
		}

		MBox mBox = MBox.getInstance();

		int updateCount = 0;
		int listUpdateSize = 0;
		int treshold = SMALL_UPDATE_TRESHOLD_COUNT;
		
		final int listSize = deviceMessagesList.size();
		for (int i = 0; i < listSize ; i++) {
			// Each message has its own try, so a failure broadcasts SYNC_ERROR and the loop moves
			// on to the next message.
			try{
			UMessage sentMsg = deviceMessagesList.get(i);
			if (sentMsg != null){
			long msgNativeId = sentMsg.getNativeId();
			Log.i(TAG, "this is Native id " + msgNativeId );
			// The lookup uses native id together with message type, so the same native id under
			// another type counts as new.
			UMessage uMsg = mBox.getMessageByNativeId(msgNativeId,
					sentMsg.getMessagetType());

			// A message already in the DB is set to null in the caller's list. The list keeps its
			// size, so the final log shows the original count.
			if (uMsg == null) {

				// create new message
				Log.i(TAG, "NEW MESSAGE FOUND: Add to DB: " + sentMsg.toString());

				mBox.createMessage(sentMsg, true, false);

				// 401 - unread message
				if (sentMsg.getMessageStatus() == 401) {
					MessageCounters.incrmentCounter(context,
							sentMsg.getMessagetType());
				}

				// Only messages without a backend id get refresh marking and deposit-type repair,
				// and only these count toward UI updates.
				if (sentMsg.getBackendID() == null) {
					if (isRefresh) {
						/*
						 * Mark as refresh if message was added by refresh
						 * procedure
						 */
						if (((controller instanceof MMSController)
								&& sentMsg.getAttachmentCount() > 0) || !(controller instanceof MMSController)) {
							// For the MMS controller, only messages with attachments are marked
							// for refresh. Every other controller marks them all.
							mBox.updateMessageSyncFlags(sentMsg.getId(),
									4);
							sentMsg.setSyncFlags(4);
						}
					}
					if (mscl != null
							&& sentMsg.getMessageDepositType() == -1) {
						/* Messages from native SMS are UNKNOWN */
						mBox.updateMessageDepositType(sentMsg.getId(),
								sentMsg.getMessagetType());
					}
					// notify UI on DB update
					updateCount++;
					listUpdateSize++;
					// The first UI broadcast comes after 20 new messages, then one every 200. With
					// 450 new messages, broadcasts go out at 20, 220 and 420, and the last 30
					// trigger none here.
					if(listUpdateSize>= treshold){
						EventsHelper.sendInboxUpdate();
						listUpdateSize = 0;
						treshold = LONG_UPDATE_TRESHOLD_COUNT;
						// after the first update, keep updating the UI every 200 messages
						if(updateCount>200)
							treshold = LONG_UPDATE_TRESHOLD_COUNT;
					}
				}
			} else {
				/*
				 * msg already exist inside the DB - remove it from list
				 */
				deviceMessagesList.set(i, null);
			}
			}
			}catch (Throwable e){
				Log.e(TAG, e);
				final Intent syncCompeletedIntent = new Intent(
						"com.attmessages.tablet.action.SYNC_ERROR");
				final String errorMessage = "Can't Connect to Server";
				syncCompeletedIntent.putExtra(ConflictResolver.ERROR_MESSAGE,
						errorMessage);
				context.sendBroadcast(syncCompeletedIntent);
			}
			}
		// The controller is used here whenever the list was non-empty, so it must not be null.
		Log.w(TAG, "Completed resolving " + controller.getControlerKey() + ": total updates:" + updateCount+" msgs of "+ deviceMessagesList.size());
		
		
	}

}
