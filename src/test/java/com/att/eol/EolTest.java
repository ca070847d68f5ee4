/*
 * Feeds an end-of-life notice to the app through LoginController.parseTokenNotification, then
 * checks what EolManager decides and what EolScreen shows. tokenReply wraps a notice JSON as the
 * reply's token.Notification.message and idles the main looper so posted work is done before any
 * assertion. resumeAScreen and eolStarted then search the started-activity queue for an intent
 * aimed at EolScreen. What EolManager keeps carries from one step to the next, so the second test
 * calls EolManager.clear() before each new notice.
 */
package com.att.eol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.att.encore.EncoreActivity;
import com.att.uinbox.metaswitch.LoginController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: an end-of-life notice in the message-store token reply is kept and shown. */
@RunWith(RobolectricTestRunner.class)
public class EolTest {

    @Test
    public void noticeInTheTokenReplyIsKeptAndShownOnce() throws Exception {
        // The reply is parsed before any screen resumes because the test expects the resume of an
        // EncoreActivity to be what launches EolScreen.
        tokenReply(notice("EOL", "OneTimeOnly"));

        Intent shown = eolStarted(resumeAScreen());
        assertNotNull(shown);
        // EolScreen is built from the intent that was actually started, as the system would build
        // it.
        EolScreen screen = Robolectric.buildActivity(EolScreen.class, shown).setup().get();
        assertEquals("Service ends", ((TextView) screen.findViewById(com.att.encore.R.id.title)).getText().toString());
        assertEquals("Messages stops on June 1.", ((TextView) screen.findViewById(com.att.android.tablet.attmessages.R.id.message)).getText().toString());
        // The notice names only button1Name, so the secondary button is expected to be hidden.
        assertEquals(View.GONE, screen.findViewById(com.att.android.tablet.attmessages.R.id.secondary_button).getVisibility());
        screen.findViewById(com.att.android.tablet.attmessages.R.id.primary_button).performClick();
        // The primary button must close the screen.
        assertTrue(screen.isFinishing());

        // One-time notices are not shown again.
        assertNull(eolStarted(resumeAScreen()));
    }

    @Test
    public void afterEolIsKnownToTheAppAndIncompleteNoticesAreIgnored() throws Exception {
        tokenReply(notice("AfterEOL", "EverytimeAppInForeground"));
        // Type AfterEOL is expected to make isAfterEol true, and interval EverytimeAppInForeground
        // keeps shouldShowMessage true.
        assertTrue(new EolManager().isAfterEol());
        assertTrue(new EolManager().shouldShowMessage());

        EolManager.clear();
        JSONObject incomplete = notice("EOL", "OneTimeOnly");
        // A notice without a title is incomplete, and the next assertion requires that it is never
        // offered for display.
        incomplete.remove("title");
        tokenReply(incomplete);
        assertFalse(new EolManager().shouldShowMessage());

        EolManager.clear();
        // A numeric interval is accepted as a valid notice, and messageHadShown on the same
        // manager then turns shouldShowMessage false.
        tokenReply(notice("EOL", "24"));
        EolManager manager = new EolManager();
        assertTrue(manager.shouldShowMessage());
        manager.messageHadShown();
        assertFalse(manager.shouldShowMessage());
    }

    /** As HalocLoginHandler.requestPatToken hands the message-store token reply on. */
    private static void tokenReply(JSONObject notice) throws Exception {
        JSONObject reply = new JSONObject().put("token", new JSONObject().put("Encrypted", "pat").put("ValidForMillis", "3600000")
                .put("Notification", new JSONObject().put("message", notice)));
        LoginController.getInstance().parseTokenNotification(reply);
        // Work the parse posts to the main looper runs only when the looper is idled, so without
        // this the checks would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject notice(String type, String interval) throws Exception {
        return new JSONObject().put("messageType", type).put("messageInterval", interval).put("title", "Service ends")
                .put("message", "Messages stops on June 1.").put("button1Name", "OK");
    }

    /** Resumes one of the app's screens (an EncoreActivity) and returns the first screen it started. */
    private static Intent resumeAScreen() {
        Robolectric.buildActivity(EncoreActivity.class).setup();
        // Only the first started activity is returned; other screens the resume launches are
        // skipped by eolStarted.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent eolStarted(Intent first) {
        Intent next = first;
        // Walks the queue past other activities; it returns null once the queue is empty without
        // an EolScreen intent.
        while (next != null && !next.getComponent().getClassName().equals(EolScreen.class.getName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }
}
