package com.att.bl.viewmodels

import androidx.lifecycle.viewModelScope
import com.att.ui.data.AttachmentMeta
import com.att.uinbox.db.Message2
import kotlinx.coroutines.launch

fun ConversationThreadViewModel.openThread(threadId: Long, shouldCloseKeyboard: Boolean) {
    viewModelScope.launch {
        var draft: Message2? = null
        val threadMeta: AttachmentMeta? = messagesRepository.getConversationByThread(threadId)
        // size holds the thread id (kind is the unread count) and is used as the conversation id;
        // a null meta leaves draft null.
        val conversationId: Int? = threadMeta?.size?.toInt()
        if (conversationId != null) {
            draft = messagesRepository.getDraftByConversation(conversationId)
        }

        // This is posted even when threadMeta is null.
        openThreadAction.setValue(
            OpenThreadAction(threadMeta, draft, shouldCloseKeyboard)
        )
    }
}
