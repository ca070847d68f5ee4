/*
 * Exercises the split screen's conversation list and thread pane with two received messages in
 * separate threads. setUp signs in, stores both messages, launches the screen and waits until the
 * list shows two rows, so each test starts from the same state. The fields hold the screen, its
 * list fragment and the older message, whose thread the tests open. Tests click a row or the
 * new-message menu item and check the thread pane, the read-state request sent to SyncService, and
 * the title fed from the thread's view model.
 */
package com.att.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.SyncService;
import com.att.messages.models.ConversationListManager;
import com.att.uinbox.db.Message2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 3 and 4: choosing a conversation opens its thread above the composer; a new message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ThreadTest {
    private ConversationSplitListScreen screen;
    private ConversationListFragment list;
    /**
     * The older message; clicking list row 1 opens its thread, as the waits on its text confirm.
     */
    private Message2 ann;

    @Before
    public void setUp() {
        Screens.signedIn();
        ann = Screens.received("pager-message", "+13105550111", "see you at noon", "2024-05-01T11:00:00Z");
        Screens.received("pager-message", "+14155550122", "lunch tomorrow", "2024-05-02T09:00:00Z");
        screen = Screens.launch().get();
        list = (ConversationListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.conversationListFragment);
        // The list loads asynchronously, so setUp blocks until both rows exist before any test
        // clicks one.
        Screens.waitFor(() -> list.listView.getChildCount() == 2);
    }

    @Test
    public void choosingAConversationShowsItsMessagesAndMarksItRead() {
        // Row 1 holds the older conversation, the one belonging to ann.
        list.listView.getChildAt(1).performClick();
        Screens.waitFor(() -> Screens.texts(screen.findViewById(R.id.thread_fragment)).contains("see you at noon"));
        assertTrue(screen.findViewById(R.id.insertTextButton).isShown());

        Intent read;
        // Started services are drained in order until the one whose synmanager-action is
        // SET_THREAD_READ_STATE; any started before it are skipped.
        do {
            read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"SET_THREAD_READ_STATE".equals(read.getStringExtra("synmanager-action")));
        assertEquals(ann.threadId, read.getLongExtra("threadId", -1));
        // The system runs the sync service the thread started, which marks the thread read.
        org.robolectric.android.controller.ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class, read).create();
        sync.get().onStartCommand(read, 0, 1);
        // Polls the thread query until it returns one row, so the service's database work is done
        // before the service is destroyed.
        Screens.waitFor(() -> new ConversationListManager(screen).searchThreads("", 1005, 0).size() == 1);
        sync.destroy();
    }

    @Test
    public void resolvedRecipientsOfTheOpenThreadFillItsTitle() {
        list.listView.getChildAt(1).performClick();
        Screens.waitFor(() -> Screens.texts(screen.findViewById(R.id.thread_fragment)).contains("see you at noon"));
        androidx.fragment.app.Fragment thread = screen.getSupportFragmentManager().findFragmentById(R.id.thread_fragment);
        // Setting the view model's search state directly stands in for contact resolution, handing
        // the thread one contact named Ann with contact id -2.
        new androidx.lifecycle.ViewModelProvider(thread).get(com.att.bl.viewmodels.ConversationThreadViewModel.class).getSearchState()
                .setValue(new com.att.ui.model.ContactsCacheStorage.ConversationContactsCacheItem(ann.threadId, 0,
                        new com.att.ui.model.ContactName[] {new com.att.ui.model.ContactName(-2L, "Ann", "", "")}, null));
        assertEquals("Ann", ((android.widget.TextView) screen.findViewById(R.id.threadTitle_recipientsList)).getText().toString());
    }

    @Test
    public void newMessageOpensRecipientEntryAndTheComposer() {
        // clickMenuItem on the activity's shadow runs the options-item handling for the new-text
        // item.
        shadowOf(screen).clickMenuItem(R.id.new_text_menu_item);
        // The recipient entry view shows once the new-message layout is in place.
        Screens.waitFor(() -> screen.findViewById(R.id.rb_multiTextView).isShown());
        assertTrue(screen.findViewById(R.id.insertTextButton).isShown());
    }
}
