package com.att.ui.bubbles;

import android.view.View;

import com.att.ui.bubbles.menuitems.MenuItem2;
import com.att.uinbox.db.Message2;

/**
 * Runs the menu item stored as the clicked view's tag against the given message, then closes the
 * menu's popup if it is still open.
 */
public final class MenuItemClickListener implements View.OnClickListener {
    public final BubblePopupMenu bubbleMenu;
    public final Message2 message;

    public MenuItemClickListener(BubblePopupMenu bubbleMenu, final Message2 message) {
        this.bubbleMenu = bubbleMenu;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // Each item view must carry its MenuItem2 as its tag; any other tag fails the cast.
        final MenuItem2 item = (MenuItem2) view.getTag();
        item.execute(message);
        // The null and isShowing checks skip dismissal when the popup does not exist or is already
        // closed.
        if (bubbleMenu.popupWindow != null && bubbleMenu.popupWindow.isShowing()) {
            bubbleMenu.popupWindow.dismiss();
        }
    }
}
