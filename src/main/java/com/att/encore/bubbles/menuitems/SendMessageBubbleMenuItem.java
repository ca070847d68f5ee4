/*
 * Behaves exactly like ReplyToSenderBubbleMenuItem with the same listener and data; the only
 * override swaps the menu label for the sendMessage string resource.
 */
package com.att.encore.bubbles.menuitems;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.encore.bubbles.Bubbles;

public class SendMessageBubbleMenuItem extends ReplyToSenderBubbleMenuItem {

	public SendMessageBubbleMenuItem(Bubbles.BubblesListener listener, String data) {
		super(listener, data);
	}

	@Override
	public String getMenuItemName() {
		return EncoreApplication.getContext().getResources().getString(
				R.string.sendMessage);
	}

}
