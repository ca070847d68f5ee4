/*
 * Variant 0 passes an InitializationListener to AuthnContext.notifyInitialized. Any other variant
 * reaches through a presenter holder to its view, which must be a ConversationListFragment, and
 * reports an inserted item.
 */
package com.att.astb.lib.login;

import com.att.ui.presenter.ConversationListPresenter;
import com.att.ui.screen.ConversationListFragment;

public final class ConversationRefreshTask implements Runnable {
    public final int variant;
    public final Object target;

    public ConversationRefreshTask(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void run() {
        
        switch (this.variant) {
            case 0:
                AuthnContext.notifyInitialized((InitializationListener) this.target);
                return;
            default:
                ((ConversationListFragment) ((ConversationListPresenter.PresenterHolder) this.target).presenter.view).onItemInserted();
                return;
        }
    }
}
