package com.att.uinbox.db

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteStatement
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.att.bl.managers.syncmanager.AsyncTaskService
import com.att.bl.managers.syncmanager.BooleanStrings
import com.att.bl.managers.syncmanager.SyncEvents
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.ui.UInboxException
import com.att.ui.UiException
import com.att.ui.data.Attachment
import com.att.uinbox.metaswitch.MetaswitchSettings
import com.att.utils.AppUtils
import com.att.utils.ConversationCache
import com.att.utils.ContactUtils
import com.att.utils.FileUtils
import com.att.utils.PermissionUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale

/**
 * One instance owns the writable database and every table helper. Two method families sit side by
 * side: Message2-based methods that throw UiException, and UMessage-based methods that convert
 * with toMessage2, delegate to the first family and rethrow UiException as UInboxException. Both
 * families write through the same db object, so changes made by one are visible to the other at
 * once.
 */
class MessageStore(context: Context) {
    @JvmField
    var updateStatement: SQLiteStatement? = null
    @JvmField
    var insertStatement: SQLiteStatement? = null
    @JvmField
    var attachmentsTable: AttachmentsTable
    @JvmField
    var context: Context
    @JvmField
    var threadResyncer: ThreadFilterTable
    @JvmField
    var freeTextTable: FreeTextTable

    /**
     * The writable connection opened in init; each table helper is constructed with this same
     * object, and many methods here also write to it directly instead of going through a helper.
     */
    @JvmField
    var db: SQLiteDatabase
    @JvmField
    var dbHelper: EncoreDbHelper
    @JvmField
    var messagesTable: MessagesTable
    @JvmField
    var searchTable: DatabaseHolder
    @JvmField
    var threadsTable: ThreadsTable
    @JvmField
    var segmentsTable: SegmentsTable

    // Other names under which callers reach the messages table.
    @JvmField
    val messagesDB: MessagesTable
    @JvmField
    val messagesDao: MessagesTable
    @JvmField
    val dao: MessagesTable
    @JvmField
    val messageCounters: MessagesTable

    /**
     * Read-only access to db under another name; getDb below returns the same object.
     */
    val database: SQLiteDatabase
        get() = db

    init {
        this.context = context
        dbHelper = EncoreDbHelper(context)
        // The connection is opened before anything else because the subtype cleanup just below and
        // every helper constructor need it.
        db = dbHelper.writableDatabase

        // Messages left in subtype 203 are moved to the error subtype 200
        val whereClause = "subtype = ?"
        val whereArgs = arrayOf(203.toString())
        // Besides the subtype, the same rows get errortype 1 and syncstatus 4, which replaces
        // whatever sync bits they held. The update runs on every construction, before any helper
        // exists, so no row is still at subtype 203 once the store is usable;
        // getSendingMessagesCount later counts only rows that reached 203 afterwards.
        val values = ContentValues()
        values.put("errortype", 1)
        values.put("subtype", 200)
        values.put("syncstatus", 4)
        db.update("messages", values, whereClause, whereArgs)
        // The helpers are created only after the cleanup, and the four alias fields below point at
        // the same MessagesTable object, so writes through any of them reach one helper.
        messagesTable = MessagesTable(db)
        threadsTable = ThreadsTable(db)
        threadResyncer = ThreadFilterTable(db)
        attachmentsTable = AttachmentsTable(db)
        searchTable = DatabaseHolder(db)
        freeTextTable = FreeTextTable(db)
        segmentsTable = SegmentsTable(db)
        messagesDB = messagesTable
        messagesDao = messagesTable
        dao = messagesTable
        messageCounters = messagesTable
    }

    /**
     * The thread id is wrapped in a one-element list and handed to
     * messagesTable.markMessagesAsDeleted with true, the flag markMessagesAsDeleted below passes
     * as includeFavourite.
     */
    @Throws(UiException::class)
    fun markThreadAsDeleted(threadId: Long) {
        val threadIds = ArrayList<Long>()
        threadIds.add(threadId)
        messagesTable.markMessagesAsDeleted(threadIds, true)
    }

