/*
 * Runs the inherited reply-to-sender draft flow for the given participant and changes only the
 * label shown in the bubble menu.
 */
package com.att.ui.bubbles.menuitems;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.ui.bubbles.BubbleSpans;

public final class SendEmailBubbleMenuItem extends ReplyToSenderBubbleMenuItem {
	public SendEmailBubbleMenuItem(BubbleSpans.BubbleActions adapter, String participantPhone) {
		super(adapter, participantPhone);
	}

	@Override
	public String getLabel() {
		return EncoreApplication.appContext.getResources().getString(R.string.sendEmail);
	}
}
