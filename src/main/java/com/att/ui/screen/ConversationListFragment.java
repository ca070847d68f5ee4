/*
 * Shows the conversation list in a RecyclerView whose rows, open conversation and selection live
 * in a ConversationListPresenter built with each new view. Most reloads follow the same steps:
 * clear presenter.conversations, null openConversation, then call loadMore. The
 * ConversationListCallbacks methods (onItemInserted, onItemRemoved, onItemChanged,
 * updateEmptyState) keep the adapter and the empty view in step with the presenter. Business-logic
 * events arrive through ConversationUpdateCallback, which routes them to the fragment's own
 * handlers. Deleting removes rows locally and then starts AsyncTaskService with the thread ids.
 * The static sendingInProgress flag is shared with RefreshSendingStateTask and chooses which
 * sign-out dialog opens.
 */
package com.att.ui.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.AsyncTaskService;
import com.att.bl.managers.syncmanager.BooleanStrings;
import com.att.messages.models.UInboxManager;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.ui.adapters.MessageListAdapter;
import com.att.ui.composer.MessageComposer;
import com.att.ui.data.AttachmentMeta;
import com.att.ui.presenter.ConversationListCallbacks;
import com.att.ui.presenter.ConversationListPresenter;
import com.att.ui.presenter.ConversationLoadThread;
import com.att.ui.presenter.ConversationPresenterView;
import com.att.ui.receiver.BusinessLogicReceiver;
import com.att.ui.receiver.MessageEventListener;
import com.att.encore.ui.recipientbox.RecipientBoxManager2;
import com.att.uinbox.db.ContactResolver;
import com.att.uinbox.db.ThreadFilterTable;
import com.att.uinbox.db.ThreadsTable;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.AppUtils;
import com.att.utils.AsyncExecutor;
import com.att.utils.ConversationCache;
import com.att.ui.filter.ConversationFilter;
import com.att.ui.utils.ConversationFilterOption;
import com.att.utils.FontBindingAdapter;

import java.util.ArrayList;

public class ConversationListFragment extends AbstractConversationFragment implements ConversationListCallbacks {
    private static final String TAG = "ConversationListFragment";

    public RecyclerView listView;
    public View emptyView;
    public MessageListAdapter adapter;
    public AlertDialog2 deleteDialog;
    public View rootView;
    /**
     * Changed only by toggleEditMode, which copies it into presenter.selectionMode; it also
     * decides whether onCreateOptionsMenu inflates any menu.
     */
    public boolean editMode;
    public TextView noThreadsText;
    public TextView noThreadsSubtitle;
    /**
     * Static, so one value serves every instance. Sends set it to true and deletes or sign-out set
     * it to false. RefreshSendingStateTask overwrites it with the store's count on each resume.
     */
    public static boolean sendingInProgress = false;
    public View newMessageView;

    public IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
    /**
     * The last minute seen by the tick receiver; onResume seeds it before registering the
     * receiver.
     */
    public int currentMinute;
    /**
     * Recorded in onPause and compared in onResume to decide whether cached threads went stale
     * while paused.
     */
    public int pausedMinute;
    /**
     * Registered with the application context in onResume and unregistered in onPause.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A tick arrives each minute, but the cache is cleared only when ConversationCache
            // reports a different minute. For example, if currentMinute is 14 and the tick reports
            // 15, the cache is cleared, 15 is stored, and every row is rebound without cached
            // entries.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                Logger2.info("SystemTimeReceiver", "received ACTION_TIME_TICK");
                final int minute = ConversationCache.getCurrentMinute();
                if (currentMinute != minute) {
                    ConversationCache.cachedThreads.clear();
                    currentMinute = minute;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public ConversationListPresenter presenter;

    /**
     * Adapts business-logic events to the fragment; fragment and listFragment both point to the
     * same outer instance. It is registered both as a uinbox listener (onResume to onPause) and as
     * a plain listener (delete flows, removed in onStop).
     */
    public final class ConversationUpdateCallback implements MessageEventListener {
        public final ConversationListFragment fragment = ConversationListFragment.this;
        public ConversationListFragment listFragment = ConversationListFragment.this;
        @Override
        public final void onIntentReceived(Intent intent) {
            // While full-text search is showing results, the reload is skipped so the full list
            // does not replace the matches.
            if (listFragment.isSearchActive()) {
                Logger2.verbose(TAG, "canceling UiUpdate - FTS is active");
            } else {
                boolean updateToFirst = false;
                if (intent != null) {
                    updateToFirst = intent.getBooleanExtra("updateToFirst", false);
                }
                listFragment.presenter.conversations.clear();
                listFragment.presenter.openConversation = null;
                listFragment.presenter.loadMore();
            }
        }

