package com.att.bl.managers.syncmanager;

import static com.att.bl.managers.syncmanager.SignedInServer.BOX;
import static com.att.bl.managers.syncmanager.SignedInServer.messages;
import static com.att.bl.managers.syncmanager.SignedInServer.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.att.messages.models.ConversationListManager;
import com.att.ui.data.AttachmentMeta;
import com.att.uinbox.db.Message2;
import com.att.uinbox.login.HalocLoginHandler;

import localserver.MessageStoreServer;
import localserver.MessageStoreServer.StoredObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One test a job of the sync part, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    private SignedInServer signedIn;

    @After
    public void tearDown() {
        if (signedIn != null) {
            signedIn.stop();
        }
    }

    private static SharedPreferences loginPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    private static StoredObject incoming(MessageStoreServer server, String from, String text) {
        return server.mailbox(BOX).deposit(from, Collections.singletonList(BOX), "IN", text,
                Collections.<MessageStoreServer.Part>emptyList(), false);
    }

    @Test
    public void tokenAndRedirectDomainAreKeptAndAnExpiredTokenIsRenewed() throws Exception {
        signedIn = new SignedInServer(false);
        MessageStoreServer server = signedIn.server;

        assertTrue(HalocLoginHandler.Companion.getInstance(null).requestPatToken());
        String pat = loginPreferences().getString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", null);
        assertTrue(server.isValidPat("Bearer PAT_" + pat));
        assertEquals(server.baseUrl(), loginPreferences().getString("HALOC_SDK_SHARED_PREFERENCES_REDIRECT_DOMAIN", null));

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

        sync();
        assertEquals(2, messages("resource_url IS NOT NULL").length);
        assertEquals("[hello, hi there]", conversations());

        server.mailbox(BOX).setFlag(first.id, MessageStoreServer.SEEN, true);
        server.mailbox(BOX).setFlag(first.id, "\\Flagged", true);
        server.mailbox(BOX).delete(second.id);
        incoming(server, "tel:+15550003333", "new one");
        sync();

        Message2 read = messages("backend_id_prefix = '" + first.id + "'")[0];
        assertEquals(400, read.messageStatus);
        assertTrue(read.favourite);
        assertEquals(402, messages("backend_id_prefix = '" + second.id + "'")[0].messageStatus);
        assertEquals("new one", messages("sender LIKE '%5550003333%'")[0].text);
        assertEquals("[hello, new one]", conversations());
    }

    /** The last texts of the conversations the list shows, sorted. */
    private static String conversations() {
        List<String> names = new ArrayList<>();
        for (AttachmentMeta meta : new ConversationListManager(RuntimeEnvironment.getApplication()).searchThreads("", 0, 0)) {
            names.add(meta.path);
        }
        Collections.sort(names);
        return names.toString();
    }
}
