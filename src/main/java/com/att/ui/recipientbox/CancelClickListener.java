/*
 * Handles a click on the recipient box's cancel button: if the application's current activity is a
 * ConversationSplitListScreen, it calls that screen's cancelNewMessagePressed(true); otherwise the
 * click does nothing.
 */
package com.att.ui.recipientbox;

import android.app.Activity;
import android.view.View;

import com.att.encore.EncoreApplication;
import com.att.ui.screen.ConversationSplitListScreen;

public final class CancelClickListener implements View.OnClickListener {
  @Override
  public void onClick(View v) {
    Activity activity = EncoreApplication.instance.currentActivity;
    if (activity != null && activity instanceof ConversationSplitListScreen) {
      ((ConversationSplitListScreen) activity).cancelNewMessagePressed(true);
    }
  }
}
