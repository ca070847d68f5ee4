/*
 * Sends system broadcasts through the application and checks which SyncService start each one
 * causes, using the "synmanager-action" extra the start carries. A local receiver records the
 * NetworkAvailable flag of each network notification in order. Connectivity is faked through the
 * shadow ConnectivityManager with a single Wi-Fi network that is either connected or disconnected.
 * The boolean preference "lkenc" is read before and after the connectivity broadcasts to show how
 * it flips with the online state.
 */
package com.att.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.att.bl.managers.syncmanager.SyncService;
import com.att.uinbox.metaswitch.MetaswitchSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 6: the screen-state and connectivity receivers the application registers at its start ask
 * the sync service for the sync they stand for.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTriggersTest {

    private Application app;
    /**
     * The list is filled in order and compared as a whole, so an extra or a missing notification
     * fails the test.
     */
    private final List<Boolean> networkStates = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The notification is sent through LocalBroadcastManager, so it is only caught by a
        // receiver registered with that manager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                networkStates.add(intent.getBooleanExtra("NetworkAvailable", false));
            }
        }, new IntentFilter("com.attmessages.tablet.action.NETWORK_NOTIFICATION"));
        // Starts caused while the application started up are dropped, so the first assertion sees
        // only the broadcast's own start.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void screenOnAsksTheSyncServiceForAScreenStateSync() {
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Turning the screen off must start no service at all.
        assertNull(shadowOf(app).getNextStartedService());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertSync("SCREEN_STATE_ON");
    }

    @Test
    public void connectivitySyncRunsOnlyWhenTheStateFlipsBackOnline() {
        // Set to true first. After the online broadcast it reads false even with a default of
        // true, so a false value was stored.
        MetaswitchSettings.INSTANCE.putValue(true, "lkenc");
        setWifi(true);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertSync("CONNECTIVITY_SYNC");
        assertFalse(MetaswitchSettings.INSTANCE.getBooleanPreference("lkenc", true));

        // Still online: nothing more to sync.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // A second connectivity broadcast while still online must start nothing, because only a
        // change back to online leads to a sync.
        assertNull(shadowOf(app).getNextStartedService());

        setWifi(false);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(shadowOf(app).getNextStartedService());
        // Read with a default of false, so this true value was stored when the connection went
        // offline.
        assertTrue(MetaswitchSettings.INSTANCE.getBooleanPreference("lkenc", false));
        // One notification is recorded per state change, true when going online and false when
        // going offline; the repeated online broadcast adds none.
        assertEquals(List.of(true, false), networkStates);
    }

    private void broadcast(String action) {
        // Robolectric queues the delivery on the main looper, and idling delivers it before the
        // caller's assertions run.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSync(String action) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // The receivers name the kind of sync through this extra.
        assertEquals(action, started.getStringExtra("synmanager-action"));
    }

    private void setWifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the Wi-Fi type, subtype 0, available, and the
        // matching coarse state.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The mobile entry is cleared, so the Wi-Fi state alone decides whether the receivers see
        // the device as online.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }
}
