/*
 * Coordinates the push authentication flow in static state. start records the push data and runs
 * device auth with PushAuthResultListener. Whatever the outcome, that listener calls
 * loadSavedUsers. If a saved user has a refresh token, loadSavedUsers requests a new access token,
 * and SavedUserTokenListener then opens the push screen. Otherwise it opens the saved-id screen.
 * The static fields set in start are read by these later callbacks, so start must run first.
 */
package com.att.astb.lib.authentication;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.att.astb.lib.comm.util.beans.PushDataBean;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.PushProcessListener;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.HaloCPushType;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.sso.model.UserInfo;
import com.att.astb.lib.ui.PushAuthSavedIdActivity;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.beans.AccessTokenByRTBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public final class PushAuthHelper {

    /**
     * Context used to launch the push screens and the refresh-token call.
     */
    public static Context context;
    public static PushProcessListener processListener;
    public static PushDataBean pushData;
    /**
     * Defaults to PUSH until start supplies a type.
     */
    public static HaloCPushType pushType = HaloCPushType.PUSH;

    public static String clientId;
    public static String redirectUri;
    /**
     * The saved user whose refresh token is tried. It is reset in start so a prior flow's choice
     * is not reused.
     */
    public static userLogonInfo selectedUser = null;

    /**
     * Performs an attempt at obtaining an EAP or SNAP token for the push authentication flow
     *
     * @param applicationContext The application context of the calling Android application.
     * @param pushBean           Push data for this flow
     * @param listener           Listener passed on to the push screens
     */

    public static void start(Context applicationContext, PushDataBean pushBean, PushProcessListener listener,
                             HaloCPushType type, ShapeSecurity shapeSecurity) {
        context = applicationContext;
        PushAuthHelper.processListener = listener;
        PushAuthHelper.pushData = pushBean;
        PushAuthHelper.pushType = type;
        selectedUser = null;

        // Client id and redirect URI are kept from earlier calls when the push data leaves them
        // empty.
        if (!TextUtils.isEmpty(pushBean.getClientId()))
            clientId = pushBean.getClientId();
        if (!TextUtils.isEmpty(pushBean.getClientRedirectUri()))
            redirectUri = pushBean.getClientRedirectUri();

        // Attempt to get EAP or SNAP tokens
        LogUtil.LogMe("HaloCPushAuth: Perform EAP or SNAP");
        // The new manager overwrites DeviceAuthManager's static configuration, so results go to
        // this push listener.
        DeviceAuthManager deviceAuthManager = new DeviceAuthManager(new PushAuthResultListener(shapeSecurity), SdkLoginInitializer.authenticationMethods,
                clientId, redirectUri, shapeSecurity);
        deviceAuthManager.performAuth();
    }

    public static void loadSavedUsers(ShapeSecurity security) {

        // Saved users are looked up by VariableKeeper.currentClientID, not by the push client id.
        ArrayList<userLogonInfo> savedUsers = SystemUtil.getUsersForClient(VariableKeeper.currentClientID);
        String userLogDesc;
        if (savedUsers.size() > 0) {
            userLogDesc = "HaloCPushAuth: Saved users retrieved - " + savedUsers.size();
            LogUtil.LogMe(userLogDesc);

            JSONArray rtList = new JSONArray();
            try {
                // Each user with a refresh token is added as "clientId:refreshToken", and
                // selectedUser ends as the last such user in list order. For example, with users A
                // (token) and B (token), both are listed and B is chosen.
                for (userLogonInfo user : savedUsers) {
                    // Get the refresh token if available
                    String refreshToken = user.getTempRefreshTokenHolder();
                    if (!TextUtils.isEmpty(refreshToken)) {
                        selectedUser = user;
                        // Put refresh tokens into a JSONArray as "clientId:refreshToken"
                        rtList.put(user.getClientID() + ":" + refreshToken);
                    }
                }

                // If there is RT info, add it to the push data
                if (rtList.length() > 0)
                    pushData.setRefreshTokenList(rtList);
            } catch (Exception e) {
                // do nothing
            }

            // If the user with RT exists
            if (selectedUser != null) {
                // Only one refresh-token request is made, for the selected user. The other tokens
                // travel only in the push data list.
                userLogDesc = "HaloCPushAuth: Recent Saved user with RT - " + selectedUser.getUserid();
                LogUtil.LogMe(userLogDesc);

                // The empty strings fill the remaining constructor arguments.
                AccessTokenByRTBean accessTokenByRTBean = new AccessTokenByRTBean(selectedUser.getTempRefreshTokenHolder(),
                        selectedUser.getClientID(), "","","","","");
                HashMap<String, String> extra = new HashMap<>();
                // Sends the push transaction id as the trID POST parameter so the token call joins
                // the same trace.
                extra.put("trID", pushData.getTrId());
                accessTokenByRTBean.buildExtraHttpPostDataParameters(extra);

                accessTokenByRTBean.setRequestUrl(EndpointsManager.getRequestUrlForToken(SdkLoginInitializer.appContext));

                // Retrieve a new AT with the RT of that last user
                SdkLoginInitializer.oAuthContext.loadAccessTokenByRefreshToken(context, accessTokenByRTBean, new SavedUserTokenListener(selectedUser, security));

                // Wait for the result of the asynchronous RT call
                return;
            } else
                userLogDesc = "HaloCPushAuth: Saved users retrieved with RT - 0";
        } else
            userLogDesc = "HaloCPushAuth: Saved users retrieved - 0";

        // Reached when no saved users exist, or none has a refresh token.
        LogUtil.LogMe(userLogDesc);
        launchSavedIdScreen(security);
    }

    public static void launchSavedIdScreen(ShapeSecurity security) {
        // Marks that no saved-user access token was obtained before the saved-id screen opens.
        pushData.setSavedIdATSuccess(false);
        PushAuthSavedIdActivity.startActivity(context, pushData, processListener, pushType, security);
    }

    /**
     * Persists a token off the main thread: the last login user id, the token, and an SSO entry
     * marked as device auth.
     */
    public static final class SaveTokenTask extends AsyncTask<Void, Void, Void> {
        public Token token;

        public SaveTokenTask(Token token) {
            this.token = token;
        }

        @Override
        public Void doInBackground(Void... voids) {
            SystemUtil.saveLastLoginUserId(token.getUserId());
            SystemUtil.saveUserToken(token, false);
            SystemUtil.saveForSso(token, UserInfo.AuthType.DEVICE);
            return null;
        }
    }
}
