/*
 * On popup dismissal, reports the bubble menu as closed and then dismisses the popupWindow held by
 * the given BubblePopupMenu.
 */
package com.att.ui.bubbles;

import android.widget.PopupWindow;

import com.att.bl.managers.syncmanager.SyncEvents;

public final class MenuDismissListener implements PopupWindow.OnDismissListener {
    public final BubblePopupMenu bubbleMenu;

    public MenuDismissListener(BubblePopupMenu bubbleMenu) {
        this.bubbleMenu = bubbleMenu;
    }

    @Override
    public void onDismiss() {
        SyncEvents.sendBubbleMenuClose();
        bubbleMenu.popupWindow.dismiss();
    }
}
