/*
 * Click dispatcher keyed by action: 0 opens the options and 1 opens the filter bar spinner on a
 * ConversationSplitListScreen, while any other value dismisses the target as a Dialog. The
 * target's type must match the action, or the cast throws.
 */
package com.att.ui.screen;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
   public final int action;
   public final Object target;

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         ConversationSplitListScreen.onOptionsButtonClick((ConversationSplitListScreen)this.target, view);
         break;
      case 1:
         ConversationSplitListScreen.onFilterBarSpinnerClick((ConversationSplitListScreen)this.target, view);
         break;
      default:
         ((Dialog)this.target).dismiss();
      }

   }

   public DialogClickListener(int action, Object target) {
      this.action = action;
      this.target = target;
   }
}
