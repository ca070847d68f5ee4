/*
 * Looks up contact data through the Contacts provider and formats phone numbers for display.
 * getContactColumn runs a phone-number lookup on PhoneLookup's filter URI, and the name,
 * membership and id queries all rely on it. When no contact matches, a name falls back to the
 * formatted number. Photos are read from the Data table by contact id. The device's own number is
 * read from TelephonyManager and cached in a static field.
 */
package com.att.uinbox.syncmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.utils.ContactUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformController {
	
	private static String TAG = PlatformController.class.getSimpleName();
	
	private static final String[] PROJECTION_DISPLAY_NAME = { ContactsContract.PhoneLookup.DISPLAY_NAME };
    private static final String[] PROJECTION_ID = { ContactsContract.PhoneLookup._ID };
    /**
     * Limits the Data query to the photo rows of one contact, whose id is bound as the single
     * argument.
     */
    private static final String CONTACT_PHOTO_WHERE_CLAUSE = "contact_id = ? and mimetype = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
    
	private static String sLocalNumber;
	/**
	 * Matches an optional "+1" or "1" prefix, a three-digit area code with optional parentheses,
	 * two more digit groups separated by -, . or spaces, and an optional extension. The extension
	 * is matched but never carried into the result.
	 */
	private static Pattern US_PHONE_REGEX = Pattern.compile("(\\+?1[\\s\\-]?)?\\(?([0-9]{3})\\)?[-. ]*([0-9]{3})[-. ]*([0-9]{4})(\\s*(x|ext)\\.?\\s*([0-9]+))?");

	public static String getContactNameByNumber(Context context,String phoneNumber){
		// Null or blank input returns "", not null. A number with no matching contact returns its
		// formatted form.
		String retName = "";
		if ( (null != phoneNumber) && (0 != phoneNumber.trim().length()) ){
			retName = getContactColumn(context, phoneNumber, PROJECTION_DISPLAY_NAME, 0);
			if (null == retName){
				retName = formatPhoneNumberToString(phoneNumber);
			}
		}
		return retName;
	}
	
	public static boolean isInContactList(Context context, String senderNumber) {
		return senderNumber != null && getContactColumn(context, senderNumber, PROJECTION_DISPLAY_NAME, 0) != null;
	}
	
	public static String checkUnknownPrivateCaller(String senderNumber){
		// Null, empty, a leading "-" or "withheld" becomes "Pr:Unknown-". "insert-address-token"
		// or anything starting with "undisclosed-recipient" becomes "Me:". Anything else is
		// returned unchanged.
		if ((null == senderNumber) || (senderNumber.startsWith("-")) || (TextUtils.isEmpty(senderNumber)) || (senderNumber.startsWith("withheld"))){
			senderNumber = "Pr:Unknown-";
		}else if ((senderNumber.equals("insert-address-token")) || (senderNumber.startsWith("undisclosed-recipient"))){
			senderNumber = "Me:";
		}
		return senderNumber;
	}
	public static String formatPhoneNumberToString(String number) {
        if (TextUtils.isEmpty(number)) {
            number = "";
        } else if (ContactUtils.isEmail(number) || ContactUtils.isWebMessages(number)) {
            // the number is an email address or Web Messages address keep this email addresses or Web Messages address as is.
        } else {
            Matcher m = US_PHONE_REGEX.matcher(number);

            if (m.matches()) {
                String countryCode = m.group(1);
                // Any matched prefix, with or without '+', is written as "+1". For example, "1
                // 555.123.4567" gives "+1(555)123-4567", and "5551234567" gives "(555)123-4567".
                String cc = TextUtils.isEmpty(countryCode) ? "" : "+1";
                String end3 = m.group(2);
                String next3 = m.group(3);
                String last4 = m.group(4);
                cc += (end3 == null) ? "" : "(" + end3 + ")";
                cc += (next3 == null) ? "" : next3;
                cc += (last4 == null) ? "" : ("-" + last4);

                number = cc;
            } else if (number.charAt(0) == '*' || (number.charAt(0) == '+' && number.length() < 10)) {
                // maybe it was "*1212" or "+44..." so no formatting
            } else {
                // There was some non digit info in our input.
                // Strip out all the non digits just to be sure.
                String numberStr = number.replaceAll("[^\\d]", "");

                // The number of digits picks the layout. With 1 to 3 digits, the digits are kept
                // as they are. With 4 to 7, a dash goes after the third digit ("1234" gives
                // "123-4"). With 8 to 10, an area code is added ("12345678" gives "(123)456-78").
                // Zero digits or more than ten fall to the default and keep the original string,
                // non-digits included.
                switch (numberStr.length()) {
                    case 1:
                    case 2:
                    case 3:
                        number = numberStr;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        number = numberStr.substring(0, 3) + "-" + numberStr.substring(3);
                        break;
                    case 8:
                    case 9:
                    case 10:
                        number = "(" + numberStr.substring(0, 3) + ")" + numberStr.substring(3, 6) + "-"
                                + numberStr.substring(6);
                        break;
                    default:
                        break;
                }
            }
        }
        return number;
    }
	
	 public static long getContactId(Context context, final String phoneNumber) {
		 
			 // -1 means there was no number, no matching contact, or an _ID that does not parse as
			 // a long.
			 long ret = -1;
			 if (null != phoneNumber) {
				 String contactIdString = getContactColumn(context,phoneNumber, PROJECTION_ID, 0);
	                if (null != contactIdString) {
	                    try {
	                        ret = Long.parseLong(contactIdString);
	                    } catch (NumberFormatException e) {
	                    }
	                }
	            }
			 
	        return ret;
	       
	   }
	
	   private static String getContactColumn(Context context,String phoneNumber, String[] projection, int column) {
	        // A bad projection or column throws, unlike a lookup failure, which is logged and
	        // yields null.
	        if (projection == null || projection.length == 0) {
	            throw new IllegalArgumentException("null or empty projection");
	        }

	        if (column < 0 || column>= projection.length) {
	            throw new IndexOutOfBoundsException("Column " + column + " is out of range");
	        }

	        String ret = null;
	        if (!TextUtils.isEmpty(phoneNumber)) {
	            final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

	            Cursor cursor = null;
	            try {
	                cursor = context.getContentResolver().query(uri, projection, null, null, null);
	                // Only the first matching contact is read when several contacts share the
	                // number.
	                if (null != cursor && cursor.moveToFirst()) {
	                    int index = cursor.getColumnIndex(projection[column]);
	                    ret = cursor.getString(index);
	                }
	            } catch(Throwable t) {
	                Log.e(TAG, "getContactColumn", t);
	            } finally {
	                if (null != cursor) {
	                    cursor.close();
	                }
	            }
	        }
	        return ret;
	    }
	   
	   public static InputStream openContactPhotoByContactId(ContentResolver cr,long contactId) {
	        InputStream ret = null;
	        
	        // Ids of zero or below are never queried and give null.
	        if (0 < contactId) {
	        	Cursor cursor = cr.query(
	        		 ContactsContract.Data.CONTENT_URI,
	        		 null,
	        		 CONTACT_PHOTO_WHERE_CLAUSE,
	        		        new String[] { String.valueOf(contactId) },
	        		        null);
        	
	            try {
	                if (null != cursor) {
	                   if(cursor.moveToFirst())
	                   {
	                	   byte[] data = null;
	                	   // take the first photo row that has data
	                	   do
	                	   {
	                		   // Rows are read until one has a non-null photo blob or the cursor
	                		   // runs out. If every blob is null, the result stays null.
	                		   data = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
	                	  }
	                	   while( ((cursor.moveToNext() == true) && (data == null)));
                		   
	                		   if(data != null)
	                		   {
	                			   // The bytes are already in memory, so the cursor can be closed
	                			   // in finally while the returned stream stays usable.
	                			   ret = new ByteArrayInputStream(data); 
	                		   }
	                		   
	                	   
	                   }
	                }
	            } finally {
	                if (null != cursor) {
	                    cursor.close();
	                }
	            }
	        }

	        return ret;
	    }	
	
	public static String getLocalNumber() {
        // A null from getLine1Number is not cached, so the lookup runs again on the next call.
        if (null == sLocalNumber){
        	TelephonyManager tm = (TelephonyManager) EncoreApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);	       
        	sLocalNumber = tm.getLine1Number();
        }
        return sLocalNumber;
    }	
}
