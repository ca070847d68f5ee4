package com.att.ui.composer;

import com.att.ui.screen.AlertDialogListener;
import com.att.utils.ComposerStateHolder;

/**
 * Buttons of the dialog refusing a message to a single short number. Its OK button ends the send
 * attempt, so the composer state is reset as after the group short-number dialog.
 */
public final class SmsErrorListener implements AlertDialogListener {

    @Override
    public void onSecondary2Clicked() {
    }

    @Override
    public void onSecondary1Clicked(boolean isChecked) {
        ComposerStateHolder.getInstance().reset();
    }

    @Override
    public void onPrimaryClicked() {
        ComposerStateHolder.getInstance().reset();
    }
}
