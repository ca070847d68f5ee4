/*
 * Fetches a conversation's contact data from ContactsCacheStorage on the IO dispatcher. The cache
 * lookup, which uses the given ContactsManager and the application context, can then run while a
 * caller on the main thread suspends instead of blocking.
 */
package com.att.messages.models

import com.att.encore.EncoreApplication
import com.att.ui.model.ContactsCacheStorage
import com.att.ui.model.ContactsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Vector

class ContactsRepository(
    private val contactsCache: ContactsCacheStorage,
    private val contactsManager: ContactsManager,
) {
    suspend fun getConversationContacts(
        conversationId: Long, lastMsgId: Long, sender: String,
        recipients: Vector<String>, subType: Int,
    ): ContactsCacheStorage.ConversationContactsCacheItem {
        return withContext(Dispatchers.IO) {
            contactsCache.getContacts(
                contactsManager, EncoreApplication.getContext(), conversationId, lastMsgId,
                sender, recipients, subType
            )
        }
    }
}
