package com.att.ui.composer;

import com.att.ui.screen.AlertDialogListener;

/**
 * Buttons of the dialog listing shared files of a type that cannot be attached: it only informs, so its one button just closes it.
 */
public final class FileNotSupportedListener implements AlertDialogListener {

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
