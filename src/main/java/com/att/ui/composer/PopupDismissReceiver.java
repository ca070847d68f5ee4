package com.att.ui.composer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears that a popover was dismissed, and forgets the composer's popover once it is closed.
 */
public final class PopupDismissReceiver extends BroadcastReceiver {

    public final MessageComposer composer;

    public PopupDismissReceiver(MessageComposer composer) {
        this.composer = composer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A popover shown again after the dismiss is still open, and stays tracked.
        if (composer.popover != null && !composer.popover.isShowing()) {
            composer.popover = null;
        }
    }
}
