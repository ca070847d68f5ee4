package com.att.ui.bubbles.menuitems;

import android.os.Bundle;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.ui.adapters.ThreadViewAdapter;
import com.att.ui.bubbles.BubbleSpans;
import com.att.ui.composer.MessageComposer;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.DraftUtils;

/**
 * Starts a new draft addressed to recipient. Subclasses change only the label.
 */
public class ReplyToSenderBubbleMenuItem extends MenuItem2 {
	public String recipient;
	public BubbleSpans.BubbleActions adapter;

	/**
	 * 
	 * @param adapter
	 *            adapter is passed to call openNewMessage
	 * @param recipient
	 *            recipient of the new draft
	 */
	public ReplyToSenderBubbleMenuItem(BubbleSpans.BubbleActions adapter,
			String recipient) {
		this.adapter = adapter;
		this.recipient = recipient;
	}

	@Override
	public String getLabel() {
		return EncoreApplication.appContext.getResources().getString(R.string.reply_to_sender);
	}

	@Override
	public void execute(Message2 message) {
		// The draft of thread 1 (new messages), if any, decides whether the draft-exists dialog is needed.
		Message2 draftMessage = MessageStore.instance.messagesTable
				.getDraftMessage(1);

		// Check the "Do not show message again" option
		boolean ignoreDraftDialog = MetaswitchSettings.INSTANCE
				.getBooleanPreference(
						"dont_show_draft_exist_dialog_forward",
						false);

		// When the user has turned off the dialog, the new draft is saved and opened first. Only
		// after that is the old draft's thread marked deleted.
		if (ignoreDraftDialog) {
			DraftUtils.saveDraft(1L, -1L, "", recipient, false);
			((ThreadViewAdapter) adapter).openNewMessage();
			MessageComposer.getInstance()
					.composerInitialisedWithContent();
			if (draftMessage != null) {
				try {
					MessageStore.instance.markThreadAsDeleted(draftMessage.messageId);
				} catch (final UiException e) {
					Logger2.errorTagged("ReplyToSenderBubbleMenuItem", e);
				}
			}
		} else {

			// show dialog alerting user to draft
			if (draftMessage != null) {
				// Draft Exists dialog
				Bundle bundle = new Bundle();
				bundle.putLong("msg_id_key", -1L); // new draft
				bundle.putCharSequence("msg_text_key", "");
				bundle.putString("msg_recipient_key", recipient);
				// On this path no draft is saved here; the composer receives the bundle instead.
				MessageComposer.getInstance().showDialog(
						37, bundle);
			} else { // No draft open
				DraftUtils
						.saveDraft(1L, -1L, "", recipient, false);
				((ThreadViewAdapter) adapter).openNewMessage();
				MessageComposer.getInstance()
						.composerInitialisedWithContent();
			}
		}
	}
}
