package com.att.ui.presenter;

import com.att.ui.screen.ConversationListFragment;
import com.att.ui.screen.ConversationSplitListScreen;

/**
 * Type 0 needs a ConversationLoadThread target, and any other type a ConversationSplitListScreen.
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
                ConversationSplitListScreen.toggleAudio((ConversationSplitListScreen) this.target);
                return;
        }
    }
}
