/*
 * Extends PopupWindow so that each of the three overridden show methods sends a bubble-menu-open
 * event, and dismiss sends the close event. Each event is sent after the base call returns, so
 * listeners see the popup already shown or closed.
 */
package com.att.ui.bubbles;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.att.bl.managers.syncmanager.SyncEvents;

/**
 * PopupWindow that reports through SyncEvents when it is shown or dismissed.
 */
public final class BubbleMenuPopup extends PopupWindow {

    public BubbleMenuPopup(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SyncEvents.sendBubbleMenuClose();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        SyncEvents.sendBubbleMenuOpen();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        SyncEvents.sendBubbleMenuOpen();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        SyncEvents.sendBubbleMenuOpen();
    }
}
