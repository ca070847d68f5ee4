/*
 * Base RecyclerView view holder whose row view is inflated from the message_row layout. Subclasses
 * fill that row in bind from a ViewBinder and an AttachmentMeta item.
 */
package com.meldevo.ims.mvplibrary.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;
import com.att.ui.data.AttachmentMeta;
import com.meldevo.ims.mvplibrary.common.ViewBinder;

public abstract class MessageViewHolder<E, T> extends RecyclerView.ViewHolder {

    public MessageViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself. The parent
        // is still passed so the row's layout params resolve against it.
        super(inflater.inflate(R.layout.message_row, parent, false));
    }

    public MessageViewHolder() {
        super(unavailableView());
    }

    // This constructor is not usable; it always fails before the view holder is built.
    private static View unavailableView() {
        throw null;
    }

    public abstract void bind(ViewBinder binder, AttachmentMeta item);
}
