/*
 * Static helpers that link the app's message threads to the Android contacts provider. They look
 * up contacts by phone number, e-mail or id, build display strings for senders and conversation
 * participants, normalise numbers toward E.164, and read or write a per-contact default-number
 * Data row. For one participant, checkSingleRecipient builds the name string. For several,
 * getUnformattedFullNames, sortFullNames, splitNames and the two concat methods build it, and the
 * results are memoised in three static HashMaps keyed by message or conversation id.
 * contactChanged starts a threads-table refresh plus a ContactChangedTimer thread; once a
 * 60-second sleep passes with no further keepRunning call, the timer runs updateCache to rebuild
 * those maps for every conversation.
 */
package com.att.ui.utils;

import android.Manifest.permission;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import com.att.utils.PermissionUtils;
import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.logger.Log;
import com.att.ui.data.Contact;
import com.att.ui.data.Conversation;
import com.att.ui.model.ContactsManager;
import com.att.ui.model.ConversationListManager;
import com.att.uinbox.db.ContactResolver;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.ThreadsTable;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.syncmanager.PlatformController;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All members are static, so the cache maps, the timer reference and the rebuild flag are
 * process-wide state shared by every caller and thread.
 */
public class ContactUtils {

	private static final String TAG = "ContactUtils";

	/**
	 * Section letters handed to AlphabetIndexer in getDisplayNameSectionIndexer; the fast-scroll
	 * index shows exactly these 26 sections.
	 */
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * MIME type of the Data rows that hold a contact's chosen default address: DATA1 is the
	 * number, DATA2 the phone type and DATA3 the exchange type, as written by updateDefaultNum and
	 * insertNewDefaultNum.
	 */
	private static final String DEFAULT_NUMBER_MIMETYPE = "vnd.android.cursor.item/default_number";
	/**
	 * StringTokenizer treats each character as its own delimiter, so both space and hyphen split a
	 * last name in makeUnique; "Smith-Jones" gives the tokens "Smith" and "Jones".
	 */
	private static final String LAST_NAME_DELIMITER = " -";
	/**
	 * Profile contact queried by getOwnerName for the device owner's own name.
	 */
	private static final String PROFILE_URI = "content://com.android.contacts/profile";

	public static final int NUMBER_OF_CHARS_TO_COMAPRE_CONTACT = 9;
	public static final int NUMBER_OF_CHARS_TO_SEND_MS = 10;
	/**
	 * Returned by getAvatarContactId when no usable address or numeric participant id exists, and
	 * used as the starting id in checkSingleRecipient.
	 */
	public static final long NON_EXISTING_CONTACT_ID = -1;

	/**
	 * Dash-separated forms such as "555-1234", "800-555-1234" and "1-800-555-1234" match; spaces
	 * or parentheses do not.
	 */
	public static final String REGEX_PHONE = "(\\d-)?(\\d{3}-)?\\d{3}-\\d{4}";
	
	public static final String REGEX_EMAIL = "^.+@[^\\.].*\\.[a-z]{2,}$";
	/**
	 * Accepts only digits, '+', whitespace and '-', and also the empty string; "+1 555-1234"
	 * matches, "(555) 123" does not.
	 */
	public static final String REGEX_NUM = "([0-9+\\s\\-]*)$";
	/**
	 * Same as REGEX_NUM but also allows parentheses, so "(555) 123-4567" counts as a number-like
	 * name.
	 */
	public static final String REGEX_NUM_FORMATTED = "([0-9\\s\\-()+]*)$";
	/**
	 * Addresses starting with this prefix stand for the user; name building skips them and
	 * removeMeFromRecipients drops the first one.
	 */
	public static final String ME_PREFIX = "Me:";
	/**
	 * Checked on the sender in createRecipientsList; since "Me:" also starts with "Me", this
	 * catches any sender beginning with those two letters.
	 */
	public static final String ME_PREFIX_SHORT = "Me";
	public static final String PRIVATE_NUMBER = "Private Number";
	/**
	 * Tested by isPrivateNumber; getFormattedSenderName and convertNumberToE164 test the same
	 * literal "Pr:" directly.
	 */
	public static final String PRIVATE_NUMBER_PREFIX = "Pr:";
	
