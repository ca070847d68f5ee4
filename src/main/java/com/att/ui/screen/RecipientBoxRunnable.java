/*
 * Runnable that, when run, has the owner's screen recompute its recipient box layout through
 * updateLayout.
 */
package com.att.ui.screen;

public final class RecipientBoxRunnable implements Runnable {
    public final ConversationSplitListScreen.RecipientBoxOwner owner;

    @Override
    public final void run() {
		owner.screen.recipientBox.updateLayout();
	}

    public RecipientBoxRunnable(ConversationSplitListScreen.RecipientBoxOwner owner) {
        this.owner = owner;
    }
}
