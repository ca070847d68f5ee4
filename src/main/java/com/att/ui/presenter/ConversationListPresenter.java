/*
 * Holds the conversation list behind the list screen, newest first, and tracks which conversation
 * is open and which are selected. loadMore appends repository pages on a new thread and may
 * restore the last open conversation. onIdReceived places one reloaded thread by its modified
 * value, and ConversationLoadThread moves the open one to the top. Screen updates from those paths
 * are posted through mainHandler. In this code isDownloaded marks the open row and isSent marks a
 * selected row.
 */
package com.att.ui.presenter;

import android.os.Handler;
import android.os.Looper;

import com.att.astb.lib.jwt.JwtTaskRunnable;
import com.att.astb.lib.login.ConversationRefreshTask;
import com.att.astb.lib.login.MultiActionTask;
import com.att.messages.models.ConversationListManager;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.adapters.ActionHandler;
import com.att.ui.adapters.DataItem;
import com.att.ui.adapters.MessageListAdapter;
import com.att.ui.data.AttachmentMeta;
import com.att.ui.screen.ConversationListFragment;
import com.att.uinbox.db.ThreadFilterTable;
import com.att.uinbox.db.ThreadsTable;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.meldevo.ims.mvplibrary.common.ItemProvider;
import com.meldevo.ims.mvplibrary.common.ViewBinder;

import java.util.ArrayList;

public final class ConversationListPresenter implements ItemProvider, ViewBinder<MessageListAdapter.ItemAction, AttachmentMeta>, ThreadsTable.OnIdReceivedListener, ActionHandler, DataItem {
    /**
     * Taken by ConversationLoadThread; loadMore and onIdReceived use loadLock instead.
     */
    public final Object lock;
    /**
     * Keeps a page append in loadMore and an insert from onIdReceived from interleaving.
     */
    public final Object loadLock;
    public final ConversationListCallbacks view;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread in posting order.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList<AttachmentMeta> conversations = new ArrayList<>();
    /**
     * Each member has isSent set; clearSelection empties this list and resets those flags.
     */
    public final ArrayList<AttachmentMeta> selectedConversations = new ArrayList<>();
    /**
     * Sent with every page request, so a change only affects pages loaded afterwards.
     */
    public String searchQuery = "";
    public int threadFilterType = ThreadFilterTable.THREAD_FILTER_ALL;
    public boolean selectionMode = false;
    public AttachmentMeta openConversation = null;
    public boolean loaded = false;
    public ConversationListManager repository = new ConversationListManager(EncoreApplication.appContext);

    /**
     * The callbacks object must be a ConversationListFragment, since onItemAction and the posted
     * runnables cast it.
     */
    public ConversationListPresenter(ConversationListCallbacks conversationListCallbacks) {
        this.view = conversationListCallbacks;
        this.lock = new Object();
        this.loadLock = new Object();
    }

    @Override
    public final void onIdReceived(final long id) {
        new ConversationListHolder(this) {
            @Override
            public final void run() {
                AttachmentMeta attachmentMeta;
                attachmentMeta = ConversationListPresenter.this.repository.loadThread(id);
                // A thread whose hash starts with "Me:" becomes the open conversation, with
                // isDownloaded set and kind reset to 0, before it is placed in the list.
                if (attachmentMeta.hash.startsWith("Me:")) {
                    ConversationListPresenter.this.openConversation = attachmentMeta;
                    attachmentMeta.isDownloaded = true;
                    attachmentMeta.kind = 0;
                }
                synchronized (ConversationListPresenter.this.loadLock) {
                // Example: the head has modified 500. A thread at 700 or at 500 goes to index 0,
                // while one at 300 is appended and the newest-first sort moves it into place. An
                // empty list always takes the insert at the top.
                if (ConversationListPresenter.this.conversations.isEmpty() || ConversationListPresenter.this.conversations.get(0).modified <= attachmentMeta.modified) {
                    ConversationListPresenter.this.conversations.add(0, attachmentMeta);
                    // The new row is announced as an insert at index 0.
                    ConversationListPresenter.this.mainHandler.post(new ConversationListUpdateRunnable(1, this));
                    return;
                }
                // older than the newest entry: append and restore the date order
                ConversationListPresenter.this.conversations.add(attachmentMeta);
                ConversationListPresenter.this.conversations.sort(new ConversationDateComparator());
                ConversationListPresenter.this.mainHandler.post(new JwtTaskRunnable(1, this));
                }
            }
        }.start();
    }

    /**
     * Returns null only for an empty list; otherwise i must be from 0 to size minus 1, or
     * ArrayList.get throws.
     */
    public final AttachmentMeta getConversation(int i) {
        if (!this.conversations.isEmpty()) {
            return this.conversations.get(i);
        }
        return null;
    }

