/*
 * Holds one inbox message record and moves it between a database cursor row, its fields and the
 * ContentValues written back to the table. Rows are read by the Cursor constructor and new drafts
 * are built by create, and both fill fields through the setters so that their rules apply. Those
 * rules include lowercasing email senders, splitting recipients, rounding timestamps to whole
 * seconds, setting send and deposit type only once and never changing a DELETED status. Equality
 * and hashing depend on messageId alone. toContentValues is the write path back to the table.
 */
package com.att.uinbox.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import com.att.bl.managers.syncmanager.ContactHelper
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.ui.UiException
import com.att.ui.data.Attachment
import com.att.utils.AppUtils
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.Vector
import java.util.regex.Pattern

/**
 * Several fields use -1 to mean unset (messageId, nativeId, backendIdIndex, messageSendType,
 * messageDepositType), and the guarded setters and toContentValues test for that value.
 */
class Message2 {
    /**
     * Stays -1 until the record is stored, so toContentValues leaves out "_id" and equals/hashCode
     * treat every unsaved message as the same id.
     */
    @JvmField
    var messageId: Long = -1L
    @JvmField
    var threadId: Long = 0L
    @JvmField
    var nativeId: Long = -1L
    @JvmField
    var resourceUrl: String? = null
    @JvmField
    var backendIdPrefix: String? = null
    @JvmField
    var backendIdIndex: Long = -1L
    @JvmField
    var sender: String? = null
    @JvmField
    var senderName: String? = null
    /**
     * Derived from strRecipients by setRecipients; assigning either field directly lets the two
     * drift apart.
     */
    @JvmField
    var recipients: Vector<String>? = null
    /**
     * Only setMessageSendType with force=true can replace a value that is no longer -1.
     */
    @JvmField
    var messageSendType: Int = -1
    /**
     * Write-once: after the first value replaces -1, setMessageDepositType ignores later calls.
     */
    @JvmField
    var messageDepositType: Int = -1
    @JvmField
    var subType: Int = 0
    @JvmField
    var messageStatus: Int = 0
    @JvmField
    var favourite: Boolean = false
    @JvmField
    var conversationId: Long = 0L
    @JvmField
    var attachments: Array<Attachment>? = null
    /**
     * Set true by every setFavourite call, even one that passes the current value.
     */
    @JvmField
    var favoriteStateUpdated: Boolean = false
    @JvmField
    var textUpdated: Boolean = false
    @JvmField
    var thumbnail: String? = null
    @JvmField
    var attachmentCount: Int = 0
    @JvmField
    var callDisPosition: String? = null
    @JvmField
    var updatedLastSync: Boolean = false
    @JvmField
    var sourceAddress: String? = null
    @JvmField
    var aggregationCounter: Int = 0
    @JvmField
    var messageType: Int = 0
    /**
     * The cursor constructor merges the stored value with a bitwise or; toString labels it as
     * flags.
     */
    @JvmField
    var syncStatus: Int = 0
    /**
     * The raw comma-separated recipient string; hasRecipients, getRecipientAddresses and
     * toContentValues all read this, not the split vector.
     */
    @JvmField
    var strRecipients: String? = ""
    @JvmField
    var aggregationId: Long = 0
    @JvmField
    var splitedMessageIdArray: LongArray? = null
    @JvmField
    var text: String? = ""
    @JvmField
    var subject: String? = ""
    @JvmField
    var replyToAll: Boolean = false
    /**
     * Must be non-null before toContentValues, which dereferences it with !!; setModified keeps it
     * to whole seconds.
     */
    @JvmField
    var modified: Date? = null
    @JvmField
    var mIsSegmented: Boolean = false
    @JvmField
    var isSpam: Boolean = false
    @JvmField
    var isDownloadAttachmentsComplete: Boolean = false
    @JvmField
    var callDuration: Long = 0L
    @JvmField
    var errorType: Int = 0
    @JvmField
    var relatedId: Long = 0

    /**
     * Every other constructor chains here first, so each instance starts with the update flags
     * cleared and text and subject empty.
     */
    constructor() {
        syncStatus = 0
        favoriteStateUpdated = false
        text = ""
        subject = ""
        textUpdated = false
        replyToAll = false
        updatedLastSync = false
        splitedMessageIdArray = null
        mIsSegmented = false
    }

