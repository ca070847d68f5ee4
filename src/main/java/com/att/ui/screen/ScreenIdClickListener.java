/*
 * Click handler keyed by screen id: 0 opens the privacy policy on an AboutScreen controller. Any
 * other id treats the controller as a ConversationListFragment and asks its
 * ConversationSplitListScreen context to cancel the new message, passing true.
 */
package com.att.ui.screen;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class ScreenIdClickListener implements View.OnClickListener {
    public final int screenId;
    public final Object controller;

    public ScreenIdClickListener(int screenId, Object controller) {
        this.screenId = screenId;
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        switch (this.screenId) {
            case 0:
                AboutScreen.openPrivacyPolicy((AboutScreen) this.controller, v);
                return;
            default:
                Fragment listFragment = (ConversationListFragment) this.controller;
                ((ConversationSplitListScreen) listFragment.getContext()).cancelNewMessagePressed(true);
                return;
        }
    }
}
