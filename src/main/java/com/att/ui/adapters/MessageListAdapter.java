/*
 * Adapts the conversation list to RecyclerView rows through the presenter library's
 * PresenterAdapter, creating one kind of row holder for every position. The four presenter
 * arguments fill the base adapter's presenter and binder, plus the listener and handler given to
 * each ConversationViewHolder. The stored orientation starts from the device configuration and
 * changes only through onConfigurationChanged. That call and onEditModeChanged both rebind all
 * rows.
 */
package com.att.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.att.ui.adapters.holders.ConversationViewHolder;
import com.att.ui.presenter.ConversationListPresenter;
import com.meldevo.ims.mvplibrary.adapter.PresenterAdapter;

public final class MessageListAdapter extends PresenterAdapter
    implements AbsListView.OnScrollListener {

    public Context context;

    public ActionHandler handler;

    public DataItem listener;

    /**
     * The screen orientation the rows are laid out for.
     */
    public int orientation;


    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so viewType in onCreateViewHolder never chooses a layout.
        return 0;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // inflater comes from PresenterAdapter; each holder gets the stored listener and handler
        // rather than the presenter itself.
        return new ConversationViewHolder<>(
            context,
            inflater,
            viewGroup,
            listener,
            handler
        );
    }

    public void onConfigurationChanged(int orientation) {
        this.orientation = orientation;
        // Rebinds every row so that each one picks up the new orientation.
        notifyDataSetChanged();
    }

    /**
     * Rows are redrawn when the list enters or leaves edit mode.
     */
    public void onEditModeChanged() {
        notifyDataSetChanged();
    }

    public enum ItemAction {
        CLICK,
        LONG_PRESS,
        DELETE,
        DELETE_ALL,
    }

    public MessageListAdapter(
        Context context,
        ConversationListPresenter presenter,
        ConversationListPresenter binder,
        ConversationListPresenter listener,
        ConversationListPresenter handler
    ) {
        super(
            context,
            presenter,
            binder
        );
        // The starting orientation is read from the context's current configuration, so later
        // changes must arrive through onConfigurationChanged.
        int orientation = context.getResources().getConfiguration().orientation;
        this.orientation = orientation;
        this.context = context;
        this.listener = listener;
        this.handler = handler;
    }
}