    /**
     * Sets every message of the thread whose status is 401 to 400 and ORs sync bit 2 into it, then
     * zeroes the thread's unreadmessagecount and sets its status to 400. The stored unread count
     * decides whether anything happens: a count of 0 returns without touching messages, so the
     * counter has to be current (setMessageReadState recounts it). A missing thread row throws
     * UiException before any write.
     */
    fun markThreadAsRead(threadId: Long) {
        // read states are not changed while a filter is set
        if (MetaswitchSettings.isFilterTypeSet) {
            return
        }
        var unreadMsgCount = 0
        // get the unread messages count for this thread
        var cursor: Cursor? = null
        try {
            // The thread id is a Long, so it is inserted into the selection text as digits only.
            val whereClause = "_id=$threadId"
            cursor = threadsTable.database.query(
                "threads",
                arrayOf("unreadmessagecount"),
                whereClause,
                null,
                null,
                null,
                null
            )
            // moveToFirst fails only when no thread row has this id, which ends the method with an
            // exception instead of a silent return.
            if (cursor.moveToFirst()) {
                unreadMsgCount = cursor.getInt(0)
            } else {
                val errInfo = "Failed to update number of favorite message in thread $threadId"
                throw UiException(errInfo)
            }
        } finally {
            cursor?.close()
        }

        // Nothing to change when the counter is 0; messages at 401 in this thread with a counter
        // of 0 therefore stay as they are.
        if (unreadMsgCount == 0) {
            return
        }
        // For thread 7 this builds UPDATE messages SET messagestatus = 400, syncstatus =
        // syncstatus | 2 WHERE _id IN (SELECT _id FROM messages WHERE thread_id = 7 AND
        // messagestatus = 401). The OR keeps all other sync bits, so a stored 1 becomes 3 and a
        // stored 2 stays 2.
        val updateSqlForMessages = StringBuffer()
        // update all unread messages in the thread
        updateSqlForMessages
            .append("UPDATE ")
            .append("messages")
            .append(" SET ")
            .append("messagestatus").append(" = ")
            .append(400)
            .append(", ")
            .append("syncstatus").append(" = ")
            .append("syncstatus")
            .append(" | ")
            .append(2)
            .append(" WHERE ")
            .append("_id").append(" IN ")
            .append("(SELECT ").append("_id")
            .append(" FROM ").append("messages")
            .append(" WHERE ")
            .append("thread_id").append(" = ").append(threadId)
            .append(" AND ")
            .append("messagestatus").append(" = ").append(401).append(")")

        //Update unread messages count in the thread record
        val updateSqlForThread = StringBuilder()
        // For thread 7: UPDATE threads SET unreadmessagecount = 0 , messagestatus = 400 WHERE _id
        // = 7.
        updateSqlForThread
            .append("UPDATE ")
            .append("threads")
            .append(" SET ")
            .append("unreadmessagecount").append(" = 0 ").append(", ")
            .append("messagestatus").append(" = ").append(400)
            .append(" WHERE ")
            .append("_id").append(" = ").append(threadId)
        // Both statements share one transaction; endTransaction in finally commits only when
        // setTransactionSuccessful was reached, so after a SQLException neither the messages nor
        // the thread row change and the error is only logged.
        try {
            db.beginTransaction()
            db.execSQL(updateSqlForMessages.toString())
            db.execSQL(updateSqlForThread.toString())
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            Logger2.error("markThreadAsRead failed. Error : " + e.message)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Sets messagestatus 402 on every message of the given threads except row 1, keeping
     * favourites unless deleteFavouriteMsgs is true. Thread rows, attachment files and counters
     * are not touched; deleteMarkedAsDeletedMessages removes such rows later. Any failure while
     * building or running the update, SQL or otherwise, is rethrown as UiException.
     */
    fun markThreadsAsDeleted(
        threadIds: ArrayList<Long?>?,
        deleteFavouriteMsgs: Boolean,
    ) {
        // A null list is logged and ignored rather than thrown, so callers get no signal that
        // nothing was marked.
        if (threadIds == null) {
            Logger2.errorTagged("MBox", "markThreadsAsDeleted got null threadID's, this is wrong flow!!!")
            return
        }
        try {
            val values = ContentValues()
            values.put("messagestatus", 402)
            // The subselect matches on thread_id, so all messages of the listed threads are hit in
            // one update; ids are appended as text, and a null entry in the list is appended as
            // the word null.
            val whereClause = StringBuffer("_id")
                .append(" <> ")
                .append(1)
                .append(" AND ")
                .append("_id")
                .append(" IN ")
                .append("(SELECT ")
                .append("_id")
                .append(" FROM ")
                .append("messages")
                .append(" WHERE ")
                .append("thread_id")
                .append(" IN (")
            for (threadId: Long? in threadIds) {
                whereClause
                    .append(threadId)
                    .append(",")
            }
            // Drops the comma after the last id and closes both parentheses; with ids [5, 9] the
            // clause reads _id <> 1 AND _id IN (SELECT _id FROM messages WHERE thread_id IN
            // (5,9)).
            whereClause.delete(
                whereClause.length - 1,
                whereClause.length
            ).append("))")

            //If we dont delete favourite messages, we add an additional condition.
            if (!deleteFavouriteMsgs) {
                whereClause
                    .append(" AND ")
                    .append("favourite")
                    .append(" = 0")
            }
            // One statement for all threads: either every matching row gets 402 or, if it throws,
            // none do.
            db.update("messages", values, whereClause.toString(), null)
        } catch (t: Throwable) {
            throw UiException("Failed to mark all messages as deleted " + t.toString())
        }
    }

    /**
     * Clears updatedlastsync on every row except 1 so a sync can mark afresh the messages it
     * reports; deleteChunkMessagesAfterSync later treats rows still at 0 as gone from the server.
     * The transaction is begun on messagesTable.database and closed with
     * messagesTable.commitTransaction, and any error is only logged.
     */
    fun resetMessagesUpdatedLastState() {
        try {
            val values = ContentValues()
            values.put("updatedlastsync", 0)
            messagesTable.database.beginTransaction()
            val rowCount = db.update(
                "messages",
                values,
                "_id<>?",
                arrayOf(1.toString())
            )
            messagesTable.commitTransaction()
            Logger2.info("MBox.resetMessagesUpdatedLastState()", rowCount.toString() + " messages updated.")
        } catch (e: Throwable) {
            Logger2.errorTagged(
                "MBox.resetMessagesUpdatedLastState()",
                "Updating messages failed - $e"
            )
        }
    }

    /**
     * UInboxException from the resync is logged and swallowed here, so bulkThreadResync and the
     * UMessage wrappers carry on; updateThreadForMessage and clearSyncStatusBits call
     * threadResyncer.resync directly and let failures propagate.
     */
    fun resyncThread(threadId: Long) {
        try {
            threadResyncer.resync(threadId)
        } catch (e: UInboxException) {
            Logger2.errorTagged("resync for $threadId failed", e)
        }
    }

    // Indexes the text of a stored message in its own thread.
    fun updateFreeTextEntry(freeText: String?, messageId: Long) {
        // The thread is looked up first; a thread id of 0 or less, or null text, skips indexing
        // without any error.
        val threadId = messagesTable.getThreadIdForMessage(messageId)
        if (threadId > 0 && freeText != null) {
            updateFreeTextEntry(threadId, messageId, freeText)
        }
    }

    /**
     * Writes the entry with newMessage false, so it is treated as an update of an existing
     * message; a UInboxException is logged together with the text and not rethrown.
     */
    fun updateFreeTextEntry(threadId: Long, messageId: Long, freeText: String) {
        try {
            freeTextTable.updateOrCreate(threadId, messageId, freeText, false)
        } catch (e: UInboxException) {
            Logger2.errorTagged(
                "MBox",
                "error updateFreeTextEntry could not update freetext table. messageId " + messageId + " freeText: " + freeText
            )
        }
    }

    /**
     * Writes raw column values to one row unless it is stored as DELETED or HIDDEN; an unknown id
     * is skipped without a log. The affected-row check only logs, and the transaction is committed
     * even when 0 or several rows changed. No thread move, resync or free-text update follows, so
     * participant or text changes made this way leave thread summaries and the search index as
     * they were.
     */
    fun updateMessage(msgId: Long, update: ContentValues) {
        Logger2.info("MBox", "update message " + msgId + "new data: " + update.toString())
        val msg = getMessageById(msgId)
        if (msg != null) {
            val status = msg.messageStatus
            if ((status != UMessage.Status.DELETED) && (status != UMessage.Status.HIDDEN)) {
                messagesTable.database.beginTransaction()
                val affected = messagesTable.database.update(
                    "messages",
                    update,
                    "_id = $msgId",
                    null
                )
                if (affected != 1) {
                    Logger2.errorTagged(
                        "MessagesTable",
                        "updateEntry updated " + affected + " rows for message " + msgId
                    )
                    Logger2.errorTagged(
                        "MessagesTable", "New values: " + update.toString()
                    )
                }
                messagesTable.commitTransaction()
            }
        }
    }

    /**
     * The update path for Message2: the self number is rewritten, the row updated and its thread
     * fixed in one transaction on messagesTable.database. updatedAggregation reaches
     * updateThreadForMessage as its updateFreeTextTable argument, which findOrCreateThread also
     * reads for multi-recipient messages.
     */
    @Throws(UiException::class)
    fun saveMessage(message: Message2?, updatedAggregation: Boolean) {
        if (message == null) {
            throw UiException("null message")
        }
        val DEBUG = Logger2.debuggable
        // A messageId of 0 or less means the row was never stored, so it is inserted instead, with
        // updatedAggregation true and no free-text flag.
        if (message.messageId <= 0) {
            insertNewMessage(message, true, false)
            return
        }

        // If any step throws, endTransaction runs without the commit, so the row update and thread
        // changes are rolled back together; UiException is wrapped in a new UiException and
        // everything else is rethrown unchanged.
        messagesTable.database.beginTransaction()
        try {
            normalizeSelfRecipient(message)
            messagesTable.updateMessage(message.messageId, message)
            updateThreadForMessage(message, false, false, updatedAggregation)
            messagesTable.commitTransaction()
        } catch (e: UiException) {
            messagesTable.database.endTransaction()
            throw UiException(e)
        } catch (e: Throwable) {
            messagesTable.database.endTransaction()
            throw e
        }
    }

    // Resets the backend id prefix of a message.
    fun resetBackendId(messageId: Long, nativeId: String?, markFavoriteStateAsUpdated: Boolean) {
        // The prefix is replaced by nativeId (null when createMessage calls it) and the index set
        // to -1, so the row no longer matches its old backend id in getMessageByBackendId or
        // createMessage's prefix lookup. markFavoriteStateAsUpdated also sets updatedlastsync,
        // which keeps the row out of deleteChunkMessagesAfterSync's sweep.
        val values = ContentValues()
        values.put("backend_id_prefix", nativeId)
        values.put("backend_id_index", -1L)
        if (markFavoriteStateAsUpdated) {
            values.put("updatedlastsync", 1)
        }
        db.update(
            "messages",
            values,
            "_id=?",
            arrayOf(messageId.toString())
        )
    }

    // Sets the error type and subtype of a message.
    @Throws(UiException::class)
    fun setErrorAndSubType(errorType: Int, subType: Int, messageId: Long): Boolean {
        // Returns false, without throwing, when no row has this id; updateErrorState and
        // updateMessageErrAndSubType pass that result on unchanged.
        val values = ContentValues()
        values.put("errortype", errorType)
        values.put("subtype", subType)
        val count = db.update(
            "messages",
            values,
            "_id=?",
            arrayOf(messageId.toString())
        )
        return count > 0
    }

    /**
     * Same pattern as setErrorAndSubType for the error type alone; updateMessageErrType turns a
     * false result into a UInboxException.
     */
    @Throws(UiException::class)
    fun setErrorType(errorType: Int, messageId: Long): Boolean {
        val values = ContentValues()
        values.put("errortype", errorType)
        val count = db.update(
            "messages",
            values,
            "_id=?",
            arrayOf(messageId.toString())
        )
        return count > 0
    }

    /**
     * Unknown ids do nothing. A row at DELETED keeps its status but still gets the READ sync bit
     * cleared, and the new syncstatus is computed from the value read just before; with READ being
     * 2, a stored 3 becomes 1.
     */
    fun updateMessageStatus(status: Int, messageId: Long) {
        val msg = getMessageById(messageId)
        if (msg != null) {
            val values = ContentValues()
            if (msg.messageStatus != UMessage.Status.DELETED) {
                values.put("messagestatus", status)
            }
            // clear bit 2 of the sync status
            values.put("syncstatus", msg.syncStatus and UMessage.SyncFlags.READ.inv())
            db.update(
                "messages",
                values,
                "_id=?",
                arrayOf(messageId.toString())
            )
        }
    }

    //Only update the subtype
    fun updateMessageSubType2(subType: Int, msgId: Long) {
        // Writes only the subtype column; an unknown id changes no row and is not reported.
        Logger2.debugTagged("MBox", "updateMessageSubType() messageId = " + msgId + " subType = " + subType)
        val values = ContentValues()
        values.put("subtype", subType)
        db.update(
            "messages",
            values,
            "_id=?",
            arrayOf(msgId.toString())
        )
    }

    /**
     * Replaces the whole syncstatus value; addSyncStatus and clearSyncStatusBits change single
     * bits relative to the stored value instead.
     */
    @Throws(UiException::class)
    fun updateSyncStatus(syncStatus: Int, msgId: Long) {
        val values = ContentValues()
        values.put("syncstatus", syncStatus)
        db.update(
            "messages",
            values,
            "_id=?",
            arrayOf(msgId.toString())
        )
    }

    /**
     * Only the text column changes; the free-text index is not updated here, so search keeps
     * finding the old text until updateThreadForMessage runs with textUpdated set.
     */
    fun updateMessageText(msgId: Long, newText: String?) {
        val values = ContentValues()
        values.put("text", newText)
        db.update(
            "messages",
            values,
            "_id=?",
            arrayOf(msgId.toString())
        )
    }

    /**
     * createAttachment calls this to retype a message when a vCard or vCalendar attachment is
     * added.
     */
    fun updateMessageType(msgType: Int, msgId: Long) {
        val values = ContentValues()
        values.put("messagetype", msgType)
        db.update(
            "messages",
            values,
            "_id=?",
            arrayOf(msgId.toString())
        )
    }

    /**
     * Re-derives the thread of an already stored message and keeps the threads and free-text
     * tables consistent with it. A message at DELETED returns at once with its update flags left
     * set. favoriteStateUpdated and textUpdated are cleared at the end, so a second call for the
     * same object does not reindex the text.
     */
    fun updateThreadForMessage(
        message: Message2,
        updateRelatedMessages: Boolean,
        newMessage: Boolean,
        updateFreeTextTable: Boolean,
    ) {
        // The current thread is saved before findOrCreateThread so a move can be detected and the
        // old thread resynced.
        val prevThreadId = message.threadId
        if (message.messageStatus == UMessage.Status.DELETED) {
            return
        }

        // get the thread where this message belongs to
        val threadId = findOrCreateThread(message, updateFreeTextTable)
        // if the message belongs to a different thread, we need to update the messages table with the new threadid
        // We need to update the previous thread too
        if (threadId != prevThreadId) {
            // The new thread id is written straight to the messages table and into the object, so
            // later writes of this message keep it.
            val updateThreadId = ContentValues()
            updateThreadId.put("thread_id", threadId)

            messagesTable.database.update(
                "messages",
                updateThreadId,
                "_id = " + message.messageId, null
            )
            message.threadId = threadId
            // Both resyncs are needed: the old thread lost a message and the new one gained it, so
            // each summary row is recomputed; exceptions from either propagate to the caller.
            threadResyncer.resync(prevThreadId)
            threadResyncer.resync(threadId)
        } else {
            // Within the same thread, threadResyncer.resync runs only on request. For inserts this is
            // the updatedAggregation flag.
            if (updateRelatedMessages) {
                threadResyncer.resync(threadId)
            }
            if (message.favoriteStateUpdated) {
                message.favoriteStateUpdated = false
            }
        }
        // The indexed text is the message text followed by each participant address and its
        // contact names. For text "hi", recipients "A" and sender "B" the entry is " hi A <names
        // of A> B <names of B>", with the last delimiter removed; addresses starting with Me: are
        // skipped.
        if (message.textUpdated) {
            val DEL = " "
            val sb = StringBuilder(DEL)
            val text = message.text
            sb.append(text)
            sb.append(DEL)
            // participant names
            if (message.hasRecipients()) {
                val resolver = ContactResolver.instance
                if (!message.hasRecipients()) {
                    throw IllegalArgumentException("message doesn't have recipients")
                }
                val addresses = ArrayList<String>()
                // The recipients string is split on commas with trailing empty parts dropped, the
                // same form findOrCreateThread uses to resolve participants.
                for (address in message.strRecipients!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }) {
                    if (address != null && !address.startsWith("Me:")) {
                        addresses.add(address)
                    }
                }
                val sender = message.sender
                if (sender != null && !sender.startsWith("Me:")) {
                    addresses.add(sender)
                }
                val names = StringBuilder()
                val size = addresses.size
                for (i in 0 until size) {
                    names.append(addresses[i])
                    names.append(DEL)
                    names.append(resolver.getContactNames(addresses[i], DEL))
                    names.append(DEL)
                }
                if (names.length > 0) {
                    names.deleteCharAt(names.length - 1)
                }
                sb.append(names.toString())
            }
            // When findOrCreateThread returned -1 the entry is filed under the previous thread id;
            // newMessage tells the free-text table whether to expect an existing entry.
            freeTextTable.updateOrCreate(
                if (threadId > -1L) threadId else prevThreadId,
                message.messageId,
                sb.toString(),
                newMessage
            )
        }
        // Cleared in every path that gets this far, so flags raised by the caller are consumed by
        // one call.
        message.favoriteStateUpdated = false
        message.textUpdated = false
    }

    /**
     * Stores the text as a text/plain file named enclong.txt on the message; Kotlin's toByteArray
     * encodes it as UTF-8. nativeId -1 keeps native_id out of the row, and a UiException is only
     * logged, so callers cannot tell whether the attachment was saved.
     */
    fun addTextAttachment(text: String, messageId: Long) {
        val source: InputStream = ByteArrayInputStream(text.toByteArray())
        try {
            createAttachment(source, messageId, -1, "text/plain", "enclong.txt")
        } catch (e: UiException) {
            Logger2.errorTagged("MBox", "addTextAttachment:  $e")
        }
    }

    // Resyncs the given threads inside one transaction.
    fun bulkThreadResync(threadIds: ArrayList<Long>) {
        // resyncThread swallows UInboxException per thread, so one failing thread neither stops
        // the loop nor prevents the commit; only a SQLiteException skips commitTransaction.
        try {
            threadResyncer.startTransaction()
            for (threadId: Long in threadIds) {
                resyncThread(threadId)
            }
            threadResyncer.commitTransaction()
        } catch (e: SQLiteException) {
            Logger2.errorTagged("MBox", "Exception in bulkThreadResync " + e.message)
            // On SQLiteException the open transaction on db, if any, is ended without being marked
            // successful, which discards the resyncs done so far.
            if (db.inTransaction()) {
                db.endTransaction()
            }
        }
    }

    /**
     * Removes every index, table and view named here and lets dbHelper.onCreate build the empty
     * schema on the same connection. All message, thread and attachment rows are lost, but
     * attachment files on storage are not touched. The helpers keep the same db object and address
     * tables by name, so they keep working on the new tables without being rebuilt.
     */
    fun dropAllTables() {
        db.execSQL("DROP INDEX IF EXISTS IX_THREAD_ID")
        db.execSQL("DROP INDEX IF EXISTS IX_DUPLICATE_CHECK")
        db.execSQL("DROP INDEX IF EXISTS IX_NATIVE_ID")
        db.execSQL("DROP INDEX IF EXISTS IX_THREAD_ID_LOOKUP")
        db.execSQL("DROP INDEX IF EXISTS IX_ADDRESS_LOOKUP")
        db.execSQL("DROP INDEX IF EXISTS IX_MESSAGE_ID")
        db.execSQL("DROP TABLE IF EXISTS messages")
        db.execSQL("DROP TABLE IF EXISTS threads")
        db.execSQL("DROP TABLE IF EXISTS segments")
        db.execSQL("DROP TABLE IF EXISTS attachments")
        db.execSQL("DROP TABLE IF EXISTS threadsfilter")
        db.execSQL("DROP TABLE IF EXISTS messagefreetext")
        db.execSQL("DROP TABLE IF EXISTS locationsearch")
        db.execSQL("DROP TABLE IF EXISTS sentlocations")
        db.execSQL("DROP VIEW IF EXISTS VW_Voices")
        db.execSQL("DROP VIEW IF EXISTS VW_Calls")
        db.execSQL("DROP VIEW IF EXISTS VW_Msgs")
        db.execSQL("DROP VIEW IF EXISTS VW_Favorites")
        dbHelper.onCreate(db)
    }

    /**
     * msgSyncStatus is a mask of bits to clear. Stored 7 with mask 2 becomes 5. The message's
     * thread is then passed to threadResyncer.resync, and unknown ids do nothing.
     */
    fun clearSyncStatusBits(msgSyncStatus: Int, msgId: Long) {
        // Unknown ids do nothing. updateSyncStatus writes the full computed value; a mask of -1
        // inverts to 0 and clears every bit, which is the case clearSyncFlag documents.
        val msg = getMessageById(msgId)
        if (msg != null) {
            updateSyncStatus(msg.syncStatus and msgSyncStatus.inv(), msgId)
            threadResyncer.resync(msg.threadId)
        }
    }

    /**
     * Saves the stream to a new file, inserts an attachments row pointing at its absolute path and
     * raises the message's attachment count by one, returning the new row id. The vCard and
     * vCalendar retyping runs before any validation, so it also happens when the method later
     * throws. The JvmOverloads default 901 gives Java callers a five-argument form; the
     * UInboxException variant below passes the type explicitly.
     */
    @JvmOverloads
    fun createAttachment(
        source: InputStream?,
        messageId: Long,
        nativeId: Long,
        mimeType: String?,
        filename: String,
        attachmentType: Int = 901,
    ): Long {
        // Update message type for vcard or vevent
        if ("text/x-vCard".equals(mimeType, ignoreCase = true)) {
            updateMessageType(UMessage.MESSAGE_TYPE_VCARD, messageId)
        } else if ("text/x-vCalendar".equals(mimeType, ignoreCase = true)) {
            updateMessageType(UMessage.MESSAGE_TYPE_VCAL, messageId)
        }
        val context = this.context
        if (messageId <= 0L) {
            throw UiException("Invalid messageId in AttachmentsTable.createAttachment()")
        }
        if (mimeType == null) {
            throw UiException("Missing mimetype in AttachmentsTable.createAttachment()")
        }
        // MimeTypeMap maps well-known types, e.g. image/jpeg to jpg; the lookup is case-sensitive,
        // while the fallback map is asked with the lowercased type.
        val extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        // The platform MIME map is tried first, then MetaswitchSettings.mimeToSuffix with
        // the lowercased type. If neither knows the type, string concatenation writes "null" as
        // the extension.
        val extension = extensionFromMimeType
            ?: MetaswitchSettings.mimeToSuffix[mimeType.lowercase(Locale.getDefault())]
        // For message 12 with image/jpeg this is inbox_12_draft_<current millis>.jpg; the
        // timestamp keeps names of several attachments of one message apart. The caller's filename
        // only selects the prefix (a name containing the location marker string uses that marker
        // instead of inbox_) and is stored unchanged in the filename column.
        val fileName = (if (!filename.contains("INBOX_Location_ATT")) "inbox_" else "INBOX_Location_ATT") +
                messageId + "_draft_" + System.currentTimeMillis() + "." + extension
        var file: File? = null
        // Before Android 13, without WRITE_EXTERNAL_STORAGE no file is written, and the method
        // throws "Failed to save attachment"; from 13 on storage needs no permission. An
        // IOException while writing throws the "downloadErrorInsufficientSpace" text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            || PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // saveStreamToFile gets the app context and the generated name; where the file lands
            // is decided there, and its absolute path becomes the media column.
            try {
                file = FileUtils.saveStreamToFile(context, fileName, source)
            } catch (e: IOException) {
                Logger2.errorTagged("FileUtils", e)
                throw UiException("downloadErrorInsufficientSpace")
            }
        }
        // A null file, including the case where no write was attempted, throws before any row is
        // inserted, so no row ever points at a missing file from this path.
        val mediaPath = file?.absolutePath
            ?: throw UiException("Failed to save attachment to file $filename")
        if (messageId <= 0L) {
            throw UiException("Invalid messageId in AttachmentsTable.findOrCreateAttachment()")
        }
        val values = attachmentValues(messageId, nativeId, attachmentType, mediaPath, mimeType, filename)
        val attachmentId = attachmentsTable.db.insert("attachments", null, values)
        if (attachmentId <= 0L) {
            throw UiException("Failed to create attachment: $values")
        }
        if (attachmentId > 0L) {
            // The count is read back through messagesTable.getMessageById and rewritten as old
            // plus one, whereas findOrCreateAttachment increments it in SQL.
            messagesTable.updateAttachmentCount(messagesTable.getMessageById(messageId).attachmentCount + 1, messageId)
        }
        return attachmentId
    }

