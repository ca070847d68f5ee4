/*
 * Posted to the main thread; redraws the row at position in the list fragment, with -1 as the
 * second index, the value the presenter passes when no row was open before.
 */
package com.att.ui.presenter;

import com.att.ui.screen.ConversationListFragment;

public final class ListPositionRunnable implements Runnable {
    public final ConversationListPresenter presenter;
    public final int position;

    public ListPositionRunnable(ConversationListPresenter conversationListPresenter, int position) {
        this.presenter = conversationListPresenter;
        this.position = position;
    }

    @Override
    public final void run() {
        ((ConversationListFragment) this.presenter.view).onItemChanged(this.position, -1);
    }
}
