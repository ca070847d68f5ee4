/*
 * Handles sync intents keyed by the synmanager-action extra: REFRESH pulls from the server and
 * then pushes device data, SYNC only pulls, and any other value just broadcasts an inbox update.
 * invokeSync skips the pull when there is no directory number or after sign-out. Otherwise it runs
 * MetaSwitchController.sync with syncFromServer raised, which other classes read through
 * isSyncFromServerOn. Afterwards it replays any contact change that arrived during the sync.
 */
package com.att.uinbox.syncmanager;

import android.app.IntentService;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.att.logger.Log;
import com.att.managers.EncoreAlarmManager;
import com.att.ui.utils.ContactUtils;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.MetaSwitchController;

public class BackgroundSyncManagerRefresh extends IntentService {

	private static final String TAG = BackgroundSyncManagerRefresh.class.getSimpleName();
	public static final String GAUGE = "gauge_state";
	private static boolean syncFromServer = false;
	private static boolean contactChangedWhileSyncWasOn = false;

	public BackgroundSyncManagerRefresh() {
		super(TAG);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_REDELIVER_INTENT makes the system hand the last intent back if the process dies
		// before onHandleIntent finishes.
		return START_REDELIVER_INTENT;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null){
			Log.w(TAG, "onHandleIntent Invoke action "+intent.getStringExtra("synmanager-action"));
			if(isAction("REFRESH", intent)){
				invokeSync(intent); //sync from MS
				EventsHelper.syncDeviceDataToServer(); //sync to MS
			}else if (isAction("SYNC", intent)){
				//sync from MS
				invokeSync(intent);	
			}else{
				broadcastUInboxUpdated();
				return;
			}
			// Releases the wake lock taken when the intent was started through
			// WakefulBroadcastReceiver.
			WakefulBroadcastReceiver.completeWakefulIntent(intent);			
		}
	}

	private boolean isAction(String action, Intent intent) {
		return action.equals(intent.getStringExtra("synmanager-action"));
	}

	private void broadcastUInboxUpdated() {
		Log.w(TAG, "sending Intent Broadcast! com.attmessages.tablet.action.UINBOX_UPDATED");
		EventsHelper.sendInboxUpdate();
	}

	private void invokeSync(Intent intent) {
		try {
			final ATTMessagesSettings mts = ATTMessagesSettings.getInstance();
			// No directory number or signed out: nothing to sync
			if (TextUtils.isEmpty(mts.getStringFromSettings("DirectoryNumber", null)) ||
					mts.getBooleanFromSettings("IsSignOut", false)){
				Log.w(TAG, "invokeSync IS_SIGN_OUT = " + mts.getBooleanFromSettings("IsSignOut", false));
				return;
			}
			MetaSwitchController msc = MetaSwitchController.init(); 
			syncFromServer = true;
			Log.d(TAG, "Set com.attmessages.tablet.action.ErrorWritingToSdCard to false");
			// Clearing the error flag first means a true value read after sync was set during this
			// sync, not left over from an earlier one.
			mts.saveInSettings("com.attmessages.tablet.action.ErrorWritingToSdCard", false, true);
			msc.sync(this);
			if(mts.getBooleanFromSettings("com.attmessages.tablet.action.ErrorWritingToSdCard", false)){
				EventsHelper.sendErrorWritingToSd();
				Log.d(TAG, "Set com.attmessages.tablet.action.ErrorWritingToSdCard to false");
				mts.saveInSettings("com.attmessages.tablet.action.ErrorWritingToSdCard", false, true);
			}
			syncFromServer = false;
			// Contact changes reported through contactChangedWhileSyncWasOn during the sync are
			// replayed once here, and then the flag is cleared.
			if(contactChangedWhileSyncWasOn){
				ContactUtils.contactChanged();
				contactChangedWhileSyncWasOn = false;
			}
			Log.i(TAG, "END SYNC FROM MS");
		} catch (Throwable t) {
			Log.e(TAG, t);
			syncFromServer = false;
			if(contactChangedWhileSyncWasOn){
				contactChangedWhileSyncWasOn = false;
				ContactUtils.contactChanged();
			}
		}
		// Register for next Alarm after the Sync has been completed
		EncoreAlarmManager.registerNextAlarm(getApplicationContext());
	}

	public static boolean isSyncFromServerOn(){
		return syncFromServer;
	}

	public static void contactChangedWhileSyncWasOn(){
		contactChangedWhileSyncWasOn = true;
	}

}