    // Creates new blank message into the database
    fun createMessage(message: Message2): Message2 {
        // A stored row with the same backend_id_prefix wins over the new message: its backend id
        // is reset, an empty sender or recipients list is filled from the new message, and the
        // stored row is re-threaded and returned while the passed message is not written. A
        // UiException from the lookup is ignored and counts as no match.
        var existingMessage: Message2? = null
        try {
            existingMessage = messagesTable.getUniqueMessageByColumns(
                arrayOf("backend_id_prefix"),
                arrayOf(message.backendIdPrefix)
            )
        } catch (e: UiException) {
        }

        // The existing row keeps its own text, status and other fields; only participants that
        // were empty are taken from the new message.
        if (existingMessage != null) {
            Logger2.info(
                "MBox",
                "createMessage got existing message update it: $existingMessage"
            )
            // Clearing the prefix at once means a later createMessage with the same prefix no
            // longer finds this row.
            resetBackendId(existingMessage.messageId, null, false)
            // Update participants from the new message
            if (TextUtils.isEmpty(existingMessage.sender)) {
                existingMessage.setSender(ContactUtils.normalizePhoneNumber(message.sender))
            }
            // Addresses are sorted before normalizing, so ["b", "a"] is stored as normalized
            // "a,b"; this is the same form insertNewMessage builds, which keeps recipient strings
            // from both paths alike.
            if (TextUtils.isEmpty(existingMessage.strRecipients)) {
                val parts = message.getRecipientAddresses()
                val resources =
                    (parts ?: arrayOf()).filterNotNull().toMutableList()
                Collections.sort(resources)
                val sb = StringBuilder()
                val size = resources.size
                for (ii in 0 until size) {
                    val normalizedNumber = ContactUtils.normalizePhoneNumber(resources[ii])
                    if (!TextUtils.isEmpty(normalizedNumber)) {
                        sb.append(normalizedNumber)
                        if (ii + 1 != size) {
                            sb.append(",")
                        }
                    }
                }
                existingMessage.setRecipients(sb.toString())
            }
            normalizeSelfRecipient(existingMessage)
            // The thread id is set before updateMessage so the row is written with it;
            // updateThreadForMessage then sees no move and, with updateRelatedMessages false, does
            // not resync the thread, only reindexing the text if textUpdated is set.
            existingMessage.threadId = findOrCreateThread(existingMessage, false)
            messagesTable.updateMessage(existingMessage.messageId, existingMessage)
            updateThreadForMessage(existingMessage, false, true, false)

            updateMetaswitchFlags(existingMessage.messageType)
            return existingMessage
        }
        // No duplicate found: inserted as new with updatedAggregation and updateFreeTextTable both
        // false, and the same object is returned carrying its new ids.
        insertNewMessage(message, false, false)
        return message
    }

    /**
     * Inserts a message as a new row and fixes everything derived from it: normalized addresses,
     * thread, aggregation id, thread link, free-text entry and existence flags. Call logs may join
     * the aggregation group of the latest call in their thread; every other message starts its own
     * group. updatedAggregation asks updateThreadForMessage to resync the thread, and
     * updateFreeTextTable also changes how findOrCreateThread treats multi-recipient messages.
     */
    fun insertNewMessage(
        message: Message2?,
        updatedAggregation: Boolean,
        updateFreeTextTable: Boolean,
    ) {
        if (message == null) {
            throw UiException("null message")
        }
        val DEBUG = Logger2.debuggable

        // Normalize the sender and the recipients.
        message.setSender(ContactUtils.normalizePhoneNumber(message.sender))
        // Recipients are sorted, normalized and comma-joined before the thread lookup, because
        // findOrCreateThread and normalizeSelfRecipient both parse this string.
        val parts = message.getRecipientAddresses()
        val resources = (parts ?: arrayOf()).filterNotNull().toMutableList()
        Collections.sort(resources)
        val sb = StringBuilder()
        val size = resources.size
        for (ii in 0 until size) {
            val normalizedNumber = ContactUtils.normalizePhoneNumber(resources[ii])
            if (!TextUtils.isEmpty(normalizedNumber)) {
                sb.append(normalizedNumber)
                if (ii + 1 != size) {
                    sb.append(",")
                }
            }
        }
        message.setRecipients(sb.toString())
        normalizeSelfRecipient(message)

        // get the thread where this message belongs to
        val threadId = findOrCreateThread(message, updateFreeTextTable)

        // The chosen thread is stored in the object before the insert so the new row is created in
        // it.
        message.threadId = threadId
        // A new-message draft outside thread 1 flags its thread row with draft_new_message_key 1;
        // a thread id of 0 is only logged after the update.
        if (message.subType == UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE && threadId != 1L) {
            val values = ContentValues()
            values.put("draft_new_message_key", 1)
            val idsToMarkAsDeleted = arrayOf("" + threadId)
            db.update(
                "threads",
                values,
                "_id = ?",
                idsToMarkAsDeleted
            )
            if (threadId == 0L) Logger2.errorTagged(
                "MBox",
                "KEY_DRAFT_NEW_MESSAGE failed to updtae meg id: " + message.messageId
            )
        }
        // temp aggregation_id, until insert is done in the messages table
        var aggregation_id: Long = 0
        // aggregation_id stays 0 and doAggregate false unless the call-log checks below find a
        // matching group.
        var doAggregate = false
        // Only call logs aggregate, and each starts with a counter of 1. The first candidate is
        // the thread row's latest entry, read by position from ThreadsTable.projection, whose
        // order must be thread id, message id, modified, type, subtype, aggregation id.
        if (message.messageType == UMessage.MESSAGE_TYPE_CALL_LOG) {
            message.aggregationCounter = 1
            var latestMessage: Message2? = null
            var cursor: Cursor? = null
            try {
                val whereClause = "_id=$threadId"
                cursor = threadsTable.database.query(
                    "threads",
                    ThreadsTable.projection,
                    whereClause,
                    null, null,
                    null, null
                )
                if (cursor.moveToFirst()) {
                    latestMessage = Message2()
                    latestMessage.threadId = cursor.getLong(0)
                    latestMessage.messageId = cursor.getLong(1)
                    latestMessage.setModified(cursor.getLong(2))
                    latestMessage.messageType = cursor.getInt(3)
                    latestMessage.setSubType(cursor.getInt(4))
                    latestMessage.aggregationId = cursor.getLong(5)
                }
            } finally {
                if (cursor != null) {
                    cursor.close()
                    cursor = null
                }
            }

            if (latestMessage != null) {
                // If the new call is older than the thread's latest entry, or that entry has no
                // aggregation id, the newest message row of the thread is used instead; a thread
                // with no message rows drops the candidate. message.modified must be set here.
                if ((message.modified!!.before(latestMessage.modified))
                    || (latestMessage.aggregationId <= 0)
                ) {
                    // if the message received here is older than the thread, fetch from the messages of the same thread
                    val sortOrderByModified: String? = "modified DESC"
                    var cursor: Cursor? = null
                    try {
                        val whereClause = "thread_id=$threadId"
                        // MessagesTable.SYNC_ID_COLUMNS is read by position: id, modified, type,
                        // subtype, aggregation id.
                        cursor = messagesTable.database.query(
                            "messages",
                            MessagesTable.SYNC_ID_COLUMNS,
                            whereClause,
                            null,
                            null,
                            null,
                            sortOrderByModified
                        )
                        if (cursor.moveToFirst()) {
                            latestMessage = Message2()
                            latestMessage.threadId = threadId
                            latestMessage.messageId = cursor.getLong(0)
                            latestMessage.setModified(cursor.getLong(1))
                            latestMessage.messageType = cursor.getInt(2)
                            latestMessage.setSubType(cursor.getInt(3))
                            latestMessage.aggregationId = cursor.getLong(4)
                        } else {
                            latestMessage = null
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close()
                            cursor = null
                        }
                    }
                }
            }

            // both messages are of type 104, on the same day, the latest one has an aggregation id
            // and their subtypes match (205 and 206 match each other): aggregate them
            if (latestMessage != null) {
                // The candidate's aggregation id is taken early, but it is applied to the message
                // only if every condition below holds.
                aggregation_id = latestMessage.aggregationId
                val latestMessageSubType = latestMessage.subType
                val receivedMessageSubType = message.subType
                val latestMessageModificationDateInMilli = latestMessage.modified!!.time
                val receivedMessageModificationDateInMilli = message.modified!!.time
                val cache = ConversationCache.cachedThreads
                val latestMsgCachedThread = GregorianCalendar()
                val receivedMsgCachedThread = GregorianCalendar()
                latestMsgCachedThread.timeInMillis = latestMessageModificationDateInMilli
                receivedMsgCachedThread.timeInMillis = receivedMessageModificationDateInMilli
                // Same day means equal DAY_OF_YEAR and YEAR in the device's default time zone, not
                // within 24 hours: calls at 23:50 and 00:10 the next day stay apart, while 00:05
                // and 23:55 of one day join.
                val sameDay = (latestMsgCachedThread[Calendar.DAY_OF_YEAR]
                        == receivedMsgCachedThread[Calendar.DAY_OF_YEAR])
                        && (latestMsgCachedThread[Calendar.YEAR]
                        == receivedMsgCachedThread[Calendar.YEAR])
                val hasAggregationId = latestMessage.aggregationId > 0L
                if (latestMessage.messageType == UMessage.MESSAGE_TYPE_CALL_LOG
                    && message.messageType == UMessage.MESSAGE_TYPE_CALL_LOG
                    && sameDay && hasAggregationId
                    && (latestMessageSubType == receivedMessageSubType ||
                            (latestMessageSubType == UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED && receivedMessageSubType == UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED) ||
                            (latestMessageSubType == UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED && receivedMessageSubType == UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED))
                ) {
                    // Example: the latest call has aggregation id 40 and subtype 205, a new call
                    // of subtype 206 arrives the same day; the new call takes 40 and no new group
                    // is made.
                    message.aggregationId = aggregation_id
                    doAggregate = true
                }
            }
        }
        // insertMessage must leave the new row id in message.messageId, since the aggregation step
        // and the thread updates below read it.
        MessagesTable.insertMessage(messagesTable.database, message)

        // Assign a final aggregation_id for the message (newly inserted)
        if (doAggregate == false) {
            aggregation_id = message.messageId
            message.aggregationId = aggregation_id
            if (message.relatedId == 0L) {
                message.relatedId = aggregation_id
            }
            messagesTable.updateMessage(aggregation_id, message)
        }

        // Runs after the insert so the thread summary and free-text entry refer to a stored row;
        // newMessage true tells the free-text table the entry is new.
        updateThreadForMessage(message, updatedAggregation, true, updateFreeTextTable)
        // update the threads with aggregation id mapping msg id
        val values = ContentValues()
        // Any thread row whose message_id column equals this message's id takes its aggregation
        // id; for an aggregated call this is the group's id, otherwise the message's own id.
        values.put("aggregation_id", aggregation_id)
        val whereId = "message_id = ?"
        val whereArgs = arrayOf("" + message.messageId)
        db.update("threads", values, whereId, whereArgs)

        // Records in preferences that call logs or voice messages exist; see
        // updateMetaswitchFlags.
        updateMetaswitchFlags(message.messageType)
    }

