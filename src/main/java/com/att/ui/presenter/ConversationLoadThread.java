/*
 * Reloads the thread that a given message belongs to and makes it the open conversation at the top
 * of the presenter's list, holding the presenter's lock throughout. Screen updates are posted to
 * the main thread in the same order as the list changes.
 */
package com.att.ui.presenter;

import com.att.bl.managers.syncmanager.ActionRunnable;
import com.att.ui.data.AttachmentMeta;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;

public final class ConversationLoadThread extends Thread {
    public final ConversationListPresenter presenter;
    public final long messageId;

    public ConversationLoadThread(ConversationListPresenter conversationListPresenter, long messageId) {
        this.presenter = conversationListPresenter;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        ConversationListPresenter conversationListPresenter = this.presenter;
        synchronized (conversationListPresenter.lock) {
            Message2 messageById = MessageStore.instance.getMessageById(this.messageId);
            // The message id is resolved to its thread id, and that thread is read fresh from the
            // repository.
            AttachmentMeta reloaded = conversationListPresenter.repository.loadThread(messageById.threadId);
            int openIndex = conversationListPresenter.conversations.indexOf(conversationListPresenter.openConversation);
            // Already on top: the entry is replaced in place and only row 0 is redrawn, so the
            // list size is unchanged.
            if (openIndex == 0) {
                conversationListPresenter.conversations.set(0, reloaded);
                conversationListPresenter.openConversation = reloaded;
                reloaded.isDownloaded = true;
                reloaded.kind = 0;
                conversationListPresenter.mainHandler.post(new ConversationRefreshRunnable(0, this));
            } else {
                // move the open conversation to the top of the list
                conversationListPresenter.conversations.remove(conversationListPresenter.openConversation);
                // The removal notice is posted before the insert notice, matching the list
                // changes; e.g. an open row at 4 is removed there and the reloaded entry appears
                // at 0.
                conversationListPresenter.mainHandler.post(new ActionRunnable(openIndex, 3, this));
                conversationListPresenter.openConversation = reloaded;
                reloaded.isDownloaded = true;
                reloaded.kind = 0;
                conversationListPresenter.conversations.add(0, reloaded);
                conversationListPresenter.mainHandler.post(new ConversationListUpdateRunnable(0, this));
            }
        }
    }
}
