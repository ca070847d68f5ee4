package com.att.receivers;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.att.logger.Log;
import com.att.managers.ConnectionManager;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.mms.NetworkConnectivityManager;

/**
 * Receives network connectivity changes and notifies the {@link ConnectionManager}
 * when the network gets disconnected or comes back.
 */
public class ConnectivityReceiver extends WakefulBroadcastReceiver {
	private static final String TAG = ConnectivityReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive()");

		// "lkenc" holds true when the last seen state was no connectivity. A missing key means the
		// state is unknown.
		boolean hasLastKnownConnectivityStatus = ATTMessagesSettings.getInstance().containsKey("lkenc");

		Log.d(TAG, "hasLastKnownConnectivityStatus: " + hasLastKnownConnectivityStatus );

		boolean lastKnownNoConnectivityStatus = ATTMessagesSettings.getInstance().getBooleanFromSettings("lkenc" , false);

		// Callbacks fire only on a change of state. A repeated broadcast with the same state only
		// logs. An unknown state always counts as a change.
		if (NetworkConnectivityManager.isNetworkConnectedOrConnecting()) {
			// if we have lastKnownNoConnectivityStatus = false, then we already knew that we have connectivity.
			// if last Known Connectivity Status not stored, we assume we didn't have connectivity
			if (lastKnownNoConnectivityStatus || !hasLastKnownConnectivityStatus) {
				// The new state is stored before the callback runs, so a broadcast that arrives
				// during the callback sees the updated state.
				ATTMessagesSettings.getInstance().saveInSettings("lkenc" , false, true);
				ConnectionManager.onConnectionRestored(context);
			} else {
				Log.d(TAG, "not restoring connection - already restored.\n lastKnownNoConnectivityStatus: " + 
						lastKnownNoConnectivityStatus);
			}
		} else {
			// if value exists and it is true then we already knew that there is no connectivity.
			// if there is no value stored, we have no knowledge about connectivity status.
			if (!(ATTMessagesSettings.getInstance().getBooleanFromSettings("lkenc" ,true) &&
					hasLastKnownConnectivityStatus)) {
				ATTMessagesSettings.getInstance().saveInSettings("lkenc" , true, true);
				ConnectionManager.onConnectionDisconnected(context);
			} else {
				Log.d(TAG, "not disconnecting connection - already disconnected.\n lastKnownNoConnectivityStatus: "
						+ lastKnownNoConnectivityStatus);
			}
		}

	}
}
