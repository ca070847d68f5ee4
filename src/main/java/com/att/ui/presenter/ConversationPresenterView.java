package com.att.ui.presenter;

import android.content.Context;

import com.att.ui.views.SwipeUndoCallback;

/**
 * Adds only a presenter reference to SwipeUndoCallback. The context goes to the superclass.
 */
public final class ConversationPresenterView extends SwipeUndoCallback {
    public final ConversationListPresenter presenter;

    public ConversationPresenterView(ConversationListPresenter conversationListPresenter, Context context) {
        super(context);
        this.presenter = conversationListPresenter;
    }
}
