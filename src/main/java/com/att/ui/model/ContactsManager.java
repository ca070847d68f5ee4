package com.att.ui.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.data.Contact;
import com.att.ui.data.ContactEntry;
import com.att.ui.utils.ContactUtils;
import com.att.utils.PermissionUtils;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.syncmanager.PlatformController;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Looks up contacts by phone number or email. It caches default-number contacts and decoded photos
 * by contact id, with no limit other than explicit clearing.
 */
public class ContactsManager {
  /// CONSTEXPRS ////////////////////////////////////////////////////  
  private static final String TAG = "ContactsManager";
  
  public static final ContactsManager instance = new ContactsManager();
  private Contact privateNumberContact;


  private HashMap<Long, Contact> cacheLookup = new HashMap<Long, Contact>();

  private HashMap<Long, Bitmap> bitmapsCache = new HashMap<Long, Bitmap>();
  
  private ContactsManager(){
  }
  
  public static ContactsManager getInstance(){
    return instance;
  }

    /**
     * The address book entry behind a phone number, or null when the number is no contact's.
     */
    public ContactEntry lookupContact(Context context, String number) {
        return toEntry(lookupContactByPhone(context, number));
    }

    /**
     * The address book entry behind an email address, or null when it is no contact's.
     */
    public static ContactEntry lookupByNumber(Context context, String email) {
        return toEntry(instance.lookupContactByEmail(context, email));
    }

    /**
     * The address book entry behind a phone number or an email address; an address no contact
     * holds gives an entry with contact id -1 (the recipient box makes a chip of it).
     */
    public ContactEntry getContact(Context context, String address) {
        Contact contact = lookupContactByRawString(context, address);
        return contact == null ? null : toEntry(contact, true);
    }

    public ContactEntry findContact(Context context, String address) {
        return getContact(context, address);
    }

    public Bitmap loadPhoto(ContentResolver cr, long contactId) {
        return getContactPhoto(cr, contactId);
    }

    private static ContactEntry toEntry(Contact contact) {
        return contact == null ? null : toEntry(contact, false);
    }

    private static ContactEntry toEntry(Contact contact, boolean unknownToo) {
        if (contact.contactId < 0 && !unknownToo) {
            return null;
        }
        ContactEntry entry = new ContactEntry();
        entry.contactId = contact.contactId;
        entry.displayName = contact.displayName;
        entry.firstName = contact.firstName;
        entry.middleName = contact.middleName;
        entry.lastName = contact.lastName;
        entry.phoneNumber = contact.phoneNumber != null ? contact.phoneNumber : contact.email;
        entry.type = contact.phoneType;
        entry.extra = contact.label;
        return entry;
    }

    /**
     * This API is used to look up a single Contact for the corresponding phone number. 
     * 
     * This API should be invoked after verifing the phone number isn't null or empty.
     *   
     * @param context context
     * @param num phone number to be looked up 
     * @return   Contact object
     */
    public Contact lookupContactByPhone(Context context, String num) {
       
        Contact cn = null;
        
        // An empty or null number returns null.
        if (!TextUtils.isEmpty(num)) {
            
            // The number is formatted before the private-number check and the contacts query.
            String phoneNumber = PlatformController.formatPhoneNumberToString(num);
            
            if (ContactUtils.isPrivateNumber(phoneNumber)) {
                
                cn = getPrivateNumberContact();
            } else {
                
                Cursor c1 = null;
                
                try {
                    
                    c1 = ContactUtils.getContactInfoByPhoneNumber(context, phoneNumber);
                    
                    // If the cursor is null, then the number doesn't exist in contacts db 
                    if (c1 == null) {
                        
                        cn = createUnknownContact(phoneNumber);
                    } else {
                        
                        cn = createContactFromCursor(c1, phoneNumber);
                    }
                    
                } finally {
                    
                    if (c1 != null) {
                        
                        c1.close();
                    }
                }
                
                // chekc if need to display the number instaed of the name.
                if (cn.contactId == -1) {
                    
                    // Unmatched numbers show the caller's raw string, replacing the formatted
                    // number set by createUnknownContact. Private numbers never get here.
                    cn.displayName = num;
                }
            }
        } 
        
        return cn;
    }
  
    
    
