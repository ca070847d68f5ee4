/*
 * Drives each sync job end to end against the in-process message store server that SignedInServer
 * starts. Each test builds a fresh signed-in state, seeds the server mailbox or the local store,
 * and triggers a job the way the app does: a sync, SyncRequester, a menu item, a broadcast or an
 * alarm. It then drains the started services and compares the server objects with the local rows.
 * The signedIn field is shared with tearDown, which stops the server after each test, and send()
 * and sync() both end by running runStartedServices so follow-up services finish before any
 * assertion.
 */
package com.att.bl.managers.syncmanager;

import static com.att.bl.managers.syncmanager.SignedInServer.BOX;
import static com.att.bl.managers.syncmanager.SignedInServer.messages;
import static com.att.bl.managers.syncmanager.SignedInServer.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.att.managers.EncoreAlarmManager;
import com.att.messages.models.ConversationListManager;
import com.att.ui.data.AttachmentMeta;
import com.att.ui.SyncRequester;
import com.att.ui.model.UInboxManager;
import com.att.ui.screen.ConversationListFragment;
import com.att.ui.bubbles.menuitems.ResendBubbleMenuItem;
import com.att.ui.bubbles.menuitems.RetrieveBubbleMenuItem;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.AppUtils;
import com.att.utils.ScreenStateBroadcastReceiver;
import com.att.uinbox.login.HalocLoginHandler;

