package com.att.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.att.logger.Logger2;
import com.att.encore.Accessibility.AccessibilityUtils;

/**
 * Base class for popover windows.
 */
public abstract class BasePopoverWindow {
    /** Popover window **/
    public DismissBroadcastPopupWindow popupWindow = null;
    /** Anchor view **/
    public View anchorView = null;
    /** Call back on selection **/
    public SelectionListener listener = null;
    /**
     * 	Dismisses and hides the popover window.
     * @return True means the popover window was shown.
     */
    public final boolean dismiss() {
        // Returns whether a window reference existed, not whether it was on screen.
        boolean ret = false;
        if (popupWindow != null) {
            Logger2.verbose("BasePopoverWindow", "Dismissing popover window - window was displayed");
            popupWindow.dismiss();
            // Clearing the reference makes isShowing false and makes the next show build a new
            // window.
            popupWindow = null;
            ret = true;
        } else {
            Logger2.verbose("BasePopoverWindow", "Dismissing popover window - window was not displayed");
        }
        return ret;
    }
    /**
     * Displays the popover window.
     * @param c Context
     * @param v Anchor view user clicked on
     */
    public final void show(Context c, View v) {
        // Dismiss the popover window if already shown previously
        dismiss();
        // Get Resources
        Resources res = c.getResources();
        // Pick the popover window definition
        anchorView = v;
        // A new window is built on every show. The old one was dismissed above.
        popupWindow = new DismissBroadcastPopupWindow(c);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Needed for ACTION_OUTSIDE, which DismissTouchListener uses to auto-dismiss.
        popupWindow.setOutsideTouchable(true);

        // Set the background drawable
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(c, getBackgroundResId()));

        // Only under accessibility, so in normal use the window does not take focus from the
        // anchor's screen.
        if(AccessibilityUtils.isAccessibilityActivated()){
            /** This makes it focusable and then back button can work**/
            popupWindow.setFocusable(true);
        }

        // Set the touch handler (to auto-dismiss in particular)
        popupWindow.setTouchInterceptor(new DismissTouchListener(this));
        // Get content view specific to the desired popover window
        View contentView = createContentView(c);
        // Create a container for hosting the content view
        LinearLayout container = new PopoverContainer(c);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(contentView);
        container.setFocusableInTouchMode(true);

        // Attach the container for displaying content view
        popupWindow.setContentView(container);
        // Give a callback for other setting on the popup window
        onPopupCreated(popupWindow);

        // Compute the popover window position relative to the anchor
        int xOffset = getXOffset(res);
        int yOffset = getYOffset(res);
        int[] xyOffsets = { 0, 0 };
        try {
            Rect rect = com.att.encore.views.PopoverWindowUtilities.locateView(v);
            // left plus width equals the right edge, so x is the anchor's right edge minus
            // xOffset. Example: right 500, xOffset 40 gives 460.
            xyOffsets[0] = rect.left + (rect.right-rect.left) - xOffset;
            if (showAbove()) {
                int popupHeight;
                // The content is not laid out yet, so it is measured unconstrained to get its
                // height. Example: top 800, height 300, yOffset 20 gives y=480.
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popupHeight = contentView.getMeasuredHeight();
                xyOffsets[1] = rect.top - (popupHeight + yOffset);
            } else {
                // Below the anchor, y is the anchor's bottom plus yOffset.
                xyOffsets[1] = rect.bottom + yOffset;
            }
        } catch (NullPointerException npe) {
            // If computing the position throws, the popover falls back to the window's top-left
            // corner.
            xyOffsets[0] =  0;
            xyOffsets[1] =  0;
        }
        // Display
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, xyOffsets[0], xyOffsets[1]);
    }

    /**
     * Returns popover specific content view.
     * @param context Context
     * @return Popover window specific content view
     */
    public abstract View createContentView(Context context);

    /**
     * Returns y-axis offset.
     * @param res Resources
     * @return Y-Offset in pixels
     */
    public abstract int getYOffset(Resources res);

    /**
     * Returns x-axis offset.
     * @param res Resources
     * @return X-Offset in pixels
     */
    public abstract int getXOffset(Resources res);

    /**
     * Returns background resource id.
     * @return Popover window background drawable resource id 
     */
    public abstract int getBackgroundResId();

    /**
     * Indicate if popover is shown above anchor.
     * @return True means popover is displayed above anchor.  False shows below.
     */
    public abstract boolean showAbove();

    /** Callback on popup creation.
     * @param popup Popup window that have been created just now
     */
    public void onPopupCreated(DismissBroadcastPopupWindow popup) {
        // Do nothing by default
    }

    /**
     * Returns true if popover window is currently showing.
     * @return True if showing, false otherwise.
     */
    public final boolean isShowing() {
        // Both checks are needed: the reference can be set while the window is no longer showing.
        return (popupWindow != null) && popupWindow.isShowing();
    }


    /** A Layout sub-class for hosting the popover window content view;
     * clears the popup window reference on detachment.
     */
    public final class PopoverContainer extends LinearLayout {
        /** Constructor
         * @param context Context
         */
        public PopoverContainer(Context context) {
            super(context);
        }

        /**
         * Callback on detachment.
         */
        @Override
        public final void onDetachedFromWindow() {
            // Runs however the window closes, so a later dismiss() returns false and does not
            // touch the old window.
            popupWindow = null;
            super.onDetachedFromWindow();
        }
    }
}
