/*
 * Formats phone numbers for display, reads contact photos from the Android contacts provider and
 * maps unusable sender addresses to fixed labels. formatPhoneNumber tries a North American number
 * pattern first and falls back to a layout chosen by digit count. The pattern is compiled once,
 * when the class loads. All members are static.
 */
package com.att.bl.managers.syncmanager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.att.utils.ContactUtils;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContactHelper {
    public static Pattern phoneNumberPattern;
    public static final String[] CONTACT_PROJECTION = { "_id" };

    static {
        // Group 1 is the optional +1 prefix, groups 2 to 4 are the three number blocks and group 7
        // holds extension digits. The whole input must match, and the extension is accepted but
        // left out of the formatted result.
        ContactHelper.phoneNumberPattern = Pattern.compile("(\\+?1[\\s\\-]?)?\\(?([0-9]{3})\\)?[-. ]*([0-9]{3})[-. ]*([0-9]{4})(\\s*(x|ext)\\.?\\s*([0-9]+))?");
    }

    /**
     * Format a phone number for display.
     *
     * @param phoneNumber Phone number to format
     * @return String formatted phone number
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        if (ContactUtils.isEmailAddress(phoneNumber)) {
            return phoneNumber;
        }
        if (ContactUtils.isWebMessagesAddress(phoneNumber)) {
            return phoneNumber;
        }
        final Matcher phoneNumberMatcher = ContactHelper.phoneNumberPattern.matcher(phoneNumber);
        if (phoneNumberMatcher.matches()) {
            // A found prefix is rebuilt to start with + and end with a space. For example, "(555)
            // 123-4567" has no prefix and becomes "+1 (555) 123-4567", while "1-555-123-4567"
            // keeps "1-" and becomes "+1- (555) 123-4567".
            String nationalPrefix = phoneNumberMatcher.group(1);
            if (TextUtils.isEmpty(nationalPrefix)) {
                nationalPrefix = "+1 ";
            }
            else {
                if (!nationalPrefix.startsWith("+")) {
                    nationalPrefix = "+" + nationalPrefix;
                }
                if (!nationalPrefix.endsWith(" ")) {
                    nationalPrefix = nationalPrefix + " ";
                }
            }
            final String areaCode = phoneNumberMatcher.group(2);
            final String prefix = phoneNumberMatcher.group(3);
            final String suffix = phoneNumberMatcher.group(4);
            return (areaCode == null ? "" : nationalPrefix + "(" + areaCode + ") ")
                    + (prefix == null ? "" : prefix) + "-" + (suffix != null ? suffix : "");
        }
        // The input is non-empty here, so charAt(0) cannot fail; star codes and + numbers shorter
        // than ten characters are returned unchanged.
        if (phoneNumber.charAt(0) == '*') {
            return phoneNumber;
        }
        if (phoneNumber.charAt(0) == '+' && phoneNumber.length() < 10) {
            return phoneNumber;
        }
        // This is the fallback for input the pattern rejects, and only the digits are kept. For
        // example, "12345" gives "123-45" and "555/123/4567" gives "(555)123-4567". Input with no
        // digits or more than ten is returned as it was.
        final String digits = phoneNumber.replaceAll("[^\\d]", "");
        switch (digits.length()) {
            default:
                return phoneNumber;
            case 1:
            case 2:
            case 3: {
                return digits;
            }
            case 4:
            case 5:
            case 6:
            case 7: {
                return digits.substring(0, 3) + "-" + digits.substring(3);
            }
            case 8:
            case 9:
            case 10: {
                return "(" + digits.substring(0, 3) + ")" + digits.substring(3, 6) + "-" + digits.substring(6);
            }
        }
    }

    /**
     * Load contact photo.
     *
     * @param contentResolver the content resolver
     * @param contactId the contact ID
     * @return ByteArrayInputStream photo
     */
    public static ByteArrayInputStream loadContactPhoto(final ContentResolver contentResolver, long contactId) {
        if (contactId <= 0L) {
            return null;
        }
        final Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, "contact_id = ? and mimetype = 'vnd.android.cursor.item/photo'", new String[] { String.valueOf(contactId) }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        final byte[] photoRecord = cursor.getBlob(cursor.getColumnIndex("data15"));
                        // A row with a null blob is skipped while another row follows, so the
                        // first non-null photo is returned, or null when the last row reached also
                        // has a null blob.
                        if (cursor.moveToNext() && photoRecord == null) {
                            continue;
                        }
                        ByteArrayInputStream byteArrayInputStream = null;
                        if (photoRecord != null) {
                            byteArrayInputStream = new ByteArrayInputStream(photoRecord);
                        }
                        return byteArrayInputStream;
                    } while (true);
                }
            }
            finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Null, empty, or starting with "-" or "withheld" gives "Pr:Unknown-", and
     * "insert-address-token" or a "undisclosed-recipient" prefix gives "Me:". Anything else comes
     * back unchanged. The null test runs first, so startsWith is never called on null.
     */
    public static String normalizeAddress(String address) {
        if (address != null && !address.startsWith("-") && !TextUtils.isEmpty(address) && !address.startsWith("withheld")) {
            if (address.equals("insert-address-token") || address.startsWith("undisclosed-recipient")) {
                address = "Me:";
            }
        }
        else {
            address = "Pr:Unknown-";
        }
        return address;
    }
}
