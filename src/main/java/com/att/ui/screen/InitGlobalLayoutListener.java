/*
 * One-shot layout listener: on the first global layout of the fragment's conversation list, it
 * unregisters itself and posts a ConversationRefreshRunnable on that list to run after 800
 * milliseconds.
 */
package com.att.ui.screen;

import android.view.ViewTreeObserver;

import com.att.logger.Logger2;
import com.att.ui.presenter.ConversationRefreshRunnable;

public final class InitGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ConversationThreadFragment fragment;

    public InitGlobalLayoutListener(ConversationThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        Logger2.verbose("ConversationThreadFragment", "init from notification");
        // Removing the listener first keeps later layout passes from scheduling more refreshes.
        this.fragment.conversationList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.fragment.conversationList.postDelayed(new ConversationRefreshRunnable(1, this), 800L);
    }
}
