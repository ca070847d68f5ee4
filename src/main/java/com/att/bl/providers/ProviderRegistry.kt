/*
 * Holds one Kotlin lazy per shared dependency, so each is built on the first read of its value and
 * that instance is reused on later reads; the view models read these values while being
 * constructed. The messages repository uses MessageStore.instance with !!, so the store must
 * already exist before that first read.
 */
package com.att.bl.providers

import com.att.messages.models.ContactsRepository
import com.att.messages.models.MessagesRepository
import com.att.messages.models.ConversationListManager
import com.att.ui.model.AttachmentsCacheSingletone
import com.att.encore.EncoreApplication
import com.att.ui.model.ContactsCacheStorage
import com.att.ui.model.ContactsManager
import com.att.messages.models.UInboxManager
import com.att.uinbox.db.MessageStore
import com.att.uinbox.login.HalocLoginHandler
import com.att.uinbox.metaswitch.MetaswitchSettings

/**
 * Lazily created default repositories and services shared by the view models.
 */
object ProviderRegistry {

    val contactsRepositoryProvider = lazy {
        ContactsRepository(ContactsCacheStorage.getInstance(), ContactsManager.getInstance())
    }

    val messagesRepositoryProvider = lazy {
        MessagesRepository(
            MessageStore.instance!!.messagesTable,
            UInboxManager.getInstance(EncoreApplication.getContext()),
            MessageStore.instance!!,
            ConversationListManager(EncoreApplication.getContext())
        )
    }

    val metaswitchProvider = lazy { MetaswitchSettings }

    val attachmentsCacheProvider = lazy { AttachmentsCacheSingletone.getInstance() }
    val applicationProvider = lazy { EncoreApplication.getInstance() }
    /**
     * The handler is bound to whichever activity is current at the first read, and later reads
     * reuse it.
     */
    val loginProvider = lazy {
        HalocLoginHandler.getInstance(
            EncoreApplication.getInstance().currentActivity
        )
    }
}
