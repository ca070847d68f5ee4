package com.att.ui.data;

/**
 * A contact found for an address (a phone number or an email). Entries of the same contact that
 * match further addresses are chained through next.
 */
public class ContactEntry {
    /** The contact's id in the address book; -1 when the address is no contact's. */
    public long contactId = -1L;
    public String displayName;
    public String firstName;
    public String middleName;
    public String lastName;
    public String phoneNumber;
    /** The phone type (ContactsContract's TYPE); -1 when the contact has no phone numbers. */
    public int type;
    /** The label of a custom phone type. */
    public String extra;
    public int exchangeType;
    /** The type label last shown for this entry. */
    public String cachedLabel;
    public ContactEntry next;

    /** Copies every value of from, except the chain, into to. */
    public static void copyInto(ContactEntry from, ContactEntry to) {
        to.contactId = from.contactId;
        to.displayName = from.displayName;
        to.firstName = from.firstName;
        to.middleName = from.middleName;
        to.lastName = from.lastName;
        to.phoneNumber = from.phoneNumber;
        to.type = from.type;
        to.extra = from.extra;
        to.exchangeType = from.exchangeType;
        to.cachedLabel = from.cachedLabel;
    }
}
