package com.att.encore.ui.recipientbox;

/**
 * Implemented by the screens that host a recipient box; the box manager tells them when its
 * state or its list of recipients changes.
 */
public interface RecipientBoxActivityInterface {
    void notifyStateChanged(int newState);

    void notifyRecipientListModified();
}
