/*
 * Drives the app's sign-in under Robolectric from the welcome gate to signed-in, renewed and
 * signed-out states. Each test gets a fresh SignInStandIn for the auth service and a
 * MessageStoreServer for message-store calls, presses real views, then uses
 * SignInTestSupport.waitFor until the HALOC_SDK_SHARED_PREFERENCES file, SystemUtil's kept users
 * or the SignInStandIn's token state show the expected result. Two tests call the token-migration
 * classes directly, one against a local HttpServer that records the raw query it receives.
 */
package com.att.uinbox.login;

import static com.att.uinbox.login.SignInTestSupport.PASSWORD;
import static com.att.uinbox.login.SignInTestSupport.USER;
import static com.att.uinbox.login.SignInTestSupport.open;
import static com.att.uinbox.login.SignInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.TokenMigrationBean;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.services.AuthsvcMigrationListener;
import com.att.astb.lib.ui.LoginActivity;
import com.att.astb.lib.ui.LoginSavedSelectionActivity;
import com.att.astb.lib.util.AaidPwdErrorListener;
import com.att.astb.lib.util.SystemUtil;
import com.att.bl.managers.OperationType;
import com.att.bl.managers.RetryManager;
import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.screen.WelcomeActivity;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.ServerMessages;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.uinbox.metaswitch.RetryData;
import com.dalvarel.YesHttp.core.HttpRequestException;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import localserver.MessageStoreServer;
import localserver.SignInStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 1-4 of the sign-in part, from the sign-in gate the launcher opens, against the sign-in
 * stand-in: a new user signs in, tokens are kept and renewed, the session ends (sign-out).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Records each request as "METHOD path" in calls and tells whether a refresh token is still
     * live; the revocation and renewal checks read both.
     */
    private SignInStandIn standIn;
    /**
     * Its baseUrl is written into MetaswitchSettings in setUp, so the gate's message-store token
     * request reaches it.
     */
    private MessageStoreServer messageStore;
    /**
     * Resuming it after a sign-in makes the gate fetch the message-store token and finish, which
     * the tests take as the sign that the token was obtained.
     */
    private ActivityController<WelcomeActivity> gate;

    @Before
    public void setUp() throws Exception {
        // Must run before the gate is built: it installs the key store and drops the static login
        // handler, so this test's application builds its own handler.
        SignInTestSupport.reset();
        // Both servers start before the gate, because the gate's start already talks to them
        // (waitForKeySet below waits on what it fetched).
        standIn = new SignInStandIn(USER, PASSWORD).start();
        messageStore = MessageStoreServer.start();
        // Stores the local server's URL under the key "server_url_pat".
        MetaswitchSettings.INSTANCE.putValue(messageStore.baseUrl(), "server_url_pat");
        gate = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // setup() returns before all queued work has run, so the looper is idled until the sign-in
        // button exists.
        waitFor("the welcome page", () -> gate.get().findViewById(R.id.sign_in_button) != null);
        // Sign-ins in these tests begin only once the platform has kept the service's signing key
        // "standin-1".
        SignInTestSupport.waitForKeySet();
    }

    @After
    public void tearDown() {
        // Both servers are stopped after each test, so every test works against servers it started
        // itself.
        standIn.stop();
        messageStore.stop();
    }

    @Test
    public void newUserSignsInAtTheGateAndTheTokensAreKept() throws Exception {
        // Presses the gate's sign-in button and waits until the app asks to start LoginActivity.
        LoginActivity login = openLogin();
        View signIn = login.findViewById(R.id.login_btn);
        TextView userIdError = login.findViewById(R.id.userid_error_message);

        // An empty user ID: the button stays off, and pressing it shows the field's error.
        assertFalse(signIn.isEnabled());
        // performClick calls the click listener even on a disabled view, so this exercises the
        // screen's own check of an empty user ID.
        signIn.performClick();
        assertEquals(View.VISIBLE, userIdError.getVisibility());
        assertEquals(login.getString(R.string.haloc_error_title_130), userIdError.getText().toString());
        // No request may have reached the auth service for an empty ID.
        assertFalse(standIn.calls.contains("POST " + SignInStandIn.AUTHSVC));

        // A wrong password: the service refuses, the screen shows the error text of the code.
        type(login, USER, "wrong-password", false);
        TextView error = login.findViewById(R.id.error_message);
        waitFor("the wrong-password error", () -> error.isShown() && error.getText().length() > 0);
        assertEquals("The user ID or password is not right.", error.getText().toString());
        assertFalse(login.isFinishing());
        // The empty default makes both a missing key and an empty value pass.
        assertEquals("", prefs().getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", ""));

        // The right password signs in: the screen closes and the app keeps the tokens.
        type(login, USER, PASSWORD, false);
        // The own number (the ID token's ctn_id) is the last of them kept.
        waitFor("the kept tokens", () -> login.isFinishing() && standIn.ctn.equals(prefs().getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null)));
        // These are read only after the phone number appeared, since the waitFor comment says that
        // value is stored last.
        assertEquals(USER, prefs().getString("HALOC_SDK_SHARED_PREFERENCES_USER_ID", null));
        assertFalse(prefs().getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "").isEmpty());
        // The default true makes a missing key fail: the unchecked box must be written as false.
        assertFalse(prefs().getBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD", true));

        // Back at the gate, the app gets its message-store token and lets the launcher show the
        // conversation list.
        gate.pause().resume();
        waitFor("the message-store token", () -> gate.get().isFinishing());
        // RESULT_OK is what lets the launcher go on to the conversation list.
        assertEquals(Activity.RESULT_OK, shadowOf(gate.get()).getResultCode());
        assertFalse(prefs().getString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", "").isEmpty());
        // Default false, so the flag must have been written true.
        assertTrue(prefs().getBoolean("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN_VERIFIED", false));
    }

    @Test
    public void signOutFromTheMenuRevokesClearsAndReturnsToTheGate() throws Exception {
        // Checking "keep me signed in" makes the platform keep the user, which the later session
        // renewal needs.
        signInKeepingTheUser();
        String signedIn = savedRefreshToken();
        gate.pause().resume();
        waitFor("the message-store token", () -> gate.get().isFinishing());

        // The list's start sends its statistics, whose session login renews the kept user's tokens
        // in the background; the user signs out once that is done.
        ConversationSplitListScreen list = Robolectric.buildActivity(ConversationSplitListScreen.class).setup().get();
        // Waiting until the first refresh token is dead shows the renewal has replaced it; only
        // then is the current token read, so the revocation is checked on the right one.
        waitFor("the session's renewal", () -> !standIn.isRefreshTokenLive(signedIn));
        String refresh = savedRefreshToken();
        shadowOf(list).clickMenuItem(R.id.sign_out_menu_item);
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // Searches the dialog's view tree for the visible view labelled like the sign-out button
        // and clicks it; false would mean no such label was shown.
        assertTrue(press(confirm.getWindow().getDecorView(), list.getString(R.string.signoutButton)));
        waitFor("the revocation", () -> !standIn.isRefreshTokenLive(refresh));
        // The default "x" keeps the wait going while the key is missing: the token must be present
        // and empty.
        waitFor("cleared tokens", () -> prefs().getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "x").isEmpty());
        // Same "x" default: the PAT token must be stored as an empty string, not removed.
        assertEquals("", prefs().getString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", "x"));
        // The platform no longer keeps any user for this client ID.
        assertTrue(SystemUtil.getUsersForClient("YOUR_CLIENT_ID").isEmpty());
        // Advances the main looper by one second, running delayed posts such as the screen's own
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.isFinishing());
        // Its next start goes to the sign-in gate.
        Robolectric.buildActivity(ConversationSplitListScreen.class).setup();
        // With no signed-in user, a new list screen must ask to start WelcomeActivity; open fails
        // after 15 s otherwise.
        open(WelcomeActivity.class);
    }

    @Test
    public void keptUserIsRenewedByTheRetryManagerAndSignsInAgainFromTheSavedList() throws Exception {
        signInKeepingTheUser();
        // Access token before renewal, compared against after the retry.
        String access = prefs().getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", null);
        String refresh = savedRefreshToken();
        // Precondition: the kept refresh token starts live, so its death later proves the renewal.
        assertTrue(standIn.isRefreshTokenLive(refresh));
        // A message synced before the renewal; it must still be stored afterwards.
        Message2 synced = ServerMessages.sms("+15550001111", "Lunch at noon?", "2024-05-02T09:00:00Z");

        // A failed message-store request: the retry manager renews the tokens of a kept user,
        // whose number goes with them, so the synced mailbox stays.
        RetryManager.getInstance().scheduleRetry(new RetryData(OperationType.GET_PAT_TOKEN, 401, -1, 0), () -> { });
        // The old token as default means a missing key doesn't count as a change.
        waitFor("renewed tokens", () -> !access.equals(prefs().getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", access)));
        assertFalse(standIn.isRefreshTokenLive(refresh));
        // The refresh token is rotated: the old one is dead and the newly kept one is live.
        assertTrue(standIn.isRefreshTokenLive(savedRefreshToken()));
        // The mailbox is kept because the renewed tokens carry the same own number.
        assertNotNull(MessageStore.instance.getMessageById(synced.messageId));

        // The app's own token store emptied (as its upgrade does), the platform still keeps the
        // user: the gate's sign-in offers the saved user, and picking it signs in with what was kept.
        prefs().edit().clear().commit();
        // A new gate, so the gate starts again on the emptied preferences.
        gate = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor("the welcome page", () -> gate.get().findViewById(R.id.sign_in_button) != null);
        gate.get().findViewById(R.id.sign_in_button).performClick();
        LoginSavedSelectionActivity saved = open(LoginSavedSelectionActivity.class);
        RecyclerView list = saved.findViewById(R.id.users_list);
        // Exactly one saved user row must be listed.
        waitFor("the saved user", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.rlMain).performClick();
        // Both the access token and the user ID must come back from what the platform kept.
        waitFor("the saved user's sign-in", () -> !prefs().getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "").isEmpty()
                && USER.equals(prefs().getString("HALOC_SDK_SHARED_PREFERENCES_USER_ID", null)));
        assertTrue(saved.isFinishing());
    }

    @Test
    public void tokenMigrationHearsOfARequestFailureWithAnEmptyOrMissingMessage() {
        for (String message : new String[]{"", null}) {
            CountDownLatch latch = new CountDownLatch(1);
            // onError is fed to an AuthsvcMigrationListener; the test requires it to count the
            // latch down, so a caller waiting on the latch is released.
            new AaidPwdErrorListener(new AuthsvcMigrationListener("state", "nonce", "new-client", new userLogonInfo(), null, null,
                    new TokenMigrationBean("old-client", "new-client", USER, null), latch, null),
                    new AaidPwdAuthsvcRequestBean(), new HashMap()).onError(new HttpRequestException(message));
            // The message doubles as the assertion's label; a count of 0 means the latch was
            // released for both "" and null.
            assertEquals(message, 0, latch.getCount());
        }
    }

    @Test
    public void tokenMigrationSendsRedirectUriStateAndNonceWhole() throws Exception {
        java.util.List<String> queries = new java.util.ArrayList<>();
        // Port 0 lets the system pick a free port, read back through getAddress.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            queries.add(ex.getRequestURI().getRawQuery());
            // A 400 with length -1 sends no body; only the recorded query matters here.
            ex.sendResponseHeaders(400, -1);
            ex.close();
        });
        server.start();
        try {
            AaidPwdAuthsvcRequestBean bean = new AaidPwdAuthsvcRequestBean();
            // These values hold ?, &, = and #, which would split or cut the query unless each is
            // percent-encoded.
            bean.setRedirect_uri("app://code?x=1&y=2");
            bean.setState("s&t=u");
            bean.setNonce("n#1");
            bean.setRequestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/authorize");
            // queries.get(0) is read right after this call, so the request must have been sent
            // before startTokenAuth returns.
            com.att.astb.lib.util.TokenAuthLauncher.startTokenAuth("old-client:rt", bean, new AuthsvcMigrationListener("s&t=u", "n#1", "new-client",
                    new userLogonInfo(), null, null, new TokenMigrationBean("old-client", "new-client", USER, null), new CountDownLatch(1), null), new HashMap());
            // Parsing under a placeholder host lets Uri decode each query parameter.
            android.net.Uri sent = android.net.Uri.parse("http://host/?" + queries.get(0));
            // Joining with "|" shows each value arrives whole; an unencoded state "s&t=u" would
            // come back as just "s".
            assertEquals("app://code?x=1&y=2|s&t=u|n#1", sent.getQueryParameter("redirect_uri") + "|" + sent.getQueryParameter("state")
                    + "|" + sent.getQueryParameter("nonce"));
        } finally {
            // In finally, so the server stops even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void endedSessionLeadsBackToTheGateWhereTheUserSignsInAgain() throws Exception {
        signInKeepingTheUser();
        String refresh = savedRefreshToken();

        // The message-store token can't be had any more: after the last retry the app offers
        // sign-out, which ends the session and opens the gate.
        RetryManager.getInstance().scheduleRetry(new RetryData(OperationType.GET_PAT_TOKEN, 401, -1, 3), () -> { });
        // Unlike the renewal test, this RetryData's last argument is 3 instead of 0, and a
        // sign-out dialog is awaited instead of renewed tokens.
        waitFor("the sign-out offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_out_button).performClick();
        // Pressing sign-out must ask to start the gate; open waits for that start.
        WelcomeActivity again = open(WelcomeActivity.class);
        waitFor("the revocation", () -> !standIn.isRefreshTokenLive(refresh));

        // Relogin at the gate with the password.
        waitFor("the welcome page", () -> again.findViewById(R.id.sign_in_button) != null);
        again.findViewById(R.id.sign_in_button).performClick();
        LoginActivity login = open(LoginActivity.class);
        type(login, USER, PASSWORD, false);
        // Signing in again with the password gives a new access token.
        waitFor("the sign-in", () -> !prefs().getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "").isEmpty());
    }

    /**
     * Walks the tree depth-first and clicks the first shown TextView (buttons included) whose text
     * equals the label; it returns false when no such view exists.
     */
    private static boolean press(View view, String label) {
        if (view instanceof TextView && view.isShown() && label.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // The instanceof check in the loop condition makes a leaf view end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (press(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    private LoginActivity openLogin() throws Exception {
        gate.get().findViewById(R.id.sign_in_button).performClick();
        return open(LoginActivity.class);
    }

    private void signInKeepingTheUser() throws Exception {
        SignInTestSupport.signInKeepingTheUser(gate.get());
    }

    /**
     * Fills both fields, sets the keep box, then presses sign-in; all callers here pass keep as
     * false.
     */
    private static void type(LoginActivity login, String user, String password, boolean keep) {
        ((EditText) login.findViewById(R.id.username_et)).setText(user);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        ((CheckBox) login.findViewById(R.id.save_password)).setChecked(keep);
        login.findViewById(R.id.login_btn).performClick();
    }

    /**
     * Reads the platform's kept logon info for the user instead of the preferences, so it still
     * works after the preferences are cleared.
     */
    private static String savedRefreshToken() {
        userLogonInfo info = SystemUtil.getUserLogonInfo(USER);
        return info.getToken().getRefresh_token();
    }

    /**
     * The same preferences file the sign-in platform writes its tokens and flags to.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }
}
