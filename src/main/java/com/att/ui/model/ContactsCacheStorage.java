package com.att.ui.model;

import android.content.Context;
import android.text.TextUtils;

import com.att.android.tablet.attmessages.R;
import com.att.ui.utils.ContactUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

// This class caches the conversation title names and the sender of the
// last requested message of each conversation.
public class ContactsCacheStorage {
  
  // singleton instance.
  private static ContactsCacheStorage instance;
  
  
  /**
   * Keyed by conversation id. Entries stay until clearCache runs.
   */
  private HashMap<Long, ConversationContactsCacheItem> contactsCache;
  
  /**
   * Constructor.  Private because singleton.
   */
  private ContactsCacheStorage() {
    contactsCache = new HashMap<Long, ConversationContactsCacheItem>();
  }
  
  
  /**
   * Singelton access.
   * 
   * @return returns the singleton instance;.
   */
  public static ContactsCacheStorage getInstance(){
    // The instance is created on the first call.
    if(instance == null){
      instance = new ContactsCacheStorage();
    }
    return instance;
  }
  
  
//// HELPER functions /////////////////////////////////////////////////////
  
  private boolean isMeContact(String contactNumber){
    // Null, "Me"-prefixed and private numbers count as the user's own address and are kept out of
    // the names.
    return contactNumber == null ||  // null number meens on us.
        contactNumber.startsWith("Me:") ||
        contactNumber.startsWith("Me") || 
        ContactUtils.isPrivateNumber(contactNumber) ;
  }
  
  /**
   * Null counts as private, matching isMeContact.
   */
  private boolean isPrivateContact(String contactNumber){
    return contactNumber == null ||  // null number meens on us.
        ContactUtils.isPrivateNumber(contactNumber) ;
  }
  
  /**
   * Builds the conversation names: the sender first, then each recipient except the user's own
   * addresses and copies of the sender. If nothing is left, it falls back to a private-number name
   * or to the user's own address.
   */
  private ArrayList<ContactName> buildConversationNames(ContactsManager contactsManager, Context context, String sender, 
      Vector<String> recipients){
    String meFoundInRecipients = null;  // sometimes the message source (sender) is null, in this case we have to find us in the 
          // recipients
    
    // first build the names array list.
    ArrayList<ContactName> convNames = new ArrayList<ContactName>();

    if(!isMeContact(sender)){
      convNames.add(new ContactName(contactsManager.lookupContactByRawString(context, sender)));
    }

    if (recipients != null) {
      for (String r : recipients) {
        // A recipient equal to the sender is skipped so the sender is not listed twice.
        if(!isMeContact(r)  && !r.equals(sender) ) {
              convNames.add(new ContactName(contactsManager.lookupContactByRawString(context, r)));
        }
        else{
          // Remembers the last non-private own address found among the recipients, for use as the
          // fallback name.
          if(!isPrivateContact(r))
            meFoundInRecipients = r;
        }
      }
    }
    
    // if we didn't have any names at this point we probably have only us in the conversation.
    if(convNames.size() == 0 ){
      ContactName one = null;
      if(isPrivateContact(sender)){
        // The private number gets a fixed name with id -2 instead of a contacts lookup.
        one = new ContactName(-2, context.getString(R.string.privateNumber), null, null); 
      }
      else if(meFoundInRecipients != null){  // find us and initialize a ContactName object.
        one =  new ContactName(contactsManager.lookupContactByRawString(context, meFoundInRecipients));
        // Falls back to "Me" when the lookup gives no first name.
        if(TextUtils.isEmpty(one.getFirstName()))
          one.setFirstName("Me");
      }
      if(one != null)
        convNames.add(one);
    }  
    
    for(ContactName nam : convNames){
      String firstName = nam.getFirstName();
      if(!TextUtils.isEmpty(firstName)){
        // Only non-empty first names are converted for display.
        nam.setFirstName(Utils.replaceNameMetaswitchCharsWithViewChars(context, firstName));         
      }
    }

    
    return convNames;
  }
  
  
  
//// GETTER functions /////////////////////////////////////////////////////  
  
