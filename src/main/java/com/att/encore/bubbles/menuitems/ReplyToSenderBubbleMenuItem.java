/*
 * Starts a new message to one recipient from a bubble menu, using the draft of conversation 1. If
 * that conversation already has a draft and the "don't show" setting is off, it opens composer
 * dialog 37 with the recipient, an id of -1 and empty text, and saves nothing. Otherwise it saves
 * an empty draft for the recipient and switches the adapter to a new-message composer. When the
 * setting is on, it also marks the earlier draft as deleted.
 */
package com.att.encore.bubbles.menuitems;

import android.os.Bundle;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.encore.bubbles.Bubbles;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.composer.MessageComposer;
import com.att.ui.utils.DraftUtils;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

public class ReplyToSenderBubbleMenuItem extends ABubbleMenuItem {
    String recipient;
    /**
     * The listener is told to create a new message once the draft is saved.
     */
    Bubbles.BubblesListener adapterLitener;
    static final String TAG = "ReplyToSenderBubbleMenuItem";
    public ReplyToSenderBubbleMenuItem(Bubbles.BubblesListener al, String rec){
        adapterLitener = al;
        recipient = rec;
    }
    @Override
    public void execute(UMessage message) {
        // The existing draft is fetched before any new draft is saved, so the delete at the end
        // targets the earlier draft.
        UMessage draftMessage = MessageStore.getInstance().getMessagesDB()
                .getDraftByConversation(1);

        boolean dontShowDialog = ATTMessagesSettings
                .getInstance().getBooleanFromSettings(
                        "dont_show_draft_exist_dialog_forward",
                        false);
        if (!dontShowDialog) {
            if(draftMessage !=null){
                 // show dialog
                Bundle bundle = new Bundle();
                bundle.putLong("msg_id_key", -1L);
                bundle.putCharSequence(
                        "msg_text_key", "");
                bundle.putString("msg_recipient_key",
                        recipient);

                MessageComposer.getInstance().showDialog(
                        37, bundle);
            } else {
                // The draft is saved before the composer is opened so the composer starts with the
                // recipient already filled in.
                DraftUtils.saveDraft(
                        1L, -1L, recipient, "", false);
                adapterLitener.createNewMessageOption();
                MessageComposer.getInstance().getComposerListener().composerInitiliazedWithContent();
            }
        } else {
            DraftUtils.saveDraft(
                    1L, -1L, recipient, "", false);
            adapterLitener.createNewMessageOption();
            MessageComposer.getInstance().getComposerListener().composerInitiliazedWithContent();
            if (draftMessage != null) {
                try {
                    // A failure to delete is only logged, and the new draft and composer stay in
                    // place.
                    MessageStore.getInstance().markMessageAsDeleted(
                            draftMessage.getId(), true);
                } catch (UInboxException e) {
                    Log.e(TAG,e);
                }
            }
        }
    }

    @Override
    public String getMenuItemName() {
        return  EncoreApplication.getContext().getResources().getString(R.string.reply_to_sender);
    }
}
