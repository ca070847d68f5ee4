package com.att.utils

import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import com.att.ui.utils.MutableInteger
import com.att.android.tablet.attmessages.R
import com.att.bl.managers.syncmanager.ContactHelper
import com.att.ui.model.ContactsManager
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.ui.data.AttachmentMeta
import com.att.ui.data.ContactEntry
import com.att.uinbox.db.ContactResolver
import com.att.uinbox.db.Message2
import com.att.uinbox.db.MessageStore
import com.att.uinbox.metaswitch.MetaswitchSettings
import java.util.Arrays
import java.util.Locale
import java.util.StringTokenizer
import java.util.Vector
import java.util.concurrent.locks.ReentrantLock

/**
 * Utility class for provides various helper functions for contact related functionality
 */
object ContactUtils {
	@JvmField
	var changedTimer: ContactChangedTimer? = null
	@JvmField
	var contactsChanged = false

	// caches for thread list display.
    @JvmField
    var summaryCache = HashMap<Long, NameCacheEntry>()
	/**
	 * Keyed by thread id. updateContactCache writes a marker here whenever it rebuilds a summary.
	 */
	@JvmField
	var stateCache = HashMap<Long, CacheMarker>()

	@JvmStatic
    fun collectRecipientNames(context: Context, message: Message2): Vector<String> {
		// Copied so that adding the sender does not change message.recipients.
		var recipients: Vector<String> = Vector<String>(message.recipients) //copy it for preservation
		//make sure that display names are generated for all senders/recipients
		if (!recipients.contains(message.sender)) {
			recipients.add(message.sender)
		}

		val names = Vector<String>()
		val contactsManager = ContactsManager.instance
		for (rec in recipients) {
			if (rec.startsWith("Me:")) {
				continue
			}

			// Email-shaped addresses go through lookupByNumber and all others through
			// lookupContact. Each match adds its whole chain of linked names.
			val contact = if (rec.matches("^.+@[^\\.].*\\.[a-z]{2,}$".toRegex())) {
                ContactsManager.lookupByNumber(context, rec)
			} else {
                contactsManager.lookupContact(context, rec)
			}

            contact?.let {
                names.add(it.displayName)
                var c = it.next
                while (c != null) {
                    names.add(c.displayName)
                    c = c.next
                }
            }
		}

		return names
	}

    @JvmStatic
    fun updateThreadParticipants(threadCursor: Cursor){
        val participants = threadCursor.getString(threadCursor.getColumnIndex("participants"))
        val sender = threadCursor.getString(threadCursor.getColumnIndex("sender"))
        val rawValues =
            threadCursor.getString(threadCursor.getColumnIndex("recipients"))

        // Contact ids are collected without duplicates and sorted, so the stored value does not
        // depend on address order.
        val participantList = ArrayList<String>()
        var hasNewParticipants = false

        for (address in rawValues.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            if (address != null && !address.startsWith("Me:")) {
                val contact = ContactResolver.instance.getContactId(address)
                if (!participantList.contains(contact)) {
                    participantList.add(contact)
                    if (!participants.contains(contact)) {
                        hasNewParticipants = true
                    }
                }
            }
        }
        if (sender != null && !sender.startsWith("Me:")) {
            val contact = ContactResolver.instance.getContactId(sender)
            if (!participantList.contains(contact)) {
                participantList.add(contact)
                if (!participants.contains(contact)) {
                    hasNewParticipants = true
                }
            }
        }
        participantList.sort()
        if (hasNewParticipants) {
            val newParticipants = StringBuilder()
            for (i in participantList.indices) {
                newParticipants.append(participantList[i])
                newParticipants.append(" ")
            }
            val text = newParticipants.toString()
            // Drops the trailing space. The list is non-empty here because a new participant was
            // found.
            val newThreadValue = text.substring(0, text.length - 1)
            Logger2.info(
                "ContactUtils",
                "updateThreadsTableWithContacts - new participants = $participantList"
            )
            writeParticipantsColumn(threadCursor, newThreadValue)
        }
    }

    /**
     * Stores the default number of a contact in DB.
     *
     * @param contactId Contact ID of the entry
     * @param mainNumber The number to store as default
     */
    @JvmStatic
    fun insertDefaultNumber(lineId: Int, option: Int, contactId: Long, mainNumber: String) {
        val context = EncoreApplication.appContext!!
        val rawContactId = this.getRawContactId(context, contactId)
        if (rawContactId >= 0) {
            // A row of this custom mimetype is read back by loadDefaultNumber: data1 holds the
            // number, data2 the lineId and data3 the option. It is written only when the contact
            // has a raw contact.
            val v = ContentValues()
            v.put("raw_contact_id", rawContactId)
            v.put("mimetype", "vnd.android.cursor.item/default_number")
            v.put("data3", option)
            v.put("data1", mainNumber)
            v.put("data2", lineId)
            context.contentResolver.insert(ContactsContract.Data.CONTENT_URI, v)
        }
    }
    @JvmStatic
    fun isEmailAddress(address: String?): Boolean {
        if (address == null) {
            return false
        }
        var result = address.matches("^.+@[^\\.].*\\.[a-z]{2,}$".toRegex())
        if (!result && address.indexOf("@") > 0 && address.indexOf(".") > 0) {
            result =true
        }
        return result
    }

    /**
     * True for a link that Linkify made from an e-mail address ("mailto:" followed by it).
     */
    @JvmStatic
    fun isEmailUrl(url: String?): Boolean {
        return url != null && url.startsWith("mailto:")
    }

    /**
     * Check if address is a web messages address
     * @param address The address
     * @return true if address is a web messages address, false otherwise
     */
    @JvmStatic
    fun isWebMessagesAddress(address: String?): Boolean {
        // True for either of the two web messages strings. It is false for null or empty.
        return !TextUtils.isEmpty(address) && (address == EncoreApplication.appContext!!
            .getString(R.string.web_messages_for_db) || address == EncoreApplication.appContext!!
            .getString(R.string.web_messages_for_display))
    }

    /**
     * Cuts the value before the first occurrence of the token after the first character.
     */
    @JvmStatic
    fun truncateAtToken(token: String, value: String): String {
        // pos > 0 always holds here because the search starts at index 1. "555x12" with token "x"
        // gives "555". A token at index 0 is never a cut point.
        val pos = value.indexOf(token, 1)
        if (pos > 0) {
            return value.substring(0, pos)
        }
        return value
    }

    /**
     * Removes the first self ("Me:") address from the list.
     */
    @JvmStatic
    fun cleanNumbers(addresses: Vector<String>) {
        // Removes only the first self entry. Null entries are skipped and the list is left as is
        // when there is no self entry.
        var pos = 0
        while (true) {
            if (pos >= addresses.size) {
                pos = -1
                break
            }
            val address = addresses[pos]
            if (address != null && address.startsWith("Me:")) {
                break
            }
            pos++
        }
        if (pos >= 0) {
            addresses.removeAt(pos)
        }
    }


    /**
     * Sorts the set of contacts for display.
     *
     * @param contacts The list of all contacts
     * @param pos      The object whose [MutableInteger.value] index the current selected
     * contact whose index may be changed inside this method.
     */
    @JvmStatic
    fun orderBySender(contacts: Vector<ContactEntry>, pos: MutableInteger) {
        //get list of indexes
        val emails = ArrayList<RecipientName>()
        val phones = ArrayList<RecipientName>()
        val names = ArrayList<RecipientName>()
        // The entries split into three groups: email names, names made only of digits, spaces,
        // dashes, parentheses and "+" (an empty name also matches), and all other names. Only the
        // last group is sorted.
        for (idx in 0 until contacts.size) {
            if (contacts[idx].displayName
                    .matches("^.+@[^\\.].*\\.[a-z]{2,}$".toRegex())
            ) {
                emails.add(RecipientName(contacts[idx].displayName, idx))
            } else if (contacts[idx].displayName
                    .matches("([0-9\\s\\-()+]*)$".toRegex())
            ) {
                phones.add(RecipientName(contacts[idx].displayName, idx))
            }
            else {
                val firstName = contacts[idx].firstName
                val middleName = contacts[idx].middleName
                val lastName = contacts[idx].lastName
                var sortKey = contacts[idx].displayName
                // A full name is sorted as "last middle first", so "John Q Smith" sorts under
                // "Smith Q John". The comparison is case-sensitive.
                if (firstName != null && lastName != null) {
                    sortKey = lastName + " "
                    if (middleName != null) sortKey =
                        sortKey + middleName + " "
                    sortKey = sortKey + firstName
                }
                names.add(RecipientName(sortKey, idx))
            }
        }

        //sort each list
        var selected = -1
        val v = Vector<ContactEntry>()
        if (names.size > 0) {
            // The keys are sorted in a copied array, so names keeps its original order.
            val keys = names.map {it}.toTypedArray()
            keys.sort()
            for (key in keys) {
                v.insertElementAt(
                    contacts[key.index], v.size
                )
                if (pos.value == key.index) {
                    selected = v.size - 1
                }
            }
        }
        // Numbers and then emails follow the sorted names, each group in its original order.
        for (key in phones) {
            v.insertElementAt(
                contacts[key.index], v.size
            )
            if (pos.value == key.index) {
                selected = v.size - 1
            }
        }
        for (key in emails) {
            v.insertElementAt(
                contacts[key.index], v.size
            )
            if (pos.value == key.index) {
                selected = v.size - 1
            }
        }

        //copy from temp list to original
        pos.value = selected
        // pos now points at the selected entry's new position, or -1 if it matched no index.
        contacts.clear()
        contacts.addAll(v)
    }

