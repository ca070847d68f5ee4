/*
 * Menu item labelled with the add-contact string that opens the add-contact screen for its stored
 * url, ignoring the message.
 */
package com.att.ui.bubbles.menuitems;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.uinbox.db.Message2;

public final class AddContactMenuItem extends MenuItem2 {
    public String url;

    public AddContactMenuItem(String url) {
        this.url = url;
    }

    @Override
    public final String getLabel() {
        return EncoreApplication.appContext.getResources().getString(R.string.addcontact);
    }

    @Override
    public final void execute(Message2 message) {
        // Sets the opened-from-attachment flag first, as an attachment link press does, before the
        // add-contact screen opens.
        ConversationSplitListScreen.setOpenedFromAttachmentPress(true);
        com.att.ui.utils.ContactUIUtils.openAddContact(url);
    }
}
