package com.att.astb.lib.login;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.security.crypto.EncryptedSharedPreferences;

import com.att.astb.lib.authentication.AuthenticationFlow;
import com.att.astb.lib.authentication.DeviceAuthManager;
import com.att.astb.lib.comm.util.beans.AuthenticationRequest;
import com.att.astb.lib.comm.util.beans.MigrationResponse;
import com.att.astb.lib.comm.util.beans.TokenMigrationBean;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.AuthenticationResponse;
import com.att.astb.lib.comm.util.handler.ConfigButtonClickListener;
import com.att.astb.lib.comm.util.handler.SDKTokenResponser;
import com.att.astb.lib.comm.util.handler.SeamlessMigrationResponse;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.Constants;
import com.att.astb.lib.constants.HaloCSDKInvokerID;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.exceptions.SDKError;
import com.att.astb.lib.login.biometric.BiometricHelper;
import com.att.astb.lib.services.ErrorCode2001Predicate;
import com.att.astb.lib.services.SuccessStatusPredicate;
import com.att.astb.lib.services.ServiceCallbackRunnable;
import com.att.astb.lib.services.TokenMigrationHelper;
import com.att.astb.lib.services.TokenMigrationTask;
import com.att.astb.lib.services.UserServiceInfoFetcher;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.ui.LoginActivity;
import com.att.astb.lib.ui.LoginSavedSelectionActivity;
import com.att.astb.lib.ui.ReloginUI;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.ConsumerSdkConfig;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SecurityCompatHelper;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.common.beans.XEnv;
import com.att.halox.common.utils.XEnvManager;
import com.att.astb.lib.util.ErrorTextProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * This class used to support user authentication, Authn related context,
 * during authentication we interacting with SDK from this class.
 */
public final class AuthnContext {

    private static final String TAG = "AuthnContext";
    private static volatile AuthnContext authnContext = null;
    private ConfigButtonClickListener configButtonClickListener;

    /**
     * Background half of acquireAllUsers(listener). Only a multiple id client gets users. Any
     * other invoker, a missing context or config, or no saved users gives the callback null, never
     * an empty list.
     */
    void postAcquireAllUsers(Handler handler, FetchListOfUsersListener callback) {
        ArrayList<userLogonInfo> userInfo = null;

        if ((SdkLoginInitializer.appContext != null)
                && (SdkLoginInitializer.sdkConfig != null)
                && (SdkLoginInitializer.sdkConfig.getCurrentInvokerID() != null)
                && (SdkLoginInitializer.sdkConfig.getCurrentInvokerID()
                == HaloCSDKInvokerID.MULTIPLE_ID_CLIENT)) {
            userInfo = SystemUtil.getLoggedInUsers();
        }

        if (userInfo != null && userInfo.size() > 0) {
            // Service info is fetched first. The result then goes back to the handler thread
            // before the tokens are cleared and the list is handed over.
            UserServiceInfoFetcher.fetchUserServiceInfo(userInfo,
                    true,
                    false,
                    new UserInfoCallback(this, handler, callback));
        } else {
            handler.post(() -> notifyEmptyUserList(callback));
        }
    }

    private void UserListResponseTask(FetchListOfUsersListener callback, List<userLogonInfo> listOfUsers) {
        callback.onResponse(removeSensitiveDataFromUserInfoList(listOfUsers));
    }

    /**
     * Takes the service info fetched for the saved users and posts the list, without tokens, to
     * the listener on the handler's thread.
     */
    static final class UserInfoCallback implements UserServiceInfoFetcher.UserServiceInfoCallback {
        final AuthnContext authnContext;
        final Handler handler;
        final FetchListOfUsersListener listener;

        UserInfoCallback(AuthnContext authnContext, Handler handler, FetchListOfUsersListener listener) {
            this.authnContext = authnContext;
            this.handler = handler;
            this.listener = listener;
        }

        @Override
        public void onResponse(List<userLogonInfo> userInfoList, String serviceHeader) {
            handler.post(new UserListResponseTask(this, listener, userInfoList));
        }
    }

    static void notifyEmptyUserList(FetchListOfUsersListener callback) {
        callback.onResponse(null);
    }

    /**
     * Remove the tokens from memory so that can't be retrieved via memory dump
     *
     * @param listOfUsers List of userLogonInfo
     * @return List of userLogonInfo
     */
    final List<userLogonInfo> removeSensitiveDataFromUserInfoList(List<userLogonInfo> listOfUsers) {
        // The objects are changed in place, so anything else holding the same userLogonInfo
        // instances also sees empty tokens afterwards. Null or empty input is returned unchanged.
        if (listOfUsers != null && listOfUsers.size() > 0) {
            for (userLogonInfo user : listOfUsers) {
                // Both the top-level id token and the nested token object are blanked. A null
                // nested token is skipped.
                user.setId_token("");
                user.setTempRefreshTokenHolder("");
                if (user.getToken() != null) {
                    user.getToken().setId_token("");
                    user.getToken().setRefresh_token("");
                }
            }
        }
        return listOfUsers;
    }

    /**
     * Remove the tokens from memory so that can't be retrieved via memory dump
     *
     * @param userInfo userLogonInfo object
     * @return userLogonInfoo object
     */
    private userLogonInfo removeSensitiveDataFromUserInfo(userLogonInfo userInfo) {
        // Same clearing as the list version, done in place. Null comes back as null.
        if (userInfo != null) {
            userInfo.setId_token("");
            userInfo.setTempRefreshTokenHolder("");
            if (userInfo.getToken() != null) {
                userInfo.getToken().setId_token("");
                userInfo.getToken().setRefresh_token("");
            }
        }
        return userInfo;
    }

    static void notifyInitialized(InitializationListener listener) {
        listener.onComplete();
    }

    /**
     * This method is used to get the instance for AuthnContext.
     *
     * @return AuthnContext
     */
    public static synchronized AuthnContext getAuthnContext(Context context) {
        // Only an Application context is accepted. It replaces SdkLoginInitializer.appContext on
        // every call, even when the instance already exists. Synchronized so two threads can't
        // build two instances.
        if (context == null) {
            throw new IllegalArgumentException("app context is null");
        }
        if (context instanceof Application) {
            SdkLoginInitializer.appContext = context;

            if (authnContext == null) {
                // The constructor reads the screen through appContext, so appContext has to be
                // assigned above first.
                authnContext = new AuthnContext();
            }
            return authnContext;
        } else {
            throw new IllegalArgumentException("context object must be application context");
        }
    }

    private AuthnContext() {
        setupVars();
    }


