/*
 * Runs one of four deferred calls chosen by actionType, casting target to the receiver that type
 * expects and handing it argument. Types 0 and 1 retry a request with the attempt count raised by
 * one. Type 2 scrolls a composer's scroll view to a vertical offset, and every other value removes
 * a list item at a position. The caller must pair each actionType with a target of the matching
 * class, or run throws ClassCastException.
 */
package com.att.bl.managers.syncmanager;

import com.att.fcmServices.FcmNotificationService;
import com.att.ui.composer.MessageComposer;
import com.att.ui.presenter.ConversationLoadThread;
import com.att.ui.screen.ConversationListFragment;

public final class ActionRunnable implements Runnable {

    public final int actionType;
    public final Object target;
    public final int argument;

    public ActionRunnable(int argument, int actionType, Object target) {
        this.actionType = actionType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {

        switch (actionType) {
        case 0:

            SyncManager localSyncManager = (SyncManager) target;
            // argument holds the attempt just made, so an argument of 2 sends try number 3.
            int tryNo = argument + 1;

            localSyncManager.sendPatTokenRequest(tryNo);
            break;

        case 1:

            FcmNotificationService notificationService = (FcmNotificationService) target;
            int count = argument;
            notificationService.retrieveChannelDetails(count + 1);
            break;

        case 2:

            MessageComposer.ScrollSizeHandler scrollSizeHandler = (MessageComposer.ScrollSizeHandler) target;
            int scrollHeight = argument;
            scrollSizeHandler.scrollView.scrollTo(0, scrollHeight);
            break;

        // Any actionType outside 0 to 2 lands here, negative values included.
        default:

            ConversationLoadThread conversationLoadThread = (ConversationLoadThread) target;
            int pos = argument;
            ConversationListFragment listFragment = (ConversationListFragment) conversationLoadThread.presenter.view;
            listFragment.onItemRemoved(pos);
            break;
        }
    }
}
