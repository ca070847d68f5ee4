/*
 * Runs a device-based sign-in screen that starts EAP or SNAP authentication as soon as it opens,
 * then either exchanges the returned code for tokens or shows the detected user ID so the user can
 * confirm it. Results flow from DeviceAuthManager into the success or failure handlers, and from
 * there to a single statically held AuthCallback. State lives in static fields: the callback, the
 * shape headers, the auth code, the user ID, the CTN and the step-up data. Callers must run
 * startFromAppContext first so the callback and headers exist before onCreate starts
 * authentication. Certain error codes switch the flow to a step-up screen rather than failing.
 */
package com.att.astb.lib.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.authentication.AuthCallback;
import com.att.astb.lib.authentication.AuthResultListener;
import com.att.astb.lib.authentication.DeviceAuthManager;
import com.att.astb.lib.authentication.DeviceAuthManager.AuthProtocol;
import com.att.astb.lib.comm.util.beans.AuthenticationType;
import com.att.astb.lib.comm.util.beans.StepUpBean;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.exceptions.SDKError;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.jwt.ValidationResult;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.sso.model.UserInfo;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.beans.AccountTypes;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.ClientAppInforBean;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.utils.MyError;
import com.att.astb.lib.util.ErrorTextProvider;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance reads and resets the same static fields, so only one device sign-in can be in
 * progress at a time.
 */
public class DeviceAuthActivity extends BaseActivity {
    private static final String TAG = "DeviceAuthActivity";

    /**
     * Set by startFromAppContext and never cleared here, so a later launch replaces the previous
     * caller's callback.
     */
    private static AuthCallback authListener;
    /**
     * Guards the listener so that only the first outcome is delivered; finish and back navigation
     * set it too, which silences any callbacks that arrive later.
     */
    private static boolean discardResult = false;
    private ProgressDialog loadingProgressDialog;

    private static ShapeSecurity shapeSecurity;
    private static String userIdFromDeviceAuth = "";
    private static String ctnFromDeviceAuth = "";
    private static String code = "";
    private static String errorCode = "";
    /**
     * True when device auth failed with a step-up code; it makes the Continue button open the
     * re-login screen instead of exchanging the code.
     */
    private static boolean isStepUpRequired = false;
    /**
     * Holds parsed state only for error 205.34; it stays null for 205.15, and that null is passed
     * on to the re-login screen.
     */
    private static StepUpBean stepUpBean = null;

    private Button continueBtn;
    private LinearLayout loadingView;

    public TextView differentID;
    public RecyclerView recyclerView;
    public DeviceAuthSelectionAdapter adapter;
    public UserInfo selectedUserInfo = null;
    public ArrayList<UserInfo> users = new ArrayList<>();
    /**
     * Replaced by the protocol that each auth callback reports; only SNAP maps to the SNAP method,
     * and every other value maps to EAP_AUTH.
     */
    public AuthProtocol deviceAuthType = AuthProtocol.EAP;

