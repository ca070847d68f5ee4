/*
 * Menu item that reopens a message for editing in the composer. If the conversation already has a
 * draft and the don't-show preference is off, it shows composer dialog 36 with the thread, message
 * and draft ids. If the preference is on, it marks any existing draft deleted. If the preference
 * is on, or there is no draft, it converts the message into a draft, opens its conversation and
 * refreshes the thread from its last message. An inbox update is sent on every path.
 */
package com.att.ui.bubbles.menuitems;

import android.os.Bundle;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.SyncEvents;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.ui.composer.MessageComposer;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.DraftUtils;

public final class EditMenuItem extends MenuItem2 {
    @Override
    public final String getLabel() {
        return EncoreApplication.appContext.getResources().getString(R.string.edit);
    }

    @Override
    public final void execute(Message2 message) {
        MessageComposer.getInstance().composerInitialisedWithContent();

        Message2 draftMessage = MessageStore.instance.messagesTable.getDraftMessage((int) message.conversationId);

        // The preference key is the same one ForwardMenuItem reads, so a single setting covers
        // both edit and forward.
        if (!MetaswitchSettings.INSTANCE.getBooleanPreference("dont_show_draft_exist_dialog_forward", false)) {
            if (draftMessage != null) {
                Bundle data = new Bundle();
                data.putLong("thread_id", message.conversationId);
                data.putLong("_id", message.messageId);
                data.putLong("msg_id_key", draftMessage.messageId);
                // On this path nothing is converted or opened here; the dialog receives the
                // thread, edited message and existing draft ids.
                MessageComposer.getInstance().showDialog(36, data);
            } else {
                DraftUtils.convertOldDraftMessage(message);
                MessageComposer.getInstance().openConversation(message.conversationId);
                MessageStore.instance.messagesTable.updateThreadFromLastMessage(message.conversationId);
            }
        } else {
            try {
                if (draftMessage != null) {
                    MessageStore.instance.markThreadAsDeleted(draftMessage.messageId);
                }
            } catch (UiException ex) {
                Logger2.errorTagged("EditBubbleMenuItem", ex);
            }
            DraftUtils.convertOldDraftMessage(message);
            MessageComposer.getInstance().openConversation(message.conversationId);
            MessageStore.instance.messagesTable.updateThreadFromLastMessage(message.conversationId);
        }
        SyncEvents.sendInboxUpdate();
    }
}
