package com.att.ui.presenter;

import com.att.ui.screen.ConversationListFragment;

/**
 * Tells the list fragment that an item was inserted at the top. Type 0 takes a ConversationLoadThread
 * target and type 1 a ConversationListHolder; other types do nothing.
 */
public final class ConversationListUpdateRunnable implements Runnable {
    public final int type;
    public final Object target;

    public ConversationListUpdateRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((ConversationListFragment) ((ConversationLoadThread) this.target).presenter.view).onItemInserted();
                return;
            case 1:
                ((ConversationListFragment) ((ConversationListHolder) this.target).owner.view).onItemInserted();
                return;
            default:
                return;
        }
    }
}
