package com.att.ui.views;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Helper class for touch events on base popover windows.
 */
public final class DismissTouchListener implements View.OnTouchListener {

    /** Base popover window **/
    public final BasePopoverWindow popover;
    /** Action to auto dismiss when outside touch detected **/
    public final boolean dismissOnOutsideTouch;

    /** Constructor
     * @param popover Base popover window to dismiss
     */
    public DismissTouchListener(BasePopoverWindow popover) {
        this.popover = popover;
        // Always true, so every outside touch away from the anchor dismisses the popover.
        this.dismissOnOutsideTouch = true;
    }

    /** Handles touch event for dismissing window on outside touch.
     * @param v Affected view
     * @param event Motion event
     * @return True means event was handled here.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        int action = event.getAction();
        switch (action) {
            // Delivered only because show() makes the window outside-touchable.
            case MotionEvent.ACTION_OUTSIDE:
                // Check if the touch is the anchor / button view
                Rect rect = com.att.encore.views.PopoverWindowUtilities.locateView(popover.anchorView);
                // Raw coordinates are compared against the rectangle returned for the anchor.
                if (rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    // Ignore without dismissing the window
                    // Also prevents showing another window immediately
                    //   after dismissing it here.
                    handled = true;
                } else {
                    if (dismissOnOutsideTouch) {
                        // Dismiss the popover window for other outside touches
                        popover.dismiss();
                    }
                    handled = true;
                }
                break;
            default:
                // Ignore other touch events
                break;
        }
        // True only for ACTION_OUTSIDE. All other events continue to the window.
        return handled;
    }
}