    /**
     * Thois api allows get contact information (include display name and first name) based on 
     * either email address or phone number 
     * 
     * @param context context
     * @param raw raw string that can be email address or phone number
     * @return Contact object containing result for the string passed
     */
    public Contact lookupContactByRawString(Context context, String raw) {
      Contact contact = null;
        if (ContactUtils.isEmail(raw)) {
            contact = lookupContactByEmail(context, raw);
        } else {
            contact = lookupContactByPhone(context, raw);
        }
        
        return contact;
    }

    /**
     * This API is used to return a static Contact object that represents the
     * Private Number contact.
     * 
     * @return          a constant private number Contacts object.
     */
    private Contact getPrivateNumberContact() {
      // The same object is returned on every call, so changing its fields changes it for every
      // caller.
      if (privateNumberContact == null) {
        privateNumberContact = new Contact();
        privateNumberContact.displayName = "Private Number";
        privateNumberContact.contactId = -1;
      }
      return privateNumberContact;
    }    
    
    /**
     * This API is used to create an Contact object that represents an 
     * unknown contact.
     * 
     * @param   num     - the phone number that belonged to the new contact.
     * 
     * @return          a constant unknown Contacts object.
     */
    private Contact createUnknownContact(String num) {
         
        Contact cn = new Contact();
        // The id -1 marks a number with no contacts match. lookupContactByPhone then replaces the
        // display name.
        cn.contactId = -1;
        cn.displayName = PlatformController.formatPhoneNumberToString(num);
        cn.firstName = null;
        cn.phoneType = -1;
        
        return cn;
    }
    
    /**
     * This API is used to create the linked Contact list that built from the 
     * passed in contact cursor and the phone number.
     * 
     * @param   csr     - the cursor that points to the first head of the linked Contact list
     * @param   num     - the phone number that associated with the contact list.
     * 
     * @return          the first Contact object in the linked list.
     */
    private Contact createContactFromCursor(Cursor csr, String num) {
        // check if a specific contact was selected
      long selectedContactId = ATTMessagesSettings.getInstance().getLongFromSettings("selectedcontactId", -1);
      
      // The rows form a linked list through next, in cursor order. If the cursor has no rows, a
      // blank Contact is returned.
      Contact firstCn = new Contact();
      Contact currentCn = firstCn;
      Contact lastCn = firstCn;
        
      if (csr.moveToFirst()) {
            
            currentCn.contactId = ContactUtils.getContactId(csr);
            initContactNames(currentCn, num);
            currentCn.phoneType = ContactUtils.getPhoneType(csr);
            currentCn.phoneNumber = ContactUtils.getUndecoratedPhoneNumber(ContactUtils.getPhoneNumber(csr));
            currentCn.label = ContactUtils.getPhoneLabel(csr);
            lastCn = currentCn;
            
            while (csr.moveToNext()) {
                
                currentCn = new Contact();
                currentCn.contactId = ContactUtils.getContactId(csr);
                initContactNames(currentCn, num);
                currentCn.phoneType = ContactUtils.getPhoneType(csr);
                currentCn.phoneNumber = ContactUtils.getUndecoratedPhoneNumber(ContactUtils.getPhoneNumber(csr));
                currentCn.label = ContactUtils.getPhoneLabel(csr);
                // With a selected contact id set, a later row with that id becomes the returned
                // head. Rows before it can no longer be reached from the result. The first row is
                // never compared, but it is already the head.
                if(selectedContactId != -1){  // if only we want to search for specific person and not use the "first and fit" rule.
                  if(currentCn.contactId == selectedContactId){  // found the selected contact to view.
                    firstCn = currentCn;  // this is the one to ragister.
                  }
                }
                
                lastCn.next = currentCn;
                lastCn = currentCn;
            }
        }
        
        return firstCn;
    }
    
