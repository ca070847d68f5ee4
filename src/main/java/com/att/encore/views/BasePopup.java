package com.att.encore.views;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.encore.EncoreApplication;

/**
 * Popup window that dismisses accessibility for its content and broadcasts
 * BASE_POPUP_DISMISS_ACTION when it is dismissed.
 */
public class BasePopup extends PopupWindow {
    public static final String BASE_POPUP_DISMISS_ACTION = "basePopupDismissAction";

    public BasePopup(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        // Accessibility is released while the content is still attached. The broadcast goes out
        // after every dismiss call, including repeated ones.
        AccessibilityUtils.dismissAccessibility(this.getContentView());
        super.dismiss();
        EncoreApplication.getContext().sendBroadcast(new Intent(BASE_POPUP_DISMISS_ACTION));
    }
}
