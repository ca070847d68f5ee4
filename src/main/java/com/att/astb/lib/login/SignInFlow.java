/*
 * Runs one refresh-token sign-in as a chain of steps. signIn builds the token request and starts
 * it with a TokenCallback. The callback passes the reply to onSignedIn or onFailed. onSignedIn
 * validates the id token, builds a Token from the reply plus the saved user's values, and then
 * delivers it. The fields that signIn sets are read by those later steps, so one instance serves
 * one sign-in at a time. activity and progressDialog must be assigned before the reply arrives to
 * be used.
 */
package com.att.astb.lib.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.att.astb.lib.comm.util.beans.AuthenticationType;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.exceptions.SDKError;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.jwt.ValidationResult;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.ui.BaseActivity;
import com.att.astb.lib.util.AuthTokenFlow;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.ErrorTextProvider;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.beans.AccessTokenByRTBean;
import com.att.halox.common.beans.AccountTypes;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.utils.MyError;

import java.util.HashMap;

/**
 * Signs a saved user in with the refresh token kept for them: the token endpoint returns a new
 * access token, whose id token is checked before the token is stored and delivered like any other
 * login. A screen that started the flow (activity, progressDialog) gets the result; without one it
 * goes to the SDK's responder.
 */
public final class SignInFlow {

    /**
     * viewId and linkName are used only in the metrics event sent after a successful sign-in.
     */
    public final Context context;
    public final String viewId;
    public final String linkName;

    /** The screen that started the flow, if any; it gets the token and is then finished. */
    public BaseActivity activity;
    public ProgressDialog progressDialog;

    /** The token of the last successful sign-in. */
    public Token token;

    /**
     * Set by signIn and read by the callbacks; a second signIn before the first reply overwrites
     * them.
     */
    private String userId;
    private String clientId;
    private boolean reportToScreen;
    private ShapeSecurity shapeSecurity;

    public SignInFlow(Context context, String viewId, String linkName) {
        this.context = context;
        this.viewId = viewId;
        this.linkName = linkName;
    }

    /**
     * Requests new tokens for userId. With reportToScreen a failure is shown on the starting
     * screen instead of going to the responder.
     */
    public void signIn(String userId, String clientId, String refreshToken, boolean reportToScreen, ShapeSecurity shapeSecurity) {
        this.userId = userId;
        this.clientId = clientId;
        this.reportToScreen = reportToScreen;
        this.shapeSecurity = shapeSecurity;
        // Without a context or an initialized OAuth context no request can be made. The dialog is
        // dismissed and error 1001 goes to the responder, even when reportToScreen is set.
        if (context == null || SdkLoginInitializer.oAuthContext == null) {
            finish();
            SystemUtil.sendErrorResponse("1001", "Context object is null");
            return;
        }
        // The same trId is sent with this request and, on failure, written to the error log.
        if (TextUtils.isEmpty(VariableKeeper.trId)) {
            VariableKeeper.trId = SystemUtil.generateRandomString();
        }
        // Only the refresh token and client ID are filled in; the other five fields are passed as
        // empty strings.
        AccessTokenByRTBean requestBean = new AccessTokenByRTBean(refreshToken, clientId, "", "", "", "", "");
        HashMap<String, String> extra = new HashMap<>();
        extra.put("trID", VariableKeeper.trId);
        requestBean.buildExtraHttpPostDataParameters(extra);
        requestBean.setRequestUrl(EndpointsManager.getRequestUrlForToken(context));
        LogUtil.LogMe("SignInFlow: refresh the session of " + userId);
        // The answer arrives through TokenCallback, which calls onSignedIn or onFailed on this
        // flow.
        SdkLoginInitializer.oAuthContext.loadAccessTokenByRefreshToken(context, requestBean, new TokenCallback(this),
                SystemUtil.buildShapeHeaders(shapeSecurity));
    }

    /**
     * Called on every exit path, before a result is reported, so the dialog never outlives the
     * flow.
     */
    private void finish() {
        SystemUtil.dismissDialogSafely(activity, progressDialog);
    }

