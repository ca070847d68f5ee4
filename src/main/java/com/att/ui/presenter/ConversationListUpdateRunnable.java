package com.att.ui.presenter;

import com.att.ui.screen.ConversationListFragment;

/**
 * Type 0 (the only type posted, by ConversationLoadThread) tells the list fragment that an item was
 * inserted; other types do nothing.
 */
public final class ConversationListUpdateRunnable implements Runnable {
    public final int type;
    public final Object target;

    public ConversationListUpdateRunnable(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((ConversationListFragment) ((ConversationLoadThread) this.target).presenter.view).onItemInserted();
                return;
            default:
                return;
        }
    }
}