    public final void loadMore() {
        new Thread() {
            @Override
            public final void run() {
                synchronized (ConversationListPresenter.this.loadLock) {
                    Logger2.debug("loadMore");
                    // The saved long is narrowed to int and compared with each entry's size field;
                    // -1 means nothing was saved.
                    int lastSavedConvId = (int) MetaswitchSettings.INSTANCE.getLongPreferenceOrDefault("ConvID");
                    ConversationListPresenter conversationListPresenter = ConversationListPresenter.this;
                    // threadFilterType is the thread filter (1000 = all); the current list size is
                    // the offset of the next page.
                    ArrayList<AttachmentMeta> searchThreads = conversationListPresenter.repository.searchThreads(conversationListPresenter.searchQuery, conversationListPresenter.threadFilterType, conversationListPresenter.conversations.size());
                    conversationListPresenter.conversations.addAll(searchThreads);
                    // reopen the conversation that was saved last time, if it is in the list
                    boolean restored = false;
                    // Tried only while nothing is open and loaded is false; the whole list is
                    // scanned, so a match from an earlier page also counts.
                    if (lastSavedConvId != -1 && conversationListPresenter.openConversation == null && !conversationListPresenter.loaded) {
                        for (AttachmentMeta attachmentMeta : conversationListPresenter.conversations) {
                            if (attachmentMeta.size == lastSavedConvId) {
                                conversationListPresenter.openConversation = attachmentMeta;
                                attachmentMeta.isDownloaded = true;
                                restored = true;
                                break;
                            }
                        }
                    }
                    // restored is true only when this pass set openConversation, so the row is
                    // redrawn once, at its current index.
                    if (conversationListPresenter.openConversation != null && restored) {
                        conversationListPresenter.mainHandler.post(new ListPositionRunnable(conversationListPresenter, conversationListPresenter.conversations.indexOf(conversationListPresenter.openConversation)));
                    }
                    // A saved id that matched nothing while the page was non-empty schedules a
                    // refresh task 100 ms later; an empty page schedules nothing.
                    if (lastSavedConvId != -1 && conversationListPresenter.openConversation == null && searchThreads.size() != 0) {
                        Logger2.debug("loadMore lastSavedConvId = " + lastSavedConvId + " openConversation  =" + conversationListPresenter.openConversation + " size = " + searchThreads.size());
                        conversationListPresenter.mainHandler.postDelayed(new ConversationRefreshTask(2, new PresenterHolder(conversationListPresenter)), 100L);
                    }
                    // Posted after every load, even when the page was empty.
                    conversationListPresenter.mainHandler.post(new MultiActionTask(4, conversationListPresenter.view));
                }
            }
        }.start();
    }

    /**
     * Dispatches on the action's ordinal: 0 opens or toggles, 2 asks to delete only this item, 3
     * toggles selection without screen updates, and any other value is ignored.
     */
    public final void onItemAction(MessageListAdapter.ItemAction itemAction, AttachmentMeta attachmentMeta) {
        int itemIndex = this.conversations.indexOf(attachmentMeta);
        switch (itemAction.ordinal()) {
            case 0:
                // outside selection mode this opens the conversation
                if (!this.selectionMode) {
                    // Tapping the conversation that is already open does nothing.
                    if (!attachmentMeta.equals(this.openConversation)) {
                        int openIndex = this.conversations.indexOf(this.openConversation);
                        // An item no longer listed (index -1) is ignored; the old open row is
                        // cleared only if it is still listed.
                        if (!this.conversations.isEmpty() && itemIndex != -1) {
                            this.conversations.get(itemIndex).isDownloaded = true;
                            if (openIndex != -1) {
                                this.conversations.get(openIndex).isDownloaded = false;
                            }
                            ((ConversationListFragment) this.view).onItemChanged(itemIndex, openIndex);
                            // The fragment was just given (itemIndex, openIndex), e.g. (0, 3) when
                            // switching from row 3 to row 0, or -1 as the second value when no
                            // listed row was open.
                            this.openConversation = this.conversations.get(itemIndex);
                        }
                        return;
                    }
                    return;
                }
                // In selection mode the tap flips membership, redraws that row and refreshes the
                // fragment's selected count.
                if (this.selectedConversations.contains(attachmentMeta)) {
                    attachmentMeta.isSent = false;
                    this.selectedConversations.remove(attachmentMeta);
                    ((ConversationListFragment) this.view).adapter.notifyItemChanged(itemIndex);
                } else {
                    attachmentMeta.isSent = true;
                    this.selectedConversations.add(attachmentMeta);
                    ((ConversationListFragment) this.view).adapter.notifyItemChanged(itemIndex);
                }
                ((ConversationListFragment) this.view).updateSelectedCount(this.selectedConversations);
                return;
            case 2:
                // Any earlier selection is dropped first, so confirmDelete always gets a
                // one-element list.
                clearSelection();
                this.selectedConversations.add(attachmentMeta);
                ((ConversationListFragment) this.view).confirmDelete(this.selectedConversations);
                return;
            case 3:
                if (this.selectedConversations.contains(attachmentMeta)) {
                    attachmentMeta.isSent = false;
                    this.selectedConversations.remove(attachmentMeta);
                } else {
                    attachmentMeta.isSent = true;
                    this.selectedConversations.add(attachmentMeta);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Sends nothing to the fragment; any row redraw is left to the caller.
     */
    public final void clearSelection() {
        this.selectedConversations.clear();
        for (AttachmentMeta attachmentMeta : this.conversations) {
            if (attachmentMeta.isSent) {
                attachmentMeta.isSent = false;
            }
        }
    }

    /**
     * Hands the presenter to a task posted to the main thread (ConversationRefreshTask), which
     * reaches the list view through it.
     */
    public static final class PresenterHolder {
        public final ConversationListPresenter presenter;

        public PresenterHolder(ConversationListPresenter presenter) {
            this.presenter = presenter;
        }
    }
}
