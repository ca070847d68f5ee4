package com.att.astb.lib.sso;


import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.sso.model.UserInfo;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles persistent storage, retrieval, insertion and updating for {@link UserInfo}
 * entities
 */
public final class UserInfoStore {

    /**
     * Key for the stored user list in both the plain and the encrypted preferences, e.g.
     * "SHARED_PREF_SSONATIVEAPP_1.0.22", since AuthMethod.toString() returns the label.
     */
    public String prefKey;

    /**
     * Moves a user list left in plain preferences into encrypted preferences, then clears an older
     * key from both. SdkLoginInitializer.appContext must be set, because the next line runs
     * outside the try.
     */
    public UserInfoStore() {
        prefKey = String.format("SHARED_PREF_%s_%s", UserInfo.AuthMethod.SSONATIVEAPP, "1.0.22");
        SharedPreferences nonEncrypted = SdkLoginInitializer.appContext.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE);
        try {
            //Migrating old app users
            String userInfoJsonStr = nonEncrypted.getString(prefKey, null);
            // Migration runs only while the plain entry still exists. The entry is removed once it
            // is written to encrypted prefs, so later constructions skip this block.
            if (!TextUtils.isEmpty(userInfoJsonStr)) {
                Context ctx = SdkLoginInitializer.appContext;
                // add in encrypted prefs
                if (!TextUtils.isEmpty(userInfoJsonStr)) {
                    if (!"".equals(userInfoJsonStr) && userInfoJsonStr != null) {
                        // The legacy value may itself be encrypted. When decrypt returns null, the
                        // raw string is stored unchanged.
                        String decryptedJson = SdkLoginInitializer.oAuthContext
                                .getSecurityProvider(ctx)
                                .decrypt(userInfoJsonStr, ctx);

                        if (decryptedJson != null) {
                            userInfoJsonStr = decryptedJson;
                        }
                    }

                    EncryptedSharedPreferences encryptedPrefs = getEncryptedPrefs();
                    if (encryptedPrefs != null) {
                        encryptedPrefs.edit()
                                .putString(prefKey, userInfoJsonStr)
                                .apply();
                        // remove previous entry
                        nonEncrypted.edit().remove(prefKey).apply();
                    }
                }
            }
            // cleanup old prefs
            String oldKey = String.format("SHARED_PREF_%s_%s",
                    "BuildListUsers",
                    "1.0.22");
            // Resolves to "SHARED_PREF_BuildListUsers_1.0.22" and is removed on every
            // construction. Removing an absent key has no effect.
            nonEncrypted.edit()
                    .remove(oldKey)
                    .apply();

            EncryptedSharedPreferences encryptedPrefs = getEncryptedPrefs();
            if (encryptedPrefs != null) {
                encryptedPrefs.edit()
                        .remove(oldKey)
                        .apply();
            }
            /* End Migrating old app users */
        } catch (Exception e) {
            // Any migration failure is only logged, and the store is still usable. A plain entry
            // not yet migrated is kept for the next construction.
            LogUtil.LogMe(e.getMessage());
        }
    }

    /**
     * Returns null when no app context is set. Callers treat null as nothing stored and skip their
     * writes.
     */
    public static EncryptedSharedPreferences getEncryptedPrefs() {
        Context ctx = SdkLoginInitializer.appContext;
        if (ctx != null) {
            return SystemUtil.getEncryptedPreferences("attsdk_default");
        }
        return null;
    }

    /**
     * Saves this user to the existing stored user collection.
     *
     */
    public final void saveUserInfo(UserInfo userInfo) {
        try {
            ArrayList<UserInfo> userList = loadUserList();

            boolean deleteUser = false;
            UserInfo userToDelete = null;
            for (UserInfo user : userList) {

                // getUserId maps null to "", so two users with null ids count as the same user.
                if (user.getUserId().equals(userInfo.getUserId())) {
                    // make non - null to compare accountType
                    String temAccountType = user.accountType == null ? "" : user.accountType;
                    String newUserAccountType = userInfo.accountType == null ? "" : userInfo.accountType;
                    if (temAccountType.equals(newUserAccountType)) {
                        deleteUser = true;
                        // If several entries match, only the last match found is removed.
                        userToDelete = user;
                    }

                }
            }
            if (deleteUser && userToDelete != null) {
                userList.remove(userToDelete);
            }

            //add user to end of list
            userList.add(userInfo);
            saveUserList(userList);
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no signal.
            LogUtil.LogMe(new StringBuilder("SSOSharedPrefenceManager - SSO saveUserInfo error: ").append(e.getMessage()).toString());
        }
    }

    /**
     * Updates information for a user stored in the user collection.
     *
     */
    public final void updateUserAfterLogout(final String userId) {

        ArrayList<UserInfo> userList = loadUserList();
        if (userList.size() == 0) return;

        UserInfo userToDelete = null;

        for (UserInfo temp : userList) {
            String tempUserId = temp.getUserId();
            LogUtil.LogMe("SSOSharedPrefenceManager - updateUserAfterLogout userId : " + userId + ", tempUserId : " + tempUserId);

            if (tempUserId.equals(userId)) {
                userToDelete = temp;
                // The break must follow this remove. Going on with the for-each after changing the
                // list would throw ConcurrentModificationException.
                userList.remove(temp);
                break;
            }
        }

        if (userToDelete != null) {
            userToDelete.userRemoved = true;
            userToDelete.accessToken = "";
            userToDelete.refreshToken = "";
            userToDelete.idToken = "";
            userToDelete.friendlyAppName = "";

        }

        userList.add(userToDelete);
        saveUserList(userList);
    }

    /**
     * Loads the existing user collection from SharedPreferences.
     *
     * @return a list of users.
     */
    public final ArrayList<UserInfo> loadUserList() {

        ArrayList<UserInfo> userList = new ArrayList<>();
        try {
            String strPrev = null;
            EncryptedSharedPreferences encryptedPrefs = getEncryptedPrefs();
            if (encryptedPrefs != null) {
                strPrev = encryptedPrefs.getString(prefKey, null);
            }
            if (!TextUtils.isEmpty(strPrev)) {

                ArrayList<UserInfo> tempUserList = new ArrayList<>();
                if (!strPrev.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(strPrev);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // A non-object element throws here.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String userInfoJson = jsonObject.toString();
                        UserInfo userInfo = UserInfo.fromJson(userInfoJson);
                        if (userInfo != null) {
                            tempUserList.add(userInfo);
                        }
                    }
                }
                // The list is assigned only after every element has parsed, so one bad entry gives
                // an empty result rather than a partial one.
                userList = tempUserList;
            }
        } catch (Exception e) {
            LogUtil.LogMe(e.getMessage());

            // The stored data can no longer be decrypted, so the preference file is dropped.
            if (e instanceof SecurityException) {
                SdkLoginInitializer.appContext.deleteSharedPreferences("attsdk_default");
            }

        }
        return userList;
    }


    /**
     * Saves the collection of users to the encrypted SharedPreferences.
     *
     * @param userList the collection of users
     */
    public final void saveUserList(ArrayList<UserInfo> userList) {

        try {
            JSONArray jsonArray = new JSONArray();
            for (UserInfo tempUserInfo : userList) {
                JSONObject jsonObject = new JSONObject(tempUserInfo.toJson());
                jsonArray.put(jsonObject);

                LogUtil.LogMe("SSOSharedPrefenceManager - updatedUserInfo is : userId :" + tempUserInfo.getUserId());
            }
            EncryptedSharedPreferences encryptedPrefs = getEncryptedPrefs();
            if (encryptedPrefs != null) {
                encryptedPrefs.edit()
                        .putString(prefKey, jsonArray.toString())
                        .apply();
            }
        } catch (Exception e) {
            // ignored
        }
    }

}