    constructor(messageType: Int) : this() {
        this.messageType = messageType
    }

    /**
     * Builds a message from the current row; every column except the id, is_spam and the download
     * flag is fetched with getColumnIndexOrThrow, so a projection missing one throws
     * IllegalArgumentException.
     */
    @Throws(UiException::class)
    constructor(cursor: Cursor) : this() {
        // Accepts either id column name, "_id" first and then "message_id", and throws UiException
        // when neither is present.
        var columnIndex: Int = cursor.getColumnIndex("_id")

        if (columnIndex == -1) {
            columnIndex = cursor.getColumnIndex("message_id")
        }

        if (columnIndex == -1) {
            throw UiException("column '_id' or 'message_id' does not exist")
        }

        messageId = cursor.getLong(columnIndex)
        threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"))
        nativeId = cursor.getLong(cursor.getColumnIndexOrThrow("native_id"))
        resourceUrl =
            cursor.getString(cursor.getColumnIndexOrThrow("resource_url"))
        var prefix: String?
        var index: Long
        // These two are read by fixed position from MessagesTable, not by name, so the query
        // projection must place them at exactly those indexes.
        cursor.run {
            prefix = getString(MessagesTable.BACKEND_ID_PREFIX_COLUMN)
            index = getLong(MessagesTable.BACKEND_ID_INDEX_COLUMN)
        }

        backendIdPrefix = prefix
        backendIdIndex = index
        var columnIdx: Int = cursor.getColumnIndexOrThrow("sender")
        // Going through the setters applies their normalisation: an email sender is lowercased and
        // the recipient string is split into the vector.
        setSender(cursor.getString(columnIdx))
        columnIdx = cursor.getColumnIndexOrThrow("recipients")
        setRecipients(cursor.getString(columnIdx))
        columnIdx =
            cursor.getColumnIndexOrThrow("messagetype")
        messageType = cursor.getInt(columnIdx)
        columnIdx =
            cursor.getColumnIndexOrThrow("message_send_type")
        // The default constructor left the send type at -1, so the unforced setter still accepts
        // this first value.
        setMessageSendType(cursor.getInt(columnIdx), false)
        columnIdx =
            cursor.getColumnIndexOrThrow("message_deposit_type")
        setMessageDepositType(cursor.getInt(columnIdx))
        columnIdx = cursor.getColumnIndexOrThrow("subtype")
        setSubType(cursor.getInt(columnIdx))
        columnIdx = cursor.getColumnIndexOrThrow("messagestatus")
        // The status starts at 0, so the row value is taken unless that starting value already
        // equals DELETED.
        setMessageStatus(cursor.getInt(columnIdx))
        columnIdx = cursor.getColumnIndexOrThrow("syncstatus")
        // syncStatus is still 0 here, so the or simply yields the column value.
        syncStatus = syncStatus or cursor.getInt(columnIdx)
        columnIdx = cursor.getColumnIndexOrThrow("favourite")
        // Only the stored integer 1 means true; any other value reads as false.
        setFavourite(cursor.getInt(columnIdx) == 1)
        columnIdx = cursor.getColumnIndexOrThrow("text")
        // setText raises textUpdated, so every message loaded from a row reports its text as
        // updated.
        setText(cursor.getString(columnIdx))
        columnIdx = cursor.getColumnIndexOrThrow("replyToAll")
        replyToAll = cursor.getInt(columnIdx) == 1
        columnIdx = cursor.getColumnIndexOrThrow("thumbnail")
        thumbnail = cursor.getString(columnIdx)
        columnIdx = cursor.getColumnIndexOrThrow("modified")
        // Rounded down to whole seconds, e.g. 12345 ms becomes 12000 ms.
        setModified(cursor.getLong(columnIdx))
        columnIdx =
            cursor.getColumnIndexOrThrow("attchmentcount")
        // A count of 0 sets the download-complete flag, but the flag is read again from its own
        // column at the end of this constructor, and that value wins.
        setAttachmentCount(cursor.getInt(columnIdx))
        columnIdx = cursor.getColumnIndexOrThrow("callduration")
        // Read as an int and widened to Long.
        callDuration = cursor.getInt(columnIdx).toLong()
        columnIdx = cursor.getColumnIndexOrThrow("errortype")
        errorType = cursor.getInt(columnIdx)
        columnIdx = cursor.getColumnIndexOrThrow("related_msg_id")
        relatedId = cursor.getLong(columnIdx)
        columnIdx = cursor.getColumnIndexOrThrow("aggregation_id")
        aggregationId = cursor.getLong(columnIdx)
        columnIdx =
            cursor.getColumnIndexOrThrow("aggregation_counter")
        aggregationCounter = cursor.getInt(columnIdx)
        columnIdx = cursor.getColumnIndexOrThrow("subject")
        subject = cursor.getString(columnIdx)
        columnIdx =
            cursor.getColumnIndexOrThrow("is_segment")
        mIsSegmented = cursor.getInt(columnIdx) == 1
        columnIdx = cursor.getColumnIndex("is_spam")
        isSpam = cursor.getInt(columnIdx) == 1
        columnIdx =
            cursor.getColumnIndex("is_download_attachments_complete")
        isDownloadAttachmentsComplete = cursor.getInt(columnIdx) == 1
    }