    /**
     * This method stores the screen size and density in VariableKeeper.
     */
    private void setupVars() {
        if (SdkLoginInitializer.appContext != null) {
            // Any failure leaves the VariableKeeper screen values as they were.
            try {
                WindowManager wm = (WindowManager) SdkLoginInitializer.appContext.
                        getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                VariableKeeper.density = metrics.density;
                int pWidth = metrics.widthPixels;
                int pHeight = metrics.heightPixels;
                VariableKeeper.screenResolution = pWidth * pHeight;
                // Width is always stored as the shorter side and height as the longer side,
                // whatever the orientation. Example: a 2400 x 1080 landscape display gives
                // screenResolution 2592000, screenWidthPixel 1080 and screenHeightPixel 2400.
                if (pWidth > pHeight) {
                    VariableKeeper.screenWidthPixel = pHeight;
                    pHeight = pWidth;
                } else {
                    VariableKeeper.screenWidthPixel = pWidth;
                }
                VariableKeeper.screenHeightPixel = pHeight;
                VariableKeeper.screenWidthDip = SystemUtil.pxToDp(SdkLoginInitializer.appContext, VariableKeeper.screenWidthPixel);
                VariableKeeper.screenHeightDip = SystemUtil.pxToDp(SdkLoginInitializer.appContext, VariableKeeper.screenHeightPixel);
                LogUtil.LogMe("screenResolution:" + VariableKeeper.screenResolution + ",density:"
                        + VariableKeeper.density + ",screenWidthPixel:" + VariableKeeper.screenWidthPixel
                        + ",screenHeightPixel:" + VariableKeeper.screenHeightPixel + ",screenWidthDip:"
                        + VariableKeeper.screenWidthDip + ",screenHeightDip:"
                        + VariableKeeper.screenHeightDip + ",xdpi:" + metrics.xdpi
                        + ",ydpi:" + metrics.ydpi);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Gets current UserInformation.
     *
     * @return current user info
     */
    private userLogonInfo getInfoForLastLoginId() {
        // The last login id is stored encrypted and goes through findMatchingUserId before the
        // lookup. Any step that comes back empty yields null.
        userLogonInfo userInfo = null;
        //get the user information from user preferences.
        try {
            EncryptedSharedPreferences encryptedPreferences = SystemUtil.getEncryptedPreferences("attsdk_default");

            if (encryptedPreferences != null) {
                String lastModifiedUser = encryptedPreferences.getString("thelastloginuserid", null);

                if (!TextUtils.isEmpty(lastModifiedUser)) {
                    String matchedUserId = SystemUtil.findMatchingUserId(lastModifiedUser);
                    if (!TextUtils.isEmpty(matchedUserId)) {
                        userInfo = SystemUtil.getUserLogonInfo(matchedUserId);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.LogMe(e.getMessage());
            // On a SecurityException the whole attsdk_default file is deleted, which drops the
            // saved user id set as well as the last login id. Other exceptions are only logged.
            if (e instanceof SecurityException) {
                SdkLoginInitializer.appContext.deleteSharedPreferences("attsdk_default");
            }
        }
        return userInfo;
    }


    /**
     * This method returns the UserInfo for most recently saved user.
     *
     * @param responseCallback          FetchUserInfoListener
     * @param uuidAuthenticatedListener ShapeSecurity
     */
    public void GetMostRecentUserInfo(FetchUserInfoListener responseCallback, ShapeSecurity uuidAuthenticatedListener) {
        if (SdkLoginInitializer.appContext != null) {
            userLogonInfo userInfo = getInfoForLastLoginId();

            // Only a user saved under the current client id is returned. A null client id counts
            // as a mismatch here.
            if (userInfo != null && userInfo.getClientID() != null
                    && userInfo.getClientID().equals(VariableKeeper.currentClientID)) {
                List<userLogonInfo> userList = new ArrayList<>();
                userList.add(userInfo);
                UserServiceInfoFetcher.fetchUserServiceInfo(userList, true,
                        false, new UserServiceInfoFetcher.UserServiceInfoCallback() {
                            @Override
                            public void onResponse(List<userLogonInfo> userList, String serviceResponse) {
                                // Only the first entry of the fetched list is passed on, with its
                                // tokens cleared.
                                if (userList != null && userList.size() > 0) {
                                    responseCallback.onSucess(removeSensitiveDataFromUserInfo(userList.get(0)));
                                } else {
                                    responseCallback.onSucess(null);
                                }
                            }
                        });
            } else {
                responseCallback.onSucess(null);
            }
        } else {
            responseCallback.onSucess(null);
        }
    }

    /**
     * Release all resources used by SDK.
     */
    public void DestroySDK() {
        // Clears the OAuth context, the config and the shared instance. appContext is kept, and
        // the next getAuthnContext call builds a fresh instance.
        if (SdkLoginInitializer.oAuthContext != null) {
            SdkLoginInitializer.oAuthContext.destroyOAuthContext();
            SdkLoginInitializer.oAuthContext = null;
        }
        SdkLoginInitializer.sdkConfig = null;
        authnContext = null;
    }

    /**
     * Returns the UserInfo for most recently saved user. Use callback FetchUserInfoListener.
     */
    public void GetMostRecentUserInfo(FetchUserInfoListener responListener) {
        GetMostRecentUserInfo(responListener, null);
    }

    /*
     * Get User Info for requested user by user id.
     *
     * @param  user id
     * @return UserInfo
     */
    public userLogonInfo GetUserInfo(String userId) {
        return GetUserInfo(userId, null);
    }

    /**
     * Get User Info for requested user by user id.
     *
     * @param userId
     * @return UserInfo
     */
    public userLogonInfo GetUserInfo(String userId, ShapeSecurity uuidAuthenticatedListener) {
        userLogonInfo userInfo = null;
        // An empty id returns null before any lookup or logging. Without a context, null is
        // returned and nothing is logged.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (SdkLoginInitializer.appContext != null) {
            String matchedUserId = SystemUtil.findMatchingUserId(userId);
            if (!TextUtils.isEmpty(matchedUserId)) {
                userInfo = SystemUtil.getUserLogonInfo(matchedUserId);
                // Unlike the listener overload, a user with a null client id is returned here.
                // Only a different client id is treated as not found.
                if (userInfo != null && userInfo.getClientID() != null && !userInfo.getClientID().equals(VariableKeeper.currentClientID)) {
                    userInfo = null;
                }

                if (userInfo == null) {
                    // The id matched but gave no usable record, so "NA" is logged. When nothing
                    // matches at all, 205.7 is logged below.
                    ClientLogSender.sendErrorLog("", "",
                            "USER_NOT_FOUND_ERROR",
                            userId,
                            "NA",
                            "",
                            "SDK_FAILURE");
                }
            } else {
                ClientLogSender.sendErrorLog("", "",
                        "USER_NOT_FOUND_ERROR",
                        userId,
                        "205.7",
                        ErrorTextProvider.getErrorDescription("205.7"),
                        "SDK_FAILURE"
                );
            }
        }
        return removeSensitiveDataFromUserInfo(userInfo);
    }

    /**
     * Get User Info for requested user by user id.
     *
     * @param userId
     * @param fetchUserInfoListener
     */
    public void GetUserInfo(String userId, FetchUserInfoListener fetchUserInfoListener, ShapeSecurity uuidAuthenticatedListener) {
        userLogonInfo userInfo = null;
        // An empty id or a missing context answers null at once, without an error log.
        if (TextUtils.isEmpty(userId)
                || SdkLoginInitializer.appContext == null) {
            fetchUserInfoListener.onSucess(null);
            return;
        }

        String matchedUserId = SystemUtil.findMatchingUserId(userId);
        if (!TextUtils.isEmpty(matchedUserId)) {
            userInfo = SystemUtil.getUserLogonInfo(matchedUserId);
            // Here a null client id is rejected too, unlike the synchronous overload.
            if (userInfo != null && userInfo.getClientID() != null && userInfo.getClientID().equals(VariableKeeper.currentClientID)) {
                List<userLogonInfo> userList = new ArrayList<>();
                userList.add(userInfo);
                UserServiceInfoFetcher.fetchUserServiceInfo(userList, true, false, new UserServiceInfoFetcher.UserServiceInfoCallback() {
                    @Override
                    public void onResponse(List<userLogonInfo> userList, String serviceResponse) {
                        if (userList != null && userList.size() > 0) {
                            fetchUserInfoListener.onSucess(removeSensitiveDataFromUserInfo(userList.get(0)));
                        } else {
                            fetchUserInfoListener.onSucess(null);
                        }
                    }
                });
            } else {
                // The listener is answered before the error log is sent.
                fetchUserInfoListener.onSucess(null);
                ClientLogSender.sendErrorLog("", "",
                        "USER_NOT_FOUND_ERROR", userId, "NA", "",
                        "SDK_FAILURE");
            }
        } else {
            fetchUserInfoListener.onSucess(null);
            ClientLogSender.sendErrorLog("", "",
                    "USER_NOT_FOUND_ERROR", userId, "205.7",
                    ErrorTextProvider.getErrorDescription("205.7"),
                    "SDK_FAILURE");
        }
    }

    /**
     * Returns all saved users of a multiple id client, without their tokens.
     *
     * @return list of users, or null
     */
    public List<userLogonInfo> acquireAllUsers() {
        ArrayList<userLogonInfo> userInfo = null;
        // Same rule as postAcquireAllUsers, run on the calling thread. Null is returned when the
        // invoker isn't a multiple id client.
        if ((SdkLoginInitializer.appContext != null)
                && (SdkLoginInitializer.sdkConfig != null)
                && (SdkLoginInitializer.sdkConfig.getCurrentInvokerID() != null)
                && (SdkLoginInitializer.sdkConfig.getCurrentInvokerID()
                == HaloCSDKInvokerID.MULTIPLE_ID_CLIENT)) {
            userInfo = SystemUtil.getLoggedInUsers();
        }
        return removeSensitiveDataFromUserInfoList(userInfo);
    }

    /**
     * Fetches all saved users in the background and passes them to the listener on the main thread.
     *
     * @param listener FetchListOfUsersListener
     */
    public void acquireAllUsers(FetchListOfUsersListener listener) {
        // Each call creates a new single-thread executor. The listener always runs on the main
        // thread.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> postAcquireAllUsers(mainHandler, listener));
    }

    /**
     * This will perform authentication.
     *
     * @param isUserRemoved     if true, user is droped
     * @param sdkTokenResponser TokenResponser
     */
    public void acquireUserAuthnContext(SDKTokenResponser sdkTokenResponser, boolean isUserRemoved) {
        acquireUserAuthnContext(sdkTokenResponser, isUserRemoved, null);
    }

    /**
     * This will perform authentication.
     *
     * @param isUserRemoved     if true, user is droped
     * @param sdkTokenResponser TokenResponser
     */
    public void acquireUserAuthnContext(SDKTokenResponser sdkTokenResponser, boolean isUserRemoved, ShapeSecurity uuidAuthenticatedListener) {
        // Clears the switch-user and force-login flags left by an earlier performSwitchUser and
        // starts a fresh registeredItems set.
        VariableKeeper.sdkTokenResponser = sdkTokenResponser;
        VariableKeeper.isSwitchUserAction = false;
        VariableKeeper.isForceLoginUser = false;
        VariableKeeper.isUserRemoved = isUserRemoved;
        SdkLoginInitializer.registeredItems = new HashSet<>();
        if (SdkLoginInitializer.appContext != null) {
            ConsumerSdkConfig config = SdkLoginInitializer.sdkConfig;
            // Precedence: configured authentication methods first. Next comes the saved-user
            // picker, for a multiple id client with stored ids. Otherwise the user id and password
            // screen opens.
            if (SdkLoginInitializer.authenticationMethods != null && !SdkLoginInitializer.authenticationMethods.isEmpty()) {
                AuthenticationFlow.startAuthentication(SdkLoginInitializer.appContext, uuidAuthenticatedListener);
            } else {
                //account picker
                Set<String> userIdset = SystemUtil.getStoredUserIdSet();
                if ((userIdset != null) && (userIdset.size() > 0) && (config.getCurrentInvokerID() == HaloCSDKInvokerID.MULTIPLE_ID_CLIENT)) {
                    LoginSavedSelectionActivity.startFromAppContext(uuidAuthenticatedListener);
                } else {
                    //account editor
                    // No callback: LoginActivity then hands the token to SystemUtil.onTokenReceived.
                    Log.d("com.att.astb.lib.authentication.f", "UserID password Auth Model");
                    LoginActivity.startMe(SdkLoginInitializer.appContext,
                            null, false, false, false, false, false, false, null,
                            false, null, uuidAuthenticatedListener);
                }

            }
        } else {
            SystemUtil.sendErrorResponse("1001", "Context object is null");
        }
    }

    /**
     * This will perform user and services relogin.
     *
     * @param showServices       passed on to ReloginUI.showReAuthOrDoUpdate
     * @param sdkTokenResponser TokenResponser
     */
    public void authAuthRelogin(boolean showServices, boolean unUsed, SDKTokenResponser sdkTokenResponser) {
        authAuthRelogin(showServices, unUsed, sdkTokenResponser, null);
    }

    /**
     * This will perform user and services relogin.
     *
     * @param showServices      passed on to ReloginUI.showReAuthOrDoUpdate
     * @param sdkTokenResponser TokenResponser
     */
    public void authAuthRelogin(boolean showServices, boolean unUsed, SDKTokenResponser sdkTokenResponser, ShapeSecurity uuidAuthenticatedListener) {
        // The responder is stored before the lookup. The relogin UI is started from
        // ReloginCallback only when the most recent user has a token.
        VariableKeeper.sdkTokenResponser = sdkTokenResponser;
        if (SdkLoginInitializer.appContext != null) {
            GetMostRecentUserInfo(new ReloginCallback(showServices, uuidAuthenticatedListener), uuidAuthenticatedListener);
        } else {
            SystemUtil.sendErrorResponse("1001", "Context object is null");
        }
    }

    /**
     * This will perform user and services relogin profile for specified user id
     *
     * @param userId             user id
     * @param showServices       passed on to ReloginUI.showReAuthOrDoUpdate
     * @param sdkTokenResponser TokenResponser
     */
    public void authAuthRelogin(boolean showServices, boolean unUsed, String userId, SDKTokenResponser sdkTokenResponser) {
        authAuthRelogin(showServices, unUsed, userId, sdkTokenResponser, null);
    }

    /**
     * This will perform user and services relogin.
     *
     * @param showServices      passed on to ReloginUI.showReAuthOrDoUpdate
     * @param userId            user id
     * @param sdkTokenResponser TokenResponser
     */
    public void authAuthRelogin(boolean showServices, boolean unUsed, String userId, SDKTokenResponser sdkTokenResponser, ShapeSecurity uuidAuthenticatedListener) {
        VariableKeeper.sdkTokenResponser = sdkTokenResponser;
        if (SdkLoginInitializer.appContext != null) {
            // The given id is mapped to the stored one, and the stored id is what goes into
            // VariableKeeper.userID.
            String matchedUserId = SystemUtil.findMatchingUserId(userId);
            if (!TextUtils.isEmpty(matchedUserId)) {
                userLogonInfo userInfo = SystemUtil.getUserLogonInfo(matchedUserId);
                // A matched id with no stored record, or with a null client id, still reaches the
                // relogin UI. Only a record saved under another client id falls through to 201.9.
                if (userInfo == null || userInfo.getClientID() == null || userInfo.getClientID().equals(VariableKeeper.currentClientID)) {
                    VariableKeeper.userID = matchedUserId;
                    ReloginUI.showReAuthOrDoUpdate(showServices, uuidAuthenticatedListener);
                    return;
                }
            }
            SystemUtil.sendErrorResponse("201.9", ErrorTextProvider.getErrorMessage("201.9"));
            ClientLogSender.sendErrorLog("", "",
                    "USER_NOT_FOUND_ERROR",
                    userId,
                    "201.9",
                    ErrorTextProvider.getErrorDescription("201.9"),
                    "SDK_FAILURE");
        } else {
            SystemUtil.sendErrorResponse("1001", "Context object is null");
        }
    }

    /**
     * Adds the id to the stored set and writes the whole set back. An id already present is left
     * alone. Without encrypted preferences the change is not saved.
     */
    private void addNewUserID(String newID) {
        if (SdkLoginInitializer.appContext != null) {
            Set<String> userids = SystemUtil.getStoredUserIdSet();
            if (!userids.contains(newID)) {
                userids.add(newID);
                EncryptedSharedPreferences encryptedSharedPreferences = SystemUtil.getEncryptedPreferences("attsdk_default");
                if (encryptedSharedPreferences == null) return;
                SharedPreferences.Editor editor = encryptedSharedPreferences.edit();
                editor.putStringSet("attsdk_userIDset", userids);
                editor.apply();
                LogUtil.LogMe("add new user :" + newID + " into user id set successfully....");
            } else {
                LogUtil.LogMe(" user :" + newID + " is already there int the sharedpreferences file....");
            }
        }
    }

    /**
     * Works only for a multiple id client. The new id is added only after the old one was removed.
     * Both ids are trimmed, so neither may be null.
     */
    public void userIDUpdateHandler(String oldID, String newID, String oldClientID) {
        if (VariableKeeper.currentInvoker != null) {
            if (HaloCSDKInvokerID.MULTIPLE_ID_CLIENT.equals(VariableKeeper.currentInvoker)) {
                if (SystemUtil.removeUser(oldID.trim())) {
                    this.addNewUserID(newID.trim());
                }
            } else {
                Log.d(AuthnContext.class.getCanonicalName(), "This API is only available for myExampleApp.");
            }
        } else {
            Log.d(AuthnContext.class.getCanonicalName(), "Invalid invokerID");
        }
    }

    /**
     * initiate user logout.
     *
     * @param userId userId
     */
    public void initiateUserLogout(String userId) {
        initiateUserLogout(userId, null);
    }

    /**
     * initiate user logout.
     *
     * @param userId user Id
     */
    public void initiateUserLogout(String userId, ShapeSecurity uuidAuthenticatedListener) {
        SystemUtil.logoutUser(userId, uuidAuthenticatedListener);
    }

    /**
     * Checks the number of saved users with Keep Me Signed In enabled.
     *
     * @return userLogonInfo of the only such user, or null.
     */
    public userLogonInfo checkIfSingleSavedUser() {
        // Returns a user only when exactly one stored id has KeepMeSignedIn set. Example: ids a, b
        // and c with the flag set only on b returns b. Zero or two or more flagged ids return
        // null.
        userLogonInfo userInfo = null;
        if (SdkLoginInitializer.appContext != null) {
            int savedUserCount = 0;
            String userId = "";
            Set<String> userIDs = SystemUtil.getStoredUserIdSet();
            if ((userIDs != null) && (userIDs.size() > 0)) {
                for (String key : userIDs) {
                    SharedPreferences userPref = SystemUtil.getUserPreferences(key);
                    if ((userPref != null) && (userPref.getBoolean("KeepMeSignedIn", false))) {
                        savedUserCount++;
                        userId = key;
                    }
                }
            }
            if (savedUserCount == 1) {
                userInfo = SystemUtil.getUserLogonInfo(userId);
            }
        }
        return removeSensitiveDataFromUserInfo(userInfo);
    }

    /**
     * initiate all users logout
     */
    public void initiateUserLogout() {
        SystemUtil.logoutAllUsers(null);
    }

    /**
     * initiate all users logout
     */
    public void initiateUserLogout(ShapeSecurity uuidAuthenticatedListener) {
        SystemUtil.logoutAllUsers(uuidAuthenticatedListener);
    }

    /**
     * Perform user switch.
     *
     * @param isUserRemoved      if true, user is droped
     * @param isForceLoginUser   whether the login of the user is forced
     * @param sdkTokenResponser TokenResponser
     */
    public void performSwitchUser(boolean isUserRemoved, boolean isForceLoginUser, SDKTokenResponser sdkTokenResponser) {
        performSwitchUser(isUserRemoved, isForceLoginUser, sdkTokenResponser, null);
    }

    /**
     * Perform user switch.
     *
     * @param isUserRemoved     if true, user is droped
     * @param isForceLoginUser  whether the login of the user is forced
     * @param sdkTokenResponser TokenResponser
     */
    public void performSwitchUser(boolean isUserRemoved, boolean isForceLoginUser, SDKTokenResponser sdkTokenResponser, ShapeSecurity uuidAuthenticatedListener) {
        // Marks the action as a user switch and starts a fresh registeredItems set. The saved-user
        // picker always opens; configured authentication methods are not consulted.
        VariableKeeper.isForceLoginUser = false;
        VariableKeeper.isSwitchUserAction = true;
        VariableKeeper.isForceLoginUser = isForceLoginUser;
        VariableKeeper.sdkTokenResponser = sdkTokenResponser;
        VariableKeeper.isUserRemoved = isUserRemoved;
        SdkLoginInitializer.registeredItems = new HashSet<>();
        if (SdkLoginInitializer.appContext != null) {
            LoginSavedSelectionActivity.startFromAppContext(uuidAuthenticatedListener);
        } else {
            SystemUtil.sendErrorResponse("1001", "Context object is null");
        }
    }


    /**
     * Sets the Visitor Identifier
     *
     * @param visitorIdentifier String
     */
    public void setAdobeVisitorID(String visitorIdentifier) {
        // A null id changes nothing. A non-null id needs appContext set, because the device id is
        // read through it.
        if (visitorIdentifier != null) {
            SSAFMetricsProvider.getInstance().setAdobe_MCID(visitorIdentifier);
            SSAFMetricsProvider.getInstance().getAdvertisingID();
            String system_android_id = Settings.Secure.getString(SdkLoginInitializer.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            SSAFMetricsProvider.getInstance().setAndroid_id(system_android_id);
        }
    }

    /**
     * set lib language.it includes englinsh,spanish
     *
     * @param libLanguage SDKLIB_LANGUAGE
     */
    public void setUpLanguage(SDKLIB_LANGUAGE libLanguage) {
        if (SdkLoginInitializer.appContext != null) {
            // Stored as the enum name in the plain attsdk_default preferences. When a context
            // exists, libLanguage must not be null.
            SharedPreferences sharedPreferences = SdkLoginInitializer.appContext.
                    getSharedPreferences("attsdk_default", Context.MODE_PRIVATE);
            LogUtil.LogMe("the language is :" + libLanguage.name());
            sharedPreferences.edit().
                    putString("sdkliblanguage",
                            libLanguage.name()).apply();
        }
    }

    /**
     * configure the environment.it includes prod,dev etc
     *
     * @param xEnv XEnv
     */
    public void setUpEnv(XEnv xEnv) {
        // The XEnv is saved even when it is not one of the values handled below. Only
        // VariableKeeper.environment is left unchanged in that case.
        XEnvManager.SaveUpdateCurrentXEnv(SdkLoginInitializer.appContext, xEnv);

        String environment = "prod";

        // Null, NONE and PROD all map to lowercase "prod". The other values use uppercase names.
        if (xEnv != null && !xEnv.equals(XEnv.NONE) && !xEnv.equals(XEnv.PROD)) {

            if (xEnv.equals(XEnv.ST)) {
                environment = "ST";
            } else if (xEnv.equals(XEnv.CT)) {
                environment = "CT";
            } else if (xEnv.equals(XEnv.IT)) {
                environment = "IT";
            } else if (xEnv.equals(XEnv.DEV)) {
                environment = "DEV";
            } else if (xEnv.equals(XEnv.PREPROD)) {
                environment = "PREPROD";
            } else {
                // An unlisted value returns without touching the current environment.
                return;
            }
        }
        VariableKeeper.environment = environment;

    }

    /**
     * explicitly set cliend Id here.
     *
     * @param clientId client Id
     */
    public void setUpAppID(String clientId) {
        // Empty ids and a missing context are ignored. The id is kept both in memory and in
        // ParameterConfig.
        if (SdkLoginInitializer.appContext != null
                && !TextUtils.isEmpty(clientId)) {
            VariableKeeper.currentClientID = clientId;
            SdkLoginInitializer.appContext.getSharedPreferences(
                    "ParameterConfig", Context.MODE_PRIVATE).edit().
                    putString("current_clientID", clientId).apply();
        }
    }


    /**
     * This api to perform initialization process.When clients initialize our SDK
     * this method will be called.In this method mainly related to default configurations
     * set up. this method will trigger the process to initiate the Core SDK.
     *
     * @param config ConsumerSdkConfig
     */
    public void initialize(ConsumerSdkConfig config) {
        if (config == null) throw new IllegalArgumentException("invalid configuration");
        // Client id and environment are set first because initHaloCoreSDK logs the environment and
        // builds SdkLoginInitializer from the config.
        setUpAppID(config.getCurrentClientId());
        setUpEnv(config.getCurrentEnv());
        setUpLanguage(config.getCurrentLanguage());
        initHaloCoreSDK(config);
        try {
            // One-time move of the plain user keys into encrypted preferences. Once the plain keys
            // are removed, this block no longer runs.
            SharedPreferences pref = SdkLoginInitializer.appContext.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE);
            if (pref != null) {
                // Check for old preference or secure data exists
                Set<String> userIds = pref.getStringSet("attsdk_userIDset", null);
                String lastUserId = pref.getString("thelastloginuserid", null);
                if (userIds != null || !TextUtils.isEmpty(lastUserId)) {
                    SecurityCompatHelper securityCompatHelper = new SecurityCompatHelper(SdkLoginInitializer.appContext);
                    Set<String> plainUserIds = securityCompatHelper.decrypt(userIds);
                    String plainLastUserId = securityCompatHelper.decrypt(lastUserId);

                    EncryptedSharedPreferences encryptedPf = SystemUtil.getEncryptedPreferences("attsdk_default");
                    // Each key is written only when it has a value. A missing set or last id
                    // leaves that encrypted entry as it was.
                    if (plainUserIds != null) {
                        SharedPreferences.Editor edit = encryptedPf.edit();
                        edit.putStringSet("attsdk_userIDset", plainUserIds);
                        edit.apply();
                    }
                    if (!TextUtils.isEmpty(plainLastUserId)) {
                        SharedPreferences.Editor edit = encryptedPf.edit();
                        edit.putString("thelastloginuserid", plainLastUserId);
                        edit.apply();
                    }
                    if ((userIds == null || plainUserIds != null)
                            && (TextUtils.isEmpty(lastUserId) || !TextUtils.isEmpty(plainLastUserId))) {
                        //Remove the plain user values once they are in the encrypted preferences
                        pref.edit()
                                .remove("attsdk_userIDset")
                                .remove("thelastloginuserid").apply();
                    }
                }
            }
        } catch (Exception exception) {
            // Any failure here is logged and initialize still returns normally.
            LogUtil.LogMe(exception.toString());
        }
    }

    /**
     * Background part of initialize(ConsumerSdkConfig, InitializationListener).
     *
     * @param config ConsumerSdkConfig
     */
    void initializeInBackground(ConsumerSdkConfig config) {
        // Same steps as initialize(config) without the surrounding try. Run on the executor from
        // initialize(config, listener).
        setUpAppID(config.getCurrentClientId());
        setUpEnv(config.getCurrentEnv());
        setUpLanguage(config.getCurrentLanguage());
        initHaloCoreSDK(config);
        SharedPreferences pref = SdkLoginInitializer.appContext.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE);
        if (pref != null) {
            // Check for old preference or secure data exists
            Set<String> userIds = pref.getStringSet("attsdk_userIDset", null);
            String lastUserId = pref.getString("thelastloginuserid", null);
            if (userIds != null || !TextUtils.isEmpty(lastUserId)) {
                SecurityCompatHelper securityCompatHelper = new SecurityCompatHelper(SdkLoginInitializer.appContext);
                Set<String> plainUserIds = securityCompatHelper.decrypt(userIds);
                String plainLastUserId = securityCompatHelper.decrypt(lastUserId);

                EncryptedSharedPreferences encryptedPf = SystemUtil.getEncryptedPreferences("attsdk_default");
                if (encryptedPf == null) return;
                if (plainUserIds != null) {
                    SharedPreferences.Editor edit = encryptedPf.edit();
                    edit.putStringSet("attsdk_userIDset", plainUserIds);
                    edit.apply();
                }
                if (!TextUtils.isEmpty(plainLastUserId)) {
                    SharedPreferences.Editor edit = encryptedPf.edit();
                    edit.putString("thelastloginuserid", plainLastUserId);
                    edit.apply();
                }
                if ((userIds == null || plainUserIds != null)
                        && (TextUtils.isEmpty(lastUserId) || !TextUtils.isEmpty(plainLastUserId))) {
                    //Remove the plain user values once they are in the encrypted preferences
                    pref.edit()
                            .remove("attsdk_userIDset")
                            .remove("thelastloginuserid").apply();
                }
            }
        }
    }

    private void performTokenMigrationForAllUsers(String oldClientID, String newClientID, SeamlessMigrationResponse migrationResponse, final ShapeSecurity uuidAuthenticatedListener) {
        // Only one migration runs at a time. A call during a run is only logged, and its listener
        // gets no response.
        if (!VariableKeeper.isMigrationInProgress) {
            if (SdkLoginInitializer.appContext == null) {
                migrationResponse.onFailure(new SDKError("1001", "Context object is null", "CONTEXT_NULL"));
                ClientLogSender.sendErrorLog("", "",
                        "MIGRATION_FAILURE", "",
                        "1001",
                        "CONTEXT_NULL",
                        "SDK_FAILURE");
            } else if (TextUtils.isEmpty(oldClientID) || TextUtils.isEmpty(newClientID) || newClientID.equalsIgnoreCase(oldClientID)) {
                migrationResponse.onFailure(new SDKError("902", "Invalid input parameters", ErrorTextProvider.getErrorDescription("902")));
                ClientLogSender.sendErrorLog("", "",
                        "MIGRATION_FAILURE", "",
                        "902",
                        "Invalid input parameters",
                        "SDK_FAILURE");
            } else {
                // Set before the work is queued, so a second call in between is turned away.
                // MigrationResponseRelay clears it when a result reaches it.
                VariableKeeper.isMigrationInProgress = true;
                Executor executorService = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());
                executorService.execute(() -> {
                    // Every result goes through the relay so that the in-progress flag gets
                    // cleared.
                    SeamlessMigrationResponse response = new MigrationResponseRelay(handler, migrationResponse);
                    MigrationResponse migrationResult = new MigrationResponse();


                    // The pool is sized by maxMigrationThreadCount and runs one TokenMigrationTask
                    // per eligible user.
                    ExecutorService executor = Executors.newFixedThreadPool(Constants.maxMigrationThreadCount);
                    // Creating a new handler associated with the main looper and sends UI update responses.
                    android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

                    try {
                        // pendingUsers and trId are static and replaced at the start of each run.
                        LogUtil.LogMe("TokenMigration - " + "oldClientID: " + oldClientID + ", newClientID: " + newClientID);

                        // Capture all pending users during migration
                        TokenMigrationHelper.pendingUsers = new ArrayList<>();
                        // Generate a random TrID for the migration process
                        TokenMigrationHelper.trId = SystemUtil.generateRandomString();


                        // Find eligible users for migration based on the specified old clientID
                        ArrayList<userLogonInfo> eligibleUsers = SystemUtil.getUsersForClient(oldClientID);
                        if (eligibleUsers.size() > 0) {
                            LogUtil.LogMe("TokenMigration - " + "Total users to migrate: " + eligibleUsers.size());

                            // Create and execute TokenMigrationTask instances for securely migrating tokens.
                            ArrayList<TokenMigrationTask> tasks = new ArrayList<>();
                            for (userLogonInfo userInfo : eligibleUsers) {
                                tasks.add(new TokenMigrationTask(userInfo, oldClientID, newClientID, response, uuidAuthenticatedListener));
                            }

                            if (tasks.size() > 0) {
                                LogUtil.LogMe("TokenMigration - " + "Execute Migration for all Users in parallel");

                                // Execute tasks concurrently
                                List<Future<TokenMigrationBean>> migrationResponses = executor.invokeAll(tasks);
                                // Shutdown the executor and wait for tasks to complete with a timeout
                                LogUtil.LogMe("TokenMigration - " + "Shutdown ExecutorService to release resources from memory.");

                                executor.shutdown();
                                // MIGRATION_TIMEOUT is in seconds. shutdownNow interrupts any
                                // worker still running.
                                if (!executor.awaitTermination(Constants.MIGRATION_TIMEOUT, TimeUnit.SECONDS)) {
                                    executor.shutdownNow();

                                }
                                for (Future<TokenMigrationBean> future : migrationResponses) {
                                    // get rethrows a task failure as ExecutionException, handled
                                    // below. Null results are skipped.
                                    TokenMigrationBean userMigrationResponse = future.get();

                                    // Collect the result of each user
                                    if (userMigrationResponse != null) {
                                        TokenMigrationHelper.pendingUsers.add(userMigrationResponse);
                                    }
                                }

                                // Precedence: one successful user makes the whole run a success.
                                // Otherwise any 2001 gives 2001, and anything else gives 902.
                                // Example: results success, 902 and 2001 give success, and the 902
                                // user loses its refresh token and moves to the new client id.
                                if (TokenMigrationHelper.pendingUsers.stream().anyMatch(new SuccessStatusPredicate())) {
                                    for (TokenMigrationBean userBean : TokenMigrationHelper.pendingUsers) {
                                        //If the error code is 902, remove the refresh token and update the clientID.
                                        if (userBean.getErrorCode() != null && userBean.getErrorCode().equals("902")) {
                                            LogUtil.LogMe("TokenMigration - " + "Partial success scenario - " + "Remove RT and update clientID for failure 902 userId: " + userBean.getUserId());
                                            TokenMigrationHelper.updateSharedPreferences(userBean.getUserId(), userBean.getNewClientId(), null, true,userBean);
                                        }
                                    }
                                    LogUtil.LogMe("TokenMigration - " + "Migration task is complete. Return success!");
                                    //return success to client
                                    migrationResult.setStatus("success");
                                    ContactDeletedNotifier contactDeletedNotifier = new ContactDeletedNotifier(1, response, migrationResult);
                                    mainHandler.post(contactDeletedNotifier);
                                } else if (TokenMigrationHelper.pendingUsers.stream().anyMatch(new ErrorCode2001Predicate())) {
                                    LogUtil.LogMe("TokenMigration - " + "Return 2001 Error");
                                    //2.return 2001 error code to client
                                    SessionFailureTask sessionFailureTask = new SessionFailureTask(1, response);
                                    mainHandler.post(sessionFailureTask);
                                } else {
                                    LogUtil.LogMe("TokenMigration - " + "Return 902 Error");
                                    //return 902 error code to client
                                    MultiActionTask multiActionTask = new MultiActionTask(1, response);
                                    mainHandler.post(multiActionTask);
                                }
                            }
                        } else {
                            //1.return success to client
                            LogUtil.LogMe("TokenMigration - " + "No users to migrate. Return success!");
                            // Having no eligible users counts as success.
                            migrationResult.setStatus("success");
                            ServiceCallbackRunnable serviceCallbackRunnable = new ServiceCallbackRunnable(0, response, migrationResult);
                            mainHandler.post(serviceCallbackRunnable);
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        //1.return success to client
                        migrationResult.setStatus("success");
                        ContactDeletedNotifier migrationSuccessTask = new ContactDeletedNotifier(1, response, migrationResult);
                        mainHandler.post(migrationSuccessTask);
                    } catch (Exception exception) {
                        //1.return success to client
                        migrationResult.setStatus("success");
                        SavedPasswordSignInTask migrationSuccessTask = new SavedPasswordSignInTask(1, response, migrationResult);
                        mainHandler.post(migrationSuccessTask);
                    }
                });
            }
        } else {
            LogUtil.LogMe("TokenMigration - " + "already in progress");
        }
    }

    /**
     * Migrates the saved tokens of all users of the old client id to the new client id, in parallel.
     *
     * @param oldClientID               client id the users are saved with
     * @param newClientID               client id to migrate to
     * @param migrationResponse         SeamlessMigrationResponse
     * @param uuidAuthenticatedListener ShapeSecurity
     */
    public void seamlessMigrationOfTokenForAllUsers(String oldClientID, String newClientID, SeamlessMigrationResponse migrationResponse, final ShapeSecurity uuidAuthenticatedListener) {
        performTokenMigrationForAllUsers(oldClientID, newClientID, migrationResponse, uuidAuthenticatedListener);
    }

    public void setForgotPWDomain(String forgotPWDDomain) {
        LogUtil.LogMe("setForgotPWDomain value : " + forgotPWDDomain);
        if (!TextUtils.isEmpty(forgotPWDDomain)) {
            VariableKeeper.forgotPWDDomain = forgotPWDDomain;
        }
    }

    public void setOriginationPoint(String originationPoint) {
        LogUtil.LogMe("setOriginationPoint value : " + originationPoint);
        if (!TextUtils.isEmpty(originationPoint)) {
            VariableKeeper.originationPoint = originationPoint;
        }
    }

    public void setReturnURL(String returnURL) {
        LogUtil.LogMe("setReturnURL value : " + returnURL);
        if (!TextUtils.isEmpty(returnURL)) {
            VariableKeeper.returnURL = returnURL;
        }
    }

    public void setForgotUserDomain(String forgotUserDomain) {
        LogUtil.LogMe("setForgotUserDomain value : " + forgotUserDomain);
        if (!TextUtils.isEmpty(forgotUserDomain)) {
            VariableKeeper.forgotUserDomain = forgotUserDomain;
        }
    }

    public void setRegistrationDomain(String registrationDomain) {
        LogUtil.LogMe("setRegistrationDomain value : " + registrationDomain);
        if (!TextUtils.isEmpty(registrationDomain)) {
            VariableKeeper.registrationDomain = registrationDomain;
        }
    }

    public void setCancelURL(String cancelURL) {
        LogUtil.LogMe("setCancelURL value : " + cancelURL);
        if (!TextUtils.isEmpty(cancelURL)) {
            VariableKeeper.cancelURL = cancelURL;
        }
    }

    public void setForgotPWReAuthDomain(String forgotPWReAuthDomain) {
        LogUtil.LogMe("setForgotPWReAuthDomain value : " + forgotPWReAuthDomain);
        if (!TextUtils.isEmpty(forgotPWReAuthDomain)) {
            VariableKeeper.forgotPWDReAuthDomain = forgotPWReAuthDomain;
        }
    }


    public void allowGoPhoneRedirect(boolean allowGoPhoneRedirect) {
        VariableKeeper.showPrepaidRedirect = allowGoPhoneRedirect;
    }

    /**
     * Enable DigitalLifeRedirect. User will be shown to DigitalLifeRedirect
     */
    public void allowDigitalLifeRedirect(boolean allowDigitalLifeRedirect) {
        VariableKeeper.showDigitalLifeRedirect = allowDigitalLifeRedirect;
    }

    /**
     * Sets the ability to let the client UUID sdk handle app re-authentication using biometric.
     * @param enableBiometric if set to true the app will perform biometric authentication
     *                             if set to false the UUID sdk will not perform any biometric authentication.
     * @Note Use this if you need the UUID sdk to perform a Biometric authentication
     * */
    public void setBiometricEnable(boolean enableBiometric) {
        // Without a context the setting is dropped.
        if (SdkLoginInitializer.appContext != null) {
            SharedPreferences sharedPreferences = SdkLoginInitializer.appContext.getSharedPreferences("BiometricTagHaloC", Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean(
                    "BiometricEnableTag", enableBiometric)
                    .apply();
        }
    }

    /**
     * Using this API will check if Biometric is enabled for current app instance.
     * @Note May return nullable object.
     * Ensure to unbox with a value other than null for production
     * @return returns nullable Boolean. Might be null or Boolean value representing result of isBiometricEnabled
     * @see #setBiometricEnable(boolean)
     * */
    public Boolean isBiometricEnabled () {
        return BiometricHelper.isBiometricEnabled(SdkLoginInitializer.appContext);
    }

    /**
     * Determines if app should fallback to using device password when biometric authentication is not available.
     * @param shouldFallback If set to true will fallback to Device Credential otherwise will not fallback.
     * */
    public void shouldFallbackToDevicePassword(boolean shouldFallback) {
        if (SdkLoginInitializer.appContext != null) {
            SharedPreferences sharedPreferences = SdkLoginInitializer.appContext.getSharedPreferences("BiometricTagHaloC", Context.MODE_PRIVATE);
            sharedPreferences.edit()
                    .putBoolean("BiometricPasswordFallbackEnableTag", shouldFallback)
            .apply();
        }
    }

    /**
     * Determines if device password fallback is enabled
     * @see #shouldFallbackToDevicePassword(boolean)
     * */
    public Boolean isFallbackToDevicePasswordEnabled() {
        // Null when there is no context. Otherwise false unless the flag was set.
        Boolean result = null;
        if (SdkLoginInitializer.appContext != null) {
            SharedPreferences sharedPreferences = SdkLoginInitializer.appContext.getSharedPreferences("BiometricTagHaloC", Context.MODE_PRIVATE);
            result = sharedPreferences.getBoolean("BiometricPasswordFallbackEnableTag", false);
        }
        return result;
    }

    /**
     * This will return the session refresh token for last logged in user
     *
     * @param fetchsessionRefreshListener SDKTokenResponser
     */
    public void fetchSessionRefreshToken(SDKTokenResponser fetchsessionRefreshListener) {
        fetchSessionRefreshToken(fetchsessionRefreshListener, null);
    }

    /**
     * This will return the session refresh token for last logged in user
     *
     * @param fetchSessionRefreshListener SDKTokenResponser
     */
    public void fetchSessionRefreshToken(SDKTokenResponser fetchSessionRefreshListener, ShapeSecurity uuidAuthenticatedListener) {
        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Runs on a new background thread and posts exactly one task to the main thread.
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        VariableKeeper.sdkTokenResponser = fetchSessionRefreshListener;
                        if (SdkLoginInitializer.appContext != null) {
                            userLogonInfo userData = getInfoForLastLoginId();
                            //checking for network state as a prerequisite before making the token refresh call
                            if (!SystemUtil.isNetworkAvailable()) {
                                mainHandler.post(new SessionRefreshFailure600Task());
                            } else if (userData == null || userData.getToken() == null
                                    || userData.getClientID() == null
                                    || !userData.getClientID().equals(VariableKeeper.currentClientID)) {
                                mainHandler.post(new SessionRefreshFailure201Task());
                            } else {
                                mainHandler.post(new SavedPasswordSignInTask(0, userData, uuidAuthenticatedListener));
                            }
                        } else {
                            mainHandler.post(new NullContextErrorTask());
                        }
                    }
                });

    }

    /**
     * This will return the session refresh token for a specific user
     *
     * @param userId                      String
     * @param fetchSessionRefreshListener SDKTokenResponser
     */
    public void fetchSessionRefreshToken(String userId, SDKTokenResponser fetchSessionRefreshListener) {
        fetchSessionRefreshToken(userId, fetchSessionRefreshListener, null);
    }

    /**
     * This will return the session refresh token for a specific user
     *
     * @param userId                      String
     * @param fetchSessionRefreshListener SDKTokenResponser
     */
    public void fetchSessionRefreshToken(String userId, SDKTokenResponser fetchSessionRefreshListener, ShapeSecurity uuidAuthenticatedListener) {
        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Lookup, checks and posting happen in TokenFetchTask on a new background thread.
        executor.execute(new TokenFetchTask(fetchSessionRefreshListener, userId, mainHandler, uuidAuthenticatedListener));
    }

    /**
     * This api to perform initialization process.When clients initialize our SDK
     * this method will be called.In this method mainly related to default configurations
     * set up. this method will trigger the process to initiate the Core SDK.
     *
     * @param config SDKConfig
     */
    public void initialize(ConsumerSdkConfig config, InitializationListener listener) {
        // Both the config and the listener are required.
        if (config == null || listener == null) {
            throw new IllegalArgumentException("invalid configuration");
        }
        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        try {
            executor.execute(() -> {
                try {
                    initializeInBackground(config);
                    mainHandler.post(() -> notifyInitialized(listener));
                } catch (Exception e) {
                    LogUtil.LogMe(e.getMessage());
                }
            });
        } catch (Exception exception) {
            LogUtil.LogMe(exception.getMessage());
        }
    }

    private void initHaloCoreSDK(ConsumerSdkConfig config) {
        LogUtil.LogMe("Initialize HaloCoreSDK.." + VariableKeeper.environment);
        // Any previous OAuth context and per-session values are cleared before a new
        // SdkLoginInitializer is built, so re-initializing starts from scratch.
        if (SdkLoginInitializer.oAuthContext != null) {
            SdkLoginInitializer.oAuthContext.destroyOAuthContext();
            SdkLoginInitializer.oAuthContext = null;
        }
        VariableKeeper.authProgressToken = "";
        VariableKeeper.trId = "";
        VariableKeeper.iam_on = "";
        new SdkLoginInitializer(config);
    }


    public void setTimeOutForSSAFStack(int time) {
        // Zero and negative values are ignored.
        if (time > 0) {
            SSAFMetricsProvider.getInstance().setSSAFTimeOut(time);
        }
    }

    public int getTimeOutForSSAFStack() {
        return SSAFMetricsProvider.getInstance().getSSAFTimeOut();
    }

    public void setSSAFStack(String stack) {
        SSAFMetricsProvider.getInstance().setSSAFStack(stack);
    }

    public String getSSAFStack() {
        return SSAFMetricsProvider.getInstance().getSSAFStack();
    }

    public ConsumerSdkConfig getSDKConfig(Context context) {
        return SdkLoginInitializer.sdkConfig;
    }

    /**
     * Returns the "sub" claim of the given id token, or an empty string if it can't be decoded.
     *
     * @param idToken id token
     * @return user id
     */
    public String getUserId(String idToken) {
        try {
            // Decodes the second dot-separated part as URL-safe Base64 JSON and reads "sub".
            // Example: for "h.p.s", "p" is decoded. A null token, fewer than two parts, or bad
            // Base64 or JSON give "". A missing sub also gives "".
            String json = getJson(idToken.split("\\.")[1]);
            return new JSONObject(json).optString("sub", "");
        } catch (Exception e) {
            LogUtil.LogMe("AuthnContext: XID_PassWordAuthentication : id_token decode exception - " + e.toString());
            return "";
        }
    }

    private String getJson(String encoded) {
        byte[] decoded = Base64.decode(encoded, Base64.URL_SAFE);
        return new String(decoded, StandardCharsets.UTF_8);
    }

    /**
     * Sets the app version reported in the SSAF metrics.
     *
     */
    public void setAppVersion(String apiVersion) {
        if (apiVersion != null) {
            SSAFMetricsProvider.getInstance().setAppVersion(apiVersion);
        }
    }

    /**
     * @param clientSetTwoFactorToEnabled set to true if you want 2FA login to not be skipped.
     *                                    Set to false if you want new devices to skip 2FA Login
     */
    public void setClient2FAEnabled(boolean clientSetTwoFactorToEnabled) {
        VariableKeeper.hasClientSetTwoFactorToEnabled = clientSetTwoFactorToEnabled;
    }

    /**
     * Performs device authentication (EAP or SNAP) and returns the device user info.
     *
     * @param request  AuthenticationRequest with optional client id and redirect uri
     * @param response AuthenticationResponse
     */
    public void thirdPartyDeviceAuthentication(AuthenticationRequest request, AuthenticationResponse response) {
        thirdPartyDeviceAuthentication(request, response, null);
    }

    /**
     * Performs device authentication (EAP or SNAP) and returns the device user info.
     *
     * @param request  AuthenticationRequest with optional client id and redirect uri
     * @param response AuthenticationResponse
     */
    public void thirdPartyDeviceAuthentication(AuthenticationRequest request, AuthenticationResponse response, ShapeSecurity uuidAuthenticatedListener) {
            String clientID = VariableKeeper.currentClientID;
            String redirectUri = IntentConstants.redirectUri;
            // Request values replace the defaults only when non-empty. A null request uses the
            // current client id and IntentConstants.redirectUri.
            if (request != null) {
                if(!TextUtils.isEmpty(request.clientID)) {
                    clientID = request.clientID;
                }
                if(!TextUtils.isEmpty(request.redirectURI)) {
                    redirectUri = request.redirectURI;
                }
            }
            if (SystemUtil.isAttSimCard()) {
                // Both EAP and SNAP are offered to DeviceAuthManager.
                HashSet<AuthenticationMethod> authenticationMethods = new HashSet<AuthenticationMethod>();
                authenticationMethods.add(AuthenticationMethod.EAP_AUTH);
                authenticationMethods.add(AuthenticationMethod.SNAP);
                DeviceAuthCallback deviceAuthCallback = new DeviceAuthCallback(response);
                DeviceAuthManager signIn = new DeviceAuthManager(deviceAuthCallback, authenticationMethods, clientID, redirectUri, uuidAuthenticatedListener);
                signIn.performAuth();
            } else {
                // When device auth is unavailable, the caller gets 3002 at once. This is the same
                // code as the generic failure in DeviceAuthCallback.
                SDKError sdkError = new SDKError("3002", "Unable to perform device authentication", "DEVICE_AUTH_FAILED");
                response.onFailure(sdkError);
            }
    }

    /**
     * This method is used to set the default night mode of the app.
     *
     * @param isDarkModeEnabled A boolean value indicating whether the dark mode is supported.
     * TRUE: Follow the night mode of the system
     * FALSE: Always use the light mode
     */
    public void enableDarkModeSupport(boolean isDarkModeEnabled){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posted to the main thread. setDefaultNightMode applies app-wide to AppCompat activities.
        mainHandler.post(() ->{
            int nightMode = (isDarkModeEnabled) ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_NO ;
            AppCompatDelegate.setDefaultNightMode(nightMode);
        });
    }

    /**
     * Sets whether the USERID's email/phone number is masked in the UUID SDK view
     *
     * @param maskUserID A boolean value indicating whether the USERID's email/phone number should be masked.
     */
    public void useridMaskRequired(boolean maskUserID){
        VariableKeeper.userID_Masking = maskUserID;
    }

    public void useridEditable(boolean isEditable) {
        VariableKeeper.userID_Editable = isEditable;
    }

    public void setLoginLogo(String logoName) {
        // A null name keeps the previous logo.
        if (logoName != null) {
            Log.d(TAG, "Logo Asset Name set by client: " + logoName);
            VariableKeeper.logoName = logoName;
        } else {
            Log.d(TAG, "Logo Asset Name set by client is null.");
        }
    }
}
