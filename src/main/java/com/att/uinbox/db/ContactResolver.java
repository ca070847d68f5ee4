/*
 * Turns phone numbers and email addresses into contact display names and participant keys, using
 * the Contacts provider and three in-memory maps. getContactNames queries the provider, caches the
 * joined names per input string, and feeds getSenderName, getRecipientNames and the free-text
 * builder. getContactId derives a key from lastKeys, then a ContactsManager lookup, then a
 * "!"-prefixed fallback built from the address itself. storeContactKey fills lastKeys with keys of
 * the same forms, and clearCache empties all three maps. The shared instance exists only once
 * createInstance has run.
 */
package com.att.uinbox.db;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.att.bl.managers.syncmanager.ContactHelper;
import com.att.ui.model.ContactsManager;
import com.att.logger.Logger2;
import com.att.ui.data.ContactEntry;
import com.att.utils.ContactUtils;
import com.att.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Vector;

/**
 * Class is used to resolve contacts names
 */
public final class ContactResolver {

    /**
     * Column order matters: getContactNames reads the contact id at index 0 and the display name
     * at index 1, for email lookups through this array and for phone lookups through a copy in the
     * same order.
     */
    public static final String[] PROJECTION = new String[]{Contacts._ID, Contacts.DISPLAY_NAME};

    /**
     * Stays null until createInstance runs, so getInstance returns null before that first call.
     */
    public static ContactResolver instance = null;

    // Stored last keys
    public HashMap<String, String> lastKeys = new HashMap<String, String>();
    // Stored forward ids: number -> uid
    public HashMap<String, String> contactIds = new HashMap<String, String>();
    // Stored contact names
    public HashMap<String, String> contactNames = new HashMap<String, String>();

    /**
     * Supplies the ContentResolver in getContactNames and is handed to ContactsManager in
     * getContactId.
     */
    public Context context;

    /**
     * Fallback key for a number with no contact, so digit-only keys are contact ids and "!" keys
     * are fallbacks. Example: "555-123-4567" loses its dashes to "5551234567", ten chars, is cut
     * to the last nine "551234567" and gives "!551234567"; "+15551234567" gives the same key, and
     * the shorter "12-34" gives "!1234". Spaces and other characters are kept.
     */
    public static String phoneKey(String number) {
        String num = number.replace("-", "");
        int len = num.length();
        if (len >= 9)
            num = num.substring(len - 9);
        return "!" + num;
    }

    public ContactResolver(Context encoreContext){
        context = encoreContext;
    }

