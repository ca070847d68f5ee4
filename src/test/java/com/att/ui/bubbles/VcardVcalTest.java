/*
 * Checks how vCard and vCalendar attachments on a received message show in a thread bubble, and
 * what tapping, long-pressing or building a forwarded body does with them. receivedAttachment
 * stores a received message with one attachment, opens its thread through ThreadViews and returns
 * the single attachment row. shows then searches that row's view tree for a piece of text. The
 * CARD and EVENT constants feed both the UI tests and the direct parser checks in the last test.
 */
package com.att.ui.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.att.encore.EncoreApplication;
import com.att.ui.bubbles.menuitems.PlayViewBubbleMenuItem;
import com.att.ui.composer.ThreadViews;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.utils.AppUtils;

import a_vcal.android.pim.ICalendar;
import a_vcard.android.syncml.pim.vcard.ContactStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class VcardVcalTest {
    /**
     * A version 2.1 card with two phones, the CELL one marked PREF, plus an email, a company and a
     * quoted-printable note. The note's =0D=0A decodes to a CR LF pair, which the insert test
     * expects back in NOTES.
     */
    static final String CARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann\r\nFN:Ann Lee\r\n"
            + "TEL;CELL;PREF:4255550199\r\nTEL;WORK:4255550100\r\nEMAIL;INTERNET:ann@example.com\r\n"
            + "ORG:Example Co\r\nTITLE:Engineer\r\nNOTE;ENCODING=QUOTED-PRINTABLE:Met at=0D=0Athe fair\r\nEND:VCARD\r\n";
    /**
     * The DESCRIPTION line is folded, because its continuation line starts with whitespace.
     * Unfolding must join it into "Bring the slides". DTEND is one hour after DTSTART.
     */
    static final String EVENT = "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:Team lunch\r\n"
            + "LOCATION:Cafe\r\nDESCRIPTION:Bring the\r\n  slides\r\nDTSTART:20270110T120000Z\r\nDTEND:20270110T130000Z\r\n"
            + "END:VEVENT\r\nEND:VCALENDAR\r\n";


    /**
     * The message is inserted first so that it has a messageId to attach to. Only then is the
     * attachment stored, attachmentCount set to 1 and the message saved again. The bubble is built
     * from that stored state, and the assertion makes sure exactly one attachment row was
     * rendered.
     */
    private View receivedAttachment(String mimeType, String fileName, String content) throws Exception {
        Message2 message = ThreadViews.received("4255550123", "");
        MessageStore.instance.insertMessage(message, true, false);
        MessageStore.instance.createAttachment(new ByteArrayInputStream(content.getBytes()), message.messageId, -1L,
                mimeType, fileName);
        message.attachmentCount = 1;
        MessageStore.instance.saveMessage(message, false);
        SmsBubbleViewHolder bubble = new ThreadViews(message).newestBubble();
        assertEquals(1, bubble.attachmentsContainer.getChildCount());
        return bubble.attachmentsContainer.getChildAt(0);
    }

    /**
     * Depth-first search: a TextView matches if its text contains the fragment anywhere, and a
     * ViewGroup matches if any descendant does. Any other view never matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void contactCardShowsItsNameAndOpensTheContactInsert() throws Exception {
        // The name taken from the card is "Lee Ann", the N field's parts in their order. The
        // insert intent below instead carries FN's "Ann Lee". The row label and the file name use
        // the former.
        String name = AppUtils.getContactNameFromVCard(CARD);
        assertEquals("Lee Ann", name);
        View row = receivedAttachment("text/x-vCard", name + ".vcf", CARD);
        assertTrue(shows(row, "Lee Ann"));

        row.performClick();
        // The started activity is read from the application's shadow, where the click's
        // startActivity call is recorded.
        Intent insert = shadowOf(EncoreApplication.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Ann Lee", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The PREF cell number is expected as the primary phone and the WORK number as the
        // secondary one. The card's only email is expected under SECONDARY_EMAIL.
        assertEquals("4255550199", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("4255550100", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("ann@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL));
        assertEquals("Example Co", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Met at\r\nthe fair", insert.getStringExtra(ContactsContract.Intents.Insert.NOTES));
    }

    @Test
    public void contactCardKnownByItsFileNameIsKeptInAForwardedBody() throws Exception {
        Message2 message = ThreadViews.received("4255550123", "");
        MessageStore.instance.insertMessage(message, true, false);
        MessageStore.instance.createAttachment(new ByteArrayInputStream(CARD.getBytes()), message.messageId, -1L,
                "text/vcard", "Ann.vcf");
        ThreadViews views = new ThreadViews(message);
        CharSequence body = com.att.utils.SpansUtils.buildSmilSpannable(views.activity, message.messageId,
                MessageStore.instance.getAttachments(message.messageId), 0, new android.graphics.Paint());
        // The card is stored with MIME type text/vcard and the name Ann.vcf, and attachmentCount
        // is left unchanged. The built body must be exactly one character, so the card is kept as
        // one item with no text around it.
        assertEquals("\uefff", body.toString());
    }

    @Test
    public void attachmentIsSavedToDownloadsFromItsMenu() throws Exception {
        View row = receivedAttachment("text/x-vCard", "Lee Ann.vcf", CARD);
        // The save writes under external storage, so that storage is reported as mounted before
        // the menu is used.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        row.performLongClick();
        BubblesTest.choose(row.getContext(), com.att.ui.bubbles.menuitems.SaveAttachmentsBubbleMenuItem.class);
        java.io.File downloads = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
        // The file can appear only after background work, so the folder is polled. File.list
        // returns null while the folder does not exist yet, which is why null is checked before
        // length.
        ThreadViews.idleUntil(() -> downloads.list() != null && downloads.list().length > 0);
        String saved = downloads.list()[0];
        // The saved name keeps the attachment's base name followed by an underscore and a suffix
        // before .vcf. Its bytes must equal CARD unchanged.
        assertTrue(saved, saved.startsWith("Lee Ann_") && saved.endsWith(".vcf"));
        assertEquals(CARD, new String(java.nio.file.Files.readAllBytes(new java.io.File(downloads, saved).toPath())));
    }

    @Test
    public void calendarEventOpensTheEventEditor() throws Exception {
        View row = receivedAttachment("text/x-vcalendar", "event.vcs", EVENT);
        row.performClick();
        // A one-element array lets the lambda store the intent it finds, since a local variable
        // captured by a lambda must be effectively final.
        Intent[] edit = new Intent[1];
        ThreadViews.idleUntil(() -> (edit[0] = shadowOf(EncoreApplication.instance).getNextStartedActivity()) != null);
        assertNotNull(edit[0]);
        assertEquals(Intent.ACTION_EDIT, edit[0].getAction());
        assertEquals("Team lunch", edit[0].getStringExtra("title"));
        assertEquals("Bring the slides", edit[0].getStringExtra("description"));
        // beginTime and endTime are DTSTART and DTEND read as UTC epoch milliseconds. They differ
        // by 3600000, the one hour between 120000Z and 130000Z.
        assertEquals(1799582400000L, edit[0].getLongExtra("beginTime", 0));
        assertEquals(1799586000000L, edit[0].getLongExtra("endTime", 0));
    }

    @Test
    public void calendarEventWithoutAnEndOpensTheEventEditorAtItsStart() throws Exception {
        // With DTEND removed, the editor must still open, with beginTime at DTSTART. endTime is
        // not checked in this case.
        View row = receivedAttachment("text/x-vcalendar", "event.vcs", EVENT.replace("DTEND:20270110T130000Z\r\n", ""));
        row.performClick();
        Intent[] edit = new Intent[1];
        ThreadViews.idleUntil(() -> (edit[0] = shadowOf(EncoreApplication.instance).getNextStartedActivity()) != null);
        assertNotNull(edit[0]);
        assertEquals("Team lunch", edit[0].getStringExtra("title"));
        assertEquals(1799582400000L, edit[0].getLongExtra("beginTime", 0));
    }

    @Test
    public void parsersReadFoldedAndSeveralValuedEntries() throws Exception {
        // The FN line is folded here, so the card parser must unfold it back to "Ann Lee".
        ContactStruct card = PlayViewBubbleMenuItem.parseVCard(CARD.replace("FN:Ann Lee\r\n", "FN:Ann\r\n  Lee\r\n"));
        assertEquals("Ann Lee", card.name);
        assertEquals(2, card.phoneList.size());
        // The first phone is the CELL;PREF entry. It must map to the contacts mobile type and be
        // flagged as primary.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, card.phoneList.get(0).type);
        assertTrue(card.phoneList.get(0).isPrimary);

        List<ICalendar.Component> events = ICalendar.parseCalendar(EVENT).getComponents();
        assertEquals("VEVENT", events.get(0).getName());
        assertEquals("Cafe", events.get(0).getProperties("LOCATION").get(0).getValue());
        // A calendar that opens with BEGIN lines but never ends must throw FormatException.
        // Reaching the AssertionError means parsing wrongly succeeded.
        try {
            ICalendar.parseCalendar("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\n");
            throw new AssertionError("an unterminated calendar is refused");
        } catch (ICalendar.FormatException expected) {
        }
    }
}