    /**
     * A message with no attachments has nothing to download, so it is marked complete; a nonzero
     * count leaves the flag unchanged.
     */
    fun setAttachmentCount(count: Int) {
        attachmentCount = count
        if (attachmentCount == 0) {
            isDownloadAttachmentsComplete = true
        }
    }

    /**
     * Concatenates prefix and index, e.g. "m" and 42 give "m42"; returns null when the prefix is
     * null or the index is 0 or below.
     */
    fun getBackendId(): String? {
        return if (backendIdPrefix == null || backendIdIndex <= 0) {
            null
        } else backendIdPrefix + backendIdIndex
    }

    /**
     * Keeps the raw string and the split vector in step; toContentValues persists only the raw
     * string.
     */
    fun setRecipients(recipientsString: String?) {
        strRecipients = recipientsString
        recipients = AppUtils.getSplittedItemList(strRecipients)
    }

    /**
     * Only values containing "@" are lowercased, using the default locale; phone numbers pass
     * through unchanged.
     */
    fun setSender(value: String?) {
        var value = value
        if (value != null && value.contains("@")) {
            value = value.lowercase(Locale.getDefault())
        }
        sender = value
    }

    fun setText(value: String?) {
        text = value
        textUpdated = true
    }

    /**
     * Splits strRecipients on commas without trimming, so " b" keeps its leading space. Any entry
     * that starts with "Me:" is swapped for the phone number saved in shared preferences, e.g.
     * "Me:,+1555" becomes [ownNumber, "+1555"].
     */
    fun getRecipientAddresses(): Array<String?>? {
        if (strRecipients == null) {
            return null
        }
        // Pattern.split drops trailing empty strings, so "a,b," yields two entries, while an empty
        // string yields one empty entry.
        val splitStrRecipients: Array<String?> = Pattern.compile(",").split(strRecipients!!)
        for (idx in splitStrRecipients.indices) {
            val recipient = splitStrRecipients[idx]
            if (recipient != null && recipient.startsWith("Me:")) {
                // "Me:" entries are replaced by the user's own number, or null when it is unknown
                splitStrRecipients[idx] =
                    EncoreApplication.appContext!!.getSharedPreferences(
                        "HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE
                    )?.getString(
                        "HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null
                    ).let { accountToUse ->
                        if (TextUtils.isEmpty(accountToUse)) {
                            // A stored empty string is treated the same as a missing preference
                            // and becomes null.
                            return@let null
                        } else {
                            return@let accountToUse
                        }
                    }
            }
        }
        return splitStrRecipients
    }

    fun hasRecipients(): Boolean {
        // The trim lambda strips every character up to and including space, so a string of only
        // spaces or control characters counts as no recipients.
        return strRecipients != null && strRecipients!!.trim { it <= ' ' }.isNotEmpty()
    }

    fun isCurrentSubTypeSpecial(): Boolean {
        return isSpecialSubType(subType)
    }

    /**
     * The update flag is raised unconditionally; callers rely on it to know the favourite state
     * was touched, not that it changed.
     */
    fun setFavourite(isFavourite: Boolean) {
        favourite = isFavourite
        favoriteStateUpdated = true
    }

