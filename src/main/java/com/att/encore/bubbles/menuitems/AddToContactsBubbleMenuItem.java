package com.att.encore.bubbles.menuitems;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.utils.ContactUIUtils;
import com.att.uinbox.db.UMessage;

/*
 * object to launch "Add To Contacts" menu item that would allow for UI to come up 
 */
public class AddToContactsBubbleMenuItem extends ABubbleMenuItem {

	String text;
	
	/**
	 * The text is passed unchanged to the add-contact screen as the value to prefill.
	 */
	public AddToContactsBubbleMenuItem(String textString){
		text = textString;
	}
	
	/**
	 * The flag must be set before the add-contact screen opens, so it is in place when back is
	 * pressed there.
	 */
	public void execute(UMessage message) {
		//indicate that ConversationSplitListScreen should be sent back to 
		//main screen if back is hit from add contact screen
		ConversationSplitListScreen.setOpenedFromAttachmentPress(true);
		ContactUIUtils.openAddContact(text);
	}

	public String getMenuItemName() {
		return EncoreApplication.getContext().getResources().getString(R.string.addcontact);
	}

}
