/*
 * Loads the thread's message cursor from the repository inside viewModelScope, caches its rows
 * when a cursor exists, and then publishes the cursor together with the scroll, batch and
 * new-message-count flags as one ThreadMessages value.
 */
package com.att.bl.viewmodels

import android.database.Cursor
import androidx.lifecycle.viewModelScope
import com.att.messages.models.MessageListManager
import com.att.logger.Logger2
import kotlinx.coroutines.launch

fun ConversationThreadViewModel.getMessagesForThread(
    filterType: Int, conversationId: Long, conversationManager: MessageListManager?,
    adapterCount: Int, shouldLoadNextBatch: Boolean, shouldScrollToBottom: Boolean,
    numOfNewMessages: Int
) {
    viewModelScope.launch {
        Logger2.verbose(TAG, "getMessagesForThread: ")
        val cursor: Cursor? =
            messagesRepository.getMessagesForThread(
                conversationId, filterType,
                conversationManager, adapterCount,
                shouldLoadNextBatch
            )

        if (cursor != null) {
            cacheThreadMessages(cursor)
        }
        // A null cursor is still published; only the caching step is skipped.
        threadMessages.value =
            ThreadMessages(cursor, shouldScrollToBottom, shouldLoadNextBatch, numOfNewMessages)
    }
}
