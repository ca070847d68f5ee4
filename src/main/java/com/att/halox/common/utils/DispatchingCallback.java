package com.att.halox.common.utils;

import com.att.ui.model.ContactName;
import com.att.ui.model.ContactsCacheStorage;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.core.PendingPushListener;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.screen.ConversationThreadFragment;

import androidx.lifecycle.Observer;

import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpRequestException;

/**
 * Shared callback; {@code kind} selects which observer behaviour {@link #onChanged(Object)} runs.
 */
public final class DispatchingCallback implements ErrorHandler, Observer {
    public final int kind;
    public final Object target;

    public DispatchingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Assumes target is a PendingPushListener. Any other target throws ClassCastException here.
     */
    @Override
    public final void onError(HttpRequestException error) {
        PendingPushListener listener = (PendingPushListener) target;
        HaloXCommonCore.yeslog.logInfo(">>> error in getPendingPush: " + error.getMessage());
        listener.onFailure(error.getMessage());
    }

    @Override
    public final void onChanged(Object arg) {
        // Kind 1 treats target as a ConversationSplitListScreen and arg as a Boolean. Every other
        // kind expects a ConversationThreadFragment and ContactsCacheStorage.ConversationContactsCacheItem.
        if (kind == 1) {
            ConversationSplitListScreen.onNewMessageViewRemoved((ConversationSplitListScreen) target,
                    (Boolean) arg);
        } else {
            ConversationThreadFragment fragment = (ConversationThreadFragment) target;
            ContactsCacheStorage.ConversationContactsCacheItem resolvedRecipientsCache = (ContactsCacheStorage.ConversationContactsCacheItem) arg;
            ContactName[] ca = resolvedRecipientsCache.getNames();
            if (ca.length == 1) {
                ContactName contact = ca[0];
                long contactId;
                // Reads contactId under the contact's own lock.
                synchronized (contact) {
                    contactId = contact.contactId;
                }
                if (contactId == -2L) {
                    String displayName = ca[0].firstName;
                    throw null;
                }
            }
            // Every path of this branch ends in a NullPointerException.
            throw null;
        }
    }
}
