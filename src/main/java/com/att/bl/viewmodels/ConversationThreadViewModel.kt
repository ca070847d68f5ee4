/*
 * Holds the conversation screen's state as LiveData and loads thread data on the view model's
 * coroutine scope. A search goes through the messages repository. A non-null result cursor is
 * walked by cacheThreadMessages to prefill attachments for each message before the cursor is
 * posted to threadCursor. That caching step shares global state in AttachmentsCacheSingletone,
 * tied to the thread id currently being shown.
 */
package com.att.bl.viewmodels

import android.database.Cursor
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.att.messages.models.MessageListManager
import com.att.ui.model.ContactsCacheStorage.ConversationContactsCacheItem
import com.att.ui.model.AttachmentsCacheSingletone
import com.att.bl.providers.ProviderRegistry
import com.att.ui.adapters.ItemCallback
import com.att.uinbox.db.Message2
import com.att.uinbox.db.MessageStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ConversationThreadViewModel : ViewModel() {
    val TAG = "ConversationThreadViewModel"
    private val contactsRepository = ProviderRegistry.contactsRepositoryProvider.value
    val messagesRepository = ProviderRegistry.messagesRepositoryProvider.value
    private val attachmentsCache = ProviderRegistry.attachmentsCacheProvider.value
    val searchState = MutableLiveData<ConversationContactsCacheItem>()
    val threadCursor = MutableLiveData<Cursor?>()
    val threadMessages = MutableLiveData<ThreadMessages>()
    val draft = MutableLiveData<Message2?>()
    val openThreadAction = MutableLiveData<OpenThreadAction?>()

    fun cacheThreadMessages(conversationCursor: Cursor) {
        // An empty cursor leaves the attachment cache untouched.
        if (conversationCursor.count <= 0) return

        // Peeks at the first row for the thread id, which assumes the cursor starts before its
        // first row; -1 is used when no row can be read.
        val threadId = if (conversationCursor.moveToNext())
            conversationCursor.getInt(conversationCursor.getColumnIndex("thread_id"))
                .toLong()
            else -1L
        // Rewinds to before the first row so the loop below starts at row one, since after
        // moveToFirst alone, moveToNext would skip it.
        conversationCursor.moveToFirst()
        conversationCursor.moveToPrevious()

        // Ids remembered for another thread are no longer valid
        if (threadId != AttachmentsCacheSingletone.emptyId) {
            AttachmentsCacheSingletone.emptyId = threadId
            AttachmentsCacheSingletone.recentIds.clear()
        }

        val messagesIdListReversed = ArrayList<Long>()

        while (conversationCursor.moveToNext()) {
            val id = conversationCursor.getInt(conversationCursor.getColumnIndex("_id"))
                .toLong()
            // Inserting at index 0 reverses the order, so rows with ids 10, 11, 12 become 12, 11,
            // 10 and the last row's message is fetched first.
            messagesIdListReversed.add(0, id)
        }

        // Rewinds again so the cursor handed to observers starts before its first row.
        conversationCursor.moveToFirst()
        conversationCursor.moveToPrevious()

        for (messageId in messagesIdListReversed) {
            val attachments =
                MessageStore.instance!!.getAttachmentsByMessageId(messageId)

            // A message with no attachments is remembered in recentIds instead of being cached.
            if (attachments == null) {
                AttachmentsCacheSingletone.recentIds.add(messageId)
            } else {
                attachmentsCache.cache.put(messageId, attachments)
            }
        }
    }

    fun search(
        dataProvider: ItemCallback<Message2>,
        searchTerm: String,
        conversationId: Long
    ) = viewModelScope.launch {
        val threadCursor = messagesRepository.search(dataProvider, searchTerm, conversationId)

        // A null cursor skips caching but is still posted, so observers receive null too.
        threadCursor?.let { cacheThreadMessages(it) }
        this@ConversationThreadViewModel.threadCursor.postValue(threadCursor)
    }


    /**
     * Runs on the IO dispatcher, and the returned Job lets the caller cancel or wait for the load;
     * by default no next batch, no scrolling and zero new messages.
     */
    fun launchMessageLoad(filterType: Int, threadId: Long, messageListMgr: MessageListManager, adapterCount: Int, shouldLoadNextBatch: Boolean = false, shouldScrollToBottom: Boolean = false, numOfNewMessages: Int = 0): Job = viewModelScope.launch(Dispatchers.IO) {
        getMessagesForThread(filterType, threadId, messageListMgr, adapterCount, shouldLoadNextBatch, shouldScrollToBottom, numOfNewMessages)
    }
}