        @Override
        public final void onMessageRead(long msgId, boolean updateListPosition) {
            Logger2.debugTagged(TAG, " newMessageReceived: msgID = " + msgId
                    + " updateListPosition = " + updateListPosition);

            listFragment.onNewMessageReceived(updateListPosition);
        }

        @Override
        public final void onSyncStarted() {
            listFragment.onSyncStarted();
        }

        @Override
        public final void onMessageSent(long msgId, boolean isFailed) {
            listFragment.messageSendProgress(msgId, isFailed);
        }

        @Override
        public final void onRefresh() {
            // Runs only while attached to a host: dismisses the progress dialog shown for the
            // delete, flips edit mode, and lets the split screen recount its delete buttons.
            if (fragment.host != null) {
                fragment.host.dismissProgressDialog();
                fragment.toggleEditMode();
                fragment.updateSelectedCount(fragment.presenter.selectedConversations);
            }
        }

        @Override
        public final void onConversationUpdated(long conversationId, boolean markAsRead) {
            // markAsRead becomes onDeleteMessage's isFailed argument, so a true value limits cache
            // invalidation to the thread currently stored under ConvID.
            listFragment.onDeleteMessage(conversationId, markAsRead);
        }

        @Override
        public final void onMessageDeleted(long msgId) {
            listFragment.messageDeleteProgress(msgId);

        }

        @Override
        public final void onConnectionChanged(boolean connected) {
        }

        @Override
        public final void onThreadOpened(long threadId) {
            Logger2.verbose(TAG, "selectThread - go to thread");
            // The position may be -1 for a thread not yet paged in; openThread repeats the lookup
            // and applies its own fallbacks.
            int position = fragment.findThreadPosition(threadId);
            fragment.onThreadSelect(threadId, position);
        }
    }

    /**
     * Filter ordinal 1 picks the unread empty-state text, the same ordinal markThreadsAsDeleted
     * maps to THREAD_FILTER_ONLY_UNREAD. this.filterType still holds the previous filter here,
     * because applyFilter assigns it afterwards. The list therefore reloads only on a real change,
     * and only once the adapter exists.
     */
    public final synchronized void applyFilterType(ConversationFilterOption filterType) {
        clearNotification(filterType.ordinal());
        noThreadsText.setText(filterType.ordinal() == 1 ? R.string.noMessageToDipslay_unread : R.string.noMessageToDipslay_all);
        noThreadsSubtitle.setText(null);
        if (adapter != null && filterType != this.filterType) {
            presenter.threadFilterType = ConversationFilter.toThreadFilterType(filterType);
            presenter.conversations.clear();
            presenter.openConversation = null;
            presenter.loadMore();
        }
    }

    /**
     * onResume calls this only while editMode is true, so the toggle leaves edit mode. It then
     * drops the id selection and any app dialog, and any exception is logged instead of thrown.
     */
    public final void resetAdapter() {
        try {
            toggleEditMode();
            if (selectedConversationIds != null) {
                selectedConversationIds.clear();
            }
            if (host != null) {
                host.dismissAppDialog();
            }
        } catch (Exception e) {
            Logger2.errorTagged(TAG, "Failed re-init conversation adapter", e);
        }
    }