    /**
     * Builds the list of contact display name strings (in corresponding order) from ordered list of
     * contact entries. Each entry may contain a chain of linked entries representing multiple
     * phone numbers. These linked contacts are ordered from primary phone number to least preferred
     * number.
     *
     * @param contacts The list of contacts entries
     * @param indexes  The list of index keys used for sorting corresponding strings. The keys are
     * used to associate alternate phone numbers with existing strings.
     * @param pos      The object whose [MutableInteger.value] as the current selected item,
     * whose value changes as method adds linked phone numbers.
     */
    @JvmStatic
    fun buildRecipientNames(
        contacts: Vector<ContactEntry>,
        indexes: Vector<RecipientName>,
        pos: MutableInteger
    ) {
        // indexes and lastNameIndexes stay parallel: one pair per contact, plus one per named
        // linked entry, all sharing the contact's index in contacts.
        val lastNameIndexes = Vector<RecipientName>()
        // A lone contact with no linked entries gets its key and skips duplicate labelling.
        if (contacts.size == 1 && contacts[0].next == null) {
            val contact = contacts[0]
            val firstName = contact.firstName
            val lastName = contact.lastName
            if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
                indexes.add(RecipientName(firstName, 0))
                lastNameIndexes.add(RecipientName(lastName, 0))
            } else {
                indexes.add(RecipientName(contact.displayName, 0))
                lastNameIndexes.add(RecipientName("", 0))
            }
            return
        }

