/*
 * Tests attaching media in the thread screen's composer and showing the parts of an incoming MMS.
 * Native graphics mode is used so that bitmaps really encode to JPEG and decode back. Each test
 * starts from a thread that setUp opens through ThreadViews. photo and file write content into the
 * app's files directory and return file URIs, which are passed to attachFiles or handed back as a
 * picker result. spans() counts the AttachmentSpans the composer places in its text, and the tests
 * check that count after each attach. One test starts a local message store server, deposits an
 * MMS and fetches it as the app does.
 */
package com.att.ui.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.ui.bubbles.SmsBubbleViewHolder;
import com.att.ui.media.AttachmentSpan;
import com.att.ui.media.ImageAttachmentSpan;
import com.att.ui.screen.AlertDialog2;
import com.att.ui.views.AttachmentsPopover;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.login.HalocLoginHandler;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.AppUtils;

import localserver.MessageStoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AttachmentsTest {
    /**
     * Built fresh for each test: setUp starts the app and opens the thread of a new received
     * message.
     */
    private ThreadViews views;

    @Before
    public void setUp() throws Exception {
        views = new ThreadViews(ThreadViews.received("4255550101", "send me the photos"));
    }

    /** A photo of this size in pixels, stored as a JPEG file of the app. */
    static Uri photo(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The fixed seed 7 makes the image, and so the JPEG's size, the same on every run. The
        // 4000 random coloured circles keep the picture from being flat, and quality 100 keeps the
        // file large.
        Random random = new Random(7);
        Paint paint = new Paint();
        for (int i = 0; i < 4000; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawCircle(random.nextInt(width), random.nextInt(height), 3 + random.nextInt(20), paint);
        }
        File file = new File(EncoreApplication.appContext.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Writes the raw bytes as given, with no format check. The zero-filled arrays below are
     * attached as video or audio under the MIME type the caller passes.
     */
    static Uri file(String name, byte[] content) throws Exception {
        File file = new File(EncoreApplication.appContext.getFilesDir(), name);
        Files.write(file.toPath(), content);
        return Uri.fromFile(file);
    }

    /**
     * Covers the whole composer text; each attached item adds one span.
     */
    private AttachmentSpan[] spans() {
        return views.text.getText().getSpans(0, views.text.length(), AttachmentSpan.class);
    }

    @Test
    public void popoverChoiceOpensThePickerAndEachKindShowsInTheComposer() throws Exception {
        views.root.findViewById(R.id.insertAttachment).performClick();
        AttachmentsPopover popover = AttachmentsPopover.getInstance();
        assertTrue(popover.isShowing());
        // Choosing the media entry starts an intent whose EXTRA_INTENT holds an inner intent. The
        // assertion expects that inner intent's action to be GET_CONTENT.
        popover.popupWindow.getContentView().findViewById(R.id.sms_composer_attachment_media).performClick();
        Intent picker = shadowOf(views.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The gallery hands the picked photo back to the thread screen.
        shadowOf(views.activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().setDataAndType(photo("p.jpg", 40, 30), "image/jpeg"));
        // The picker result is handled asynchronously. Waiting for one span makes sure the photo
        // is in before the other kinds are added.
        ThreadViews.idleUntil(() -> spans().length == 1);

        // The video, audio and contact card are attached directly, the card with the MIME argument
        // "vcard". Each kind must leave its marker in the text, four spans in all, and an enabled
        // send button.
        views.composer.attachFiles("video/mp4", new ArrayList<>(Arrays.asList(file("v.mp4", new byte[3000]))));
        views.composer.attachFiles("audio/amr", new ArrayList<>(Arrays.asList(file("a.amr", new byte[3000]))));
        views.composer.attachFiles("vcard", new ArrayList<>(Arrays.asList(file("Ann.vcf",
                "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann\r\nFN:Ann Lee\r\nTEL;CELL:4255550199\r\nEND:VCARD\r\n".getBytes()))));
        String text = views.text.getText().toString();
        for (String marker : new String[] {MessageComposer.IMAGE_MARKER, MessageComposer.VIDEO_MARKER,
                MessageComposer.AUDIO_MARKER, MessageComposer.CONTACT_MARKER}) {
            assertTrue(marker, text.contains(marker));
        }
        assertEquals(4, spans().length);
        assertTrue(views.send.isEnabled());
    }

    @Test
    public void anAttachmentRemovedFromASavedDraftIsDroppedFromIt() throws Exception {
        views.composer.attachFiles("audio/amr", new ArrayList<>(Arrays.asList(file("memo.amr", new byte[3000]))));
        // Saving the draft with an audio span stores one media path. Setting new text removes the
        // span, so the next save must drop that path, leaving zero.
        assertTrue(views.composer.saveDraftIfNeeded(false));
        assertEquals(1, MessageStore.instance.getAttachmentPaths(views.composer.messageId, "media", true).size());
        views.text.setText("no memo after all");
        assertTrue(views.composer.saveDraftIfNeeded(false));
        assertEquals(0, MessageStore.instance.getAttachmentPaths(views.composer.messageId, "media", true).size());
    }

    @Test
    public void anIncomingMmsShowsItsTextPictureAndContactCardInItsThread() throws Throwable {
        // The store holds an MMS for the user; the app fetches it as it does on its push.
        MessageStoreServer server = MessageStoreServer.start();
        // Declared outside the try so that the fetched message is still available after the server
        // is stopped in finally, which happens even if the fetch throws.
        Message2 message;
        try {
            // The PAT server URL points at the local server, and a token is requested from it
            // before anything is fetched.
            MetaswitchSettings.INSTANCE.putValue(server.baseUrl(), "server_url_pat");
            assertTrue(HalocLoginHandler.Companion.getInstance(null).requestPatToken());
            byte[] picture = Files.readAllBytes(new File(photo("m.jpg", 40, 30).getPath()).toPath());
            // Deposited from 4255550101 to +12125550100, the user's number that signedIn stores,
            // in direction IN. It has three parts: text, JPEG and vCard.
            MessageStoreServer.StoredObject mms = server.mailbox("tel:+12125550100").deposit("tel:+14255550101",
                    List.of("tel:+12125550100"), "IN", null, List.of(
                            new MessageStoreServer.Part("text/plain", "text.txt", "Here is Ann".getBytes()),
                            new MessageStoreServer.Part("image/jpeg", "m.jpg", picture),
                            new MessageStoreServer.Part("text/x-vCard", "Ann.vcf",
                                    "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann\r\nFN:Ann Lee\r\nEND:VCARD\r\n".getBytes())), false);
            message = MetaSwitchController.getInstance().getSingleObjectFromServer2(
                    EncoreApplication.appContext, AppUtils.getRedirectDomainUrl(), mms.id, 0);
        } finally {
            server.stop();
        }
        // It comes from the sender of the open thread; the user starts the app again and sees the thread.
        views.controller.pause().stop().destroy();
        // A new ThreadViews starts the app again on the fetched message's thread. The three parts
        // must become three rows, in the order text, image, card.
        SmsBubbleViewHolder bubble = new ThreadViews(message).newestBubble();
        assertEquals(3, bubble.attachmentsContainer.getChildCount());
        TextView text = (TextView) bubble.attachmentsContainer.getChildAt(0);
        ImageView image = (ImageView) bubble.attachmentsContainer.getChildAt(1);
        // The text and the image load asynchronously, so the test waits until both are filled
        // before checking them.
        ThreadViews.idleUntil(() -> text.length() > 0 && image.getDrawable() instanceof BitmapDrawable);
        assertEquals("Here is Ann", text.getText().toString().trim());
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The bubble is wide enough to show the picture.
        assertTrue(bubble.attachmentsContainer.getWidth() >= image.getWidth());
    }

    @Test
    public void countAndSizeLimitsShowTheirDialogs() throws Exception {
        // Six 1000-byte clips are attached at once. The composer keeps five spans and shows the
        // count alert.
        ArrayList<Uri> six = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            six.add(file("clip" + i + ".amr", new byte[1000]));
        }
        views.composer.attachFiles("audio/amr", six);
        assertEquals(5, spans().length);
        assertEquals(R.string.smsAttachmentsCountAlertMsg, ((AlertDialog2) ShadowDialog.getLatestDialog()).messageRes);
        ShadowDialog.getLatestDialog().dismiss();

        // Clearing the text removes the five spans, so the size check starts from an empty
        // message. A 1,000,000-byte video is then refused entirely, leaving zero spans and showing
        // the too-large alert.
        views.text.setText("");
        views.composer.attachFiles("video/mp4", new ArrayList<>(Arrays.asList(file("big.mp4", new byte[1000000]))));
        assertEquals(0, spans().length);
        assertEquals(R.string.unableToAttachTheLastItemBecauseItIsTooLarge,
                ((AlertDialog2) ShadowDialog.getLatestDialog()).messageRes);
    }

    @Test
    public void largeImagesAreScaledAndCompressedForSending() throws Exception {
        // A tablet's heap; the test JVM's heap in use would count as low memory against the default.
        shadowOf((android.app.ActivityManager) EncoreApplication.appContext.getSystemService(
                android.content.Context.ACTIVITY_SERVICE)).setMemoryClass(1024);
        // A 2400×1800 photo is attached. Compression runs in the background, so compressedBytes is
        // polled; the result must fit in 972800 (950 × 1024) bytes and decode narrower than 2400.
        views.composer.attachFiles("image/jpeg", new ArrayList<>(Arrays.asList(photo("big.jpg", 2400, 1800))));
        ImageAttachmentSpan span = (ImageAttachmentSpan) spans()[0];
        ThreadViews.idleUntil(() -> span.compressedBytes != null);
        assertNotNull(span.compressedBytes);
        assertTrue(span.compressedBytes.length <= 972800);
        Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(span.compressedBytes, 0, span.compressedBytes.length);
        assertTrue(sent.getWidth() < 2400);
    }
}
