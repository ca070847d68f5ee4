/*
 * Runs message and conversation reads and writes on the IO dispatcher, so callers can suspend
 * instead of blocking. The methods wrap the injected tables and managers. The thread-listing query
 * builds a selection string and a row limit, then hands them to threadDao. Calls to
 * getMessagesForThread share lastFilterType, so each call depends on the filter type of the one
 * before it.
 */
package com.att.messages.models

import android.database.Cursor
import com.att.logger.Logger2
import com.att.ui.adapters.ItemCallback
import com.att.ui.adapters.ThreadDataProvider
import com.att.ui.data.AttachmentMeta
import com.att.uinbox.db.Message2
import com.att.uinbox.db.MessageStore
import com.att.uinbox.db.MessagesTable
import com.att.utils.ContactUtils
import com.att.ui.utils.ConversationFilterOption
import com.att.ui.filter.ConversationFilter
import com.att.utils.DraftUtils
import com.att.encore.EncoreApplication
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessagesRepository(val messageDao:MessagesTable, val inboxManager: UInboxManager, val threadDao: MessageStore, val conversationStore: ConversationListManager) {
    /**
     * Filter type from the previous getMessagesForThread call. It starts at 0, which the code
     * treats as unfiltered.
     */
    private var lastFilterType: Int = 0

    /**
     * Returns null when the thread cursor is null or any step throws. The exception is logged and
     * not rethrown, and the cursor is closed in every case.
     */
    suspend fun getConversationByThread(threadId: Long) : AttachmentMeta?{
        var conversation: AttachmentMeta? = null
        withContext(Dispatchers.IO) {
            var cursor: Cursor? = null
            try {
                cursor = ConversationListManager.queryThreadCursor(threadId)
                if (cursor != null) {
                    val meta = AttachmentMeta()
                    conversationStore.readThread(cursor, meta)
                    // The contact of the conversation, -1 when it has none.
                    meta.expiry = ContactUtils.contactIdFromConversation(meta)
                    conversation = meta
                }
            } catch (e: Exception) {
                Logger2.exception(e)
            } finally {
                cursor?.close()
            }
        }
        return conversation
    }

    suspend fun getDraftByConversation(conversationId: Int): Message2? {
        return withContext(Dispatchers.IO) {
            return@withContext messageDao.getDraftMessage(conversationId)
        }
    }

    /**
     * The async block is awaited at once, so this acts as a plain lookup on IO. It returns
     * whatever getMessageById yields.
     */
    suspend fun getMessage(messageId: Long): Message2? {
        return withContext(Dispatchers.IO) {
            return@withContext async {
                messageDao.getMessageById(
                    messageId
                )
            }.await()
        }
    }

    /**
     * Filter types 0 and 1 count as unfiltered. A filtered call loads at most 100 rows without
     * grouping. An unfiltered call groups rows by aggregation_id, and its limit grows with the
     * rows the adapter already holds.
     */
    suspend fun getMessagesForThread(conversationId: Long, filterType:Int, conversationManager :MessageListManager?, adapterCount:Int, shouldLoadNextBatch:Boolean): Cursor? {
        return withContext(Dispatchers.IO) {
            // The selection always keeps the thread's rows except those with messagestatus 402 or
            // 403, _id 1 or subtype 210. It also needs downloads to be complete.
            val selection = StringBuilder("thread_id")
            selection.append(" = ").append(conversationId)
            selection.append(" AND ").append("messagestatus")
            selection.append(" <> ").append(402).append(" AND ").append("messagestatus")
            selection.append(" <> ").append(403).append(" AND ").append("_id")
            selection.append(" <> ").append(1).append(" AND ").append("subtype")
            selection.append(" <> ").append(210)
            var cursor: Cursor? = null
            // True when the previous call used a filter type other than 0 and 1. It is
            // read before lastFilterType is overwritten below.
            val isFilterCleared = lastFilterType != 0 && lastFilterType != 1
            val isFiltered = filterType != 0 && filterType != 1
            lastFilterType = filterType
            selection.append(" AND is_download_attachments_complete= 1")
            if (isFiltered) {
                selection.append(" AND ")
                // filterType is used as an ordinal of ConversationFilterOption, so it must lie in
                // that enum's range.
                selection.append(conversationManager?.buildFilterSelection(
                    ConversationFilter.toThreadFilterType(ConversationFilterOption.values()[filterType])
                ))
            }

            // Grouping is only used when no filter is applied.
            val groupBy = if (isFiltered) "" else " GROUP BY aggregation_id"
            if (isFiltered) {
                cursor = threadDao.getMessagesWithLimit(100, selection.toString(), groupBy)
            } else {
                // After a filter was applied, reload from the first page
                val count = if (isFilterCleared) 0 else adapterCount
                // With adapterCount 40, a next-batch request gives 140 and a refresh gives 40. A
                // count of 0, or a previous call that was filtered, gives 100.
                val limit =
                    if (count != 0) {
                        if (shouldLoadNextBatch) count + 100 else count
                    } else {
                        100
                    }
                cursor = threadDao.getMessagesWithLimit(limit, selection.toString(), groupBy)
            }

            return@withContext cursor
        }
    }

    /**
     * Hands the id to DraftUtils.deleteDraftMessage on the IO dispatcher.
     */
    suspend fun deleteMessage(messageId: Long) {
        withContext(Dispatchers.IO) {
            DraftUtils.deleteDraftMessage(messageId)
        }
    }

    /**
     * Creates a draft for the address and text and stores it.
     */
    suspend fun retrieveMessageOrDefault(destinationAddress: String, text: String, replyToAll: Boolean, proceedToSend: Boolean): Message2 {
        return withContext(Dispatchers.IO) {
            val msg = Message2.create(destinationAddress, text, replyToAll, EncoreApplication.appContext, proceedToSend)
            // The message is stored before it is returned, so the caller gets the instance that
            // was inserted.
            threadDao.insertNewMessage(msg, true, proceedToSend)
            return@withContext msg
        }
    }

    suspend fun search(dataProvider: ItemCallback<Message2>, searchTerm: String, conversationId: Long): Cursor? {
        return withContext(Dispatchers.IO) {
            // dataProvider must be a ThreadDataProvider. This cast is outside the try, so a
            // mismatch is not caught here.
            val provider = dataProvider as ThreadDataProvider
            try {
                val conversationManager = provider.manager
                return@withContext conversationManager.queryMessages(conversationId, searchTerm)
            } catch (e: Exception) {
                // A failed query is logged with the search term, and the method then returns null.
                Logger2.errorTagged("MessageDataProvider", "query search term: $searchTerm", e)
            }
            return@withContext null
        }
    }

}
