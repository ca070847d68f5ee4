/*
 * Deletes a draft message by its id by delegating to DraftUtils.
 */
package com.att.messages.models

import com.att.utils.DraftUtils

internal fun ConversationHost.deleteMessageCoroutine(messageId: Long) {
    DraftUtils.deleteDraftMessage(messageId)
}
