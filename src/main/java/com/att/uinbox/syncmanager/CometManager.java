/*
 * Keeps one background thread that long-polls the server for message-count events and turns them
 * into sync work. getInstance creates and starts the thread on first use. run stops at once after
 * end of life or without external-storage write permission, and otherwise loops while b_isAlive,
 * ending itself once the login, provisioning or turnCometOn settings stop allowing it. Each pass
 * waits for the inbox service and network, requests a SYNC unless a server sync is already
 * running, blocks on the events request, and appends any returned syncHint to the stored one.
 */
package com.att.uinbox.syncmanager;

import android.content.Context;
import android.content.Intent;

import com.att.encore.EncoreApplication;
import com.att.eol.EolManager;
import com.att.logger.Log;
import com.att.utils.PermissionUtils;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.mms.NetworkConnectivityManager;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;
import com.att.bl.managers.syncmanager.UinboxService;

public class CometManager extends Thread {

	private final static String TAG			= "CometManager";
	private static CometManager	s_instance	= null;

	private Context					m_context		= null;
	private boolean					b_isAlive		= false;
	private HttpGet					m_httpGet		= null;

	/**
	 * True when this thread issued the last sync itself, and false when a server sync was already
	 * running so a change is still pending. isQueueEmpty() reads the value and resets it to true.
	 */
	private boolean isQueueEmpty = true;
	private EolManager mEolManager = new EolManager();
	
	/**
	 * Set false when the events request returns nothing or a pass throws. The next valid response
	 * then triggers a two-way sync and clears the stored hint instead of appending to it.
	 */
	public static boolean isServerReachable = true;

	private CometManager(Context context) {
		m_context = context;
		b_isAlive = true;
	}

	public static synchronized CometManager getInstance() {
		if (s_instance == null) {
			// stopThread clears s_instance on a helper thread, so until that runs this returns the
			// stopping instance; afterwards it creates and starts a fresh thread.
			createInstance(EncoreApplication.getContext());
		}
		return s_instance;
	}

	private static CometManager createInstance(Context context) {
		if (s_instance == null) {
			s_instance = new CometManager(context);
			s_instance.start();
			Log.d("comet", "Comet is Alive");
		}
		return s_instance;
	}

	protected static void abortHttpGet() {
		if (s_instance != null && s_instance.m_httpGet != null && !s_instance.m_httpGet.isAborted()) {
			Log.d(TAG, "Abort active HttpGet");
			s_instance.m_httpGet.abort();
		}
	}

