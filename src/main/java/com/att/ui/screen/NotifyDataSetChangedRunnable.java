/*
 * Deferred task that tells the fragment's message adapter to rebind all items. It reads the
 * adapter at run time and does nothing if the adapter is null.
 */
package com.att.ui.screen;

import androidx.recyclerview.widget.RecyclerView;

public final class NotifyDataSetChangedRunnable implements Runnable {
    public final ConversationThreadFragment fragment;

    public NotifyDataSetChangedRunnable(ConversationThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        RecyclerView.Adapter adapter = this.fragment.messageAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
