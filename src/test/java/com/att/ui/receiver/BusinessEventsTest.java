/*
 * Drives the tablet split conversation screen in a landscape xlarge configuration through business
 * events, and checks what the user sees. setUp seeds the sign-in preferences, stores two incoming
 * messages in different threads and launches the screen past its sign-in gate. The tests then
 * raise a send error, a sync state change and a new message, and check the resulting dialog, sync
 * indicator, notification and thread pane. Robolectric records started services without running
 * them, so the tests take each service intent and run it with buildService. Screens load on worker
 * threads, so the waiting helper keeps idling the main looper and polls for up to 5 seconds.
 */
package com.att.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.SyncEvents;
import com.att.messages.models.ServerMessage;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.screen.WelcomeActivity;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;

/**
 * Job 4: business events reach the open screens: a failed send, through the business-logic
 * receiver and service, offers to go to its message, and going there opens its thread; the sync
 * state shows and hides the screen's sync indicator. Job 3 on the screens: the new-message
 * notification selects its thread, which clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class BusinessEventsTest {

    private Application app;
    /**
     * Kept so that one test can pause, stop, restart and hand a new intent to the launched screen.
     */
    private ActivityController<ConversationSplitListScreen> controller;
    private ConversationSplitListScreen screen;
    /**
     * The message whose thread the send-error event names and whose text the thread pane must then
     * show.
     */
    private Message2 failed;

    @Before
    public void setUp() {
        // The stored PAT validity of 86400000 is 24 × 60 × 60 × 1000 ms, one day counted from the
        // formatted current time.
        app = RuntimeEnvironment.getApplication();
        // What a sign-in leaves: the access token, the user's number and a PAT valid for a day.
        app.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "access")
                .putString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", "+12125550100")
                .putString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", "pat")
                .putString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN_DATE",
                        "86400000|" + new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a").format(new Date()))
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        // The accessibility manager is reported as enabled, the state in which the send-error
        // report for accessibility is exercised.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        // The message store is a singleton that outlives a test's application, so it starts empty
        // here.
        MessageStore.instance.clearDatabase();
        // Stored from a different number than the second message, so the two land in different
        // threads.
        failed = store("+13105550111", "running late", "2024-05-01T11:00:00Z");
        store("+14155550122", "lunch tomorrow", "2024-05-02T09:00:00Z");
        controller = launch();
        screen = controller.get();
        // Services started during launch are dropped, so each test reads only the starts its own
        // events cause.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void aFailedSendOffersToGoToItsMessageWhichOpensItsThread() {
        // What the sender reports when a message of the thread could not be sent.
        SyncEvents.reportSendErrorForAccessibility(app, failed.threadId);
        idle();
        // The send error reaches BusinessLogicService as a recorded service start, which the test
        // then runs by hand with the same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BusinessLogicService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BusinessLogicService.class, started).create().startCommand(0, 1);
        idle();

        // The latest shown dialog is the offer. Its secondary1Button must carry the go-to-message
        // label.
        Dialog offer = ShadowDialog.getLatestDialog();
        Button goToMessage = offer.findViewById(R.id.secondary1Button);
        assertEquals(app.getString(R.string.accessibility_dlg_send_fail_go_to_msg_btn), goToMessage.getText().toString());
        goToMessage.performClick();
        // Going to the message only counts as done once the failed message's text appears anywhere
        // in the thread pane.
        waitFor(() -> String.valueOf(textsOf(screen.findViewById(R.id.thread_fragment))).contains("running late"));
        assertTrue(!offer.isShowing());
    }

    @Test
    public void theSyncStateShowsAndHidesTheSyncIndicator() {
        // The indicator lives in the action bar's custom view, not in the activity layout.
        View indicator = screen.getSupportActionBar().getCustomView().findViewById(R.id.sync_indication);
        MetaSwitchController.getInstance().setSyncState(true);
        // Idling runs the work the sync-state change posted to the main thread before the
        // visibility is read.
        idle();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        MetaSwitchController.getInstance().setSyncState(false);
        idle();
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void theNewMessageNotificationSelectsItsThreadWhichClearsIt() {
        // The user has left the app when the message arrives.
        controller.pause().stop();
        // An empty list of running processes makes the app count as in the background, the state
        // in which the new-message notification is posted.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        Message2 arrived = store("+13105550111", "are you there?", "2024-05-03T08:00:00Z");
        SyncEvents.sendNewMessageReceived(arrived.messageId, false, false);
        // The notification service is built from the started intent and kept, so the later clear
        // request reaches the same instance.
        ServiceController<NotificationService> notifications = Robolectric.buildService(NotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is posted from the service's own thread, so its arrival is polled.
        waitFor(() -> shadowOf(manager).getNotification(1) != null);

        // The user taps it: the screen comes back with the notification's intent.
        Intent tapped = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        // The restart, newIntent and resume sequence delivers the tapped intent to the existing
        // screen, as a return to a running activity would.
        controller.restart().newIntent(tapped).resume();
        idle();
        // The screen records the thread it selected under the "ConvID" preference.
        assertEquals(arrived.threadId, MetaswitchSettings.INSTANCE.getLongPreferenceOrDefault("ConvID"));
        Intent clear;
        // Other services may have been started on resume, so the loop skips them until it reaches
        // the notification service's start. It relies on such a start being queued.
        do {
            clear = shadowOf(app).getNextStartedService();
        } while (!NotificationService.class.getName().equals(clear.getComponent().getClassName()));
        assertEquals("com.att.android.tablet.attmessages.CLEAR_NOTIFICATION", clear.getAction());
        // Start id 2 follows the first start on the same service controller, which then cancels
        // the notification it posted, leaving the manager empty.
        notifications.withIntent(clear).startCommand(0, 2);
        assertEquals(0, shadowOf(manager).size());
        // The thread pane loads once the screen has been laid out again.
        waitFor(() -> {
            // Advancing the paused main-looper clock by 100 ms on each poll lets delayed layout
            // work run before the pane's texts are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return String.valueOf(textsOf(screen.findViewById(R.id.thread_fragment))).contains("are you there?");
        });
    }

    /** Stores an incoming message as the sync stores what the message store server sends. */
    private static Message2 store(String from, String text, String date) {
        // The object id is the hex hash code of the text, so each distinct text gets its own path
        // and resource URL.
        String id = "obj" + Integer.toHexString(text.hashCode());
        // Only the attributes the conversion reads are given: sender, recipient, a pager-message
        // context, incoming direction, date and text, with no flags.
        String json = "{\"path\":\"/inbox/" + id + "\",\"resourceURL\":\"http://127.0.0.1/inbox/" + id + "\","
                + "\"flags\":{\"flag\":[]},\"attributes\":{\"attribute\":["
                + "{\"name\":\"From\",\"value\":[\"" + from + "\"]},{\"name\":\"To\",\"value\":[\"+12125550100\"]},"
                + "{\"name\":\"Message-Context\",\"value\":[\"pager-message\"]},{\"name\":\"Direction\",\"value\":[\"IN\"]},"
                + "{\"name\":\"Date\",\"value\":[\"" + date + "\"]},{\"name\":\"TextContent\",\"value\":[\"" + text + "\"]}]}}";
        // The parsed server object goes through the same conversion the sync uses, and the
        // returned message supplies the ids the tests use.
        Message2 message = ServerMessage.toMessage(new Gson().fromJson(json, ServerMessage.class));
        MessageStore.instance.insertNewMessage(message, true, true);
        return message;
    }

    /** Starts the launcher and lets the sign-in gate answer, as the system hands its result back. */
    private static ActivityController<ConversationSplitListScreen> launch() {
        // setup() takes the screen through create, start and resume, during which it may start its
        // sign-in gate activity.
        ActivityController<ConversationSplitListScreen> controller =
                Robolectric.buildActivity(ConversationSplitListScreen.class).setup();
        Intent gate = shadowOf(controller.get()).getNextStartedActivity();
        // A null gate means the screen needs no sign-in step and is returned as launched.
        if (gate != null) {
            ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, gate).setup();
            // The welcome screen finishes on its own after the seeded sign-in, which takes worker
            // threads, so it is polled.
            waitFor(() -> welcome.get().isFinishing());
            // The screen is paused before the result and resumed after it, the order in which
            // Android delivers onActivityResult.
            controller.pause();
            shadowOf(controller.get()).receiveResult(gate, shadowOf(welcome.get()).getResultCode(),
                    shadowOf(welcome.get()).getResultIntent());
            controller.resume();
            idle();
        }
        return controller;
    }

    /**
     * Walks the view tree depth first and appends every TextView's text followed by a newline, so
     * a single contains check covers the whole pane.
     */
    private static StringBuilder textsOf(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            texts.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including those posted by worker
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens load on worker threads. */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Each pass idles before checking, so main-thread callbacks from workers run first. After
        // 5 seconds the assertion fails, and yielding gives the workers time to progress between
        // passes.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }
}
