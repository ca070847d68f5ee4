package com.att.ui.composer;

import com.att.ui.screen.AlertDialogListener;

/**
 * Buttons of the attachment-count limit dialog (5 items): it only informs, so its one button just closes it.
 */
public final class AttachmentLimitListener implements AlertDialogListener {

    @Override
    public void onSecondary2Clicked() {
    }

    @Override
    public void onSecondary1Clicked(boolean isChecked) {
    }

    @Override
    public void onPrimaryClicked() {
    }
}
