package com.att.bl.providers

import com.att.messages.models.ContactsManager
import com.att.messages.models.ContactsRepository
import com.att.messages.models.MessagesRepository
import com.att.messages.models.RecipientCache
import com.att.messages.models.ConversationListManager
import com.att.messages.models.ThreadCache
import com.att.messages.models.UInboxManager
import com.att.encore.EncoreApplication
import com.att.uinbox.db.MessageStore
import com.att.uinbox.login.HalocLoginHandler
import com.att.uinbox.metaswitch.MetaswitchSettings

/**
 * Lazily created default repositories and services shared by the view models.
 */
object ProviderRegistry {

    /**
     * Kotlin's default lazy is synchronized, so each instance is built once, on first value
     * access, and then shared by every view model.
     */
    val contactsRepositoryProvider = lazy {
        ContactsRepository(RecipientCache.getInstance(), ContactsManager.getInstance())
    }

    val messagesRepositoryProvider = lazy {
        MessagesRepository(
            MessageStore.getInstance().messagesDB,
            UInboxManager.getInstance(),
            MessageStore.mBox,
            ConversationListManager(EncoreApplication.appContext)
        )
    }

    val metaswitchProvider = lazy { MetaswitchSettings }

    val modelDefaultsProvider = lazy { ThreadCache.getInstance() }
    val configProvider = lazy { EncoreApplication.getInstance() }
    /**
     * The current activity is read only on first access; later accesses reuse that handler even
     * after the current activity changes.
     */
    val loginProvider = lazy {
        HalocLoginHandler.getInstance(
            EncoreApplication.getInstance().currentActivity
        )
    }
}
