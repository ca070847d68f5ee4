/*
 * Handles a successful service info response. It parses the text as JSON, removes server-deleted
 * users from local storage and from the given list, and then stores each remaining user's service
 * info. userInfoList is changed in place, so the caller sees the removals, and
 * setTempServiceInfoHolder records the info on each matching entry. Whatever happens while
 * parsing, the result is posted through the Handler as a UserListResponseTask carrying the
 * callback, the list and the raw response text.
 */
package com.att.astb.lib.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.login.UserListResponseTask;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.dalvarel.YesHttp.core.TextResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserServiceInfoResponseHandler extends TextResponseHandler {

    /**
     * When true, any deletedIDs array in the response is ignored and no user is removed.
     */
    public final boolean ignoreDeleted;
    public final List<userLogonInfo> userInfoList;
    public final boolean skipTokenSave;
    public final Handler handler;
    public final UserServiceInfoFetcher.UserServiceInfoCallback callback;

    public UserServiceInfoResponseHandler(boolean ignoreDeleted, List<userLogonInfo> userInfoList, boolean skipTokenSave, Handler handler, UserServiceInfoFetcher.UserServiceInfoCallback callback) {
        this.ignoreDeleted = ignoreDeleted;
        this.userInfoList = userInfoList;
        this.skipTokenSave = skipTokenSave;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void responseMe(String response) {
        try {
            LogUtil.LogMe("UserServiceInfoHelper success");
            JSONObject jsonObject = new JSONObject(response);

            if (!ignoreDeleted && jsonObject.has("deletedIDs")) {

                JSONArray deletedIds = jsonObject.getJSONArray("deletedIDs");
                if (deletedIds != null && deletedIds.length() > 0) {
                    for (int i = 0; i < deletedIds.length(); i++) {
                        // Each deleted ID is resolved through SystemUtil.findMatchingUserId; an
                        // empty result means no local user matches, so nothing is removed for it.
                        String matchedUserId = SystemUtil.findMatchingUserId(deletedIds.getString(i));
                        if (!TextUtils.isEmpty(matchedUserId)) {
                            SystemUtil.removeUser(matchedUserId);
                            for (userLogonInfo logonInfo :
                                    userInfoList) {
                                if (!TextUtils.isEmpty(logonInfo.getUserid()) && logonInfo.getUserid().equalsIgnoreCase(matchedUserId)) {
                                    // Only the first entry whose ID matches, ignoring case, is
                                    // removed. The break leaves the loop right after remove, so
                                    // the iterator never steps over the changed list.
                                    userInfoList.remove(logonInfo);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (!skipTokenSave) {
                Context context = SdkLoginInitializer.appContext;
                for (userLogonInfo logonInfo :
                        userInfoList) {
                    // The response keys service info by the user's refresh token, so a user with
                    // no token, or whose token is not a key, is left unchanged.
                    if (!TextUtils.isEmpty(logonInfo.getTempRefreshTokenHolder()) && jsonObject.has(logonInfo.getTempRefreshTokenHolder())) {
                        String serviceInfo = jsonObject.getJSONObject(logonInfo.getTempRefreshTokenHolder()).toString();
                        SharedPreferences sharedPreferences = SystemUtil.getUserPreferences(logonInfo.getUserid());
                        // Storage is written only when the user's preferences exist and already
                        // hold a non-empty "userid"; the in-memory holder below is set in either
                        // case.
                        if (sharedPreferences != null && !TextUtils.isEmpty(sharedPreferences.getString("userid", null))) {
                            // EncryptedSharedPreferences encrypts on its own, so the text is
                            // stored as is. Plain preferences get it encrypted through the OAuth
                            // context's security provider, except that an empty string is stored
                            // unencrypted.
                            if (sharedPreferences instanceof EncryptedSharedPreferences) {
                                sharedPreferences.edit().putString("haloCServiceInfo", serviceInfo).apply();
                            } else {
                                sharedPreferences.edit().putString("haloCServiceInfo",
                                        !"".equals(serviceInfo) && serviceInfo != null
                                                ? SdkLoginInitializer.oAuthContext.getSecurityProvider(context).encrypt(serviceInfo, context)
                                                : serviceInfo).apply();
                            }
                        }

                        logonInfo.setTempServiceInfoHolder(serviceInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a body that is not JSON, is only logged. Entries already
            // removed or updated stay that way, and the post below still runs.
            LogUtil.LogMe(new StringBuilder("UserServiceInfoHelper exception: ").append(e.getMessage()).toString());

        }
        // The task runs on the Handler's thread, which UserServiceInfoFetcher sets to the main
        // looper.
        handler.post(new UserListResponseTask(callback, userInfoList, response));
    }

}
