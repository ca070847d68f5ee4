/*
 * Tests the thread screen's title bar and what it opens, using ThreadViews to build a thread
 * activity from received messages. The first test resolves the title through a contacts provider
 * registered under the contacts authority, then opens the filter popover and picks its favourites
 * option. The second checks a rendered name label's text size on an hdpi screen. The third runs
 * multi-select: checking bubbles, deleting them through a confirmation dialog that sends a sync
 * request, then cancelling and forwarding one bubble into a conversation. The check helper clicks
 * a bubble's checkbox and returns the bubble's text.
 */
package com.att.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.views.FilterPopoverWindow;
import com.att.ui.bubbles.SmsBubbleViewHolder;
import com.att.ui.utils.ConversationFilterOption;
import com.att.ui.composer.ThreadViews;
import com.att.ui.recipientbox.RecipientsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the thread's title and the filter popover of the thread screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ThreadTitleTest {

    @Test
    public void titleNamesTheContactAndTheFilterPopoverChangesTheList() throws Exception {
        // The test contacts provider from RecipientsTest stands in for the system contacts
        // authority, so the sender's number resolves to a name.
        Robolectric.setupContentProvider(RecipientsTest.Contacts.class, "com.android.contacts");
        ThreadViews views = new ThreadViews(ThreadViews.received("+13105550111", "lunch?"));
        ThreadTitleView title = views.activity.findViewById(R.id.threadTitle_recipientsList);
        // Contact lookup completes asynchronously; idleUntil runs queued work until the title
        // contains the name.
        ThreadViews.idleUntil(() -> title.getText().toString().contains("Ann Lee"));
        assertTrue(title.getText().toString(), title.getText().toString().contains("Ann Lee"));

        views.activity.findViewById(R.id.filterBarSpinner).performClick();
        // The popover is reached through its getInstance singleton, which must report it showing
        // after the click.
        assertTrue(FilterPopoverWindow.getInstance().isPopupShowing());
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = popup.getContentView().findViewById(R.id.filterOptionsList);
        // populateItems makes the list create its rows, so the item click below has a row to act
        // on.
        shadowOf(options).populateItems();
        shadowOf(options).performItemClick(FilterPopoverWindow.OPTION_FAVORITES);
        // The expected filter is the enum value at the same index as OPTION_FAVORITES, so the
        // popover's option order must match the enum's declaration order.
        assertEquals(ConversationFilterOption.values()[FilterPopoverWindow.OPTION_FAVORITES],
                views.conversations.getCurrentFilterOption());
    }

    /** On a screen denser than the baseline the name label takes the dimension's pixels as they are. */
    @Test
    @Config(qualifiers = "+hdpi")
    public void nameLabelTextSizeIsTheDimensionOnADenseScreen() throws Exception {
        ThreadViews views = new ThreadViews(ThreadViews.received("4255550101", "one"));
        TextView label = ClickableNameSpan.renderLabel(500, views.thread, "Ann Lee");
        // getDimension already returns hdpi pixels, so equality within 0.01 means the label
        // applies no further density scaling.
        assertEquals(views.activity.getResources().getDimension(R.dimen.new_branding_text_size_small),
                label.getTextSize(), 0.01f);
    }

    /** Multi-select (the title's multi-select button): checked bubbles are deleted, or forwarded. */
    @Test
    public void checkedBubblesAreDeletedOrForwarded() throws Exception {
        ThreadViews views = new ThreadViews(ThreadViews.received("4255550101", "one"),
                ThreadViews.received("4255550101", "two"));
        // Enters multi-select mode; the idle lets the bubbles rebind with their checkboxes before
        // they are clicked.
        views.activity.findViewById(R.id.threadTitle_multi_select).performClick();
        ThreadViews.idle();
        check(views, 0);
        check(views, 1);
        // The counter shows how many bubbles are checked, two here.
        assertEquals("2", ((TextView) views.activity.findViewById(R.id.counterTextView)).getText().toString());
        views.activity.findViewById(R.id.deleteButton).performClick();
        // Confirms by pressing the dialog button whose label is the delete string.
        ThreadViews.press(ShadowDialog.getLatestDialog(), views.activity.getString(R.string.delete));
        // The deletion goes out as a MARK_AS_DELETED request to the sync service.
        assertNotNull(ThreadViews.nextSyncRequest("MARK_AS_DELETED"));

        // Cancel leaves the mode with nothing checked; the next selection is forwarded.
        views.activity.findViewById(R.id.cancelButton).performClick();
        views.activity.findViewById(R.id.threadTitle_multi_select).performClick();
        ThreadViews.idle();
        String text = check(views, 0);
        assertEquals("1", ((TextView) views.activity.findViewById(R.id.counterTextView)).getText().toString());
        views.activity.findViewById(R.id.forwardButton).performClick();
        // Forwarding moves the thread view to conversation 1 and prefills the composer field, both
        // of which are waited for before the asserts.
        ThreadViews.idleUntil(() -> views.thread.getConversationId() == 1L && views.text.length() > 0);
        assertEquals(1L, views.thread.getConversationId());
        assertEquals(text, views.text.getText().toString().trim());
    }

    /** Checks the bubble at this position; returns its text. */
    private static String check(ThreadViews views, int position) {
        // The cast expects an SMS bubble at that position; findViewHolderForAdapterPosition gives
        // null for a position that is not laid out.
        SmsBubbleViewHolder bubble = (SmsBubbleViewHolder) views.bubbles.findViewHolderForAdapterPosition(position);
        bubble.multiSelectCheckBox.performClick();
        return bubble.balloonText.getText().toString();
    }
}