    public DeviceAuthActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.LogMe("DeviceAuthActivity: onCreate");
        super.onCreate(savedInstanceState);
        // The static fields survive from earlier launches, so they are cleared before any callback
        // can read stale values.
        discardResult = false;
        userIdFromDeviceAuth = "";
        ctnFromDeviceAuth = "";
        code = "";
        errorCode = "";
        isStepUpRequired = false;
        stepUpBean = null;
        // On a recreated instance, or when the SDK has no application context, no authentication
        // is started; this instance posts a finish event and stops.
        if (savedInstanceState != null || SdkLoginInitializer.appContext == null) {
            EventBus.getDefault().post(new FinishBaseActivityEvent());
            return;
        }
        loadingProgressDialog = new ProgressDialog(this);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setMessage("Loading");
        loadingProgressDialog.show();
        // Any exception thrown while starting device auth is reported as a failure, which also
        // finishes the activity.
        try {
            retrieveDeviceAccount();
        } catch (Exception e) {
            LogUtil.LogMe(TAG + TAG + " exception: " + e.getMessage());
            returnFailureToListener(e.getMessage());
        }
    }

    /**
     * Must run only after showAccount has inflated the layout and set continueBtn, because
     * setActionForContinue dereferences that button.
     */
    private void configureBtnActions() {
        setActionForContinue();
        loadingView = findViewById(R.id.spin_kit);
        differentID = findViewById(R.id.register_txt);
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // Link tracking is sent only when the metrics provider's MCID is non-empty; the
                // same check gates every metrics call in this class.
                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("", "Back", "Body");
                }
            }
        });
        differentID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Use different user ID", "Body");
                    SSAFMetricsProvider.getInstance().setPreviousPageUrl("/halocsdk/virtual/seamlesslogin");
                }
                // Opens the regular login screen with the same shape headers; this activity is not
                // finished and stays underneath it.
                LoginActivity.startMe(DeviceAuthActivity.this, null, true, false, false, false, false, false, null, false, null, shapeSecurity);
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadingProgressDialog != null)
            SystemUtil.dismissDialogSafely(this, loadingProgressDialog);
    }

    // EAP & SNAP Authentication
    private void retrieveDeviceAccount() {
        // The listener records which protocol actually answered before handling the result, so
        // later method mapping and metrics use that protocol.
        DeviceAuthManager deviceAuthManager = new DeviceAuthManager(
                new AuthResultListener() {
                    @Override
                    public void onSuccess(AuthsvcResponse response, JSONObject responseObj, AuthProtocol type) {
                        deviceAuthType = type;
                        processDeviceAuthSuccessResponse(response, responseObj);
                    }

                    @Override
                    public void onFailed(AuthsvcError authsvcErrorBean, JSONObject responseObj, String errorStr, AuthProtocol type) {
                        deviceAuthType = type;
                        // A failure is parsed for step-up only when both the error bean and the
                        // JSON body are present; otherwise it fails with a generic message.
                        if (authsvcErrorBean != null && responseObj != null) {
                            processDeviceAuthFailureResponse(responseObj);
                        } else {
                            returnFailureToListener("failed to obtain device auth token");
                        }
                    }
                },
                SdkLoginInitializer.authenticationMethods,
                VariableKeeper.currentClientID,
                IntentConstants.redirectUri,
                shapeSecurity
        );
        deviceAuthManager.performAuth();
    }

    /**
     * The auth code is kept both statically and in VariableKeeper so Continue can later exchange
     * it. If ctn_login is "Y", the code is exchanged at once without showing the screen; otherwise
     * the user ID is displayed for confirmation. A missing user ID fails the flow.
     */
    private void processDeviceAuthSuccessResponse(AuthsvcResponse authsvcResponse, JSONObject additionalInfoObj) {
        code = authsvcResponse.getCode();
        VariableKeeper.eapAuthsvcCode = code;
        userIdFromDeviceAuth = SystemUtil.getUserIdFromJson(additionalInfoObj);
        ctnFromDeviceAuth = additionalInfoObj.optString("ctn_id", "");
        if (!TextUtils.isEmpty(userIdFromDeviceAuth)) {
            if (additionalInfoObj.optString("ctn_login", "N").equalsIgnoreCase("Y")) {
                getRefreshTokenForDeviceAuthAccount(code, true, shapeSecurity);
            } else {
                showAccount(userIdFromDeviceAuth);
            }
        } else {
            returnFailureToListener("no value for userid field");
        }
    }

    /**
     * The user ID and CTN are still taken from the error body, because a step-up screen needs
     * them. error_description becomes "" when absent, which matches neither step-up code and is
     * passed to the listener as the failure text.
     */
    private void processDeviceAuthFailureResponse(JSONObject additionalInfoObj) {
        errorCode = "";
        userIdFromDeviceAuth = SystemUtil.getUserIdFromJson(additionalInfoObj);
        ctnFromDeviceAuth = additionalInfoObj.optString("ctn_id", "");
        errorCode = additionalInfoObj.optString("error_description");
        // step up flow for either EAP or SNAP
        if (errorCode.equalsIgnoreCase("205.15") || errorCode.equalsIgnoreCase("205.34")) {
            handleStepUpFlow(additionalInfoObj, errorCode);
        } else {
            returnFailureToListener(errorCode);
        }
    }

    /**
     * Exchanges the device auth code for access, refresh and ID tokens. When isCtnOnlyflow is true
     * there is no screen to return to, so a token failure ends the flow. When it is false, the
     * user stays on the confirmation screen and sees an error dialog.
     */
    private void getRefreshTokenForDeviceAuthAccount(String authCode, boolean isCtnOnlyflow, ShapeSecurity shapeSecurity) {
        ResponseType[] responseType = {ResponseType.ResponseType_CODE, ResponseType.ResponseType_ID_TOKEN, ResponseType.ResponseType_TOKEN};
        ScopeItem[] scopeItem = {ScopeItem.ScopeItem_openid, ScopeItem.ScopeItem_profile, ScopeItem.ScopeItem_email};
        final String clientID = VariableKeeper.currentClientID;
        // A fresh random nonce is generated for each exchange and goes into the client bean with
        // the code, ID-token and token response types.
        String nonce = SystemUtil.generateShortRandomString();
        ClientAppInforBean clientAppInforBean = new ClientAppInforBean(clientID, "", IntentConstants.redirectUri, nonce, "", "", responseType, scopeItem, "");

        // The transaction ID is attached only when one has been recorded in VariableKeeper.
        if (!TextUtils.isEmpty(VariableKeeper.trId)) {
            SystemUtil.addTrIdToRequest(clientAppInforBean);
        }

        clientAppInforBean.setRequestUrl(EndpointsManager.getRequestUrlForToken(SdkLoginInitializer.appContext));

        SdkLoginInitializer.oAuthContext.loadAccessTokenByCode(SdkLoginInitializer.appContext, authCode, clientAppInforBean, new AccessTokenResponse() {
            @Override
            public void onTokenSuccess(AuthsvcResponse refreshTokenObj) {
                try {
                    // The ID token is checked against this client ID; an invalid token is reported
                    // as "errorCode:errorMessage" and no token is saved.
                    ValidationResult validationResult = JwtValidator.validateIdToken(refreshTokenObj.getId_token(), "", "", "", "", clientID);
                    if (validationResult.valid) {
                        String atoken = refreshTokenObj.getAccess_token();
                        String refresh_token = refreshTokenObj.getRefresh_token();
                        Token tokenObj = new Token();
                        tokenObj.setTokenValue(atoken);
                        tokenObj.setRefresh_token(refresh_token);
                        tokenObj.setKms(true);
                        tokenObj.setUserId(userIdFromDeviceAuth);
                        tokenObj.setCTN(ctnFromDeviceAuth);
                        tokenObj.setId_token(refreshTokenObj.getId_token());
                        // The access ID and real-user values come from the decoded ID token
                        // payload, not from the response fields; each is "" when its claim is
                        // absent.
                        JSONObject tokenPutObject = SystemUtil.decodeJwtPayload(refreshTokenObj.getId_token());
                        tokenObj.setAccessId(tokenPutObject.optString("userid", ""));
                        tokenObj.setRealUser(tokenPutObject.optString("r_user", ""));
                        tokenObj.setClientID(clientID);
                        tokenObj.setScope(refreshTokenObj.getScope());
                        tokenObj.setToken_type(refreshTokenObj.getToken_type());
                        tokenObj.setExpires_in(refreshTokenObj.getExpires_in());
                        // The account type is derived from the domain of the device-auth user ID,
                        // not from the token.
                        tokenObj.setAccountType(AccountTypes.getAccountTypeByUserIdDomain(tokenObj.getUserId()));
                        tokenObj.setAuthNType(AuthenticationType.DEVICE);
                        // update authentication type
                        AuthenticationMethod authenticationMethod = (deviceAuthType == AuthProtocol.SNAP) ? AuthenticationMethod.SNAP : AuthenticationMethod.EAP_AUTH;
                        tokenObj.setAuthNMethod(authenticationMethod);
                        // Saved for SSO before the listener is told, so the stored token already
                        // exists when the callback runs; the metrics event is sent last.
                        SystemUtil.saveForSso(tokenObj, UserInfo.AuthType.DEVICE);
                        returnSuccessToListener(tokenObj);
                        submitSSAFLoginEvent(refreshTokenObj.getId_token());
                    } else {
                        returnFailureToListener(validationResult.errorCode + ":" + validationResult.errorMessage);
                    }
                } catch (Exception e) {
                    Log.e(TAG, ": loadAccessTokenByCode : success - parsing error - " + e.toString());
                    returnFailureToListener(e.getMessage());
                }
            }

            @Override
            public void onTokenFailed(MyError myError) {
                if (isCtnOnlyflow) {
                    returnFailureToListener(myError.getErrorCode() + ":" + myError.getErrorMsg());
                } else {
                    // Restores the Continue button that performActionForDeviceAccountSelection
                    // hid, so the user can try again.
                    setContinueBtnVisible();
                    try {
                        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                            SSAFMetricsProvider.getInstance().eventTracking("NEA", "Device", "formResponse",
                                    "Common_Login_Submit", SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(),
                                    "Continue", "Body", true, "500", SSAFMetricsProvider.SUCCESS_FLAG_FAILURE, 0, "", userIdFromDeviceAuth, "Native", "", 0, 0);
                        }
                        SDKError sdkError = SystemUtil.buildSdkError(myError);
                        showErrorDialog(sdkError.getError_msg());
                        // The response header map is read with getOrDefault, so a missing iam_on
                        // header stores "".
                        if (myError != null && myError.getHttpResponseHeader() != null) {
                            VariableKeeper.iam_on = myError.getHttpResponseHeader().getOrDefault("iam_on", "");
                        }
                        ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "EAP_AUTH_FAILURE", userIdFromDeviceAuth, sdkError.getError_code(), sdkError.getError_description(), "SDK_FAILURE");

                    } catch (Exception ex) {
                        returnFailureToListener(myError.getErrorCode() + ":" + myError.getErrorMsg());
                    }
                }
            }
        }, SystemUtil.buildShapeHeaders(shapeSecurity));
    }

    private void setActionForContinue() {
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing until showAccount or enableContinueButton has set a selected
                // user.
                if (selectedUserInfo != null) {
                    if (SystemUtil.isNetworkAvailable()) {
                        performActionForDeviceAccountSelection();
                    } else {
                        // With no network, error "600" is shown and the user stays on the screen
                        // to try again.
                        showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
                        LogUtil.LogMe("DeviceAuthActivity" + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: " + "600");
                    }
                }
            }
        });
    }

    /**
     * Records a submit event, then branches on the flag set by handleStepUpFlow.
     */
    private void performActionForDeviceAccountSelection() {
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().eventTracking(
                    SSAFMetricsProvider.getSSAFDeviceAuthValue(deviceAuthType), "Device", "formSubmit", "Common_Login_Submit",
                    SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(), "Continue", "Body",
                    true, "-2", SSAFMetricsProvider.SUCCESS_FLAG_SUBMIT, 0, "", "", "Native", "", 0, 0);
        }

        if (isStepUpRequired) {
            proceedToStepUpScreen();
        } else {
            // Swaps the Continue button for the spinner; the token failure path swaps them back.
            setLoadingBtnVisible();
            // retrieve refresh token from EAP/SNAP Auth code
            getRefreshTokenForDeviceAuthAccount(code, false, shapeSecurity);
        }
    }

    /**
     * Sends a failure-response metric carrying the step-up error code, and the account type
     * derived from the user ID's domain, before leaving for the re-login screen. Metric errors are
     * swallowed so navigation still happens.
     */
    private void proceedToStepUpScreen() {
        try {
            String adobeAccountType = "";
            if (!TextUtils.isEmpty(userIdFromDeviceAuth)) {
                adobeAccountType = AccountTypes.getAdobeAccountType(AccountTypes.getAccountTypeByUserIdDomain(userIdFromDeviceAuth));
            }
            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                SSAFMetricsProvider.getInstance().eventTracking(SSAFMetricsProvider.getSSAFDeviceAuthValue(deviceAuthType), "Device", "formResponse",
                        "Common_Login_Submit", SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(),
                        "Continue", "Body", true, errorCode, SSAFMetricsProvider.SUCCESS_FLAG_FAILURE, 0, "", userIdFromDeviceAuth, "Native", adobeAccountType, 0, 0);
            }

        } catch (Exception ignored) {
        }

        // The re-login screen is given the user ID through VariableKeeper and the step-up state
        // through stepUpBean; for 205.15 stepUpBean is null.
        VariableKeeper.userID = userIdFromDeviceAuth;
        ReloginUI.showReLoginScreen(SdkLoginInitializer.appContext, true, false, false, stepUpBean, false, shapeSecurity);
    }

    /**
     * Only 205.34 carries step-up parameters; its state user ID replaces the device-auth user ID
     * when it is non-empty. Both codes then show the confirmation screen with step-up enabled.
     */
    private void handleStepUpFlow(JSONObject additionalInfoObj, String errCode) {
        LogUtil.LogMe("Device auth - step up");
        if (errCode.equalsIgnoreCase("205.34")) {
            stepUpBean = parseJSONForStepUpParams(additionalInfoObj);
            if (!TextUtils.isEmpty(stepUpBean.getStateUserId())) {
                userIdFromDeviceAuth = stepUpBean.getStateUserId();
            }
        }
        isStepUpRequired = true;
        showAccount(userIdFromDeviceAuth);
    }

    /**
     * "state" may be a JSON array, whose first element is used, or a plain value. Either way the
     * current user ID is the fallback. A missing "state" key throws from get, leaving a bean with
     * no fields set.
     */
    private StepUpBean parseJSONForStepUpParams(JSONObject additionalInfoObj) {
        StepUpBean stepUpInitiate = new StepUpBean();
        try {
            Object object = additionalInfoObj.get("state");
            String stateUserId;
            if (object instanceof JSONArray) {
                JSONArray arr = (JSONArray) object;
                stateUserId = arr.optString(0, userIdFromDeviceAuth);
            } else {
                stateUserId = additionalInfoObj.optString("state", userIdFromDeviceAuth);
            }
            stepUpInitiate.setStateUserId(stateUserId);
            stepUpInitiate.setOpType(additionalInfoObj.optString("opType", ""));
            stepUpInitiate.setStateToken(additionalInfoObj.optString("stateToken", ""));
            stepUpInitiate.setTrID(additionalInfoObj.optString("trID", ""));
        } catch (Exception ignored) {
        }
        return stepUpInitiate;
    }

    /**
     * Delivers at most one failure. The UI reset is posted to the main thread, while the listener
     * call and finish run on the calling thread.
     */
    private void returnFailureToListener(String error) {
        if (!discardResult) {
            discardResult = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog(); // It dismisses the loading bar if we return to the app with error message.
                    setContinueBtnVisible(); // It shows the continue button after getting back to deviceauth page
                }
            });

            // update error state for eap and snap
            AuthenticationMethod authenticationMethod = (deviceAuthType == AuthProtocol.SNAP) ? AuthenticationMethod.SNAP : AuthenticationMethod.EAP_AUTH;
            authListener.onFailed(error, authenticationMethod);
            finish();
        }
    }

    /**
     * Unlike the failure path, this does not finish the activity; the listener receives this
     * activity along with the token.
     */
    private void returnSuccessToListener(Token tokenObject) {
        if (!discardResult) {
            discardResult = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog(); // It dismisses the loading bar
                    setContinueBtnVisible(); // It shows the continue button after getting back to deviceauth page
                }
            });

            authListener.onSuccess(tokenObject, this);
        }
    }

    /**
     * Marks results as discarded so an auth or token callback that arrives after the user leaves
     * is ignored, then signals cancellation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        discardResult = true;
        SystemUtil.sendCancelEvent();
    }

    /**
     * Stores the callback and shape headers statically before launching, because the new instance
     * reads them. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
     * context, not from an activity.
     */
    public static void startFromAppContext(AuthCallback authCallback, ShapeSecurity shSec) {
        authListener = authCallback;
        shapeSecurity = shSec;
        Intent intent = new Intent(SdkLoginInitializer.appContext, DeviceAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkLoginInitializer.appContext.startActivity(intent);
    }

    /**
     * Skipped once a result has been delivered or the user has left. The layout, the Continue
     * button and its handlers exist only after this runs on the UI thread, which is why the
     * button-toggling helpers check for null.
     */
    private void showAccount(String userID) {
        if (!discardResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog(); // It dismisses the loading bar
                    UserInfo userInfo = new UserInfo();
                    // The selected user comes from the static user ID, while the header text uses
                    // the userID parameter; every caller here passes that same static value.
                    userInfo.userId = userIdFromDeviceAuth;
                    if (SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV))
                        setContentView(R.layout.halo_activity_select_single_id_dtv);
                    else setContentView(R.layout.halo_activity_select_single_id);
                    continueBtn = findViewById(R.id.login_btn);
                    String displayedUserID = userID;
                    // Only the displayed text has the dummy domain removed; the stored user ID
                    // keeps it.
                    if (!TextUtils.isEmpty(userID)) displayedUserID = AccountTypes.removeDummyUserIdDomain(userID);
                    String strSignInText = getString(R.string.sign_in_email_label) + "  " + displayedUserID + "  " + VariableKeeper.loginLabel;
                    TextView signInText = (TextView) findViewById(R.id.header_subtitle);
                    signInText.setText(strSignInText);
                    selectedUserInfo = userInfo;
                    continueBtn.setEnabled(true);
                    configureBtnActions();
                    SystemUtil.setImageFromAssets((ImageView) findViewById(R.id.main_logo), VariableKeeper.logoName, DeviceAuthActivity.this);
                    // The screen is shown even when offline, with error "600" displayed over it.
                    if (!SystemUtil.isNetworkAvailable()) {
                        showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
                        LogUtil.LogMe("DeviceAuthActivity" + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: "
                                + ErrorTextProvider.getErrorMessage("600") + " error_code: " + "600");
                    }
                    if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID()))
                        SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/seamlesslogin", "Common Login Seamless Pg", userIdFromDeviceAuth, SystemUtil.getSdkLanguageSetting().toString());
                }
            });
        }
    }

    /**
     * Requires continueBtn, recyclerView and adapter to be set already. The adapter refresh is
     * queued on the RecyclerView so it runs on its thread after the current frame.
     */
    public void enableContinueButton(UserInfo userInfo) {
        selectedUserInfo = userInfo;
        continueBtn.setEnabled(true);

        recyclerView.post(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Closes the loading dialog and blocks any further listener calls, whichever path triggered
     * the finish.
     */
    @Override
    public void finish() {
        if (loadingProgressDialog != null) SystemUtil.dismissDialogSafely(this, loadingProgressDialog);
        discardResult = true;
        super.finish();
    }

    /**
     * Posted to the UI thread because token callbacks may arrive off it; exceptions are ignored.
     */
    private void setLoadingBtnVisible() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
                    if (continueBtn != null) continueBtn.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }

    private void setContinueBtnVisible() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (continueBtn != null) continueBtn.setVisibility(View.VISIBLE);
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Runs after success has been reported, so errors in ID token checks or metrics are swallowed
     * and cannot change the outcome.
     */
    private void submitSSAFLoginEvent(String idToken) {
        try {
            String adobetype = "";
            if (!TextUtils.isEmpty(userIdFromDeviceAuth)) {
                adobetype = AccountTypes.getAdobeAccountType(AccountTypes.getAccountTypeByUserIdDomain(userIdFromDeviceAuth));
                UserInfo.validateIdToken(idToken);
            }
            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                SSAFMetricsProvider.getInstance().eventTracking(SSAFMetricsProvider.getSSAFDeviceAuthValue(deviceAuthType), "Device", "formResponse",
                        "Common_Login_Submit", SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(),
                        "Continue", "Body", true, "0", SSAFMetricsProvider.SUCCESS_FLAG_SUCCESS, 1, userIdFromDeviceAuth, "", "Native", adobetype, 0, 0);
            }
        } catch (Exception ignored) {
        }
    }
}
