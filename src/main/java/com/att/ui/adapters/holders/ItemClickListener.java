package com.att.ui.adapters.holders;

import android.view.View;

import com.att.ui.adapters.MessageListAdapter;
import com.att.ui.data.AttachmentMeta;
import com.att.ui.presenter.ConversationListPresenter;
import com.meldevo.ims.mvplibrary.common.ViewBinder;

/**
 * Sends a click to the presenter as a CLICK action for item. The presenter must be a
 * ConversationListPresenter, or the cast fails.
 */
public final class ItemClickListener implements View.OnClickListener {

    public final AttachmentMeta item;

    public final ViewBinder presenter;

    @Override
    public void onClick(View view) {
        ((ConversationListPresenter) presenter).onItemAction(
            MessageListAdapter.ItemAction.CLICK,
            item
        );
    }

    public ItemClickListener(ViewBinder presenter, AttachmentMeta item) {
        this.presenter = presenter;
        this.item = item;
    }
}
