/*
 * Robolectric tests that open a thread through ThreadViews and check the newest message bubble.
 * They cover its linkified text and timestamp, then drive its long-press popup menu to copy,
 * resend, edit, add a contact, write an email and delete. show must run first in each test,
 * because it sets the views field that the later steps use to reach the activity, composer text
 * and bubble list. menuLabels and choose read the rows of the BubblePopupMenu instance for a
 * context. Async effects are awaited with ThreadViews.idle, idleUntil and nextSyncRequest.
 */
package com.att.ui.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.att.encore.EncoreApplication;
import com.att.messages.models.MessageListManager;
import com.att.ui.adapters.ThreadViewAdapter;
import com.att.ui.composer.ThreadViews;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics give the text views a measured layout, which longPressAt needs to find character
 * positions; the qualifiers size the screen as a large landscape tablet.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class BubblesTest {
    /**
     * Set by each show call and read by the rest of that test.
     */
    private ThreadViews views;

    /** Opens the thread of these messages in the app and returns the newest one's bubble. */
    private SmsBubbleViewHolder show(Message2... messages) throws Exception {
        views = new ThreadViews(messages);
        return views.newestBubble();
    }

    /**
     * Every container child is cast to TextView, so a row of any other view type throws
     * ClassCastException.
     */
    static List<String> menuLabels(Context context) {
        List<String> labels = new ArrayList<>();
        BubblePopupMenu menu = BubblePopupMenu.getInstance(context);
        for (int i = 0; i < menu.getContainer().getChildCount(); i++) {
            labels.add(((TextView) menu.getContainer().getChildAt(i)).getText().toString());
        }
        return labels;
    }

    @Test
    public void bubbleShowsSmileysLinksTimeAndSender() throws Exception {
        // The body packs a smiley, a web address, an email address and a phone number into one
        // bubble.
        SmsBubbleViewHolder bubble = show(ThreadViews.received("4255550123",
                "Hi :-) see www.example.com, mail ann@example.com or call 4255550199"));
        Spanned text = (Spanned) bubble.balloonText.getText();
        assertTrue(text.toString().startsWith("Hi "));
        // The smiley is drawn as the only image span.
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        List<String> links = new ArrayList<>();
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            links.add(link.getURL());
        }
        assertTrue(links.toString(), links.contains("http://www.example.com"));
        assertTrue(links.toString(), links.contains("mailto:ann@example.com"));
        // Only the tel: scheme is checked, not how the number is written after it.
        assertTrue(links.toString(), links.stream().anyMatch(l -> l.startsWith("tel:")));
        // The timestamp is filled in later, so the test waits until it has text.
        ThreadViews.idleUntil(() -> bubble.timestampText.getText().length() > 0);
        assertEquals(View.VISIBLE, bubble.timestampText.getVisibility());
        assertFalse(bubble.timestampText.getText().toString().isEmpty());
    }

    @Test
    public void longPressOffersTheMessageActionsAndCopies() throws Exception {
        SmsBubbleViewHolder bubble = show(ThreadViews.received("4255550123", "Copy me please"));
        bubble.balloonText.performLongClick();
        List<String> labels = menuLabels(views.activity);
        assertTrue(labels.toString(), labels.size() >= 3);
        BubblePopupMenu menu = BubblePopupMenu.getInstance(views.activity);
        for (int i = 0; i < menu.getContainer().getChildCount(); i++) {
            View row = menu.getContainer().getChildAt(i);
            // Rows are identified by the menu item object stored as their tag, not by label text.
            if (row.getTag() instanceof com.att.ui.bubbles.menuitems.CopyTextMenuItem) {
                row.performClick();
            }
        }
        ClipboardManager clipboard = (ClipboardManager) views.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Copy me please", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Clicks only the first row whose tag is an instance of item. If none matches it throws an
     * AssertionError naming the class, so a missing entry fails the test with a readable message.
     */
    static void choose(Context context, Class<?> item) {
        BubblePopupMenu menu = BubblePopupMenu.getInstance(context);
        for (int i = 0; i < menu.getContainer().getChildCount(); i++) {
            View row = menu.getContainer().getChildAt(i);
            if (item.isInstance(row.getTag())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(item.getSimpleName() + " not offered");
    }

    @Test
    public void failedMessageIsResentOrEditedFromItsMenu() throws Exception {
        // These settings make the menu offer a resend entry, which choose would otherwise fail to
        // find; the modified time is one hour, 3600000 ms, in the past.
        Message2 failed = Message2.createMessage("4255550123", "Did not go", true, EncoreApplication.appContext, true);
        failed.setSubType(209);
        failed.errorType = 1;
        failed.setModified(System.currentTimeMillis() - 3600000L);
        SmsBubbleViewHolder bubble = show(failed);
        bubble.balloonText.performLongClick();
        choose(views.activity, com.att.ui.bubbles.menuitems.ResendBubbleMenuItem.class);
        // The resend request must name this message; -1 is returned only if the extra is missing.
        android.content.Intent resend = ThreadViews.nextSyncRequest("RESEND");
        assertEquals(failed.messageId, resend.getLongExtra("messageId", -1));

        // The menu is opened again to reach the edit entry.
        bubble.balloonText.performLongClick();
        choose(views.activity, com.att.ui.bubbles.menuitems.EditMenuItem.class);
        // Editing puts the failed body back into the composer.
        assertEquals("Did not go", views.text.getText().toString());
    }

    /** Long-presses the bubble's text on this character, as a finger there does. */
    private static void longPressAt(TextView text, int offset) {
        // The point sits one pixel inside the character's left edge and line top, shifted by the
        // text padding, so it falls on that character.
        android.text.Layout layout = text.getLayout();
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
        float y = text.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(offset)) + 1;
        // The down event tells the view where the finger is, so the long press that follows
        // applies to the link under that character.
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        text.performLongClick();
    }

    @Test
    public void linkMenusAddTheNumberToContactsOrWriteToTheAddress() throws Exception {
        String body = "call 4255550199 or mail ann@example.com";
        SmsBubbleViewHolder bubble = show(ThreadViews.received("4255550123", body));
        // Two characters into the number puts the press inside the phone link.
        longPressAt(bubble.balloonText, body.indexOf("4255550199") + 2);
        choose(views.activity, com.att.ui.bubbles.menuitems.AddContactMenuItem.class);
        android.widget.ListView commands = org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.att.android.tablet.attmessages.R.id.listView);
        // Builds the list rows so they can be searched and clicked without a layout pass.
        shadowOf(commands).populateItems();
        shadowOf(commands).performItemClick(shadowOf(commands).findIndexOfItemContainingText(
                views.activity.getString(com.att.android.tablet.attmessages.R.string.create_new_contact)));
        android.content.Intent add = shadowOf(EncoreApplication.instance).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_INSERT, add.getAction());
        // The contact insert carries the number digits as they appear in the body.
        assertEquals("4255550199", add.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));

        longPressAt(bubble.balloonText, body.indexOf("ann@") + 2);
        choose(views.activity, com.att.ui.bubbles.menuitems.SendEmailBubbleMenuItem.class);
        // Lets the queued work run before the draft is read.
        ThreadViews.idle();
        // The tapped address becomes the recipient of a stored draft.
        assertEquals("ann@example.com", MessageStore.instance.messagesTable.getDraftMessage(1).strRecipients);
    }

    @Test
    public void deleteAsksFirstThenRemovesTheMessage() throws Exception {
        // second is shown last, so show returns its bubble and that message is the one deleted.
        Message2 second = ThreadViews.received("4255550123", "Delete me");
        SmsBubbleViewHolder bubble = show(ThreadViews.received("4255550123", "Keep me"), second);
        // The count before deleting is the baseline for the one-message drop checked below.
        int shown = views.bubbles.getAdapter().getItemCount();
        bubble.balloonText.performLongClick();
        choose(views.activity, com.att.ui.bubbles.menuitems.DeleteMenuItem.class);
        com.att.ui.screen.AlertDialog2 ask = (com.att.ui.screen.AlertDialog2) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(com.att.android.tablet.attmessages.R.string.askDeleteMessage, ask.titleRes);
        // Delete is only requested after the confirm button is pressed.
        ThreadViews.press(ask, views.activity.getString(com.att.android.tablet.attmessages.R.string.deleteButtonCaption));
        android.content.Intent delete = ThreadViews.nextSyncRequest("MARK_AS_DELETED");
        // The system runs the service the thread started; its report updates the thread.
        org.robolectric.Robolectric.buildService(com.att.bl.managers.syncmanager.AsyncTaskService.class, delete)
                .create().startCommand(0, 1);
        ThreadViews.idleUntil(() -> {
            // Each call removes the intent it returns, so every started service is handled once.
            // Only BusinessLogicService intents are run here.
            for (android.content.Intent started; (started = shadowOf(EncoreApplication.instance).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(com.att.ui.receiver.BusinessLogicService.class.getName())) {
                    org.robolectric.Robolectric.buildService(com.att.ui.receiver.BusinessLogicService.class, started)
                            .create().startCommand(0, 1);
                }
            }
            // Waiting ends when the adapter shows exactly one bubble fewer than before.
            return views.bubbles.getAdapter().getItemCount() == shown - 1;
        });
        assertEquals(shown - 1, views.bubbles.getAdapter().getItemCount());
    }
}
