/*
 * Carries out message deletions requested by intent. For DeleteMessages, onHandleIntent starts a
 * separate thread that marks thread or message ids as deleted through DeleteManager and purges
 * zombie attachments. It then broadcasts the deletion and, if any rows changed, syncs device data
 * to the server. The static DELETING flag, readable through isDELETING, is raised while that
 * thread works and is cleared on success, on empty input and on any exception.
 */
package com.att.uinbox.syncmanager;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.att.logger.Log;
import com.att.ui.model.DeleteManager;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.MessageStore;

import java.util.ArrayList;

public class AsyncTaskService extends IntentService {
	private static final String TAG = "AsyncTaskService";
	public static final String OPERATION = "operation";
	public static final String CALLING_FRAGMENT = "calling fragment";
	public static final int DeleteMessages = 0;
	public static final int MessageSearcher = 1;
	private static boolean DELETING = false;

	public AsyncTaskService() {
		super("AsyncTaskService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY lets the system restart the service after its process is killed, delivering
		// a null intent, which onHandleIntent ignores.
		return START_STICKY;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		int op = intent.getIntExtra(OPERATION, -1);
		// Only DeleteMessages is handled; any other value, including the -1 used when the extra is
		// missing, falls through and does nothing.
		switch(op){
		case DeleteMessages:
			deleteMessages(intent);
			break;
		}
	}

	private void deleteMessages(Intent intent) {
		// The work runs on its own thread, so onHandleIntent returns at once and the IntentService
		// does not wait for the deletion to finish.
		DeleteMessagesThread th = new DeleteMessagesThread(intent);
		th.start();
	}

	private class DeleteMessagesThread extends Thread{
		private Intent intent;

		public DeleteMessagesThread(Intent intent){
			this.intent = intent;
		}

		@Override
		public void run() {
			DELETING = true;
			try {
				Log.v(TAG, "Handling the event MARK_MESSAGES_AS_DELETED");
				Bundle extraBundle = intent.getBundleExtra("idsToMarkAsDeleted");
				// Expects the ids as a Utils.ParcelableLongArray inside a bundle, both under the
				// key idsToMarkAsDeleted. A missing bundle or parcelable throws
				// NullPointerException, which the catch below logs.
				Utils.ParcelableLongArray parcelableLongArray = (Utils.ParcelableLongArray)extraBundle.getParcelable("idsToMarkAsDeleted");
				ArrayList<Long> markedToDelete = parcelableLongArray.getLongArrayList();
				if (markedToDelete != null && !markedToDelete.isEmpty()) {
					// Both flags are string extras compared with ExtraBooleanValues.TRUE; a
					// missing extra makes the equals call throw on null, which ends in the catch.
					boolean isThreadToDelete = intent.getStringExtra("areThreadsToBeMarkedAsDeleted").equals(
							ExtraBooleanValues.TRUE);
					boolean markFavoriteMessages = intent.getStringExtra("markFavoriteMessagesAsDeleted").equals(
							ExtraBooleanValues.TRUE);
					int updatedRows;
					ContentValues markAsDeletedCV = new ContentValues();
					markAsDeletedCV.put("messagestatus", Integer.valueOf(402));
					if (isThreadToDelete) {
						updatedRows = DeleteManager.INSTANCE.markThreadsAsDeleted(markedToDelete,
								markFavoriteMessages, false, true);
					} else {
						updatedRows = DeleteManager.INSTANCE.markMessagesAsDeleted(markedToDelete,
								markFavoriteMessages);
					}

					// remove attachments marked as deleted
					Log.i(TAG, "Messages were mark as deleted, removing all 'zombie' attachments");
					MessageStore.getInstance().deleteAllZombieAttachments();
					Log.i(TAG, "There are " + updatedRows + " rows updated.");
					EventsHelper.sendMessagesDeletedNotification(isThreadToDelete);
					// The flag drops before the server sync, so isDELETING already reads false
					// while syncDeviceDataToServer runs.
					DELETING = false;
					if (updatedRows > 0) {
						Log.i(TAG, "Invoke sync with server");
						EventsHelper.syncDeviceDataToServer();
					}
				} else {
					Log.e(TAG, "wrong flow, got no id's for deletion!!!");
					DELETING = false;
				}
			} catch (Exception e) {
				Log.e(TAG, e);
				DELETING = false;
			}
		}		
	}

	public static boolean isDELETING() {
		return DELETING;
	}
}