    public static ContactResolver getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the resolver; later calls keep it.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new ContactResolver(context);
        }
    }

    /**
     * Forgets every stored key, id and name, so the next lookups read the Contacts provider again.
     */
    public final void clearCache() {
        lastKeys.clear();
        contactIds.clear();
        contactNames.clear();
    }

    /**
     * Key of the participant behind a number or address; see getContactId.
     */
    public final String getParticipantId(String number) {
        return getContactId(number);
    }

    /**
     * Stores the key of a participant; see storeContactKey.
     */
    public final void updateContactIdToParticipant(long contactId, String number, boolean email) {
        storeContactKey(contactId, number, email);
    }

    /**
     * Contact names of the sender, or the sender itself when no name resolves.
     */
    public final String getSenderName(String sender) {
        // A null or empty sender comes back unchanged, with no provider query.
        if (TextUtils.isEmpty(sender)) {
            return sender;
        }
        // getContactNames gives null without READ_CONTACTS permission and an empty string when
        // nothing matches; both fall back to the raw sender.
        String names = getContactNames(sender, ", ");
        return TextUtils.isEmpty(names) ? sender : names;
    }

    /**
     * Names of the message's recipients joined by delimiter; a recipient without a name shows its
     * number. noRecipientsReplacement is returned when the message has no recipients.
     */
    public final String getRecipientNames(UMessage message, String delimiter, String noRecipientsReplacement) {
        // A null array or one holding only empty entries yields noRecipientsReplacement; empty
        // entries are skipped without adding a delimiter.
        String[] recipients = message.getRecipientsAsArr();
        StringBuilder sb = new StringBuilder();
        if (recipients != null) {
            for (String recipient : recipients) {
                if (TextUtils.isEmpty(recipient)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(delimiter);
                }
                sb.append(getSenderName(recipient));
            }
        }
        // Example: ["+1", "", "+2"] with ", ", where only +1 resolves to Ann, gives "Ann, +2".
        return sb.length() == 0 ? noRecipientsReplacement : sb.toString();
    }

    /**
     * Each recipient and then the sender, other than the user's own "Me:" entries, followed by its
     * resolved names, all separated by sep: "+1 Ann +2 Bob".
     */
    public final String getRecipientAndSenderForFreeTextTable(UMessage message, String sep) {
        java.util.ArrayList<String> addresses = new java.util.ArrayList<String>();
        String recipients = message.getRecipients();
        if (recipients != null) {
            for (String address : recipients.split(",")) {
                if (!TextUtils.isEmpty(address) && !address.startsWith("Me:")) {
                    addresses.add(address);
                }
            }
        }
        String sender = message.getSender();
        if (sender != null && !sender.startsWith("Me:")) {
            addresses.add(sender);
        }
        StringBuilder names = new StringBuilder();
        for (String address : addresses) {
            String name = getContactNames(address, sep);
            // A null name, as when permission is missing, appends nothing, so that address is
            // followed by two separators in a row.
            names.append(address).append(sep).append(name == null ? "" : name).append(sep);
        }
        if (names.length() > 0) {
            // Only the final trailing separator is removed; an empty list gives an empty string.
            names.setLength(names.length() - sep.length());
        }
        return names.toString();
    }

    public final String getContactNames(String number, String sep) {

        // Permission is checked before the cache, so names cached earlier are not returned once
        // the permission is gone.
        if (!PermissionUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
            return null;
        }

        // The cache is keyed by the exact input, so "555-1234" and "5551234" are separate entries.
        String names = contactNames.get(number);

        if (names != null)
            return names;

        boolean namesFound = false; // whether any display name was found; only then the result is cached
        StringBuilder sb = new StringBuilder();

        String[] projection;
        Uri uri = null;
        if (number.matches("^.+@[^\\.].*\\.[a-z]{2,}$")) {
            // email addresses are resolved through the email lookup URI
            uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                    Uri.encode(number));
            projection = PROJECTION;
        } else {
            Uri regular_uri = Uri.parse("content://com.android.contacts/phone_lookup");
            projection = new String[]{Contacts._ID, Contacts.DISPLAY_NAME};
            uri = Uri.withAppendedPath(regular_uri, Uri.encode(number));
        }
        if (uri != null) {
            Logger2.debugTagged("ContactResolver", "getContactNamesByPhoneNumber, uri=" + uri.toString());
        } else {
            Logger2.debugTagged("ContactResolver", "uri is null");
        }

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    uri,
                    projection,
                    null,
                    null,
                    null);
            boolean found = false;
            if (cursor != null && cursor.moveToFirst()) {
                Vector<Long> existingIDs = new Vector<Long>();
                do {
                    // One row comes back per match and a contact can appear more than once; seen
                    // ids are kept so each contact's name is added only once.
                    Long contactId = cursor.getLong(0);

                    if (existingIDs.contains(contactId)) {
                        found = false;
                    } else {
                        existingIDs.add(contactId);
                        found = true;
                    }

                    if (found) {
                        String name = cursor.getString(1);

                        // A match without a display name shows the formatted number instead and
                        // leaves namesFound unchanged.
                        if (name == null) {
                            name = ContactHelper.formatPhoneNumber(number);
                        } else {
                            namesFound = true;
                        }
                        sb.append(name);
                        sb.append(sep);
                    }
                } while (cursor.moveToNext());
            }
        } catch(Throwable exception){
            // Any Throwable from the query or the reads is logged and the builder restarts from
            // the input itself.
            Logger2.errorTagged("ContactResolver", "getContactNamesByPhoneNumber", exception);
            sb = new StringBuilder(number);
        }finally{
            if(cursor!= null){
                cursor.close();
            }
        }

        if (!TextUtils.isEmpty(sb.toString())) {
            // Drops the trailing separator: "Ann, Bob, " with ", " becomes "Ann, Bob".
            sb = new StringBuilder(sb.toString().substring(0, sb.length() - sep.length()));

            // Only results holding at least one real display name are cached; empty or number-only
            // results are queried again on the next call.
            if (namesFound) {
                contactNames.put(number, sb.toString());
            }
        }
        return sb.toString();
    }

    public final String getContactId(String number) {

        // lastKeys is filled only by storeContactKey; this method never writes it, so each miss
        // calls ContactsManager again.
        String uid = lastKeys.get(number);
        if (TextUtils.isEmpty(uid)) {
            boolean isEmail = ContactUtils.isEmailAddress(number);
            long contactId = -1;
            ContactEntry contact = ContactsManager.instance.getContact(context, number);

            if (contact != null)
                contactId = contact.contactId;
            if (contactId != -1) {
                uid = String.valueOf(contactId);
                if (!contactIds.containsKey(uid))
                    contactIds.put(number, uid);
            } else if (isEmail) {
                uid = (new StringBuffer("!")).append(number).toString();
            } else {
                uid = phoneKey(number);
            }
            // contactIds keeps the first key stored for a number; later calls do not replace it.
            if (!contactIds.containsKey(number))
                contactIds.put(number, uid);
        }

        return uid;
    }

    public final void storeContactKey(long contactId, String number, boolean email) {

        String uid = null;
        // -1 means no contact; the email flag from the caller, not a pattern check, picks between
        // the "!" address key and phoneKey.
        if (contactId == -1) {
            if (email)
                uid = (new StringBuffer("!")).append(number).toString();
            else
                uid = phoneKey(number);
        } else {
            uid = String.valueOf(contactId);
        }
        // A later call for the same number replaces the key, and getContactId returns it from then
        // on.
        lastKeys.put(number, uid);
    }

}
