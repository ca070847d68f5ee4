package com.att.ui.composer;

import com.att.ui.screen.AlertDialogListener;

/**
 * Buttons of the dialog shown when a picked file cannot be read: it only informs, so its one button just closes it.
 */
public final class FileRetrievalErrorListener implements AlertDialogListener {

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
