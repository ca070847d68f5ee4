package com.att.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.att.logger.Logger2;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.bl.managers.syncmanager.SyncManagerRefresh;

/**
 * Schedules the background sync while no screen of the app is in front: when background sync is
 * on ("backgrouns_sync_activated") with an interval in minutes ("backgrouns_sync_freq_in_min"),
 * an alarm starts SyncManagerRefresh with SYNC after that interval; the sync then
 * registers the next one. A screen coming to the front cancels the alarm.
 */
public final class EncoreAlarmManager {

    private static final String TAG = "EncoreAlarmManager";

    private EncoreAlarmManager() {
    }

    public static void registerNextAlarm(Context context) {
        ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
        boolean enabled = settings.getBooleanFromSettings("backgrouns_sync_activated", false);
        long intervalMinutes = settings.getLongFromSettings("backgrouns_sync_freq_in_min", -1);
        if (!enabled || intervalMinutes <= 0) {
            Logger2.debugTagged(TAG, "registerNextAlarm: background sync off");
            return;
        }
        long triggerAt = System.currentTimeMillis() + intervalMinutes * 60_000L;
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, triggerAt, syncIntent(context));
        Logger2.debugTagged(TAG, "registerNextAlarm: next sync in " + intervalMinutes + " min");
    }

    public static void onEncoreActivityStart(Context context) {
        alarmManager(context).cancel(syncIntent(context));
    }

    public static void onEncoreActivityStop(Context context) {
        registerNextAlarm(context);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent syncIntent(Context context) {
        Intent intent = new Intent(context, SyncManagerRefresh.class);
        intent.putExtra("synmanager-action", "SYNC");
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