    /**
     * create a contact (linked list if necessary) from the corresponding cursor
     * 
     * @param csr
     * @param num
     * @param contactId
     * @return
     */
    private Contact createContactFromCursor(Cursor csr, String num, long contactId) {
      
      // Builds the same linked list as the overload above, without the selected-contact rule.
      Contact firstCn = new Contact();
      Contact currentCn = firstCn;
      Contact lastCn = firstCn;
        
      if (csr.moveToFirst()) {
            
            currentCn.contactId = ContactUtils.getContactId(csr);
            initContactNames(currentCn, num);
            currentCn.phoneType = ContactUtils.getPhoneType(csr);
            currentCn.phoneNumber = ContactUtils.getUndecoratedPhoneNumber(ContactUtils.getPhoneNumber(csr));
            currentCn.label = ContactUtils.getPhoneLabel(csr);
            lastCn = currentCn;
            
            while (csr.moveToNext()) {
                
                currentCn = new Contact();
                currentCn.contactId = ContactUtils.getContactId(csr);
                initContactNames(currentCn, num);
                currentCn.phoneType = ContactUtils.getPhoneType(csr);
                currentCn.phoneNumber = ContactUtils.getUndecoratedPhoneNumber(ContactUtils.getPhoneNumber(csr));
                currentCn.label = ContactUtils.getPhoneLabel(csr);
                
                lastCn.next = currentCn;
                lastCn = currentCn;
            }
        }
        
        return firstCn;
    }
    
    /**
     * This API is used to retrieve all the contact names from contacts table
     *   
     * @param cn    the contact object that has the contact id set
     * @param num   the associated phone number
     */
    private void initContactNames(Contact cn, String num) {
        
        // The display name starts empty, so the fallbacks below run when no structured-name row
        // exists. The order is: structured name, then the contact's display name, then the
        // formatted number.
        Cursor c2 = getContactName(EncoreApplication.getContext(), cn.contactId);
        cn.displayName = "";
        
        if (c2 != null) {
            
            try {
                
                cn.displayName = getContactDisplayName(c2);
                cn.firstName = getContactFirstName(c2);
                // A null first name becomes "" only when the name row was found. Otherwise
                // firstName is left untouched.
                if (cn.firstName == null) {
                    
                    cn.firstName = "";
                }
                
                cn.middleName = getContactMidName(c2);
                cn.lastName = getContactLastName(c2);
            } finally {
                
                c2.close();
            }
        }
        
        if (TextUtils.isEmpty(cn.displayName)) {
          
          Cursor nameCursor = ContactUtils.getContactInfo(EncoreApplication.getContext(), cn.contactId);
          
          if (nameCursor != null) {
              
              try {
                  
                  cn.displayName = ContactUtils.getContactDisplayName(nameCursor);
              } finally {
                  
                  nameCursor.close();
              }
          }   
            
            if (TextUtils.isEmpty(cn.displayName)) {
                
                cn.displayName = PlatformController.formatPhoneNumberToString(num);
            }
        }
    }
    
    /**
     * This API is used to retrieve the contact name If number exists in contacts database
     * Otherwise, the return will be null
     *   
     * @param context    application context
     * @param contactId  address book contact id
     */
    private static Cursor getContactName(Context context, long contactId) {
        
        Cursor c = null;
        
        // Without the contacts permission no query runs, and the caller falls back to other name
        // sources.
        if (PermissionUtils.hasPermission("android.permission.READ_CONTACTS")) {

            c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                                               null,
                                                               ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                                               new String[] { String.valueOf(contactId), 
                                                                              ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },
                                                               null);
        }
        
        // A cursor with no rows is closed and replaced by null, so callers get either null or a
        // cursor on its first row.
        if (c != null) {
            if (!c.moveToFirst()) {
                c.close();
                c = null;
            }
        }
        
