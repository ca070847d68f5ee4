/*
 * Collects device attributes sent with auth and log requests: identifier, form factor, push token,
 * OS API level and user agent. All but the last two read SdkLoginInitializer.appContext. With no
 * context they return an empty identifier, PHONE and an empty push token.
 */
package com.att.astb.lib.util;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.att.astb.lib.login.SdkLoginInitializer;

import java.util.UUID;

public final class DeviceMetadataUtil {

    /**
     * Tries the saved haloCDeviceIdentifier in attsdk_default first, then ANDROID_ID if that is
     * empty. A random UUID is used only when reading ANDROID_ID throws, and it is not stored, so
     * each such call returns a different value.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceIdentifier() {
        String deviceIdentifier = "";
        if (null != SdkLoginInitializer.appContext) {
            if (null != SdkLoginInitializer.appContext) {
                try {
                    Context theContext = SdkLoginInitializer.appContext;
                    deviceIdentifier = theContext.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE)
                            .getString("haloCDeviceIdentifier", "");
                } catch (Exception e) {
                }
            }

            try {
                // Also reached when reading preferences threw, since deviceIdentifier is then
                // still empty.
                if ((deviceIdentifier == null || deviceIdentifier.isEmpty())) {
                    deviceIdentifier = Settings.Secure.getString(SdkLoginInitializer.appContext.getContentResolver(), "android_id");
                }
            } catch (Exception e) {
                Log.d("DeviceMetadataUtil", "Device Identifier is not accessible. Generate Random UUID.");
                deviceIdentifier = UUID.randomUUID().toString();
            }
        }
        return deviceIdentifier;
    }

    /**
     * TV and watch come from the UI mode. Anything else is a TABLET when the screen diagonal is at
     * least 6.5 inches. For example, 1080x2340 at 400 dpi gives 2.7 by 5.85 inches, about 6.44, so
     * PHONE; 1600x2560 at 320 dpi gives 5 by 8, about 9.43, so TABLET.
     */
    public static String getDeviceType() {
        String deviceType = "PHONE";
        if (null == SdkLoginInitializer.appContext) {

            return deviceType;
        }

        UiModeManager uiModeManager = (UiModeManager) SdkLoginInitializer.appContext.getSystemService(Context.UI_MODE_SERVICE);
        int modeType = uiModeManager.getCurrentModeType();
        if (modeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            deviceType = "TV";
        } else if (modeType == Configuration.UI_MODE_TYPE_WATCH) {
            deviceType = "WATCH";
        } else {
            DisplayMetrics metrics = SdkLoginInitializer.appContext.getResources().getDisplayMetrics();

            float yInches= metrics.heightPixels/metrics.ydpi;
            float xInches= metrics.widthPixels/metrics.xdpi;
            double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
            if (diagonalInches >= 6.5) {
                deviceType = "TABLET";
            }
        }

        return deviceType;
    }

    public static String getPushToken() {
        String token = null;
        if (null != SdkLoginInitializer.appContext) {
            try {
                Context theContext = SdkLoginInitializer.appContext;
                SharedPreferences sharedPreferences = theContext.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE);
                token = sharedPreferences.getString("push_token_in_local", null);
            } catch (Exception e) {
            }
        }

        // A missing key or a read failure both yield an empty string, never null.
        return token == null ? "" : token;
    }

    public static String getOsVersion() {
        // The numeric API level, for example "33", not the release name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Returns whatever http.agent holds, which can be null. The initial empty string survives only
     * when reading the property throws.
     */
    public static String getUserAgent() {
        String userAgent = "";
        try {
            userAgent = System.getProperty("http.agent");
        } catch (Exception ex) {
            com.att.halox.plugin.utils.LogUtil.LogMe("User-Agent property cannot be retrieved from System");
        }
        return userAgent;
    }
}
