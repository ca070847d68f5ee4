/*
 * Callers give resource ids and one AlertDlgInterface; the anonymous AlertDialogListener passed to
 * AlertDialog2 forwards each button click to the matching handle method, always with a null view.
 */
package com.att.ui.screen;

import android.content.Context;

/**
 * AlertDialog2 with up to three buttons, reporting to an AlertDlgInterface.
 */
public class AlertDlg extends AlertDialog2 {

    public AlertDlg(Context context, int titleRes, int messageRes, int checkBoxTextRes, int primaryButtonRes,
            int secondary1ButtonRes, int secondary2ButtonRes, final AlertDlgInterface alertDlgInterface) {
        super(context, titleRes, messageRes, checkBoxTextRes, primaryButtonRes, secondary1ButtonRes,
                secondary2ButtonRes, new AlertDialogListener() {
                    // Only secondary 1 passes on the checkbox state; the primary and secondary 2
                    // buttons always report false.
                    @Override
                    public void onSecondary2Clicked() {
                        alertDlgInterface.handleSecondary2Button(null, false);
                    }

                    @Override
                    public void onSecondary1Clicked(boolean isChecked) {
                        alertDlgInterface.handleSecondary1Button(null, isChecked);
                    }

                    @Override
                    public void onPrimaryClicked() {
                        alertDlgInterface.handlePrimaryButton(null, false);
                    }
                });
    }

    /**
     * The title goes in the dialog's own header; the window title is hidden.
     */
    @Override
    public void setTitle(CharSequence title) {
        // The title is stored as a String in the inherited title field before the parent call; a
        // null title stays null instead of failing on toString.
        this.title = title == null ? null : title.toString();
        super.setTitle(title);
    }
}
