/*
 * Opens a conversation thread each time an OpenThreadAction value is delivered to this androidx
 * Observer. The action's conversation is turned into intent extras and handed to the fragment's
 * openThreadFromIntent. Before that, a thread with unread messages is marked read. After that, the
 * action's draft decides whether the shared MessageComposer's text field takes focus and shows the
 * keyboard.
 */
package com.att.ui.screen;

import android.content.Intent;
import android.widget.EditText;

import androidx.lifecycle.Observer;


import com.att.messages.models.UInboxManager;
import com.att.bl.viewmodels.OpenThreadAction;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.ui.composer.MessageComposer;
import com.att.ui.data.AttachmentMeta;
import com.att.uinbox.db.Message2;
import com.att.utils.ComposerStateHolder;
import com.att.utils.ShowKeyboardRunnable;

public final class ThreadOpenObserver implements Observer {
    /**
     * Supplies the current filter type and the host's search state, and receives the finished
     * intent.
     */
    public final ConversationThreadFragment fragment;

    public ThreadOpenObserver(ConversationThreadFragment conversationThreadFragment) {
        this.fragment = conversationThreadFragment;
    }

    /**
     * The conversation's fields as ConversationListManager.readThread fills them: size is the thread
     * id, name the participants, hash the sender, parts the recipients, flags the subtype, expiry
     * the contact id, timestamp the message id and kind the unread count.
     *
     * Takes an OpenThreadAction, builds the thread-screen intent from its conversation and hands
     * it to the fragment. A null conversation passes a null intent. Afterwards, a draft whose
     * first recipient address is non-empty focuses the composer.
     */
    @Override
    public final void onChanged(Object value) {
        ConversationThreadFragment conversationThreadFragment = this.fragment;
        // Values of any type other than OpenThreadAction throw ClassCastException here.
        OpenThreadAction openThreadAction = (OpenThreadAction) value;
        AttachmentMeta attachmentMeta = openThreadAction.getConversation();
        boolean closeKeyboard = openThreadAction.getShouldCloseKeyboard();
        Logger2.verbose("ConversationThreadFragment", "openThreadScreen conversation=" + attachmentMeta + " closeKeyboard=" + closeKeyboard);
        Intent intent;
        if (attachmentMeta != null) {
            Logger2.verbose("ConversationThreadFragment",
                    "openThreadScreen conversation id=" + attachmentMeta.size);
            intent = new Intent(EncoreApplication.appContext, EncoreApplication.instance.getActivityClass());
            intent.putExtra("thread_id", attachmentMeta.size);
            intent.putExtra("phone_number", attachmentMeta.name);
            intent.putExtra("sender", attachmentMeta.hash);
            // The recipients list is copied into a String array sized to the list, so toArray
            // fills it in place.
            String[] recipients = new String[attachmentMeta.parts.size()];
            attachmentMeta.parts.toArray(recipients);
            intent.putExtra("recipients", recipients);
            intent.putExtra("message_subtype", attachmentMeta.flags);
            // The filter travels as its enum ordinal, so the receiving screen must read it against
            // the same enum order.
            intent.putExtra("filter_type", conversationThreadFragment.filterType.ordinal());
            intent.putExtra("contact_userpic", attachmentMeta.expiry);
            // The reply bar is hidden only when there is exactly one recipient and the sender
            // starts with "Pr:". For example, two recipients always show it.
            intent.putExtra("is_reply_bar_visible", attachmentMeta.parts.size() != 1 || !attachmentMeta.hash.startsWith("Pr:"));
            intent.putExtra("fts_active", conversationThreadFragment.host.isFTSActive());
            // The search term is added only while full-text search is active. thread_id is written
            // again with the same value.
            if (conversationThreadFragment.host.isFTSActive()) {
                intent.putExtra("fts_term", conversationThreadFragment.host.getUserInputSearchTerm());
                intent.putExtra("thread_id", attachmentMeta.size);
            }
            intent.putExtra("message_id", attachmentMeta.timestamp);
            // A positive unread count re-applies the current filter and marks the thread read. A
            // UiException from marking is logged and does not stop the thread from opening.
            if (attachmentMeta.kind > 0) {
                long threadId = attachmentMeta.size;
                conversationThreadFragment.onFilterChanged(conversationThreadFragment.filterType);
                try {
                    UInboxManager.getInstance().markThreadAsRead(threadId);
                } catch (UiException e) {
                    Logger2.error(e);
                }
            }
            // The unread count passed on is always 0, whatever kind held.
            intent.putExtra("unread_messages_count", 0);
        } else {
            intent = null;
        }
        // A null conversation reaches here with a null intent. The fragment still receives the
        // closeKeyboard flag.
        conversationThreadFragment.openThreadFromIntent(intent, closeKeyboard);
        Message2 draft = openThreadAction.getDraft();
        // Focus follows only when the draft has a recipient array whose first address is
        // non-empty.
        if (draft != null && draft.getRecipientAddresses() != null && draft.getRecipientAddresses()[0].length() > 0) {
            ComposerStateHolder.getInstance();
            EditText editText = MessageComposer.getInstance().editText;
            if (editText != null) {
                editText.requestFocus();
                // The keyboard is shown 200 ms after focus is requested, through
                // ShowKeyboardRunnable, and only when the composer's text field exists.
                editText.postDelayed(new ShowKeyboardRunnable(editText), 200L);
            }
        }
    }
}
