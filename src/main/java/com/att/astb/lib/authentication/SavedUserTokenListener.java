/*
 * Handles the refresh-token request for a saved user in the push flow. If the returned id token
 * passes validation for the user's client id, it stores the tokens in the push data, saves a user
 * token in the background and opens the push screen. A failed validation or a failed request opens
 * the saved-id screen instead. Shared state comes from PushAuthHelper's static fields set in
 * start.
 */
package com.att.astb.lib.authentication;

import com.att.astb.lib.comm.util.beans.AuthenticationType;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.jwt.ValidationResult;
import com.att.astb.lib.ui.PushAuthActivity;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.halox.common.beans.AccountTypes;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.utils.MyError;

public final class SavedUserTokenListener implements AccessTokenResponse {

    public final userLogonInfo userInfo;
    public final ShapeSecurity security;

    public SavedUserTokenListener(userLogonInfo userLogonInfo, ShapeSecurity security) {
        this.userInfo = userLogonInfo;
        this.security = security;
    }

    @Override
    public void onTokenSuccess(AuthsvcResponse response) {
        if (response != null) {

            // Nonce and local state are passed empty because a refresh-token grant has no request
            // values to compare against.
            ValidationResult result = JwtValidator.validateIdToken(response.getId_token(), "", "", "", response.getState(),
                    userInfo.getClientID());
            if (result.valid) {
                LogUtil.LogMe("HaloCPushAuth: Saved user AT received");
                LogUtil.LogMe("HaloCPushAuth: Saved user Id_Token received");

                PushAuthHelper.pushData.setSavedIdATSuccess(true);
                PushAuthHelper.pushData.setAccessToken(response.getAccess_token());
                PushAuthHelper.pushData.setIdToken(response.getId_token());

                // The token is tied to the saved user id rather than to claims read from the id
                // token.
                Token token = new Token(response.getAccess_token(), userInfo.getUserid());
                token.setId_token(response.getId_token());
                token.setState(response.getState());
                token.setScope(response.getScope());
                token.setToken_type(response.getToken_type());
                token.setExpires_in(response.getExpires_in());
                token.setClientID(userInfo.getClientID());
                token.setKms(true);
                // The account type comes from the domain of the saved user id.
                token.setAccountType(AccountTypes.getAccountTypeByUserIdDomain(userInfo.getUserid()));

                token.setAuthNType(AuthenticationType.USER);
                // The saved user is recorded as authenticated by user id and password.
                token.setAuthNMethod(AuthenticationMethod.ID_PWD);

                token.setRefresh_token(response.getRefresh_token());
                // Saving runs asynchronously and is not awaited, so the push screen may open
                // before storage finishes.
                new PushAuthHelper.SaveTokenTask(token).execute();

                // Push data now carries both the access token and the id token, with
                // savedIdATSuccess set to true.
                PushAuthActivity.startPushActivity(PushAuthHelper.context, PushAuthHelper.pushData, PushAuthHelper.processListener, PushAuthHelper.pushType,
                        SystemUtil.buildShapeHeaders(security));

            } else
                PushAuthHelper.launchSavedIdScreen(security);
        }
    }

    @Override
    public void onTokenFailed(MyError error) {
        LogUtil.LogMe("HaloCPushAuth: Saved user AT not received");
        // Any token error opens the saved-id screen; savedIdATSuccess is set false there.
        PushAuthHelper.launchSavedIdScreen(security);
    }
}
