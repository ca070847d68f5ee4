/*
 * Runs RetryScheduler and TransactionService under Robolectric against a signed-in message store
 * holding one stored message. The first test reads the store's pending row and the shadow alarm
 * manager after each scheduling call and moves the shadow clock between tries. The second cuts
 * every data connection, delivers the on-alarm intent straight to the service, then broadcasts a
 * data-state change and watches which service gets started.
 */
package com.android.mms.transaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.time.Duration;

import com.att.bl.managers.syncmanager.SyncService;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.ServerMessages;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A failed MMS is retried on the scheme's clock through the store's pending rows, and waits for a
 * data connection when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrySchedulerTest {
    private Application app;
    private MessageStore store;
    private Message2 mms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = ServerMessages.signedIn();
        mms = ServerMessages.store("multimedia-message", "+13105550111", "picture", "2024-05-01T10:00:00Z");
        // Both tests start with error type 1 recorded in the store for this message's id.
        store.setErrorType(1, mms.messageId);
    }

    @Test
    public void aFailedMmsIsScheduledForRetryUntilTheLimit() {
        RetryScheduler scheduler = RetryScheduler.getInstance(app);
        long before = SystemClock.elapsedRealtime();
        scheduler.scheduleRetry(mms.messageId, true);

        // The due-rows query holds this message's row, numbered 1 and due exactly one minute after
        // the clock read before scheduling; the first alarm fires at that same time and targets
        // SyncService.
        Cursor row = store.getAllPendingMessage();
        row.moveToFirst();
        assertEquals(1, row.getInt(row.getColumnIndex("retry_index")));
        assertEquals(before + 60_000L, row.getLong(row.getColumnIndex("due_time")));
        row.close();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm resend = alarms.getNextScheduledAlarm();
        assertEquals(before + 60_000L, resend.triggerAtTime);
        assertEquals(SyncService.class.getName(), shadowOf(resend.operation).getSavedIntent().getComponent().getClassName());

        // After this call the earliest alarm carries TransactionService's on-alarm action and the
        // message id; -1 as the default makes a missing extra fail the check.
        RetryScheduler.setRetryAlarm(app);
        Intent onAlarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(TransactionService.ACTION_ONALARM, onAlarm.getAction());
        assertEquals(mms.messageId, onAlarm.getLongExtra("messageId", -1));

        // Second and third tries wait five and fifteen minutes; after the third none is due.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Each clock advance equals the wait the test expects before that try, so each call is
        // made just as the previous try falls due.
        scheduler.scheduleRetry(mms.messageId, false);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        scheduler.scheduleRetry(mms.messageId, false);
        // This query finds the row by message id, while the due-rows query below returns nothing
        // at this point.
        Cursor last = store.getAllPendingBroadcastMessage(mms.messageId);
        last.moveToFirst();
        assertEquals(3, last.getInt(last.getColumnIndex("retry_index")));
        last.close();
        Cursor due = store.getAllPendingMessage();
        assertEquals(0, due.getCount());
        due.close();
    }

    @Test
    public void withoutDataTheMmsWaitsForTheConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile are set disconnected, so the service sees no data connection.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Intent onAlarm = new Intent(TransactionService.ACTION_ONALARM, null, app, TransactionService.class)
                .putExtra("messageId", mms.messageId);
        // onHandleIntent is called directly, so its work has run before the check below.
        Robolectric.buildIntentService(TransactionService.class, onAlarm).create().get().onHandleIntent(onAlarm);
        // The pending ids are then exactly this message's id.
        assertArrayEquals(new long[]{mms.messageId}, store.getAllPandingMessageIds(false));

        // Logged in (as a sign-in leaves it), the connection coming back hands the MMS to the service.
        ATTMessagesSettings.getInstance().saveInSettings("loginStatus", 200L, true);
        // Cleared so the checks below see only services the broadcast starts.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("android.intent.action.ANY_DATA_STATE").putExtra("state", "CONNECTED"));
        // Idling the main looper runs the broadcast's receivers before the started services are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(TransactionService.class.getName(), send.getComponent().getClassName());
        assertArrayEquals(new long[]{mms.messageId}, send.getLongArrayExtra("messageIDs"));
        // The broadcast starts the service exactly once.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
