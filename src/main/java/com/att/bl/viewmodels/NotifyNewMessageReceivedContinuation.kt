/*
 * Fetches the message by id inside viewModelScope and posts it to draft. A UiException is logged,
 * and null is posted instead.
 */
package com.att.bl.viewmodels

import androidx.lifecycle.viewModelScope
import com.att.logger.Logger2
import com.att.ui.UiException
import com.att.uinbox.db.Message2
import kotlinx.coroutines.launch

fun ConversationThreadViewModel.notifyNewMessageReceived(messageId: Long) {

    var message: Message2? = null
    viewModelScope.launch {
        try {
            message = messagesRepository.getMessage(messageId)
        } catch (ex: UiException) {
            Logger2.errorTagged(TAG, "failed to get message", ex)
        }

        draft.value = message
    }
}
