/*
 * Queries the app's device-identifier and SSO content providers through the ContentResolver as a
 * sibling app would. setUp fixes ANDROID_ID, opens the welcome screen and polls until the sign-in
 * platform has copied that identifier into the "attsdk_default" preferences. The SSO tests store
 * users with update() and read them back with query(); the last test plants a legacy plaintext
 * user list in those preferences and checks how UserInfoStore moves it when its first attempt
 * fails and a later one succeeds.
 */
package com.att.astb.lib.sso;

import static com.att.uinbox.login.SignInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.att.halox.common.rsa.RsaKeyStoreUtils;
import com.att.ui.screen.WelcomeActivity;
import com.att.uinbox.login.SignInTestSupport;

import localserver.SignInStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: the SSO and device-identifier providers answer the queries of sibling apps. */
@RunWith(RobolectricTestRunner.class)
public class SignInProvidersTest {

    private static final Uri DEVICE = Uri.parse("content://com.att.android.tablet.attmessages.HaloContentProvider");
    private static final Uri SSO = Uri.parse("content://com.att.android.tablet.attmessages.TGuardContentProvider");
    private SignInStandIn standIn;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        SignInTestSupport.reset();
        standIn = new SignInStandIn(SignInTestSupport.USER, SignInTestSupport.PASSWORD).start();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // The gate starts the sign-in platform, which settles the device identifier.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor("the device identifier", () -> "a1b2c3d4e5f6".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("attsdk_default", Context.MODE_PRIVATE).getString("haloCDeviceIdentifier", null)));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void deviceIdentifierProviderAnswersWithTheIdentifierTheSignInKept() throws Exception {
        // The key is named in selectionArgs, not in a projection; the answer comes back in column
        // CURSOR_ROW_DEVICEIDENTIFIER.
        try (Cursor cursor = resolver.query(DEVICE, null, null, new String[]{"haloCDeviceIdentifier"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("a1b2c3d4e5f6", cursor.getString(cursor.getColumnIndex("CURSOR_ROW_DEVICEIDENTIFIER")));
        }
        // An unknown key, or no selectionArgs at all, yields a null cursor rather than an empty
        // one.
        assertNull(resolver.query(DEVICE, null, null, new String[]{"noSuchKey"}, null));
        assertNull(resolver.query(DEVICE, null, null, null, null));
    }

    @Test
    public void ssoProviderKeepsWhatAnotherAppHandsItAndListsIt() throws Exception {
        // Each full set of values stores one row; a second update for the same USER_ID replaces
        // the first, as the single listed row holding "rt-2" shows.
        assertEquals(1, resolver.update(SSO, user("bob@example.com", "rt-1"), null, null));
        assertEquals(1, resolver.update(SSO, user("bob@example.com", "rt-2"), null, null));
        // Null values store nothing and report 0 rows.
        assertEquals(0, resolver.update(SSO, null, null, null));

        try (Cursor cursor = resolver.query(SSO, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            // Each row is one JSON object in CURSOR_ROW_USERINFO, with the fields the other app
            // handed in.
            JSONObject row = new JSONObject(cursor.getString(cursor.getColumnIndex("CURSOR_ROW_USERINFO")));
            assertEquals("bob@example.com", row.getString("USER_ID"));
            assertEquals("rt-2", row.getString("SSO_REFRESH_TOKEN"));
            assertEquals("other.app", row.getString("APP_ID"));
            assertFalse(cursor.moveToNext());
        }
    }

    @Test
    public void ssoProviderRefusesAUserWithoutAuthMethodAndType() throws Exception {
        ContentValues values = user("ann@example.com", "rt-3");
        values.remove("AUTH_METHOD");
        values.remove("AUTH_TYPE");
        // Without AUTH_METHOD and AUTH_TYPE the user is not stored and 0 rows are reported.
        assertEquals(0, resolver.update(SSO, values, null, null));
    }

    @Test
    public void legacyUserListOutlivesAMigrationWhoseDecryptThrowsAndMovesOnTheNext() throws Exception {
        SharedPreferences plain = RuntimeEnvironment.getApplication().getSharedPreferences("attsdk_default", Context.MODE_PRIVATE);
        String key = "SHARED_PREF_SSONATIVEAPP_1.0.22";
        plain.edit().putString(key, "[{\"USER_ID\":\"ann@example.com\",\"AUTH_METHOD\":\"SSONATIVEAPP\","
                + "\"AUTH_TYPE\":\"USER\",\"USER_REMOVED_FLAG\":false}]").commit();
        // The key alias is set to one with no key made for it while the first store is built, then
        // reset to null so the next store works normally.
        RsaKeyStoreUtils.keyAlias = "not-made-yet";
        new UserInfoStore();
        RsaKeyStoreUtils.keyAlias = null;
        // The legacy entry survives the failed first attempt.
        assertTrue(plain.contains(key));
        // The second store reads the legacy user and removes the plaintext entry.
        assertEquals("ann@example.com", new UserInfoStore().loadUserList().get(0).getUserId());
        assertFalse(plain.contains(key));
    }

    /**
     * A user record carrying every field the SSO provider is handed here, AUTH_METHOD and
     * AUTH_TYPE included.
     */
    private static ContentValues user(String userId, String refreshToken) {
        ContentValues values = new ContentValues();
        values.put("USER_ID", userId);
        values.put("APP_ID", "other.app");
        values.put("SSO_REFRESH_TOKEN", refreshToken);
        values.put("SSO_ACCESS_TOKEN", "at");
        values.put("SSO_ID_TOKEN", "it");
        values.put("AUTH_METHOD", "SSONATIVEAPP");
        values.put("AUTH_TYPE", "USER");
        return values;
    }
}
