package com.att.ui.adapters.holders;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.ui.adapters.ActionHandler;
import com.att.ui.adapters.DataItem;
import com.att.ui.data.AttachmentMeta;
import com.att.ui.model.ContactsCacheStorage;
import com.att.ui.model.ContactsManager;
import com.att.ui.views.NamesView;
import com.meldevo.ims.mvplibrary.adapter.holder.MessageViewHolder;
import com.meldevo.ims.mvplibrary.common.ViewBinder;

/**
 * One conversation row (message_row): the names, the time of the last change, the last message,
 * the unread count, the open and selected marks; a tap opens the conversation and the trash can deletes it.
 */
public final class ConversationViewHolder<E, T> extends MessageViewHolder<E, T> {
    public final Context context;
    public final DataItem listener;
    public final ActionHandler handler;
    /** The bound views of message_row, found by their binding tags. */
    public final TextView namesView;
    public final TextView timeText;
    public final TextView snippetText;
    public final TextView unreadText;
    public final View trashCan;

    public ConversationViewHolder(Context context, LayoutInflater inflater, ViewGroup parent, DataItem listener,
            ActionHandler handler) {
        super(inflater, parent);
        this.context = context;
        this.listener = listener;
        this.handler = handler;
        namesView = (TextView) itemView.findViewWithTag("binding_1");
        timeText = (TextView) itemView.findViewWithTag("binding_2");
        snippetText = (TextView) itemView.findViewWithTag("binding_4");
        unreadText = (TextView) itemView.findViewWithTag("binding_5");
        trashCan = itemView.findViewById(R.id.trashCan);
    }

    @Override
    public void bind(ViewBinder binder, AttachmentMeta item) {
        if (namesView != null) {
            // The thread list keeps the thread id in size, the last message's recipients in parts, its
            // sender in hash and its subtype in flags; NamesView lays the names out again on a resize.
            ((NamesView) namesView).setNames(ContactsCacheStorage.getInstance().getContacts(ContactsManager.getInstance(),
                    context, item.size, -1, item.hash, item.parts, item.flags).getNames());
        }
        if (timeText != null) {
            timeText.setText(DateUtils.getRelativeTimeSpanString(item.modified));
        }
        // The thread list reads the last message's text into path and the unread count into kind.
        if (snippetText != null) {
            snippetText.setText(item.path);
        }
        if (unreadText != null) {
            unreadText.setText(item.kind > 0 ? String.valueOf(item.kind) : null);
            unreadText.setVisibility(item.kind > 0 ? View.VISIBLE : View.GONE);
        }
        // The presenter marks the open conversation with isDownloaded and the selected ones with isSent.
        itemView.setActivated(item.isDownloaded);
        itemView.setSelected(item.isSent);
        itemView.setOnClickListener(new ItemClickListener(binder, item));
        if (trashCan != null) {
            trashCan.setOnClickListener(new DeleteClickListener(binder, item));
        }
    }
}
