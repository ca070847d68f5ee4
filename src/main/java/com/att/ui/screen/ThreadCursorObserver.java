/*
 * Observer with two roles chosen by type. Type 0 takes a ThreadMessages emission for a
 * ConversationThreadFragment: it swaps in the new cursor while keeping or resetting the scroll
 * position, stops the loading gauge, decides whether more batches may load, and attaches a fresh
 * scroll listener. Any other type passes a Boolean to WelcomeActivity.onFlagChanged. When the
 * cursor is null, type 0 does nothing at all, so the gauge is left as it was.
 */
package com.att.ui.screen;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.att.bl.viewmodels.ThreadMessages;
import com.att.logger.Logger2;

public final class ThreadCursorObserver implements Observer {
   public final int type;
   public final Object target;
   private RecyclerView.OnScrollListener scrollListener;

   @Override
   public final void onChanged(Object value) {
      switch (this.type) {
      case 0: {
         ConversationThreadFragment fragment = (ConversationThreadFragment) this.target;
         ThreadMessages messages = (ThreadMessages) value;
         Cursor cursor = messages.getCursor();
         if (cursor != null) {
            int newItems = 0;
            if (cursor.getCount() > 0) {
               fragment.batchOffset = cursor.getCount();
               int ordinal = fragment.filterType.ordinal();
               if (ordinal == 0 || ordinal == 1) {
                  // Counted before the swap, so this is the growth since the last emission; for
                  // example, 250 rows against 150 items gives 100. Other filter types leave it at
                  // 0.
                  newItems = cursor.getCount() - fragment.messageAdapter.getItemCount();
               }
            }
            // pagedLoad also gates further paging below. With 40 new rows, 100 - 40 is positive,
            // so shouldLoadNextBatch becomes false, while 100 or more new rows, or any non-paged
            // load, sets it true.
            boolean pagedLoad = messages.getShouldLoadNextBatch();
            boolean fullReload = messages.getShouldScrollToBottom();
            int positionOffset = messages.getNumOfNewMessages();
            Logger2.debugTagged("ConversationThreadFragment", " setAdapterCursor: ");
            if (cursor.getCount() > 0) {
               if (!fullReload) {
                  // The first visible position and its pixel offset are read before the swap so
                  // the list can return to the same item afterwards. With a layout manager other
                  // than LinearLayoutManager, the adapter is not swapped here.
                  RecyclerView.LayoutManager layoutManager = fragment.conversationList.getLayoutManager();
                  if (layoutManager instanceof LinearLayoutManager) {
                     int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                     View firstChild = fragment.conversationList.getChildAt(0);
                     int topOffset = firstChild != null ? firstChild.getTop() : 0;
                     fragment.messageAdapter.swapCursor(cursor);
                     // A paged load shifts the position by the new rows, and then the new-message
                     // count is subtracted; for example, first position 5, 100 new rows and 2 new
                     // messages give 103.
                     int targetPosition = (pagedLoad ? firstPosition + newItems : firstPosition) - positionOffset;
                     fragment.getActivity().runOnUiThread(new ScrollToPositionRunnable(layoutManager, targetPosition, topOffset));
                  }
               } else {
                  fragment.messageAdapter.swapCursor(cursor);
                  fragment.getActivity().runOnUiThread(new ScrollToTopRunnable(fragment));
               }
            } else {
               fragment.messageAdapter.swapCursor(null);
            }
            Logger2.trace("ConversationThreadFragment", "stopGauge:");
            AnimationDrawable drawable = (AnimationDrawable) fragment.loadingGauge.getDrawable();
            if (drawable.isRunning()) {
               drawable.stop();
            }
            fragment.loadingBar.setVisibility(View.INVISIBLE);
            // A paged load with fewer than 100 new rows stops further batches
            ConversationThreadFragment.shouldLoadNextBatch = !(pagedLoad && 100 - newItems > 0);
            // The listener added by the previous emission is removed first, so repeated emissions
            // do not stack scroll listeners from this observer.
            if (this.scrollListener != null) {
               fragment.conversationList.removeOnScrollListener(this.scrollListener);
            }
            this.scrollListener = fragment.new ScrollLoadListener();
            fragment.conversationList.addOnScrollListener(this.scrollListener);
         }
         return;
      }
      default:
         // In this branch the value is cast to Boolean and the target to WelcomeActivity.
         WelcomeActivity.onFlagChanged((WelcomeActivity) this.target, (Boolean) value);
         return;
      }
   }

   public ThreadCursorObserver(int type, Object target) {
      this.type = type;
      this.target = target;
   }
}
