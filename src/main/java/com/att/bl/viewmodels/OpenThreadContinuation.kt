package com.att.bl.viewmodels

import androidx.lifecycle.viewModelScope
import com.att.ui.data.AttachmentMeta
import com.att.uinbox.db.Message2
import kotlinx.coroutines.launch

fun ConversationThreadViewModel.openThread(threadId: Long, shouldCloseKeyboard: Boolean) {
    viewModelScope.launch {
        var draft: Message2? = null
        val threadMeta: AttachmentMeta? = messagesRepository.getConversationByThread(threadId)
        // kind is converted to Int and used as the conversation id; a null meta or kind leaves
        // draft null.
        val conversationId: Int? = threadMeta?.kind?.toInt()
        if (conversationId != null) {
            if (conversationId == 1) {
                draft = messagesRepository.getDraftByConversation(conversationId)
            }
        }

        // This is posted even when threadMeta is null.
        openThreadAction.setValue(
            OpenThreadAction(threadMeta, draft, shouldCloseKeyboard)
        )
    }
}
