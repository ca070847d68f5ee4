/*
 * Deferred scroll that, when run, places the item at scrollPosition scrollOffset pixels from the
 * start edge of the list.
 */
package com.att.ui.screen;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollToPositionRunnable implements Runnable {
    public final RecyclerView.LayoutManager layoutManager;
    public final int scrollPosition;
    public final int scrollOffset;

    public ScrollToPositionRunnable(RecyclerView.LayoutManager layoutManager, int scrollPosition, int scrollOffset) {
        this.layoutManager = layoutManager;
        this.scrollPosition = scrollPosition;
        this.scrollOffset = scrollOffset;
    }

    @Override
    public final void run() {
        ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(this.scrollPosition, this.scrollOffset);
    }
}
