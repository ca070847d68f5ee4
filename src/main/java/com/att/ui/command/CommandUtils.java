package com.att.ui.command;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.att.android.tablet.attmessages.R;
import com.att.ui.screen.SelectExistingContact;
import com.att.utils.ContactUtils;

import java.util.ArrayList;

/**
 * Builds the command lists of the command dialogs.
 */
public final class CommandUtils {

    private CommandUtils() {
    }

    /**
     * Adds the two ways of saving a number or e-mail address to the contacts: as a new contact
     * (the contacts insert screen, prefilled) or into an existing one (the contact picker, which
     * opens the chosen contact's editor with it).
     */
    public static void populateAddContact(Context context, ArrayList<AbstractNewCommand> commands,
            String numberOrAddress) {
        commands.add(new NewContactCommand(context, numberOrAddress));
        commands.add(new ExistingContactCommand(context, numberOrAddress));
    }

    /** Opens the contacts insert screen with the number or address filled in. */
    static final class NewContactCommand extends AbstractNewCommand {
        private final String address;

        NewContactCommand(Context context, String address) {
            super(context, R.string.create_new_contact);
            this.address = address;
        }

        @Override
        public void runCommand(Object arg) {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            if (ContactUtils.isEmailAddress(address)) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
            } else {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, address);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens the contact picker, which adds the number or address to the chosen contact. */
    static final class ExistingContactCommand extends AbstractNewCommand {
        private final String address;

        ExistingContactCommand(Context context, String address) {
            super(context, R.string.add_to_existing_contact);
            this.address = address;
        }

        @Override
        public void runCommand(Object arg) {
            Intent intent = new Intent(context, SelectExistingContact.class);
            if (ContactUtils.isEmailAddress(address)) {
                intent.putExtra("email_address", address);
            } else {
                intent.putExtra("phone_number", address);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