    private void onSignedIn(AuthsvcResponse response) {
        // The id token is checked against the reply's state and this flow's clientId. If it is
        // invalid, an SDKError is built whose message and description come from the error table,
        // and no token is made.
        ValidationResult result = JwtValidator.validateIdToken(response.getId_token(), "", "", "", response.getState(), clientId);
        if (!result.valid) {
            onFailed(new SDKError(result.errorCode, ErrorTextProvider.getErrorMessage(result.errorCode),
                    ErrorTextProvider.getErrorDescription(result.errorCode)));
            return;
        }
        // The saved user supplies the fallback values for the CTN, the authentication type and the
        // authentication method.
        userLogonInfo savedUser = SystemUtil.getUserLogonInfo(userId);
        Token newToken = new Token(response.getAccess_token(), userId);
        newToken.setId_token(response.getId_token());
        newToken.setState(response.getState());
        newToken.setScope(response.getScope());
        newToken.setToken_type(response.getToken_type());
        newToken.setExpires_in(response.getExpires_in());
        newToken.setClientID(clientId);
        newToken.setKms(true);
        newToken.setRefresh_token(response.getRefresh_token());
        newToken.setAccountType(AccountTypes.getAccountTypeByUserIdDomain(userId));
        Token savedToken = savedUser != null ? savedUser.getToken() : null;
        // The CTN comes from the id token's ctn_id claim. Without that claim the saved token's CTN
        // is used, or an empty string when no user is saved.
        newToken.setCTN(SystemUtil.decodeJwtPayload(response.getId_token()).optString("ctn_id", savedToken != null ? savedToken.getCTN() : ""));
        // For example, with no saved user the new token defaults to USER and ID_PWD.
        newToken.setAuthNType(savedToken != null && savedToken.getAuthNType() != null ? savedToken.getAuthNType() : AuthenticationType.USER);
        newToken.setAuthNMethod(savedToken != null && savedToken.getAuthNMethod() != null ? savedToken.getAuthNMethod() : AuthenticationMethod.ID_PWD);
        token = newToken;

        // The metrics event is sent only when the provider holds a non-empty MCID.
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().eventTracking("IPW", viewId, "formResponse", "Common_Login_Submit",
                    SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(), linkName, "Body", true, "0", SSAFMetricsProvider.SUCCESS_FLAG_SUCCESS, 0,
                    userId, "", "Native", AccountTypes.getAdobeAccountType(newToken.getAccountType()), 0, 0);
        }
        // The delivery path depends only on activity, not on reportToScreen. A success always goes
        // to the starting screen when one exists.
        finish();
        if (activity != null) {
            activity.sendResponse(newToken, null);
            activity.finish();
        } else {
            SystemUtil.onTokenReceived(newToken);
        }
        // The device tokens (SNAP or EAP-AKA) of the refreshed session go to the device info API.
        if (SdkLoginInitializer.authenticationMethods != null) {
            // This runs after delivery, so the caller already has the token. The fetch reports
            // through a DeviceInfoCallback that wraps a fresh TokenCallback on this same flow.
            new AuthTokenFlow().fetchAuthToken(shapeSecurity, "", new DeviceInfoCallback(new TokenCallback(this)));
        }
    }

    private void onFailed(SDKError sdkError) {
        finish();
        // Each failure is logged with the trId and the latest iam_on value before it is reported.
        ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "SESSION_REFRESH_FAILURE", userId,
                sdkError.getError_code(), sdkError.getError_description(), "SDK_FAILURE");
        // A failure is shown on screen only when reportToScreen is set and a starting screen
        // exists. Otherwise its code and message go to the responder.
        if (reportToScreen && activity != null) {
            activity.showErrorDialog(sdkError.getError_msg());
        } else {
            SystemUtil.sendErrorResponse(sdkError.getError_code(), sdkError.getError_msg());
        }
    }

    /**
     * Receives the token endpoint's answer for one flow.
     */
    public static final class TokenCallback implements AccessTokenResponse {
        public final SignInFlow flow;

        public TokenCallback(SignInFlow flow) {
            this.flow = flow;
        }

        @Override
        public void onTokenSuccess(AuthsvcResponse response) {
            // A successful call with no body is handled as a tokenError failure.
            if (response == null) {
                flow.onFailed(SystemUtil.buildSdkError(new MyError("tokenError", null, null)));
            } else {
                flow.onSignedIn(response);
            }
        }

        @Override
        public void onTokenFailed(MyError error) {
            // The iam_on header is kept for the error log that onFailed writes next. A response
            // without that header sets it to an empty string.
            if (error != null && error.getHttpResponseHeader() != null) {
                VariableKeeper.iam_on = error.getHttpResponseHeader().getOrDefault("iam_on", "");
            }
            // A null error is replaced by a tokenError, so onFailed always receives an SDKError.
            flow.onFailed(SystemUtil.buildSdkError(error != null ? error : new MyError("tokenError", null, null)));
        }
    }
}
