package com.att.ui.model;

import android.text.TextUtils;

import com.att.ui.data.Contact;

/**
 * The name shown for one participant of a conversation. contactId is -1 for an address that is no
 * contact's and -2 for a private number; fallbackText keeps the address itself.
 */
public final class ContactName {
    public long contactId;
    public String firstName;
    public String lastName;
    public String fullName;
    public String fallbackText;

    public ContactName(long contactId, String firstName, String lastName, String phoneNumber) {
        this.contactId = contactId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.fallbackText = phoneNumber;
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            name.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName);
        }
        this.fullName = name.length() > 0 ? name.toString() : phoneNumber;
    }

    /**
     * A contact without a first name shows its display name in that place.
     */
    public ContactName(Contact contact) {
        this(contact.contactId,
                TextUtils.isEmpty(contact.firstName) ? contact.displayName : contact.firstName,
                TextUtils.isEmpty(contact.firstName) ? null : contact.lastName,
                contact.phoneNumber);
        if (!TextUtils.isEmpty(contact.displayName)) {
            fullName = contact.displayName;
        }
    }

    public long getContactId() {
        return contactId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhoneNumber() {
        return fallbackText;
    }

    /**
     * The first name, or the full name when there is none.
     */
    public String getShortDisplay() {
        return TextUtils.isEmpty(firstName) ? fullName : firstName;
    }
}
