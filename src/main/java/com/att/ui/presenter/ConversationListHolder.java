package com.att.ui.presenter;

/**
 * The thread that onIdReceived starts: it loads one conversation and puts it into the owner's
 * list, then posts the view update with itself as the target.
 */
public abstract class ConversationListHolder extends Thread {
    public final ConversationListPresenter owner;

    protected ConversationListHolder(ConversationListPresenter owner) {
        this.owner = owner;
    }
}
