package com.att.ui.screen;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Utility class to make adjustments for layouts based on the original designed dimensions. The reference point for original size is a 800*1280
 * screen size (portrait), if the device screen size has any other dimensions, the original designed layout sizes must be modified accordingly.
 */
public class LayoutUtils {
    /**
     * Original design portrait screen width
     */
    public static final float designPortraitWidth = 800;
    /**
     * Original designed portrait screen height
     */
    public static final float designPortraitHeight = 1280;
    /**
     * Original designed landscape screen width
     */
    private static final float designLandscapeWidth = 1280;
    /**
     * Original design landscape screen height
     */
    public static final float designLandscapeHeight = 800;
    /**
     * Device current screen portrait width
     */
    private static int devicePortraitWidth = -1;
    /**
     * Device current screen portrait height
     */
    private static int devicePortraitHeight = -1;
    /**
     * Original portrait layout width
     */
    private static float designPortraitLayoutWidth = 700;
    /**
     * Original portrait layout height
     */
    private static float designPortraitLayoutHeight = 700;
    /**
     * Original portrait layout left margin
     */
    private static float designPortraitLayoutLeftMargin = 50;
    /**
     * Original portrait CLOSE button left margin
     */
    private static float designPortraitCloseLeftMargin = 715;
    /**
     * Original landscape layout width
     */
    private static float designLandscapeLayoutWidth = 700;
    /**
     * Original full height layout height, of landscape mode
     */
    private static float designLandscapeLayoutHeightFull = 700;

    /**
     * Original half height layout height, of landscape mode
     */
    private static float designLandscapeLayoutHeightHalf = 350;
    /**
     * Original layout left margin of landscape mode
     */
    private static float designLandscapeLayoutLeftMargin = 290;
    /**
     * Original CLOSE button left margin of landscape mode
     */
    private static float designLandscapeCloseLeftMargin = 960;
    /**
     * Original design recipient box width
     */
    public static float designRecipientBoxWidth = 555;
    /**
     * Original design Drop down list's height in landscape mode.
     */
    public static float designDropDownHeightLandscape = 154;
    /**
     * Original designed Drop down list's height when in portrait mode.
     */
    public static float designDropDownHeightPortrait = 504;
    /**
     * Original design recipient slot panel height in landscape mode
     */
    public static float designRecipientPanel_Y_Landscape = 166;
    /**
     * Original design recipient slot panel height in portrait mode
     */
    public static float designRecipientPanel_Y_Portrait = 516;
    /**
     * Original Drop down list's width
     */
    public static float designDropDownWidth = 555;
    /**
     * Original Drop down list's panel's height.
     */
    public static float designDropDownPanelHeight = 101;
    /**
     * Original Done button's height.
     */
    public static float designDoneButtonHeight = 58;

    /**
     * Snaps a device screen height to one of the known screen heights. When orientation is landscape, width and height are pre-reversed, the filter will
     * always return the width.
     * 
     * @param height
     *            Current device screen height in pixel, when in portrait mode.
     * @return Adjusted device screen height.
     */
    private static int fixHeight(int height) {
        // The order of the checks matters. 752 becomes 800, 600 becomes 768, 950 becomes 1024, and
        // 1100 becomes 1280. 850 and 1027 are left unchanged.
        if (height > 725 && height <= 800) {
            height = 800;
        }
        if (height > 1030 && height <= 1280) {
            height = 1280;
        }
        // Heights from 726 to 767 were already snapped to 800 above, so only heights of 725 or
        // less are raised here.
        if (height < 768) {
            height = 768;
        }
        if (height > 900 && height <= 1024)
        {
            height = 1024;
        }
        return height;
    }

    /**
     * This is a setup procedure, it needs to be called to update the device screen dimensions. Once it is called, the static values will keep remembered.
     * 
     * @param activity
     *            Activity used to read the orientation and the display size.
     */
    public static void setStaticValues(final Activity activity) {
        // The values stay cached. setLayoutParameters calls this only while either value is still
        // -1.
        int curOrientation;
        Resources res = activity.getResources();
        final Display display = activity.getWindowManager().getDefaultDisplay();

        curOrientation = res.getConfiguration().orientation;
        // Values are stored in portrait terms. In landscape the display height is the portrait
        // width, so the snap applies to the width.
        if (curOrientation == Configuration.ORIENTATION_PORTRAIT) {
            devicePortraitHeight = fixHeight(display.getHeight());
            devicePortraitWidth = display.getWidth();
        } else {
            devicePortraitWidth = fixHeight(display.getHeight());
            devicePortraitHeight = display.getWidth();
        }
    }

