package com.att.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.att.encore.EncoreApplication;

import java.util.ArrayList;

/**
 * The runtime permissions the app needs, and whether they are granted.
 */
public final class PermissionUtils {

    /** The mandatory permissions from Android 13 on, where storage needs none. */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.POST_NOTIFICATIONS
    };

    /** The mandatory permissions before Android 13. */
    public static final String[] LEGACY_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** The request code of the permission request. */
    public static final int REQUEST_CODE = 100;

    /** Set once the user has been asked, so that a later refusal without rationale means "never ask again". */
    private static boolean requested;

    private PermissionUtils() {
    }

    /** From Android 13 on, storage needs no permission: it counts as held. */
    public static boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return true;
        }
        return ContextCompat.checkSelfPermission(EncoreApplication.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String[] mandatoryPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PERMISSIONS : LEGACY_PERMISSIONS;
    }

    private static String[] missingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : mandatoryPermissions()) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    public static boolean isAllMandatoryPermissionsGranted() {
        return missingPermissions().length == 0;
    }

    public static void requestMissingPermissions(Activity activity) {
        String[] missing = missingPermissions();
        if (missing.length > 0) {
            requested = true;
            ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE);
        }
    }

    /**
     * True when a permission that was asked for is still missing and the system will not show its
     * dialog again.
     */
    public static boolean isNeverAskAgainChecked(Activity activity) {
        if (!requested) {
            return false;
        }
        for (String permission : missingPermissions()) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
