package com.att.ui.utils;

import android.content.Context;

import com.att.encore.EncoreApplication;
import com.att.ui.command.AbstractNewCommand;
import com.att.ui.command.CommandUtils;
import com.att.ui.screen.AddContactDlg;

import java.util.ArrayList;

/**
 * This class contains UI related contact utility methods.
 */
public class ContactUIUtils {


	/**
	 * Opens a selection dialog that allows you to add the number to a new
	 * contact or add that number to an existing contact. The dialog let's the
	 * user choose which options they would like to use.
	 * 
	 * @param numberOrAddress
	 *            The number that will be added to contacts and that will be
	 *            suggested to the user.
	 */
	public static void openAddContact(final String numberOrAddress) {
		// The dialog is built on the current activity rather than the application context, because
		// an Android dialog needs an activity window to attach to.
		Context context = EncoreApplication.getInstance().getCurrentActivity();

		// Launch Dialog with complete commands list
		ArrayList<AbstractNewCommand> commands = new ArrayList<AbstractNewCommand>();
		// The commands are filled in before the dialog is constructed, so it receives the complete
		// list.
		CommandUtils.populateAddContact(context, commands, numberOrAddress);
		AddContactDlg dialog = new AddContactDlg(context, numberOrAddress, commands);
		dialog.show();
	}

}
