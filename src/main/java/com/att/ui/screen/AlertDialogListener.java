/*
 * Callbacks for AlertDialog2's buttons; only secondary1 receives the checkbox state.
 */
package com.att.ui.screen;

public interface AlertDialogListener
{
    void onSecondary2Clicked();
    void onSecondary1Clicked(boolean isChecked);
    void onPrimaryClicked();
}
