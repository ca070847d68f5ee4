/*
 * Puts the given RecipientBoxManager into state 0 whenever the view it is attached to is clicked;
 * the click view itself is ignored.
 */
package com.att.ui.recipientbox;

import android.view.View;

public final class DropdownClickListener implements View.OnClickListener {

    public final RecipientBoxManager target;
    
	 public DropdownClickListener(final RecipientBoxManager target) {
	     this.target = target;
	 }

	@Override
	public final void onClick(View view) {
		target.setState(0);		
	}

}
