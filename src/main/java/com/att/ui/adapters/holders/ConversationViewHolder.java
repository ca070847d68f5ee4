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
import com.meldevo.ims.mvplibrary.adapter.holder.MessageViewHolder;
import com.meldevo.ims.mvplibrary.common.ViewBinder;

/**
 * One conversation row (message_row): the names, the time of the last change, the open and
 * selected marks; a tap opens the conversation and the trash can deletes it.
 */
public final class ConversationViewHolder<E, T> extends MessageViewHolder<E, T> {
    public final Context context;
    public final DataItem listener;
    public final ActionHandler handler;
    /** The bound views of message_row, found by their binding tags. */
    public final TextView namesView;
    public final TextView timeText;
    public final View trashCan;

    public ConversationViewHolder(Context context, LayoutInflater inflater, ViewGroup parent, DataItem listener,
            ActionHandler handler) {
        super(inflater, parent);
        this.context = context;
        this.listener = listener;
        this.handler = handler;
        namesView = (TextView) itemView.findViewWithTag("binding_1");
        timeText = (TextView) itemView.findViewWithTag("binding_2");
        trashCan = itemView.findViewById(R.id.trashCan);
    }

    @Override
    public void bind(ViewBinder binder, AttachmentMeta item) {
        if (namesView != null) {
            namesView.setText(item.name);
        }
        if (timeText != null) {
            timeText.setText(DateUtils.getRelativeTimeSpanString(item.modified));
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
