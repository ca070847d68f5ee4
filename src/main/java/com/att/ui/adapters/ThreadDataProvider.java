package com.att.ui.adapters;

import com.att.messages.models.MessageListManager;
import com.att.uinbox.db.Message2;

/**
 * Hands the open thread's message list manager to the messages repository, which runs the
 * thread's full-text search through it.
 */
public final class ThreadDataProvider implements ItemCallback<Message2> {
    public final MessageListManager manager;

    public ThreadDataProvider(MessageListManager manager) {
        this.manager = manager;
    }
}