	@Override
	public void run() {
		Log.i(TAG, "CometManager.run() start comet");

		if (mEolManager.isAfterEol()) {
			Log.d(TAG, "after EOL, aborting");
			return;
		}
		if (!PermissionUtils.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			stopThread();
			return;
		}

		UinboxService inboxService = EncoreApplication.getUinBoxService();

		ATTMessagesSettings metaSwitchSettings = ATTMessagesSettings.getInstance();

		while (b_isAlive) {

			long logStats = ATTMessagesSettings.getInstance().getLongFromSettings("loginStatus", 0);
			long provisioningStatus = ATTMessagesSettings.getInstance().getLongFromSettings(
					"provisioningStatus", 0);
			boolean turnCometOn = ATTMessagesSettings.getInstance().getBooleanFromSettings("turnCometOn",
					false);

			Log.d(TAG, "CometManager.run() Got login status from settings: " + logStats);

			// The loop continues only with LOGIN_OK, provisioning status 2 and turnCometOn set;
			// any other combination ends the thread.
			if (logStats != LoginController.LOGIN_OK || provisioningStatus != 2 || !turnCometOn) {
				Log.v(TAG, "CometManager.run() Not Logged in, ABORTING!!!!!!");
				stopThread();
				return;
			}

			boolean hasInternetAccess = true;
			boolean hasLostConnectivity = false;
			boolean terminateItself = false;

			// The network check runs only once inboxService is non-null, because of the
			// short-circuit. Example: with the service ready but no network, the thread sleeps 60
			// s and raises terminateItself, so a second failed check ends the thread. With a null
			// service, the network flag stays true and the thread keeps sleeping without ending.
			while (inboxService == null || !(hasInternetAccess = NetworkConnectivityManager.isNetworkOn(EncoreApplication.getContext()))) {

				Log.v(TAG, "CometManager.run() " + (inboxService == null ? "UInboxService is not ready" : "No Network Connection"));
				if (terminateItself) {
					stopThread();
					return;
				}
				try {
					Thread.sleep(60000);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				inboxService = EncoreApplication.getUinBoxService();
				if (!hasInternetAccess) {
					Log.d(TAG, "CometManager.run() Raise terminate flag");
					terminateItself = true;
					hasLostConnectivity = true;
				}
			}
			try {
				// After a connectivity gap this sync is issued, and the check below may issue a
				// second one in the same pass.
				if (hasLostConnectivity) {
					issueSyncRequest();
					isQueueEmpty = true;
				}

				if (!BackgroundSyncManagerRefresh.isSyncFromServerOn()) {
					issueSyncRequest();
					isQueueEmpty = true;
				} else {
					Log.i(TAG, "CometManager.run() Mark queue as non-empty");
					isQueueEmpty = false;
				}

				Log.i(TAG, "CometManager.run() waiting for Comet response...");
				final String requestURL = "/line/events.js?events=SubscriberMessageCounts&timeout=300000";
				m_httpGet = new HttpGet();

				String responseJSON = null;
				try {
					// The call blocks on the long poll, whose URL asks for a timeout of 300000 ms;
					// stopThread can cut it short by aborting m_httpGet.
					responseJSON = LoginController.getInstance().handleGet(false, metaSwitchSettings.getMetaSwitchURIFromSettings() + "session", requestURL, m_httpGet, true);
				} catch (Throwable t) {
					Log.e(TAG, "CometManager.run() Comet suffered problem:", t);
				}

				Log.i(TAG, "CometManager.run() Comet response has been received: " + responseJSON);

				if (responseJSON == null) {
					isServerReachable = false;
					Log.d(TAG, "HTTP GET failed, response is null");
					Log.e("CometManager.run() hComet loop ended");
					// Returns to the top of the loop at once, without the 60 s pause used after
					// exceptions, and re-reads the login settings first.
					continue;
				}

				if (!isServerReachable) {
					EventsHelper.syncDeviceDataToServerAndViceVersa();
				}

				Log.i(TAG, "CometManager.run() Comet response is valid.");

				JSONArray eventsJSONArray = new JSONObject(responseJSON).getJSONArray(JSON_FIELD_NAME_EVENTS);

				if (eventsJSONArray.length() == 0 && isServerReachable) {
					Log.i(TAG, "CometManager.run() Comet response is valid and empty");
					continue;
				}

				if (isServerReachable) 
				{
					String syncHintWait = eventsJSONArray.getJSONObject(0).getJSONObject(JSON_FIELD_NAME_DATA).getString(
							JSON_FIELD_NAME_SYNC_HINT);
					String oldSyncHint = metaSwitchSettings.getStringFromSettings("syncHint", "");
					Log.d(TAG, "CometManager.run() previous hint: " + oldSyncHint);
					Log.d(TAG, "CometManager.run() current hint: " + syncHintWait);

					// New hints are appended rather than replaced: a stored "a" and a received "b"
					// save "ab". Only the first event's hint is read.
					syncHintWait = oldSyncHint.concat(syncHintWait);
					metaSwitchSettings.saveInSettings("syncHint", syncHintWait, true);

					Log.i(TAG, "CometManager.run() save sync hint wait: " + syncHintWait);
				} 
				else 
				{
					isServerReachable = true;
					metaSwitchSettings.saveInSettings("syncHint", null, true);

					Log.i(TAG, "CometManager.run() save sync hint wait: " + null);
				}

			} catch (Throwable t) {
				Log.e(TAG, "CometManager.run() had exception:", t);
				Log.e(TAG, "Will start in " + 60 + " seconds again.");
				isServerReachable = false;
				try {
					Thread.sleep(60000);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}

			Log.e("CometManager.run() hComet loop ended");
		}
		Log.e("CometManager.run() hComet has died");

	}

	private void issueSyncRequest() {
		Log.i(TAG, "CometManager.run() Send REFRESH Intent and empty the queue");
		Log.i(TAG,"Sync Reason: CometManager->issueSyncRequest");
		
		final Intent intent = new Intent("com.attmessages.tablet.action.REFRESH");
		intent.setClass(m_context, BackgroundSyncManagerRefresh.class);
		intent.putExtra("synmanager-action", "SYNC");
		m_context.startService(intent);
	}

	public static synchronized void stopThread() {
		Log.i(TAG, "stopThread comet gracefuly...");
		if (s_instance != null && s_instance.isAlive()) {
			Log.i(TAG, "Instance is alive - abort HttpGet");
			s_instance.b_isAlive = false;
			// The abort and the clearing of s_instance run on a new thread, so the caller is not
			// blocked; that caller may be the comet thread itself, calling from run.
			new Thread(new Runnable() {
				@Override
				public void run() {
					abortHttpGet();
					s_instance = null;
					Log.d("comet", "Comet is Dead");
				}
			}).start();
		}
	}

	public static boolean isCometAlive() {
		return s_instance == null ? false : s_instance.b_isAlive;
	}
	
	public static boolean isServerConnecting() {
		return isServerReachable;
	}

	public synchronized boolean isQueueEmpty() {
		boolean wasEmpty = isQueueEmpty;
		// Read-and-reset: a false result is reported only once, and the next call returns true
		// unless run marks the queue non-empty again.
		isQueueEmpty = true;
		return wasEmpty;
	}

	private static final String JSON_FIELD_NAME_EVENTS		= "events";
	private static final String JSON_FIELD_NAME_DATA		= "data";
	private static final String JSON_FIELD_NAME_SYNC_HINT	= "syncHint";

}