  /**
   * This function return the cache contents of conversation contacts.  If the cache does not have the requiered
   * conversation it's built on demand.
   * 
   * @param contactsManager
   * @param context
   * @param conversationId
   * @param messageId
   * @param sender
   * @param recipients
   * @param messageSubType
   * 
   * @return return the cache info for the conversation.
   */
  public ConversationContactsCacheItem  getContacts(ContactsManager contactsManager,  Context context, long conversationId,
      long messageId, String sender, Vector<String> recipients,  int messageSubType){
    
    // search the cache for the conversation
    ConversationContactsCacheItem ret = contactsCache.get(conversationId); // on failure this is null.
    
    // if the item noe found build it.
    if(ret == null){
      
      // get the names.
      ArrayList<ContactName> namesCollection = buildConversationNames(contactsManager, context, sender, recipients);
      ContactName[] namesArray = new ContactName[namesCollection.size()];
      namesCollection.toArray(namesArray);
      
      // the sender is set below.
      ret = new ConversationContactsCacheItem(conversationId, -1, namesArray , null);
      
      // put it in the cache.
      contactsCache.put(conversationId, ret);
    }
    
    // see whether need to upddate the sender or not.
    if(messageId != ret.getMessageId()){  // on change.
      
      String trueSender = null;  
      // For the listed subtypes, the shown sender is the text before the first comma of the first
      // recipient entry. For example, "a,b" gives "a". With no recipients, the message sender is
      // used.
      switch(messageSubType){
      // for these subtypes the sender is the first recipient.
      case UMessage.MESSAGE_SUBTYPE_SEND:
      case UMessage.MESSAGE_SUBTYPE_DRAFT:
      case UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS:
      case UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED:
      case UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED:
      case UMessage.MESSAGE_SUBTYPE_RETRIEVE_SENT_MESSAGE_IN_PROGRESS:
              if(recipients != null && recipients.size() > 0){
                String temp = recipients.elementAt(0);
                String[] splited = temp.split(",");
                if(splited.length > 0)
                  trueSender = splited[0];
              }
              else{
                trueSender = sender;  
              }                     
              break;
      default:
        trueSender =  sender;
        break;             
      }
 
      // Recipients are null, so only the sender is resolved. If the sender is the user's own
      // address, the list is empty and the sender stays null.
      ArrayList<ContactName> senderName = buildConversationNames(contactsManager, context, trueSender, null);
      ContactName senderP = null;
      if(senderName != null && senderName.size() > 0)
        senderP = senderName.get(0);
      ret.setSender(senderP);
      ret.setMessageId(messageId);
    }
    return ret;
  }
  
  
  
//// SETTER functions /////////////////////////////////////////////////////
  
  /**
   * This function clear the cached data in the hash table object(not releasing the object itself).
   */
  public void clearCache(){
    contactsCache.clear();
  }
  
//// INNER CLASSES /////////////////////////////////////////////////////
  
  /**
   * This inner class stores the cache info of a single conversation.
   */
  public static class ConversationContactsCacheItem{
    private long conversationId;  // the conversation id
    private long messageId;  // the message the sender was resolved for.
    private ContactName names[]; 
    private ContactName sender;
    
    
    public ConversationContactsCacheItem(long conversationId, long messageId, ContactName names[], ContactName sender){
      this.conversationId = conversationId;
      this.messageId = messageId;
      // The array is cloned here and copied again in getNames, so array changes outside this item
      // do not reach it. A null names array throws here.
      this.names = names.clone();
      this.sender = sender;
    }


    public long getConversationId() {
      return conversationId;
    }

    
    /**
     * getter for message id.
     * 
     * @return return message Id.
     */
    public long getMessageId() {
      return messageId;
    }
    
    public void setMessageId(long id){
      messageId = id;
    }

    
    public ContactName[] getNames() {
      ContactName[] ret = new ContactName[names.length];
      System.arraycopy(names, 0, ret, 0, names.length);
      return ret;
    }

    public ContactName getSender() {
      return sender;
    }

    public void setSender(ContactName sender) {
      this.sender = sender;
    }
    
    
  }
  
}
