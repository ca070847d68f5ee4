package com.att.encore.views;

import android.graphics.Rect;
import android.view.View;

/**
 * Screen geometry helpers for the popover windows.
 */
public final class PopoverWindowUtilities {

    private PopoverWindowUtilities() {
    }

    /**
     * The view's bounds in screen coordinates, or null for a null view.
     */
    public static Rect locateView(View v) {
        if (v == null) {
            return null;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
    }
}
