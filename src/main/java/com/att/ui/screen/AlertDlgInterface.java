package com.att.ui.screen;

import android.view.View;

/**
 * Button callbacks of AlertDlg. The view is not passed (null); secondary 1 gets the checkbox state.
 */
public interface AlertDlgInterface {
    void handlePrimaryButton(View v, boolean checkBoxIsChecked);

    void handleSecondary1Button(View v, boolean checkBoxIsChecked);

    void handleSecondary2Button(View v, boolean checkBoxIsChecked);
}
