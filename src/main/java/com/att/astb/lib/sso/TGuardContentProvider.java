/*
 * Exposes the users saved for SSO to other apps through a ContentProvider. query returns every
 * stored user as one JSON text per row in a single-column cursor. update builds a UserInfo from
 * ContentValues and saves it through UserInfoStore, and both methods share one store created on
 * first use. delete, insert and getType do nothing. Before loading users, query fills the SDK's
 * static application and OAuth contexts if they are still null.
 */
package com.att.astb.lib.sso;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.sso.model.UserInfo;
import com.att.astb.lib.util.LogUtil;
import com.att.halox.common.utils.HaloXCommonPlatform;
import com.att.astb.lib.login.HaloConfigProvider;

import java.util.ArrayList;

import org.json.JSONException;

public class TGuardContentProvider extends ContentProvider {

    private static final String TAG = "====TGuardContentProvider - ";
    /**
     * Created on first use by getSSOSharedPrefenceManager; code should go through that getter,
     * because the field may still be null.
     */
    private UserInfoStore ssoSharedPrefenceManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // No rows are ever deleted; returning 0 tells the caller that nothing changed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are refused by returning null; new users arrive through update instead.
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; no setup happens here, because query does it.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtil.LogMe(TAG + "starting the content provider query method");
        initializeContext();

        // The uri, projection, selection and sort arguments are ignored, so the cursor always
        // holds all stored users in store order.
        ArrayList<UserInfo> list = getSSOSharedPrefenceManager().loadUserList();
        LogUtil.LogMe(TAG + "UserInfo list is received from the shared preference and size is : " + list.size());
        return getCursor(list);
    }

    private void initializeContext() {
        // Sets the static application context and OAuth context only when they are null, keeping
        // any already set by the SDK in this process.
        if (SdkLoginInitializer.appContext == null)
            SdkLoginInitializer.appContext = getContext().getApplicationContext();
        if (SdkLoginInitializer.oAuthContext == null) {
            SdkLoginInitializer.oAuthContext = HaloXCommonPlatform.getOAuthContextInstance(new HaloConfigProvider());
        }
    }

    private Cursor getCursor(ArrayList<UserInfo> ssoList) {
        String[] columnNames = {"CURSOR_ROW_USERINFO"};
        MatrixCursor cursor = new MatrixCursor(columnNames);
        for (UserInfo user : ssoList) {
            try {
                // A user whose toJson throws is logged and left out, so the cursor can have fewer
                // rows than the list.
                cursor.newRow().add(user.toJson());
            } catch (JSONException e) {
                LogUtil.LogMe(TAG + e.getMessage());
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        LogUtil.LogMe(TAG + "Starting the update method");

        if (values == null) {
            LogUtil.LogMe(TAG + "Content values are null");
            return 0; // integer value representing the failure
        }

        UserInfo userInfo = new UserInfo();
        // Keys missing from values become null fields. Values under these keys must be Strings, or
        // the cast in getValueByKey throws.
        userInfo.userId = getValueByKey(values, "USER_ID");
        userInfo.appId = getValueByKey(values, "APP_ID");
        userInfo.refreshToken = getValueByKey(values, "SSO_REFRESH_TOKEN");
        userInfo.accessToken = getValueByKey(values, "SSO_ACCESS_TOKEN");
        userInfo.idToken = getValueByKey(values, "SSO_ID_TOKEN");
        userInfo.accountType = getValueByKey(values, "ACCOUNT_TYPE");
        if (values.containsKey("USER_REMOVED_FLAG")) {
            Log.e("KY", "Tguard : " + values.get("USER_REMOVED_FLAG"));
            Log.e("KY", "Tguard : " + values.get("USER_REMOVED_FLAG"));
            // USER_REMOVED_FLAG must hold a Boolean; when it is absent, userRemoved keeps its
            // default.
            userInfo.userRemoved = (Boolean) values.get("USER_REMOVED_FLAG");
        }
        String authMethod = getValueByKey(values, "AUTH_METHOD");
        String authType = getValueByKey(values, "AUTH_TYPE");
        // Both AUTH_METHOD and AUTH_TYPE are required; without either one, update returns 0 and
        // saves nothing.
        if (authMethod == null || authType == null) {
            LogUtil.LogMe(TAG + "Auth method or auth type is missing");
            return 0; // integer value representing the failure
        }
        // valueOf needs the exact name of an enum constant; any other text throws
        // IllegalArgumentException before saveUserInfo runs.
        userInfo.authMethod = UserInfo.AuthMethod.valueOf(authMethod);
        userInfo.authType = UserInfo.AuthType.valueOf(authType);
        getSSOSharedPrefenceManager().saveUserInfo(userInfo);

        LogUtil.LogMe(TAG + "Finishing the update method");
        // Returns 1 for the one saved user; the uri and selection arguments play no part.
        return 1; // return integer value representing success
    }

    private String getValueByKey(ContentValues values, String key) {
        return values.containsKey(key) ? (String) values.get(key) : null;
    }

    public UserInfoStore getSSOSharedPrefenceManager() {
        if (ssoSharedPrefenceManager == null) {
            ssoSharedPrefenceManager = new UserInfoStore();
        }
        return ssoSharedPrefenceManager;
    }
}
