/*
 * Checks two helpers under Robolectric: FontBindingAdapter, which loads fonts by number, caches
 * them and gives null for unknown numbers, and PermissionUtils, which requests only the mandatory
 * permissions not yet granted.
 */
package com.att.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    @Test
    public void registeredFontsLoadFromAssetsOnceAndUnknownOnesGiveNone() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        FontBindingAdapter.bindTypeface(19, view);
        assertNotNull(view.getTypeface());
        // assertSame shows the second load returns the cached object instead of loading again.
        assertSame(view.getTypeface(), FontBindingAdapter.loadTypeface(19));
        assertNull(FontBindingAdapter.loadTypeface(99));
    }

    @Test
    public void onlyTheMissingMandatoryPermissionsAreRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No permission is granted at the start, so the mandatory check is false.
        assertFalse(PermissionUtils.isAllMandatoryPermissionsGranted());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PermissionUtils.requestMissingPermissions(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With READ_CONTACTS granted, only POST_NOTIFICATIONS is requested; once it is granted
        // too, all mandatory permissions count as granted.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(PermissionUtils.isAllMandatoryPermissionsGranted());
    }
}
