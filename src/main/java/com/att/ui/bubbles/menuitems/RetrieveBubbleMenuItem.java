/*
 * Asks UInboxManager to retrieve the message's content by its id. A failure is logged with its
 * text, and the user is not notified.
 */
package com.att.ui.bubbles.menuitems;

import android.content.Context;

import com.att.android.tablet.attmessages.R;
import com.att.messages.models.UInboxManager;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.uinbox.db.Message2;

public final class RetrieveBubbleMenuItem extends MenuItem2 {
	public Context context;

	public RetrieveBubbleMenuItem(Context context) {
		this.context = context;
	}

	@Override
	public void execute(final Message2 message) {

		try {
			// A null message throws here, because only UiException is caught.
			UInboxManager.getInstance(context).retrieveMessage(message.messageId);
		} catch (final UiException e) {
			Logger2.errorTagged("RetrieveBubbleMenuItem", new StringBuilder("retrieve:  ").append(e.toString()).toString());
		}
	}

	@Override
	public String getLabel() {
		return EncoreApplication.appContext.getResources().getString(R.string.retrieve);
	}
}
