package com.att.ui.bubbles;

import android.widget.PopupWindow;

import com.att.bl.managers.syncmanager.SyncEvents;

public final class MenuDismissListener implements PopupWindow.OnDismissListener {
    public final BubblePopupMenu bubbleMenu;

    public MenuDismissListener(BubblePopupMenu p) {
        bubbleMenu = p;
    }

    /**
     * Reports the close, then dismisses the popup window held by the menu.
     */
    @Override
    public void onDismiss() {
        final BubblePopupMenu p = bubbleMenu;
        SyncEvents.sendBubbleMenuClose();
        p.popupWindow.dismiss();
    }
}