        return c;
    }

    /**
     * This API is used to extract the display name column from the passed in contact name cursor 
     *   
     * @param csr    the passed in contact name cursor
     * 
     * @return       the display name string
     */
    private static String getContactDisplayName(Cursor csr) {
        
        // Gives "" when the column is missing. getString may still return null for a null column
        // value.
        String contactName = "";
        if (csr != null) {
            
            int idx = csr.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
            if (idx != -1) {
                
                contactName = csr.getString(idx);
            }     
        }
        
        return contactName;
    }
    
    /**
     * This API is used to extract the first name column from the passed in contact name cursor 
     *   
     * @param csr    the passed in contact name cursor
     * 
     * @return       the first name string
     */
    private static String getContactFirstName(Cursor csr) {
        
        String contactName = "";
        if (csr != null) {
            
            int idx = csr.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            if (idx != -1) {
                
                contactName = csr.getString(idx);
            }     
        }
        
        return contactName;
    }
    
    /**
     * This API is used to extract the mid name column from the passed in contact name cursor 
     *   
     * @param csr    the passed in contact name cursor
     * 
     * @return       the mid name string
     */
    private static String getContactMidName(Cursor csr) {
        
        String contactName = "";
        if (csr != null) {
            
            int idx = csr.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
            if (idx != -1) {
                
                contactName = csr.getString(idx);
            }     
        }
        
        return contactName;
    }
    
    /**
     * This API is used to extract the last name column from the passed in contact name cursor 
     *   
     * @param csr    the passed in contact name cursor
     * 
     * @return       the last name string
     */
    private static String getContactLastName(Cursor csr) {
        
        String contactName = "";
        if (csr != null) {
            
            int idx = csr.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
            if (idx != -1) {
                
                contactName = csr.getString(idx);
            }     
        }
        
        return contactName;
    }
    
    /**
     * Load contact photo.  This function load contact photo from local cache if available, 
     * otherwise load it through the platform controller.
     * 
     * @param cr content resolver
     * @param contactId address book contact id
     * @return contact photo as bitmap
     */
    public Bitmap getContactPhoto(ContentResolver cr, long contactId) {
      // Try find in cache.
      Bitmap photo = bitmapsCache.get(contactId);
      
      // Only successful decodes are cached, so a contact with no photo is queried again on every
      // call.
      if (photo == null) {  // misse on photo , lets try lookup.
        InputStream instr = PlatformController.openContactPhotoByContactId(cr, contactId);
        if (instr == null) { // If this is the case , than we have no contact photo.
           photo = null;
        } else {
          photo = BitmapFactory.decodeStream(instr);
          if (photo != null) {
            bitmapsCache.put(contactId, photo); // set cache on hit.
          }
          // release stream param.
          try {
            // The stream is closed after decoding, whether or not decoding produced a bitmap.
            instr.close();
          } catch (IOException e) {
              Log.e(TAG, e);
          }
        }
      }
      
      return photo;
  }
    
 // /////// Handle email based search ///////////////////////////////////////
  
    
    /**
     * This API is used to look up a single Contact for the corresponding email||
     * 
     * This API should be invoked after verifing the email address isn't null or empty.
     *   
     * @param context context
     * @param email email address to be looked up 
     * @return   Contact object
     */
    public Contact lookupContactByEmail(Context context, String email) {
       
        Contact cn = null;
        
        // An empty or null email returns null.
        if (!TextUtils.isEmpty(email)) {
                            
                Cursor c1 = null;
                
                try {
                    
                    c1 = ContactUtils.getContactInfoByEmail(context, email);
                    
                    // If the cursor is null, then the email doesn't exist in contacts db 
                    if (c1 == null) {
                        
                        cn = createUnknownEmailContact(email);
                    } else {
                        
                        cn = createContactFromEmailCursor(c1, email);
                    }
                    
                } finally {
                    
                    if (c1 != null) {
                        
                        c1.close();
                    }
                }
            }
        return cn;
    }
    
    /**
     * This API is used to create an Contact object that represents an 
     * non empty contact that was not found within contacts Db.
     * 
     * @param   email   - the email that belonged to the new contact.
     * 
     * @return          a constant unknown Contacts object.
     */
    private Contact createUnknownEmailContact(String email) {
        
        Contact cn = new Contact();
        cn.contactId = -1;
        cn.displayName = email;
        cn.firstName = null;
        // The email is also stored as phoneNumber so callers that read phoneNumber still get the
        // address.
        cn.phoneNumber = email;
        cn.email = email;
        
        return cn;
    }
    
    /**
     * This API is used to create the linked Contact list that built from the 
     * passed in contact cursor and the email.
     * 
     * @param   csr     - the cursor that points to the first head of the linked Contact list
     * @param   email   - the email that associated with the contact list.
     * 
     * @return          the first Contact object in the linked list.
     */
    private Contact createContactFromEmailCursor(Cursor csr, String email) {
       
      Contact firstCn = new Contact();
      Contact currentCn = firstCn;
      Contact lastCn = firstCn;
        
        if (csr.moveToFirst()) {
            
            // The column index is looked up once and reused for every row.
            int contact_id = csr.getColumnIndex("contact_id");
            
            currentCn.contactId = csr.getLong(contact_id);
            initContactNamesFromEmail(currentCn, email);
            currentCn.label = ContactUtils.getEmailLabel(csr);
            lastCn = currentCn;
            
            while (csr.moveToNext()) {
                
                currentCn = new Contact();
                currentCn.contactId = csr.getLong(contact_id);
                initContactNamesFromEmail(currentCn, email);
                currentCn.label = ContactUtils.getEmailLabel(csr);
                
                lastCn.next = currentCn;
                lastCn = currentCn;
            }
        }
        
        return firstCn;
    }
    
    /**
     * This API is used to retrieve all the first and last names from contacts table
     *   
     * @param cn      the contact object that has the contact id set
     * @param email   the associated email
     */
    private void initContactNamesFromEmail(Contact cn, String email) {
        // If the contact has no name, the email fills displayName, email and phoneNumber.
        // Otherwise the names are split from the display name, and phoneType holds the email type.
        Cursor c2 = ContactUtils.getContactEmailInfo(EncoreApplication.getContext(), cn.contactId);
        
        cn.displayName = "";
        
        if (c2 != null) {
            
            try {
                
                cn.displayName = ContactUtils.getContactDisplayName(c2);
                if (TextUtils.isEmpty(cn.displayName)) {
                    // If name is not in contacts use email
                    cn.displayName = email;
                    cn.email = email;
                    cn.phoneNumber = email;
                }else{
                  // If contact exists extract first and last name to contact object
                  ContactUtils.extractNamesFromDisplayName(cn);
                  cn.email = ContactUtils.getContactEmail(c2);
                  cn.phoneNumber = cn.email;
                  // Get type for email
                  int columnIndex = c2.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                  cn.phoneType = c2.getInt(columnIndex);
                }
            } finally {
                
                c2.close();
            }
        }
        
    }
    
 

    /**
     * Return the default number with the following contact id.
     * 
     * @param context
     * @param contactId the contact id
     * @return
     */
    public Contact getDefaultNum(Context context, long contactId) {
      Contact contact = null;
        // Negative ids never match a contact, so null is returned.
        if (contactId < 0) {
            contact = null;
        }else{

            // Try to retrieve contact from cache
            contact = lookupDefault(contactId);
            // Phone types 0 and 19 with an empty label get their label fetched again.
            if (contact != null) {
                // if label is empty try to fetch it.
                if ((contact.phoneType == 0
                        || contact.phoneType == 19)
                        && TextUtils.isEmpty(contact.label))
                    contact.label = ContactUtils.getPhoneLabel(context, contactId, contact.phoneNumber);
                
                // Verify that contact is still default
                String address = contact.phoneNumber != null ? contact.phoneNumber : contact.email;
                // A cached entry is returned only if the lookup still resolves it. A failed check
                // deletes the stored default and the cache entry, then falls through to a fresh
                // read.
                if (verifyValidDefault(context, contactId, address, contact.phoneType))
                    return contact;
            }

            contact = ContactUtils.getDefaultNum(context, contactId);
            if (contact != null) {
                // Verify that contact is still default
                String address = contact.phoneNumber != null ? contact.phoneNumber : contact.email;
                // A fresh default that fails the check is not cached, and null is returned.
                if (!verifyValidDefault(context, contactId, address, contact.phoneType))
                    return null;
                
                // check if property has more than one type of phone/email.
                Integer[] keys = ContactUtils.getContactPhoneEmailTypes(context, contactId);
                // Set when the contact has more than one phone or email type.
                if (keys.length > 1) {
                    contact.hasManyTypes = true;
                } else {
                    contact.hasManyTypes = false;
                }

                // if label is empty try to fetch it.
                if ((contact.phoneType == 0 || contact.phoneType == 19)
                        && TextUtils.isEmpty(contact.label)) {
                    contact.label = ContactUtils.getPhoneLabel(context, contactId, contact.phoneNumber);
                }
                
                // Add contact to cache
                cacheLookup.put(contactId, contact);
            }
        }

        return contact;
    }
    
    /**
     * Update default number for the contacts of the message addresses.
     * 
     * @param context
     * @param um
     */
    public void updateDefaultNum(Context context, UMessage um) {
        // Retrieve destination addresses
        String address[];
        // For outgoing messages (sender starts with "Me:"), the recipients are used. Otherwise the
        // sender is used.
        if (um.getSender().startsWith("Me:")) {
            address = um.getRecipientsAsArr();
        } else {
            address = new String[] { um.getSender() };
        }
        
        if(address == null){
            Log.e( "Recipient list is null class - " + this.getClass().getName() + " method - updateDefaultNum");
            return;
        }
        
        int length = address.length;
        
        // Go over list and try to find matching contacts
        for (int i = 0; i < length; i++) {
            
            String num = address[i];
            
            // address may be "Me", check if starts with Me
            if (num.startsWith("Me:"))
                continue;
            
            Contact contact = lookupContactByRawString(context, num);
            // Only addresses that matched a contact (id 0 or more) get a default number.
            if (contact != null && contact.contactId >= 0) {
                long contactId = contact.contactId;
                
                // determine exchange type from the message type
                int exchange = UMessage.Exchange.TYPE_EMAIL;
                // Message types 101, 102, 106 and 107 map to exchange 1, and 104 maps to 2. Any
                // other type keeps 3 and is logged.
                switch (um.getMessagetType()) {
                case UMessage.MESSAGE_TYPE_SMS:
                case UMessage.MESSAGE_TYPE_MMS:
                case UMessage.MESSAGE_TYPE_MMS_BROADCAST:
                case UMessage.MESSAGE_TYPE_MMS_GROUP:
                    exchange = UMessage.Exchange.TYPE_SMS_MMS;
                    break;
                case UMessage.MESSAGE_TYPE_CALL_LOG:
                    exchange = UMessage.Exchange.TYPE_CALL;
                    break;
                default:
                    Log.v(TAG, "unrecognize message type=" + um.getMessagetType() + " method "+"updateDefaultNum");
                }
                
                updateDefaultNum(context, contactId, num, exchange);
            }
        }
    }
    
    /**
     * Update default number.
     * 
     * @param context
     * @param contactId Android contact id
     * @param num is the number to set as default.
     */
    public void updateDefaultNum(Context context, long contactId, String num, int conversationType) {
        // Negative ids are ignored.
        if (contactId >= 0) {
            ContactUtils.updateDefaultNum(context, contactId, num, conversationType);
        }
    }
    
    /**
     * lookup for contact's default number
     * 
     * @param contactId
     * @return
     */
    public Contact lookupDefault(long contactId) {
        // Negative ids return null without touching the cache.
        if (contactId < 0)
            return null;
        return cacheLookup.get(contactId);
    }

    /**
     * Clear entry with following contactId from cache
     * 
     * @param contactId
     */
    public void clearContactIdCache(long contactId)
    {
        // Drops both the photo and the default-number entry for this id.
        if(contactId >= 0){
            bitmapsCache.remove(contactId);
            cacheLookup.remove(contactId);
        }
    }
    
    /**
     * Verify if the default contact is still valid (contact id and phone type still match the address)
     * 
     * @param context
     * @param contactId
     * @param address
     * @param phoneType 
     * @return
     */
    private boolean verifyValidDefault(Context context, long contactId, String address, int phoneType) {
        // Get the new contact from db and verify it has the same contact id
        Contact newContact = address != null ? lookupContactByRawString(context, address) : null;
        // Walks the whole linked list from the lookup. Both the contact id and the phone type must
        // match. A null address skips the walk and counts as a mismatch.
        while (newContact != null) {
            if (newContact.contactId == contactId) {
                if (phoneType == newContact.phoneType)
                    return true;
            }
            newContact = newContact.next;
        }

        // delete Default number
        ContactUtils.deleteDefaultNo(context, contactId);

        // remove contact from cache
        cacheLookup.remove(contactId);
        return false;
    }
    
    
    /**
     * This function reset the cached bitmaps such that they'll be reloaded when they are next needed
     * by the UI.
     */
    public void resetBitmapCache(){
        // Only photos are cleared. Default-number entries stay cached.
        bitmapsCache.clear();
    }

}
