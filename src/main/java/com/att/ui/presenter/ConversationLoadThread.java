package com.att.ui.presenter;

import com.att.bl.managers.syncmanager.ActionRunnable;
import com.att.ui.data.AttachmentMeta;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;

/**
 * Reloads the open conversation from the thread of the given message and keeps it at index 0.
 */
public final class ConversationLoadThread extends Thread {
    public final ConversationListPresenter presenter;
    public final long conversationId;

    public ConversationLoadThread(ConversationListPresenter conversationListPresenter, long j) {
        this.presenter = conversationListPresenter;
        this.conversationId = j;
    }

    @Override
    public final void run() {
        ConversationListPresenter conversationListPresenter = this.presenter;
        // Holding the presenter's lock serializes these reloads with each other.
        synchronized (conversationListPresenter.lock) {
            Message2 messageById = MessageStore.instance.getMessageById(this.conversationId);
            AttachmentMeta loadThread = conversationListPresenter.repository.loadThread(messageById.threadId);
            int indexOf = conversationListPresenter.conversations.indexOf(conversationListPresenter.openConversation);
            // When the conversation is already on top, a single in-place replace and one row
            // refresh are enough.
            if (indexOf == 0) {
                conversationListPresenter.conversations.set(0, loadThread);
                conversationListPresenter.openConversation = loadThread;
                loadThread.isDownloaded = true;
                loadThread.kind = 0;
                conversationListPresenter.mainHandler.post(new ConversationRefreshRunnable(0, this));
            } else {
                // move the open conversation to the top of the list
                conversationListPresenter.conversations.remove(conversationListPresenter.openConversation);
                conversationListPresenter.mainHandler.post(new ActionRunnable(indexOf, 3, this));
                conversationListPresenter.openConversation = loadThread;
                loadThread.isDownloaded = true;
                loadThread.kind = 0;
                // Marked as open before the insert, the same way onIdReceived marks it.
                conversationListPresenter.conversations.add(0, loadThread);
                conversationListPresenter.mainHandler.post(new ConversationListUpdateRunnable(0, this));
            }
        }
    }
}
