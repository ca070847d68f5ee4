package com.att.ui.recipientbox;

import android.widget.AutoCompleteTextView;

public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    public final RecipientBoxMultiAutoComplete autoComplete;
    
    public DropdownDismissListener(final RecipientBoxMultiAutoComplete send) {
        this.autoComplete = send;
    }

	@Override
	public final void onDismiss() {
     if (autoComplete.dropdownListener != null) {
 		// dropdownListener must be a ManagerDropdownListener; the adapter's click handlers null it
 		// first, so a click selection is not repeated on dismiss.
 		RecipientBoxManager manager =
        ((RecipientBoxManager.ManagerDropdownListener)autoComplete.dropdownListener).manager;
 		
 			RecipientsAdapter retriever = manager.adapter;
	 		if (retriever != null) {					
	 			int item = retriever.highlightPosition;
				// A highlightPosition of -1 means no row matched the typed digits, so dismissing
				// selects nothing.
				if (item != -1) {
					manager.selectRecipient(item, null);
				}
			}
		}
	}
}
