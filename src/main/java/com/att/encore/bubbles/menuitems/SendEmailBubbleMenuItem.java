/*
 * Reuses ReplyToSenderBubbleMenuItem's behavior, passing the listener and data through unchanged,
 * and only replaces the shown label with the sendEmail string.
 */
package com.att.encore.bubbles.menuitems;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.encore.bubbles.Bubbles;

public class SendEmailBubbleMenuItem extends ReplyToSenderBubbleMenuItem {

	public SendEmailBubbleMenuItem(Bubbles.BubblesListener l, String data) {
		super(l, data);
	}

	@Override
	public String getMenuItemName() {
		return EncoreApplication.getContext().getResources().getString(
				R.string.sendEmail);
	}
}
