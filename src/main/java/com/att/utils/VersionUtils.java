/*
 * Reads the app's version name from the package manager for the application context that
 * EncoreApplication holds.
 */
package com.att.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.att.encore.EncoreApplication;

/**
 * The app's version, as the package manager reports it.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    public static String getVersionName() throws PackageManager.NameNotFoundException {
        Context context = EncoreApplication.getContext();
        // Flags 0 asks for no extra package details, since only versionName is read.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
