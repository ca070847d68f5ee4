/*
 * Puts the given RecipientBoxManager into state 0 each time the watched view gains focus; losing
 * focus does nothing, so the state is left unchanged.
 */
package com.att.ui.recipientbox;

import android.view.View;

public final class FocusShowListener implements View.OnFocusChangeListener {
	public final RecipientBoxManager target;
	
    public FocusShowListener(final RecipientBoxManager target) {
        this.target = target;
    }

	@Override
	public final void onFocusChange(View v, boolean gainsFocus) {
		if (gainsFocus) {
			target.setState(0);
		}
	}

}
