/*
 * Handles a tap in the menu list: it looks up the tapped MenuItem2 in the MenuArrayAdapter, runs
 * it on the stored message, and then dismisses the shared BubblePopupMenu instance.
 */
package com.att.ui.bubbles.menuitems;

import android.view.View;
import android.widget.AdapterView;

import com.att.encore.EncoreApplication;
import com.att.ui.bubbles.BubblePopupMenu;
import com.att.uinbox.db.Message2;

public final class MenuItemSelectListener implements AdapterView.OnItemClickListener {
    public Message2 message;

    public MenuItemSelectListener(Message2 message) {
        this.message = message;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The list's adapter must be a MenuArrayAdapter; the position indexes its items directly.
        MenuArrayAdapter adapter = (MenuArrayAdapter) parent.getAdapter();
        MenuItem2 item = adapter.getItem(position);
        item.execute(message);
        BubblePopupMenu.getInstance(EncoreApplication.appContext).dismiss();
    }
}
