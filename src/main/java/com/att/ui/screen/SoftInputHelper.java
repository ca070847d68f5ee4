package com.att.ui.screen;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps the activity's content as tall as the part of the window that the soft keyboard leaves
 * visible, so the list and composer stay above the keyboard. Registers itself when created.
 */
public final class SoftInputHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View content;
    private int lastVisibleHeight;

    public SoftInputHelper(Activity activity) {
        ViewGroup frame = activity.findViewById(android.R.id.content);
        content = frame != null ? frame.getChildAt(0) : null;
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.bottom - visible.top;
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        lastVisibleHeight = visibleHeight;
        int fullHeight = content.getRootView().getHeight();
        // More than a quarter of the window hidden means the keyboard is up.
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.height = fullHeight - visibleHeight > fullHeight / 4 ? visibleHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
    }
}
