/*
 * RecyclerView adapter that shows the conversations of a ConversationListPresenter. The item count
 * is the size of the presenter's conversations list. Each bind fetches the conversation at that
 * position and hands it, with the binder, to a MessageViewHolder.
 */
package com.meldevo.ims.mvplibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.att.ui.data.AttachmentMeta;
import com.att.ui.presenter.ConversationListPresenter;
import com.meldevo.ims.mvplibrary.adapter.holder.MessageViewHolder;
import com.meldevo.ims.mvplibrary.common.ItemProvider;
import com.meldevo.ims.mvplibrary.common.ViewBinder;

public abstract class PresenterAdapter<E, T> extends RecyclerView.Adapter {

    public final LayoutInflater inflater;
    public final ItemProvider<T> provider;
    public final ViewBinder<E, T> binder;

    /**
     * Both parameters are ConversationListPresenter, so one presenter object can act as both item
     * provider and view binder. Assigning it to provider needs that class to be an ItemProvider.
     */
    public PresenterAdapter(Context context, ConversationListPresenter presenter, ConversationListPresenter binder) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.provider = presenter;
        this.binder = (ViewBinder<E, T>) binder;
    }

    @Override
    public final int getItemCount() {
        return ((ConversationListPresenter) provider).conversations.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Subclasses must create MessageViewHolder instances, or this cast throws
        // ClassCastException.
        MessageViewHolder viewHolder = (MessageViewHolder) holder;
        AttachmentMeta item = ((ConversationListPresenter) this.provider).getConversation(position);
        viewHolder.bind(this.binder, item);
    }
}