    public final ConversationUpdateCallback updateCallback = new ConversationUpdateCallback();

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement ConversationScreenHost, the cast fails and only a
            // log entry results. Later host calls rely on this assignment.
            host = (ConversationScreenHost) activity;
        } catch (Exception e) {
            Logger2.errorTagged(TAG, e);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter must already exist, so this depends on onCreateView having run. Any open
        // delete dialog is dismissed rather than kept across the change.
        adapter.onConfigurationChanged(newConfig.orientation);
        refreshAdapter();
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewDestroyed is set in onDestroyView. When the view is built again, the host's thread
        // screen is first reset with -1, the same value lastMessageOnThreadDeleted uses.
        if (viewDestroyed) {
            host.openThreadScreen(-1, false);
            MetaswitchSettings.INSTANCE.getLongPreferenceOrDefault("ConvID");
            if (adapter != null) {
                refreshAdapter();
            }
            isSearchActive();
            viewDestroyed = false;
        }
        // Each view creation gets a fresh presenter and adapter. The presenter fills all four of
        // the adapter's collaborator slots, so row taps, swipes and loading all go through it.
        presenter = new ConversationListPresenter(this);
        adapter = new MessageListAdapter(EncoreApplication.appContext, presenter, presenter, presenter, presenter);
        EncoreApplication.instance.onSessionReset();
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.inbox, container, false);
        rootView = binding.getRoot();

        emptyView = rootView.findViewById(R.id.emptyView);
        listView = rootView.findViewById(R.id.listView);

        // canScrollVertically(1) is false at the bottom edge, so every downward scroll there
        // requests another page. A layout also reports a scroll of 0; it asks for none, since the
        // list may then hold rows removed ahead of the store, which would shift the page offset.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !recyclerView.canScrollVertically(1))
                {
                    presenter.loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }
        });
        listView.setAdapter(adapter);
        // onItemInserted casts this layout manager to read the first visible row, so it must stay
        // a LinearLayoutManager.
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // Swipe gestures on rows are delegated to ConversationPresenterView, which acts on the
        // same presenter.
        ItemTouchHelper swipeHelper = new ItemTouchHelper(new ConversationPresenterView(presenter, requireContext()));
        swipeHelper.attachToRecyclerView(listView);
        // The presenter stays in ThreadsTable.sharedSet for the view's lifetime; onDestroyView
        // removes it. The loadMore that follows requests the first page.
        ThreadsTable.sharedSet.add(presenter);
        presenter.loadMore();
        FragmentActivity activity = requireActivity();
        new SoftInputHelper(activity);
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        selectedConversationIds = new ArrayList<>();
        noThreadsText = rootView.findViewById(R.id.noThreadsText);
        noThreadsSubtitle = rootView.findViewById(R.id.noThreadsText_subtitle);
        newMessageView = rootView.findViewById(R.id.new_message_view);
        View trashCan = newMessageView.findViewById(R.id.trashCan);
        // The trash can in the new-message area dispatches screen id 1 back to this fragment.
        trashCan.setOnClickListener(new ScreenIdClickListener(1, this));
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final boolean isSearchActive() {
        // Depends on host, which onAttach sets.
        return host.isFTSActive();
    }

    public boolean viewDestroyed = false;

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ThreadsTable.sharedSet.remove(presenter);
        viewDestroyed = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        Logger2.debugTagged(TAG, "ConversationListFragment onStart");
        super.onStart();
    }

    @Override
    public final void onStop() {
        Logger2.debugTagged(TAG, "ConversationListFragment onStop");
        super.onStop();
        // Removes only the plain listener added by the delete flows; the uinbox listener was
        // already removed in onPause.
        BusinessLogicReceiver.removeListener(updateCallback);
        ContactResolver.instance.clearCache();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void updateEmptyState() {
        refreshAdapter();
        if (adapter.getItemCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // A load with a search term shows how many threads it found; any other load hides the count.
        ((ConversationSplitListScreen) host).setNumberOfQueryResults(presenter.searchQuery.isEmpty() ? -1 : presenter.conversations.size());
    }

    /**
     * Reloads from the first page whatever updateListPosition is, but only when no search is
     * showing.
     */
    protected void onNewMessageReceived(boolean updateListPosition) {
        Logger2.debugTagged(TAG,
                " newMessageReceived: updateListPosition = " + updateListPosition);
        if (!isSearchActive()) {
            presenter.conversations.clear();
            presenter.openConversation = null;
            presenter.loadMore();
        } else {
            Logger2.verbose(TAG, "newMessageReceived  - canceling UiUpdate - FTS is active");
        }
    }

    public final void onItemInserted() {
        // Whether the top row is visible must be read before notifying. If the user was at the
        // top, the list scrolls so the row inserted at index 0 is seen; otherwise the current
        // scroll position is kept.
        boolean scrollToTop = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
        adapter.notifyItemRangeInserted(0, 1);
        if (adapter.getItemCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        if (scrollToTop) {
            listView.scrollToPosition(0);
        }
    }

    public final void onItemRemoved(int position) {
        // position must be the index the presenter just removed, so the adapter's range matches
        // its data.
        adapter.notifyItemRangeRemoved(position, 1);
        if (adapter.getItemCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public final void onItemChanged(int position, int previousPosition) {
        // Both rows are redrawn so the highlight moves from the previous conversation to the new
        // one.
        adapter.notifyItemChanged(position);
        adapter.notifyItemChanged(previousPosition);

        // ConvID 1 is the value openThread does not look up as a listed thread and instead
        // resolves to the host's last conversation for a new message.
        if (MetaswitchSettings.INSTANCE.getLongPreferenceOrDefault("ConvID") == 1) {
            if (this.host != null) {
                RecipientBoxManager2 recipientBoxManager = this.host.getRecipientBoxManager();
                if (recipientBoxManager != null) {
                    // Commits the typed text and switches the box to its out-of-focus state (1).
                    recipientBoxManager.switchToOutOfFocus();
                }
            }
        }

        // AttachmentMeta.size carries the thread id, the field findThreadPosition matches on. It
        // is saved as ConvID and as the host's last conversation before the thread opens.
        AttachmentMeta item = presenter.getConversation(position);
        if (item != null) {
            MetaswitchSettings.INSTANCE.putValue(item.size, "ConvID");
            this.host.setLastConversationForNewMessage(item.size);
            onItemClicked(position);
        }
    }

    public final void signOut() {
        Logger2.verbose(TAG, "signOutImpl");
        // Clears the send flag and stores the sign-out preferences. The activity is finished 500
        // ms later through a Handler on the calling thread's looper.
        sendingInProgress = false;
        LoginController.signOut2();
        MetaswitchSettings.INSTANCE.putValue(Boolean.FALSE, "isFirstRun");
        MetaswitchSettings.INSTANCE.putValue(Boolean.TRUE, "IsSignOutByUser");
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getActivity().finish();
            }
        }, 500);
    }

    @Override
    public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu is cleared on every call and refilled only outside edit mode, so edit mode
        // shows none of the list's items.
        menu.clear();
        if (!editMode) {
            inflater.inflate(R.menu.list_screen_menu, menu);
            com.att.utils.AppConfig.applyMenuFont(menu, FontBindingAdapter.loadTypeface(2));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.signOut) {
            // A pending send switches to the dialog variant that warns about messages still
            // sending.
            if (sendingInProgress) {
                host.showSignOutSendingDialog();
            } else {
                host.showSignOutDialog();
            }
            return true;
        } else if (item.getItemId() == R.id.editMenu) {
            clearNotification(0);
            toggleEditMode();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void messageSendProgress(long msgId, boolean isFailed) {
        // The flag is set even for a failed send. Only a success leaves search, so the thread can
        // be found among all conversations, and opens the thread that owns msgId. The clamped
        // position is only logged.
        sendingInProgress = true;
        if (!isFailed) {
            host.setSendMessageFlag();
            if (isSearchActive()) {
                Logger2.verbose(TAG, "messageSendProgress - deactivate search mode");
                host.deactivateTextSearch();
            }
            long threadId = MessageStore.instance.messagesTable.resolveThreadId(msgId);
            int position = findThreadPosition(threadId);
            if (position < 0)
                position = 0;
            Logger2.verbose(TAG, "scrollToPosition: " + position);
            openThread(threadId, false);
        }
        // An open conversation is reloaded with the message on a separate ConversationLoadThread.
        if (presenter.openConversation != null) {
            new ConversationLoadThread(presenter, msgId).start();
        }
    }

    void messageDeleteProgress(long msgId) {
        // A delete ends any sending state and reloads the open conversation the same way a send
        // does.
        sendingInProgress = false;
        if (presenter.openConversation != null) {
            new ConversationLoadThread(presenter, msgId).start();
        }
    }

    protected void onDeleteMessage(long msgId, boolean isFailed) {
        sendingInProgress = false;
        long threadId = MessageStore.instance.messagesTable.resolveThreadId(msgId);

        // The cache entry is dropped on success, or on failure when the thread is the one stored
        // under ConvID. For example, with isFailed true and thread 42, ConvID 42 invalidates it
        // but ConvID 7 keeps it.
        if (!isFailed || threadId == MetaswitchSettings.INSTANCE.getLongPreferenceOrDefault("ConvID")) {
            ArrayList<Long> removeThread = new ArrayList<>();
            removeThread.add(threadId);
            invalidateCachedThread(removeThread);
        }
        if (presenter.openConversation != null) {
            new ConversationLoadThread(presenter, msgId).start();
        }
    }

    protected void onSyncStarted() {
    }

    public final int findThreadPosition(long threadId) {
        // Linear scan over the pages loaded so far. It returns the first index whose size equals
        // threadId, or -1 when the thread is not loaded.
        int index = 0;
        for (AttachmentMeta conversation : presenter.conversations) {
            if (conversation.size == threadId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public final void openThread(long threadId, boolean reclick) {
        Logger2.verbose(TAG, "openThread threadid=" + threadId);
        int position;
        // Outside search there are fallbacks: an unlisted id 1 becomes the host's last
        // conversation for a new message; if that is not listed either, the first adapter row is
        // used. For example, id 1 with last conversation 55 unloaded opens row 0. The chosen id is
        // stored as ConvID; during search, threadId passes through unchanged.
        if (!isSearchActive()) {
            position = findThreadPosition(threadId);
            if (-1 == position && 1L == threadId) {
                threadId = host.getLastConversationForNewMessage();
                position = findThreadPosition(threadId);
            }
            if (-1 == position) {
                threadId = adapter.getItemId(0);
            }
            MetaswitchSettings.INSTANCE.putValue(threadId, "ConvID");
        }

        host.openThreadScreen(threadId, false);
    }

    private void invalidateCachedThread(ArrayList<Long> threadIds) {
        // Removes each id's entry from ConversationCache.cachedThreads, forcing that thread's data
        // to be rebuilt.
        for (long thrId : threadIds) {
            ConversationCache.cachedThreads.remove(thrId);
        }
    }

    protected void onThreadSelect(long threadId, int position) {
        Logger2.verbose(TAG, "scrollToPosition: " + (position < 0 ? 0 : position));
        openThread(threadId, false);
    }

    public final void onItemClicked(int position) {
        AttachmentMeta item = presenter.getConversation(position);
        // A position with no loaded conversation is ignored.
        if (item == null) return;
        host.openThreadScreen(item.size, false);
        MessageComposer.getInstance().clearEditIsActiveState();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ConversationSplitListScreen) {
            ((ConversationSplitListScreen) activity).restoreCreateAndSearchArea();
        }
        MetaswitchSettings settings = MetaswitchSettings.INSTANCE;
        // With a filter type set, the whole list is rebound after the thread opens.
        if (settings.isFilterTypeSet()) {
            refreshAdapter();
        }
    }

    public final void refreshAdapter() {
        // All adapter notifications go through here so they run on the UI thread. runOnUiThread
        // runs the task at once when already on it, and the adapter may still be null before the
        // first onCreateView.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    public final synchronized void toggleEditMode() {
        // synchronized, like applyFilterType. The presenter's mode is set before the adapter is
        // told, so rows rebinding afterwards see the new mode.
        editMode = !editMode;
        // In edit mode a tap selects the conversation instead of opening it.
        presenter.selectionMode = editMode;
        adapter.onEditModeChanged();
        refreshAdapter();

    }

    public final void confirmDelete(ArrayList<AttachmentMeta> ids) {
        try {
            String title;
            if (ids.isEmpty()) {
                Toast.makeText(getContext(), R.string.deleteMessageFailed, Toast.LENGTH_SHORT).show();
            }
            // One id gives the single-item title; any other count is formatted into the multi-item
            // title. The dialog is kept in deleteDialog so a configuration change can dismiss it,
            // and its listener receives the same list.
            int selectedCount = ids.size();
            if (selectedCount == 1) {
                title = getString(R.string.deleteSingleWarningTitle);
            } else {
                title = getString(R.string.deleteMultiWarningTitle, selectedCount);
            }
            deleteDialog = new AlertDialog2(
                    getContext(),
                    0,
                    R.string.deleteWarningMessage,
                    0,
                    R.string.cancelDeleteButtonCaption,
                    R.string.deleteButtonCaption,
                    new ConversationDeleteListener(this, ids)
            );
            deleteDialog.title = title;
            deleteDialog.show();
        } catch (Exception e) {
            Logger2.errorTagged(TAG, e);
        }
    }

    public final void updateSelectedCount(ArrayList<AttachmentMeta> ids) {
        // Acts only when hosted by ConversationSplitListScreen, which recounts its delete buttons
        // itself.
        final FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof ConversationSplitListScreen))
            return;
        final ConversationSplitListScreen conversationSplitListScreen = (ConversationSplitListScreen) activity;
        conversationSplitListScreen.updateDeleteCountAndButtons();
    }

    public final void markThreadsAsDeleted(ArrayList<Long> ids, boolean favoritesMarkedAsDeleted) {
        // The service receives this decision as a string. With a null ids list, meaning everything
        // in the current view, a filter other than All fetches ids from the store and sends false.
        // For example, unread (ordinal 1) queries THREAD_FILTER_ONLY_UNREAD and copies the result
        // into selectedConversationIds.
        String areThreadsToBeMarkedAsDeleted = BooleanStrings.trueString;
        // Prevent Mark as Delete if selected List is empty
        if (ids != null && ids.size() == 0)
            return;

        // Prevent Mark as Delete if the UInbox manager is not available
        if (UInboxManager.getInstance() == null) {
            return;
        }
        if (host != null) {
            host.setProgressDialog();
        }
        if (ids == null) {
            // Deleting everything with no favorite messages in the store sends the favorites flag
            // as true.
            if (!MessageStore.instance.hasFavoriteMessages()) {
                favoritesMarkedAsDeleted = true;
            }
            if (filterType != ConversationFilterOption.ConversationFilterTypeAll) {
                areThreadsToBeMarkedAsDeleted = BooleanStrings.falseString;
                try {
                    ids = MessageStore.instance
                            .getMessagesByFilter((filterType.ordinal() == 1)
                                    ? ThreadFilterTable.THREAD_FILTER_ONLY_UNREAD
                                    : ThreadFilterTable.THREAD_FILTER_ALL);
                    selectedConversationIds.clear();
                    selectedConversationIds.addAll(ids);
                } catch (UiException e) {
                    Logger2.errorTagged(TAG, e);
                    return;
                }
            }
        }
        // When threads are marked deleted, a draft whose composer thread is among them is
        // discarded first.
        if (Boolean.parseBoolean(areThreadsToBeMarkedAsDeleted)) {
            MessageComposer messageComposer = MessageComposer.getInstance();
            if (ids.contains(messageComposer.threadId))
                messageComposer.discard();
        }
        Intent intent = new Intent(EncoreApplication.appContext, AsyncTaskService.class);
        intent.putExtra("operation", 0);
        intent.putExtra("calling fragment",
                ConversationListFragment.class.getName());
        intent.putExtra("synmanager-action",
                "MARK_AS_DELETED");
        intent.putExtra("areThreadsToBeMarkedAsDeleted",
                areThreadsToBeMarkedAsDeleted);

        Bundle idsToMarkAsDeleteParcelable = new Bundle();
        // The parcelable is given its own shallow copy of the ids, so later changes to the
        // caller's list do not reach it.
        ArrayList<Long> cloned = (ArrayList<Long>) ids.clone();
        idsToMarkAsDeleteParcelable.putParcelable(
                "idsToMarkAsDeleted", new AppUtils.LongListParcelable(cloned));
        intent.putExtra("idsToMarkAsDeleted", idsToMarkAsDeleteParcelable);

        intent.putExtra("markFavoriteMessagesAsDeleted", favoritesMarkedAsDeleted ?
                BooleanStrings.trueString : BooleanStrings.falseString);
        // The listener is registered before the service starts so its completion callback
        // (onRefresh) is received. onResume re-registers it while AsyncTaskService.markingDeleted
        // is set.
        BusinessLogicReceiver.addListener(updateCallback);
        // From API 26 the service is started as a foreground service; earlier releases call
        // startService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(EncoreApplication.appContext, intent);
        }
        else {
            EncoreApplication.appContext.startService(intent);
        }
        selectedConversationIds.clear();
    }

    // The list as ConversationSplitListScreen drives it (edit mode, search, filter, deletes).
    public final boolean isEditMode() {
        return editMode;
    }

    public final void activateEditMode() {
        if (!editMode) {
            toggleEditMode();
        }
    }

    /**
     * The selection is cleared even when edit mode was already off.
     */
    public final void deactivateEditMode() {
        if (editMode) {
            toggleEditMode();
        }
        presenter.clearSelection();
    }

    public final ConversationFilterOption getCurrentFilterOption() {
        return filterType;
    }

    public final void applyFilter(ConversationFilterOption filterOption) {
        // Order matters: applyFilterType compares against the old filterType, so assigning first
        // would suppress the reload.
        applyFilterType(filterOption);
        filterType = filterOption;
    }

    /**
     * A filter reset on entering edit mode drops the selection made under the old filter.
     */
    public final void setFilterChanged(boolean filterChanged) {
        if (filterChanged) {
            presenter.clearSelection();
        }
    }

    public final int getCount() {
        // Returns 0 until onCreateView creates the adapter.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public final int getListCount() {
        return getCount();
    }

    public final int getMarkedItemsCount() {
        return presenter.selectedConversations.size();
    }

    public final void notifyDataSetChanged() {
        refreshAdapter();
    }

    /**
     * Reloads the list; during search it lists the conversations matching the search term.
     */
    public final void refreshData(boolean jumpToFirst) {
        // The term is taken only while full-text search is active. Otherwise it is the empty
        // string, which updateEmptyState treats as "hide the result count".
        String term = host != null && host.isFTSActive() ? host.getUserInputSearchTerm() : null;
        presenter.searchQuery = term == null ? "" : term;
        presenter.conversations.clear();
        presenter.openConversation = null;
        presenter.loadMore();
        if (jumpToFirst) {
            jumpToFirstItemOnNextRefresh();
        }
    }

    public final void activateFullTextSearch() {
        // Activation and deactivation reload the same way; host.isFTSActive at call time decides
        // whether a search term is applied.
        refreshData(true);
    }

    public final void deactivateFullTextSearch() {
        refreshData(true);
    }

    public final void jumpToFirstItemOnNextRefresh() {
        if (listView != null) {
            // Posted to the view's queue, so the scroll runs after the current pass instead of
            // immediately.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.scrollToPosition(0);
                }
            });
        }
    }

    /**
     * Scrolls to the open conversation, if it is loaded.
     */
    public final void jumpToSelected(boolean smooth) {
        if (listView == null || presenter.openConversation == null) {
            return;
        }
        // openConversation.size is its thread id. If that thread is not among the loaded pages, no
        // scroll happens.
        int position = findThreadPosition(presenter.openConversation.size);
        if (position >= 0) {
            if (smooth) {
                listView.smoothScrollToPosition(position);
            } else {
                listView.scrollToPosition(position);
            }
        }
    }

    /**
     * The open thread lost its last message, so it is gone from the list.
     */
    public final void lastMessageOnThreadDeleted() {
        // Reloads from the first page and resets the host's thread screen with -1.
        presenter.conversations.clear();
        presenter.openConversation = null;
        presenter.loadMore();
        if (host != null) {
            host.openThreadScreen(-1, false);
        }
    }

    /**
     * Deletes the conversations marked in edit mode; favoritesMarkedAsDeleted is the dialog's
     * "including favorite messages" choice.
     */
    public final void handleDeleteConversationsFromList(boolean favoritesMarkedAsDeleted) {
        // The ids are collected before the selection is cleared. Rows leave the list immediately,
        // before the service confirms the deletion.
        ArrayList<Long> ids = new ArrayList<>();
        for (AttachmentMeta meta : presenter.selectedConversations) {
            ids.add(meta.size);
        }
        presenter.conversations.removeAll(presenter.selectedConversations);
        presenter.selectedConversations.clear();
        refreshAdapter();
        markThreadsAsDeleted(ids, favoritesMarkedAsDeleted);
    }

    public final void registerDeleteListener() {
        // Plain listener registry, emptied in onStop; addListenersToBuisnessLogicReceiver uses the
        // uinbox registry, emptied in onPause.
        BusinessLogicReceiver.addListener(updateCallback);
    }

    public final void addListenersToBuisnessLogicReceiver() {
        BusinessLogicReceiver.addUinboxListener(updateCallback);
    }

    public final void signOutImpl(boolean messagesSent) {
        // Delegates to signOut whatever messagesSent is.
        signOut();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Undoes onResume's registrations and records the minute that onResume compares against.
        BusinessLogicReceiver.removeUinboxListener(updateCallback);
        EncoreApplication.appContext.unregisterReceiver(timeTickReceiver);
        pausedMinute = ConversationCache.getCurrentMinute();
    }

    @Override
    public final void onResume() {
        Logger2.debugTagged(TAG, "ConversationListFragment onResume");
        // The uinbox listener is added first so events during the rest of resume are delivered. If
        // edit mode survived while the app is enabled, resetAdapter leaves it.
        BusinessLogicReceiver.addUinboxListener(updateCallback);
        Configuration newConfig = getResources().getConfiguration();
        adapter.onConfigurationChanged(newConfig.orientation);
        if (EncoreApplication.instance.enabled) {
            if (isSearchActive() && editMode) {
                if (selectedConversationIds != null)
                    selectedConversationIds.clear();
            }
            com.att.utils.AppConfig.getInstance();
            if (editMode) {
                resetAdapter();
            }
        }
        super.onResume();

        currentMinute = ConversationCache.getCurrentMinute();
        EncoreApplication.appContext.registerReceiver(timeTickReceiver, timeTickFilter);
        // A minute change while paused clears the cache; for example, paused at 30 and resumed at
        // 31. On the first resume pausedMinute is still 0, so the cache is cleared unless
        // getCurrentMinute also returns 0.
        if (pausedMinute != ConversationCache.getCurrentMinute()) {
            ConversationCache.cachedThreads.clear();
        }

        if (ConversationSplitListScreen.isOpenedFromAttachmentPress()) {
            ConversationSplitListScreen.setOpenedFromAttachmentPress(false);
        }

        // Recomputes sendingInProgress from the message store rather than trusting the static
        // value.
        AsyncExecutor.execute(new RefreshSendingStateTask());

        // A delete started earlier is still running: the listener is re-added and the progress
        // dialog shown again, so onRefresh can dismiss it when the delete completes.
        if (AsyncTaskService.markingDeleted) {
            BusinessLogicReceiver.addListener(updateCallback);
            if (host != null) {
                host.setProgressDialog();
            }
        }
    }

}
