package com.att.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.att.android.tablet.attmessages.R;
import com.att.encore.views.FilterPopoverWindow;
import com.att.ui.utils.ConversationFilterOption;
import com.att.ui.composer.ThreadViews;
import com.att.ui.recipientbox.RecipientsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: the thread's title and the filter popover of the thread screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ThreadTitleTest {

    @Test
    public void titleNamesTheContactAndTheFilterPopoverChangesTheList() throws Exception {
        Robolectric.setupContentProvider(RecipientsTest.Contacts.class, "com.android.contacts");
        ThreadViews views = new ThreadViews(ThreadViews.received("+13105550111", "lunch?"));
        ThreadTitleView title = views.activity.findViewById(R.id.threadTitle_recipientsList);
        // What the screen does as it resumes; opening a thread from the list leaves the title as it was.
        views.activity.setTitle(false);
        ThreadViews.idleUntil(() -> title.getText().toString().contains("Ann Lee"));
        assertTrue(title.getText().toString(), title.getText().toString().contains("Ann Lee"));

        views.activity.findViewById(R.id.filterBarSpinner).performClick();
        assertTrue(FilterPopoverWindow.getInstance().isPopupShowing());
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = popup.getContentView().findViewById(R.id.filterOptionsList);
        shadowOf(options).populateItems();
        shadowOf(options).performItemClick(FilterPopoverWindow.OPTION_FAVORITES);
        assertEquals(ConversationFilterOption.values()[FilterPopoverWindow.OPTION_FAVORITES],
                views.conversations.getCurrentFilterOption());
    }
}
