/*
 * Bundles a conversation, its draft and a keyboard flag for opening a thread.
 */
package com.att.bl.viewmodels

import com.att.ui.data.AttachmentMeta
import com.att.uinbox.db.Message2

data class OpenThreadAction(
        val conversation: AttachmentMeta?,
        val draft: Message2?,
        val shouldCloseKeyboard: Boolean
)
