/*
 * Checks the rules under the sync jobs: how a server object's JSON maps onto a Message2, how
 * failed HTTP responses map to retry actions and delays, and how redirects are followed. Two more
 * tests run against a live SignedInServer. They check that a finished retry no longer blocks the
 * sign-in gate, and that a read state set offline survives a sync and is sent when connectivity
 * returns. The map and attribute helpers build the server JSON by string concatenation, so each
 * case states only its flags, attributes and parts.
 */
package com.att.bl.managers.syncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.att.billing.responses.ApiResponse;
import com.att.bl.managers.OperationType;
import com.att.bl.managers.RetryManager;
import com.att.managers.ConnectionManager;
import com.att.messages.models.ServerMessage;
import com.att.ui.SyncRequester;
import com.att.ui.screen.WelcomeActivity;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.uinbox.metaswitch.RetryData;
import com.att.utils.AppUtils;
import com.att.utils.BulkErrorsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import localserver.MessageStoreServer;
import localserver.MessageStoreServer.StoredObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import okhttp3.Headers;

/** The rules the sync jobs rest on: mapping of server objects, retries, and pending local changes. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    private static Message2 map(String flags, String attributes, String parts) {
        // The resource URL and path both end in obj7, which the mapping is expected to turn into
        // backendIdPrefix.
        String json = "{\"resourceURL\":\"http://h/nms/v1/base/tel:+1/objects/obj7\",\"path\":\"/main/obj7\","
                + "\"flags\":{\"flag\":[" + flags + "]},\"attributes\":{\"attribute\":[" + attributes + "]},"
                + "\"payloadPart\":[" + parts + "]}";
        return ServerMessage.toMessage(new Gson().fromJson(json, ServerMessage.class));
    }

    private static String attribute(String name, String... values) {
        // Builds one attribute with a list of string values; attribute("To", "a", "b") gives name
        // To with values ["a","b"].
        return "{\"name\":\"" + name + "\",\"value\":[\"" + String.join("\",\"", values) + "\"]}";
    }

    @Test
    public void serverObjectsMapToMessages() {
        // The own number is stored first because an object without From or To falls back to it.
        RuntimeEnvironment.getApplication().getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", "5551230000").commit();

        // The Java escapes put \\Seen into the JSON text, so Gson reads the flag as \Seen.
        Message2 read = map("\"\\\\Seen\",\"\\\\Flagged\"", attribute("From", "tel:+15550001111") + ","
                + attribute("To", "a", "b") + "," + attribute("Cc", "c") + "," + attribute("Direction", "IN") + ","
                + attribute("Message-Context", "multimedia-message") + "," + attribute("Date", "2024-01-02T03:04:05Z"),
                "{\"contentType\":\"image/png\"},{\"contentType\":\"text/plain\"}");
        assertEquals(400, read.messageStatus);
        assertTrue(read.favourite);
        // To and Cc values are joined in order into "a,b,c".
        assertEquals("a,b,c", read.strRecipients);
        assertEquals(201, read.subType);
        assertEquals(102, read.messageType);
        // The ISO Date attribute is read as UTC and stored as epoch milliseconds.
        assertEquals(1704164645000L, read.modified.getTime());
        // Both payload parts are counted, the text/plain part included.
        assertEquals(2, read.attachmentCount);
        assertEquals("obj7", read.backendIdPrefix);

        // No flags: unread; no From/To: the own number; a sent call the callee refused.
        Message2 call = map("", attribute("CallDisposition", "BUSY") + "," + attribute("Direction", "OUT") + ","
                + attribute("Message-Context", "call-list-message"), "");
        assertEquals(401, call.messageStatus);
        assertFalse(call.favourite);
        assertEquals(206, call.subType);
        assertEquals(104, call.messageType);
        assertEquals("tel:+15551230000", call.sender);
        assertEquals("tel:+15551230000", call.strRecipients);
        // An unknown Message-Context maps to messageType -1.
        assertEquals(-1, map("", attribute("Message-Context", "fax"), "").messageType);
    }

    @Test
    public void failedCallsAreRetriedAsTheirStatusSays() {
        // Status codes map to retry action numbers: 302 to 1, 403 to 2 or 4 depending on the
        // policyException messageId, 401 and 503 to 3, and 404 to 4.
        assertEquals(1, BulkErrorsUtils.getBulkRetryAction(new ApiResponse(Headers.of(), 302, null)));
        assertEquals(2, BulkErrorsUtils.getBulkRetryAction(new ApiResponse(Headers.of(), 403,
                JsonParser.parseString("{\"requestError\":{\"policyException\":{\"messageId\":\"POL2006\"}}}"))));
        assertEquals(4, BulkErrorsUtils.getBulkRetryAction(new ApiResponse(Headers.of(), 403,
                JsonParser.parseString("{\"requestError\":{\"policyException\":{\"messageId\":\"POL1000\"}}}"))));
        assertEquals(3, BulkErrorsUtils.getBulkRetryAction(new ApiResponse(Headers.of(), 401, null)));
        assertEquals(3, BulkErrorsUtils.getBulkRetryAction(new ApiResponse(Headers.of(), 503, null)));
        assertEquals(4, BulkErrorsUtils.getBulkRetryAction(new ApiResponse(Headers.of(), 404, null)));

        // Retry-After in seconds becomes milliseconds, so 5 gives 5000, and a missing header gives
        // -1.
        assertEquals(5000L, RetryManager.parseRetryAfter(Headers.of("Retry-After", "5")));
        assertEquals(-1L, RetryManager.parseRetryAfter(Headers.of()));

        Context context = RuntimeEnvironment.getApplication();
        // A count of 0 allows a retry and 4 does not.
        assertTrue(AppUtils.shouldRetryRequest(context, 0, Headers.of()));
        assertFalse(AppUtils.shouldRetryRequest(context, 4, Headers.of()));
        // This Location with path /error is refused; the other absolute Location is retried, and
        // its host is saved as redirectDomain.
        assertFalse(AppUtils.shouldRetryRequest(context, 1, Headers.of("Location", "https://other.example/error")));
        assertTrue(AppUtils.shouldRetryRequest(context, 1, Headers.of("Location", "https://other.example/x")));
        assertEquals("other.example", MetaswitchSettings.INSTANCE.getString("redirectDomain", null));

        // A redirect names the domain to go to, its scheme kept.
        assertEquals("http://127.0.0.1:8080/", MetaSwitchController.getRedirectDomain("http://127.0.0.1:8080/nms/v1/x"));
        assertNull(MetaSwitchController.getRedirectDomain(""));
    }

    @Test
    public void aRelativeRedirectIsRetried() {
        // A Location without a host still counts as retryable.
        assertTrue(AppUtils.shouldRetryRequest(RuntimeEnvironment.getApplication(), 1, Headers.of("Location", "/nms/v1/x")));
    }

    @Test
    public void aRetryThatHasRunNoLongerHoldsTheSignInGate() throws Exception {
        SignedInServer signedIn = new SignedInServer(true);
        try {
            RetryManager retries = RetryManager.getInstance();
            retries.scheduleRetry(new RetryData(OperationType.SINGLE_OBJECT, 503, -1L, 0), () -> { });
            assertTrue(retries.isRetryPending());
            // Idling the retry handler's own looper for a minute lets the scheduled retry run.
            shadowOf(retries.getRetryHandler().getLooper()).idleFor(Duration.ofMinutes(1));

            // The gate every resume passes through lets the signed-in user on.
            WelcomeActivity gate = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // The activity finishes asynchronously, so the main looper is idled in 20 ms steps for
            // at most 5 s of wall time.
            for (long end = System.currentTimeMillis() + 5000; !gate.isFinishing() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // RESULT_OK shows the gate let the signed-in user through rather than waiting on the
            // retry that has already run.
            assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        } finally {
            signedIn.stop();
        }
    }

    @Test
    public void aReadStateSetOfflineIsKeptBySyncAndSentWhenConnectivityReturns() throws Exception {
        SignedInServer signedIn = new SignedInServer(true);
        try {
            MessageStoreServer server = signedIn.server;
            StoredObject object = server.mailbox(SignedInServer.BOX).deposit("tel:+15550001111",
                    Collections.singletonList(SignedInServer.BOX), "IN", "hello",
                    Collections.<MessageStoreServer.Part>emptyList(), false);
            SignedInServer.sync();
            long id = SignedInServer.messages("backend_id_prefix = '" + object.id + "'")[0].messageId;

            android.content.SharedPreferences login = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
            // Pointing the redirect domain at port 1 makes the read-state call fail, which leaves
            // bit 2 of syncStatus set.
            login.edit().putString("HALOC_SDK_SHARED_PREFERENCES_REDIRECT_DOMAIN", "http://127.0.0.1:1/").commit();
            new SyncRequester(RuntimeEnvironment.getApplication()).setMessageReadState(id, true);
            SignedInServer.runStartedServices();
            assertEquals(2, MessageStore.instance.getMessageById(id).syncStatus & 2);

            login.edit().putString("HALOC_SDK_SHARED_PREFERENCES_REDIRECT_DOMAIN", server.baseUrl()).commit();
            // With the server back, a plain sync must keep the local status 400 even though the
            // server object is still unseen, and must not send the change itself.
            SignedInServer.sync();
            assertEquals(400, MessageStore.instance.getMessageById(id).messageStatus);
            assertFalse(server.mailbox(SignedInServer.BOX).get(object.id).flags.contains(MessageStoreServer.SEEN));

            // Only the connection-restored path sends the pending change: SEEN appears on the
            // server and bit 2 is cleared.
            ConnectionManager.onConnectionRestored(RuntimeEnvironment.getApplication());
            SignedInServer.runStartedServices();
            assertTrue(server.mailbox(SignedInServer.BOX).get(object.id).flags.contains(MessageStoreServer.SEEN));
            assertEquals(0, MessageStore.instance.getMessageById(id).syncStatus & 2);
        } finally {
            signedIn.stop();
        }
    }
}
