/*
 * Backs the split conversation list screen. Each public method starts a coroutine in
 * viewModelScope, calls a repository and then posts the outcome to one of three private LiveData
 * fields. loadContacts fills the contacts result, exitNewMessageMode decides whether new message
 * mode stays on and may delete the draft, and notifyNewMessage signals after the draft check. Both
 * repositories are taken from ProviderRegistry when the view model is created.
 */
package com.att.bl.viewmodels

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.att.bl.managers.syncmanager.ContactHelper
import com.att.messages.models.ContactsRepository
import com.att.messages.models.MessagesRepository
import com.att.ui.model.ContactsCacheStorage
import com.att.bl.providers.ProviderRegistry
import com.att.uinbox.db.ContactResolver
import com.att.uinbox.db.Message2
import java.util.Vector
import kotlinx.coroutines.launch

class ConversationSplitListScreenViewModel : ViewModel() {
    private val contactsRepository: ContactsRepository =
        ProviderRegistry.contactsRepositoryProvider.value
    private val messagesRepository: MessagesRepository =
        ProviderRegistry.messagesRepositoryProvider.value

    private val _contactsResultLiveData = MutableLiveData<ContactsCacheStorage.ConversationContactsCacheItem>()
    private val _newMessageModeLiveData = MutableLiveData<Boolean>()
    private val _newMessageLiveData = MutableLiveData<Unit>()

    fun loadContacts(
        conversationId: Long,
        lastMsgId: Long,
        sender: String,
        recipients: Vector<String?>?,
        subType: Int
    ) {
        viewModelScope.launch {
            // Null recipient entries are dropped, and a null vector becomes an empty one, so [a,
            // null, b] is passed as [a, b].
            val result = contactsRepository.getConversationContacts(
                conversationId,
                lastMsgId,
                sender,
                Vector<String>(recipients?.filterNotNull() ?: emptyList()),
                subType
            )
            _contactsResultLiveData.value = result
        }
    }

    fun exitNewMessageMode(
        stayInNewMessageThread: Boolean,
        conversationId: Int,
        deleteEvenNotEmpty: Boolean
    ) {
        viewModelScope.launch {
            // Only the path that keeps a non-empty draft reports this flag unchanged; a missing
            // draft or a deleted draft always reports false.
            var newMessageMode = stayInNewMessageThread
            val item: Message2? = messagesRepository.getDraftByConversation(conversationId)

            if (item == null) {
                newMessageMode = false
            } else {
                if (!deleteEvenNotEmpty) {
                    var recipientList: String? = null
                    if (item.hasRecipients()) {
                        // Splitting "a,b," gives [a, b, ""], and the trailing empty piece is then
                        // dropped.
                        val recipients = (item.strRecipients ?: "").split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        val buf = StringBuilder()
                        for (recipient in recipients) {
                            var name = ContactResolver.getInstance()
                                .getContactNames(recipient, ",")
                            // A recipient with no resolved contact name is shown as its formatted
                            // phone number instead.
                            if (TextUtils.isEmpty(name)) {
                                name = ContactHelper.formatPhoneNumber(recipient)
                            }
                            buf.append(name)
                            buf.append(",")
                        }
                        // Removes the comma left after the last name, so the names Ann and Bob
                        // give "Ann,Bob".
                        recipientList = buf.substring(0, buf.length - 1)
                    }
                    // Keep the draft when it still has recipients, text or attachments
                    if (!TextUtils.isEmpty(
                            recipientList
                        ) || !TextUtils.isEmpty(item.text) || item.attachmentCount != 0
                    ) {
                        _newMessageModeLiveData.value = newMessageMode
                        // Returning here skips both the delete and the final post, so only one
                        // value is posted on each call.
                        return@launch
                    }
                }
                val messageId = item.messageId
                // The draft is deleted when it is empty or when the caller asked for deletion even
                // if it is not empty.
                messagesRepository.deleteMessage(messageId)
                newMessageMode = false
            }

            _newMessageModeLiveData.value = newMessageMode
        }
    }

    fun notifyNewMessage(conversationId: Int) {
        viewModelScope.launch {
            val draft = messagesRepository.getDraftByConversation(conversationId)

            if (draft == null) {
                // This call is made only when the conversation has no draft, and its return value
                // is discarded.
                messagesRepository.retrieveMessageOrDefault(
                    "", "", true, false
                )
            }

            // The signal is posted whether or not a draft was found.
            _newMessageLiveData.value = Unit
        }
    }
}
