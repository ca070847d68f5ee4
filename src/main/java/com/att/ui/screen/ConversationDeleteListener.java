/*
 * Handles the buttons of a delete confirmation for a ConversationListFragment. Secondary1 collects
 * one Long per selected item, removes each selected conversation from the presenter's list while
 * telling the fragment which index went, and then passes the collected values to
 * markThreadsAsDeleted. Primary only refreshes the fragment's adapter, and secondary2 only logs.
 */
package com.att.ui.screen;

import com.att.logger.Logger2;
import com.att.ui.data.AttachmentMeta;
import com.att.ui.presenter.ConversationListPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ConversationDeleteListener implements AlertDialogListener {
    public final List selectedItems;
    public final ConversationListFragment fragment;

    @Override
    public final void onSecondary2Clicked() {
        Logger2.debugTagged("ConversationListFragment", "AlertDlg handleSecondary2Button");
    }

    @Override
    public final void onSecondary1Clicked(boolean isChecked) {
        // The checkbox state is not used here.
        ArrayList<Long> threadIds = new ArrayList<>();
        Iterator items = selectedItems.iterator();
        while (items.hasNext()) {
            long threadId = ((AttachmentMeta) items.next()).size;
            threadIds.add(threadId);
        }
        ConversationListPresenter presenter = fragment.presenter;

        // Each selected conversation is found with a linear equals search. A miss sets i to -1 and
        // leaves the block at once, which keeps the remaining selections and skips clearing the
        // selection, yet markThreadsAsDeleted below still receives every collected value.
        int i;
        label0:
        {
            for (Object selected : presenter.selectedConversations) {
                AttachmentMeta meta = (AttachmentMeta) selected;
                for (i = 0; i < presenter.conversations.size(); i++) {
                    if (presenter.conversations.get(i).equals(meta)) {
                        break;
                    }
                }
                if (i == presenter.conversations.size()) {
                    i = -1;
                }
                if (i == -1) {
                    break label0;
                }
                // The item is removed before onItemRemoved(i), so the fragment receives the index
                // that the item held just before removal. If the removed item was the open
                // conversation, that reference is cleared and the thread screen is opened with -1.
                presenter.conversations.remove(i);
                if (meta.equals(presenter.openConversation)) {
                    presenter.openConversation = null;
                    ((ConversationListFragment) presenter.view).host.openThreadScreen(-1L, true);
                }
                ((ConversationListFragment) presenter.view).onItemRemoved(i);
            }
            presenter.selectedConversations.clear();
        }
        fragment.markThreadsAsDeleted(threadIds, false);
    }

    @Override
    public final void onPrimaryClicked() {
        Logger2.debugTagged("ConversationListFragment", "AlertDlg handlePrimaryButton");
        fragment.refreshAdapter();
    }

    public ConversationDeleteListener(ConversationListFragment conversationListFragment, ArrayList<AttachmentMeta> selectedItems) {
        this.selectedItems = selectedItems;
        fragment = conversationListFragment;
    }

}