        var remapped = false
        for (idx in contacts.indices) {
            val contact = contacts[idx]
            val firstName = contact.firstName
            val lastName = contact.lastName
            if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
                indexes.add(RecipientName(firstName, idx))
                lastNameIndexes.add(RecipientName(lastName, idx))
            } else {
                indexes.add(RecipientName(contact.displayName, idx))
                lastNameIndexes.add(RecipientName("", idx))
            }
            // Maps the selected contact from its position in contacts to its position in indexes.
            if (!remapped && pos.value == idx) {
                pos.value = indexes.size - 1 //fix pointer
                remapped = true
            }
            var c  = contact.next
            while (c != null) {
                var firstName: String?
                var lastName: String?
                var fNameKey: RecipientName? = null
                var lNameKey: RecipientName? = null
                firstName = c.firstName
                lastName = c.lastName
                if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
                    fNameKey = RecipientName(firstName, idx)
                    lNameKey = RecipientName(lastName, idx)
                } else if (!TextUtils.isEmpty(c.displayName)) {
                    fNameKey = RecipientName(c.displayName, idx)
                    lNameKey = RecipientName("", idx)
                }
                // A linked entry with neither a full name nor a display name adds no key.
                if (fNameKey != null && lNameKey != null) {
                    indexes.add(fNameKey)
                    lastNameIndexes.add(lNameKey)
                }
                c = c.next
            }
        }

        //add labels to duplicates
        if (indexes.size > 1) {
            // dupPositions[0] holds the first name of a group and slots 1..dups-1 hold its later
            // equal names (compared ignoring case). Entries are rewritten in place during the
            // scan, so later values of i compare against keys that may already carry a label.
            val dupPositions = IntArray(indexes.size)
            dupPositions.fill(-1)
            var dups = 0
            //find duplicates and give them labels
            for (i in 0 until indexes.size - 1) {
                val n = indexes[i].name
                dups = 1
                for (j in i + 1 until indexes.size) {
                    val n2 = indexes[j].name
                    if (n.equals(n2, ignoreCase = true)) {
                        dupPositions[dups++] = j
                    }
                }

                if (dups > 1) {
                    // A group is labelled only when at least one later key equals key i; otherwise
                    // dups resets to 0 and no label is added.
                    dupPositions[0] = i
                } else {
                    dups = 0
                    continue
                }

                //multiple names were found with the same name
                val strCount = lastNameIndexes.size
                // Labels come from the last names. Each last name is split on spaces and dashes,
                // and the first pass takes one character of each token.
                val dupNames = Array(dups) { "" }
                val nameArray = Array(dups) { TokenArray(0) }
                var maxChars = 0

                //collect all name components by splitting into tokens
                for (d in 0 until dups) {
                    val p = dupPositions[d]
                    val n: String? = if (p < strCount) {
                        lastNameIndexes[p].name
                    } else {
                        null
                    }

                    //build components
                    val parts: Array<String>
                    var size = 0
                    if (!n.isNullOrEmpty()) {
                        val tok = StringTokenizer(n, " -")
                        size = tok.countTokens()
                        parts = Array(size) { "" }
                        var t = 0
                        if (size > 1) {
                            while (tok.hasMoreTokens()) {
                                parts[t] = tok.nextToken()
                                t++
                            }
                        } else {
                            parts[0] = n
                        }
                    } else {
                        parts = emptyArray()
                    }

                    nameArray[d].tokens = parts
                    //collect the maximum length of any name component
                    for (t in 0 until size) {
                        val s = parts[t].length
                        if (maxChars < s) maxChars = s
                    }
                    // With c = 0, tokens ["Smith", "Jones"] give "S-J".
                    dupNames[d] = abbreviateTokens(size, 0, parts)
                }

                //loop until all labels are unique
                var loopProtect = false
                // Each round lengthens every label by one character until no two labels are equal
                // or the longest token runs out. For last names "Smith" and "Smyth" the labels go
                // "S", "Sm", then "Smi" and "Smy", so the entries read "John Smi" and "John Smy".
                for (c in 1 until maxChars) {
                    var nameNeedsChange = false
                    for (x in 0 until dups - 1) {
                        val temp = dupNames[x]
                        for (y in x + 1 until dups) {
                            if (temp.equals(dupNames[y], ignoreCase = true)) {
                                nameNeedsChange = true
                                break
                            }
                        }
                        if (nameNeedsChange) {
                            break
                        }
                    }
                    if (nameNeedsChange && c < maxChars) {
                        for (x in 0 until dups) {
                            val parts = nameArray[x].tokens
                            dupNames[x] = abbreviateTokens(parts.size, c, parts)
                        }
                    } else {
                        loopProtect = true
                    }
                    if (loopProtect) {
                        break
                    }
                }
                // An entry whose label is empty (no last name) keeps its key unchanged.
                for (d in 0 until dups) {
                    //final adjustment to display names
                    val p = dupPositions[d]
                    if (dupNames[d].isEmpty()) {
                        indexes[p] = RecipientName(
                            indexes[p].name,
                            indexes[p].index
                        )
                    } else {
                        indexes[p] = RecipientName(
                            indexes[p].name + " " + dupNames[d],
                            indexes[p].index
                        )
                    }
                }
            }
            dupPositions.fill(-1)
        }
    }

    /**
     * Updates the contact cache for caller display. The thread Id is used as key to find the
     * display information.
     *
     * @param threadId  The thread id
     * @param addresses The list of thread addresses
     * @param sender    The sender address
     * @param subtype   The message sub type
     */
    @JvmStatic
    fun updateContactCache(
        context: Context,
        threadId: Long,
        messageId: Long,
        addresses: Vector<String>,
        sender: String?,
        subtype: Int
    ) {
        var sender = sender
        // Works on a copy because getConversationTitle may overwrite element 0 and the list is
        // modified below.
        val addrsClone = Vector(addresses)
        val contacts = Vector<ContactEntry>()
        val selectedContact: MutableInteger = MutableInteger(-1)
        val text: String = getConversationTitle(context, addrsClone, sender, subtype)
        // A non-empty text means a single recipient was resolved. In that case the summary holds
        // that text with a count of 1, and the label is the sender's contact name or the raw
        // sender.
        if (!TextUtils.isEmpty(text)) {
            if (threadId >= 0) {
                //cache this
                stateCache[threadId] = CacheMarker()
                val title = ContactsManager.instance.lookupContact(context, sender)
                summaryCache[threadId] = NameCacheEntry(text, 1, title?.displayName ?: sender)
            }
            return
        }
        // The sender is added only for group threads, and only if it is not already listed.
        if (addresses.size > 1) {
            if (!TextUtils.isEmpty(sender) && !addrsClone.contains(sender)) {
                addrsClone.add(sender)
            }
        }

        // Removes the first self entry before building the list, so that contact positions match
        // the selected index.
        cleanNumbers(addrsClone)
        resolveContacts(context, addrsClone, sender, contacts, selectedContact)
        // Only subtypes 201 and 204 are reordered for display.
        if (contacts.size > 1) {
            when (subtype) {
                201, 204 -> orderBySender(
                    contacts,
                    selectedContact
                )
            }
        }

        var name = ""
        for (idx in contacts.indices) {
            var cNum = contacts[idx].displayName.trim { it <= ' ' }
            if (cNum.matches("([0-9+\\s\\-]*)$".toRegex())) {
                cNum = ContactHelper.formatPhoneNumber(cNum).trim { it <= ' ' }
            } else if (!cNum.matches("^.+@[^\\.].*\\.[a-z]{2,}$".toRegex())) {
                if (contacts[idx].type > 0)
                    cNum = cNum + " (" + getPhoneTypeLabel(contacts[idx].type) + ")"
            }

            var c: ContactEntry?
            if (contacts[idx].next == null) {
                name = name + cNum + " & "
                continue
            } else {
                c = contacts[idx].next
                while (c != null) {
                    if (TextUtils.isEmpty(c.displayName)) {
                        c = c.next
                    } else {
                        break
                    }
                }
                if (c == null) {
                    //seems there's one displayname(cNum) with lots of empty displaynames
                    name = name + cNum + " & "
                    continue
                }
            }
            var tmp = c.displayName.trim { it <= ' ' }
            if (tmp.matches("([0-9+\\s\\-]*)$".toRegex())) {
                tmp = ContactHelper.formatPhoneNumber(cNum).trim { it <= ' ' }
            } else if (!tmp.matches("^.+@[^\\.].*\\.[a-z]{2,}$".toRegex())) {
                if (c.type != -1)
                    tmp = tmp + " (" + getPhoneTypeLabel(c.type) + ")"
            }
            var secondary = tmp + " or " + cNum
            c = c.next
            while (c != null) {
                tmp = c.displayName.trim { it <= ' ' }
                if (!TextUtils.isEmpty(tmp)) {
                    if (tmp.matches("([0-9+\\s\\-]*)$".toRegex())) {
                        tmp = ContactHelper.formatPhoneNumber(tmp).trim { it <= ' ' }
                    } else if (!tmp.matches("^.+@[^\\.].*\\.[a-z]{2,}$".toRegex())) {
                        if (c.type != -1) {
                            secondary =
                                secondary + " (" + getPhoneTypeLabel(c.type) + ")"
                        }
                    }
                    secondary = tmp + "," + secondary
                }
                c = c.next
            }
            name = name + secondary + " & "
        }
        if (name.length > 3) {
            name = name.substring(0, name.length - 3)
        }
        stateCache[threadId] = CacheMarker()
        val count = contacts.size
        val keys = Vector<RecipientName>()
        // keys may be relabelled to tell equal names apart, and the selected index is remapped to
        // key positions.
        ContactUtils.buildRecipientNames(contacts, keys, selectedContact)
        var shortName: String? = null
        // With a message id, the short name is that message's sender display. Otherwise it is the
        // selected contact's key, for groups of subtype 201 or 204 only.
        if (messageId >= 0) {
            shortName = getMessageSenderName(context, null, messageId).toString()
        } else if (count > 1) {
            when (subtype) {
                201, 204 -> if (selectedContact.value >= 0) {
                    shortName = keys[selectedContact.value].name
                    if (shortName.matches("([0-9\\s\\-()+]*)$".toRegex())) {
                        shortName =
                            ContactHelper.formatPhoneNumber(shortName).trim { it <= ' ' }
                    }
                }
            }
        }
        val key = joinNames(keys)
        if (threadId >= 0) {
            summaryCache[threadId] = NameCacheEntry(
                key, count, shortName
            )
        }
    }

    @JvmStatic
    fun writeParticipantsColumn(
        threadCursor: Cursor,
        newValue: String
    ) {
        // Values starting with "!" are placeholders and are not written, so those rows are picked
        // up again on the next refresh.
        if (!newValue.startsWith("!")) {
            val selection = "_id = " + threadCursor.getString(threadCursor.getColumnIndex("_id"))
            val values = ContentValues()
            values.put("participants", newValue)
            val updateCount =
                MessageStore.instance.db.update("threads", values, selection, null)
            Logger2.info("ContactUtils", "updateThreadsTable - num of records updated: $updateCount")
        }
    }

    /**
     * Joins the leading characters of each token with '-'.
     *
     * @param iCompCount The number of tokens
     * @param len        The index of the last character to take from each token
     * @param tokens     The tokens to abbreviate
     */
    @JvmStatic
    fun abbreviateTokens(
        iCompCount: Int,
        len: Int,
        tokens: Array<String>
    ): String {
        // len is the index of the last character kept, so len 0 keeps one character per token. A
        // token shorter than that is kept whole. ["Smith", "Jo"] with len 2 gives "Smi-Jo", and
        // zero tokens give "".
        var buffer = StringBuilder()
        when (iCompCount) {
            0 -> buffer.append("")
            1 -> {
                val tLen = tokens[0].length
                val mLen = if (tLen > len) len + 1 else tLen
                buffer.append(tokens[0].substring(0, mLen))
            }

            else -> {
                var t = 0
                while (t < iCompCount) {
                    val tLen = tokens[t].length
                    val mLen = if (tLen > len) len + 1 else tLen
                    buffer.append(tokens[t].substring(0, mLen))
                    buffer.append("-")
                    t++
                }
                val i = buffer.toString().lastIndexOf('-')
                if (i >= 0) buffer = StringBuilder(buffer.toString().substring(0, i))
            }
        }
        return buffer.toString()
    }

    /**
     * Checks single recipient thread contact, and keeps just the first address in the list when
     * the lookup matches more than one contact.
     *
     * @param addresses   The list of addresses
     * @param senderAddr  The sender address
     * @param subtype     The message subtype
     */
    @JvmStatic
    fun getConversationTitle(
        context: Context, addresses: Vector<String>,
        senderAddr: String?, subtype: Int
    ): String {
        var senderAddr = senderAddr
        var title = ""
        // Only a thread with exactly one address is handled here. Anything else returns "" so the
        // caller builds the multi-contact summary.
        if (addresses.size == 0 || addresses.size != 1) {
            return title //no entries
        }
        // For these subtypes the address list, not the sender, names the other party, and the
        // first comma-separated entry is used.
        if (subtype == 200 ||
            subtype == 209 ||
            subtype == 202 ||
            subtype == 203 ||
            subtype == 205 ||
            subtype == 206
        ) {
            val alist = addresses.elementAt(0).split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            if (alist.size < 1) {
                return title
            }
            senderAddr = alist[0]
        }

        // For other subtypes senderAddr must not be null here.
        if (senderAddr!!.startsWith("Pr:") || senderAddr.startsWith("withheld") || TextUtils.isEmpty(senderAddr)) {
            title = context.getString(R.string.privateNumber)
            return title
        }

        //email or sms with dash
        val senderIsEmail = senderAddr.matches("^.+@[^\\.].*\\.[a-z]{2,}$".toRegex())

        Logger2.info("ContactUtils", "isEmail $senderIsEmail for n=$senderAddr")

        val cursor = if (senderIsEmail) queryEmailLookup(
            context,
            senderAddr
        ) else queryPhoneLookup(context, senderAddr)

        try {
            // Without a cursor (no match, no permission or a blank number) the title is the
            // formatted address, and the key is stored with id -1.
            if (cursor == null) {
                title = ContactHelper.formatPhoneNumber(senderAddr)
                ContactResolver.instance.storeContactKey(
                    -1, senderAddr, senderIsEmail
                )
            } else if (cursor.getCount() == 1) {
                // The email lookup exposes the contact id as "contact_id", while PhoneLookup
                // exposes it as "_id".
                val contactId: Long =
                    if (senderIsEmail) cursor.getLong(cursor.getColumnIndex("contact_id")) else cursor.getLong(
                        cursor.getColumnIndex("_id")
                    )
                Logger2.info("ContactUtils", "checkSingleRecipient contactId=$contactId")
                ContactResolver.instance
                    .storeContactKey(
                        contactId, senderAddr, senderIsEmail
                    )
                title = cursor.getString(cursor.getColumnIndex("display_name"))
                if (title.matches("([0-9\\s\\-()+]*)$".toRegex())) {
                    title = ContactHelper.formatPhoneNumber(title)
                }
            } else {
                //more than one match, keep just the first address
                addresses[0] = senderAddr
            }
        } finally {
            cursor?.close()
        }
        // "" is returned after several matches, with addresses[0] replaced by the sender, so the
        // caller continues with the multi-contact path.
        return title
    }

    /**
     * Joins the display names into one string. Names sharing the same index are combined with
     * " or " and ",", groups are separated with ", " and the last two groups with " & ".
     *
     * @param indexes  The list of indexes corresponding to display strings
     */
    @JvmStatic
    fun joinNames(indexes: Vector<RecipientName>): String {
        // Consecutive keys with the same index belong to one contact and are merged. Keys [Ann/0,
        // Annie/0, Bob/1, Cy/2] give "Annie or Ann, Bob & Cy". A third key for the same contact is
        // put in front with a comma: "C,Annie or Ann".
        var buffer = ""
        var pos = 0
        while (pos < indexes.size) {
            // A single null entry makes the whole result empty.
            if (indexes[pos] == null) {
                return ""
            }
            var p1 = indexes[pos].name.trim { it <= ' ' }
            val level = indexes[pos].index
            if (p1.matches("([0-9+\\s\\-]*)$".toRegex())) {
                p1 = ContactHelper.formatPhoneNumber(p1).trim { it <= ' ' }
            }
            if (++pos < indexes.size) {
                if (indexes[pos].index == level) {
                    var p2 = indexes[pos].name.trim { it <= ' ' }

                    // Only the second key of a group has its suffix appended.
                    val line = indexes[pos].suffix //line label to use
                    p2 = p2 + line
                    if (p2.matches("([0-9+\\s\\-]*)$".toRegex())) {
                        p2 = ContactHelper.formatPhoneNumber(p2).trim { it <= ' ' }
                    }
                    pos++

                    //move to next entry and append to default item
                    var combined = p2 + " or " + p1

                    while (pos < indexes.size && indexes[pos].index == level) {
                        var tmp = indexes[pos].name.trim { it <= ' ' }
                        if (tmp.matches("([0-9+\\s\\-]*)$".toRegex())) {
                            tmp = ContactHelper.formatPhoneNumber(tmp).trim { it <= ' ' }
                        }
                        pos++
                        combined = tmp + "," + combined
                    }
                    buffer = buffer + combined + ", "
                } else {
                    buffer = buffer + p1 + ", "
                }
            } else {
                buffer = buffer + p1 + ", "
            }
        }

        //adjust for trailing comma;  buffer will have a length of atleast 1 if names exist
        if (buffer.length > 2) {
            buffer = buffer.substring(0, buffer.length - 2)
        }

        //add an ampersand between last two entries if more than one entry exists
        val pos2 = buffer.lastIndexOf(", ")
        // Only the last ", " becomes " & ". A single name has no ", " and is returned unchanged.
        if (pos2 >= 0) {
            val first = buffer.substring(0, pos2).trim { it <= ' ' }
            val last = buffer.substring(pos2 + 2)
            buffer = "$first & $last"
        }

        return buffer
    }

    /**
     * Updates the thread list entries whose participants have a place holder (prefixed with "!"),
     * and starts the contact change timer.
     *
     */
    @JvmStatic
    fun refreshThreadsWithContacts() {

        // Runs the table update on a low-priority background thread. The timer logic below does
        // not wait for it.
        val updateTask = Thread {
            Logger2.info("ContactUtils", "updateThreadsTableWithContacts")
            var threadCursor: Cursor? = null
            try {
                //look for threads that have contacts prefixed with ! symbol which indicates a contact that
                //was saved as a placeholder that needs to be actual contacts next time it is looked up.
                threadCursor = MessageStore.instance.db.query(
                    "threads", null,
                    "participants LIKE '%!%'", null, null, null, null
                )

                Logger2.info(
                    "ContactUtils", "updateThreadsTableWithContacts - threadCursor returned")
                if (threadCursor != null && threadCursor.moveToFirst()) {
                    Logger2.info(
                        "ContactUtils", "updateThreadsTableWithContacts - threadCursor is ok"
                    )
                    do {
                        //for each thread that has placeholder contacts (some normalized phone numbers prefixed with !)
                        val rawValues = threadCursor.getString(threadCursor.getColumnIndex("participants"))
                        // A value containing a space lists several participants and is rebuilt
                        // from the row's addresses. A single value is resolved directly.
                        if (rawValues.contains(" ")) {
                            updateThreadParticipants(threadCursor)
                            continue
                        }
                        val participant = ContactResolver.instance.getContactId(rawValues)
                        Logger2.info("ContactUtils", "updateThreadsTableWithContacts - participant = $participant")
                        writeParticipantsColumn(threadCursor, participant)
                    } while (threadCursor.moveToNext())
                } else {
                    //nothing to update
                    Logger2.info(
                        "ContactUtils", "updateThreadsTableWithContacts - threadCursor is empty/null"
                    )
                }
            } catch (e: Exception) {
                Logger2.errorTagged(
                    "ContactUtils",
                    "updateThreadsTableWithContacts = Error: " + e.message
                )
            } finally {
                threadCursor?.close()
            }
        }
        updateTask.priority = Thread.MIN_PRIORITY
        updateTask.start()

        // if timer is asleep then don't start a new one
        var sleepingBeauty = false
        changedTimer?.apply {
            Logger2.info("contactChangedTimer", "ContactChangedTimer point isRunning  $sleeping")
            sleepingBeauty = sleeping
        }
        // A new timer is started only when no timer is currently sleeping. Otherwise the existing
        // one is reused.
        if (!sleepingBeauty) {
            val mutex = ReentrantLock()
            mutex.lock()
            Logger2.info("contactChangedTimer", "ContactChanged point check2")
            changedTimer = ContactChangedTimer()
            changedTimer!!.start()
            mutex.unlock()
        }
        // changedTimer is non-null here, either the sleeping one or the one just started. Setting
        // pending makes it wait another minute.
        changedTimer!!.apply {
            Logger2.info(
                "contactChangedTimer",
                "ContactChangedTimer point go to bed sleeping beauty  "
            )
            pending = true
        }
    }

    @JvmStatic
    fun normalizePhoneNumber(aNumber: String?): String? {
        var aNumber = aNumber
        // Emails, self ("Me:"), private ("Pr:") and web messages addresses are returned trimmed
        // but otherwise unchanged. "withheld" values are passed to ContactHelper.
        try {
            aNumber = aNumber?.trim { it <= ' ' }
            if (aNumber != null && !TextUtils.isEmpty(aNumber)) {
                if (!isEmailAddress(aNumber)) {
                    if (!aNumber.startsWith("Me:") && !aNumber.startsWith("Pr:") && !isWebMessagesAddress(
                            aNumber
                        )
                    ) {
                        if (aNumber.startsWith("withheld")) {
                            aNumber = ContactHelper.normalizeAddress(aNumber)
                        } else {
                            try {
                                // The order does not matter because each call keeps only the part
                                // before its token. Searching starts at index 1, so a leading "*"
                                // survives: "5551234567;ext=9" becomes "5551234567", and "*86"
                                // stays "*86".
                                aNumber = truncateAtToken(";", aNumber)
                                aNumber = truncateAtToken(",", aNumber)
                                aNumber = truncateAtToken("p", aNumber)
                                aNumber = truncateAtToken("w", aNumber)
                                aNumber = truncateAtToken("#", aNumber)
                                aNumber = truncateAtToken("*", aNumber)
                                aNumber = truncateAtToken("x", aNumber)
                                val charArray = aNumber!!.toCharArray()
                                val len = aNumber.length
                                val result = StringBuilder()
                                var i = 0

                                //preserve leading + or * prefix
                                if (aNumber.length > 1 && (aNumber.startsWith("+") || aNumber.startsWith(
                                        "*"
                                    ))
                                ) {
                                    // A leading "+" or "*" is copied as is. Every other non-digit
                                    // is dropped: "+1 (555) 123-4567" becomes "+15551234567".
                                    result.append(charArray[i++])
                                }
                                while (i < len) {
                                    if (Character.isDigit(charArray[i])) {
                                        // Appending the parsed Int writes ASCII digits, even for
                                        // other Unicode decimal digits that Character.isDigit
                                        // accepts.
                                        result.append(charArray[i].toString().toInt())
                                    } else {
                                        Logger2.debugTagged(
                                            "ContactUtils",
                                            "removed from number char " + charArray[i]
                                        )
                                    }
                                    i++
                                }
                                aNumber = result.toString()
                            } catch (ex: Exception) {
                                // On failure the value keeps whatever truncation had already been
                                // applied, and the country code step still runs.
                                Logger2.errorTagged(
                                    "ContactUtils",
                                    "could not string - or () from number",
                                    ex
                                )
                            }

                            //append country code if number has at least 10 digits
                            if (!(aNumber!!.length <= 9 || aNumber.startsWith("+") || aNumber.startsWith(
                                    "*"
                                ))
                            ) {
                                // Only results of 10 or more characters without "+" or "*" get a
                                // prefix. "0044207..." becomes "+44207...". A leading "0" becomes
                                // "+972" when the isIsraeliMailBox preference is set. A value
                                // starting with "1" or "972" just gets "+". A value starting with
                                // "05" becomes "+9725...".
                                if (aNumber.startsWith("00")) {
                                    aNumber = "+" + aNumber.substring(2)
                                } else if (aNumber.startsWith("0") && MetaswitchSettings.getBooleanPreference(
                                        "isIsraeliMailBox",
                                        false
                                    )
                                ) {
                                    aNumber = "+972" + aNumber.substring(1)
                                } else if (aNumber.startsWith("1") || aNumber.startsWith("972")) {
                                    aNumber = "+$aNumber"
                                } else if (aNumber.startsWith("05")) {
                                    aNumber = "+972" + aNumber.substring(1)
                                } else if (aNumber.startsWith("Me:")) {
                                    //self-message, append self number
                                    val appContext = EncoreApplication.appContext!!
                                    val prefs = appContext.getSharedPreferences(
                                        "HALOC_SDK_SHARED_PREFERENCES",
                                        Context.MODE_PRIVATE
                                    )
                                    val selfAddress = if (prefs == null) null
                                    else prefs.getString(
                                        "HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER",
                                        null
                                    )
                                    val myNumber = if (!TextUtils.isEmpty(selfAddress)) selfAddress else null
                                    aNumber = if (MetaswitchSettings.getBooleanPreference(
                                            "isIsraeliMailBox",
                                            false
                                        )
                                    )
                                        "+972" + myNumber!!.substring(1)
                                    else
                                        "+1$myNumber"
                                } else {
                                    //no +1 for numbers starting with 011
                                    if (MetaswitchSettings.getBooleanPreference(
                                            "isIsraeliMailBox",
                                            false
                                        )
                                    ) {
                                        aNumber = "+972$aNumber"
                                    } else {
                                        // With the preference off, "011" numbers are left without
                                        // a prefix. Everything else gets "+1": "5551234567"
                                        // becomes "+15551234567".
                                        if (!aNumber.startsWith("011")) {
                                            aNumber = "+1$aNumber"
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.errorTagged(
                "problem with e164 for number" + aNumber,
                e
            )
        }
        return aNumber
    }

    /**
     * Transforms a set of recipient string values into the internal format used for database storage.
     *
     * @param recipients The value to transform
     * @param sender the sender address
     * @return The recipient list to store into database
     */
    @JvmStatic
    fun buildRecipientList(recipients: Array<String>?, sender: String?): Array<String> {
        //more than 10 recipients not supported
        if (recipients == null || recipients.size > 10) {
            // A null list or more than 10 recipients gives an empty array.
            return arrayOf()
        }

        val list = Vector<String>()
        var myName: String? = null

        val prefs = EncoreApplication.appContext!!
            .getSharedPreferences(
                "HALOC_SDK_SHARED_PREFERENCES",
                Context.MODE_PRIVATE
            )

        val storedNumber = if (prefs == null) null
        else prefs.getString(
            "HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER",
            null
        )

        val msisdn = if (!TextUtils.isEmpty(storedNumber)) storedNumber else null
        for (addr in recipients) {
            if (addr.startsWith("Me:")) {
                myName = addr
            } else if (normalizeAddress(addr) == msisdn) {
                myName = "Me:" + normalizeAddress(addr)
            } else {
                list.add(addr)
            }
        }

        // Any sender starting with "Me" is treated as self and left out.
        if (sender != null && !sender.startsWith("Me:") && !sender.startsWith("Me")) {
            list.add(sender)
        }

        if (list.size > recipients.size) {
            Logger2.debugTagged(
                "ContactUtils",
                "Recipients: " + Arrays.toString(recipients)
            )
            Logger2.debugTagged("ContactUtils", "Sender: $sender")
        }

        if (list.isEmpty()) {
            Logger2.errorTagged("ContactUtils", "Me-to-Me thread detected")
            Logger2.debugTagged("ContactUtils", "Recipients: " + Arrays.toString(recipients))
            Logger2.debugTagged("ContactUtils", "Sender: $sender")
            if (myName == null) return arrayOf<String>()

            // For a thread that only contains self, the "Me:" prefix (3 characters) is dropped and
            // the self address becomes the only entry.
            list.add(myName.substring(3)) //message to self
        }

        val sb = StringBuffer()

        for (i in list.indices) {
            val s = list[i]

            if (i != 0)
                sb.append(",")

            sb.append(s)
        }

        // All addresses go into one comma-joined element. Recipients ["Me:1555", "15552223333"]
        // with sender "15554445555" give ["15552223333,15554445555"].
        return arrayOf(sb.toString())
    }

    /**
     * Parse the display name into first, middle and last name parts.
     * - only one word: first name only
     * - two words: first and last name
     * - three or more words: first, middle and the rest as last name
     *
     * @param item The item to set the details
     */
    @JvmStatic
    fun splitNameParts(item: ContactEntry) {
        if (!TextUtils.isEmpty(item.displayName)) {
            item.displayName = item.displayName.trim { it <= ' ' }
            var pos1 = item.displayName.indexOf(' ')
            // "Ann" sets only the first name. "Ann Lee" sets first "Ann" and last "Lee".
            if (pos1 > 0) {
                item.firstName = item.displayName.substring(0, pos1)
                var pos2 = item.displayName.indexOf(' ', ++pos1)

                //just first and last
                if (pos2 <= 0) {
                    item.lastName = item.displayName.substring(pos1)
                } else {
                    item.middleName = item.displayName.substring(pos1, pos2)
                    item.lastName = item.displayName.substring(pos2)
                }
            } else {
                item.firstName = item.displayName
            }
        }
    }

    @JvmStatic
    fun contactIdFromConversation(conv: AttachmentMeta): Long {
        val special = Message2.isSpecialSubType(conv.flags)
        var sender: String? = null
        var firstRecipient: String? = null
        if (special) {
            val raw = conv.hash
            if (!raw.isNullOrEmpty() && !raw.startsWith("Me:")) {
                sender = raw
            }
            firstRecipient = raw
        }
        val recipients = if (TextUtils.isEmpty(sender)) conv.parts else null
        return parseContactId(firstRecipient, recipients, special)
    }

    /**
     * Returns the contact ID of the sender or of the first recipient of the message, or -1
     */
    @JvmStatic
    fun contactIdFromMessage(msg: Message2): Long {
        val special = msg.isCurrentSubTypeSpecial()
        var sender: String? = null
        var firstRecipient: String? = null
        if (special) {
            firstRecipient = msg.sender
            if (firstRecipient.isNullOrEmpty() || firstRecipient.startsWith("Me:")) {
                sender = firstRecipient
                firstRecipient = null
            } else {
                sender = firstRecipient
            }
        }

        var recipients: Vector<String>? = null
        if (firstRecipient.isNullOrEmpty()) {
            recipients = msg.recipients
            if (recipients != null) {
                for (recipient in recipients) {
                    if (!TextUtils.isEmpty(recipient) && !recipient.startsWith("Me:")) {
                        firstRecipient = recipient
                        break
                    }
                }
            }
        }
        // -1 if the message has no usable sender and no recipient other than self.
        if (TextUtils.isEmpty(firstRecipient)) return -1

        return parseContactId(sender, recipients, special)
    }

    /**
     * Returns the Contact ID (or -1) for the sender of a special message, or else for the first
     * recipient that isn't self.
     *
     */
    @JvmStatic
    fun parseContactId(
        sender: String?,
        recipients: Vector<String>?,
        special: Boolean
    ): Long {
        // The sender counts only for special messages, and only when it is non-empty and not self.
        // Otherwise the first non-self recipient is used.
        var tgt = sender
        if (special && !tgt.isNullOrEmpty() && !tgt.startsWith("Me:")) {
            //message is special, keep the sender
        } else {
            tgt = null
        }

        if (tgt.isNullOrEmpty() && recipients != null) {
            for (address in recipients) {
                if (!TextUtils.isEmpty(address) && !address.startsWith("Me:")) {
                    tgt = address
                    break
                }
            }
        }

        if (tgt.isNullOrEmpty()) {
            return -1
        }

        val id = ContactResolver.instance.getContactId(tgt)
        var contactId: Long = -1

        // A resolved id that is not numeric leaves -1.
        try {
            contactId = id.toLong()
        } catch (ex: Exception) {
        }

        return contactId
    }

    /**
     * Queries the Email Table for a given contact
     */
    @JvmStatic
    fun queryEmailCursor(context: Context, contactId: Long): Cursor? {
        if (!PermissionUtils.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
            return null
        }

        val query =
            context.contentResolver
                        .query(
                            CommonDataKinds.Email.CONTENT_URI,
                            null,
                            "contact_id = ?",
                            arrayOf(contactId.toString()),
                            null
                        )

        // The cursor is returned on its first row, or closed and replaced by null when there are
        // no rows.
        return query?.takeIf { it.moveToFirst() } ?: run {
            query?.close()
            null
        }
    }

    @JvmStatic
    fun queryEmailLookup(context: Context, email: String): Cursor? {
        if (!PermissionUtils.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
            return null
        }

        var cursor = context.contentResolver
            .query(
                Uri.withAppendedPath(
                    CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                    Uri.encode(email)
                ), null, null, null, null
            )
        if (null == cursor) {
            return null
        }
        // Like the phone lookup, an empty result is closed and returned as null. The caller closes
        // a returned cursor.
        if (!cursor.moveToFirst()) {
            cursor.close()
            cursor = null
        }

        return cursor
    }

    /**
     * Queries the contacts database by phone number. The caller is responsible for closing the
     * returned cursor.
     *
     * @param context  The context
     * @param phoneNum The phone number to query
     * @return The cursor object as result
     */
    @JvmStatic
    fun queryPhoneLookup(context: Context, phoneNum: String): Cursor? {
        // Returns null if the permission is missing, the number is blank, nothing matches or the
        // query fails. Otherwise the cursor is on its first row.
        Logger2.info("ContactUtils", "getContactInfoByPhoneNumber phoneNum=$phoneNum")

        if (!PermissionUtils.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
            return null
        }

        //skip the query for blank numbers
        if (phoneNum.trim { it <= ' ' }.isEmpty()) {
            return null
        }

        val phoneLookupUri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNum)
        )
        var c: Cursor? = null
        try {
            c = context.contentResolver.query(phoneLookupUri, null, null, null, null)
            if (null == c) {
                return null
            }
            if (!c.moveToFirst()) {
                c.close()
                c = null
            }
        } catch (e: Exception) {
            Logger2.errorTagged("ContactUtils", "getContactInfoByPhoneNumber", e)
            c?.close()
            c = null
        }

        return c
    }

    @JvmStatic
    fun loadPhoneNumbers(context: Context, contactId: Long): TokenArray {
        var cursor: Cursor? = null

        if (PermissionUtils.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
            cursor = context.contentResolver
                .query(
                    CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION,
                    "contact_id=$contactId", null, null
                )
        }

        val result = TokenArray(0)
        try {
            if (cursor == null) {
                return result
            }
            if (!cursor.moveToFirst()) {
                return result
            }
            val typeList = Vector<Int>()
            val numbers = Vector<String>()
            var typeIdx = 0
            while (!cursor.isAfterLast) {
                // Columns are read by position (0 number, 1 type, 2 primary flag), so this depends
                // on the order of PHONE_PROJECTION.
                val type = cursor.getInt(1)
                val pri = cursor.getInt(2)
                val num = cursor.getString(0)

                // insert number into collated list, prevent duplicates
                var found = num == null || num.isEmpty()
                var dupTest = 0
                // A number counts as a duplicate only if PhoneNumberUtils.compare matches it and
                // the type is also the same. The same number under two types is kept twice.
                while (!found && dupTest < numbers.size) {
                    if (PhoneNumberUtils.compare(num, numbers.get(dupTest))) {
                        if (typeList.get(dupTest) == type) {
                            found =
                                true
                        }
                    }
                    dupTest++
                }
                //skip duplicates and empties
                if (found) {
                    cursor.moveToNext()
                    continue
                }
                // A primary number goes to the front and any other number goes to the end, because
                // typeIdx always equals the list size. So rows A (not primary), B (primary), C
                // (not primary) give B, A, C.
                if (pri != 0) {
                    typeList.insertElementAt(type, 0)
                    numbers.insertElementAt(num, 0)
                    typeIdx++ //shift pointer
                } else {
                    typeList.insertElementAt(type, typeIdx)
                    numbers.insertElementAt(num, typeIdx)
                    typeIdx++
                }
                cursor.moveToNext()
            }
            // ids and tokens are parallel arrays: ids[i] is the phone type of tokens[i].
            val array = IntArray(typeList.size)
            var t = 0
            while (t < typeList.size) {
                array[t] = typeList.get(t)
                t++
            }
            result.ids = array
            result.tokens = numbers.toTypedArray<String>()
        } finally {
            cursor?.close()
        }
        return result
    }

    /**
     * @param contactId The Contact ID
     * @return The result object holding the email type and label.
     */
    @JvmStatic
    fun loadDefaultEmail(context: Context, contactId: Long): ContactEntry? {
        var c: Cursor? = null
        try {
            c = queryEmailCursor(context, contactId)
            if (null == c) {
                return null
            }
            if (!c.moveToFirst()) {
                c.close()
                return null
            }
            val item = ContactEntry()
            val address = c.getString(c.getColumnIndex("data1"))
            item.type = c.getInt(c.getColumnIndex("data2"))
            item.extra = c.getString(c.getColumnIndex("data3"))
            return item
        } finally {
            c?.close()
        }
    }

    /**
     * @param context   The context
     * @param contactId The Contact ID
     * @return a result object holding the default number.
     */
    @JvmStatic
    fun loadDefaultNumber(context: Context, contactId: Long): ContactEntry? {
        // Reads the stored default number row, if any.
        var cursor = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI, arrayOf("data1", "data2", "data3", "data3"),
            "contact_id=? AND mimetype='vnd.android.cursor.item/default_number'",
            arrayOf(contactId.toString()), null
        )

        if (cursor == null) {
            return null
        }

        try {
            //delete duplicate default numbers
            if (cursor.count > 1) {
                // If more than one default row exists, all of them are deleted and the lookup
                // restarts. That falls back to the preferred phone, then to the default email.
                if (context.contentResolver.delete(
                        ContactsContract.Data.CONTENT_URI,
                        "contact_id=? AND mimetype='vnd.android.cursor.item/default_number'",
                        arrayOf(contactId.toString())
                    ) > 0
                ) {
                    return loadDefaultNumber(context, contactId)
                }
            }

            // Phone.NUMBER, TYPE and LABEL are the data1, data2 and data3 columns, so the reads
            // below also work on the fallback cursor.
            if (!cursor.moveToFirst()) {
                cursor.close()
                cursor = queryPreferredPhone(context, contactId)
                if (cursor == null) {
                    return loadDefaultEmail(context, contactId)
                }
            }

            val item = ContactEntry()
            item.phoneNumber = cursor.getString(cursor.getColumnIndex("data1")).replace("-", "")
            item.type = cursor.getInt(cursor.getColumnIndex("data2"))

            val exchangeTypeColumn = cursor.getColumnIndex("data3")
            if (exchangeTypeColumn > 0) {
                item.exchangeType = cursor.getInt(exchangeTypeColumn)
            } else {
                item.exchangeType = 0
                Logger2.errorTagged("ContactUtils", "missing exchange type contact.phoneNumber=" + item.phoneNumber)
            }

            // A missing type (below 1) is taken from a phone lookup of the number, and is 0 when
            // nothing matches.
            if (item.type < 1) {
                //update type
                item.type = lookupPhoneType(context, item.phoneNumber)
            }

            //delete default number if it has neither type nor label
            if ((item.type == 0) && TextUtils.isEmpty(item.extra)) {
                if (context.contentResolver.delete(
                        ContactsContract.Data.CONTENT_URI,
                        "contact_id=? AND mimetype='vnd.android.cursor.item/default_number'",
                        arrayOf(contactId.toString())
                    ) > 0
                ) {
                    return loadDefaultNumber(context, contactId)
                }
            }

            return item
        } finally {
            // The first cursor may already be closed after the fallback replaced it, hence the
            // isClosed check.
            cursor?.apply {
                if (!isClosed) {
                    close()
                }
            }
        }
    }

    /**
     * Queries contact data by Mobile, then Home, then Other.
     */
    @JvmStatic
    fun queryPreferredPhone(context: Context, contactId: Long): Cursor? {
        if (!PermissionUtils.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
            return null
        }

        if (contactId < 0) {
            return null
        }

        val result = context.contentResolver.query(
            CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.LABEL),
            "contact_id=?", arrayOf(contactId.toString()), null
        ) ?: return null

        if (!result.moveToFirst()) {
            result.close()
            return null
        }

        val idx = result.getColumnIndex(CommonDataKinds.Phone.TYPE)
        var home = false
        var other = false
        var mobile = false
        var phome = 0
        var pother = 0

        // Scanning stops at the first mobile number and remembers the first home and first other
        // rows. Rows [Work, Home] return the Home row, and [Work] returns Work.
        do {
            when (result.getInt(idx)) {
                CommonDataKinds.Phone.TYPE_MOBILE -> {
                    mobile = true
                }

                CommonDataKinds.Phone.TYPE_HOME -> {
                    if (!home) {
                        phome = result.position
                        home = true
                    }
                }

                else -> {
                    if (!other) {
                        pother = result.position
                        other = true
                    }
                }
            }
        } while (!mobile && result.moveToNext())

        // The chosen row is left current. The caller reads it and closes the cursor.
        if (mobile) {
            //just use current position
        } else if (home) {
            if (!result.moveToPosition(phome)) {
                result.close()
                return null
            }
        } else if (other) {
            if (!result.moveToPosition(pother)) {
                result.close()
                return null
            }
        } else {
            result.close()
            return null
        }

        return result
    }

    /**
     * Returns the name including any company or label name.
     *
     * @param message The message item with sender address
     */
    @JvmStatic
    fun getMessageSenderName(context: Context, message: Message2?, msgId: Long): ContactInfo {
        var name: String?
        val label: String?
        val result = ContactInfo()
        var msg: Message2? = message
        if (msg == null) {
            msg = MessageStore.instance.getMessageById(msgId)
            if (msg == null) {
                Logger2.errorTagged("ContactUtils", "Message not found. Msg ID: $msgId")
                return result
            }
        }

        // These subtypes always show the self label and are not cached.
        if (msg.subType == 200 || msg.subType == 205 || msg.subType == 206 || msg.subType == 202) {
            result.name = context.getString(R.string.senderMe)
            return result
        }

        val id = msg.messageId
        // Results are cached by message id, so later contact edits don't show until displayCache
        // is cleared.
        val cached = displayCache[id]

        if (cached != null) {
            return cached
        }

        val sender = msg.sender.orEmpty()

        //handle private number display
        if (sender.startsWith("Pr:") || TextUtils.isEmpty(sender)) {
            result.name = context.getString(R.string.senderPrivate)
        } else { //email or sms with dash
            val isEmail = sender.matches("^.+@[^\\.].*\\.[a-z]{2,}$".toRegex())

            var cursor: Cursor? = null

            try {
                cursor = if (isEmail) queryEmailLookup(context, sender)
                else queryPhoneLookup(context, sender)

                if (null == cursor) {
                    result.name = ContactHelper.formatPhoneNumber(msg.sender)
                } else {
                    val contact = (if (isEmail) ContactsManager.lookupByNumber(context, sender)
                    else ContactsManager.instance.lookupContact(context, sender))!!

                    // Prefers the first name, then the last name, then the display name.
                    name = if (!TextUtils.isEmpty(contact.firstName)) contact.firstName else contact.lastName

                    if (name == null) {
                        name = contact.displayName
                    }

                    if (name!!.matches("([0-9\\s\\-()+]*)$".toRegex()) &&
                            name == ContactHelper.formatPhoneNumber(sender)
                    ) {
                        name = ContactHelper.formatPhoneNumber(name)
                    } else if (!name.equals(contact.lastName, ignoreCase = true) &&
                            !name.matches("^.+@[^\\.].*\\.[a-z]{2,}$".toRegex())
                    ) {
                        //append last name if name not matching last name
                        if (!TextUtils.isEmpty(contact.lastName)) {
                            name += " " + contact.lastName
                        } else {
                            //append the last name suffix letter for de-duping
                            val suffix = findNameSuffix(name, contact.displayName, collectRecipientNames(context, msg))
                            // Without a last name, a suffix taken from other recipients' names
                            // tells apart people with the same first name.
                            name += suffix
                        }
                    }
                    result.name = name
                    label = "(" + getPhoneTypeLabel(getTypeColumn(cursor)) + ")"
                    result.label = label
                }
            } finally {
                cursor?.close()
            }
        }

        displayCache.put(msg.messageId.toInt().toLong(), result)

        return result
    }

    /**
     * Returns the characters of the full name that follow the display prefix and that another
     * address starting with the same prefix shares with the full name, to tell apart names with
     * the same prefix. Returns an empty string if no such address is found.
     *
     * @param displayName The name used for display.
     * @param fullName    The full name associated with the display name.
     * @param addresses   The names to compare with.
     * @return The suffix to be appended to the display name.
     */
    @JvmStatic
    fun findNameSuffix(displayName: String, fullName: String, addresses: Vector<String>): String {
        // Display "John", full name "John Smith" and addresses ["John Smith", "John Smythe"] give
        // "Sm". The equal address is skipped, and the other one agrees with the full name up to
        // index 7.
        var bestMatch = ""

        val lowerFullName = fullName.lowercase(Locale.getDefault())
        for (addr in addresses) {
            val lowerAddr = addr.lowercase(Locale.getDefault())
            if (lowerAddr == lowerFullName) { //ignore matched addr
                continue
            }
            if (!lowerAddr.startsWith(displayName.lowercase(Locale.getDefault()))) {
                continue
            }
            var p = displayName.length

            // The pre-increment skips the separator right after the display prefix.
            while (++p < lowerAddr.length) { //move only if addr has more digits in case we go past full count
                if (p >= lowerFullName.length) { //found end of full number before a match found
                    break
                }
                if (lowerAddr[p] != lowerFullName[p]) //break on mismatch
                {
                    break
                }
            }
            if (p <= bestMatch.length) {
                continue
            }
            // The suffix starts one character past the display prefix, which skips the separator.
            if (displayName.length + 1 < fullName.length) {
                bestMatch = fullName.substring(displayName.length + 1, p)
            }
        }
        return bestMatch
    }

    /**
     * @return the self address retrieved from storage
     */
    @JvmStatic
    fun getSelfAddress(): String {
        val appContext = EncoreApplication.appContext!!
        val prefs = appContext.getSharedPreferences(
            "HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE
        )
        val selfAddress =
            if (prefs == null) null
            else prefs.getString(
                "HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null
            )
        val normalizedSelfAddress = if (!TextUtils.isEmpty(selfAddress)) selfAddress else null
        // With no stored self number this returns just "Me:".
        return "Me:" + normalizeAddress(normalizedSelfAddress)
    }

    /**
     * Queries the contact DB and returns the phone number type for first found entry
     */
    @JvmStatic
    fun lookupPhoneType(context: Context, phoneNumber: String?): Int {
        // Returns 0 for a null or empty number and for a number with no match.
        if (phoneNumber.isNullOrEmpty()) {
            return 0
        }

        val phoneLookupUri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )

        val projection = arrayOf(
            ContactsContract.PhoneLookup.NUMBER,
            ContactsContract.PhoneLookup.TYPE
        )

        var cursor: Cursor? = null
        return try{
            cursor = context.contentResolver.query(phoneLookupUri, projection, null, null, null)
            cursor?.takeIf {it.moveToFirst()}?.let{
                it.getInt(it.getColumnIndex(ContactsContract.PhoneLookup.TYPE))
            }?:0
        }finally {
            cursor?.close()
        }
    }

    @JvmStatic
    fun getTypeColumn(result: Cursor): Int {
        // Returns -1 when the cursor has no "type" column.
        val idx = result.getColumnIndex("type")
        return if (idx < 0) -1 else result.getInt(idx)
    }

    @JvmStatic
    fun getPhoneTypeLabel(pType: Int): String {
        // Labels come from the system resources. The custom type shows "Custom" unless a label is
        // present.
        return CommonDataKinds.Phone.getTypeLabel(Resources.getSystem(), pType, "Custom").toString()
    }

    /**
     * Obtains the first raw contact ID for the specified entry.
     *
     * @param context  The android context
     * @param entryId  The contact entry ID
     * @return The raw contact ID or -1 if could not be found
     */
    @JvmStatic
    fun getRawContactId(context: Context, entryId: Long): Long {
        // Ids below 1 and contacts without a raw contact give -1. If there are several raw
        // contacts, the first row wins.
        if (entryId < 1) {
            return -1
        }

        var cursor: Cursor? = null
        var rawContactId: Long = -1

        try {
            cursor = context.contentResolver
                        .query(
                            ContactsContract.RawContacts.CONTENT_URI,
                            arrayOf(ContactsContract.RawContacts._ID),
                            ContactsContract.RawContacts.CONTACT_ID + "=?",
                            arrayOf(entryId.toString()), null
                        )

            if (cursor == null) {
                return rawContactId
            }
            if (!cursor.moveToNext()) {
                return rawContactId
            }

            rawContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID))
            if (rawContactId < 1) {
                rawContactId = -1
            }
        } finally {
            cursor?.close()
        }
        return rawContactId
    }

    /**
     * Normalizes addressed for storage and retrieval
     */
    @JvmStatic
    fun normalizeAddress(addr: String?): String {
        if(addr.isNullOrEmpty()){
            return ""
        }
        if(isEmailAddress(addr)) {
            // Emails are compared trimmed and lowercased in the default locale.
            return addr.trim { it <= ' ' }.lowercase(Locale.getDefault())
        }
        // Non-email values only lose "+", parentheses, dots, dashes, whitespace and commas: "+1
        // (555) 123-4567" becomes "15551234567". No country code is added.
        return addr.replace("[\\+\\(\\)\\.\\-\\s,]".toRegex(), "")
    }


    /**
     * Fills the list of ContactEntry objects obtained from querying addresses in the list.
     *
     * @param addresses  The lis of addresses to lookup
     * @param selectedContact Gets the index set of the current sender
     */
    @JvmStatic
    fun resolveContacts(
        context: Context, addresses: Vector<String>?, sender: String?,
        contacts: Vector<ContactEntry>, selectedContact: MutableInteger
    ) {
        val contactIds = Vector<Long>()
        //get distinct sender
        var level = 0

        // level counts the self entries and added contacts seen before the sender, which makes it
        // the sender's index in contacts once self entries are removed.
        for (address in addresses!!) {
            if (address == null) {
                continue
            }
            if (address.startsWith("Me:")) {
                ++level
                continue
            }

            val alist = address.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // An empty address or a failed contact lookup stops the whole build, keeping the
            // contacts added so far.
            if (alist.size < 1) {
                return
            }

            //use first number only for automatic default selection
            val lookedUp = ContactsManager.instance.getContact(context, alist[0])
                ?: //check if contact can be obtained, if no then stop looking up
                return

            val item =
                ContactEntry()

            //set item to temp created by service
            ContactEntry.copyInto(lookedUp, item)
            //append chains by repeating
            var c = lookedUp.next
            var d: ContactEntry = item

            // The chain is rebuilt from new nodes, so the edits below never touch lookedUp's nodes.
            while (c != null) {
                val newNode =
                    ContactEntry()
                d.next = newNode
                ContactEntry.copyInto(c, newNode)
                d = newNode
                c = c.next
            } //end chain addition

            if (TextUtils.isEmpty(item.displayName)) {
                item.displayName = alist[0]
            }

            //remove dupes that have same contact id or sorted number
            var add: Boolean
            var id = item.contactId
            // type -1 marks a contact without phone numbers. Callers then show no type label.
            if (id >= 0) {
                //load all phone numbers to check for fake duplicates
                val res = loadPhoneNumbers(context, id)

                var array = res.ids
                if (array == null) {
                    item.type = -1 //may be fake dupe with same contact ID
                }
                if (array != null && array.size < 1) {
                    item.type = -1
                }

                //avoid multiple entries with same contact id
                add = contactIds.contains(id) == false
                // A contact id already seen is not added again.
                if (add) {
                    contactIds.add(id)
                }
            } else //ignore dupes, contact not found so may be thread of raw phone numbers
            {
                add = true
            }

            //if contact is not a dupe or fake contact then add to collection
            if (add) {
                contacts.add(item)

                // The sender's own entry does not advance level.
                if (alist[0] == sender) {
                    selectedContact.value = level
                } else //don't increase it if it's a current sender
                {
                    ++level
                }

                //get link
                c = item.next
                while (c != null) {
                    id = c.contactId
                    // A linked entry whose contact id was already seen is blanked. Display code
                    // skips empty names, and type -1 suppresses the label.
                    add = contactIds.contains(id) == false
                    if (add) {
                        contactIds.add(id)

                        //ignore everything but numbers and emails
                        val adr = c.displayName.trim { it <= ' ' }
                        if (!adr.matches("([0-9+\\s\\-]*)$".toRegex())) {
                            if (!adr.matches("^.+@[^\\.].*\\.[a-z]{2,}$".toRegex())) {
                                val res = loadPhoneNumbers(context, c.contactId)
                                val array = res.ids
                                if (array == null) {
                                    c.type = -1
                                }
                                // A named linked entry with exactly one number gets no type label.
                                if (array != null && array.size == 1) {
                                    c.type = -1 //has no other numbers
                                }
                            }
                        }
                    } else {
                        //empty out fake
                        c.displayName = ""
                        c.firstName = null
                        c.lastName = null
                        c.type = -1
                    }
                    c = c.next;
                }
            } //ignore dupes, contact will not appear twice on sender list
        } //end indexing loop for contact Ids
    }


    /**
     * Marker stored in the contact state cache.
     */

    class CacheMarker() {
        /* empty marker */
    }

    /**
     * Runs after a contact change: drops the thread titles, sender names and cache markers built
     * from the old contact data, so they are resolved again when next shown, then clears the
     * change flag so that the next change starts a new sync.
     */
    class ContactSyncTask : Thread() {
        override fun run() {
            try {
                synchronized(ContactUtils) {
                    summaryCache.clear()
                    displayCache.clear()
                    stateCache.clear()
                }
            } finally {
                contactsChanged = false
            }
        }
    }

    /**
     * Delays the contact sync until a full minute passes without a new refresh request.
     */
    class ContactChangedTimer() : Thread() {
        /**
         * Denotes presence of changes that are yet to be handled
         */
        @JvmField
        var pending: Boolean = false

        /**
         * Denotes the sleeping period
         */
        @JvmField
        var sleeping: Boolean = false

        override fun run() {
            Logger2.info("contactChangedTimer", "ContactChangedTimer point check1")
            pending = true
            // The loop also keeps sleeping while contactsChanged is set, so a later timer will not
            // start a second sync while that flag stays true.
            while (pending || contactsChanged) {
                Logger2.info(
                    "contactChangedTimer",
                    "ContactChangedTimer point  go to sleep  ")
                sleeping = true
                pending = false
                try {
                    sleep(1000 * 60)
                } catch (ex: InterruptedException) {
                }
                Logger2.info("contactChangedTimer", "ContactChangedTimer point  wake up  ")
            }
            Logger2.info(
                "contactChangedTimer",
                "ContactChangedTimer point lets run some update  ")
            EncoreApplication.instance!!.onAppReady()


            // contactsChanged is set before the sync starts, so only one ContactSyncTask is
            // started per flag cycle.
            if (!contactsChanged) {
                contactsChanged = true
                ContactSyncTask().start()
            }
            sleeping = false
            pending = false
        }
    }

    /**
     * Holds a display name and a label that is shown in parentheses after it.
     *
     */
    class ContactInfo() {
        @JvmField
        var name: String? = null
        @JvmField
        var label: String? = null

        override fun toString(): String {
            if (name.isNullOrEmpty()) {
                return ""
            }
            val buffer = StringBuffer(name)
            if (!label.isNullOrEmpty()) {
                // Parentheses are added only where missing: label "Mobile" or "(Mobile)" both give
                // "Ann (Mobile)".
                if (!label!!.startsWith("(")) {
                    buffer.append(" (")
                } else {
                    buffer.append(" ")
                }
                buffer.append(label)
                if (!label!!.endsWith(")")) {
                    buffer.append(")")
                }
            }
            return buffer.toString()
        }
    }

    /**
     * Holds a cached display string for a particular contact summary and count.
     */
    class NameCacheEntry(@JvmField var names: String?, itemCount: Int, @JvmField var senderName: String?) {
        @JvmField
        var count: Int = itemCount

        init {
            this.count = itemCount
            this.senderName = senderName
        }
    }

    /**
     * Ordering and equality use name only (case-sensitive). index and suffix are ignored, so
     * keys of different contacts with the same text are equal.
     */
    class RecipientName(@JvmField var name: String, @JvmField var index: Int) : Comparable<RecipientName> {
        @JvmField
        var suffix: String = ""

        override fun compareTo(other: RecipientName): Int {
            return name.compareTo(other.name)
        }

        override fun equals(key: Any?): Boolean {
            if (key !is RecipientName) {
                return false
            }
            return name.compareTo(key.name) == 0
        }

        override fun hashCode(): Int {
            return name.hashCode()
        }
    }

    /**
     * Keyed by message id and filled by getMessageSenderName.
     */
    @JvmField
    var displayCache = HashMap<Long, ContactInfo>()
    /**
     * Order matters: loadPhoneNumbers reads NUMBER, TYPE and IS_PRIMARY by column index.
     */
    @JvmField
    val PHONE_PROJECTION = arrayOf(CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.IS_PRIMARY)
}
