/*
 * Runs one of two main-thread updates chosen by type. Type 0 redraws the top row of the list
 * fragment reached through a ConversationLoadThread. Any other type reloads the data provider of
 * the thread fragment held by an InitGlobalLayoutListener, using that fragment's current filter.
 */
package com.att.ui.presenter;

import com.att.ui.screen.ConversationListFragment;
import com.att.ui.screen.ConversationThreadFragment;
import com.att.ui.screen.InitGlobalLayoutListener;

public final class ConversationRefreshRunnable implements Runnable {
    public final int type;
    public final Object target;

    public ConversationRefreshRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((ConversationListFragment) ((ConversationLoadThread) this.target).presenter.view).adapter.notifyItemChanged(0);
                return;
            default:
                ConversationThreadFragment fragment = ((InitGlobalLayoutListener) this.target).fragment;
                fragment.setupDataProvider(fragment.filterType.ordinal(), 0, true);
                return;
        }
    }
}