    /**
     * Uses only messageId, matching equals; for example, messageId 5 gives 5 xor 0 = 5, plus 31,
     * so 36.
     */
    override fun hashCode(): Int {
        return 31 + (messageId xor messageId.ushr(32)).toInt()
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> {
                true
            }
            other == null -> {
                false
            }

            // Exact class comparison, so a subclass instance never equals a Message2 even with the
            // same id.
            javaClass != other.javaClass -> {
                false
            }

            messageId != (other as Message2).messageId -> {
                false
            }

            else -> {
                true
            }
        }
    }

    /**
     * Ignores the call once a deposit type has been set; the record must be rebuilt to change it.
     */
    fun setMessageDepositType(depositType: Int) {
        if (messageDepositType != -1) {
            return
        }
        messageDepositType = depositType
    }

    /**
     * force=true overwrites an existing send type; otherwise only the -1 unset value is replaced.
     */
    fun setMessageSendType(sendType: Int, force: Boolean) {
        if (messageSendType != -1 && !force) {
            return
        }
        messageSendType = sendType
    }

    /**
     * DELETED is final: once reached, later calls, including the cursor constructor's, leave it in
     * place.
     */
    fun setMessageStatus(status: Int) {
        if (messageStatus != UMessage.Status.DELETED) {
            messageStatus = status
        }
    }

    // Bean accessors for the Java callers of the @JvmField fields.
    fun getSender(): String? = sender

    fun getRecipients(): String? = strRecipients

    fun getText(): String? = text

    fun getModified(): Date? = modified

    fun getMessageType(): Int = messageType

    fun setMessageType(type: Int) {
        messageType = type
    }

    fun getSubType(): Int = subType

    fun getCallDuration(): Long = callDuration

    fun setCallDuration(duration: Long) {
        callDuration = duration
    }

    fun getCallDisPosition(): String? = callDisPosition

    fun setCallDisPosition(disposition: String?) {
        callDisPosition = disposition
    }

    /**
     * A positive id makes toContentValues include the "_id" column.
     */
    fun setMessageId(id: Long) {
        messageId = id
    }

    fun setConversationId(id: Long) {
        conversationId = id
    }

    fun setNativeId(id: Long) {
        nativeId = id
    }

    fun setBackendIdPrefix(prefix: String?) {
        backendIdPrefix = prefix
    }

    /**
     * getBackendId returns null unless this index is above 0 and the prefix is non-null.
     */
    fun setBackendId(prefix: String?, index: Long) {
        backendIdPrefix = prefix
        backendIdIndex = index
    }

    fun setResourceUrl(url: String?) {
        resourceUrl = url
    }

    fun setErrorType(type: Int) {
        errorType = type
    }

    fun setSenderName(name: String?) {
        senderName = name
    }

    fun setSubject(value: String?) {
        subject = value
    }

    fun setReplyToAll(value: Boolean) {
        replyToAll = value
    }

    fun setThumbnail(value: String?) {
        thumbnail = value
    }

    fun setIsSpam(value: Boolean) {
        isSpam = value
    }

    fun setIsDownloadAttachmentsComplete(value: Boolean) {
        isDownloadAttachmentsComplete = value
    }

    fun setAggregationId(id: Long) {
        aggregationId = id
    }

    fun setAggregationCounter(counter: Int) {
        aggregationCounter = counter
    }

    // A message built from a server object was updated by the last sync.
    fun setMigrated(migrated: Boolean) {
        updatedLastSync = migrated
    }

    /**
     * Logs the old and new subtype under the tag "UMessage" before replacing it.
     */
    fun setSubType(newSubType: Int) {
        Log.d("UMessage", "setSubType() currentSubType = $subType newSubType = $newSubType")
        subType = newSubType
    }

    /**
     * Integer division truncates toward zero, so negative times round up, e.g. -1500 becomes
     * -1000.
     */
    fun setModified(time: Long) {
        if (time == 0L) {
            modified = Date(0L)
            return
        }
        // drop the milliseconds
        var roundedTime: Long = time / 1000 * 1000
        modified = Date(roundedTime)
    }

    /**
     * Column names mirror those the Cursor constructor reads. isSpam, conversationId,
     * callDisPosition, sourceAddress and attachments are not written, and favourite and replyToAll
     * are put as Booleans while the other flags are put as 1/0 integers.
     */
    fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        if (messageId > 0) {
            contentValues.put("_id", messageId)
        }
        contentValues.put("native_id", nativeId)
        contentValues.put("resource_url", resourceUrl)
        contentValues.put("thread_id", threadId)
        contentValues.put("backend_id_prefix", backendIdPrefix)
        contentValues.put("backend_id_index", backendIdIndex)
        contentValues.put("sender", sender)
        contentValues.put("sendername", senderName)
        contentValues.put("recipients", strRecipients)
        contentValues.put("messagestatus", Integer.valueOf(messageStatus))
        contentValues.put("messagetype", Integer.valueOf(messageType))
        contentValues.put(
            "message_send_type",
            Integer.valueOf(messageSendType)
        )
        contentValues.put(
            "message_deposit_type",
            Integer.valueOf(messageDepositType)
        )
        contentValues.put("subtype", Integer.valueOf(subType))
        contentValues.put("syncstatus", Integer.valueOf(syncStatus))
        contentValues.put("favourite", favourite)
        contentValues.put("text", text)
        contentValues.put("replyToAll", replyToAll)
        contentValues.put("thumbnail", thumbnail)
        contentValues.put("attchmentcount", Integer.valueOf(attachmentCount))
        contentValues.put("callduration", callDuration)
        // Throws NullPointerException if setModified was never called.
        contentValues.put("modified", modified!!.time)
        contentValues.put("errortype", Integer.valueOf(errorType))
        contentValues.put("related_msg_id", relatedId)
        // Written here but not read back by the Cursor constructor.
        contentValues.put("updatedlastsync", Integer.valueOf(if (updatedLastSync) 1 else 0))
        contentValues.put(
            "is_download_attachments_complete",
            Integer.valueOf(if (isDownloadAttachmentsComplete) 1 else 0)
        )
        contentValues.put("aggregation_id", aggregationId)
        contentValues.put("aggregation_counter", Integer.valueOf(aggregationCounter))
        contentValues.put("subject", subject)
        contentValues.put("is_segment", Integer.valueOf(if (mIsSegmented) 1 else 0))
        return contentValues
    }

    /**
     * Diagnostic text; it prints "UMessage" as the name, and the first two entries are always
     * false.
     */
    override fun toString(): String {
        return "UMessage{" +
                "isAlreadyCheckEncoreUser=" + false +
                ", isEncoreUser=" + false +
                ", id=" + messageId +
                ", relatedId=" + relatedId +
                ", threadId=" + threadId +
                ", nativeId=" + nativeId +
                ", backendIDPrefix='" + backendIdPrefix + '\'' +
                ", backendIDIndex=" + backendIdIndex +
                ", sender='" + sender + '\'' +
                ", senderName='" + senderName + '\'' +
                ", strRecipients='" + strRecipients + '\'' +
                ", messageType=" + messageType +
                ", messageSendType=" + messageSendType +
                ", messageDepositType=" + messageDepositType +
                ", subType=" + subType +
                ", mMessageStatus=" + messageStatus +
                ", mSyncFlags=" + syncStatus +
                ", favourite=" + favourite +
                ", conversationId=" + conversationId +
                ", recipients=" + recipients +
                ", attachments=" + Arrays.toString(attachments) +
                ", favoriteStateUpdated=" + favoriteStateUpdated +
                ", text='" + text + '\'' +
                ", subject='" + subject + '\'' +
                ", textUpdated=" + textUpdated +
                ", thumbnail='" + thumbnail + '\'' +
                ", modified=" + modified +
                ", attachmentCount=" + attachmentCount +
                ", callDuration=" + callDuration +
                ", errorType=" + errorType +
                ", replyToAll=" + replyToAll +
                ", resourceURL='" + resourceUrl + '\'' +
                ", callDisPosition='" + callDisPosition + '\'' +
                ", updatedLastSync=" + updatedLastSync +
                ", sourceAddress='" + sourceAddress + '\'' +
                ", aggregationId=" + aggregationId +
                ", aggregationCounter=" + aggregationCounter +
                ", mSplitedMessageIdArray=" + Arrays.toString(splitedMessageIdArray) +
                ", isSegmented=" + mIsSegmented +
                ", isSpam=" + isSpam +
                '}'
    }

    companion object {
        /**
         * Builds an unsaved draft addressed to the given recipients with the given text. It looks
         * up a contact id to use as the thumbnail, marks the draft read and not favourite, and
         * sets no attachments and zero call duration.
         */
        @JvmStatic
        fun create(
            address: String?,
            text: String,
            replyToAll: Boolean,
            ctx: Context?,
            isTheFirstMessage: Boolean
        ): Message2 {
            // First thing we need to make sure to create the message in correct format
            var message2: Message2
            var messageType: Int = UMessage.MESSAGE_TYPE_SMS
            // A comma anywhere in the address, e.g. "a,b", makes the draft a group MMS; otherwise
            // it is SMS.
            if (address != null && address.contains(",")) {
                messageType = UMessage.MESSAGE_TYPE_MMS_GROUP
                message2 = Message2(messageType)
            } else {
                message2 = Message2(messageType)
            }
            val modified = Date()
            var convertedDate: Long = modified.time
            // Only the first message receives the current time; every later draft gets the
            // constant below.
            if (!isTheFirstMessage) {
                // fixed far-future timestamp
                convertedDate = 4510159200000L
            }

            //pull thumbnail
            if (address != null && !address.trim { it <= ' ' }.isEmpty()) {
                var contactId = -1L
                val projection = ContactHelper.CONTACT_PROJECTION
                var contactIdString: String? = null
                if (address.isNotEmpty()) {
                    // The whole address, commas included, is encoded and looked up as a single
                    // phone number.
                    val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address))
                    var cursor: Cursor? = null
                    try {
                        // ctx!! sits inside the try, so a null context is caught by the Throwable
                        // handler and logged, leaving the id at -1.
                        cursor = ctx!!.contentResolver.query(uri, projection, null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            // Takes the first projection column of the first matching row as the
                            // contact id.
                            contactIdString = cursor.getString(cursor.getColumnIndex(projection[0]))
                        }
                    } catch (e: Throwable) {
                        Logger2.d("PlatformController", "getContactColumn", e)
                    } finally {
                        // Closed in finally so the cursor is released on both the success and the
                        // failure paths.
                        cursor?.close()
                    }
                }
                if (contactIdString != null) {
                    try {
                        contactId = contactIdString.toLong()
                    } catch (e: NumberFormatException) {
                        // not a numeric id, keep -1
                    }
                }
                // For example, no match or a non-numeric id stores "-1".
                message2.thumbnail = contactId.toString()
            }

            // Update Message Record Fields
            message2.setSubType(UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE)
            // Contains no "@", so it is stored unchanged.
            message2.setSender("Me:")

            message2.setRecipients(address)
            if (text == "Dummy Draft") {
                message2.setSubType(UMessage.MESSAGE_SUBTYPE_DRAFT)
            }

            // On a fresh instance the status is not DELETED, so READ always applies.
            message2.setMessageStatus(UMessage.Status.READ)
            message2.setFavourite(false)

            message2.setText(text)
            message2.setModified(convertedDate)
            // Sets the download-complete flag, which is set explicitly again below.
            message2.setAttachmentCount(0)

            //Initialize the call specific variables
            message2.callDuration = 0L
            message2.replyToAll = replyToAll
            message2.isDownloadAttachmentsComplete = true
            return message2
        }

        /**
         * Same arguments and result as create.
         */
        @JvmStatic
        fun createMessage(
            address: String?,
            text: String,
            replyToAll: Boolean,
            ctx: Context?,
            isTheFirstMessage: Boolean
        ): Message2 = create(address, text, replyToAll, ctx, isTheFirstMessage)

        /**
         * True for exactly four subtypes: received, missed call, rejected call and retrieve in
         * progress.
         */
        @JvmStatic
        fun isSpecialSubType(subType: Int): Boolean {
            return (subType == UMessage.MESSAGE_SUBTYPE_RECEIVED
                    || subType == UMessage.MESSAGE_SUBTYPE_CALL_MISSED
                    || subType == UMessage.MESSAGE_SUBTYPE_CALL_REJECTED
                    || subType == UMessage.MESSAGE_SUBTYPE_RETRIEVE_IN_PROGRESS)
        }
    }
}
