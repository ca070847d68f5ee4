package com.att.ui.screen;

import android.view.View;

import com.att.ui.views.AttachmentsPopover;
import com.att.ui.views.EmoticonsPopoverWindow;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Close the popovers when the layout height changes noticeably (e.g. keyboard shown or hidden)
        if (Math.abs(oldBottom - bottom) > 50) {
            EmoticonsPopoverWindow.getInstance().dismiss();
            AttachmentsPopover.getInstance().dismiss();
        }
    }
}
