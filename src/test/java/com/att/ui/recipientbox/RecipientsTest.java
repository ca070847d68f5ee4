/*
 * Tests the recipient box in three places: the composer a shared text opens, the split screen's
 * new-message flow after a thread, and the older recipient picker. All of them run against a fake
 * Contacts provider holding one contact with a mobile and a work number. The helpers type at the
 * cursor and wait for suggestions, tap a dropdown row, or move the focus away so the typed text
 * becomes a chip. Recipients are then read from the screen, or from the draft a send stores, whose
 * id comes from the SEND_DRAFT sync request. ThreadViews supplies the sign-in, the looper idling
 * and the split screen.
 */
package com.att.ui.recipientbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.att.android.tablet.attmessages.R;
import com.att.ui.composer.ThreadViews;
import com.att.ui.screen.SelectMessageRecipient;
import com.att.ui.screen.ShareComposerScreen;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 2 in the new-message screen a share opens: suggestions, chips, the limit, sending to them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class RecipientsTest {
    private ShareComposerScreen screen;
    private RecipientBoxMultiAutoComplete box;

    @Before
    public void setUp() {
        ThreadViews.signedIn();
        // Registered under the system authority, so the recipient box's contact queries reach this
        // fake.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    /** The new-message screen a shared text opens. */
    private void share() {
        // The shared text becomes the message body that the send test later finds in the stored
        // draft.
        screen = Robolectric.buildActivity(ShareComposerScreen.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at noon")).setup().get();
        box = screen.findViewById(R.id.rb_multiTextView);
    }

    /** Types at the cursor, as the keyboard does, and waits for the suggestions. */
    private void type(String text) throws Exception {
        box.requestFocus();
        // Inserting at the selection end, instead of replacing the text, keeps the chips already
        // in the box ahead of the new text.
        box.getText().insert(box.getSelectionEnd(), text);
        // Returns once the filtered adapter has at least one row, so callers can read the
        // suggestions.
        ThreadViews.idleUntil(() -> box.getAdapter().getCount() > 0);
    }

    /** Taps the suggestion in this row of the dropdown. */
    private void choose(int row) {
        // Builds the row as the dropdown would, using a throwaway parent, and taps its background
        // view.
        View view = box.getAdapter().getView(row, null, new LinearLayout(screen));
        view.findViewById(R.id.recipient_filter_background).performClick();
        ThreadViews.idle();
    }

    /** Moves the focus out of the field. */
    private void leave() {
        // Losing the focus is what turns a typed number into a chip.
        box.clearFocus();
        ThreadViews.idle();
    }

    /**
     * Strips each recipient to its digits and joins them with single spaces; for example "+1 (310)
     * 555-0122" becomes 13105550122.
     */
    private String digits() {
        StringBuilder all = new StringBuilder();
        for (String recipient : screen.getRecipientsArray()) {
            all.append(recipient.replaceAll("\\D", "")).append(' ');
        }
        return all.toString().trim();
    }

    @Test
    public void aNameSuggestsEachNumberOfTheContactAndTheChosenOnesAreSentTo() throws Exception {
        share();
        type("ann");
        // Ann's mobile and work numbers, then what was typed.
        assertEquals(3, box.getAdapter().getCount());
        // Row 1 is the work number, +13105550122. The chip shows the contact name, and the
        // recipient keeps the number.
        choose(1);
        assertEquals("13105550122", digits());
        assertTrue(box.getText().toString().startsWith("Ann Lee"));

        type("4255550101");
        leave();
        // The typed 4255550101 is held as +1 4255550101, so its digits read 14255550101.
        assertEquals("13105550122 14255550101", digits());
        View send = screen.findViewById(R.id.sendButton);
        assertTrue(send.isEnabled());
        send.performClick();
        // The stored draft is found through the messageId extra of the SEND_DRAFT request that
        // sending queues.
        Intent sent = ThreadViews.nextSyncRequest("SEND_DRAFT");
        Message2 message = MessageStore.instance.getMessageById(sent.getLongExtra("messageId", -1));
        assertEquals("see you at noon", message.text);
        // The draft's recipients are comma-separated, one per chip.
        assertEquals(2, message.strRecipients.split(",").length);
    }

    @Test
    public void typedNumbersBecomeChipsUpToTen() throws Exception {
        share();
        // The loop types eleven numbers, 4255550110 to 4255550120, and commits each by leaving the
        // field. Only ten are kept, and the limit text appears in the box.
        for (int i = 0; i < 11; i++) {
            type("42555501" + (10 + i));
            leave();
        }
        assertEquals(10, screen.getRecipientsArray().length);
        assertTrue(box.getText().toString().contains(screen.getString(R.string.limit_recipient)));
    }

    @Test
    public void theSplitScreensNewMessageAfterAThreadSendsToTheChosenNumber() throws Exception {
        // The split screen opens on a received thread from 4255550101. The wait below expects
        // conversation 1 to be selected and the new box to have its adapter.
        ThreadViews views = new ThreadViews(ThreadViews.received("4255550101", "lunch?"));
        shadowOf(views.activity).clickMenuItem(R.id.new_text_menu_item);
        box = views.activity.findViewById(R.id.rb_multiTextView);
        ThreadViews.idleUntil(() -> views.thread.getConversationId() == 1L && box.getAdapter() != null);
        type("ann");
        // The tap on the dropdown's second row: Ann's work number.
        box.getOnItemClickListener().onItemClick(null, null, 1, 1);
        ThreadViews.idle();
        // Only the chosen number is a recipient, not the open thread's sender.
        assertEquals("[+13105550122]", Arrays.toString(views.activity.getRecipientsArray()));
        views.text.setText("see you at noon");
        // The selected conversation stays 1 while the new message is composed.
        assertEquals(1L, views.thread.getConversationId());
        views.send.performClick();
        Intent sent = ThreadViews.nextSyncRequest("SEND_DRAFT");
        Message2 message = MessageStore.instance.getMessageById(sent.getLongExtra("messageId", -1));
        assertEquals("see you at noon", message.text);
        assertEquals("+13105550122", message.strRecipients);
    }

    @Test
    public void aNewMessageAfterADiscardedOneSendsToItsOwnRecipient() throws Exception {
        ThreadViews views = new ThreadViews(ThreadViews.received("4255550101", "lunch?"));
        shadowOf(views.activity).clickMenuItem(R.id.new_text_menu_item);
        box = views.activity.findViewById(R.id.rb_multiTextView);
        ThreadViews.idleUntil(() -> views.thread.getConversationId() == 1L && box.getAdapter() != null);
        type("3125550188");
        leave();
        views.text.setText("The plumber comes at 9");
        // Dialogs from earlier steps are dropped, so the latest dialog is the one the cancel
        // button opens.
        ShadowDialog.reset();
        views.activity.getSupportActionBar().getCustomView().findViewById(R.id.CancelNewMessage).performClick();
        ThreadViews.press(ShadowDialog.getLatestDialog(), views.activity.getString(R.string.discard));

        // The second new message reopens with the same wait, and only the number typed this time
        // may reach its draft.
        shadowOf(views.activity).clickMenuItem(R.id.new_text_menu_item);
        ThreadViews.idleUntil(() -> views.thread.getConversationId() == 1L && box.getAdapter() != null);
        type("4155550122");
        leave();
        views.text.setText("see you at noon");
        views.send.performClick();
        Intent sent = ThreadViews.nextSyncRequest("SEND_DRAFT");
        // The discarded 3125550188 must not be carried over; the draft holds the number exactly as
        // typed.
        assertEquals("4155550122", MessageStore.instance.getMessageById(sent.getLongExtra("messageId", -1)).strRecipients);
    }

    /** The older recipient picker, restored while a number was typed: it returns its recipients and that number. */
    @Test
    public void thePickerReturnsItsRecipientsAndTheTypedNumber() throws Exception {
        // The state is restored with one chosen recipient, the entry state and a half-typed
        // number. setup(saved) hands it to the picker as a restore would.
        Bundle saved = new Bundle();
        saved.putStringArray("recipients", new String[] {"+13105550111"});
        saved.putInt("recipient_state", com.att.encore.ui.recipientbox.RecipientBoxManager.STATE_RECIPIENT_ENTRY);
        saved.putString("recipient_text", "4255550101");
        SelectMessageRecipient picker = Robolectric.buildActivity(SelectMessageRecipient.class).setup(saved).get();
        // Clearing the list field's focus commits the typed number, after which the picker's
        // result lists both recipients in order.
        picker.findViewById(R.id.recipientListField).clearFocus();
        ThreadViews.idle();
        assertEquals("[+13105550111, 4255550101]",
                Arrays.toString(shadowOf(picker).getResultIntent().getStringArrayExtra("recipients")));
    }

    /** The phone's contacts: Ann Lee with a mobile and a work number. */
    public static class Contacts extends ContentProvider {
        /**
         * Index 0 is the mobile number (type 2) and index 1 the work number (type 3). Each row's
         * digits are the number without its "+1".
         */
        private static final String[] NUMBERS = {"+13105550111", "+13105550122"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // A query whose arguments name the structured-name mimetype is a name lookup, which
            // returns only the first row, with name data.
            boolean names = args != null && Arrays.asList(args).contains("vnd.android.cursor.item/name");
            String[] columns = projection != null ? projection : new String[] {"_id", "contact_id", "display_name",
                    "number", "type", "label", "data1", "data2", "data3"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < NUMBERS.length; i++) {
                String digits = NUMBERS[i].substring(2);
                // Filter and phone-lookup URIs carry the typed text or the number as their last
                // segment, compared in lower case. Every other path gets no query text.
                String query = path.startsWith("/data/phones/filter/") || path.startsWith("/phone_lookup/")
                        ? uri.getLastPathSegment().toLowerCase() : null;
                // A row matches when: all phones are listed; it is a name lookup for the first
                // number; the query's digits end with the number's digits; the query is a prefix
                // of "ann lee"; or the query has more than two digits, all found inside the
                // number. For example, "ann" matches both rows, while "4255550101" matches
                // neither.
                boolean match = path.equals("/data/phones") || names && i == 0 || query != null
                        && (query.replaceAll("\\D", "").endsWith(digits) || "ann lee".startsWith(query)
                        || query.length() > 2 && query.matches("\\d+") && digits.contains(query));
                if (!match) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    row[c] = value(columns[c], i, names, path.startsWith("/phone_lookup/"));
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Gives every phone row contact id 7 and the name Ann Lee. Row ids are 70 plus the index,
         * except on phone lookups, where the id is 7. The data columns hold name parts for a name
         * lookup and the number and type otherwise, and any other column is null.
         */
        private static Object value(String column, int i, boolean names, boolean lookup) {
            switch (column) {
                case "_id":
                    return lookup ? 7L : 70L + i;
                case "contact_id":
                    return 7L;
                case "display_name":
                    return "Ann Lee";
                case "number":
                    return NUMBERS[i];
                case "type":
                    return i == 0 ? 2 : 3;
                case "data1":
                    return names ? "Ann Lee" : NUMBERS[i];
                case "data2":
                    return names ? "Ann" : i == 0 ? 2 : 3;
                case "data3":
                    return names ? "Lee" : "";
                case "is_primary":
                    return i == 0 ? 1 : 0;
                default:
                    return null;
            }
        }

        /**
         * The recipient tests only read contacts, so the type and write methods return null or
         * zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
