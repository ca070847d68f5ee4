package com.att.encore.Accessibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;

/**
 * Static helpers that make accessibility services speak text. The only state is one process-wide
 * flag.
 */
public class AccessibilityUtils {

    private static final String TAG = AccessibilityUtils.class.getSimpleName();

    /**
     * Changed only through setIsAccessibilityActivated. The View-based overload sends nothing
     * while this is false, whatever the system accessibility state.
     */
    private static boolean isAccessibilityActivated = false;

    /**
     * Sends an accessibility event so voiceover can read the message the user wants to read aloud.
     *
     * @param message
     * @param view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void sendAccessibilityEvent(String message, View view) {
        // TYPE_ANNOUNCEMENT needs API 16, so on older releases this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int accessibilityEventType = AccessibilityEvent.TYPE_ANNOUNCEMENT;
            sendEvent(message, view, accessibilityEventType);
        }
    }

    /**
     * Sends an accessibility event so voiceover can read the message the user wants to read aloud.
     *
     * @param message
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void sendAccessibilityEvent(String message) {
        AccessibilityManager manager = (AccessibilityManager) EncoreApplication.getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        // An event is built only when a system accessibility service is enabled. This overload
        // ignores the local flag.
        if (manager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setPackageName(EncoreApplication.getContext().getPackageName());
            event.getText().add(message);
            manager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Temporarily replaces the view's content description with the text and sends the accessibility event.
     *
     * @param text
     * @param sendingView
     * @param accessibilityEventType
     */
    private static void sendEvent(String text, View sendingView, int accessibilityEventType) {

        if (isAccessibilityActivated()) {
            String oldContentDescription = "";
            if (!(sendingView.getContentDescription() == null)) {
                oldContentDescription = sendingView.getContentDescription()
                        .toString();
            }
            // Order matters: the text becomes the description, the event is sent so the text is
            // read, then the old description is restored. A null description comes back as an
            // empty string.
            sendingView.setContentDescription(text);
            sendingView.sendAccessibilityEvent(accessibilityEventType);
            sendingView.setContentDescription(oldContentDescription);
        }
    }

    /**
     * Checks if accessibility is currently activated.
     *
     * @return True if accessibility is activated.
     */
    public static boolean isAccessibilityActivated() {
        return isAccessibilityActivated;
    }

    /**
     * Sets if accessibility is activated or not.
     *
     * @param isAccessibilityActivated
     *                                 True if accessibility is activated.
     */
    public static void setIsAccessibilityActivated(boolean isAccessibilityActivated) {
        Log.v(TAG, "setIsAccessibilityActivated: " + isAccessibilityActivated);
        AccessibilityUtils.isAccessibilityActivated = isAccessibilityActivated;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void dismissAccessibility(View v) {
        // Below KitKat nothing is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_TOUCH_INTERACTION_START);
        }
    }

}
