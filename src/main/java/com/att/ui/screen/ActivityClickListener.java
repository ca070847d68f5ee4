/*
 * Click listener that routes by action: 0 calls ContactInfoScreen.onCloseClick, and any other
 * value calls ConversationSplitListScreen.onSearchClick, passing on the clicked view.
 */
package com.att.ui.screen;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    public final AppCompatActivity activity;

    @Override
    public final void onClick(final View view) {
        // The activity is cast to the screen that the action targets, so a mismatched activity and
        // action pair throws ClassCastException.
        switch (action) {
            case 0: {
                ContactInfoScreen.onCloseClick((ContactInfoScreen) activity, view);
                break;
            }
            default: {
                ConversationSplitListScreen.onSearchClick((ConversationSplitListScreen) activity, view);
                break;
            }
        }
    }

    public ActivityClickListener(AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
