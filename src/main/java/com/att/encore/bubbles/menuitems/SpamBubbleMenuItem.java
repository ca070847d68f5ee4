package com.att.encore.bubbles.menuitems;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.ui.utils.DraftUtils;
import com.att.ui.utils.SpamUtils;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.UMessage;

public class SpamBubbleMenuItem extends ABubbleMenuItem {

	UMessage msg;

	public SpamBubbleMenuItem(UMessage message) {
		super();
		msg = message;
	}

	@Override
	public void execute(UMessage msg) {
		// The message passed to execute wins; the one given to the constructor is used only when
		// null is passed.
		if(msg == null)
			msg = this.msg;
		/*
		 * Mark the message as spam in DB
		 */
		MBox.getInstance().markMessageAsSpam(msg.getId());

		/*
		 * Add this sender to spam list
		 */
		SpamUtils.addSpamNumber(msg.getSender());

		/*
		 * Report as spam to the spam number pool - 7726
		 */
		UMessage report = DraftUtils.saveDraft(-1L, -1L, "7726", msg.getText(),
				false);
		// The report is saved as a draft first, because sending needs the thread id and message id
		// the draft receives.
		DraftUtils.sendMessage(report.getThreadId(), report.getId(),
				report.getText(), report.getRecipients(), true);
	}

	@Override
	public String getMenuItemName() {
	    return EncoreApplication.getContext().getResources().getString(R.string.spam);
	}
}
