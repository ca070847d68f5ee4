/*
 * Implements the list view provider and the player callbacks with no effect: it reports zero view
 * types, returns null for every view, and ignores play clicks and refresh requests.
 */
package com.att.encore.views;

import android.view.View;

import com.att.ui.adapters.ViewProvider;
import com.att.ui.media.PlayerTagData;
import com.att.ui.media.PlayerUIInterface;
import com.att.uinbox.db.UMessage;

/**
 * Empty message view provider; it provides no views.
 */
@Deprecated
public class BubbleViewProvider implements ViewProvider<UMessage>, PlayerUIInterface {

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public int getViewItemType(UMessage item) {
        return 0;
    }

    @Override
    public View getView(UMessage item, int pos, View convertView) {
        // Callers get null for every item and position.
        return null;
    }

    @Override
    public void notifyPlayButtonClicked(PlayerTagData data) {

    }

    @Override
    public void refresh() {

    }


}
