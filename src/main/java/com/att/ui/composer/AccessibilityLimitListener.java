package com.att.ui.composer;

import com.att.ui.screen.AlertDialogListener;

/**
 * Buttons of the accessibility dialog shown when the composer text limit is reached: it only informs, so its one button just closes it.
 */
public final class AccessibilityLimitListener implements AlertDialogListener {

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
