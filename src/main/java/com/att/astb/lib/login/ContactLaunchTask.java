/*
 * Runs one of two deferred actions chosen by variant: posting an all-users fetch through
 * AuthnContext, or opening a contact editor for a picked contact. On the editor path, target is a
 * ContactPickerAdapter whose context must be a SelectExistingContact, argument is the contact
 * lookup key, and extra is the Context whose content resolver is used.
 */
package com.att.astb.lib.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.att.ui.screen.ContactPickerAdapter;
import com.att.ui.screen.SelectExistingContact;

public final class ContactLaunchTask implements Runnable {

    public final int variant;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public ContactLaunchTask(Object target, Object argument, Object extra, int variant) {
        this.variant = variant;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        
        // Any variant other than 0 takes the editor path.
        switch (variant) {
            case 0:
                ((AuthnContext) this.target).postAcquireAllUsers((Handler) this.argument, (FetchListOfUsersListener) this.extra);
                break;
            default:
                ContactPickerAdapter contactPickerAdapter = (ContactPickerAdapter) this.target;
                String lookupKey = (String) this.argument;
                Context context = (Context) this.extra;
                contactPickerAdapter.getClass();
                Intent intent = new Intent("android.intent.action.EDIT");
                // lookupContact resolves the lookup-key URI to the contact's content URI, which
                // becomes the edit intent's data.
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                intent.setData(ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri));
                // Copies the phone_number and email_address extras from the intent that started
                // SelectExistingContact into the edit intent.
                intent.putExtra("phone", ((SelectExistingContact) contactPickerAdapter.context).getIntent().getStringExtra("phone_number"));
                intent.putExtra("email", ((SelectExistingContact) contactPickerAdapter.context).getIntent().getStringExtra("email_address"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser, not the edit intent itself, is started with request code 0.
                Intent chooser = Intent.createChooser(intent, "");
                ((SelectExistingContact) contactPickerAdapter.context).startActivityForResult(chooser, 0);
                break;
        }
    }
}
