/*
 * Observer that dispatches on type: 0 passes a Unit emission to
 * ConversationSplitListScreen.onNewMessageViewAdded, and any other type treats the target as a
 * ConversationThreadFragment that receives a message Cursor. For the cursor case it stops the
 * loading animation and hides the loading bar, then shows the rows and scrolls to the last one.
 */
package com.att.ui.screen;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import androidx.lifecycle.Observer;

import com.att.logger.Logger2;

public final class CursorObserver implements Observer {
   public final int type;
   public final Object target;

   @Override
   public final void onChanged(Object value) {
      switch(this.type) {
      case 0:
         ConversationSplitListScreen.onNewMessageViewAdded((ConversationSplitListScreen)this.target, (kotlin.Unit)value);
         break;
      default:
         ConversationThreadFragment target = (ConversationThreadFragment)this.target;
         Cursor cursor = ((Cursor)value);

         Logger2.trace("ConversationThreadFragment", "stopGauge:");
         AnimationDrawable drawable = (AnimationDrawable) target.loadingGauge.getDrawable();
         if (drawable.isRunning()) {
            drawable.stop();
         }
         target.loadingBar.setVisibility(View.INVISIBLE);
         // A null or empty cursor clears the adapter and leaves batchOffset unchanged. Otherwise
         // batchOffset becomes the row count; for example, 40 rows give 40, and the list scrolls
         // to item 39.
         if (cursor != null && cursor.getCount() > 0) {
            target.batchOffset = cursor.getCount();
            target.messageAdapter.swapCursor(cursor);
            target.conversationList.scrollToPosition(target.messageAdapter.getItemCount() - 1);
         } else {
            target.messageAdapter.swapCursor(null);
         }
         return;
      }

   }

   public CursorObserver(int type, Object target) {
      this.type = type;
      this.target = target;
   }
}
