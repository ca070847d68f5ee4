/*
 * Checks that the app's share composer is the activity the system resolves for incoming share
 * intents, and that it loads what each intent carries: plain text, text read from a content
 * stream, a file stream as a pending attachment, and a recipient from an smsto link. Each test
 * builds an intent limited to the app's own package and passes it to share, which resolves it
 * through the package manager and starts the resolved activity under Robolectric. Assertions then
 * read the message edit field, the composer singleton's pending attachments or the screen's
 * recipients array. setUp signs in first, so every test starts as a signed-in user.
 */
package com.att.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.att.android.tablet.attmessages.R;
import com.att.ui.composer.MessageComposer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job 6: text and files shared from another app open the share composer with them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ShareComposerTest {

    @Before
    public void setUp() {
        Screens.signedIn();
    }

    /** The app's activity the system picks for the intent, started with it. */
    private static ShareComposerScreen share(Intent intent) {
        // Resolving through the package manager makes the test depend on the manifest's intent
        // filters; if they stop matching, the list is empty and the next assertion fails.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one match is required, and it must be the share composer; a second matching
        // activity would leave the system to offer a choice.
        assertEquals(1, found.size());
        assertEquals(ShareComposerScreen.class.getName(), found.get(0).activityInfo.name);
        // A copy of the intent gets the resolved class set explicitly, so the activity receives
        // the original action, type and extras; setup drives it through create, start and resume.
        return Robolectric.buildActivity(ShareComposerScreen.class,
                new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name)).setup().get();
    }

    @Test
    public void sharedTextOpensTheComposerWithIt() {
        // setPackage keeps resolution inside this app, so activities of other installed packages
        // cannot match.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ShareComposerScreen screen = share(send);
        assertEquals("look at this", ((EditText) screen.findViewById(R.id.smsEditField)).getText().toString());
    }

    @Test
    public void sharedTextStreamFromAProviderOpensTheComposerWithIt() {
        Uri note = Uri.parse("content://com.example.notes/notes/7");
        // The shadow content resolver serves these bytes when the composer opens the uri's input
        // stream, so the uri needs no real provider behind it.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(note, new java.io.ByteArrayInputStream("call me".getBytes()));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, note)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ShareComposerScreen screen = share(send);
        // The text is compared after trim, so whitespace around the loaded stream text does not
        // fail the check.
        assertEquals("call me", ((EditText) screen.findViewById(R.id.smsEditField)).getText().toString().trim());
    }

    @Test
    public void sharedFileIsAttached() throws Exception {
        // The file goes in the app's external cache directory, and a few bytes are written so that
        // it exists with content.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16});
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        share(send);
        // The composer singleton must hold exactly this one file uri as its pending attachment.
        assertEquals(List.of(Uri.fromFile(picture)), MessageComposer.getInstance().pendingAttachmentUris);
    }

    @Test
    public void aNewPhotoThatCannotBeStoredLeavesTheComposerOpen() {
        ShareComposerScreen screen = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // imageUri is a static field the composer reads on a new-photo result; here it names a
        // cache file that was never written.
        MessageComposer.imageUri = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "camera.jpg"));
        // The request code is the new-photo attachment id, with RESULT_OK and no data intent.
        screen.onActivityResult(R.id.sms_composer_attachment_new_photo, android.app.Activity.RESULT_OK, null);
        // Cleared right after the call so later tests in the same process do not inherit the
        // static value.
        MessageComposer.imageUri = null;
        assertEquals("look at this", ((EditText) screen.findViewById(R.id.smsEditField)).getText().toString());
    }

    @Test
    public void smsLinkOpensTheComposerForThatNumber() {
        // The smsto uri carries the recipient in its scheme-specific part; the screen must end up
        // with that number as its only recipient.
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+13105550111"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ShareComposerScreen screen = share(sendTo);
        assertEquals(List.of("+13105550111"), List.of(screen.getRecipientsArray()));
    }
}
