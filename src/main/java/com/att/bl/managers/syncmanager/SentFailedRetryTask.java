/*
 * Retries fetching one message through SyncHelper.retrieveMessage with the retry count raised by
 * one, and sends an inbox update only when that call returns true.
 */
package com.att.bl.managers.syncmanager;

import com.att.bl.managers.syncmanager.actions.SyncAction;

public final class SentFailedRetryTask implements Runnable {

    public SentFailedRetryTask(long id,
            SyncAction action,
            int retries) {

        this.messageId = id;
        this.action = action;
        this.retries = retries;
    }

    @Override
    public final void run() {

        // A task built with retries 0 passes 1.
        if (SyncManager.SyncHelper.retrieveMessage(messageId, action, retries + 1)) {

            SyncEvents.sendInboxUpdate();
        }
    }

    public final long messageId;
    public final SyncAction action;
    public final int retries;
}
