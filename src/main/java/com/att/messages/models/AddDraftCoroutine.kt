/*
 * Builds a draft Message2 for a conversation and inserts it through MessageStore after checkOpen.
 * Null text is rejected with UiException, and proceedToSend is passed to both creation and
 * insertion.
 */
package com.att.messages.models

import com.att.uinbox.db.Message2
import com.att.uinbox.db.MessageStore

internal fun ConversationHost.addDraftCoroutine(destinationAddress: String, text: String?, replyToAll: Boolean, proceedToSend: Boolean) : Message2{
    checkOpen()
    val ruiHost = uiBridge
    val uiText : String? = text
    if(uiText == null) throw com.att.ui.UiException("Invalid text for draft")
    val msg = Message2.create(destinationAddress,uiText,replyToAll, ruiHost.context,proceedToSend)
    MessageStore.getInstance().insertNewMessage(msg,true,proceedToSend)
    return msg
}
