/*
 * Shows one popup window at a time next to an anchor view, while subclasses supply the content,
 * background, side and fixed offsets. displayPopupWindow dismisses any current popup, builds a
 * BasePopup, wraps the subclass content in a container, lets subclasses adjust the window, then
 * computes a top-left position from the anchor's rectangle and shows it there. The popup field is
 * cleared both by dismissWindow and when the container detaches, so isPopupShowing and
 * dismissWindow reflect a window closed by any path.
 */
package com.att.encore.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.att.encore.Accessibility.AccessibilityUtils;

/**
 * Base abstract class to provide a basic set of methods for popover windows
 */
public abstract class BasePopoverWindow {

    private static final String TAG = "BasePopoverWindow";

    /**
     * Non-null only from display until dismissal or until the content detaches from its window.
     */
    private BasePopup popup = null;
    private View popupAnchor = null;
    protected OnItemSelectionListener listener = null;

    public void setOnItemSelectionListener(OnItemSelectionListener l) {
        listener = l;
    }

    public OnItemSelectionListener getOnItemSelectionListener() {
        return listener;
    }

    protected void modifyWindowBeforeDisplay(PopupWindow popupWindow) {}

    public void displayPopupWindow(Context c, View anchorView, final boolean dismissOnOuterTouch) {
        // Closing any previous popup first keeps one window per instance; otherwise the field
        // would be overwritten while the old window stayed on screen.
        dismissWindow();

        Resources res = c.getResources();
        popupAnchor = anchorView;
        popup = new BasePopup(c);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        int backgroundDrawableResID = this.getPopupBackgroundRes();
        // A resource id of 0 means no background is set.
        if (backgroundDrawableResID != 0) {
            popup.setBackgroundDrawable(res.getDrawable(backgroundDrawableResID));
        }
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        // The window takes focus only while accessibility is active.
        if (AccessibilityUtils.isAccessibilityActivated()) {
            popup.setFocusable(true);
        }

        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Only touches outside the window are handled here; every other event returns
                // false and is processed normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    Rect sourceViewRect = PopoverWindowUtilities.locateView(popupAnchor);

                    // A touch on the anchor itself is consumed without dismissing, so tapping the
                    // source view does not close the window through this path; raw coordinates are
                    // screen-based, so the anchor rectangle is compared in screen terms.
                    if (sourceViewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        result = true;
                    } else { // Consume click action to avoid further processing
                        result = true;

                        // React just to click actions setting dismissOnOuterTouch == true
                        if (dismissOnOuterTouch) {
                            dismissWindow();
                        }
                    }
                }

                return result;
            }
        });

        View currentView = getContentView(c);

        DetachableContainer container = new DetachableContainer(c);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(currentView);
        container.setFocusableInTouchMode(true);
        popup.setContentView(container);

        // Runs after the content is set and before the position is computed and the window shown,
        // so subclass changes apply to the first display.
        modifyWindowBeforeDisplay(popup);

        // Offsets are measured from the subclass content view, not from the wrapping container.
        int pos[] = getPopupOffsets(anchorView, currentView, getHorizontalOffsetFromSource(res), getVerticalOffsetFromSource(res));

        // LEFT|TOP gravity makes pos an offset of the window's top-left corner.
        popup.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, pos[0], pos[1]);
    }

    /**
     * Returns true only if a popup reference existed; dismissing a BasePopup also broadcasts its
     * dismiss action.
     */
    public boolean dismissWindow() {
        boolean result;
        if (popup != null) {
            Log.v(TAG, "Dismissing popover window - window was displayed");
            popup.dismiss();
            popup = null;

            result = true;
        } else {
            Log.v(TAG, "Dismissing popover window - window was not displayed");

            result = false;
        }

        return result;
    }

    public boolean isPopupShowing() {
        return (popup != null) && popup.isShowing();
    }

    /**
     * Puts the popup's left edge at the anchor's horizontal center minus the fixed offset, then
     * places it above or below the anchor. Example: anchor left 100, right 300 and offset 40 give
     * x 160; anchor top 500, measured height 200 and vertical offset 10 give y 290 above, or
     * anchor bottom 550 plus 10 gives y 560 below.
     */
    protected int[] getPopupOffsets(View anchorView, View windowLayout, int fixedHorizontalOffset, int fixedVerticalOffset) {
        int pos[] = {0, 0};
        try {
            Rect r = PopoverWindowUtilities.locateView(anchorView);
            pos[0] = r.left + ((r.right - r.left) / 2) - fixedHorizontalOffset;


            if (shouldDisplayAboveSource()) {
                int yPos = r.top;
                // Measuring with unspecified specs gives the layout's natural height before it is
                // shown.
                windowLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int windowHeight = windowLayout.getMeasuredHeight() + fixedVerticalOffset;
                pos[1] = yPos - windowHeight;
            } else {
                pos[1] = r.bottom + fixedVerticalOffset;
            }

        } catch (NullPointerException npe) {
            // Any NullPointerException while locating or measuring falls back to the point (0, 0).
            pos[0] = 0;
            pos[1] = 0;
        }

        return pos;
    }

    /**
     * Called on every display, so each showing gets a newly built view.
     */
    protected abstract View getContentView(Context context);

    protected abstract int getPopupBackgroundRes();

    protected abstract boolean shouldDisplayAboveSource();

    protected abstract int getHorizontalOffsetFromSource(Resources res);

    protected abstract int getVerticalOffsetFromSource(Resources res);


    /**
     * Container that clears the popup reference when it is detached from the window.
     */
    private class DetachableContainer extends LinearLayout {
        /**
         * Constructor calling super's  constructor.
         *
         * @param context
         * @param attrs
         * @param defStyle
         */
        DetachableContainer(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Constructor calling super's  constructor.
         *
         * @param context
         * @param attrs
         */
        DetachableContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Constructor calling super's  constructor.
         *
         * @param context
         */
        DetachableContainer(Context context) {
            super(context);
        }

        /**
         * Clearing the reference here covers windows closed outside dismissWindow, so
         * isPopupShowing returns false afterwards.
         */
        @Override
        protected void onDetachedFromWindow() {
            // Remove popup reference
            popup = null;

            // Continue with the specified process
            super.onDetachedFromWindow();
        }

    }

}
