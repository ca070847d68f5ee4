package com.att.halox.common.utils;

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
            // The fragment's screen shows the resolved recipients in its thread title.
            ConversationSplitListScreen.updateThreadTitle((ConversationSplitListScreen) fragment.getActivity(),
                    (ContactsCacheStorage.ConversationContactsCacheItem) arg);
        }
    }
}
