/*
 * Drives the app's entry path: the split conversation screen, the WelcomeActivity gate it starts
 * when sign-in has not been verified, the sign-in SDK's LoginActivity, and the dialog shown
 * without a connection. Tests that call Screens.signedIn start as a returning user; the others
 * start with no sign-in and expect the split screen to start the gate. Robolectric does not run
 * activities that are only started, so each test takes the next started intent from a shadow and
 * builds the target activity itself, feeding a result back with receiveResult where the caller's
 * reaction matters.
 */
package com.att.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.login.AuthnContext;
import com.att.astb.lib.ui.LoginActivity;
import com.att.uinbox.db.Message2;
import com.att.uinbox.metaswitch.MetaswitchSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 1: the launcher, the sign-in gate for a new user and the split screen after it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SignInRouteTest {

    @Test
    public void signedInUserSeesTheListAndTheSelectedThread() {
        Screens.signedIn();
        // The two messages come from different numbers, so they land in separate threads.
        Screens.received("pager-message", "+13105550111", "see you at noon", "2024-05-01T11:00:00Z");
        Message2 bob = Screens.received("pager-message", "+14155550122", "lunch tomorrow", "2024-05-02T09:00:00Z");
        // Storing the second thread's id under the ConvID setting is what the test relies on to
        // have the thread pane open that thread, whose message it waits for below.
        MetaswitchSettings.INSTANCE.putValue(bob.threadId, "ConvID");

        ConversationSplitListScreen screen = Screens.launch().get();
        // The thread pane fills asynchronously, so waitFor polls until its text appears before the
        // list is read.
        Screens.waitFor(() -> Screens.texts(screen.findViewById(R.id.thread_fragment)).contains("lunch tomorrow"));

        List<String> list = Screens.texts(screen.findViewById(R.id.conversationListFragment));
        // Numbers appear formatted in the list, each next to its latest message; list.toString()
        // serves as the failure message.
        assertTrue(list.toString(), list.containsAll(List.of("+1 (415) 555-0122", "lunch tomorrow", "+1 (310) 555-0111", "see you at noon")));
        assertTrue(screen.findViewById(R.id.insertTextButton).isShown());
        assertTrue(screen.findViewById(R.id.sendButton).isShown());
    }

    @Test
    public void newUserIsSentToTheSignInGateAndOnToSignIn() {
        // With no sign-in stored, setup of the split screen starts the gate;
        // getNextStartedActivity also removes that intent from the shadow's queue.
        ActivityController<ConversationSplitListScreen> controller = Robolectric.buildActivity(ConversationSplitListScreen.class).setup();
        Intent gate = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), gate.getComponent().getClassName());

        // The gate is built with the intent the split screen sent, so any extras on it reach the
        // activity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, gate).setup().get();
        Screens.waitFor(() -> Screens.texts(welcome).contains("Sign in"));
        List<String> texts = Screens.texts(welcome);
        // These two are matched as substrings of longer texts, while More info must be a whole
        // text.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Create an account")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Terms and Conditions")));
        assertTrue(texts.toString(), texts.contains("More info"));

        // The sign-in SDK keeps the application of the process it started in; each test has its own.
        AuthnContext.getAuthnContext(RuntimeEnvironment.getApplication());
        // Clicks the view labelled Sign in found under the welcome window's decor view.
        Screens.click(welcome.getWindow().getDecorView(), "Sign in");
        // The login start is looked for on the application's shadow, not on the welcome
        // activity's.
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyResumeChecksTheTokenAgainAndAReturningUserPassesAtOnce() {
        Screens.signedIn();
        ActivityController<ConversationSplitListScreen> controller = Screens.launch();
        // After a signed-in launch the application instance must report itself enabled.
        assertTrue(com.att.encore.EncoreApplication.instance.enabled);
        // The verified flag is used once: coming back from another screen goes through the gate
        // again, which lets a user with a valid token through without showing anything.
        controller.pause().resume();
        Intent gate = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), gate.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, gate).setup().get();
        // The gate finishes on its own with RESULT_OK; nothing is clicked for a user whose token
        // is valid.
        Screens.waitFor(welcome::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
    }

    @Test
    public void resumingTheGateForANewUserShowsOneWelcomeScreen() {
        // Built with no intent, as a new user reaching the gate directly.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Screens.waitFor(() -> welcome.get().getSupportFragmentManager().findFragmentByTag("welcomeFragment") != null);
        // The first fragment is kept so that its identity can be compared after the resume.
        Object first = welcome.get().getSupportFragmentManager().findFragmentByTag("welcomeFragment");
        welcome.pause().resume();
        // Waiting for a different instance under the tag, then requiring one fragment in total,
        // shows that resume replaced the welcome fragment instead of adding a second.
        Screens.waitFor(() -> welcome.get().getSupportFragmentManager().findFragmentByTag("welcomeFragment") != first);
        assertEquals(1, welcome.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void gateWithoutConnectionShowsTheDialogAndBackLeavesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the gate see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<ConversationSplitListScreen> controller = Robolectric.buildActivity(ConversationSplitListScreen.class).setup();
        Intent gate = shadowOf(controller.get()).getNextStartedActivity();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, gate).setup();
        // The dialog appears asynchronously, so the latest shown dialog is polled for.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).toString(),
                Screens.texts(dialog.getWindow().getDecorView()).contains(welcome.get().getString(R.string.no_internet_title)));

        // Back on the gate sets its result code; the next line hands that code to the split screen
        // as the system would, and idling the main looper runs the work it queues before the
        // finish check.
        welcome.get().onBackPressed();
        shadowOf(controller.get()).receiveResult(gate, shadowOf(welcome.get()).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