    /**
     * Adjust sizes of layouts based on the designed values. If static values are not updated, it will be updated first.
     * 
     * @param activity
     *            A general access point to provide information of the orientation of the device.
     * @param popView
     *            Content layout
     * @param background
     *            Background layout
     * @param closeButton
     *            CLOSE button layout
     * @param spreadView
     *            Whether to use the half height layout in landscape mode.
     */
    public static void setLayoutParameters(final Activity activity, final View popView, final View background, final View closeButton,
            boolean spreadView) {
        // -1 marks the dimensions as not yet measured.
        if (devicePortraitHeight < 0 || devicePortraitWidth < 0) {
            setStaticValues(activity);
        }

        float currentScreenLayoutWidth;
        float currentScreenLayoutHeight;
        float currentScreenLayoutLeftMargin;
        float currentScreenCloseLeftMargin;
        float currentDeviceScreenWidth;
        float currentDeviceScreenHeight;
        float currentDesignScreenWidth;
        float currentDesignScreenHeight;
        // The top margin and close margin are fixed pixel values and are never scaled.
        float currentScreenCloseBottomMargin = 18;
        float currentScreenTopMargin = 28;

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentDeviceScreenHeight = devicePortraitHeight;
            currentDeviceScreenWidth = devicePortraitWidth;
            currentDesignScreenHeight = designPortraitHeight;
            currentDesignScreenWidth = designPortraitWidth;
            currentScreenLayoutHeight = designPortraitLayoutHeight;
            currentScreenLayoutWidth = designPortraitLayoutWidth;
            currentScreenLayoutLeftMargin = designPortraitLayoutLeftMargin;
            currentScreenCloseLeftMargin = designPortraitCloseLeftMargin;
        } else {
            // In landscape the portrait values swap back to match the current screen axes.
            currentDeviceScreenHeight = devicePortraitWidth;
            currentDeviceScreenWidth = devicePortraitHeight;
            currentDesignScreenHeight = designLandscapeHeight;
            currentDesignScreenWidth = designLandscapeWidth;
            currentScreenLayoutWidth = designLandscapeLayoutWidth;
            currentScreenLayoutLeftMargin = designLandscapeLayoutLeftMargin;
            currentScreenCloseLeftMargin = designLandscapeCloseLeftMargin;
            if (spreadView) {
                currentScreenLayoutHeight = designLandscapeLayoutHeightHalf;
            } else {
                currentScreenLayoutHeight = designLandscapeLayoutHeightFull;
            }
        }
        // Each design value is scaled by the device-to-design ratio on its axis. On a 1200-wide
        // portrait device, the width 700 becomes 1050 and the left margin 50 becomes 75. At
        // 800x1280 the values stay the same.
        currentScreenLayoutHeight = currentDeviceScreenHeight * (currentScreenLayoutHeight / currentDesignScreenHeight);
        currentScreenLayoutWidth = currentDeviceScreenWidth * (currentScreenLayoutWidth / currentDesignScreenWidth);
        currentScreenLayoutLeftMargin = currentDeviceScreenWidth * (currentScreenLayoutLeftMargin / currentDesignScreenWidth);
        currentScreenCloseLeftMargin = currentDeviceScreenWidth * (currentScreenCloseLeftMargin / currentDesignScreenWidth);
        // popView and background share one params object, so they get the same size and position.
        // Null views are skipped.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) currentScreenLayoutWidth, (int) currentScreenLayoutHeight);
        params.leftMargin = (int) currentScreenLayoutLeftMargin;
        params.topMargin = (int) currentScreenTopMargin;
        if (popView != null) {
            popView.setLayoutParams(params);
        }
        if (background != null) {
            background.setLayoutParams(params);
        }
        if (closeButton != null) {
            // The close button gets a new object, so its margins don't change the params the other
            // two views share.
            params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // The fixed 18 px goes into the top margin; the right and bottom margins are 0.
            params.setMargins((int) currentScreenCloseLeftMargin, (int) currentScreenCloseBottomMargin, 0, 0);
            closeButton.setLayoutParams(params);
        }
    }
}
