/*
 * Runs the app's push handling against a local message store. setUp builds a PushServer, which
 * prepares a signed-in state and asks for the push service; it then starts that service and waits
 * until a subscriptionId is saved, so channel and subscription exist before a test changes the
 * mailbox. Each test changes the mailbox, then deliverPushes hands every queued push to the
 * messaging service and waits for it to stop itself. Finally stored looks the message up by its
 * resource URL. Settings such as index, restartToken and subscriptionId live in the shared
 * MetaswitchSettings and MessageStore singletons, which PushServer's constructor clears.
 */
package com.att.fcmServices;

import static com.att.fcmServices.PushServer.BOX;
import static com.att.fcmServices.PushServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.impl.constraints.trackers.CnsNotificationManager;

import com.att.ui.receiver.NotificationService;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.AppUtils;
import com.att.utils.StringPair;

import localserver.MessageStoreServer;
import localserver.NotificationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 2: a change of the mailbox, pushed through the subscription the app registered, reaches
 * the app's messaging service, which fetches the new message, takes its read state or deletes it
 * in the store. Then the rules for pushes that come twice or after a missed one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    /**
     * Built anew for each test; tearDown stops the push services' timers and the store.
     */
    private PushServer server;
    private MessageStoreServer.Mailbox mailbox;

    @Before
    public void setUp() throws Exception {
        server = new PushServer();
        server.startPushService();
        // The push service registers on its own thread; without this wait a push could be sent
        // before any subscription exists.
        await(() -> MetaswitchSettings.INSTANCE.getString("subscriptionId", null) != null);
        mailbox = server.store.mailbox(BOX);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushedNewChangedAndDeletedMessagesReachTheStore() throws Exception {
        // A deposit only queues a push in the notification server; the app sees nothing until
        // deliverPushes.
        MessageStoreServer.StoredObject object = mailbox.deposit("tel:+12125550101", List.of(BOX), "IN",
                "Are you coming?", List.of(), false);
        server.deliverPushes();
        Message2 message = stored(object);
        assertEquals("Are you coming?", message.text);
        // A new incoming message is expected with status 401, and setting the SEEN flag on the
        // server must turn it into 400.
        assertEquals(401, message.messageStatus);
        // Exactly one NotificationService start is expected for the new message; startedServices
        // also drains the queue, so later calls see only new starts.
        assertEquals(List.of(NotificationService.class.getName()), startedServices());

        mailbox.setFlag(object.id, MessageStoreServer.SEEN, true);
        server.deliverPushes();
        assertEquals(400, stored(object).messageStatus);

        mailbox.delete(object.id);
        server.deliverPushes();
        // A delete on the server must remove the local row, so the lookup by URL finds nothing.
        assertNull(stored(object));
    }

    @Test
    public void aPushedDeleteKeepsAMessageDeletedHereWhoseServerDeleteIsStillDue() throws Exception {
        MessageStoreServer.StoredObject mine = mailbox.deposit("tel:+12125550101", List.of(BOX), "IN",
                "deleted here", List.of(), false);
        MessageStoreServer.StoredObject theirs = mailbox.deposit("tel:+12125550101", List.of(BOX), "IN",
                "deleted there", List.of(), false);
        server.deliverPushes();
        long mineId = stored(mine).messageId;
        // Deleted here only: the server still holds this message, so its server delete is pending.
        MessageStore.instance.markMessageAsDeleted(mineId, true);

        mailbox.delete(theirs.id);
        server.deliverPushes();
        assertNull(stored(theirs));
        // The pushed delete of the other message must leave this one in the database with status
        // 402.
        assertEquals(402, MessageStore.instance.getMessageById(mineId).messageStatus);
    }

    @Test
    public void aRepeatedPushStoresOnceAndAPushAfterAMissedOneKeepsTheLastRestartPoint() throws Exception {
        mailbox.deposit("tel:+12125550101", List.of(BOX), "IN", "once", List.of(), false);
        // The push is taken out of the queue so it can be delivered by hand, twice.
        NotificationServer.Push push = server.notifications.takePushes().get(0);
        deliverTwice(push);
        // Two deliveries of the same push must give one stored message (messages() skips row 1)
        // and a single notification start.
        assertEquals(1, server.messages().length);
        assertEquals(List.of(NotificationService.class.getName()), startedServices());
        // After the first push the saved index is 1; it and the restart token are the baseline for
        // the gap case below.
        assertEquals(1, MetaswitchSettings.INSTANCE.getLongPreference(0, "index"));
        String restartToken = MetaswitchSettings.INSTANCE.getString("restartToken", null);

        // The push of the second message is lost; the third comes with an index gap.
        mailbox.deposit("tel:+12125550101", List.of(BOX), "IN", "lost", List.of(), false);
        // Dropping the queued push means the app never receives the second change.
        server.notifications.takePushes();
        mailbox.deposit("tel:+12125550101", List.of(BOX), "IN", "after the gap", List.of(), false);
        server.deliverPushes();
        // After the gap push two messages are expected, while index and restartToken must keep the
        // values saved before the gap.
        assertEquals(2, server.messages().length);
        assertEquals(1, MetaswitchSettings.INSTANCE.getLongPreference(0, "index"));
        assertEquals(restartToken, MetaswitchSettings.INSTANCE.getString("restartToken", null));
    }

    @Test
    public void theFetchOfPushContentSendsAStoredPdhSessionIdWhenNoPdsOneIsStored() {
        // Only this session id is stored; buildHeaders must turn it into the cookie
        // PD-H-SESSION-ID=h-session.
        MetaswitchSettings.INSTANCE.putValue("h-session", "PD-H-SESSION-ID");
        List<String> cookies = new ArrayList<>();
        // Every Cookie header is collected, and the whole list is printed as the message if the
        // check fails.
        for (StringPair header : new CnsNotificationManager(RuntimeEnvironment.getApplication()).buildHeaders()) {
            if ("Cookie".equals(header.first)) {
                cookies.add(header.second);
            }
        }
        assertTrue(cookies.toString(), cookies.contains("PD-H-SESSION-ID=h-session"));
    }

    private void deliverTwice(NotificationServer.Push push) throws Exception {
        for (int i = 0; i < 2; i++) {
            // Each round resolves a fresh service through the manifest's filter for the messaging
            // event and waits until it stops itself, so the two runs never overlap.
            android.app.Service service = PushServer.startImplicit(new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("message", push.message));
            await(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    private Message2 stored(MessageStoreServer.StoredObject object) {
        // The URL is base URL, nms/v1/base/, mailbox, /objects/, then object id; the lookup
        // returns null when no row carries it, as the delete checks rely on.
        return AppUtils.getCurrentMessageByResourceUrl(server.store.baseUrl() + "nms/v1/base/" + BOX + "/objects/" + object.id);
    }

    /** The services the app asked to start since the push service, by class. */
    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        // Reads the shadow application's started-service queue until empty, so each call reports
        // only the starts since the previous call.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