    // Deletes the messages marked as deleted (all of them, or only those among ids), with their
    // attachments, and then the empty threads.
    @JvmOverloads
    fun deleteMarkedAsDeletedMessages(ids: List<Long?>? = null): Int {
        // With ids [3, 8] the filter is " AND _id IN (?,?)" bound to "3" and "8"; null ids add no
        // filter and cover every row at 402.
        val amongIds = if (ids == null) "" else " AND _id IN (" + ids.joinToString(",") { "?" } + ")"
        val idArgs = ids?.map { it.toString() }?.toTypedArray()
        var messageIdsWithAttachments: LongArray? = null
        var cursor: Cursor? = null
        try {
            cursor = messagesTable.database.query(
                "messages",
                arrayOf("_id"),
                "messagestatus=402 AND attchmentcount > 0 " + amongIds,
                idArgs,
                null,
                null,
                null,
                null
            )
            // A non-empty cursor that cannot move to its first row is treated as a read failure
            // and throws before any delete.
            if (cursor == null || cursor.count > 0 && !cursor.moveToFirst()) {
                throw UiException("failed to get makred as deleted message IDs")
            }
            val count = cursor.count
            if (count != 0) {
                val ids = LongArray(count)
                var index = 0
                do {
                    ids[index] = cursor.getLong(0)
                    index++
                } while (cursor.moveToNext())
                messageIdsWithAttachments = ids
            }
        } finally {
            cursor?.close()
        }
        // Attachment files and rows are removed first, while the message ids still identify them;
        // false is the flag deleteAllZombieAttachments also passes, and
        // deleteAttachmentsOfAllMessages passes true.
        if (messageIdsWithAttachments != null) {
            Logger2.info("MBox", "Delete attachments")
            attachmentsTable.deleteMessageAttachments2(
                messageIdsWithAttachments,
                false
            )
        }

        try {
            // The message rows themselves are deleted here; the returned count is this number, not
            // counting the threads removed next.
            val deletedMessagesCount = messagesTable.database.delete("messages", "messagestatus = 402" + amongIds, idArgs)
            Logger2.verbose(
                "MessagesTable",
                "deleteEmptyThreads delete statement=  DELETE FROM threads WHERE _id IN  (SELECT _id FROM threads EXCEPT  SELECT thread_id FROM messages)"
            )
            // The empty-thread cleanup covers the whole threads table, not only threads of the
            // given ids, so any thread left without messages by earlier work is removed too.
            messagesTable.database.execSQL(" DELETE FROM threads WHERE _id IN  (SELECT _id FROM threads EXCEPT  SELECT thread_id FROM messages)")
            return deletedMessagesCount
        } catch (t: Throwable) {
            throw UiException("Failed to delete all marked as deleted messages " + t.toString())
        }
    }

    /**
     * Collects the ids of every message except row 1 that is not at 402 and removes their
     * attachments through deleteMessageAttachments2 with true. The message rows stay and their
     * attchmentcount is not changed here. If reading the ids throws, nothing is deleted; an empty
     * result still calls the helper with an empty array.
     */
    fun deleteAttachmentsOfAllMessages() {
        val messages =
            messagesTable.database.query(
                "messages",
                null,
                "_id!=? AND messagestatus!=?",
                arrayOf(
                    1.toString(),
                    402.toString()
                ),
                null,
                null,
                null
            )
        var ids: LongArray? = null
        try {
            if (messages != null && messages.moveToFirst()) {
                ids = LongArray(messages.count)
                do {
                    val index = messages.position
                    // position is the 0-based row index, so the array fills in cursor order and
                    // its size matches count.
                    ids[index] = messages.getLong(messages.getColumnIndex("_id"))
                } while (messages.moveToNext())
            } else {
                ids = LongArray(0)
            }
        } catch (e: Exception) {
            ids = null
            Logger2.errorTagged("MessagesTable", "getAllNonDeletedMessagesIDs", e)
        } finally {
            messages?.close()
        }
        if (ids != null) {
            attachmentsTable.deleteMessageAttachments2(
                ids,
                true
            )
        }
    }

