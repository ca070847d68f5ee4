/*
 * Builds the same AlertDlg and then changes one inherited setting.
 */
package com.att.ui.screen;

import android.content.Context;

/**
 * AlertDlg whose buttons leave the dialog open.
 */
public class AlertDlgNoDismiss extends AlertDlg {

    public AlertDlgNoDismiss(Context context, int titleRes, int messageRes, int checkBoxTextRes,
            int primaryButtonRes, int secondary1ButtonRes, int secondary2ButtonRes,
            AlertDlgInterface alertDlgInterface) {
        super(context, titleRes, messageRes, checkBoxTextRes, primaryButtonRes, secondary1ButtonRes,
                secondary2ButtonRes, alertDlgInterface);
        // This runs after the parent constructor, so it overrides whatever dismissOnClick value
        // that constructor set.
        dismissOnClick = false;
    }
}
