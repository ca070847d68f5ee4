package com.att.ui.data;

/**
 * A contact found for an address, as the older contact classes (com.att.ui.model.ContactsManager
 * and its callers) keep it. The contact's further numbers are chained through next.
 */
public class Contact {
    /** The contact's id in the address book; -1 when the address is no contact's. */
    public long contactId = -1L;
    public String displayName;
    public String firstName;
    public String middleName;
    public String lastName;
    public String phoneNumber;
    public String email;
    /** The phone (or email) type, as ContactsContract's TYPE. */
    public int phoneType;
    /** The label of a custom type. */
    public String label;
    public int exchangeType;
    /** True when the contact has numbers of more than one type. */
    public boolean hasManyTypes;
    public Contact next;

    /** A copy of the contact's values, without the chain. */
    public static Contact copy(Contact from) {
        Contact to = new Contact();
        to.contactId = from.contactId;
        to.displayName = from.displayName;
        to.firstName = from.firstName;
        to.middleName = from.middleName;
        to.lastName = from.lastName;
        to.phoneNumber = from.phoneNumber;
        to.email = from.email;
        to.phoneType = from.phoneType;
        to.label = from.label;
        to.exchangeType = from.exchangeType;
        to.hasManyTypes = from.hasManyTypes;
        return to;
    }

    /** The addresses (number, or email when there is none) of this entry and the chained ones, joined by commas. */
    public String getPhoneNumbersStr() {
        StringBuilder sb = new StringBuilder();
        for (Contact c = this; c != null; c = c.next) {
            String address = c.phoneNumber != null ? c.phoneNumber : c.email;
            if (address == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(address);
        }
        return sb.toString();
    }
}