    /**
     * Finds the thread with the same participants as this message or creates a new one.
     *
     * @return id of thread.
     */
    fun findOrCreateThread(message: Message2?, updateFreeTextTable: Boolean): Long {
        // Returns the thread id for the message's participants, inserting a thread row when none
        // matches; the message itself is not written here.
        if (message == null) {
            throw IllegalArgumentException("message is null")
        }
        // The default 1 is returned for messages without recipients or already in thread 1, with
        // no lookup and no insert.
        val hasRecipients = message.hasRecipients()
        var threadId: Long = 1
        // A multi-recipient message that is not reply-to-all, has no special subtype and comes
        // with updateFreeTextTable gets -1 without any lookup or insert.
        if (hasRecipients && 1L != message.threadId) {
            if (message.getRecipientAddresses()!!.size > 1 && !message.replyToAll
                && !message.isCurrentSubTypeSpecial() && updateFreeTextTable
            ) {
                threadId = -1
            } else {
                val resolver = ContactResolver.instance
                if (!message.hasRecipients()) {
                    throw IllegalArgumentException("message doesn't have recipients")
                }
                val participants = ArrayList<String>()
                // Each non-Me recipient and the sender are resolved through
                // ContactResolver.getContactId, duplicates dropped, the list sorted and joined by
                // single spaces; recipients resolving to c2 and c1 with sender c1 give "c1 c2".
                // Threads are matched on this exact string, so the form has to stay stable for
                // stored threads to be found.
                for (address in message.strRecipients!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }) {
                    if (address != null && !address.startsWith("Me:")) {
                        val resolved = resolver.getContactId(address)
                        if (!participants.contains(resolved)) {
                            participants.add(resolved)
                        }
                    }
                }
                val sender = message.sender
                if (sender != null && !sender.startsWith("Me:")) {
                    val resolved = resolver.getContactId(sender)
                    if (!participants.contains(resolved)) {
                        participants.add(resolved)
                    }
                }
                // Sorting makes the key independent of address order, so "A,B" and "B,A" land in
                // the same thread.
                Collections.sort(participants)
                val sb = StringBuilder()
                val size = participants.size
                for (i in 0 until size) {
                    sb.append(participants[i])
                    sb.append(' ')
                }
                if (sb.length > 0) {
                    sb.deleteCharAt(sb.length - 1)
                }
                val recipients = sb.toString()
                Logger2.debugTagged("ContactResolver", " resolveParticipants: $recipients")
                Logger2.debugTagged("ThreadsTable", " find: participants=$recipients")
                // find existing record with same participants
                var cursor: Cursor? = null
                try {
                    cursor = threadsTable.database.query(
                        "threads",
                        ThreadsTable.idProjection,
                        "participants = ?",
                        arrayOf(recipients),
                        null,
                        null,
                        null
                    )
                    // -1 marks that no thread has these participants and triggers creation below.
                    threadId = if (cursor.moveToFirst()) cursor.getLong(0) else -1
                } finally {
                    cursor?.close()
                }
                Logger2.debugTagged(
                    "ThreadsTable",
                    " findOrCreateThread: threadId" + threadId + "participants=" + recipients
                )
                // if thread not found create a new thread
                if (threadId == -1L) {
                    // The new thread row is filled from this message as its first summary; its
                    // modified is one millisecond earlier than the message's, and both counters
                    // start at 0.
                    val values = ContentValues()
                    values.put("message_id", message.messageId)
                    values.put("sender", message.sender)
                    values.put("recipients", message.strRecipients)
                    values.put("participants", recipients)
                    values.put("modified", message.modified!!.time - 1L)
                    values.put("messagetype", message.messageType)
                    values.put("subtype", message.subType)
                    values.put("messagestatus", message.messageStatus)
                    values.put("favourite", if (message.favourite) 1 else 0)
                    values.put("text", message.text)
                    values.put("attchmentcount", message.attachmentCount)
                    values.put("errortype", message.errorType)
                    values.put("unreadmessagecount", 0)
                    values.put("favoritemessagescount", 0)
                    values.put("aggregation_id", message.aggregationId)
                    // The returned row id becomes the thread id; listeners in
                    // ThreadsTable.sharedSet receive it, then the contact cache is told the
                    // thread's addresses, message and subtype.
                    threadId = threadsTable.database.insert("threads", null, values)
                    // notify listeners of the created thread
                    for (listener: ThreadsTable.OnIdReceivedListener in ThreadsTable.sharedSet) {
                        listener.onIdReceived(threadId)
                    }
                    ContactUtils.updateContactCache(
                        EncoreApplication.appContext!!,
                        threadId,
                        message.messageId,
                        AppUtils.getSplittedItemList(message.strRecipients),
                        message.sender,
                        message.subType
                    )
                }

                // If the first time sync message is present then dismiss the overlay
                val convId = MetaswitchSettings.getLongPreferenceOrDefault("ConvID")
                // The stored ConvID preference is compared with the resolved thread on every call,
                // not only after creation; when they match during the first run, the dismiss
                // broadcast goes out through LocalBroadcastManager, so only receivers in this app
                // get it.
                val isFirstRun = MetaswitchSettings.getBooleanPreference("isFirstRun", true)
                if ((convId == threadId) && isFirstRun) {
                    val intent = SyncEvents.syncStateIntent
                    LocalBroadcastManager.getInstance(EncoreApplication.appContext!!)
                        .sendBroadcast(SyncEvents.dismissBubbleMenuIntent)
                }
            }
        }
        return threadId
    }

    // Returns the values of the given column for all attachments of a message,
    // optionally checking that each file exists and is not empty.
    @Throws(UiException::class)
    fun getAttachmentPaths(messageId: Long, path: String, isSingle: Boolean): ArrayList<String> {
        // path is a column name of the attachments table, e.g. "media" from getAllAttachmentUrls;
        // getColumnIndexOrThrow throws IllegalArgumentException for an unknown name. A null value
        // in any row throws UiException and discards the values collected so far, isSingle
        // additionally requires an existing non-empty regular file, and a message without rows
        // gives an empty list.
        val attachmentPaths = ArrayList<String>()
        var cursor: Cursor? = null
        try {
            cursor = attachmentsTable.queryByMessageId(messageId)
            if (cursor.moveToFirst()) {
                do {
                    val filename = cursor.getString(cursor.getColumnIndexOrThrow(path))
                        ?: throw UiException("Invalid attachment for message id $messageId")
                    if (isSingle) {
                        // check if file is available
                        var isFileAvailable = false
                        try {
                            val f = File(filename)
                            if (f.exists() && f.isFile && f.length() > 0) isFileAvailable =
                                true
                        } catch (e: SecurityException) {
                            Logger2.errorTagged(
                                "AttachmentsTable",
                                e
                            )
                        }
                        if (!isFileAvailable) {
                            throw UiException("Invalid attachment file $filename for message id $messageId")
                        }
                    }
                    attachmentPaths.add(filename)
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }
        return attachmentPaths
    }

    /**
     * Get the ids of all non-deleted messages of a particular category
     */
    @Throws(UiException::class)
    fun getMessagesByFilter(type: Int): ArrayList<Long?> {
        // Ids of every message not at 402 whose type matches the filter; an unknown filter type
        // throws before any query runs, and no match gives an empty list.
        val messageIds = ArrayList<Long?>()
        val sqlSelectQuery = StringBuilder(0)
        // For THREAD_FILTER_ONLY_VOICE the query becomes SELECT _id FROM messages WHERE
        // messagestatus <> 402 AND (messagetype = 100 OR messagetype = 105); the other branches
        // only change the parenthesised part.
        sqlSelectQuery.append("SELECT ").append("_id")
            .append(" FROM ").append("messages")
            .append(" WHERE ").append("messagestatus")
            .append(" <> ").append(402)
        when (type) {
            ThreadFilterTable.THREAD_FILTER_ONLY_VOICE -> sqlSelectQuery.append(
                " AND ("
            ).append("messagetype")
                .append(" = ").append(100).append(
                    " OR "
                )
                .append("messagetype")
                .append(" = ").append(105).append(
                    ")"
                )

            ThreadFilterTable.THREAD_FILTER_ONLY_MESSAGES -> sqlSelectQuery.append(
                " AND ("
            ).append("messagetype")
                .append(" = ").append(102).append(
                    " OR "
                )
                .append("messagetype")
                .append(" = ").append(101).append(
                    " OR "
                )
                .append("messagetype").append(" = ").append(
                    112
                )
                .append(" OR ").append("messagetype").append(
                    " = "
                ).append(111).append(
                    ")"
                )

            ThreadFilterTable.THREAD_FILTER_ONLY_CALLS -> sqlSelectQuery.append(
                " AND ("
            ).append("messagetype")
                .append(" = ").append(104).append(
                    ")"
                )

            ThreadFilterTable.THREAD_FILTER_ONLY_SAVED -> sqlSelectQuery.append(
                " AND (" + "favourite" + " = 1" + ")"
            )

            else -> throw UiException("Invalid FilterType: " + type)
        }
        var cursor: Cursor? = null
        try {
            cursor = messagesTable.database.rawQuery(sqlSelectQuery.toString(), null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    messageIds.add(cursor.getLong(0))
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }
        return messageIds
    }

    // Load an attachment from the database.
    fun getAttachment(attachmentId: Long): Attachment {
        // Any exception, including the UiException for an unknown id and any thrown by the
        // Attachment constructor, is logged and rethrown; the cursor is closed either way.
        var cursor: Cursor? = null
        val attachment: Attachment
        try {
            cursor = attachmentsTable.db.query(
                "attachments",
                null,
                "_id= ? ",
                arrayOf("" + attachmentId),
                null,
                null,
                null
            )
            if (cursor == null || !cursor.moveToFirst()) {
                throw UiException("Invalid attachmentId $attachmentId")
            }
            attachment = Attachment(cursor)
        } catch (e: Exception) {
            Logger2.errorTagged("AttachmentsTable", e)
            throw e
        } finally {
            cursor?.close()
        }
        return attachment
    }

    /**
     * Lists the compressed attachment files of a message in the app directory
     */
    fun getCompressedAttachmentFileNames(messageId: Long): List<String> {
        // Names come from AttachmentsTable.MessageIdFilenameFilter with this one id and are bare
        // file names inside the app directory, not full paths. A missing directory or a failed
        // listing gives an empty list, and the list built from the array has a fixed size.
        val messageIds = longArrayOf(messageId)
        var fileNames: List<String> = ArrayList()
        val filenameFilter = AttachmentsTable.MessageIdFilenameFilter(messageIds)
        Logger2.info(
            "AttachmentsTable",
            "Start getCompressedAttachmentsFileNamesByMessageId"
        )
        val encoreDirectory = FileUtils.getEncoreDirectory()
        if (encoreDirectory.exists()) {
            val filenames = encoreDirectory.list(filenameFilter)
            if (filenames != null) {
                fileNames = Arrays.asList(*filenames)
            }
        }
        return fileNames
    }

    /**
     * Get the latest unread message whose attachments download is complete
     */
    fun getLatestPendingDownloadMessage(): Message2? {
        // Only one row is read: the newest by modified among messages at 401 whose attachments
        // download is complete, or null when there is none.
        var latestMessage: Message2? = null
        var cursor: Cursor? = null
        try {
            cursor = messagesTable.database.query(
                "messages",
                MessagesTable.FULL_MESSAGE_COLUMNS,
                "messagestatus=401 AND is_download_attachments_complete= 1",
                null,
                null,
                null,
                "modified DESC"
            )
            // Columns are looked up by name, so MessagesTable.FULL_MESSAGE_COLUMNS must contain
            // every name read here. Fields not copied, such as status, sync flags, favourite,
            // backend id and error type, keep Message2's own values, and conversationId mirrors
            // threadId.
            if (cursor.moveToFirst()) {
                val messageIdIndex = cursor.getColumnIndex("_id")
                val threadIdIndex = cursor.getColumnIndex("thread_id")
                val msgSenderIndex = cursor.getColumnIndex("sender")
                val senderNameIndex = cursor.getColumnIndex("sendername")
                val recipientsIndex = cursor.getColumnIndex("recipients")
                val typeIndex = cursor.getColumnIndex("messagetype")
                val subTypeIndex = cursor.getColumnIndex("subtype")
                val textIndex = cursor.getColumnIndex("text")
                val thumbNailIndex = cursor.getColumnIndex("thumbnail")
                val modifiedTimestampIndex = cursor.getColumnIndex("modified")
                val attachmentCountIndex = cursor.getColumnIndex("attchmentcount")
                val message = Message2()
                message.messageId = cursor.getLong(messageIdIndex)
                message.threadId = cursor.getLong(threadIdIndex)
                message.conversationId = message.threadId
                message.setModified(cursor.getLong(modifiedTimestampIndex))
                message.messageType = cursor.getInt(typeIndex)
                message.setSubType(cursor.getInt(subTypeIndex))
                message.setSender(cursor.getString(msgSenderIndex))
                message.senderName = cursor.getString(senderNameIndex)
                message.thumbnail = cursor.getString(thumbNailIndex)
                message.setText(cursor.getString(textIndex))
                message.setRecipients(cursor.getString(recipientsIndex))
                message.setAttachmentCount(cursor.getInt(attachmentCountIndex))
                latestMessage = message
            }
        } finally {
            cursor?.close()
        }
        return latestMessage
    }

    /**
     * Get the deleted messages among the given message IDs
     *
     * @param ids messageIDs for which the messages are required
     * @return message array
     */
    fun getMessagesByIds(ids: ArrayList<Long?>?): Array<Message2>? {
        // Null or empty ids return null rather than an empty array. With ids [4, 6] the clause is
        // "_id IN (4,6) AND messagestatus=402", so ids that are not marked as deleted are left out
        // of the result.
        val messages: Array<Message2>?
        if (ids != null && ids.size >= 1) {
            val whereClause = StringBuffer("_id")
                .append(" IN (")
            for (id: Long? in ids) {
                whereClause
                    .append(id)
                    .append(",")
            }
            whereClause.delete(
                whereClause.length - 1,
                whereClause.length
            ).append(")")
            whereClause.append(" AND messagestatus=402")
            messages = messagesTable.queryMessages(
                whereClause.toString()
            )
        } else {
            messages = null
        }
        return messages
    }

    /**
     * Get attachments of a message
     *
     * @param messageId message id of the desired message
     * @return all corresponding attachments
     */
    fun getAttachmentsByMessageId(messageId: Long): Array<Attachment?>? {
        // Returns null rather than an empty array when the message has no attachment rows; each
        // row becomes an Attachment through attachmentFromCursor, which fills only mime type, file
        // name and media path.
        val whereClause = "message_id = $messageId"
        val database = db ?: return null
        val cursor =
            database.query("attachments", null, whereClause, null, null, null, null)
                ?: return null
        try {
            if (cursor.moveToFirst()) {
                val attachments =
                    arrayOfNulls<Attachment>(cursor.count)
                var i = 0
                while (!cursor.isAfterLast) {
                    attachments[i] = attachmentFromCursor(cursor)
                    cursor.moveToNext()
                    i++
                }
                return attachments
            } else {
                return null
            }
        } finally {
            cursor.close()
        }
    }

    /**
     * A UiException from messagesTable is logged and becomes null, so callers here handle an
     * unreadable row and a missing one the same way.
     */
    fun getMessageById(messageId: Long): Message2? {
        var dbMessage: Message2? = null
        try {
            dbMessage = messagesTable.getMessageById(messageId)
        } catch (e: UiException) {
            Logger2.errorTagged(
                "MBox",
                "getMessageByMessageId - Exception in calling to messagesDB.getEntry with messageId: $messageId",
                e
            )
        }
        return dbMessage
    }

    /**
     * Any failure, SQL or otherwise, yields an empty array just like a thread without messages, so
     * callers cannot tell the two apart.
     */
    fun getMessageIdsByThreadId(threadId: Long): LongArray {
        var ret: LongArray
        var cursor: Cursor? = null
        try {
            val sqlWhereClause = StringBuffer(0)
            sqlWhereClause
                .append("SELECT ").append("_id")
                .append(" FROM ").append("messages")
                .append(" WHERE ").append("thread_id")
                .append(" = ").append(threadId)
            cursor = db.rawQuery(sqlWhereClause.toString(), null)
            if (cursor == null || !cursor.moveToFirst()) {
                ret = LongArray(0)
            } else {
                ret = LongArray(cursor.count)
                var messageIdIndex = 0
                do {
                    ret[messageIdIndex] = cursor.getLong(0)
                    ++messageIdIndex
                } while (cursor.moveToNext())

            }
        } catch (t: Throwable) {
            ret = LongArray(0)
        } finally {
            cursor?.close()
        }

        return ret
    }

    /**
     * where and exclusionSql are pasted into the SQL as given, with no separator between them:
     * where "thread_id = 5", exclusionSql " AND subtype <> 203" and limit 20 give ... WHERE
     * thread_id = 5 AND subtype <> 203 ORDER BY modified DESC LIMIT 0, 20. The caller owns the
     * returned cursor and closes it; a query error is logged and gives null.
     */
    fun getMessagesWithLimit(limit: Int, where: String?, exclusionSql: String?): Cursor? {
        val sqlSelectQuery =
            ("select * From messages where " + where + exclusionSql + " order by "
                    + "modified" + " DESC "
                    + " limit 0, " + limit)
        try {
            return messagesTable.database.rawQuery(sqlSelectQuery, null)
        } catch (e: Exception) {
            Logger2.errorTagged("MessagesTable", e)
            return null
        }
    }

    /**
     * Builds a clause for a one-element id array, e.g. _id IN ('5') for id 5, and returns the
     * subtype of the first message queryMessages returns, or -1 when it returns none.
     */
    fun getMessageSubType(msgId: Long): Int {
        val messageIds = longArrayOf(msgId)
        val whereClause = StringBuilder()
        whereClause
            .append("_id")
            .append(" IN (")
        var count = 0
        while (count < 1) {
            whereClause
                .append("'")
                .append(messageIds[count])
                .append("'")
                .append(",")
            ++count
        }
        // replace the last ',' with a ')'
        whereClause.setCharAt(whereClause.length - 1, ')')

        val dbMessages = messagesTable.queryMessages(whereClause.toString())
        if (dbMessages.isNotEmpty()) {
            return dbMessages[0].subType
        } else {
            return -1
        }
    }

    /**
     * Sets one message to READ or UNREAD and recounts its thread's unread counter. The filter
     * check, an unchanged status, or a message at DELETED or HIDDEN all return false without
     * writing. The result is true only when the message update touched a row and the transaction
     * committed.
     */
    fun setMessageReadState(msgId: Long, isRead: Boolean): Boolean {
        val message = messagesTable.getMessageById(msgId)
        val status = if (isRead)
            UMessage.Status.READ
        else
            UMessage.Status.UNREAD
        val oldStatus = message!!.messageStatus
        //We should not update database here listening to MVM Backend
        if (MetaswitchSettings.isFilterTypeSet) {
            return false
        }
        var bUpdateSuccess = false
        // no need to update read again.
        if ((oldStatus != status) && (oldStatus != UMessage.Status.DELETED) && (oldStatus != UMessage.Status.HIDDEN)) {
            val messageValues = ContentValues()
            messageValues.put("messagestatus", status)
            // The READ sync bit is set only for messages that have a backend id; with READ being
            // 2, a stored 1 becomes 3, while local-only messages keep their bits.
            if (message.getBackendId() != null) {
                val nSyncStatus = (message.syncStatus or UMessage.SyncFlags.READ)
                messageValues.put("syncstatus", nSyncStatus)
            }
            // Recount the unread messages of the thread the message belongs to
            val sqlUpdateMessageClause = StringBuilder()
            // For message 9 the recount reads: UPDATE threads SET unreadmessagecount = (SELECT
            // COUNT(_id) FROM messages WHERE thread_id IN (SELECT thread_id FROM messages WHERE
            // _id = 9) AND messagestatus = 401), messagestatus = 400 WHERE _id IN (SELECT
            // thread_id FROM messages WHERE _id = 9).
            sqlUpdateMessageClause
                .append("UPDATE ").append("threads")
                .append(" SET ").append("unreadmessagecount")
                .append(" = ( SELECT COUNT ( ")
                .append("_id").append(" ) FROM ")
                .append("messages")
                .append(" WHERE ").append("thread_id").append(" IN ( SELECT thread_id FROM messages WHERE _id = ")
                .append(msgId)
                .append(" ) AND ").append(
                    "messagestatus"
                ).append(" = ")
                .append(401).append(" ) ")
                .append(
                    ", "
                ).append("messagestatus").append(" = ")
                .append(400).append(" WHERE ")
                .append(
                    "_id"
                ).append(" IN ")
                .append("( SELECT ").append("thread_id").append(
                    " FROM "
                )
                .append("messages").append(" WHERE ")
                .append(
                    "_id"
                ).append(" = ").append(msgId).append(" )")
            val sqlMsg = sqlUpdateMessageClause.toString()
            try {
                // The message update runs before the recount in the same transaction, so the count
                // already sees the new status; a SQLException rolls both back and the method
                // returns false.
                db.beginTransaction()
                val rowsAffectedByMessages = db.update(
                    "messages",
                    messageValues,
                    "_id=?",
                    arrayOf(msgId.toString())
                )
                db.execSQL(sqlMsg)
                db.setTransactionSuccessful()
                bUpdateSuccess = (rowsAffectedByMessages != 0)
            } catch (e: SQLException) {
                Logger2.error("markThreadAsRead failed. Error : " + e.message)
            } finally {
                db.endTransaction()
            }
        }
        return bUpdateSuccess
    }

    /**
     * Same arguments as insertNewMessage, which always inserts a new row.
     */
    @Throws(UiException::class)
    fun insertMessage(message: Message2?, updatedAggregation: Boolean, updateFreeTextTable: Boolean) {
        insertNewMessage(message, updatedAggregation, updateFreeTextTable)
    }

    /**
     * Throws UiException when messagesTable finds no unique match, as createMessage's ignored
     * lookup shows.
     */
    @Throws(UiException::class)
    fun findByColumns(columnNames: Array<String>, columnValues: Array<String?>): Message2 =
        messagesTable.getUniqueMessageByColumns(columnNames, columnValues)

    fun getSubtype(msgId: Long): Int = getMessageSubType(msgId)

    fun getAttachments(messageId: Long): Array<Attachment?>? = getAttachmentsByMessageId(messageId)

    fun updateErrorState(errorType: Int, subType: Int, messageId: Long): Boolean =
        setErrorAndSubType(errorType, subType, messageId)

    @Throws(UiException::class)
    fun setReadState(msgId: Long, isRead: Boolean): Boolean = setMessageReadState(msgId, isRead)

    // Sets the given bits in the message's syncstatus.
    fun addSyncStatus(bits: Int, msgId: Long) {
        // The OR runs in SQL on the stored value, so no read is needed: stored 1 with bits 2
        // becomes 3, and bits already set stay set.
        db.execSQL("UPDATE messages SET syncstatus = syncstatus | ? WHERE _id = ?", arrayOf<Any>(bits, msgId))
    }

    // Clears the given bits in the message's syncstatus; see clearSyncStatusBits.
    fun clearSyncStatus(bits: Int, msgId: Long) {
        clearSyncStatusBits(bits, msgId)
    }

    /**
     * Whether any message that is not deleted is a favourite.
     */
    fun hasFavoriteMessages(): Boolean {
        // The query's limit "1" stops at the first match; row 1 is not excluded here, unlike most
        // other queries of this class.
        val cursor = db.query(
            "messages", arrayOf("_id"), "favourite = ? AND messagestatus <> ?",
            arrayOf("1", 402.toString()), null, null, null, "1"
        )
        try {
            return cursor.moveToFirst()
        } finally {
            cursor.close()
        }
    }

    /**
     * Number of messages being sent (subtype 203).
     */
    fun getSendingMessagesCount(): Int {
        // Counted over all threads; rows at 402 are left out, so a message being sent and then
        // marked as deleted no longer counts.
        val cursor = db.rawQuery(
            "SELECT COUNT(_id) FROM messages WHERE subtype = ? AND messagestatus <> ?",
            arrayOf(203.toString(), 402.toString())
        )
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
        }
    }

    /**
     * The thread row of the message takes its summary: last modified less one millisecond, id,
     * status, error, types, sender and recipients, favourite, text, attachment count and aggregation id.
     */
    fun resyncThreadFromLastMessage(lastMessage: Message2) {
        // The whole summary update is done by EncoreDbHelper.updateThreadFromMessage on this
        // connection.
        EncoreDbHelper.updateThreadFromMessage(db, lastMessage)
    }

    // The older store API: UMessage rows, table helpers and sync bookkeeping, for the callers
    // written against it. Failures reach them as UInboxException.
    fun getDb(): SQLiteDatabase = db

    /**
     * The message row as a UMessage, or null when no row has this id.
     */
    fun getMessageByMessageId(messageId: Long): UMessage? {
        // A UInboxException thrown while building the UMessage from the cursor is logged and also
        // gives null, so a broken row looks like a missing one.
        val cursor = db.query("messages", null, "_id = ?", arrayOf(messageId.toString()), null, null, null)
        try {
            return if (cursor.moveToFirst()) UMessage(cursor) else null
        } catch (e: UInboxException) {
            Logger2.errorTagged("MBox", "getMessageByMessageId $messageId", e)
            return null
        } finally {
            cursor.close()
        }
    }

    /**
     * Writes only the subject column; an unknown id changes nothing and is not reported.
     */
    fun updateMessageSubject(messageId: Long, subject: String?) {
        val values = ContentValues()
        values.put("subject", subject)
        db.update("messages", values, "_id=?", arrayOf(messageId.toString()))
    }

    // True once the row is written; an unknown id throws.
    @Throws(UInboxException::class)
    fun updateMessageErrType(messageId: Long, errorType: Int): Boolean {
        // setErrorType returns false only when no row has this id, which is what turns into the
        // exception.
        if (!setErrorType(errorType, messageId)) {
            throw UInboxException("Invalid message id $messageId")
        }
        return true
    }

    // Pending MMS for the retry scheduler (com.android.mms.transaction): MMS rows (types 102, 106
    // and 107) not deleted whose send or retrieval has not succeeded (error type not 0). Error type
    // -1 marks one waiting for a data connection. Cursors hold MessagesTable.COLUMNS.
    private val pendingMmsWhere = "messagetype IN (102, 106, 107) AND messagestatus <> 402 AND errortype <> 0"

    // The pending MMS row of this id, if it is pending.
    fun getAllPendingBroadcastMessage(messageId: Long): Cursor =
        db.query("messages", MessagesTable.COLUMNS, "$pendingMmsWhere AND _id = ?",
            arrayOf(messageId.toString()), null, null, null)

    // Pending MMS with a retry still to come (due after the last try), earliest due first.
    fun getAllPendingMessage(): Cursor =
        db.query("messages", MessagesTable.COLUMNS, "$pendingMmsWhere AND due_time > IFNULL(last_try, 0)",
            null, null, null, "due_time ASC")

    // Ids of the MMS waiting for a data connection: retrievals (subtype 207) when retrieving is
    // true, else the outgoing ones. Null when there are none.
    fun getAllPandingMessageIds(retrieving: Boolean): LongArray? {
        // Rows are read in ascending id order; moveToNext starts before the first row, so every
        // row is visited once.
        val subtypeWhere = if (retrieving) "subtype = 207" else "subtype <> 207"
        val cursor = db.query("messages", arrayOf("_id"), "$pendingMmsWhere AND errortype = -1 AND $subtypeWhere",
            null, null, null, "_id ASC")
        try {
            if (cursor.count == 0) return null
            val ids = LongArray(cursor.count)
            var i = 0
            while (cursor.moveToNext()) ids[i++] = cursor.getLong(0)
            return ids
        } finally {
            cursor.close()
        }
    }

    // Writes the retry bookkeeping (retry_index, due_time, last_try) of a pending MMS row.
    fun updatePendingMsgs(messageId: Long, values: ContentValues): Int =
        db.update("messages", values, "_id = ?", arrayOf(messageId.toString()))

    /**
     * The caller closes the returned cursor.
     */
    fun getSegmentByMessageId(messageId: Long): Cursor = segmentsTable.getSegmentsByMessageId(messageId)

    fun getMessagesDB(): MessagesTable = messagesTable

    fun getThreadsDB(): ThreadsTable = threadsTable

    fun getAttachmentsDB(): AttachmentsTable = attachmentsTable

    fun getSegmentsDB(): SegmentsTable = segmentsTable

    // A Message2 carrying the fields of the UMessage, for the Message2 paths of the store.
    private fun toMessage2(message: UMessage): Message2 {
        // The type goes to the constructor; modified is copied only when set, so a UMessage
        // without it leaves Message2's own value, and a message id of 0 or less later makes
        // saveMessage insert instead of update.
        val m = Message2(message.messagetType)
        m.messageId = message.id
        m.threadId = message.threadId
        m.nativeId = message.nativeId
        m.setBackendId(message.backendIDPrefix, message.backendIDIndex)
        m.setSender(message.sender)
        m.senderName = message.senderName
        m.setRecipients(message.getRecipients())
        m.messageSendType = message.messageSendType
        m.messageDepositType = message.messageDepositType
        m.subType = message.subType
        m.messageStatus = message.messageStatus
        m.syncStatus = message.syncFlags
        m.favourite = message.isFavourite
        m.text = message.text
        m.subject = message.subject
        m.replyToAll = message.isReplyToAll
        m.thumbnail = message.thumbnail
        m.setAttachmentCount(message.attachmentCount)
        message.modified?.let { m.setModified(it.time) }
        m.callDuration = message.callDuration
        m.errorType = message.errorType
        m.relatedId = message.relatedId
        m.aggregationId = message.aggregationId
        m.aggregationCounter = message.aggregationCounter
        m.mIsSegmented = message.isSegmented
        m.isSpam = message.isSpam
        m.updatedLastSync = message.wasUpdatedLastSync()
        m.favoriteStateUpdated = message.wasFavoriteStateUpdated()
        m.textUpdated = message.wasTextUpdated()
        return m
    }

    // The caller's message takes the stored ids; the row as stored is returned.
    private fun storedRow(stored: Message2, message: UMessage): UMessage {
        // The caller's object is updated in place even though a fresh row is returned, and
        // messageUpdatedInDatabase is called on it; when the reread finds nothing, the caller's
        // object itself is returned.
        message.id = stored.messageId
        message.threadId = stored.threadId
        message.messageUpdatedInDatabase()
        return messagesTable.getUMessageById(stored.messageId) ?: message
    }

    /**
     * A message whose backend id is stored already updates that row instead (see
     * createMessage(Message2)), so the returned row can carry attachments stored before.
     * updatedAggregation resyncs the message's thread afterwards.
     */
    @Throws(UInboxException::class)
    fun createMessage(message: UMessage, updatedAggregation: Boolean): UMessage {
        // UiException from any step becomes UInboxException; other exceptions pass through
        // unchanged. The resync uses the stored thread, which for a duplicate is the existing
        // row's thread.
        try {
            val stored = createMessage(toMessage2(message))
            if (updatedAggregation) {
                resyncThread(stored.threadId)
            }
            return storedRow(stored, message)
        } catch (e: UiException) {
            throw UInboxException(e)
        }
    }

    // Inserts the message as a new row; see insertMessage.
    @Throws(UInboxException::class)
    fun createMessage(message: UMessage, updatedAggregation: Boolean, updateFreeTextTable: Boolean): UMessage {
        // Always inserts, even when a row with the same backend id exists; createMessage(UMessage,
        // Boolean) is the form that checks for one.
        try {
            val stored = toMessage2(message)
            insertMessage(stored, updatedAggregation, updateFreeTextTable)
            return storedRow(stored, message)
        } catch (e: UiException) {
            throw UInboxException(e)
        }
    }

    // Writes the message and moves it to the thread of its participants; see saveMessage.
    @Throws(UInboxException::class)
    fun updateMessage(message: UMessage, updatedAggregation: Boolean) {
        // A message id of 0 or less makes saveMessage insert rather than update, and the caller's
        // object then takes the new ids.
        try {
            val stored = toMessage2(message)
            saveMessage(stored, updatedAggregation)
            storedRow(stored, message)
        } catch (e: UiException) {
            throw UInboxException(e)
        }
    }

    /**
     * The message with this backend id (prefix and index), or null.
     */
    fun getMessageByBackendId(prefix: String?, index: String?): UMessage? {
        // Only the id is read here; the full row comes from messagesTable.getUMessageById, and if
        // several rows share the backend id the first one SQLite returns is used.
        val cursor = db.query(
            "messages", arrayOf("_id"), "backend_id_prefix = ? AND backend_id_index = ?",
            arrayOf(prefix, index), null, null, null
        )
        try {
            return if (cursor.moveToFirst()) messagesTable.getUMessageById(cursor.getLong(0)) else null
        } finally {
            cursor.close()
        }
    }

    /**
     * The newest unread message, the placeholder draft left out, or null.
     */
    fun getLastUnreadMessageNotification(): UMessage? {
        // Status 401 rows are ordered by modified, newest first, and limited to one; the full row
        // is then read by id.
        val cursor = db.query(
            "messages", arrayOf("_id"), "messagestatus = ? AND _id <> ?",
            arrayOf(401.toString(), 1.toString()), null, null, "modified DESC", "1"
        )
        try {
            return if (cursor.moveToFirst()) messagesTable.getUMessageById(cursor.getLong(0)) else null
        } finally {
            cursor.close()
        }
    }

    /**
     * Replaces the whole syncstatus value; see updateSyncStatus.
     */
    @Throws(UInboxException::class)
    fun updateMessageSyncFlags(messageId: Long, syncFlags: Int) {
        updateSyncStatus(syncFlags, messageId)
    }

    // Clears the given sync bits; -1 clears them all.
    @Throws(UInboxException::class)
    fun clearSyncFlag(messageId: Long, syncFlags: Int) {
        // Delegates to clearSyncStatus and so to clearSyncStatusBits, which also resyncs the
        // message's thread.
        clearSyncStatus(syncFlags, messageId)
    }

    /**
     * Sets the status (a message at 402 keeps it) and clears the given sync bits.
     */
    @Throws(UInboxException::class)
    fun updateMessageStatusAndClearSyncFlag(messageId: Long, status: Int, syncFlags: Int) {
        // Unlike updateMessageStatus, an unknown id throws. Example: stored syncstatus 3 and
        // syncFlags 2 leave 1, while the status is kept if the row is at 402.
        val msg = getMessageById(messageId) ?: throw UInboxException("Invalid message id $messageId")
        val values = ContentValues()
        if (msg.messageStatus != UMessage.Status.DELETED) {
            values.put("messagestatus", status)
        }
        values.put("syncstatus", msg.syncStatus and syncFlags.inv())
        db.update("messages", values, "_id=?", arrayOf(messageId.toString()))
    }

    @Throws(UInboxException::class)
    fun updateMessageSubType(messageId: Long, subType: Int) {
        updateMessageSubType2(subType, messageId)
    }

    @Throws(UInboxException::class)
    fun updateMessageErrAndSubType(messageId: Long, errorType: Int, subType: Int): Boolean =
        setErrorAndSubType(errorType, subType, messageId)

    @Throws(UInboxException::class)
    fun updateMessageType(messageId: Long, messageType: Int) {
        updateMessageType(messageType, messageId)
    }

    /**
     * Writes only the modified column; thread summaries keep their old time until a resync.
     */
    @Throws(UInboxException::class)
    fun updateMessageModified(messageId: Long, modified: Long) {
        val values = ContentValues()
        values.put("modified", modified)
        db.update("messages", values, "_id=?", arrayOf(messageId.toString()))
    }

    /**
     * Sets the backend id; while a sync runs the message also counts as seen in it, so the
     * sync's clean-up keeps it.
     */
    @Throws(UInboxException::class)
    fun updateMessageBackendId(messageId: Long, prefix: String?, index: Long, syncRunning: Boolean) {
        // The prefix and index replace the stored backend id as given; no check that another row
        // already has the same pair.
        val values = ContentValues()
        values.put("backend_id_prefix", prefix)
        values.put("backend_id_index", index)
        if (syncRunning) {
            values.put("updatedlastsync", 1)
        }
        db.update("messages", values, "_id=?", arrayOf(messageId.toString()))
    }

    // Marks the message as seen in the running sync.
    fun setMessageUpdatedLastSync(messageId: Long) {
        // deleteChunkMessagesAfterSync skips rows with this flag set, so a message marked here
        // survives the sweep of its chunk.
        val values = ContentValues()
        values.put("updatedlastsync", 1)
        db.update("messages", values, "_id=?", arrayOf(messageId.toString()))
    }

    /**
     * Same as resetMessagesUpdatedLastState; the flags it clears are set again by the sync as
     * messages are reported.
     */
    fun resetMessagesUpdatedLastSyncState() {
        resetMessagesUpdatedLastState()
    }

    /**
     * The highest backend index stored for the prefix, or -1 when there is none.
     */
    fun getNewestBackendIDIndex(prefix: String?): Long {
        // MAX over no rows yields one row holding NULL, so the null check, not moveToFirst,
        // decides the -1 result.
        val cursor = db.rawQuery(
            "SELECT MAX(backend_id_index) FROM messages WHERE backend_id_prefix = ?", arrayOf(prefix)
        )
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else -1L
        } finally {
            cursor.close()
        }
    }

    /**
     * Applies the server's read and favourite state to the message with this backend id. A state
     * with a local change still waiting for the server (sync bits READ 2, FAVORITE 1) is kept, and
     * deleted or hidden messages are left alone. The message counts as seen in this sync. Returns
     * its thread when something changed, else -1 (also for an unknown id).
     */
    fun updateMessageFromSync(prefix: String?, index: Long, read: Boolean, favourite: Boolean): Long {
        // Only the row matching both prefix and index is read; if several share them, the first
        // one SQLite returns is updated.
        val cursor = db.query(
            "messages", arrayOf("_id", "thread_id", "messagestatus", "favourite", "syncstatus"),
            "backend_id_prefix = ? AND backend_id_index = ?", arrayOf(prefix, index.toString()),
            null, null, null
        )
        try {
            if (!cursor.moveToFirst()) {
                return -1L
            }
            val messageId = cursor.getLong(0)
            val status = cursor.getInt(2)
            val syncStatus = cursor.getInt(4)
            val values = ContentValues()
            values.put("updatedlastsync", 1)
            var changed = false
            if (status != UMessage.Status.DELETED && status != UMessage.Status.HIDDEN) {
                val newStatus = if (read) UMessage.Status.READ else UMessage.Status.UNREAD
                // Example: the server says read, the row is at UNREAD with syncstatus 2, a local
                // READ change still waiting; the status stays. With syncstatus 0 it becomes READ
                // and the change is reported.
                if (newStatus != status && (syncStatus and UMessage.SyncFlags.READ) == 0) {
                    values.put("messagestatus", newStatus)
                    changed = true
                }
                if ((cursor.getInt(3) == 1) != favourite && (syncStatus and UMessage.SyncFlags.FAVORITE) == 0) {
                    values.put("favourite", if (favourite) 1 else 0)
                    changed = true
                }
            }
            // The update always runs, so even deleted, hidden or unchanged rows are marked as seen
            // in this sync.
            db.update("messages", values, "_id=?", arrayOf(messageId.toString()))
            // The thread id comes from the still open cursor, read before finally closes it.
            return if (changed) cursor.getLong(1) else -1L
        } finally {
            cursor.close()
        }
    }

    /**
     * Messages of the chunk (prefix, indexes start to end) that the running sync did not see are
     * gone from the server: they are marked as deleted here, without asking the server again.
     */
    fun deleteChunkMessagesAfterSync(prefix: String?, startIndex: String, endIndex: String) {
        val values = ContentValues()
        values.put("messagestatus", 402)
        // Example: prefix P with "10" and "20" marks rows P/10 to P/20 still at updatedlastsync 0
        // as 402; the index strings are parsed with toLong, so a non-numeric one throws
        // NumberFormatException before the update. Row 1 and rows already at 402 are skipped.
        db.update(
            "messages", values,
            "_id <> 1 AND backend_id_prefix = ? AND backend_id_index >= ? AND backend_id_index <= ?" +
                    " AND updatedlastsync = 0 AND messagestatus <> 402",
            arrayOf(prefix, startIndex.toLong().toString(), endIndex.toLong().toString())
        )
    }

    /**
     * Segments of each backend id built from the prefix and the listed indexes are removed by
     * segmentsTable.
     */
    @Throws(UInboxException::class)
    fun deleteChunkSegmentsAfterSync(prefix: String?, indexes: List<Long>) {
        segmentsTable.deleteSegmentsByBackendId(prefix, indexes)
    }

    @Throws(UInboxException::class)
    fun createSegment(segment: Segment): Segment = segmentsTable.insertEntry(segment)

    fun getSegmentByBackendId(prefix: String?, index: Long): Segment? = segmentsTable.getSegment(prefix, index)

    /**
     * Backend ids of all segments of the message.
     */
    fun getSegmentsByMessageId(messageId: Long): ArrayList<String> {
        // A null cursor gives an empty list; a UInboxException while reading keeps the ids read
        // before it.
        val ids = ArrayList<String>()
        val cursor = segmentsTable.getSegmentsByMessageId(messageId) ?: return ids
        try {
            while (cursor.moveToNext()) {
                ids.add(Segment(cursor).backendID)
            }
        } catch (e: UInboxException) {
            Logger2.errorTagged("MBox", "getSegmentsByMessageId $messageId", e)
        } finally {
            cursor.close()
        }
        return ids
    }

    fun getSegmentsForMessageCreation(): Cursor? = segmentsTable.getSegmentsForMessageCreation()

    fun getSegmentsForSmsReferenceId(smsReferenceId: Long, segmentsCount: Long): Cursor? =
        segmentsTable.getSegments(smsReferenceId, segmentsCount)

    fun resyncFilterDb(threadId: Long) {
        resyncThread(threadId)
    }

    // See markThreadAsRead(Long); every caller asks for the change to be synced.
    @Throws(UInboxException::class)
    fun markThreadAsRead(threadId: Long, sync: Boolean) {
        // The sync argument is not read; markThreadAsRead(Long) always sets sync bit 2 on the
        // messages it changes, and its UiException is rewrapped.
        try {
            markThreadAsRead(threadId)
        } catch (e: UiException) {
            throw UInboxException(e)
        }
    }

    /**
     * Wraps the id in a one-element list; the count from markMessagesAsDeleted is dropped.
     */
    @Throws(UInboxException::class)
    fun markMessageAsDeleted(messageId: Long, includeFavourite: Boolean) {
        val ids = ArrayList<Long>()
        ids.add(messageId)
        markMessagesAsDeleted(ids, includeFavourite)
    }

    /**
     * Returns messagesTable's count and rethrows UiException as UInboxException.
     */
    @Throws(UInboxException::class)
    fun markMessagesAsDeleted(messageIds: ArrayList<Long>, includeFavourite: Boolean): Int {
        try {
            return messagesTable.markMessagesAsDeleted(messageIds, includeFavourite)
        } catch (e: UiException) {
            throw UInboxException(e)
        }
    }

    // Marks the messages deleted through the sync service, which also tells the server.
    fun deleteMessagesAsyn(messageIds: ArrayList<Long>, callingFragment: String?) {
        // Only starts the service through startMarkAsDeleted; no database write happens here, and
        // callingFragment is forwarded when non-empty.
        startMarkAsDeleted(callingFragment, messageIds)
    }

    /**
     * Sets or clears the favourite flag of every message of the thread that is not deleted.
     */
    @Throws(UInboxException::class)
    fun markThreadAsFavourite(threadId: Long, favourite: Boolean) {
        // Only message rows change; the thread's favoritemessagescount, which
        // getConversationFavoritesCount reads, is not updated here.
        val values = ContentValues()
        values.put("favourite", if (favourite) 1 else 0)
        db.update(
            "messages", values, "thread_id = ? AND messagestatus <> ?",
            arrayOf(threadId.toString(), 402.toString())
        )
    }

    /**
     * Reads the stored counter of the thread row rather than counting messages; a missing row
     * throws UInboxException.
     */
    @Throws(UInboxException::class)
    fun getConversationFavoritesCount(threadId: Long): Int {
        val cursor = db.query(
            "threads", arrayOf("favoritemessagescount"), "_id = ?", arrayOf(threadId.toString()),
            null, null, null
        )
        try {
            if (!cursor.moveToFirst()) {
                throw UInboxException("Invalid thread id $threadId")
            }
            return cursor.getInt(0)
        } finally {
            cursor.close()
        }
    }

    fun getMessageAttachments(messageId: Long): Array<Attachment?>? = getAttachmentsByMessageId(messageId)

    /**
     * All attachment rows of the message, columns in table order. The caller closes the cursor.
     */
    @Throws(UInboxException::class)
    fun getAllAttachments(messageId: Long): Cursor {
        // The caller closes the cursor; a UiException from the query is rethrown as
        // UInboxException.
        try {
            return attachmentsTable.queryByMessageId(messageId)
        } catch (e: UiException) {
            throw UInboxException(e)
        }
    }

    /**
     * Media paths of every attachment, without the per-file existence check.
     */
    @Throws(UInboxException::class)
    fun getAllAttachmentUrls(messageId: Long): ArrayList<String> =
        getAllAttachmentsColumns(messageId, "media", false)

    // One column of the message's attachments; see getAttachmentPaths.
    @Throws(UInboxException::class)
    fun getAllAttachmentsColumns(messageId: Long, column: String, isSingle: Boolean): ArrayList<String> {
        // isSingle true adds the file check of getAttachmentPaths, so one missing or empty file
        // fails the whole call.
        try {
            return getAttachmentPaths(messageId, column, isSingle)
        } catch (e: UiException) {
            throw UInboxException(e)
        }
    }

    /**
     * The stored MIME type of the attachment file, or null.
     */
    fun getAttachmentMIMEType(mediaPath: String?): String? {
        // Matches the exact stored path; if several rows share it, the first one SQLite returns is
        // used.
        val cursor = db.query(
            "attachments", arrayOf("mimetype"), "media = ?", arrayOf(mediaPath), null, null, null
        )
        try {
            return if (cursor.moveToFirst()) cursor.getString(0) else null
        } finally {
            cursor.close()
        }
    }

    /**
     * Same as the six-argument createAttachment with attachmentType and filename in the other
     * order, rethrowing UiException as UInboxException.
     */
    @Throws(UInboxException::class)
    fun createAttachment(
        source: InputStream?,
        messageId: Long,
        nativeId: Long,
        mimeType: String?,
        attachmentType: Int,
        filename: String,
    ): Long {
        try {
            return createAttachment(source, messageId, nativeId, mimeType, filename, attachmentType)
        } catch (e: UiException) {
            throw UInboxException(e)
        }
    }

    /**
     * Adds a row for a file already saved, unless the message has a row for that file (or the row
     * attachmentId exists); returns the row id, or -1 when it cannot be written. A new row raises
     * the message's attachment count.
     */
    fun findOrCreateAttachment(
        attachmentId: Long,
        messageId: Long,
        nativeId: Long,
        mediaPath: String,
        mimeType: String?,
        attachmentType: Int,
        filename: String,
    ): Long {
        // The lookup matches either the given row id or a row of this message with the same media
        // path, so passing an existing attachment again returns its id without inserting.
        val cursor = db.query(
            "attachments", arrayOf("_id"), "_id = ? OR (message_id = ? AND media = ?)",
            arrayOf(attachmentId.toString(), messageId.toString(), mediaPath), null, null, null
        )
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0)
            }
        } finally {
            cursor.close()
        }
        // The checks come after the lookup, so an existing row is returned even for a messageId of
        // 0 or a null mimeType.
        if (messageId <= 0L || mimeType == null) {
            return -1L
        }
        val id = db.insert("attachments", null, attachmentValues(messageId, nativeId, attachmentType, mediaPath, mimeType, filename))
        if (id > 0L) {
            // The count is raised in SQL, so the message row is not read first; a failed insert
            // returns its non-positive id and leaves the count alone.
            db.execSQL("UPDATE messages SET attchmentcount = attchmentcount + 1 WHERE _id = ?", arrayOf<Any>(messageId))
        }
        return id
    }

    /**
     * An attachments row. A nativeId of 0 or less leaves native_id unset; addTextAttachment relies
     * on this by passing -1.
     */
    private fun attachmentValues(messageId: Long, nativeId: Long, attachmentType: Int, mediaPath: String, mimeType: String, filename: String): ContentValues {
        // Every attachments insert of this class builds its row here, so createAttachment and
        // findOrCreateAttachment store the same columns.
        val values = ContentValues()
        values.put("message_id", messageId)
        if (nativeId > 0L) {
            values.put("native_id", nativeId)
        }
        values.put("attachment_type", attachmentType)
        values.put("media", mediaPath)
        values.put("mimetype", mimeType)
        values.put("filename", filename)
        return values
    }

    /**
     * Removes the given files of the draft with their rows, and lowers its attachment count.
     */
    @Throws(UInboxException::class)
    fun deleteDraftAttachment(messageId: Long, mediaPaths: ArrayList<String>?) {
        // A null list is a no-op; each path is handled on its own, so rows removed before a
        // failure stay removed.
        if (mediaPaths == null) {
            return
        }
        for (path in mediaPaths) {
            val deleted = db.delete("attachments", "message_id = ? AND media = ?", arrayOf(messageId.toString(), path))
            // Example: two rows match one path, so deleted is 2 and a count of 1 becomes MAX(-1,
            // 0) = 0. The file is deleted only when a row was removed, and the result of
            // File.delete is not checked.
            if (deleted > 0) {
                File(path).delete()
                db.execSQL(
                    "UPDATE messages SET attchmentcount = MAX(attchmentcount - ?, 0) WHERE _id = ?",
                    arrayOf<Any>(deleted, messageId)
                )
            }
        }
    }

    /**
     * Files and rows of the attachments of messages marked as deleted.
     */
    fun deleteAllZombieAttachments() {
        // Only messages at 402 whose count is above 0 are gathered; messages at 402 with a count
        // of 0 are not looked at.
        val cursor = db.query(
            "messages", arrayOf("_id"), "messagestatus = ? AND attchmentcount > 0",
            arrayOf(402.toString()), null, null, null
        )
        val ids: LongArray
        try {
            ids = LongArray(cursor.count)
            while (cursor.moveToNext()) {
                // position is the 0-based row index, so the array fills in cursor order.
                ids[cursor.position] = cursor.getLong(0)
            }
        } finally {
            cursor.close()
        }
        if (ids.isNotEmpty()) {
            attachmentsTable.deleteMessageAttachments2(ids, false)
            // The second delete removes any attachments rows of 402 messages that
            // deleteMessageAttachments2 left, and runs only when at least one such message
            // reported a count above 0.
            db.delete(
                "attachments", "message_id IN (SELECT _id FROM messages WHERE messagestatus = ?)",
                arrayOf(402.toString())
            )
        }
    }

    // Drops every table and view and builds the empty schema again.
    fun clearDatabase() {
        // Every row is lost; see dropAllTables.
        dropAllTables()
    }

    /**
     * Holds the shared store. initialize must run before instance, INSTANCE, mBox or getInstance
     * are read, since reading an uninitialized lateinit property throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        /**
         * The JVM getter is renamed because a getter named getInstance would clash with the
         * getInstance() function below.
         */
        @get:JvmName("instanceValue")
        lateinit var instance: MessageStore

        // The same store under the name some callers use.
        lateinit var INSTANCE: MessageStore

        val mBox: MessageStore
            get() = instance

        @JvmStatic
        fun getInstance(): MessageStore = instance

        /**
         * Shortcut through the shared instance; throws if initialize has not run.
         */
        fun getAttachmentsByMessageId(messageId: Long): Array<Attachment?>? =
            instance.getAttachmentsByMessageId(messageId)

        @JvmStatic
        fun initialize(context: Context) {
            // Only the first call builds a store, and with it runs the subtype 203 cleanup in
            // init; later calls, even with another context, keep the first store.
            if (!this::instance.isInitialized) {
                instance = MessageStore(context)
                INSTANCE = instance
            }
        }

        /**
         * Each flag is written only while it is still false, so repeated inserts do not rewrite
         * preferences, and nothing here sets them back to false.
         */
        @JvmStatic
        fun updateMetaswitchFlags(nMessageType: Int) {
            val ms = MetaswitchSettings

            // call log message: remember that call logs exist
            if (nMessageType == UMessage.MESSAGE_TYPE_CALL_LOG && !ms.getBooleanPreference("isCallLogExist", false)) {
                ms.putValue(true, "isCallLogExist")
            }

            // voice message: remember that voice messages exist
            if ((nMessageType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE || nMessageType == UMessage.MESSAGE_TYPE_VOICE_MAIL) && !ms.getBooleanPreference("isVoiceMessagesExist", false)) {
                ms.putValue(true, "isVoiceMessagesExist")
            }
        }

        /**
         * Replaces the user's own number in the sender and recipients with "Me:<number>".
         */
        @JvmStatic
        fun normalizeSelfRecipient(message: Message2) {
            // The own number comes from the shared preferences; a missing or empty value, or one
            // shorter than NUMBER_SEGMENT, leaves the message unchanged.
            val sharedPrefs = EncoreApplication.appContext!!
                .getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)

            val selfNumber = if (sharedPrefs == null) {
                null
            } else {
                // get me phone number
                val myselfPhoneNumber = (sharedPrefs
                    .getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null))
                if (TextUtils.isEmpty(myselfPhoneNumber)) {
                    null
                } else {
                    myselfPhoneNumber
                }
            }

            // no phone number - do nothing
            if (selfNumber == null) {
                return
            }

            // phone number too short
            if (selfNumber.length < MessageStore.NUMBER_SEGMENT) {
                return
            }

            // this is the compare string, which i can compare without the prefix
            val compare =
                selfNumber.substring(selfNumber.length - MessageStore.NUMBER_SEGMENT)

            // Numbers are compared only by their last 9 characters, so leading prefixes do not
            // matter: own number 0123456789 gives compare 123456789. A recipients string shorter
            // than 9 characters is not split, and only an exact "Me:" is expanded.
            val recipients = message.strRecipients ?: ""
            // no compare needed
            if (recipients.length < MessageStore.NUMBER_SEGMENT) {
                if (recipients == "Me:") {
                    message.setRecipients("Me:$selfNumber")
                }
            }
            // compare and replace
            else {
                // Example: own 0123456789 and recipients "44123456789,555" become
                // "Me:0123456789,555"; an entry already written as Me:0123456789 matches its own
                // tail and is rewritten to the same text.
                val parts =
                    recipients.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val newSb = StringBuilder()
                var nI = 0
                while (nI < parts.size) {
                    if (nI > 0) {
                        newSb.append(",")
                    }
                    // this part matches the compare string? if so - use self-number as replacement
                    if (parts[nI].length >= MessageStore.NUMBER_SEGMENT
                        && parts[nI].substring(parts[nI].length - MessageStore.NUMBER_SEGMENT) == compare
                    ) {
                        newSb.append("Me:")
                        newSb.append(selfNumber)
                    } else {
                        newSb.append(parts[nI])
                    }
                    nI++
                }
                message.setRecipients(newSb.toString())
            }

            // A sender containing a comma is never compared by its tail; then only an exact "Me:"
            // is expanded to Me: plus the own number.
            val senderAddress: String = message.sender ?: ""

            // compare with the "compare"
            if (senderAddress.length >= MessageStore.NUMBER_SEGMENT && !senderAddress.contains(",")) {
                if (senderAddress.substring(senderAddress.length - MessageStore.NUMBER_SEGMENT) == compare) {
                    message.setSender("Me:$selfNumber")
                }
            } else {
                if (senderAddress == "Me:") {
                    message.setSender("Me:$selfNumber")
                }
            }
        }

        /**
         * The ids are wrapped twice: a LongListParcelable sits inside a Bundle, and both use the
         * "idsToMarkAsDeleted" key. The threads flag is FALSE and favourites are included. Android
         * O and later start it as a foreground service, earlier versions through startService.
         */
        @JvmStatic
        fun startMarkAsDeleted(callingFragment: String?, idsToMarkAsDeleted: ArrayList<Long>) {
            val syncServiceIntent = Intent(EncoreApplication.appContext, AsyncTaskService::class.java)
            // Besides the ids, the intent carries operation 0, the MARK_AS_DELETED action and the
            // two flag strings from BooleanStrings; the database itself is not touched here.
            syncServiceIntent.putExtra("operation", 0)
            // pass on the calling fragment
            if (!TextUtils.isEmpty(callingFragment)) {
                syncServiceIntent.putExtra(
                    "calling fragment",
                    callingFragment
                )
            }
            syncServiceIntent.putExtra(
                "synmanager-action",
                "MARK_AS_DELETED"
            )
            syncServiceIntent.putExtra(
                "areThreadsToBeMarkedAsDeleted",
                BooleanStrings.falseString
            )
            val idsDeleteToPass =
                AppUtils.LongListParcelable(idsToMarkAsDeleted)
            val inboxThreadBundle = Bundle()
            inboxThreadBundle.putParcelable(
                "idsToMarkAsDeleted",
                idsDeleteToPass
            )
            syncServiceIntent.putExtra(
                "idsToMarkAsDeleted",
                inboxThreadBundle
            )
            syncServiceIntent.putExtra(
                "markFavoriteMessagesAsDeleted",
                BooleanStrings.trueString
            )
            // A service started with startForegroundService has to call startForeground shortly
            // after starting, a platform rule from Android O on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(EncoreApplication.appContext!!, syncServiceIntent)
            } else {
                EncoreApplication.appContext!!.startService(syncServiceIntent)
            }
        }

        @JvmStatic
        fun attachmentFromCursor(cursor: Cursor): Attachment {
            val attachment = Attachment()
            val messageIdIndex = cursor.getColumnIndex("message_id")
            val messageId = cursor.getInt(messageIdIndex)

            val mimeTypeIndex = cursor.getColumnIndex("mimetype")
            val mimeType = cursor.getString(mimeTypeIndex)
            attachment.mimeType = (mimeType)

            val fileNameIndex = cursor.getColumnIndex("filename")
            val fileName = cursor.getString(fileNameIndex)
            attachment.fileName = (fileName)

            // file path
            val mediaIndex = cursor.getColumnIndex("media")
            val mediaFilePath = cursor.getString(mediaIndex)
            attachment.mediaId = (mediaFilePath)

            val attachmentTypeIndex = cursor.getColumnIndex("attachment_type")
            val attachmentType = cursor.getInt(attachmentTypeIndex)
            return attachment
        }

        /***
         * Maximum number of chars, which must match for "self".
         */
        private const val NUMBER_SEGMENT = 9
    }
}
