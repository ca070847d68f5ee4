package com.att.encore.bubbles.menuitems;

import android.os.Bundle;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.composer.MessageComposer;
import com.att.ui.utils.DraftUtils;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.syncmanager.EventsHelper;

/*
 * Edit bubble class
 */

public class EditBubbleMenuItem extends ABubbleMenuItem {

	static final String TAG ="EditBubbleMenuItem";

	/**
	 * The composer is told it has content before any draft checks run, on every path.
	 */
	public void execute(UMessage message) {
		long msgId = message.getId();        	
		long convId = message.conversationId;
		
        // inform the composer that it is about to be launched with content
        MessageComposer.getInstance().getComposerListener().composerInitiliazedWithContent();
		
		// The conversation id is narrowed to int for this lookup, so ids beyond the int range
		// would wrap.
		UMessage msg = MBox.getInstance().getMessagesDB().getDraftByConversation((int)convId);
		
		boolean dontShowDialog = ATTMessagesSettings.getInstance().getBooleanFromSettings("dont_show_draft_exist_dialog_forward", false);
		
		//if don't show dialog is true or msg is null - no need to show dialog
		if (!dontShowDialog) {
			// An existing draft hands the choice to dialog 36. The bundle carries the thread, the
			// edited message and the existing draft id, and no conversion happens here.
			if (msg != null) {				
				Bundle bundle = new Bundle();
				bundle.putLong("thread_id", convId);
				bundle.putLong("_id", msgId);
				bundle.putLong("msg_id_key", msg.getId());
				MessageComposer.getInstance().showDialog(36, bundle);				
			}else{					
				//convert the edited message into the draft
				DraftUtils.convertOldDraftMessage(message);
				MessageComposer.getInstance().loadThread(convId);
				MBox.getInstance().getMessagesDB().updateThreadTableAfterEditMessage(convId);

			}
		}else{
			// The old draft is marked deleted first. If that fails, the error is only logged and
			// the edit still goes ahead.
			if (msg != null) {			
				try {
					MBox.getInstance().markMessageAsDeleted(msg.getId(), true);
				} catch (UInboxException e) {
					Log.e(TAG,e);
				}
			}

			//convert the edited message into the draft
			DraftUtils.convertOldDraftMessage(message);
			// Order matters: the message becomes a draft, then the composer loads the thread, then
			// the thread table is updated.
			MessageComposer.getInstance().loadThread(convId);
			MBox.getInstance().getMessagesDB().updateThreadTableAfterEditMessage(convId);
		}
		
		//Send UI update inbox
		EventsHelper.sendInboxUpdate();									
		
	}

	public String getMenuItemName() {
		
		return EncoreApplication.getContext().getResources().getString(R.string.edit);
	}		

}
