package com.att.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.SyncEvents;
import com.att.messages.models.ServerMessage;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.widget.WidgetUpdateReciver;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Job 3: a new message stored by the sync posts the new-message notification through the
 * notification service, which opens its thread; the clear request the thread screen sends when it
 * is read takes it away. Then the rules of the notification's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private Application app;
    private NotificationManager notifications;
    private ServiceController<NotificationService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The app is in the background: notifications are only posted then.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric makes the accessibility manager only on a thread with a looper; Android has it anywhere.
        app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(app).clearStartedServices();
        // The settings and the store outlive a test's application: start with neither.
        MetaswitchSettings.INSTANCE.clearPreferences();
        MessageStore.instance.clearDatabase();
    }

    @Test
    public void newMessagePostsANotificationThatOpensItsThreadAndClearsWhenRead() {
        Message2 message = receive("1", "+12125550101", "Lunch at noon?");
        Notification posted = awaitNotification();
        assertEquals("Lunch at noon?", shadowOf(posted).getContentText().toString());

        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ConversationSplitListScreen.class.getName(), opens.getComponent().getClassName());
        assertEquals(message.threadId, opens.getLongExtra("thread_id", -1));
        assertEquals(message.messageId, opens.getLongExtra("message_id", -1));
        assertTrue(opens.getBooleanExtra("notification_originator", false));

        // What EncoreActivity.clearNotification sends when the thread is opened and read.
        run(new Intent("com.att.android.tablet.attmessages.CLEAR_NOTIFICATION"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aSecondUnreadMessageTurnsTheNotificationIntoACountAndARepeatIsNotPostedAgain() {
        receive("1", "+12125550101", "first");
        awaitNotification();
        receive("2", "+12125550102", "second");
        await(() -> "2 new messages".equals(title()));
        assertEquals(2, shadowOf(notifications).getNotification(1).number);

        // The same new-message event again posts nothing new; the widget update ends the service's work.
        notifications.cancelAll();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(WidgetUpdateReciver.class, R.layout.widget_layout);
        ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.widgetUnreadCount)).setText("?");
        long second = MessageStore.instance.getLatestPendingDownloadMessage().messageId;
        SyncEvents.sendNewMessageReceived(second, false, false);
        runStarted();
        await(() -> "2".contentEquals(((TextView) shadowOf(widgets).getViewFor(widget)
                .findViewById(R.id.widgetUnreadCount)).getText()));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void noUnreadMessageLeftClearsTheNotification() {
        Message2 message = receive("1", "+12125550101", "hello");
        awaitNotification();
        MessageStore.instance.setMessageReadState(message.messageId, true);
        run(new Intent("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED").putExtra("messageId", message.messageId));
        await(() -> shadowOf(notifications).size() == 0);
    }

    /** Stores an unread message as the sync stores a server object, and raises its new-message event. */
    private Message2 receive(String id, String from, String text) {
        String json = "{\"resourceURL\":\"http://127.0.0.1/nms/v1/base/tel:+12125550100/objects/" + id + "\","
                + "\"path\":\"/main/" + id + "\",\"parentFolder\":\"main\",\"flags\":{\"flag\":[]},"
                + "\"attributes\":{\"attribute\":[{\"name\":\"From\",\"value\":[\"tel:" + from + "\"]},"
                + "{\"name\":\"To\",\"value\":[\"tel:+12125550100\"]},{\"name\":\"Direction\",\"value\":[\"IN\"]},"
                + "{\"name\":\"Date\",\"value\":[\"2026-12-15T10:00:0" + id + "Z\"]},"
                + "{\"name\":\"Message-Context\",\"value\":[\"pager-message\"]},"
                + "{\"name\":\"TextContent\",\"value\":[\"" + text + "\"]}]}}";
        Message2 message = ServerMessage.toMessage(new Gson().fromJson(json, ServerMessage.class));
        MessageStore.instance.insertNewMessage(message, true, true);
        SyncEvents.sendNewMessageReceived(message.messageId, false, false);
        runStarted();
        return message;
    }

    /** Runs the service start the app asked for, on the one service instance, as Android does. */
    private void runStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        run(started);
    }

    private void run(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(NotificationService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification awaitNotification() {
        await(() -> shadowOf(notifications).getNotification(1) != null);
        return shadowOf(notifications).getNotification(1);
    }

    private String title() {
        Notification notification = shadowOf(notifications).getNotification(1);
        return notification == null ? null : String.valueOf(shadowOf(notification).getContentTitle());
    }

    /** The service posts from its own thread. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
