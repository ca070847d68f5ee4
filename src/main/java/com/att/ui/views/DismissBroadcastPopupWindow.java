/*
 * Closes like a PopupWindow, but each dismiss first sends an accessibility event from the content
 * view and then a local broadcast with action "basePopupDismissAction", so other app components
 * can react.
 */
package com.att.ui.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.att.encore.EncoreApplication;
import com.att.encore.Accessibility.AccessibilityUtils;

/** PopupWindow with broadcast notification on dismiss.
 */
public final class DismissBroadcastPopupWindow extends PopupWindow {

    /** Constructor
     * @param context Context
     */
    public DismissBroadcastPopupWindow(Context context) {
        super(context);
    }

    /** Dismiss override with a broadcast notify.*/

	@Override
    public final void dismiss() {
		View vw = getContentView();
    	boolean isAccessibilityEnabled = AccessibilityUtils.isAccessibilityActivated();
    	// getContentView() must return a view here; BasePopoverWindow.show() sets one before
    	// showing the window.
    	vw.sendAccessibilityEvent(AccessibilityEvent.TYPE_TOUCH_INTERACTION_START);
        super.dismiss();
        Context context = EncoreApplication.appContext;
		// Sent only after super.dismiss() returns, so receivers see a window that is already
		// closed.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("basePopupDismissAction"));
    }
}
