/*
 * Holds the RecipientBoxManager that RecipientsAdapter's row click handlers cast their callback
 * to, so they can reach the recipient box and select the clicked address.
 */
package com.att.ui.recipientbox;

public final class DropdownCallback implements RecipientsAdapter.SelectionCallback {
    
    public final RecipientBoxManager target;
    
    public DropdownCallback(final RecipientBoxManager target) {
        this.target = target;
    }

}
