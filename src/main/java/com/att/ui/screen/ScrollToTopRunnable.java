/*
 * Deferred task that, when run, scrolls the fragment's conversation list to its first position, 0.
 */
package com.att.ui.screen;

public final class ScrollToTopRunnable implements Runnable {
    public final ConversationThreadFragment fragment;

    public ScrollToTopRunnable(ConversationThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.conversationList.scrollToPosition(0);
    }
}