	/**
	 * Prefix tested by isWithheld and, as a literal, by convertNumberToE164, which hands such
	 * values to checkUnknownPrivateCaller.
	 */
	public static final String WITHHELD = "withheld";
	/**
	 * The one debounce timer thread; contactChanged replaces it with a new instance when it is
	 * null or reports it is not running.
	 */
	private static ContactChangedTimer contactChangedTimer;
	/**
	 * True while updateCache's rebuild thread runs; it blocks a second rebuild from starting and
	 * keeps ContactChangedTimer sleeping until the rebuild ends.
	 */
	private static boolean isUpdateCacheRuning = false;

	
	/**
	 * Each call starts a fresh threads-table refresh thread, then either starts a new timer or
	 * extends the current one. A burst of calls thus yields many refresh threads but only one
	 * cache rebuild, run after a full 60-second sleep during which no further call arrived.
	 */
	public static void contactChanged() {
		Thread contactUpdateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ContactUtils.updateThreadsTableWithContacts();
			}
		});
		// Minimum priority lets the contact-resolution loop yield to the UI thread.
		contactUpdateThread.setPriority(Thread.MIN_PRIORITY);
		contactUpdateThread.start();
		
			// A new timer is created only when none exists or isRunning reports false; otherwise
			// the live one is just extended below.
			if (contactChangedTimer == null || !contactChangedTimer.isRunning()) {
			Lock l = new ReentrantLock();
			l.lock();

			Log.i("contactChangedTimer", "ContactChanged point check2");

			contactChangedTimer = new ContactChangedTimer();
			contactChangedTimer.start();
		
			l.unlock();
		}

		// Sets the timer's internal flag so its loop performs at least one more 60-second sleep
		// before it triggers the rebuild.
		contactChangedTimer.keepRunning();
	}

	/**
	 * Walks the rows returned by getThreadsWithNoContacts, resolves each stored address to a
	 * participant id through ContactResolver and writes the id back via updateThreadsTable. Any
	 * exception stops the walk and is only logged; the finally block closes the cursor on every
	 * path, including the empty-cursor return.
	 */
	public static void updateThreadsTableWithContacts() {

		Log.i(TAG, "updateThreadsTableWithContacts");

		Cursor threadCursor = null;
		try {
			ThreadsTable threadsDB = MessageStore.getInstance().getThreadsDB();
			threadCursor = threadsDB.getThreadsWithNoContacts();
			Log.i(TAG, "updateThreadsTableWithContacts - threadCursor returned");
			if ((threadCursor == null) || !threadCursor.moveToFirst()) {
				Log.i(TAG, "updateThreadsTableWithContacts - threadCursor is empty/null");
				return;
			}
			Log.i(TAG, "updateThreadsTableWithContacts - threadCursor is ok");
			do {
				String currentParticipants = threadCursor.getString(threadCursor.getColumnIndex("participants"));
				
				// A participants value holding a space is a multi-party thread whose ids are
				// space-joined, as handleMultipleRecipients builds them, so it is rebuilt from the
				// recipients and sender columns instead.
				if (currentParticipants.contains(" ")){
					handleMultipleRecipients(threadCursor);
				}
				else{
					String dbParticipant = currentParticipants;
					final String participant = ContactResolver.getInstance().getParticipantId(dbParticipant);
					Log.i(TAG, "updateThreadsTableWithContacts - participant = " + participant);
					updateThreadsTable(threadCursor, participant);
				}

			} while (threadCursor.moveToNext());

		} catch (Exception e) {
			Log.e(TAG, "updateThreadsTableWithContacts = Error: " + e.getMessage() );
		} finally {
			if (threadCursor != null) {
				threadCursor.close();				
			}
		}

	}

	/**
	 * Writes the participants column of the row at the cursor's current _id, except when the value
	 * begins with '!', in which case the row is left unchanged.
	 */
	private static void updateThreadsTable(Cursor threadCursor, String participant) {
		if (!participant.startsWith("!")){
			ThreadsTable threadsDB = MessageStore.getInstance().getThreadsDB();
			String where = "_id = " + threadCursor.getString(threadCursor.getColumnIndex("_id"));
	
			ContentValues vals = new ContentValues();
			vals.put("participants", participant);
			final int recUpdated = threadsDB.updateTable(vals, where);
			
			Log.i(TAG, "updateThreadsTable - num of records updated: " + recUpdated);
		}
	}

	/**
	 * Collects participant ids for every comma-separated recipient and the sender, skipping "Me:"
	 * entries and duplicates, then sorts them and space-joins them. The row is rewritten only when
	 * some id is not found in the current participants string. Example: ids "7", "12" and "9"
	 * become "12 7 9".
	 */
	private static void handleMultipleRecipients(Cursor threadCursor) {
		boolean contactFound = false;
		String currentParticipants = threadCursor.getString(threadCursor.getColumnIndex("participants"));
		String currentSender = threadCursor.getString(threadCursor.getColumnIndex("sender"));				
		String currentRecipients = threadCursor.getString(threadCursor.getColumnIndex("recipients"));

		ArrayList<String> participants = new ArrayList<String>();
		String participantId;
			
		// Splitting on ',' keeps each piece as stored, with no trimming, so " 555" and "555"
		// resolve separately.
		final String recipients[] = currentRecipients.split(",");
		for (String recipient : recipients) {
			if ((recipient != null) && !recipient.startsWith(ME_PREFIX)){
				participantId = ContactResolver.getInstance().getParticipantId(recipient);
				if (!participants.contains(participantId)){	
					participants.add(participantId);
					// contains() is a substring test on the whole stored string, so id "12" counts
					// as present when "112" is already there.
					if (!currentParticipants.contains(participantId)){
						contactFound = true;
					}
				}
			}
		}
		if ((currentSender != null) && !currentSender.startsWith(ME_PREFIX)){
			participantId = ContactResolver.getInstance().getParticipantId(currentSender);
			if (!participants.contains(participantId)){	
				participants.add(participantId);
				if (!currentParticipants.contains(participantId)){
					contactFound = true;
				}			
			}
		}
		// Natural String order is lexicographic, giving one stable text for the same set of ids
		// regardless of recipient order ("12" sorts before "7").
		Collections.sort( participants);
		if (contactFound){
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < participants.size(); i++) {
				sb.append(participants.get(i));
				sb.append(" ");
			}
			String newParticipants = sb.toString();
			// Drops the trailing space; the list is non-empty here because contactFound is only
			// set after an id was added.
			newParticipants = newParticipants.substring(0, newParticipants.length() - 1);
			Log.i(TAG, "updateThreadsTableWithContacts - new participants = " + participants);	
			updateThreadsTable(threadCursor, newParticipants);
		}
	}

	/**
	 * Returns null when the Intent has no "contact_uri" extra; otherwise resolves that URI.
	 */
	public static Contact getContactFromIntent(Context context, Intent intent) {
		Contact contact = null;
		String uriString = intent.getStringExtra("contact_uri");
		if (uriString != null) {
			contact = getContactFromUriString(context, uriString);
		}
		return contact;
	}

	/**
	 * Never returns null: a blank Contact comes back when the query yields no cursor or no row,
	 * and otherwise only contactId (from the _ID column) and displayName are filled from the first
	 * row.
	 */
	public static Contact getContactFromUriString(Context context, String uriString) {
		ContentResolver cr = context.getContentResolver();
		Contact contact = new Contact();
		Uri uri = Uri.parse(uriString);
		Cursor c = cr.query(uri, null, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					int index = c.getColumnIndex(ContactsContract.Data._ID);
					contact.contactId = c.getLong(index);
					index = c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
					String name = c.getString(index);
					contact.displayName = name;
				}
			} finally {
				c.close();
			}
		}
		return contact;
	}
	
	
	public static String getContactPhoneNumberByMessageType(Context context, long contactId, int messageType) {
	
		String result = null;
		
		// messageType is used as an ordinal into ConversationFilterOption.values(), so it must be
		// a valid position in that enum; any option other than the two handled here yields null.
		switch(ConversationFilterOption.values()[messageType]) {
		case ConversationFilterTypeMessage:
			result = ContactUtils.getContactPhoneNumberByPhoneType(context, 
																   contactId,
																   Phone.TYPE_MOBILE);
			Log.d("getContactPhoneNumberByMessageType", "SMS (mobile) phone number = "+result);
			
			break;
		
		case ConversationFilterTypeVoice:
			result = ContactUtils.getContactPhoneNumberByPhoneType(context, 
																   contactId, 
																   Phone.TYPE_PAGER);
			Log.d("getContactPhoneNumberByMessageType", "VoiceMessage (pager) phone number = "+result);
			
			// Voice messages prefer a pager-typed number and fall back to the mobile one when the
			// contact has none.
			if (result == null) {
				result = ContactUtils.getContactPhoneNumberByPhoneType(context, 
																	   contactId,
																	   Phone.TYPE_MOBILE);
				Log.d("getContactPhoneNumberByMessageType", "VoiceMessage (fallback mobile) phone number = "+result);
			}
			
			break;
		
		default:
			break;
		}

		return result;
	}
	
	
	/**
	 * Returns the first Phone row whose contact_id and data2 (the phone type column) match; data1
	 * holds the number. Null when no row matches or the query returns no cursor.
	 */
	public static String getContactPhoneNumberByPhoneType(Context context, long contactId, int phoneType) {
		String result = null;
		String[] queryCond = { String.valueOf(contactId), String.valueOf(phoneType) };
		Uri queryUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(queryUri, null, "contact_id = ? and data2 = ?", queryCond, null);
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					int indexNumber = cursor.getColumnIndex("data1");
					result = cursor.getString(indexNumber);
				}
			}
			finally { cursor.close(); }
		}
		return result;
	}
	
	
	/**
	 * Returns the input number itself when ContactsManager finds no contact, so callers can
	 * compare the result with the number to detect a miss.
	 */
	public static String getResolvedContactName(Context ctx, String phoneNumber) {
		String result;
	
		Contact senderContact = ContactsManager.getInstance().lookupContactByPhone(ctx, phoneNumber);
		if(senderContact != null) {
			result = senderContact.displayName;
		}
		else {
			result = phoneNumber;
		}
		
		return result;
	}

	/**
	 * Chains a contact lookup with getContactPhoneNumberByMessageType; the original number comes
	 * back whenever either step finds nothing.
	 */
	public static String getResolvedPhoneNumber(Context ctx, String phoneNumber, int messageType) {
		String result = null;
		
		Contact senderContact = ContactsManager.getInstance().lookupContactByPhone(ctx, phoneNumber);
		if(senderContact != null) {
			result = ContactUtils.getContactPhoneNumberByMessageType(ctx, senderContact.contactId, messageType);
		}
		
		if(result == null) {
			result = phoneNumber;
		}
		
		return result;
	}

	/**
	 * E-mails (per isEmail) are trimmed and lower-cased; anything else loses + ( ) . - whitespace
	 * and commas. Example: "(555) 123-4567" becomes "5551234567" and "+1 555.123" becomes
	 * "1555123". Null or empty input gives "".
	 */
	public static String getUndecoratedPhoneNumber(String phone) {
		String result;
		if (TextUtils.isEmpty(phone)) {
			result = "";
		} else if (isEmail(phone)) { 
			// don't undecorate emails
			result = phone.trim().toLowerCase();
		} else {
			// Eliminating all special chars from phone string.
			// Matching chars: + ( ) . - whitespace ,
			result = phone.replaceAll("[\\+\\(\\)\\.\\-\\s,]","");
		}
		return result;
	}

	/**
	 * replaceAll removes every hyphen in one pass, so the recursive call finds none and returns at
	 * once; "1-800-555" becomes "1800555".
	 */
	public static String removeDashes(String phoneNumber) {
		String phone;
		if (phoneNumber.contains("-")) {
			phone = phoneNumber.replaceAll("-", "");
			phone = removeDashes(phone);
		} else {
			phone = phoneNumber;
		}
		return phone;
	}
	
	// get the contact display names from the phone number(s) and/or e-mail address(es)
	public static Vector<String> getVNamesFromMessage(Context ctxt, UMessage m) {
		
		// get the list of message recipients.
		Vector<String> participants = new Vector<String>(m.recipients);
		// Vector.contains uses String.equals, so a sender that differs from a recipient only in
		// formatting is added as an extra participant.
		if (! participants.contains(m.getSender())) {
			// add the sender if it is not already a participant.
			participants.add(m.getSender());
		}
		
		// initialize the return collection of display names.
		Vector<String> names = new Vector<String>();
		
		// for each participant (phone number or e-mail address), get the contact from the address book.
		for(String s : participants) {
			// The user's own "Me:" address is never looked up, so it contributes no name.
			if(!s.startsWith(ME_PREFIX)) {
				Contact c;
				if(s.matches(REGEX_EMAIL)) {
					// look up contact by e-mail address.
					c = ContactsManager.getInstance().lookupContactByEmail(ctxt, s);
				} else {
					// for anything not an e-mail address, look up contact by phone number.
					c = ContactsManager.getInstance().lookupContactByPhone(ctxt, s);
				}
				if(c != null) {
					// contact from address book exists
					names.add(c.displayName);
					
					// further contacts matching the same address.
					Contact tempContact = c.next;
					// Follows the chain of other contacts sharing the same address, adding each
					// display name; nothing removes duplicate names across participants.
					while (tempContact != null) {
						names.add(tempContact.displayName);
						tempContact = tempContact.next;
					}
				}
			}
		}
		return names;
	}
	
	// get message sender name.
	public static FormattedSender getFormattedSenderName(Context ctxt, UMessage m, long msgId) {
	
		// Outgoing subtypes (send, completed or uncompleted call, draft) get the localized "me"
		// string. Other messages reuse a cached FormattedSender for the message id, or else
		// resolve the sender: private or empty senders get the private label, unknown ones the
		// formatted number, and contacts their first name plus a last name and phone type. Every
		// result that was not a cache hit is stored under the message id, including the outgoing
		// ones.
		FormattedSender ret = new FormattedSender();		
		// load the message from the DB when it was not passed in
		if (m == null) {
			// When the caller passes no message it is loaded by id; if it still cannot be found,
			// the empty FormattedSender is returned and toString() yields "".
			m = MessageStore.getInstance().getMessageByMessageId(msgId);
		}
		
		if (m == null) {
			Log.e(TAG, "Message not found. Msg ID: " + msgId);
		} else {
			boolean putInCach = true;
			// messages sent by the user
			if ((m.getSubType() == UMessage.MESSAGE_SUBTYPE_SEND) || 
				(m.getSubType() == UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED) || 
				(m.getSubType() == UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED) ||
				(m.getSubType() == UMessage.MESSAGE_SUBTYPE_DRAFT)){
					ret.name = ctxt.getString(R.string.senderMe);
			} else {					
				FormattedSender tmp = lookupFormattedSenderName(m.getId());
				if (tmp != null) {
					ret = tmp;
					putInCach = false;
				} else {	 
	
					String phoneNumber = m.getSender();
					
					// The "Pr:" test runs before the empty check, so the sender must be non-null
					// here.
					if (phoneNumber.startsWith("Pr:") || TextUtils.isEmpty(phoneNumber)) {
						ret.name = ctxt.getString(R.string.senderPrivate);
					} else {
						Cursor c = null;
						
						try {
							boolean isEmail = phoneNumber.matches(REGEX_EMAIL);
		
							if(isEmail) {
								c = ContactUtils.getContactInfoByEmail(ctxt, phoneNumber);
							}
							else {
								c = ContactUtils.getContactInfoByPhoneNumber(ctxt, phoneNumber);
							}
							// A null cursor means no contact matched or READ_CONTACTS is not
							// granted; the sender is then shown as a formatted number.
							if (c == null) {																																			
								ret.name = PlatformController.formatPhoneNumberToString(m.getSender());									
							}
							else {
								// The contact is fetched again through ContactsManager because the
								// split first and last names come from that Contact, while the
								// cursor only supplies the phone type.
								Contact con = null;
								if(isEmail) {
									con = ContactsManager.getInstance().lookupContactByEmail(ctxt, phoneNumber);
								}
								else {
									con = ContactsManager.getInstance().lookupContactByPhone(ctxt, phoneNumber);
								}
								// Choice order: firstName; lastName when firstName is empty;
								// displayName only when the result is still null. Example:
								// firstName "" and lastName null gives displayName.
								ret.name = con.firstName;
								if(TextUtils.isEmpty(ret.name)) {
									ret.name = con.lastName;
								}
								if (ret.name == null) {
									ret.name = con.displayName;
								}
								// A name equal to the sender's formatted number is just
								// reformatted. Otherwise the last name is appended unless the
								// chosen name already is the last name or looks like an e-mail, so
								// firstName "John" with lastName "Smith" gives "John Smith".
								if ((ret.name.matches(REGEX_NUM_FORMATTED)) && (ret.name.equals(PlatformController.formatPhoneNumberToString(phoneNumber)))) {
									ret.name = PlatformController.formatPhoneNumberToString(ret.name);
								} else if ((!ret.name.equalsIgnoreCase(con.lastName)) && (!ret.name.matches(REGEX_EMAIL))) {
									if(!TextUtils.isEmpty(con.lastName)) {
										ret.name += " "+con.lastName;
									}
									else {
										// Without a stored last name, a distinguishing piece of
										// the display name is derived by comparing it with the
										// other participants' names from the same message.
										Vector<String> names = getVNamesFromMessage(ctxt, m);
										ret.name += ContactUtils.getLastName(ret.name, con.displayName, names);
									}
								}
		
								// The type text is wrapped in parentheses here;
								// FormattedSender.toString() then skips adding another pair.
								ret.type = "(" + ContactUtils.getPhoneTypeString(ContactUtils.getPhoneType(c)) + ")";
							}
						} finally {
							if (c != null) {
								c.close();
							}
						}			
					}
				}
				// The cache key is the message id cast to int, while the lookup above passes the
				// long id.
				if (putInCach) {
					storeFormattedSenderName((int) m.getId(), ret);
				}
			}
		}
		return ret;
	}

	/**
	 * For each other participant name that starts with firstName, counts how far past "firstName "
	 * it agrees with the display name, comparing case-insensitively, and takes that span from the
	 * original display name. Example: first "John", display "John Smith", other "John Sample": i
	 * starts at 5, 'S' matches, 'm' vs 'a' stops at 6, giving "S". Returns "" when no other name
	 * shares the first name.
	 */
	private static String getLastName(String firstName, String dispName,
			Vector<String> participantNames) {
		
		String lastName = "";
		String sendName = dispName.toLowerCase();
		
		for(String s : participantNames) {
			String partName = s.toLowerCase();
			if(!partName.equals(dispName.toLowerCase())){
				if(firstName != null) {
					if(partName.startsWith(firstName.toLowerCase())) {
						int i = firstName.length() + 1;
						// Both bounds are checked so the shorter of the two names ends the
						// comparison without an index error.
						while(i < partName.length() && i < sendName.length() && partName.charAt(i) == sendName.charAt(i)) {
							i++;
						}
						// The span replaces the current result only when its end index exceeds the
						// current result's length and the display name is longer than "firstName
						// ".
						if(i > lastName.length() && (firstName.length() + 1) < dispName.length()) {
							lastName = dispName.substring(firstName.length()+1, i);
						}
					}
				}
			}
		}
		
		return lastName;		
	}

	/**
	 * Returns the Contacts row for the id already moved to its first row, or null when permission
	 * is missing, the query fails or no row matches; the caller owns and must close a non-null
	 * cursor.
	 */
	public static Cursor getContactInfo(Context context, long contactId) {
		Cursor result = null;
		if(PermissionUtils.hasPermission(permission.READ_CONTACTS)) {
			String where = ContactsContract.Contacts._ID + " = ?";
			String[] whereArgs = new String[] { String.valueOf(contactId) };
			Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(contactUri, null, where, whereArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = cursor;
				} else {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * PhoneLookup's filter URI lets the provider match the number loosely rather than by exact
	 * text. A non-null result is positioned on its first row and must be closed by the caller;
	 * query exceptions are logged and give null.
	 */
	public static Cursor getContactInfoByPhoneNumber(Context context, String phoneNum) {

		
		Log.i(TAG, "getContactInfoByPhoneNumber phoneNum=" + phoneNum);

		Cursor result = null;

        if (!PermissionUtils.hasPermission(permission.READ_CONTACTS)) return result;

		// Null or blank numbers are not queried at all.
		if(phoneNum != null && phoneNum.trim().length() != 0) {
			
			Uri phoneNumberUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNum));
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = resolver.query(phoneNumberUri, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						result = cursor;
					} else {
						cursor.close();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "getContactInfoByPhoneNumber", e);
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * The cursor must already be positioned on a row that has a DISPLAY_NAME column.
	 */
	public static String getContactDisplayName(Cursor cursor) {
		String result;
		int index = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
		result = cursor.getString(index);
		return result;
	}

	/**
	 * AlphabetIndexer reads the display-name column by index as the cursor moves, so the cursor
	 * should be sorted by that column for the sections to be correct.
	 */
	public static SectionIndexer getDisplayNameSectionIndexer(Cursor cursor) {
		SectionIndexer result;
		int index = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
		result = new AlphabetIndexer(cursor, index, ALPHABET);
		return result;
	}

	/**
	 * Labels come from the platform's system resources; "Custom" is the label passed for the
	 * custom type, because getTypeLabel only uses the label argument for that type.
	 */
	public static String getPhoneTypeString(int phoneType) {
		String result;
		Resources res = Resources.getSystem();
		result = Phone.getTypeLabel(res, phoneType, "Custom").toString();
		return result;
	}
	
	public static CharSequence getEmailTypeString(int emailType) {
		CharSequence result;
		result = Email.getTypeLabel(Resources.getSystem(), emailType, "Custom");
		return result;
	}


	/**
	 * Reads the "_id" column; on a PhoneLookup cursor, as used by checkSingleRecipient, that
	 * column is the aggregate contact id.
	 */
	public static long getContactId(Cursor cursor) {
		long id;
		String idColName = ContactsContract.Contacts._ID;
		int idIndex = cursor.getColumnIndex(idColName);
		id = cursor.getLong(idIndex);
		return id;
	}

	/**
	 * The where clause concatenates a long, so no quoting is needed. The cursor comes back
	 * unpositioned, or null without READ_CONTACTS, and the caller closes it.
	 */
	private static Cursor getContactPhones(Context ctx, long contactId, String[] projection) {
		Cursor c = null;
		if(PermissionUtils.hasPermission(permission.READ_CONTACTS)) {
			ContentResolver resolver = ctx.getContentResolver();
			Uri contactPhoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId;
			c = resolver.query(contactPhoneUri, projection, where, null, null);
		}
		return c;
	}

	/**
	 * Column order is fixed and read by position through NUMBER_INDEX, TYPE_INDEX and
	 * IS_PRIMARY_INDEX, so reordering it means changing those constants. These generic
	 * data1/data2/is_primary names also fit e-mail rows in getContactPhonesAndEmails.
	 */
	private static final String[] mTypeProjection = {
		ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.CommonDataKinds.Phone.TYPE,
		ContactsContract.CommonDataKinds.Phone.IS_PRIMARY
	};

	/**
	 * Positions within mTypeProjection; they are valid only for cursors queried with that
	 * projection.
	 */
	private static final int NUMBER_INDEX = 0;
	private static final int TYPE_INDEX = 1;
	private static final int IS_PRIMARY_INDEX = 2;
	private static Cursor getContactPhones(Context ctx, long contactId) {
		return getContactPhones(ctx, contactId, null);
	}
	
	/**
	 * Returns the intArray of getContactPhoneTypesAndNumbers, which is only assigned when the
	 * contact has at least one phone row.
	 */
	public static int[] getContactPhoneTypes(Context ctx, long contactId) {
		MutableStringIntArray phones = getContactPhoneTypesAndNumbers(ctx, contactId);
		return phones.intArray;
	}
	
	/**
	 * Builds parallel type and number arrays for a contact's phones. Empty numbers are skipped,
	 * and a row is dropped when an earlier kept number compares equal by PhoneNumberUtils.compare
	 * and has the same type. Primary rows go to the front and others go to the end, because index
	 * always equals the vector size. Example: mobile A, primary home B, work C gives [home,
	 * mobile, work].
	 */
	public static MutableStringIntArray getContactPhoneTypesAndNumbers(Context ctx, long contactId) {
		Cursor c = getContactPhones(ctx, contactId, mTypeProjection);
		
		MutableStringIntArray phoneTypes = new MutableStringIntArray();
		
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					Vector<Integer> types = new Vector<Integer>();
					Vector<String> phones = new Vector<String>();
					int index = 0;
					
					// Rows are consumed with moveToNext on every branch, including skipped
					// duplicates, so the loop always ends at after-last.
					while (c.isAfterLast() == false) {
						int type = c.getInt(TYPE_INDEX);
						int isPrimary = c.getInt(IS_PRIMARY_INDEX);
						
						String num = c.getString(NUMBER_INDEX);
						boolean found = false;
						if ((num == null) || (num.length() == 0))
							found = true;
						else {
							for (int i = 0; i < phones.size(); i++) {
								// The Integer element is unboxed for the == test, so types compare
								// by value; the same number with a different type is kept as a
								// separate entry.
								if (PhoneNumberUtils.compare(num, phones.get(i)) && (types.get(i) == type)) {
									found = true;
									break;
								}
							}
						}
						if (found) {
							c.moveToNext();
							continue;
						}
						
						// A later primary row is inserted in front of an earlier one.
						if (isPrimary != 0) {
							types.insertElementAt(type, 0);
							phones.insertElementAt(num, 0);
							index++;
						} else {
							types.insertElementAt(type, index);
							phones.insertElementAt(num, index);
							index++;
						}
						
						c.moveToNext();
					}
					
					phoneTypes.intArray = new int[types.size()];
					int i = 0;
					for (Integer type : types) {
						phoneTypes.intArray[i++] = type;
					}
					phoneTypes.strArray = phones.toArray(new String[phones.size()]);
				}
			}
			finally {
				c.close();
			}
		}
		
		return phoneTypes;
	}
	
	/**
	 * Returns -1 when the cursor has no PhoneLookup TYPE column, for example an e-mail lookup
	 * cursor; the cursor must be on a row.
	 */
	public static int getPhoneType(Cursor c) {
		int result;
		int index = c.getColumnIndex(ContactsContract.PhoneLookup.TYPE);
		if(index < 0) {
			result = -1;
		} else {
			result = c.getInt(index);
		}
		return result;
	}

	public static int getEmailType(Cursor c) {
		int result;
		int index = c.getColumnIndex(Email.TYPE);
		if(index < 0) {
			result = -1;
		} else {
			result = c.getInt(index);
		}
		return result;
	}

	/**
	 * Null cursors and cursors without the label column give ""; a present but null label value
	 * comes back as null.
	 */
	public static String getPhoneLabel(Cursor c) {
		String s;
		if(c == null) {
			s = "";
		}
		else {
			int index = c.getColumnIndex(ContactsContract.PhoneLookup.LABEL);
			if(index < 0) {
				s = "";
			} else {
				s = c.getString(index);
			}
		}
		return s;
	}

	public static String getEmailLabel(Cursor c) {
		String s;
		if(c == null) {
			s = "";
		}
		else {
			int index = c.getColumnIndex(Email.LABEL);
			if(index < 0) {
				s = "";
			} else {
				s = c.getString(index);
			}
		}
		return s;
	}

	/**
	 * Reads PhoneLookup's number column from the current row, or returns "" when that column is
	 * absent.
	 */
	public static String getPhoneNumber(Cursor c) {
		String s;
		int index = c.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);
		if(index < 0) {
			s = "";
		} else {
			s = c.getString(index);
		}
		return s;
	}

	/**
	 * Keeps text before the first space: "Mary Ann Lee" gives "Mary". A string that starts with a
	 * space (index 0) is returned whole, and null or empty gives "".
	 */
	public static String extractFirstNameFromDisplayName(String s) {
		if (TextUtils.isEmpty(s)) {
			s = "";
		} else {
			int sp = s.indexOf(' ');
			if(sp > 0) {
				s = s.substring(0, sp);
			}
		}
		return s;
	}

	/**
	 * Trims displayName and writes it back, then splits on the first two spaces. "A B" sets first
	 * "A" and last "B". "A B C" sets first "A", middle "B" and last " C", because
	 * substring(indexLast) keeps the space. Empty names leave every field untouched.
	 */
	public static void extractNamesFromDisplayName(Contact inContact) {
		if (TextUtils.isEmpty(inContact.displayName)) {
			// displayName is null or 0 length -- nothing to do.
			return;
		}
		// Remove leading and trailing whitespace from displayName.
		inContact.displayName = inContact.displayName.trim();
		// Look for whitespace between first name and rest of name.
		int indexFirst = inContact.displayName.indexOf(' ');
		if (indexFirst > 0) {
			// locate first whitespace after first name.
			inContact.firstName = inContact.displayName.substring(0, indexFirst);
			int indexLast = inContact.displayName.indexOf(' ', indexFirst + 1);
			// The search starts past the first space, so indexLast is either -1 or greater than
			// indexFirst, never 0.
			if (indexLast <= 0) {
				// displayName consist of first name and last name only.
				inContact.lastName = inContact.displayName.substring(indexFirst + 1);
			}
			else {
				// displayName contains first name, middle name and last name separated by whitespace.
				inContact.middleName = inContact.displayName.substring(indexFirst + 1, indexLast);
				inContact.lastName = inContact.displayName.substring(indexLast);
			}
		} else {
			// displayName is just one name without any whitespace.
			inContact.firstName = inContact.displayName; 
		}
	}

	/**
	 * Case-sensitive prefix test for "Pr:"; the argument must not be null.
	 */
	public static boolean isPrivateNumber(String number) {

		if (number.startsWith(PRIVATE_NUMBER_PREFIX)){
			return true;
		} else {
			return false;
		}		
	}
	
	public static boolean isWithheld(String number) {

		if (number.startsWith(WITHHELD)){
			return true;
		} else {
			return false;
		}		
	}
		
	/**
	 * Reuses the conversation's cached full-name string only when it was built from this same
	 * message; otherwise the entry is dropped and rebuilt. One participant is handled by
	 * checkSingleRecipient with phone types. Otherwise the sender is added for group messages,
	 * "Me" is removed, contacts are resolved and, for received or missed-call messages, sorted,
	 * then joined with " & ". The new string is cached either way.
	 */
	public static String getFullNamesFromMessage(Context ctxt, UMessage m){
		
		String ret;
		long convId = m.conversationId;
		RecipientsFullNames names = lookupRecipientsFullNames(convId);
		
		if (names != null){
			// A mismatch means a newer message in the conversation may have changed the
			// participants.
			if (names.msgId == m.getId()){
				ret = names.recipientsNames;
				return ret;
			} else {
				recipientsFullNamesLookup.remove(convId); // stale entry, rebuilt below
			}
		}
		
		Vector<String> participants = new Vector<String>(m.recipients);
		Vector<Contact> fullNames = new Vector<Contact>();
		
		// An empty result means several participants, or one address that matched several
		// contacts; in that second case checkSingleRecipient has already replaced the participant
		// with the bare address.
		ret = checkSingleRecipient(ctxt, participants, m.getSender(), m.getSubType(), true);
		if (!TextUtils.isEmpty(ret)){
			RecipientsFullNames newNames = new RecipientsFullNames(ret, (int)m.getId());
			storeRecipientsFullNames(convId, newNames);
			return ret;
		}		
	
		// The sender joins the list only for group messages, so a one-to-one thread lists just the
		// other party.
		if ((m.recipients.size() > 1) && !TextUtils.isEmpty(m.getSender()) && (participants.contains(m.getSender()) == false)){
			participants.add(m.getSender());
		}

		
		removeMeFromRecipients(participants);
		
		MutableInteger tmp = new MutableInteger(0);
		getUnformattedFullNames(ctxt, participants, m.getSender(), fullNames, tmp);
		
		// Only received and missed-call messages are sorted; other subtypes keep the participant
		// order.
		if ((fullNames.size() > 1) && ((m.getSubType() == UMessage.MESSAGE_SUBTYPE_RECEIVED) || (m.getSubType() == UMessage.MESSAGE_SUBTYPE_CALL_MISSED)))
			sortFullNames(fullNames, tmp);
		
		// Example: resolved contacts "Ann Lee" and "555-1234" become "Ann Lee & (formatted
		// 555-1234)".
		ret = concatFullNames(ctxt, fullNames, " & ");
		
		RecipientsFullNames newNames = new RecipientsFullNames(ret, (int)m.getId());
		storeRecipientsFullNames(convId, newNames);
		
		return ret;
	}
	
	/**
	 * Delegates with both ids so the conversation cache and the per-message sender lookup are
	 * used; the count and sender outputs are discarded.
	 */
	public static String getFirstNamesFromMessage(Context ctxt, UMessage m) {

		MutableInteger tmpInt = new MutableInteger(0);
		MutableString tmpStr = new MutableString();
		String ret = getFirstNamesFromMessage(ctxt, m.conversationId, m.getId(), m.recipients, m.getSender(), m.getSubType(), tmpInt, tmpStr);

		return ret;
	}
	
	/**
	 * Passing -1 for both ids bypasses the conversation cache and skips the per-message sender
	 * lookup.
	 */
	public static String getFirstNamesFromMessage(Context ctxt, Vector<String> recipients, String sender, int messageSubType, MutableInteger count) {

		MutableString tmpStr = new MutableString();
		String ret = getFirstNamesFromMessage(ctxt, -1, -1, recipients, sender, messageSubType, count, tmpStr);
		return ret;
	}

	/**
	 * Uses the conversation cache but no message id, so the sender name comes from the sorted
	 * names rather than getFormattedSenderName.
	 */
	public static String getFirstNamesFromMessage(Context ctxt, long convId, Vector<String> recipients, String sender, int messageSubType, MutableInteger count) {

		MutableString tmpStr = new MutableString();
		String ret = getFirstNamesFromMessage(ctxt, convId, -1, recipients, sender, messageSubType, count, tmpStr);
		return ret;
	}

	// checks for an e-mail address format.
	public static boolean isEmail(String s) {
		boolean result;
		if(s == null) {
			result = false;
		} else {
			// first try the simple e-mail address format.
			result = s.matches(REGEX_EMAIL);
			if(!result) {
				if(s.indexOf("@") > 0 && s.indexOf(".") > 0) {
					result = true;
				}
			}
		}
		return result;
	}

	public static boolean isUrl(String messagingAddress) {
		boolean result = false;
		try {
			new URL(messagingAddress);
			result = true;
		}
		catch (Exception ex) {
			
		}
		return result;
	}
	
	/**
	 * Matches either of the two localized "web messages" strings, the stored form or the displayed
	 * form.
	 */
	public static boolean isWebMessages(String addressDisplay) {
		return !TextUtils.isEmpty(addressDisplay)
				&& (addressDisplay.equals(EncoreApplication.getContext().getString(R.string.web_messages_for_db)) ||
						addressDisplay.equals(EncoreApplication.getContext().getString(R.string.web_messages_for_display)));
	}


	/**
	 * A cache hit requires a stored count above 0; it fills count and senderFirstName and returns
	 * the cached names. When there is no cached entry, one participant goes through
	 * checkSingleRecipient and counts 1. Otherwise contacts are resolved, sorted for received or
	 * missed messages, split into first names, made unique and joined as "A, B & C". The result is
	 * cached when convId >= 0.
	 */
	public static String getFirstNamesFromMessage(Context ctxt, long convId, long msgId, Vector<String> recipients, String sender, 
											int messageSubType, MutableInteger count, MutableString senderFirstName) {
		
		String ret;
		
		// A negative convId disables both the cache read here and the cache write below.
		if (convId >= 0){
			RecipientsFirstNames names = lookupRecipientsFirstNames(convId);
			if ((names != null) && (names.count > 0)){
				ret = names.recipientsNames;
				count.value = names.count;
				senderFirstName.value = names.senderName;
				// An entry cached without a sender name is replaced with one holding the resolved
				// contact name, while this call reports the raw sender.
				if(TextUtils.isEmpty(senderFirstName.value)) {
					senderFirstName.value = sender;
					// no cached sender name: cache the resolved contact name, or the number itself
					RecipientsFirstNames newNames = new RecipientsFirstNames(ret, count.value, getResolvedContactName(ctxt, sender));
					storeRecipientsFirstNames(convId, newNames);
				}
				senderFirstName.value = PlatformController.checkUnknownPrivateCaller(senderFirstName.value);
				return ret;
			}
		}
		
		
		Vector<String> participants = new Vector<String>(recipients);
		Vector<Contact> fullNames = new Vector<Contact>();
		MutableInteger senderIndex = new MutableInteger(-1);
	
		if (senderFirstName != null)
			senderFirstName.value = null;
		
		// The same single-recipient shortcut as the full-name path, but without the phone-type
		// suffix.
		ret = checkSingleRecipient(ctxt, participants, sender, messageSubType, false);
		if (!TextUtils.isEmpty(ret)){
			if(count == null) {
				count = new MutableInteger(1);
			} else {
				count.value = 1;
			}
			if (convId >= 0){
				RecipientsFirstNames names = new RecipientsFirstNames(ret, count.value, getResolvedContactName(ctxt, sender));
				storeRecipientsFirstNames(convId, names);
			}
			return ret;
		}		

		// As in getFullNamesFromMessage, the sender is added only to group messages.
		if ((recipients.size() > 1) && !TextUtils.isEmpty(sender) && (participants.contains(sender) == false)){
			participants.add(sender);
		}

		removeMeFromRecipients(participants);
		
		getUnformattedFullNames(ctxt, participants, sender, fullNames, senderIndex);

		// Counts top-level resolved contacts only; alternatives chained through next are not
		// included.
		int tmpcount = fullNames.size();
		if(null != count) { 
			count.value = tmpcount;
		}

		if ((fullNames.size() > 1) && ((messageSubType == UMessage.MESSAGE_SUBTYPE_RECEIVED) || (messageSubType == UMessage.MESSAGE_SUBTYPE_CALL_MISSED)))
			sortFullNames(fullNames, senderIndex);
		
		
		Vector<Name> firstNames = new Vector<Name>();
		// Flattens each contact and its chained alternatives into Name entries that share the
		// contact's index, then rewrites duplicate first names with last-name prefixes.
		splitNames(ctxt, fullNames, firstNames, senderIndex);
		
		// With a real message id the sender text comes from getFormattedSenderName, which also
		// caches it per message.
		if (msgId > 0){
			senderFirstName.value = getFormattedSenderName(ctxt, null, msgId).toString();
			
		} 
		else if  (tmpcount > 1) {
			// Without a message id, the sender's first name is taken from the split list via
			// senderIndex, for received or missed group messages only.
			if ((messageSubType == UMessage.MESSAGE_SUBTYPE_RECEIVED) || (messageSubType == UMessage.MESSAGE_SUBTYPE_CALL_MISSED)){
	
				if (senderFirstName != null) {
					if ((senderIndex != null) && (senderIndex.value >= 0)){
						senderFirstName.value = firstNames.get(senderIndex.value).name;
						if (senderFirstName.value.matches(REGEX_NUM_FORMATTED)){
							senderFirstName.value = PlatformController.formatPhoneNumberToString(senderFirstName.value).trim();
						}
					}
				}
			}
		}
		// Example: first names "A", "B", "C" become "A, B & C".
		ret = concatFirstNames(firstNames, ", ");
		
		if (convId >= 0){
			RecipientsFirstNames names = new RecipientsFirstNames(ret, count.value, senderFirstName.value);
			storeRecipientsFirstNames(convId, names);
		}
		return ret;
	}

	/**
	 * Unlike the message paths, this uses no cache and no single-recipient shortcut, and it sorts
	 * whenever more than one contact resolved, whatever the subtype.
	 */
	public static Vector<Contact> getContactNamesForRecipients(Context ctxt, Vector<String> recipients, String sender, MutableInteger count){
		Vector<String> participants = new Vector<String>(recipients);
		Vector<Contact> fullNames = new Vector<Contact>();
		MutableInteger senderIndex = new MutableInteger(-1);
		
		if ((recipients.size() > 1) && !TextUtils.isEmpty(sender) && (participants.contains(sender) == false)){
			participants.add(sender);
		}
		
		removeMeFromRecipients(participants);
		getUnformattedFullNames(ctxt, participants, sender, fullNames, senderIndex);

		int tmpcount = fullNames.size();
		if (null != count) {
			count.value = tmpcount;
		}

		// sortFullNames also remaps senderIndex to the sender's new position.
		if (fullNames.size() > 1)
			sortFullNames(fullNames, senderIndex);
		
		return fullNames;
	}
	
	/**
	 * Resolves each participant through lookupContactByRawString and adds the Contact.copy result
	 * to fullNames. Null entries are skipped, and "Me:" entries are skipped but advance the
	 * counter. Only the part before the first comma is used. The first address that resolves to no
	 * contact ends the loop, so later participants are not added. Contacts with the same
	 * non-negative id are added once.
	 */
	private static void getUnformattedFullNames(Context ctxt, Vector<String> participants, String sender, Vector<Contact> fullNames, MutableInteger senderIndex){
		Vector<Long> ids = new Vector<Long>();
		String[] n;
		
		int i = 0;
		
		for(String s : participants) {
			if(s == null) {
				continue;
			} else if(s.startsWith(ME_PREFIX)) {
				// The counter still advances for the user's own entry, so it keeps step with the
				// participant position.
				i++;
				continue;
			} else {			
				// An address string made only of commas splits into an empty array and ends the
				// loop.
				n = s.split(",");
				if (n.length < 1)
					break;
				Contact c = ContactsManager.getInstance().lookupContactByRawString(ctxt, n[0]);			
				if(c == null) {
					break;
				} else {
					Contact lcContact = Contact.copy(c);
					if(TextUtils.isEmpty(lcContact.displayName)) {
						lcContact.displayName = n[0];
					}
										
					long cId = lcContact.contactId;
					boolean needAdd = false;
					// A negative id marks a number with no address-book contact; such entries are
					// always added because they cannot be de-duplicated by id.
					if (cId >= 0) {
						
						int[] types = ContactUtils.getContactPhoneTypes(ctxt, lcContact.contactId);
						if(types == null) {
							lcContact.phoneType = -1;
						} 
						if (types != null && types.length < 1) {
							lcContact.phoneType = -1;
						}

						// Recording the id lets a later participant, or a chained alternative
						// below, that maps to the same contact be recognised as a repeat.
						Long l = cId;
						if (!ids.contains(l)){
							ids.add(l);
							needAdd = true;
						}	
					} else {
						needAdd = true;
					}

					if (needAdd){
						fullNames.add(lcContact);
						
						// senderIndex takes the running counter when the added entry's address
						// equals the sender; only non-sender entries advance the counter.
						if (n[0].equals(sender)) {
							senderIndex.value = i;
						} else {
							i++;
						}

						// Walks the other contacts sharing this address. The first sighting of an
						// id records it, and for named contacts clears phoneType when the contact
						// has no phone types or exactly one. A repeated id is blanked so
						// splitNames and concatFullNames skip it.
						c = lcContact.next;
						while(c != null) {
							long tmpContactId = c.contactId;
							if (!ids.contains(tmpContactId)){
								ids.add(tmpContactId);
								String name = c.displayName.trim();
								if (!name.matches(REGEX_NUM) && !name.matches(REGEX_EMAIL)){
									int[] phoneTypes = ContactUtils.getContactPhoneTypes(ctxt, c.contactId);
									if(phoneTypes == null) {
										c.phoneType = -1;
									}
									if(phoneTypes != null && phoneTypes.length == 1) {
										c.phoneType = -1;
									}
								}
							} else {
								c.displayName = ""; // duplicate contact, don't show its name again
								c.firstName = null;
								c.lastName = null;
								c.phoneType = -1;
							}
							c = c.next;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Splits the contacts into three groups: named contacts keyed as "Last Middle First" (or the
	 * display name when either name part is missing), number-like names, and e-mails. Only the
	 * named group is sorted; the other two follow in their original order. senderIndex is remapped
	 * to the sender's new slot, or -1 if absent. Example: "John Smith", "555-1234", "Ann Lee"
	 * become "Ann Lee", "John Smith", "555-1234".
	 */
	private static void sortFullNames(Vector<Contact> fullNames, MutableInteger senderIndex){
		int i;
		String s;

		ArrayList<Name> reverseFullNamesArray = new ArrayList<Name>();
		ArrayList<Name> phoneNumbersArray = new ArrayList<Name>();
		ArrayList<Name> emailsArray = new ArrayList<Name>();
		Contact c;
		 
		// The e-mail test runs first, so an address is never treated as a number-like name.
		for (i = 0; i < fullNames.size(); i++){
			c = fullNames.get(i);
			if (c.displayName.matches(REGEX_EMAIL)){
				s = c.displayName;
				emailsArray.add(new Name(s, i, ""));
			}
			else if (c.displayName.matches(REGEX_NUM_FORMATTED) ){
					s = c.displayName;
					phoneNumbersArray.add(new Name(s, i, "")); 
			}
			else{
				if (c.firstName != null && c.lastName != null){
					s =  c.lastName + " ";
					if (c.middleName != null)
						s += c.middleName + " ";
					s += c.firstName;					
				}
				else{
					s =  c.displayName;
				}
				reverseFullNamesArray.add(new Name(s, i, ""));
			}
		}
		
		Vector<Contact> tmpFullNames = new Vector<Contact>();
		int sIndex = -1;
		
		if (reverseFullNamesArray.size() > 0) {
			Name[] namesArray = new Name[reverseFullNamesArray.size()];
			
			for(i = 0; i < reverseFullNamesArray.size(); i++){					 
				namesArray[i] = reverseFullNamesArray.get(i);
			}
			// Arrays.sort on objects is stable and uses Name.compareTo, a case-sensitive String
			// comparison, so "adams" sorts after "Zed" and equal keys keep their input order.
			Arrays.sort(namesArray);
			for(i = 0; i < namesArray.length; i++){
				tmpFullNames.add(fullNames.get(namesArray[i].index));
				if (senderIndex.value == namesArray[i].index)
					sIndex = tmpFullNames.size()-1;	
			}
		}

		for(i = 0; i < phoneNumbersArray.size(); i++){
			tmpFullNames.add(fullNames.get(phoneNumbersArray.get(i).index));
			if (senderIndex.value == phoneNumbersArray.get(i).index)
				sIndex = tmpFullNames.size()-1;
		}

		for(i = 0; i < emailsArray.size(); i++){
			tmpFullNames.add(fullNames.get(emailsArray.get(i).index));
			if (senderIndex.value == emailsArray.get(i).index)
				sIndex = tmpFullNames.size()-1;
		}
		
		// sIndex stays -1 when the old senderIndex matched no entry, including when it was already
		// -1.
		senderIndex.value = sIndex;
		
		fullNames.clear();
		fullNames.addAll(tmpFullNames);
	}
	
	/**
	 * One contact with no alternatives yields a single Name using first and last names, or the
	 * whole display name when either part is empty. Otherwise each contact adds a Name, followed
	 * by Names for its non-blank chained alternatives under the same index, and senderIndex is
	 * moved to the flattened position. Duplicate first names are then made unique.
	 */
	private static void splitNames(Context ctxt, Vector<Contact> fullNames, Vector<Name> firstNames, MutableInteger senderIndex){
		Vector<Name> lastNames = new Vector<Name>();

		Name firstName = null;
		Name lastName = null;
		Contact c;
		
		// The single-contact shortcut skips the duplicate check because only one name exists; the
		// inner next == null test repeats the outer condition.
		if ((fullNames.size() == 1) && (fullNames.get(0).next == null)){
			c = fullNames.get(0);
			if(c.next == null) {
				if (TextUtils.isEmpty(c.firstName) || TextUtils.isEmpty(c.lastName)){
					firstName = new Name(c.displayName, 0, "");
					lastName = new Name("", 0, "");	
				}
				else{
					firstName = new Name(c.firstName, 0, "");
					lastName = new Name(c.lastName, 0, "");			
				}	
			}
			firstNames.add(firstName);
			lastNames.add(lastName);					
		}
		else{
			int i;
			// The original senderIndex is saved because senderIndex.value is overwritten inside
			// the loop with the flattened position.
			int sender = senderIndex.value;
			for (i = 0; i < fullNames.size(); i++){
				
				c = fullNames.get(i); 
				if (TextUtils.isEmpty(c.firstName) || TextUtils.isEmpty(c.lastName)){
					firstName = new Name(c.displayName, i, "");
					lastName = new Name("", i, "");
				}
				else{
					firstName = new Name(c.firstName, i, "");
					lastName = new Name(c.lastName, i, "");
				}
				firstNames.add(firstName);
				lastNames.add(lastName);		

				if (sender == i)
					senderIndex.value = firstNames.size()-1;							
			
				// Alternatives blanked by getUnformattedFullNames have empty names and are
				// skipped, so they add no entry.
				c = c.next;
				while(c != null) {
					firstName = null;
					lastName = null;
					// lastNames is filled in parallel with firstNames, which makeUnique relies on
					// when it indexes both by the same position.
					if (TextUtils.isEmpty(c.firstName) || TextUtils.isEmpty(c.lastName)){
						if (!TextUtils.isEmpty(c.displayName)){
							firstName = new Name(c.displayName, i, "");
							lastName = new Name("", i, "");
						}			
					} else {
						firstName = new Name(c.firstName, i, "");
						lastName = new Name(c.lastName, i, "");
					}
					if (firstName != null && lastName != null){          	
						firstNames.add(firstName);
						lastNames.add(lastName);
					}
					c = c.next;
				}
			}	

			// lastNames is local and only feeds the duplicate check; firstNames is the real
			// output.
			if (firstNames.size() > 1)
				checkDuplicatFirstNames(firstNames, lastNames);
		}
	}
	
	/**
	 * Each contact contributes its trimmed display name. Number-like names are formatted; other
	 * non-e-mail names get " (type)" when phoneType > 0. A contact with non-blank chained
	 * alternatives becomes "altN,...,alt1 or primary". Example: "John Smith" with a mobile type
	 * and a typeless alternative "John S." gives "John S. or John Smith (Mobile)". Entries are
	 * joined by the separator.
	 */
	private static String concatFullNames(Context ctxt, Vector<Contact> names, String separator){
		String ret = "";
		String tmp;
		String s;
		int i;
		Contact c;

		for(i = 0; i < names.size(); i++){
			s = names.get(i).displayName.trim(); 
			// REGEX_NUM has no parentheses, so an already formatted "(555) 123" is not reformatted
			// here.
			if (s.matches(REGEX_NUM))
				s = PlatformController.formatPhoneNumberToString(s).trim();
			else if (!s.matches(REGEX_EMAIL) && (names.get(i).phoneType > 0))
				s += " (" + getPhoneTypeString(names.get(i).phoneType) + ")";
			
			if (names.get(i).next == null){
				ret = ret + s + separator;		
				continue;
			}			
			
			// Leading blank alternatives, which getUnformattedFullNames creates for repeated
			// contacts, are skipped; if all are blank the contact is shown alone.
			c = names.get(i).next;
			while(c != null) {
				if (!TextUtils.isEmpty(c.displayName))
					break;
				c = c.next;
			} 
			
			if (c == null){
				ret = ret + s + separator;		
				continue;
			}
			
			tmp = c.displayName.trim();
			if (tmp.matches(REGEX_NUM))
				tmp = PlatformController.formatPhoneNumberToString(s).trim();
			else if (!tmp.matches(REGEX_EMAIL) && (c.phoneType != -1))
				tmp += " (" + getPhoneTypeString(c.phoneType) + ")";
			
			// The first alternative is placed before the primary name with " or ", and each later
			// alternative is prepended with a comma, so the newest alternative ends up first.
			tmp += " or " + s;
			c = c.next;
			while(c != null) {
			 s = c.displayName.trim(); 
	          if (!TextUtils.isEmpty(s)){
					if (s.matches(REGEX_NUM))
						s = PlatformController.formatPhoneNumberToString(s).trim();
					else if (!s.matches(REGEX_EMAIL) && (c.phoneType != -1))
						tmp += " (" + getPhoneTypeString(c.phoneType) + ")";
					tmp = s + "," + tmp;          	
	          }
	          c = c.next;
			}

			ret = ret + tmp + separator;		
		}	
		
		// Strips the trailing separator; an empty result stays "".
		if(ret.length() > separator.length()) {
			ret = ret.substring(0,ret.length() - separator.length());
		}
		return ret;
	}
	
	/**
	 * Formats number-like names and groups consecutive entries that share a contact index into
	 * "alts or first". It joins groups with the separator, then turns the last separator into " &
	 * ". A null entry empties the result. Example: "A", "B", "C" give "A, B, C" and then "A, B &
	 * C".
	 */
	private static String concatFirstNames(Vector<Name> names, String separator){
		String ret = "";
		String s = "";
		String tmp;
		int i, j;
		int currIndex;
		
		for (i = 0; i < names.size(); i++){
			// A null Name would come from splitNames' single-contact path; it clears everything
			// built so far and stops.
			if (names.get(i) == null){
				ret = "";
				break;
			}
			
			s = names.get(i).name.trim();
			currIndex = names.get(i).index;

			if (s.matches(REGEX_NUM))
				s = PlatformController.formatPhoneNumberToString(s).trim();
			
			if (i + 1 >= names.size()){
				ret = ret + s + separator;
				continue;				
			}
			// Entries from different contacts are appended directly; only a following entry with
			// the same index starts an "or" group.
			if (names.get(i+1).index != currIndex){
				ret = ret + s + separator;
				continue;				
			}
			
			i++;
			tmp = names.get(i).name.trim();
			// Names built by splitNames and makeUnique carry "" as phoneType, so for them this
			// adds nothing.
			tmp = tmp + names.get(i).phoneType;
			if (tmp.matches(REGEX_NUM))
				tmp = PlatformController.formatPhoneNumberToString(s).trim();
			
			tmp = tmp + " or " + s;
			j = i + 1;
			// The extra alternatives of the same contact are prepended with a comma, and i jumps
			// past them below so they are not visited again.
			while ((j < names.size()) && (names.get(j).index == currIndex)){
				s = names.get(j).name.trim();
				if (s.matches(REGEX_NUM))
					s = PlatformController.formatPhoneNumberToString(s).trim();
				tmp = s + "," + tmp;
				j++;
			}
			
			i = j -1;	
			
			ret = ret + tmp + separator;
		}
		
		if(ret.length() > separator.length()) {
			ret = ret.substring(0,ret.length() - separator.length());
		}
		
		// Only the last occurrence of the separator is replaced, so with ", " a name containing ",
		// " in the final position would be split there instead.
		i = ret.lastIndexOf(separator);
		if (i >= 0){
			ret = ret.substring(0, i).trim() + " & " + ret.substring(i+separator.length());
		}
		return ret;
	}
	
	/**
	 * For each position, findNames collects the later entries whose first name is equal ignoring
	 * case, and makeUnique rewrites the whole group. The index array is reset to -1 before the
	 * next position, and later comparisons see the already rewritten, longer names.
	 */
	private static void checkDuplicatFirstNames(Vector<Name> firstNames, Vector<Name> lastNames){

		int[] identicalNamesIndices = new int[firstNames.size() ];
		int i;
		int count;
				
		Arrays.fill(identicalNamesIndices, -1);
		
		for (i = 0; i < firstNames.size()-1; i++){
			count = findNames(firstNames.get(i).name, firstNames, i+1, identicalNamesIndices);
			if (count > 0)
				makeUnique(identicalNamesIndices, count, firstNames, lastNames);

			Arrays.fill(identicalNamesIndices, -1);
		}
	}

	/**
	 * Slot 0 is reserved for the name at startIndex - 1 and matches fill from slot 1, so the
	 * returned count includes that name; 0 means no duplicate. Example: [Ann, Bob, ann] with
	 * startIndex 1 sets slot 1 to 2, slot 0 to 0, and returns 2.
	 */
	private static int findNames(String name, Vector<Name> firstNames, int startIndex, int[] identicalNamesIndices){
		int i;
		int count = 1;
		
		for (i = startIndex; i < firstNames.size(); i++){
			if (name.compareToIgnoreCase(firstNames.get(i).name) == 0)
				identicalNamesIndices[count++] = i;
		}
	
		// Slot 0 is written only when a match exists, leaving the -1 fill otherwise.
		if (count > 1)
			identicalNamesIndices[0] = startIndex - 1;
		else
			count = 0;
		
		return count;
	}

	/**
	 * Splits each duplicate's last name on spaces and hyphens, starts with the first letter of
	 * each token joined by "-", and lengthens the prefixes one character at a time while any two
	 * results are equal ignoring case. Growth stops at the longest token length even if ties
	 * remain. Names become "First Prefix". Example: "Jo Lee" and "Jo Long" go from "L"/"L" to
	 * "Le"/"Lo".
	 */
	private static void makeUnique(int[] identicalNamesIndices, int count, Vector<Name> firstNames, Vector<Name> lastNames){
		
		int lastNamesMax = lastNames.size();
		String lastName;
		String[] uniqueNames = new String[count];
		MutableStringIntArray[] lastNamesArray = new MutableStringIntArray[count];
		boolean allUnique = false;
		boolean foundEqual;
		int i, j, index, k, len;
		int numTokens = 0;
		int numCharsToTake;
		int currIndex;
		int maxLenLastName = 0;
		StringBuilder uniqueNameBuf;
		StringTokenizer st; 

		numCharsToTake = 0;
		for (i = 0; i < count; i++){
			currIndex = identicalNamesIndices[i];
			lastName = null;
			if (currIndex < lastNamesMax)
				lastName = lastNames.get(currIndex).name;
			numTokens = 0;
			lastNamesArray[i] = new MutableStringIntArray();
			if (!TextUtils.isEmpty(lastName)){
				// A last name made only of delimiters yields zero tokens and a zero-length array,
				// which calcUniqeLastName turns into "".
				st = new StringTokenizer(lastName, LAST_NAME_DELIMITER);
				numTokens = st.countTokens();
				lastNamesArray[i].strArray = new String[numTokens];
				if (numTokens > 1){
					k = 0;
					while(st.hasMoreTokens()){
						lastNamesArray[i].strArray[k++] = st.nextToken();
					}
				}
				else{
					lastNamesArray[i].strArray[0] = lastName;
				}
				
				for (k = 0; k < numTokens; k++){
					len = lastNamesArray[i].strArray[k].length();
					if (len > maxLenLastName)
						maxLenLastName = len;
				}
			}
			
			// numCharsToTake 0 takes the first character of each token.
			uniqueNames[i] = calcUniqeLastName(numTokens, lastNamesArray[i].strArray, numCharsToTake);
			
		}
		// From here each retry takes one more character than the previous attempt.
		numCharsToTake++;
		
		while (!allUnique){
			foundEqual = false;
			for (i = 0; i < count-1; i++){
				lastName = uniqueNames[i];
				for (j = i+1; j < count; j++){
					if (lastName.compareToIgnoreCase(uniqueNames[j]) == 0){
						foundEqual = true;
						break;
					}
				}
				if (foundEqual)
					break;
			}
			
				
			if (!foundEqual){
				allUnique = true;
				continue;
			}
				
			// maxLenLastName caps the retries, so identical last names end the loop with their
			// full text instead of looping forever.
			if (numCharsToTake >= maxLenLastName)
				allUnique = true;
			else{
				for (i = 0; i < count; i++){
				
					numTokens = 0;
					if (lastNamesArray[i].strArray != null){
						numTokens = lastNamesArray[i].strArray.length;
					}
					uniqueNames[i] = calcUniqeLastName(numTokens, lastNamesArray[i].strArray, numCharsToTake);
					
				}
			}
			numCharsToTake++;
		}				

		// An empty prefix, from a missing last name, leaves the first name unchanged for that
		// entry.
		for (i = 0; i < count; i++){
			index = identicalNamesIndices[i];
			
			uniqueNameBuf = new StringBuilder();
			
			if (!TextUtils.isEmpty(uniqueNames[i])){
				uniqueNameBuf.append(firstNames.get(index).name);
				uniqueNameBuf.append(" ");
				uniqueNameBuf.append(uniqueNames[i]);
			}
			else{
				uniqueNameBuf.append(firstNames.get(index).name);
			}
				
			firstNames.set(index, new Name(uniqueNameBuf.toString(), firstNames.get(index).index, ""));  
		}
	}

	/**
	 * Takes numCharsToTake + 1 characters of each token, or the whole token when it is not longer
	 * than numCharsToTake, and joins the pieces with "-". Example: tokens "Smith" and "Jones" with
	 * 0 give "S-J"; zero tokens give "".
	 */
	private static String calcUniqeLastName(int numTokens, String[] lastNamesStrArray, int numCharsToTake){
		int len, k;
		StringBuilder uniqueNameBuf = new StringBuilder();
		
		if (numTokens == 0){
			uniqueNameBuf.append("");
		}
		else if (numTokens == 1){

			len = lastNamesStrArray[0].length();
			// When len equals numCharsToTake + 1 or less, the whole token is used, so the
			// substring never runs past the end.
			uniqueNameBuf.append(lastNamesStrArray[0].substring(0, (len > numCharsToTake)? numCharsToTake+1: len));
		}
		else{
			for (k = 0; k < numTokens; k++){
				len = lastNamesStrArray[k].length();
				uniqueNameBuf
						.append(lastNamesStrArray[k].substring(0, (len > numCharsToTake)? numCharsToTake+1: len))
						.append("-");
			}
			
			// Removes the hyphen appended after the last token.
			k = uniqueNameBuf.toString().lastIndexOf('-');
			if (k >= 0)
				uniqueNameBuf = new StringBuilder(uniqueNameBuf.toString().substring(0, k));
		}
			
		return uniqueNameBuf.toString();
	}

	/**
	 * Acts only when exactly one participant exists and returns "" otherwise. Outgoing subtypes
	 * use that participant (the part before its first comma); other subtypes use the sender.
	 * Private, withheld or empty addresses give the private-number string. No match gives the
	 * formatted number. One matching row records the contact id and returns the display name.
	 * Several matches put the bare address in the list and return "".
	 */
	public static String checkSingleRecipient (Context ctxt, Vector<String> participants, String sender, int subtype, boolean getPhoneType){
		
		if ((participants == null) || (participants.size() == 0))
			return "";
		
		String n = "";
		String ret = "";
		
		// Zero or several participants fall through and return "", which sends callers to the
		// multi-contact path.
		if (participants.size() == 1) {
	
			switch (subtype) {
			case UMessage.MESSAGE_SUBTYPE_SEND:
			case UMessage.MESSAGE_SUBTYPE_DRAFT:
			case UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS:
			case UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED:
			case UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED:
			case UMessage.MESSAGE_SUBTYPE_RETRIEVE_SENT_MESSAGE_IN_PROGRESS:
				String[] numArr = participants.elementAt(0).split(",");
				
				// split drops trailing empty strings, so only an entry made of commas alone, such
				// as ",", gives an empty array here.
				if (numArr.length < 1)
					return "";
					
				n = numArr[0];
				break;
			default: 
				n = sender;							
			}
			
			// The prefix tests run before the empty check, so n must not be null here.
			if (isPrivateNumber (n) || isWithheld (n) || TextUtils.isEmpty(n))
				return ctxt.getString(R.string.privateNumber);
 	
			boolean isEmail = n.matches(REGEX_EMAIL);
			Log.i(TAG, "isEmail " + isEmail+" for n="+n);
			Cursor c;
			if(isEmail) {
				c = getContactInfoByEmail(ctxt, n);
			}
			else {
				c = getContactInfoByPhoneNumber(ctxt, n);
			}
			try
			{
				// The -1 stored in ContactResolver records that this address has no contact.
				if (c == null) {																																			
					ret = PlatformController.formatPhoneNumberToString(n);
					ContactResolver.getInstance().updateContactIdToParticipant( -1, n, isEmail);
				} else if (c.getCount() == 1) {
					long l = ContactUtils.NON_EXISTING_CONTACT_ID;
					
					if (isEmail) {
						// E-mail lookup rows carry the owner in CONTACT_ID, while PhoneLookup rows
						// use _ID for the contact id, hence the two branches.
						int i = c.getColumnIndex(Email.CONTACT_ID);							
						l = c.getLong(i);							
					} else {						
						l = getContactId(c);
					}
					Log.i(TAG, "checkSingleRecipient contactId=" + l);						
					
							ContactResolver.getInstance().updateContactIdToParticipant(l, 
									n, isEmail);

							ret = getContactDisplayName(c);
							if (getPhoneType) {
								int[] cTypes = getContactPhoneTypes(ctxt,
										getContactId(c));
								// The phone type is shown only when the contact has more than one
								// phone type, since with one type it adds nothing.
								if (cTypes != null && cTypes.length > 1)
									ret = ret + " (" + getPhoneTypeString( getPhoneType(c)) + ")";
							}
							// A contact whose display name is just a number is shown in the
							// formatted phone style.
							if (ret.matches(REGEX_NUM_FORMATTED) )																					
								ret = PlatformController.formatPhoneNumberToString(ret);					
					
				} else {
					// more than one matching contact: keep the bare number
					participants.set(0, n);					
					
				}   
				
			} finally {
				if (c != null) {
					c.close();
				}
			}	

		}
		
		return ret;
	}
	
	/**
	 * Email.CONTENT_LOOKUP_URI filters by address. A non-null result is already on its first row
	 * and must be closed by the caller; null means no permission, no cursor or no match.
	 */
	public static Cursor getContactInfoByEmail(Context context, String emailAddr) {
		Cursor result = null;
		if(PermissionUtils.hasPermission(permission.READ_CONTACTS)) {
			Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(emailAddr));
			Cursor emailCur = context.getContentResolver().query(uri, null, null, null, null);
			if( emailCur != null ) {
				if( emailCur.moveToFirst() == false ) {
					emailCur.close();
				} else {
					result = emailCur;
				}
			}
		}
		return result;
	}
	
	/**
	 * Phone.CONTACT_ID and Email.CONTACT_ID name the same "contact_id" column, so the read works
	 * on the e-mail cursor; -1 means no match.
	 */
	public static long getContactIDByEmail(Context context, String emailAddr) {		
		Cursor pCur = getContactInfoByEmail(context, emailAddr);
		
		long id = -1;
		
		if (pCur != null) {
			try{
				if( pCur.moveToFirst() ){
					id = pCur.getLong(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				}
			} finally {
				pCur.close();
			}	
		}
		
		return id;
	}
	
	/**
	 * Reads Email.DATA, the address, from the cursor's current row.
	 */
	public static String getContactEmail(Cursor cursor) {
		String result;
		int index = cursor.getColumnIndex(Email.DATA);
		result = cursor.getString(index);
		return result;
	}

	
	/**
	 * Returns the contact's e-mail rows on the first row, or null without permission or without
	 * rows; the caller closes it.
	 */
	private static Cursor getContactEmailInfo(Context context, long contactId, String[] projection) {
		Cursor result = null;
		if(PermissionUtils.hasPermission(permission.READ_CONTACTS)) {
			Uri uri = Email.CONTENT_URI;
			String where = Email.CONTACT_ID + " = ?";
			String[] whereArgs = new String[] { String.valueOf(contactId) }; 
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(uri, projection, where, whereArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = cursor;
				} else {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Queries every column of the contact's e-mail rows.
	 */
	public static Cursor getContactEmailInfo(Context context, long contactId) {
		return getContactEmailInfo(context, contactId, null);
	}
	
	/**
	 * Drops "Me:" entries, remembering the last one, and appends the sender unless it starts with
	 * "Me". When nothing remains, it returns the remembered entry without its prefix, or an empty
	 * array when there was none. Example: ["Me:+1555", "+1666"] with sender "+1777" gives
	 * ["+1666", "+1777"], or ["+1666,+1777"] when combineAsList is set.
	 */
	public static String[] createRecipientsList(String[] rcp, String sender, boolean combineAsList) {
		// Process recipients list.
		final Vector<String> rcpVect = new Vector<String>();
		String meRecipient = null;
		for (int i = 0; i < rcp.length; i++) {
			if (!rcp[i].startsWith(ME_PREFIX)) {
				rcpVect.add(rcp[i]);
			} else {
				meRecipient = rcp[i];
			}
		}
		// Adding sender to recipients list.
		if (sender != null && !sender.startsWith(ME_PREFIX) && !sender.startsWith(ME_PREFIX_SHORT)) { 
			// No de-duplication is done, so a sender that is also a recipient appears twice.
			rcpVect.add(sender);
		}
		// The list can exceed the input length only when the sender was added on top of all
		// recipients, and then the inputs are logged.
		if (rcpVect.size() > rcp.length) {
			for (int i = 0; i < rcp.length; i++) {
				Log.e(TAG, rcp[i]);
			}
			Log.e(TAG, sender);
		}
		
		// A thread between the user and themselves keeps the user's own address so it still has a
		// participant.
		if (rcpVect.size() == 0) {
			Log.e(TAG, "Me-to-Me thread detected");
			for (int i = 0; i < rcp.length; i++) {
				Log.e(TAG, rcp[i]);
			}
			Log.e(TAG, sender);
			
			if (meRecipient == null)
				return new String[0];
			
			rcpVect.add(meRecipient.substring(ME_PREFIX.length()));
		}
		
		String[] res = null;
		
		// optionally join all recipients into a single comma separated entry
		if (combineAsList) {
			// A single comma-joined entry matches the format that getUnformattedFullNames and
			// checkSingleRecipient split on ','.
			StringBuffer buf = new StringBuffer();
			for( int i=0; i < rcpVect.size(); i++ ) {
				String entry = rcpVect.get(i);
				if( i!=0 ) {
					buf.append(",");
				}
				buf.append(entry);
			}
			res = new String[] { buf.toString() };
		} else {
			res = new String[rcpVect.size()];
			rcpVect.toArray(res);
		}
		return res;
	}

	/**
	 * Resolves the raw address to a contact and returns that contact's stored default number or
	 * e-mail; null context, null or empty input, or no matching contact return the input
	 * unchanged.
	 */
	public static String getDefaultReplyNum(Context ctx, String dr) {
		String result = dr;
		if(ctx != null && dr != null && TextUtils.isEmpty(dr) == false) {
			// user supplied reciepient.
			Contact rc = ContactsManager.getInstance().lookupContactByRawString(ctx, dr);
			if(rc != null) {
				// matching contact found
				result = getDefaultReplyNum(ctx, rc.contactId, dr);
			}
		}
		return result;
	}
	
	/**
	 * Only positive contact ids are looked up; a phone number wins over an e-mail when the default
	 * Contact has both.
	 */
	public static String getDefaultReplyNum(Context ctx, long contactId, String defaultReplyNum) {
		String result = defaultReplyNum;
		if (contactId > 0) {
			Contact dn = getDefaultNum(ctx, contactId);
			if(dn != null) {
				if(dn.phoneNumber != null) {
					result = dn.phoneNumber;
				} else if(dn.email != null) {
					result = dn.email;
				}	
			}
		}
		return result;
	}

	/**
	 * Reads the contact's default-number Data row. Several rows are all deleted and the lookup
	 * restarts. With no row, it falls back to getDefaultPhoneType (mobile, then first home, then
	 * first other) and finally to the first e-mail. Dashes are stripped from the number, a type
	 * below 1 is re-derived by PhoneLookup, and a type-0 default with no label is deleted and
	 * recomputed.
	 */
	public static Contact getDefaultNum(Context ctx, long contactId) {
		Contact result = null;
		String[] projection = new String[] { Data.DATA1, Phone.DATA2, Data.DATA3, Data.DATA3 };
		String selection = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "='" + DEFAULT_NUMBER_MIMETYPE + "'";
		String[] args = new String[] { String.valueOf(contactId) };
		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, args, null);
		if (cursor != null) {
			try {
				// The row count is checked before moveToFirst; after the delete, the recursive
				// call sees no stored rows and takes the fallback path.
				if(cursor.getCount() > 1) {
					int rowDeleted = deleteDefaultNo( ctx, contactId);
					if (rowDeleted > 0) {
						return getDefaultNum(ctx, contactId);
					}
				}
				// The fallback cursor from getDefaultPhoneType is already on its chosen row, which
				// the reads below use.
				if(cursor.moveToFirst() == false) {
					cursor.close();
					cursor = getDefaultPhoneType( ctx, contactId);
					if(cursor == null) {
						result = getDefaultEmailType( ctx, contactId);
						return result;
					}
				}
				
				result = new Contact();
				int index = cursor.getColumnIndex(Data.DATA1);
				result.phoneNumber = cursor.getString(index);
				// Stored and fallback numbers lose their dashes, so "555-1234" is returned as
				// "5551234".
				result.phoneNumber = result.phoneNumber.replace("-","");
				
				index = cursor.getColumnIndex(Phone.DATA2);
				result.phoneType = cursor.getInt(index);
				
				index = cursor.getColumnIndex(Data.DATA3);
				if (index <= 0) {
					result.exchangeType = 0; // assume none set
					Log.e(TAG, "missing exchange type contact.phoneNumber=" + result.phoneNumber);
				}
				else {					
					result.exchangeType = cursor.getInt(index);
				}
				// Types 0 and below, or a missing type, are replaced by the type PhoneLookup
				// reports for the number, which is 0 when nothing matches.
				if (result.phoneType < 1){
					result.phoneType = getPhoneType(ctx, result.phoneNumber);
				}
				
				// deleteDefaultNo returns 0 when no stored row exists, so a fallback result with
				// type 0 does not recurse.
				if (result.phoneType == 0 && TextUtils.isEmpty(result.label)) {
					int rowDeleted = deleteDefaultNo ( ctx, contactId);
					if (rowDeleted > 0) {
						return getDefaultNum(ctx, contactId);
					}
						
				}
			} finally {
				// The finally block closes whichever cursor is live on every return, including the
				// recursive and e-mail returns.
				if(cursor != null && cursor.isClosed() == false) {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Returns a Phone cursor positioned on the preferred row: the first mobile row, else the first
	 * home row, else the first row of any other type. It is null without permission, for a
	 * negative id, or when nothing is found, and the caller closes a non-null cursor.
	 */
	private static Cursor getDefaultPhoneType(Context ctx, long contactId) {
		Cursor result = null;
		if(PermissionUtils.hasPermission(permission.READ_CONTACTS)) {
			if (contactId >= 0) {
				String[] projection = new String[] { Data.DATA1, Phone.DATA2, Data.DATA3 };
				String selection = Data.CONTACT_ID + "=?";
				String[] args = new String[] { String.valueOf(contactId) };
				Uri uri = Phone.CONTENT_URI;
				ContentResolver st = ctx.getContentResolver();
				Cursor cursor = st.query(uri, projection, selection, args, null);
				if (cursor != null) {
					boolean phoneTypeFound = false;
					boolean homePhoneTypeFound = false;
					int homePhoneTypePosition = 0;
					boolean otherPhoneTypeFound = false;
					int otherPhoneTypePosition = 0;
					boolean validPosition = true;
					// Type values are read through the DATA2 column index found once before the
					// loop.
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(Phone.DATA2);
						do {
							int typeTemp = cursor.getInt(index); 
							switch (typeTemp) {
							case Phone.TYPE_MOBILE:
								phoneTypeFound = true;
								break;
								
							// remember the first home number in case no mobile number exists
							case Phone.TYPE_HOME:
								if (!homePhoneTypeFound){
									homePhoneTypeFound = true;
									homePhoneTypePosition = cursor.getPosition();
								}
								break;
							default:
								if (!otherPhoneTypeFound) {
									// assuming that first phone number - best match
									otherPhoneTypeFound = true;
									otherPhoneTypePosition = cursor.getPosition();
								}
								break;		
							}
							// The scan stops at the first mobile row and leaves the cursor there.
							if(phoneTypeFound == true) {
								result = cursor;
								break;
							}
						} while(cursor.moveToNext());
						// No mobile row: the cursor moves back to the remembered home position,
						// otherwise to the first other-typed row.
						if(result == null) {
								
							// A false result from moveToPosition closes the cursor and returns
							// null.
							if (homePhoneTypeFound){
								validPosition = cursor.moveToPosition(homePhoneTypePosition);
							}
							else if (otherPhoneTypeFound){
								validPosition = cursor.moveToPosition(otherPhoneTypePosition);																
							}
							else{
								cursor.close();
								return null;
							}
							if (validPosition == false) {
								cursor.close();
								cursor = null;
							}
							result = cursor;
						}
					} else {
						// cursor has no records
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		return result;
	}

	
	/**
	 * Negative ids are ignored. An existing default with a nonzero exchange type is kept when the
	 * new exchangeType is larger, so lower values take precedence; an identical number and
	 * exchange type is a no-op. getDefaultNum returns a fallback phone or e-mail even when no row
	 * is stored, so an update that matches zero rows is the usual path to the first insert.
	 * Exceptions are logged.
	 */
	public static void updateDefaultNum(Context ctx, long contactId, String number, int exchangeType) { 
		
		try{
			if (contactId < 0)
				return;
					
			Contact con = getDefaultNum(ctx, contactId);
			
			if((con != null) ) {
				// Example: stored 2 with new 3 keeps the old row; new 1 replaces it; a stored 0 is
				// always replaced.
				if ((con.exchangeType != 0) && (exchangeType > con.exchangeType)){
					return;
				}
				
				// Only the number and exchange type are compared; a changed phone type alone
				// causes no write.
				if ( (con.phoneNumber != null) && con.phoneNumber.equals(number) && (con.exchangeType == exchangeType))
					return;
		
							
				// The update targets every default-number row of the contact, so duplicate rows
				// all receive the new values.
				String selection = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "='" + DEFAULT_NUMBER_MIMETYPE + "'";
				String[] args = new String[] { String.valueOf(contactId) };
				 
				// The stored phone type comes from PhoneLookup on the new number, and is 0 when no
				// contact number matches.
				int phoneType = getPhoneType(ctx, number);
				
				long raw_contact_id = getRawContactId(ctx, contactId);
				
				ContentValues values = new ContentValues();
				values.put(Data.RAW_CONTACT_ID, raw_contact_id);
				values.put(Data.MIMETYPE, DEFAULT_NUMBER_MIMETYPE);
				values.put(Data.DATA1, number);					
				values.put(Data.DATA2, phoneType);
				values.put(Data.DATA3, exchangeType);
				
				// The update's return value is the number of rows changed; below 1 means no
				// default row existed yet.
				int result = ctx.getContentResolver().update(Data.CONTENT_URI, values, selection, args);
				
				if(result < 1) { // nothing updated - insert a new default
					insertNewDefaultNum(contactId,number,phoneType,exchangeType);
				
				}
			}
			else { // We have no default at all
				int phoneType = getPhoneType(ctx, number);
				insertNewDefaultNum(contactId,number,phoneType,exchangeType);
			}
		}
		catch(Exception e) {
			Log.e(TAG,"exception in updateDefaultNum",e);
		}
	}
	
	/**
	 * Uses the application context; nothing is inserted when the contact has no raw contact (id
	 * below 1).
	 */
	private static void insertNewDefaultNum(long contactId,String number,int phoneType,int exchangeType) {
		long raw_contact_id = getRawContactId(EncoreApplication.getContext(),contactId);
		if (raw_contact_id < 0)
			return;
		
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, raw_contact_id);
		values.put(Data.MIMETYPE, DEFAULT_NUMBER_MIMETYPE);
		values.put(Data.DATA3,exchangeType);					
		values.put(Data.DATA1, number);					
		values.put(Data.DATA2, phoneType);
		
		EncoreApplication.getContext().getContentResolver().insert(Data.CONTENT_URI, values);
	}

	/**
	 * Returns the PhoneLookup type of the first contact number that matches, or 0 for an empty
	 * number, a null cursor or no match; the cursor is closed in finally on every path.
	 */
	private static int getPhoneType(Context ctx, String number) {
		int result;
		if(TextUtils.isEmpty(number)) {
			result = 0;
		} else {
			// get the contact phone type from the number in the contact table.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			String[] projection = new String[] { ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.TYPE };
			ContentResolver resolver = ctx.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = resolver.query(uri, projection, null, null, null);
				if(cursor != null) {
					// The return inside try still runs the finally block, which closes the cursor.
					if(cursor.moveToFirst() == false) {
						return 0;
					} else {
						int index = cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE);
						return cursor.getInt(index);
					}
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			result = 0;
		}
		return result;
	}

	/**
	 * Returns the contact's phone rows followed by its e-mail rows.
	 */
	private static Cursor getContactPhonesAndEmails(Context ctx, long contactId, String[] projection) {
		// MergeCursor presents the phone rows followed by the e-mail rows and closes both cursors
		// when it is closed. A single non-null side is returned directly, and null when neither
		// side has rows.
		Cursor c = null;
		
		Cursor p = getContactPhones(ctx, contactId, projection);
		Cursor e = getContactEmailInfo(ctx, contactId, projection);
		
		if (p != null) {
			if (e == null) {
				c = p;
			}
			else {
				MergeCursor cs = new MergeCursor(new Cursor[] { 
						p, 
						e });
				c = cs;
			} 
		} else {
			c = e;
		}
		
		return c;
	}
	
	/**
	 * The same merge as the private overload, querying all columns of both phone and e-mail rows.
	 */
	public static Cursor getContactPhonesAndEmails(Context ctx, long contactId) {
		Cursor c = null;
		
		Cursor p = getContactPhones(ctx, contactId);
		Cursor e = getContactEmailInfo(ctx, contactId);
		
		if (p != null) {
			if (e == null) {
				c = p;
			}
			else {
				MergeCursor cs = new MergeCursor(new Cursor[] { 
						p, 
						e });
				c = cs;
			} 
		} else {
			c = e;
		}
		
		return c;
	}
	
	/**
	 * Returns the distinct type codes across the contact's phone and e-mail rows, keeping the
	 * first row per code and moving primary rows to the front. Phone and e-mail codes share one
	 * integer key space here, so a phone home type and an e-mail home type, both 1, collapse into
	 * one entry.
	 */
	public static Integer[] getContactPhoneEmailTypes(Context ctx, long contactId) {
		Integer[] result;
		Cursor c = getContactPhonesAndEmails(ctx, contactId, mTypeProjection);
		
		if (c == null) {
			result = new Integer[0];
		}
		else {
			try {
				if (c.moveToFirst()) {
					int rowCount = c.getCount();
					ArrayList<Integer> types = new ArrayList<Integer>();
					// The map is used only for its keys to skip repeated type codes.
					HashMap<Integer, String> phones = new HashMap<Integer, String>(rowCount);
					
					while (c.isAfterLast() != true) {
						String number = c.getString(NUMBER_INDEX);
						int type = c.getInt(TYPE_INDEX);
						int isPrimary = c.getInt(IS_PRIMARY_INDEX);
						
						if (phones.containsKey(type) == false) {
							if (isPrimary != 0) {
								// A later primary type is inserted in front of earlier primary
								// ones.
								types.add(0, type);
							} else {
								types.add(type);
							}
							phones.put(type, number);
						}
						c.moveToNext();
					}
		
					result = new Integer[types.size()];
					types.toArray(result);
				} else {
					result = new Integer[0];
				}
			}
			finally {
				c.close();
			}
		}
		
		return result;
	}

	/**
	 * Returns the contact id of the incoming sender or of the first non-me recipient.
	 */
	public static long getAvatarContactId(Context context, UMessage msg) {
		
		// Returns -1 immediately when neither an incoming sender nor any recipient gives a
		// non-"Me:" address; otherwise the three-argument overload repeats the search and resolves
		// the id.
		String number = null;
		boolean incoming = msg.isIncomingDirection();
		Vector<String> recipients = null;
		String sender = null;
		
		// Only incoming messages consider the sender; outgoing ones go straight to the recipients.
		if (incoming) {
			sender = msg.getSender();
			if (!TextUtils.isEmpty(sender) && !sender.startsWith(ME_PREFIX)) {
				number = sender;
			}
		}					
		
		if (TextUtils.isEmpty(number)) {
			recipients = msg.recipients;
			if (recipients != null){
				for (String recipient: recipients) {
					if (!TextUtils.isEmpty(recipient) && !recipient.startsWith(ME_PREFIX)) {
						number = recipient;
						break;
					}
				}
			}
		}
		// When an incoming sender was usable, recipients is still null and the overload resolves
		// the sender.
		return TextUtils.isEmpty(number) ? ContactUtils.NON_EXISTING_CONTACT_ID : getAvatarContactId(context, sender, recipients, incoming);
	}

	
	/**
	 * Looks only for incoming phone/sender number, 
	 * otherwise looks for the first non-me contact id
	 */
	public static long getAvatarContactId(Context context, Conversation conv) {
		
		// Unlike the message overload, this one always delegates; recipients are passed only when
		// the conversation has no usable incoming sender.
		String number = null;
		boolean incoming = conv.isIncomingDirection();
		Vector<String> recipients = null;
		String sender = null;
		
		if (incoming) {
			sender = conv.mSender;
			if (!TextUtils.isEmpty(sender) && !sender.startsWith(ME_PREFIX)) {
				number = sender;
			}
		}					
		
		if (TextUtils.isEmpty(number)) {
			recipients = conv.recipients;			
		}
		// With a null recipients vector and no usable sender, the overload returns -1.
		return getAvatarContactId(context, sender, recipients, incoming);
	}

	/**
	 * Looks up the first non-me contact id
	 */
	public static long getAvatarContactId(Context context, String sender, Vector<String> recipients, boolean isIncomming) {
		
		// Picks the incoming sender, or else the first recipient that is non-empty and not "Me:",
		// and parses its ContactResolver participant id as a long. A non-numeric or null id makes
		// parseLong throw, and the exception leaves -1 as the result.
		String number = null;
		
		if (isIncomming && !TextUtils.isEmpty(sender) && !sender.startsWith(ME_PREFIX)) {
			number = sender;
		}
		
		if (TextUtils.isEmpty(number) && recipients != null){
			for (String recipient: recipients) {
				if (!TextUtils.isEmpty(recipient) && !recipient.startsWith(ME_PREFIX)) {
					number = recipient;
					break;
				}
			}
		}
		
		long result;
		if (TextUtils.isEmpty(number)){
			result = ContactUtils.NON_EXISTING_CONTACT_ID;
		} else {
		 
		   String contactIdStr = ContactResolver.getInstance().getParticipantId(number); 
		   result = ContactUtils.NON_EXISTING_CONTACT_ID;
		   try {
			   result = Long.parseLong(contactIdStr);
		   } catch (Exception e) {
		   }
		}
		return result;		
	}

	/**
	 * User must not see himself in the conversations's participants.
	 * This function locates and removes the first such occurrence (if any).
	 */
	private static void removeMeFromRecipients(Vector<String> participants) {

		int id = -1;
		for (int i = 0; i < participants.size(); ++i) {
			String rcp = participants.get(i); 
			if (rcp != null && rcp.startsWith(ME_PREFIX)) {
				id = i;
				break;
			}
		}
		if (id >= 0) {
			participants.remove(id);
		}
	}
	
	/**
	 * Deletes every default-number row of the contact and returns the number of rows removed; 0
	 * tells getDefaultNum not to recurse.
	 */
	public static int deleteDefaultNo(Context ctx, long contactId) {
	  		
		String selection=Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "='" + DEFAULT_NUMBER_MIMETYPE + "'";
		String[] args = new String[] { String.valueOf(contactId) };	 
		  
		int result = ctx.getContentResolver().delete(Data.CONTENT_URI, selection, args);
		  
		return result;
	}

	/**
	 * Builds a Contact from the contact's first e-mail row; phoneType carries the e-mail type code
	 * and label the custom label. Null when the contact has no e-mail rows or READ_CONTACTS is
	 * missing.
	 */
	private static Contact getDefaultEmailType(Context ctx, long contactId) {
		Contact result = null;
		Cursor cursor = null;
		try {
			cursor = getContactEmailInfo(ctx, contactId);
			if(cursor == null) {
				return result;
			}
			if(cursor.moveToFirst() == false) {
				return result;
			}
			result = new Contact();
			int index;
			index = cursor.getColumnIndex(Email.DATA);
			result.email = cursor.getString(index);
			index = cursor.getColumnIndex(Email.TYPE);
			result.phoneType = cursor.getInt(index);
			index = cursor.getColumnIndex(Email.LABEL);
			result.label = cursor.getString(index);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Formatted senders keyed by message id; filled by getFormattedSenderName and cleared by
	 * resetCache or cleanupMessageLookupCache.
	 */
	private static HashMap <Long, FormattedSender> senderLookup = new HashMap <Long, FormattedSender>();
	/**
	 * First-name strings, their count and the sender name, keyed by conversation id.
	 */
	private static HashMap <Long, RecipientsFirstNames> recipientsFirstNamesLookup = new HashMap <Long, RecipientsFirstNames>();
	/**
	 * Full-name strings keyed by conversation id; an entry is reused only while its msgId matches
	 * the message being shown.
	 */
	private static HashMap <Long, RecipientsFullNames> recipientsFullNamesLookup = new HashMap <Long, RecipientsFullNames>();

	
	/**
	 * Sender name plus an optional phone type label, as cached in senderLookup.
	 */
	public static class FormattedSender{
		public String name; 
		public String type;		

		/**
		 * Returns "" when name is empty and wraps type in parentheses only where missing. Example:
		 * name "John" with type "Mobile" or "(Mobile)" both give "John (Mobile)".
		 */
		public String toString() {
			String ret;
			if (TextUtils.isEmpty(name)){
				ret = "";
			} else {
				StringBuffer sb = new StringBuffer(name);
				if (TextUtils.isEmpty(type) == false) {
					if(type.startsWith("(") == false) {
						sb.append(" (");
					} else {
						sb.append(" ");
					}
					sb.append(type);
					if(type.endsWith(")") == false) {
						sb.append(")");
					}
				}
				ret = sb.toString();
			}
			return ret;
		}
	}

	/**
	 * msgId is kept as an int; getFullNamesFromMessage compares it with the long message id.
	 */
	private static class RecipientsFullNames{
		String recipientsNames;
		int msgId;
		
		RecipientsFullNames(String names, int mId){
			recipientsNames = names;
			msgId = mId;					
		}
	}

	/**
	 * Entries with a count of 0 are treated as misses by getFirstNamesFromMessage.
	 */
	private static class RecipientsFirstNames{
		String recipientsNames;
		int count;	
		String senderName; // kept for group conversations where no message id is available
		
		RecipientsFirstNames(String names, int namesCount, String sender){
			recipientsNames = names;	
			count = namesCount;
			senderName = sender;
		}
	}
	
	/**
	 * Clears all three caches at once, so the next lookup rebuilds every name string.
	 */
	public static void resetCache(){
		senderLookup.clear();
		recipientsFirstNamesLookup.clear();
		recipientsFullNamesLookup.clear();
	}
	
	private static FormattedSender lookupFormattedSenderName(long mId){
		return senderLookup.get(mId);	
	}
	private static void storeFormattedSenderName(long mId, FormattedSender name){
		senderLookup.put(mId, name);
	}
	
	private static RecipientsFirstNames lookupRecipientsFirstNames(long convId){
		return recipientsFirstNamesLookup.get(convId);	
	}	
	private static void storeRecipientsFirstNames(long convId, RecipientsFirstNames names){
		recipientsFirstNamesLookup.put(convId, names);
	}	
	
	private static RecipientsFullNames lookupRecipientsFullNames(long convId){
		return recipientsFullNamesLookup.get(convId);	
	}	
	private static void storeRecipientsFullNames(long convId, RecipientsFullNames names){
		recipientsFullNamesLookup.put(convId, names);
	}	

	/**
	 * Removes only per-message sender entries; the conversation caches are left as they are.
	 */
	public static void cleanupMessageLookupCache(ArrayList<Long> msgIds){
		for (Long msgId : msgIds) {
			senderLookup.remove(msgId);
		}		
	} 
	
	/**
	 * Drops both conversation-keyed caches for each id so the next request rebuilds them.
	 */
	public static void cleanupConvLookupCahce(ArrayList<Long> convIds){
		for (Long convId : convIds) {
			recipientsFirstNamesLookup.remove(convId);
			recipientsFullNamesLookup.remove(convId);
		}		
	} 
	
	/**
	 * index ties a Name back to its contact's position in fullNames, and entries sharing an index
	 * are the alternatives that concatFirstNames groups with "or".
	 */
	private static class Name implements Comparable<Name>{
		
		public String name; 
		public int index; 
		public String phoneType;
		
		Name(String n, int i, String t){
			name = n;
			index = i;
			phoneType = t;
		}
		
		/**
		 * Ordering is by name alone and case-sensitive; equals and hashCode also depend only on
		 * name, so they agree with this comparison.
		 */
		public int compareTo(Name obj){			
			return this.name.compareTo(obj.name);
		}
		
		public boolean equals(Object another) {
			
			if (!(another instanceof Name)) {
				return false;
			}
			if (compareTo((Name) another) ==0)
				return true;
			else
				return false;
		}
		
		@Override
		public int hashCode() {
			return this.name == null ? 0 : this.name.hashCode();
		}
	}
	
	/**
	 * Returns the _ID of the first raw contact the query returns for the aggregate contact. Ids
	 * below 1, no cursor, no rows and non-positive results all give -1; the finally block closes
	 * the cursor even on the early return.
	 */
	private static long getRawContactId(Context ctx, long contactId) {
		long result;
		
		if (contactId < 1) { 
			result = -1;
		} else {
		
			Uri rawUri = ContactsContract.RawContacts.CONTENT_URI;
			String[] projection = new String[] { ContactsContract.RawContacts._ID };
			String selection = ContactsContract.RawContacts.CONTACT_ID + "=?";
			String[] args = new String[] { String.valueOf(contactId) };
			ContentResolver resolver = ctx.getContentResolver();
		
			Cursor cursor = null;
		
			try {
				cursor = resolver.query(rawUri, projection, selection, args, null);
			
				if(cursor == null) {
					result = -1;
				} else {	
					// An aggregate contact can have several raw contacts; only the first returned
					// row is used.
					if (cursor.moveToNext()) {
						int indexColumn = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
						result = cursor.getLong(indexColumn);				
					} else {
						return -1;
					}
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		
			if (result < 1) {
				result = -1;
			}
		}
		return result;
	}
	
	/**
	 * Treats "Me:" numbers as not convertible.
	 */
	public static String convertNumberToE164(String number) {
		return convertNumberToE164(number, false);
	}
	
	/**
	 * Returns empty strings, e-mails, "Pr:" values, web-message labels and (unless
	 * ignoreMeFromRecipients) "Me:" values unchanged. Otherwise the number is cut at the first
	 * dialing instruction, stripped to digits plus a leading '+' or '*', and prefixed for E.164
	 * when longer than 9 characters. Examples: "(555) 123-4567" becomes "+15551234567",
	 * "0044123456789" becomes "+44123456789", and "555-1234" stays "5551234". Any exception is
	 * logged and the value reached so far is returned.
	 */
	public static String convertNumberToE164(String number, boolean ignoreMeFromRecipients) {
		
		try {
			if (number != null) {
				// remove spaces on edges
				number = number.trim();
			}
			// The number is trimmed first, so surrounding spaces do not defeat the prefix tests.
			if ((number != null) && !TextUtils.isEmpty(number)
					&& !ContactUtils.isEmail(number)
					&& (!number.startsWith("Me:") || ignoreMeFromRecipients)
					&& !number.startsWith("Pr:")
					&& !ContactUtils.isWebMessages(number)) {
				// Withheld values are not digit-filtered; checkUnknownPrivateCaller decides what
				// to return for them.
				if (number.startsWith("withheld")) {
					number = PlatformController
							.checkUnknownPrivateCaller(number);
				} else {
					try {

						// Each marker is cut in turn; "1-800-555-1234 x12" loses " x12" at the "x"
						// step and keeps "1-800-555-1234 ".
						number = removeDialingInstruction(";", number);
						number = removeDialingInstruction(",", number);
						number = removeDialingInstruction("p", number);
						number = removeDialingInstruction("w", number);
						number = removeDialingInstruction("#", number);
						number = removeDialingInstruction("*", number);
						number = removeDialingInstruction("x", number);
						// keep only the digits, plus a leading + or *
						char[] origChar = number.toCharArray();
						int size = number.length();
						StringBuilder newString = new StringBuilder();
						int startCount = 0;
						// A lone "+" or "*" has length 1, so it is not kept as a prefix and the
						// loop drops it.
						if (number.length() > 1
								&& (number.startsWith("+") || number
										.startsWith("*"))) {
							newString.append(String.valueOf(origChar[0]));
							startCount = 1;
						}
						for (int i = startCount; i < size; i++) {
							if (Character.isDigit(origChar[i])) {
								// Integer.valueOf parses any Unicode decimal digit, so non-ASCII
								// digits are appended as their ASCII values.
								newString.append(Integer
										.valueOf(String.valueOf(origChar[i])));
							} else {
								Log.d(TAG,
										"removed from number char "
												+ origChar[i]);
							}
						}
						number = newString.toString();
					} catch (Exception e) {
						Log.e(TAG, "could not string - or () from number", e);
					}

					// ensure that the number is E164

					if (number.length() > 9 && !number.startsWith("+")
							&& !number.startsWith("*")) {
						// "00" is the international access prefix, so "0044..." becomes "+44...".
						if (number.startsWith("00")) {
							number = "+" + number.substring(2);
						} else if (number.startsWith("0")
								&& ATTMessagesSettings.getInstance()
										.getBooleanFromSettings(
												"isIsraeliMailBox", false)) {
							number = "+972" + number.substring(1);
						} else if (!number.startsWith("1")
								&& !number.startsWith("972")) {
							// A leading "05" drops the 0 and gets "+972"; with the
							// isIsraeliMailBox setting off, numbers starting with "1" or "972"
							// only get a '+' instead.
							if (number.startsWith("05")) {
								number = "+972" + number.substring(1);
							} else if (number.startsWith(ME_PREFIX)) {
								String defNumber = ATTMessagesSettings
										.getInstance().getStringFromSettings(
												"DirectoryNumber", "");

								if (ATTMessagesSettings.getInstance()
										.getBooleanFromSettings(
												"isIsraeliMailBox", false)) {
									number = "+972" + defNumber.substring(1);
								} else {
									number = "+1" + defNumber;
								}
							} else {
								// With the isIsraeliMailBox setting on, other numbers get "+972";
								// otherwise they get "+1", except those starting with "011".
								if (ATTMessagesSettings.getInstance()
										.getBooleanFromSettings(
												"isIsraeliMailBox", false)) {
									number = "+972" + number;
								} else if (!number.startsWith("011")) {
									// 011 numbers are left unchanged
									number = "+1" + number;
								}

							}
						} else {
							// Numbers already starting with "1" or "972" only need the '+'.
							number = "+" + number;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("problem with e164 for number" + number, e);
		}

		return number;
	}
	
	/**
	 * The search starts at index 1, so a marker at position 0 such as a leading '*' survives; the
	 * number is cut at the first later occurrence. Example: "*86#" with "#" becomes "*86".
	 */
	private static String removeDialingInstruction(String dedingInstruction, String number) {
		String outNumber = number;
		// Remove the dialing instruction if it exists, keeping only the part before it
		int indexOfdialinstruction = number.indexOf(dedingInstruction, 1);
		if (indexOfdialinstruction > 0)
			outNumber = number.substring(0, indexOfdialinstruction);
		return outNumber;
	}
	
	/**
	 * Returns the label of the contact's phone row whose stored number equals phoneNumber exactly
	 * as text, so formatting must match. The assistant and custom types with an empty label get
	 * "Assistant" or "Custom"; other unlabelled types return what the column holds. Null for an
	 * empty number or no row.
	 */
	public static String getPhoneLabel(Context ctx, long contactId, String phoneNumber) {
		
		String result = null;
		
		if (TextUtils.isEmpty(phoneNumber)) {
			result = null;
		} else {	
			ContentResolver resolver = ctx.getContentResolver();	
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;	
			// The contact id is concatenated, since it is a long, while the number is bound as a
			// selection argument.
			String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId +
					" AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
			String[] whereArgs = new String[] { phoneNumber };
			Cursor c = null;
			
			try {
				c = resolver.query(uri, null, where, whereArgs, null);				
				if(c == null) {
					result = null;
				} else {	
					if(c.moveToFirst() == false) {
						result = null;
					} else {
						int index = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
						result = c.getString(index);
						index = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
						int type = c.getInt(index);
						// Without these fallbacks both types would show a blank label.
						if (type == ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT && TextUtils.isEmpty(result))
							result = "Assistant";
						else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM && TextUtils.isEmpty(result))
							result = "Custom";
					}
				}
			} finally {
				if(c != null) {
					c.close();
				}
			}	
		}	
		return result;
	}
/**
 * Collects the distinct non-empty, non-e-mail default numbers stored for all contacts, in query
 * order; null when none exist.
 */
public static String[] getDefaultPhoneNumArr(Context ctx) {
		
		String[] result = null;
		
		Cursor cursor = null;
		// No contact filter is applied, so every contact's default-number row is read.
		String selection = Data.MIMETYPE + "='" + DEFAULT_NUMBER_MIMETYPE + "'";	
		
		try {
			cursor = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {Data.CONTACT_ID, Data.DATA1}, selection, null, null);
			if (cursor == null)
				return null;
			
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			
			ArrayList<String> contactArrList = new ArrayList<String>();
			int index = cursor.getColumnIndex(Data.DATA1);
			do {
				String tempAddress =  cursor.getString(index);
				// ArrayList.contains is an exact text comparison, so the same number stored in two
				// formats appears twice.
				if (!TextUtils.isEmpty(tempAddress) && !ContactUtils.isEmail(tempAddress) && !contactArrList.contains(tempAddress))
					contactArrList.add(tempAddress);
				
			}while (cursor.moveToNext());
			
			if (contactArrList.size() > 0) {
				result = new String[contactArrList.size()];
				contactArrList.toArray(result);
			} 
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Debounce thread: run() keeps sleeping 60 seconds while keepRunning was called during the
	 * previous sleep, or while a cache rebuild is in progress. It then calls the application's
	 * onAppReady and updateCache and clears both flags. An interrupted sleep only starts the next
	 * loop check.
	 */
	private static class ContactChangedTimer extends Thread {
		private boolean isRunningInternal = false;
		private boolean isRunningExternal = false;

		public void run() {

			Log.i("contactChangedTimer", "ContactChangedTimer point check1");
			isRunningInternal = true;
			// The internal flag is cleared before each sleep, so only a keepRunning call during
			// that sleep forces another round.
			while (isRunningInternal || isUpdateCacheRuning) {
				Log.i("contactChangedTimer", "ContactChangedTimer point  go to sleep  ");
				isRunningExternal = true;
				isRunningInternal = false;
				try {
					// A keepRunning call made in the last second of a sleep still costs a full
					// extra 60 seconds.
					Thread.sleep(60000);
				} catch (InterruptedException e) {
				}
				Log.i("contactChangedTimer", "ContactChangedTimer point  wake up  ");
			}
			Log.i("contactChangedTimer", "ContactChangedTimer point lets run some update  ");
			EncoreApplication.getInstance().onAppReady();
			updateCache();

			isRunningExternal = false;
			isRunningInternal = false;

		}

		/**
		 * Only sets the flag; the running thread notices it after its current sleep ends.
		 */
		public void keepRunning() {

			Log.i("contactChangedTimer",
					"ContactChangedTimer point go to bed sleeping beauty  ");
			isRunningInternal = true;
		}

		/**
		 * Reports true only between the first loop iteration and the end of run(), so it is false
		 * both before the thread starts looping and after it finishes.
		 */
		public boolean isRunning() {

			Log.i("contactChangedTimer", "ContactChangedTimer point isRunning  " + isRunningExternal);
			return isRunningExternal;
		}
	}
	/**
	 * Starts one background thread that walks every conversation. For each one it rebuilds both
	 * name caches through updatefirstAndFullNAmes and the last message's sender through
	 * getFormattedSenderName. The flag stops a second rebuild while one runs, and it is cleared on
	 * the empty-cursor return and in finally.
	 */
	public static void updateCache() {
		// rebuilds the name caches for all conversations on a background thread
		if (!isUpdateCacheRuning) {
			 // The flag is set before the thread starts, so ContactChangedTimer keeps waiting
			 // until the rebuild ends.
			 isUpdateCacheRuning  = true;
			Thread t = new Thread() {
			
				@Override
				public void run() {
					Cursor cursor = null;
					Context ctx = EncoreApplication.getContext();
					
					ConversationListManager listManager = new ConversationListManager(ctx);
					// One Conversation instance is reused, refilled by initConversationFromCursor
					// for each row.
					Conversation conversation = new Conversation();
					try {
						cursor = listManager.getConversationsCursor();
						if (cursor == null || !cursor.moveToFirst()) {
							// No conversations means nothing to rebuild; the flag is cleared so
							// later calls can start again.
							isUpdateCacheRuning  = false;
							return;
						}
						do {
							listManager.initConversationFromCursor(cursor, conversation);
							
							ContactUtils.updatefirstAndFullNAmes(ctx, conversation.conversationId, conversation.mLastMsgid, 
									  conversation.recipients , conversation.mSender , conversation.mSubType);
							ContactUtils.getFormattedSenderName(ctx, null, conversation.mLastMsgid);						
						} while(cursor.moveToNext());
					} finally {
						if(cursor != null) cursor.close();
						isUpdateCacheRuning  = false;
					}
					isUpdateCacheRuning  = false;
					Log.i("ContactChanged ", "ContactChanged  cache ended");
				}
			};
			t.start() ;
		}
	}
	
	/**
	 * Computes the full-name and first-name strings for one conversation in a single pass and
	 * stores both caches without reading them first, matching getFullNamesFromMessage plus
	 * getFirstNamesFromMessage. Here any msgId >= 0, not only > 0, triggers the per-message sender
	 * lookup.
	 */
	public static String updatefirstAndFullNAmes(Context ctxt, long convId, long msgId, Vector<String> recipients, String sender, int messageSubType) {
		
		MutableInteger count = new MutableInteger(0);
		MutableString senderFirstName = new MutableString();
	       String ret ;
		
		Vector<String> participants = new Vector<String>(recipients);
		Vector<Contact> fullNames = new Vector<Contact>();
		MutableInteger senderIndex = new MutableInteger(-1);
	
		senderFirstName.value = null;
		
		// A single resolved participant stores the same text in both caches.
		ret = ContactUtils.checkSingleRecipient(ctxt, participants, sender, messageSubType, false);
		if (!TextUtils.isEmpty(ret)){
			count.value = 1;
			if (convId >= 0){
				RecipientsFullNames fullnames = new RecipientsFullNames(ret, (int)msgId);
				storeRecipientsFullNames(convId, fullnames);	
				RecipientsFirstNames names = new RecipientsFirstNames(ret, count.value, getResolvedContactName(ctxt, sender));
				storeRecipientsFirstNames(convId, names);
			}
			return ret;
		}		

		// As in the message paths, the sender is added only for group messages.
		if ((recipients.size() > 1) && !TextUtils.isEmpty(sender) && (participants.contains(sender) == false)){
			participants.add(sender);
		}

		removeMeFromRecipients(participants);
		
		getUnformattedFullNames(ctxt, participants, sender, fullNames, senderIndex);

		if ((fullNames.size() > 1) && ((messageSubType == UMessage.MESSAGE_SUBTYPE_RECEIVED) || (messageSubType == UMessage.MESSAGE_SUBTYPE_CALL_MISSED)))
			sortFullNames(fullNames, senderIndex);
		
		ret = concatFullNames(ctxt, fullNames, " & ");
		RecipientsFullNames fullnames = new RecipientsFullNames(ret, (int)msgId);
		// This full-name store has no convId >= 0 check, unlike the first-name store below.
		storeRecipientsFullNames(convId, fullnames);		

		int tmpcount = fullNames.size();
		if(null != count) { 
			count.value = tmpcount;
		}
		
		Vector<Name> firstNames = new Vector<Name>();
		splitNames(ctxt, fullNames, firstNames, senderIndex);
		
		// The sender text comes from getFormattedSenderName, which also refreshes the per-message
		// sender cache.
		if (msgId >= 0){
			senderFirstName.value = getFormattedSenderName(ctxt, null, msgId).toString();
			
		} 
		else if  (tmpcount > 1) {
			if ((messageSubType == UMessage.MESSAGE_SUBTYPE_RECEIVED) || (messageSubType == UMessage.MESSAGE_SUBTYPE_CALL_MISSED)){
	
				if (senderIndex != null) 
					if (senderIndex.value >= 0){
						senderFirstName.value = firstNames.get(senderIndex.value).name;
						if (senderFirstName.value.matches(REGEX_NUM_FORMATTED))
							senderFirstName.value = PlatformController.formatPhoneNumberToString(senderFirstName.value).trim();
					}
			}
		}
		ret = concatFirstNames(firstNames, ", ");
		
		if (convId >= 0){
			RecipientsFirstNames names = new RecipientsFirstNames(ret, count.value, senderFirstName.value);
			storeRecipientsFirstNames(convId, names);
		}
		return ret;
	}

	/**
	 * Prefers the device profile's display name on API 14 and later. Otherwise it resolves the
	 * directory number to a contact name, and uses the default profile string when that gives
	 * nothing or only the number back.
	 */
	public static String getOwnerName(Context ctx, String sDirectoryNumber) {
		String ownerName =null;

		// The profile provider exists only from ICE_CREAM_SANDWICH on, so older devices go
		// straight to the contact lookup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Contact c = getContactFromUriString(ctx, PROFILE_URI );
			if( c != null ) { ownerName = c.displayName; }				
		}

		if (TextUtils.isEmpty(ownerName)) {
			ownerName = getResolvedContactName( ctx, sDirectoryNumber);  
			Log.i("profile", "name"+ownerName+" from directory: "+sDirectoryNumber);
			// getResolvedContactName returns the number itself when no contact matches;
			// PhoneNumberUtils.compare detects that case even if the formatting differs.
			if (TextUtils.isEmpty(ownerName) || PhoneNumberUtils.compare(ownerName, sDirectoryNumber) == true ){ //case we didn't find contact name
				ownerName = ctx.getString(R.string.default_own_profile_name);
				Log.i("profile", "default: "+sDirectoryNumber);
			}
		}										


		return ownerName;
	}
}
