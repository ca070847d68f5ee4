package com.att.ui.presenter;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.att.ui.adapters.MessageListAdapter;
import com.att.ui.data.AttachmentMeta;
import com.att.ui.views.SwipeUndoCallback;

/**
 * Swipe handling of the conversation list: a row swiped to the left is handed to the presenter as
 * a DELETE action, which asks for confirmation; cancelling refreshes the list and brings the row
 * back. The context goes to the superclass, which draws the strip behind the row.
 */
public final class ConversationPresenterView extends SwipeUndoCallback {
    public final ConversationListPresenter presenter;

    public ConversationPresenterView(ConversationListPresenter conversationListPresenter, Context context) {
        super(context);
        this.presenter = conversationListPresenter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        AttachmentMeta item = presenter.getConversation(position);
        if (item != null) {
            presenter.onItemAction(MessageListAdapter.ItemAction.DELETE, item);
        }
    }
}
