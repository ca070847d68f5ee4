/*
 * Drives the signed-in split-list screen through Robolectric. setUp stores four incoming messages:
 * two pager messages, one voicemail and one call-list entry, on four different days, with one
 * message flagged and the rest seen. It then launches the screen and waits until the list fragment
 * shows all four threads. Each test acts as a user would, through the filter options, the
 * action-bar search view, edit mode, a swipe or the sign-out menu item. It then reads back the
 * visible row texts, the presenter's lists, and the service intents the screen started. Loads run
 * off the main thread, so each check after an action goes through Screens.waitFor, which idles the
 * main looper until the condition holds or five seconds pass.
 */
package com.att.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.SearchView;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.AsyncTaskService;
import com.att.messages.models.ConversationListManager;
import com.att.ui.receiver.BusinessLogicService;
import com.att.ui.data.AttachmentMeta;
import com.att.uinbox.metaswitch.MetaswitchSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Job 2: the conversation list, its filters, search, edit mode, swipe and sign-out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ConversationListTest {
    /**
     * The activity under test, rebuilt in setUp for every test.
     */
    private ConversationSplitListScreen screen;
    /**
     * Found by its id inside the screen; tests read its listView and presenter fields directly.
     */
    private ConversationListFragment list;

    @Before
    public void setUp() {
        // Clears the process-wide store and settings and writes the sign-in tokens first, so
        // launch finds a signed-in user and each test starts with only the four messages below.
        Screens.signedIn();
        // The dates fix the order, newest first, so the call-list thread from +17185550144 heads
        // the list. Only the "\\Flagged" message lacks "\\Seen", which makes it the one unread
        // thread.
        Screens.received("pager-message", "+13105550111", "see you at noon", "2024-05-01T11:00:00Z", "\\Seen");
        Screens.received("pager-message", "+14155550122", "lunch tomorrow", "2024-05-02T09:00:00Z", "\\Flagged");
        Screens.received("Voicemail", "+16175550133", "call me back", "2024-05-03T09:00:00Z", "\\Seen");
        Screens.received("call-list-message", "+17185550144", "missed call", "2024-05-04T09:00:00Z", "\\Seen");
        // launch answers any sign-in gate before returning the controller.
        screen = Screens.launch().get();
        list = (ConversationListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.conversationListFragment);
        // Reading rows before this could see an empty or partial list, since the load runs on a
        // worker thread.
        Screens.waitFor(() -> names().size() == 4);
    }

    /** A view of the action bar's custom view (the layout also holds a copy of it that stays hidden). */
    private <T extends android.view.View> T bar(int id) {
        // Searches only the custom view, so the hidden copy of the same ids elsewhere in the
        // layout is never returned.
        return screen.getSupportActionBar().getCustomView().findViewById(id);
    }

    private List<String> rows() {
        // All visible texts in on-screen order, so each row's name, message, date and count follow
        // one another.
        return Screens.texts(list.listView);
    }

    private List<String> names() {
        // Keeps one entry per thread. A stored number such as +14155550122 shows as "+1 (415)
        // 555-0122", while message texts, dates and counts never start with "+1 (".
        return rows().stream().filter(t -> t.startsWith("+1 (")).collect(java.util.stream.Collectors.toList());
    }

    /** The names the list shows once the filter has been chosen. */
    private List<String> afterFilter(int option, String... names) {
        screen.findViewById(option).performClick();
        // Compares the exact names in order, so a list still showing the previous filter's threads
        // does not pass.
        Screens.waitFor(() -> names().equals(List.of(names)));
        // Returns every text, not only names, so callers can also check the message or unread
        // count shown with them.
        return rows();
    }

    @Test
    public void listShowsEachThreadWithNameLastMessageDateAndUnreadCount() {
        List<String> rows = rows();
        // The call-list thread dated May 4 is the newest.
        assertEquals("+1 (718) 555-0144", rows.get(0));
        // The full row list is the failure message. "1" is the unread count of the flagged, unseen
        // thread.
        assertTrue(rows.toString(), rows.containsAll(List.of("+1 (415) 555-0122", "lunch tomorrow", "May 2, 2024", "1", "see you at noon")));
        // A thread with nothing unread shows no count.
        assertFalse(rows.subList(rows.indexOf("+1 (310) 555-0111"), rows.size()).contains("1"));
    }

    @Test
    public void filtersKeepTheirKindOfThread() {
        // Each filter shows other threads than the one before, so that its own load has ended
        // before the next is chosen.
        assertTrue(afterFilter(R.id.optionUnread, "+1 (415) 555-0122").contains("1"));
        assertTrue(afterFilter(R.id.optionVoice, "+1 (617) 555-0133").contains("call me back"));
        // Favorite keeps the flagged thread. It sits between voice and calls so its result differs
        // from both neighbours, since unread shows the same single thread.
        assertTrue(afterFilter(R.id.optionFavorite, "+1 (415) 555-0122").contains("lunch tomorrow"));
        assertTrue(afterFilter(R.id.optionCalls, "+1 (718) 555-0144").contains("missed call"));
        // Messages keeps the two pager-message threads, newest first.
        afterFilter(R.id.optionMessages, "+1 (415) 555-0122", "+1 (310) 555-0111");
        // All returns the four threads to date order.
        afterFilter(R.id.optionAll, "+1 (718) 555-0144", "+1 (617) 555-0133", "+1 (415) 555-0122", "+1 (310) 555-0111");
    }

    @Test
    public void searchListsMatchingThreadsAndKeepsTheTermForNextTime() {
        shadowOf(screen).clickMenuItem(R.id.menu_search);
        SearchView search = bar(R.id.ActionBarSearchView);
        // Submitting runs the search and stores "lunch" as a past term. The later "ferry" is not
        // submitted, and the test expects one suggestion at the end.
        search.setQuery("lunch", true);
        // Advances looper time so any delay the screen puts between typing and searching has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Only "lunch tomorrow" contains the term.
        Screens.waitFor(() -> list.presenter.conversations.size() == 1);
        assertTrue(rows().toString(), rows().contains("+1 (415) 555-0122"));
        android.widget.TextView count = bar(R.id.numberOfSearchedMessages), found = bar(R.id.searchedMessagesFoundText);
        // getText returns a CharSequence, so contentEquals compares the characters rather than the
        // objects.
        Screens.waitFor(() -> "1".contentEquals(count.getText()));
        assertEquals(screen.getString(R.string.single_search_found_text), found.getText().toString());
        search.setQuery("ferry", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // A term matching no message switches the found text to the not-found string.
        Screens.waitFor(() -> screen.getString(R.string.search_notfound_text).contentEquals(found.getText()));

        // Clearing the query and collapsing the view ends the search, which hides the count.
        search.setQuery("", false);
        search.setIconified(true);
        Screens.waitFor(() -> count.getVisibility() == android.view.View.GONE);
        shadowOf(screen).clickMenuItem(R.id.menu_search);
        // Reopening search offers the stored past terms as suggestions.
        assertEquals(1, search.getSuggestionsAdapter().getCount());
    }

    @Test
    public void searchPatternMatchesTheWholeTermAtAWordStart() {
        shadowOf(screen).clickMenuItem(R.id.menu_search);
        // Typing without submitting is enough to set the pattern the screen exposes.
        this.<SearchView>bar(R.id.ActionBarSearchView).setQuery("lunch", false);
        // Matches ignoring case, with "lunch" at a word start.
        assertTrue(screen.getSearchTermPattern().matcher("Lunch tomorrow").find());
        assertFalse(screen.getSearchTermPattern().matcher("see you at noon").find());
    }

    @Test
    public void editModeSelectsConversationsAndDeletesThemAfterConfirmation() {
        // In edit mode, row clicks toggle selection instead of opening a thread.
        shadowOf(screen).clickMenuItem(R.id.edit_inbox_menu_item);
        // Rows 0 and 1 hold the two newest threads, the call-list and voicemail ones.
        list.listView.getChildAt(0).performClick();
        list.listView.getChildAt(1).performClick();
        // Lets the action bar's count and delete button catch up with the selection.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.presenter.selectedConversations.size());
        assertEquals("2", ((android.widget.TextView) bar(R.id.numberOfSelectedConversations)).getText().toString());
        assertTrue(bar(R.id.editModeDeleteButton).isEnabled());

        bar(R.id.editModeDeleteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.press(ShadowDialog.getLatestDialog(), screen.getString(R.string.deleteButtonCaption));
        // The two selected threads leave the presenter's list at once, leaving the two pager
        // threads.
        assertEquals(2, list.presenter.conversations.size());
        Intent delete;
        // getNextStartedService consumes each intent, so this skips earlier services until the
        // sync request to mark items deleted.
        do {
            delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"MARK_AS_DELETED".equals(delete.getStringExtra("synmanager-action")));
        // The ids come in the bundle as the app's parcelable list, one id per deleted thread.
        assertEquals(2, ((com.att.utils.AppUtils.LongListParcelable) delete.getBundleExtra("idsToMarkAsDeleted")
                .getParcelable("idsToMarkAsDeleted")).getValues().size());

        // The system runs the service the list started; its report ends the edit mode.
        org.robolectric.Robolectric.buildService(AsyncTaskService.class, delete).create().startCommand(0, 1);
        // Each pass drains the services started so far and runs only the BusinessLogicService
        // ones. waitFor repeats passes until edit mode ends, as more may start while it idles.
        Screens.waitFor(() -> {
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(BusinessLogicService.class.getName())) {
                    org.robolectric.Robolectric.buildService(BusinessLogicService.class, started).create().startCommand(0, 1);
                }
            }
            return !list.isEditMode();
        });
        // A fresh manager reads the store itself, proving the deletion reached the database and
        // not only the list.
        assertEquals(2, new ConversationListManager(screen).searchThreads("", 1000, 0).size());
    }

    @Test
    public void swipeAsksToDeleteAndCancelBringsTheRowBack() {
        // What the list's ItemTouchHelper does when a row is swiped to the left.
        new com.att.ui.presenter.ConversationPresenterView(list.presenter, screen)
                .onSwiped(list.listView.findViewHolderForAdapterPosition(0), androidx.recyclerview.widget.ItemTouchHelper.LEFT);
        // The confirmation dialog the swipe raised.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.press(dialog, screen.getString(R.string.cancelDeleteButtonCaption));
        // Cancel restores the swiped call-list row to the top.
        Screens.waitFor(() -> names().size() == 4);
        assertEquals("+1 (718) 555-0144", names().get(0));
        // Drains every service started during the test; none may ask to mark messages deleted.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertFalse("MARK_AS_DELETED".equals(started.getStringExtra("synmanager-action")));
        }
    }

    @Test
    public void signOutFromTheMenuAsksFirst() {
        shadowOf(screen).clickMenuItem(R.id.sign_out_menu_item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's visible texts must include the sign-out title.
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(screen.getString(R.string.signoutTitle)));
        Screens.press(dialog, screen.getString(R.string.signoutButton));
        // 600 ms of looper time lets delayed sign-out work run before the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(screen.isFinishing());
        // Sign-out stores true under the IsSignOutByUser preference.
        assertTrue(MetaswitchSettings.INSTANCE.getBooleanPreference("IsSignOutByUser", false));
    }
}
