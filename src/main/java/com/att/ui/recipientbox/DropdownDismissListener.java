package com.att.ui.recipientbox;

import android.widget.AutoCompleteTextView;

public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    public final RecipientBoxMultiAutoComplete autoComplete;
    
    public DropdownDismissListener(final RecipientBoxMultiAutoComplete autoComplete) {
        this.autoComplete = autoComplete;
    }

	@Override
	public final void onDismiss() {
		// The adapter's click handlers clear the listener first, so a click selection is not
		// repeated on dismiss.
		if (autoComplete.dropdownListener != null) {
			autoComplete.dropdownListener.onDropDownDismiss();
		}
	}
}