import localserver.MessageStoreServer;
import localserver.MessageStoreServer.StoredObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One test a job of the sync part, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /**
     * Assigned as the first step of each test; it stays null when the SignedInServer constructor
     * throws, which is why tearDown checks it.
     */
    private SignedInServer signedIn;

    @After
    public void tearDown() {
        if (signedIn != null) {
            signedIn.stop();
        }
    }

    /**
     * The same preferences file SignedInServer fills at sign-in; the tests read back the PAT token
     * and redirect domain that the login code writes there.
     */
    private static SharedPreferences loginPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Deposits an incoming text in the signed-in user's own box, addressed only to BOX and with no
     * payload parts.
     */
    private static StoredObject incoming(MessageStoreServer server, String from, String text) {
        return server.mailbox(BOX).deposit(from, Collections.singletonList(BOX), "IN", text,
                Collections.<MessageStoreServer.Part>emptyList(), false);
    }

    @Test
    public void tokenAndRedirectDomainAreKeptAndAnExpiredTokenIsRenewed() throws Exception {
        // Built without a PAT token, so the request below is the one that fetches the first token.
        signedIn = new SignedInServer(false);
        MessageStoreServer server = signedIn.server;

        assertTrue(HalocLoginHandler.Companion.getInstance(null).requestPatToken());
        String pat = loginPreferences().getString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", null);
        // The server only accepts the stored token with the "Bearer PAT_" prefix added, and the
        // saved redirect domain must equal the server base URL.
        assertTrue(server.isValidPat("Bearer PAT_" + pat));
        assertEquals(server.baseUrl(), loginPreferences().getString("HALOC_SDK_SHARED_PREFERENCES_REDIRECT_DOMAIN", null));

        // After expiry the sync has to meet a refused token, fetch a new one and still store the
        // incoming message, which lands as the single row with status 401, the status an unflagged
        // server object maps to.
        server.expirePatTokens();
        incoming(server, "tel:+15550001111", "after expiry");
        sync();

        String renewed = loginPreferences().getString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", null);
        assertNotEquals(pat, renewed);
        assertTrue(server.isValidPat("Bearer PAT_" + renewed));
        assertEquals(1, messages("messagestatus = 401").length);
    }

    @Test
    public void serverMessagesAndTheirLaterChangesArrive() throws Exception {
        signedIn = new SignedInServer(true);
        MessageStoreServer server = signedIn.server;
        StoredObject first = incoming(server, "tel:+15550001111", "hello");
        StoredObject second = incoming(server, "tel:+15550002222", "hi there");

        // Two deposits from different senders become two rows with a resource URL, each the last
        // text of its own conversation.
        sync();
        assertEquals(2, messages("resource_url IS NOT NULL").length);
        assertEquals("[hello, hi there]", conversations());

        // The second round mixes three kinds of change (flags on first, a server delete of second,
        // a new message), and one sync must apply all of them.
        server.mailbox(BOX).setFlag(first.id, MessageStoreServer.SEEN, true);
        server.mailbox(BOX).setFlag(first.id, "\\Flagged", true);
        server.mailbox(BOX).delete(second.id);
        incoming(server, "tel:+15550003333", "new one");
        sync();

        // Rows are found by backend_id_prefix, which holds the server object id. First must now be
        // read (400) and favourite, second stays as a row with status 402, and its conversation
        // leaves the list.
        Message2 read = messages("backend_id_prefix = '" + first.id + "'")[0];
        assertEquals(400, read.messageStatus);
        assertTrue(read.favourite);
        assertEquals(402, messages("backend_id_prefix = '" + second.id + "'")[0].messageStatus);
        assertEquals("new one", messages("sender LIKE '%5550003333%'")[0].text);
        assertEquals("[hello, new one]", conversations());
    }

    @Test
    public void textsAndMmsAreSentAndAFailedMessageIsResentFromItsMenu() throws Exception {
        signedIn = new SignedInServer(true);
        MessageStoreServer server = signedIn.server;

        // subType 200 and errorType 0 are what a successful send leaves; draft() starts the
        // message at subType 202.
        Message2 single = send(draft("to one", "5550001111", null));
        assertEquals(200, single.subType);
        assertEquals(0, single.errorType);
        // The server keeps a mailbox per address, so a sent text appears in the box of "tel:+1"
        // plus the recipient's number.
        assertEquals("to one", server.mailbox("tel:+15550001111").objects().get(0).attribute("TextContent"));

        // A comma-separated recipient list sends one copy to each box, so the first recipient's
        // box now holds two objects.
        send(draft("to two", "5550001111,5550002222", null));
        assertEquals("to two", server.mailbox("tel:+15550002222").objects().get(0).attribute("TextContent"));
        assertEquals(2, server.mailbox("tel:+15550001111").objects().size());

        byte[] picture = {1, 2, 3, 4};
        Message2 mms = send(draft("a picture", "5550001111", picture));
        assertEquals(0, mms.errorType);
        // The third object in that box (index 2) must be marked as a multimedia message and carry
        // the attachment bytes unchanged as its first part.
        StoredObject received = server.mailbox("tel:+15550001111").objects().get(2);
        assertEquals("multimedia-message", received.attribute("Message-Context"));
        assertTrue(java.util.Arrays.equals(picture, received.parts.get(0).data));

        // The gateway cannot be reached: failed, and queued for the connectivity resend.
        MetaswitchSettings.INSTANCE.putValue("http://127.0.0.1:1/", "server_url_send");
        Message2 failed = send(draft("will fail", "5550001111", null));
        // Nothing answers on port 1 of the loopback address here, so the send fails with errorType
        // 1 and bit 4 set in syncStatus.
        assertEquals(1, failed.errorType);
        assertEquals(4, failed.syncStatus & 4);

        // The gateway is restored before the resend, and the message is then reloaded by messageId
        // because send() returned the row as it was before.
        MetaswitchSettings.INSTANCE.putValue(server.baseUrl(), "server_url_send");
        new ResendBubbleMenuItem(RuntimeEnvironment.getApplication()).execute(failed);
        SignedInServer.runStartedServices();
        Message2 resent = MessageStore.instance.getMessageById(failed.messageId);
        assertEquals(200, resent.subType);
        assertEquals(0, resent.errorType);
        // The resent text is the fourth object (index 3) after the three earlier sends to this
        // box.
        assertEquals("will fail", server.mailbox("tel:+15550001111").objects().get(3).attribute("TextContent"));
    }

    @Test
    public void readUnreadFavouriteAndDeletesReachTheServer() throws Exception {
        signedIn = new SignedInServer(true);
        MessageStoreServer server = signedIn.server;
        // Indices 0 to 3 come from four different senders, while 4 and 5 share one sender and so
        // one conversation, which the thread delete at the end removes.
        StoredObject[] objects = new StoredObject[6];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = incoming(server, i < 4 ? "tel:+1555000111" + i : "tel:+15550009999", "text " + i);
        }
        sync();
        // Local messageIds are resolved once after the sync, since the calls below take local ids
        // rather than server ids.
        long[] ids = new long[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ids[i] = messages("backend_id_prefix = '" + objects[i].id + "'")[0].messageId;
        }
        SyncRequester requester = new SyncRequester(RuntimeEnvironment.getApplication());
        MessageStoreServer.Mailbox box = server.mailbox(BOX);

        // Each change goes through the app's own entry point followed by runStartedServices,
        // because the server call happens in the service that the entry point starts.
        requester.setMessageReadState(ids[0], true);
        SignedInServer.runStartedServices();
        assertTrue(box.get(objects[0].id).flags.contains(MessageStoreServer.SEEN));
        requester.setMessageReadState(ids[0], false);
        SignedInServer.runStartedServices();
        assertFalse(box.get(objects[0].id).flags.contains(MessageStoreServer.SEEN));

        UInboxManager.getInstance(RuntimeEnvironment.getApplication()).markAsFavourite(ids[1], true);
        SignedInServer.runStartedServices();
        assertTrue(box.get(objects[1].id).flags.contains("\\Flagged"));
        assertTrue(MessageStore.instance.getMessageById(ids[1]).favourite);

        // The single delete removes object 2; deleting 0 and 3 together then leaves 3 of the 6
        // objects (1, 4 and 5).
        MessageStore.startMarkAsDeleted(null, new ArrayList<>(Collections.singletonList(ids[2])));
        SignedInServer.runStartedServices();
        assertEquals(null, box.get(objects[2].id));
        MessageStore.startMarkAsDeleted(null, new ArrayList<>(java.util.Arrays.asList(ids[0], ids[3])));
        SignedInServer.runStartedServices();
        assertEquals(3, box.objects().size());

        // Deleting the conversation of message 4 takes message 5 with it, which leaves only object
        // 1, the favourite.
        long thread = MessageStore.instance.getMessageById(ids[4]).threadId;
        ConversationListFragment list = new ConversationListFragment();
        list.selectedConversationIds = new ArrayList<>(); // as its view sets it up
        list.markThreadsAsDeleted(new ArrayList<>(Collections.singletonList(thread)), true);
        SignedInServer.runStartedServices();
        assertEquals(1, box.objects().size());
        assertEquals(objects[1].id, box.objects().get(0).id);
    }

    @Test
    public void theRowsOfABatchTheServerRefusesStayMarkedForALaterDelete() throws Exception {
        signedIn = new SignedInServer(true);
        MessageStoreServer server = signedIn.server;
        // 51 messages make the delete span two batches: 50, then 1.
        StoredObject[] objects = new StoredObject[51];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = incoming(server, "tel:+15550001111", "text " + i);
        }
        sync();
        ArrayList<Long> ids = new ArrayList<>();
        for (StoredObject object : objects) {
            ids.add(messages("backend_id_prefix = '" + object.id + "'")[0].messageId);
        }
        // Deletes go in batches of 50; the server fails on the second batch.
        final int[] deleted = {0};
        // The listener counts delete events over the whole run; the 51st is the only delete of the
        // second batch, and throwing there makes the server refuse that batch.
        server.addListener((box, object, event) -> {
            if ("deleted".equals(event) && ++deleted[0] == 51) {
                throw new IllegalStateException("second batch refused");
            }
        });
        MessageStore.startMarkAsDeleted(null, ids);
        SignedInServer.runStartedServices();
        // Exactly one row may keep status 402, so the 50 rows of the accepted first batch must no
        // longer carry it.
        assertEquals(1, messages("messagestatus = 402").length);
    }

    @Test
    public void attachmentsAreFetchedWithTheMessageAndWhenRetrieved() throws Exception {
        signedIn = new SignedInServer(true);
        byte[] picture = {9, 8, 7, 6, 5};
        // With null text and one PNG part, the sync must save the part as a file among the
        // message's media attachments.
        StoredObject mms = signedIn.server.mailbox(BOX).deposit("tel:+15550001111", Collections.singletonList(BOX), "IN",
                null, Collections.singletonList(new MessageStoreServer.Part("image/png", "photo.png", picture)), false);
        sync();
        Message2 message = messages("backend_id_prefix = '" + mms.id + "'")[0];
        ArrayList<String> files = MessageStore.instance.getAttachmentPaths(message.messageId, "media", false);
        assertEquals(1, files.size());
        assertTrue(java.util.Arrays.equals(picture, java.nio.file.Files.readAllBytes(new java.io.File(files.get(0)).toPath())));

        // A download that did not finish leaves the message without its part and error type 3.
        com.att.messages.models.UInboxManager manager = com.att.messages.models.UInboxManager.getInstance(RuntimeEnvironment.getApplication());
        // Removing the file and setting errorType 3 directly puts the message in the state an
        // interrupted download leaves, without interrupting a real one.
        manager.removeAttachments(message.messageId, files);
        MessageStore.instance.setErrorType(3, message.messageId);

        // The retrieve must fetch the part again with the same bytes and reset errorType to 0.
        new RetrieveBubbleMenuItem(RuntimeEnvironment.getApplication()).execute(message);
        SignedInServer.runStartedServices();
        files = MessageStore.instance.getAttachmentPaths(message.messageId, "media", false);
        assertEquals(1, files.size());
        assertTrue(java.util.Arrays.equals(picture, java.nio.file.Files.readAllBytes(new java.io.File(files.get(0)).toPath())));
        assertEquals(0, MessageStore.instance.getMessageById(message.messageId).errorType);
    }

    @Test
    public void syncRunsWhenConnectivityReturnsAndOnTheBackgroundSchedule() throws Exception {
        signedIn = new SignedInServer(true);
        MessageStoreServer server = signedIn.server;
        // Offline: the send fails and waits; the first sync has not run.
        MetaswitchSettings.INSTANCE.putValue(true, "lkenc");
        MetaswitchSettings.INSTANCE.putValue("http://127.0.0.1:1/", "server_url_send");
        Message2 failed = send(draft("queued", "5550001111", null));
        assertEquals(1, failed.errorType);
        MetaswitchSettings.INSTANCE.putValue(server.baseUrl(), "server_url_send");
        // This message reaches the server only after the failed send, so only the sync that the
        // connectivity broadcast triggers can bring it in.
        incoming(server, "tel:+15550002222", "while offline");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, which must be idled before the services
        // it starts are there to run.
        shadowOf(Looper.getMainLooper()).idle();
        SignedInServer.runStartedServices();
        // One broadcast must both resend the queued text (bit 4 cleared) and sync in the new
        // message.
        assertEquals("queued", server.mailbox("tel:+15550001111").objects().get(0).attribute("TextContent"));
        assertEquals(0, MessageStore.instance.getMessageById(failed.messageId).syncStatus & 4);
        assertEquals(1, messages("sender LIKE '%5550002222%'").length);

        // In the background, with background sync on every 15 minutes.
        MetaswitchSettings.INSTANCE.putValue(true, "backgrouns_sync_activated");
        MetaswitchSettings.INSTANCE.putValue(15L, "backgrouns_sync_freq_in_min");
        // Stopping the activity is what schedules the background alarm; its saved intent is then
        // run directly instead of waiting for it to fire.
        EncoreAlarmManager.onEncoreActivityStop(RuntimeEnvironment.getApplication());
        incoming(server, "tel:+15550003333", "in the background");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        SignedInServer.run(shadowOf(alarm.operation).getSavedIntent());
        assertEquals(1, messages("sender LIKE '%5550003333%'").length);
        // An alarm must still be scheduled after the run, so the background schedule repeats.
        assertTrue(alarms.getNextScheduledAlarm() != null);
    }

    @Test
    public void theIntentsOfTheSyncServiceDoTheirAction() throws Exception {
        signedIn = new SignedInServer(true);
        MessageStoreServer.Mailbox box = signedIn.server.mailbox(BOX);
        StoredObject a1 = incoming(signedIn.server, "tel:+15550001111", "a1");
        StoredObject a2 = incoming(signedIn.server, "tel:+15550001111", "a2");
        StoredObject b1 = incoming(signedIn.server, "tel:+15550002222", "b1");
        StoredObject c1 = incoming(signedIn.server, "tel:+15550003333", "c1");
        sync();
        Context app = RuntimeEnvironment.getApplication();

        long threadA = messages("backend_id_prefix = '" + a1.id + "'")[0].threadId;
        // Marking thread A as read must flag both a1 and a2 on the server but leave b1, which is
        // in another thread.
        com.att.messages.models.UInboxManager.getInstance(app).markThreadAsRead(threadA);
        SignedInServer.runStartedServices();
        assertTrue(box.get(a2.id).flags.contains(MessageStoreServer.SEEN));
        assertFalse(box.get(b1.id).flags.contains(MessageStoreServer.SEEN));

        // run() handles MARK_ALL_AS_READ synchronously; afterwards no row may keep the unread
        // status 401.
        SignedInServer.run(syncIntent("MARK_ALL_AS_READ"));
        assertTrue(box.get(b1.id).flags.contains(MessageStoreServer.SEEN));
        assertEquals(0, messages("messagestatus = 401").length);

        // Deleted on the server already: only marked here.
        long c1Id = messages("backend_id_prefix = '" + c1.id + "'")[0].messageId;
        Intent fromServer = syncIntent("MARK_AS_DELETED_FROM_SERVER");
        android.os.Bundle ids = new android.os.Bundle();
        // The ids travel as a LongListParcelable inside a Bundle that is put under the same key as
        // the extra.
        ids.putParcelable("idsToMarkAsDeleted", new AppUtils.LongListParcelable(new ArrayList<>(Collections.singletonList(c1Id))));
        fromServer.putExtra("idsToMarkAsDeleted", ids);
        SignedInServer.run(fromServer);
        assertEquals(402, MessageStore.instance.getMessageById(c1Id).messageStatus);
        // The server object c1 still existing shows that no delete request went out.
        assertTrue(box.get(c1.id) != null);

        // A failed send is tried again once, 30 s later.
        MetaswitchSettings.INSTANCE.putValue("http://127.0.0.1:1/", "server_url_send");
        Message2 failed = send(draft("again", "5550001111", null));
        MetaswitchSettings.INSTANCE.putValue(signedIn.server.baseUrl(), "server_url_send");
        Intent sentFailed = syncIntent("SENT_FAILED").putExtra("messageId", failed.messageId);
        // SENT_FAILED schedules an alarm instead of resending at once; running the alarm's saved
        // intent stands in for the wait.
        SignedInServer.run(sentFailed);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        SignedInServer.run(shadowOf(alarm.operation).getSavedIntent());
        assertEquals(0, MessageStore.instance.getMessageById(failed.messageId).errorType);

        // Screen on: the connection is checked again.
        final boolean[] pinged = {false};
        // The local receiver records whether a wifi_ping broadcast went out; pinged is an array so
        // the anonymous class can write to it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pinged[0] = true;
            }
        }, new IntentFilter("wifi_ping"));
        // The receiver is called directly with SCREEN_ON, and the ping comes from the service it
        // starts, hence runStartedServices.
        new ScreenStateBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        SignedInServer.runStartedServices();
        assertTrue(pinged[0]);
    }

    @Test
    public void messagesDeletedOnTheServerByBackendIndexAreRemoved() throws Exception {
        signedIn = new SignedInServer(true);
        ArrayList<Long> indexes = new ArrayList<>();
        for (long index = 1; index <= 2; index++) {
            // Two local drafts get the prefix "seg", one with index 1 and one with index 2.
            MessageStore.instance.updateMessageBackendId(draft("part " + index, "5550001111", null).messageId, "seg", index, false);
            indexes.add(index);
        }
        // The prefix is a plain string extra while the indexes travel in a Bundle; every row with
        // that prefix must be deleted outright, not just given a status.
        Intent fromServer = syncIntent("MARK_AS_DELETED_FROM_SERVER").putExtra("backendIdsPrefixToDelete", "seg");
        android.os.Bundle ids = new android.os.Bundle();
        ids.putParcelable("backendIdsIndexToDelete", new AppUtils.LongListParcelable(indexes));
        fromServer.putExtra("backendIdsIndexToDelete", ids);
        SignedInServer.run(fromServer);
        assertEquals(0, messages("backend_id_prefix = 'seg'").length);
    }

    @Test
    public void twoMessagesThatFailWithinHalfAMinuteAreBothResent() throws Exception {
        signedIn = new SignedInServer(true);
        // Both sends fail in turn against the unreachable gateway, and each SENT_FAILED intent is
        // handled before any alarm runs.
        MetaswitchSettings.INSTANCE.putValue("http://127.0.0.1:1/", "server_url_send");
        Message2 first = send(draft("first", "5550001111", null));
        Message2 second = send(draft("second", "5550002222", null));
        MetaswitchSettings.INSTANCE.putValue(signedIn.server.baseUrl(), "server_url_send");
        SignedInServer.run(syncIntent("SENT_FAILED").putExtra("messageId", first.messageId));
        SignedInServer.run(syncIntent("SENT_FAILED").putExtra("messageId", second.messageId));
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // There are up to three rounds, and each takes the first scheduled RESEND alarm, cancels
        // it so it is not picked again, and runs it. Both messages must end with errorType 0,
        // whether one RESEND covers both or each has its own.
        for (int i = 0; i < 3; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
                Intent resend = shadowOf(alarm.operation).getSavedIntent();
                if ("RESEND".equals(resend.getStringExtra("synmanager-action"))) {
                    am.cancel(alarm.operation);
                    SignedInServer.run(resend);
                    break;
                }
            }
        }
        assertEquals(0, MessageStore.instance.getMessageById(first.messageId).errorType);
        assertEquals(0, MessageStore.instance.getMessageById(second.messageId).errorType);
    }

    private static Intent syncIntent(String action) {
        // Targets SyncService with the action under the same synmanager-action key that sync()
        // uses for SyncManagerRefresh.
        return new Intent(RuntimeEnvironment.getApplication(), SyncService.class).putExtra("synmanager-action", action);
    }

    /** A draft as the composer saves it, with one attachment when given. */
    private static Message2 draft(String text, String recipients, byte[] attachment) throws Exception {
        Message2 message = new Message2();
        // The sender is "Me:" plus the own number, and messageType 101, subType 202 and status 400
        // are the values a draft carries before it is sent.
        message.setSender("Me:" + SignedInServer.ME);
        message.setRecipients(recipients);
        message.setText(text);
        message.messageType = 101;
        message.setSubType(202);
        message.setMessageStatus(400);
        message.setModified(System.currentTimeMillis());
        // After the insert, the draft's messageId and nativeId are used to attach the file and to
        // look the message up again.
        MessageStore.instance.insertNewMessage(message, true, true);
        if (attachment != null) {
            MessageStore.instance.createAttachment(new java.io.ByteArrayInputStream(attachment), message.messageId,
                    message.nativeId, "image/png", "picture.png");
            // Reloaded so that the returned draft reflects the new attachment row.
            message = MessageStore.instance.getMessageById(message.messageId);
        }
        return message;
    }

    /** Sends the draft as the composer does and returns it as stored afterwards. */
    private static Message2 send(Message2 draft) throws Exception {
        // strRecipients is the comma-separated list that draft() set; the message is read back
        // from the store so callers see what the send recorded.
        new SyncRequester(RuntimeEnvironment.getApplication()).sendDraft(draft.messageId, draft, draft.strRecipients, true);
        SignedInServer.runStartedServices();
        return MessageStore.instance.getMessageById(draft.messageId);
    }

    /** The last texts of the conversations the list shows, sorted. */
    private static String conversations() {
        List<String> names = new ArrayList<>();
        // With an empty query, the entries' path fields carry each thread's last text, which is
        // what the assertions compare.
        for (AttachmentMeta meta : new ConversationListManager(RuntimeEnvironment.getApplication()).searchThreads("", 0, 0)) {
            names.add(meta.path);
        }
        // Sorting makes the result independent of the list's order.
        Collections.sort(names);
        return names.toString();
    }
}
