package com.att.bl.managers.syncmanager;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.att.logger.Logger2;
import com.att.managers.EncoreAlarmManager;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.AppUtils;
import com.att.utils.ContactUtils;

/**
 * Pulls the message store into the local database. "SYNC" only pulls; "REFRESH" pulls and then
 * pushes local changes (connectivity sync); any other request only reloads the inbox screens.
 */
public class SyncManagerRefresh extends IntentService {

    private static final String TAG = "SyncManagerRefresh";

    /**
     * True while a pull runs. Contact changes seen meanwhile set needsRefresh, and the threads are
     * refreshed with the contacts once the pull ends.
     */
    public static volatile boolean isSyncing = false;
    public static volatile boolean needsRefresh = false;

    public SyncManagerRefresh() {
        super(TAG);
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra("synmanager-action");
        Logger2.warn(TAG, "onHandleIntent action=" + action);
        if ("REFRESH".equals(action)) {
            invokeSync();
            SyncEvents.syncDeviceDataToServer();
        } else if ("SYNC".equals(action)) {
            invokeSync();
        } else {
            SyncEvents.sendInboxUpdate();
        }
    }

    private void invokeSync() {
        // Signed out or no own number: nothing to sync.
        if (MetaswitchSettings.INSTANCE.getBooleanPreference("IsSignOut", false)
                || TextUtils.isEmpty(AppUtils.getSelfPhoneNumber())) {
            Logger2.warn(TAG, "invokeSync skipped: signed out or no own number");
            return;
        }
        isSyncing = true;
        try {
            MetaSwitchController.getInstance().syncFromServer2(this);
        } finally {
            isSyncing = false;
        }
        if (needsRefresh) {
            needsRefresh = false;
            ContactUtils.refreshThreadsWithContacts();
        }
        SyncEvents.sendInboxUpdate();
        Logger2.info(TAG, "END SYNC FROM SERVER");
        // The next background sync, when that is on and no screen is in front.
        EncoreAlarmManager.registerNextAlarm(getApplicationContext());
    }
}
