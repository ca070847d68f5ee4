/*
 * Click listener that routes by action: 0 starts a new message and 1 enters multi-select on a
 * ConversationSplitListScreen, while any other value opens the contact view on a
 * ContactInfoScreen.
 */
package com.att.ui.screen;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityMenuClickListener implements View.OnClickListener {
   public final int action;
   public final AppCompatActivity activity;

   @Override
   public final void onClick(View view) {
      // A mismatched activity and action pair fails with ClassCastException at the cast.
      switch(this.action) {
      case 0:
         ConversationSplitListScreen.onCreateNewMessageClick((ConversationSplitListScreen)this.activity, view);
         break;
      case 1:
         ConversationSplitListScreen.onMultiSelectClick((ConversationSplitListScreen)this.activity, view);
         break;
      default:
         ContactInfoScreen.onViewContactClick((ContactInfoScreen)this.activity, view);
      }

   }

   public ActivityMenuClickListener(AppCompatActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }
}
