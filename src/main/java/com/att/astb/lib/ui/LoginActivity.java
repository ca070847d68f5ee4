/*
 * Runs the SDK's ID-and-password sign-in screen. The static startMe call stores its launch options
 * in static fields and starts the activity; onCreate then builds either a relogin view or a full
 * login view and wires the registration, forgot and submit listeners. A submit may have to wait
 * for a device-auth call running on a background thread. The password response is validated,
 * turned into a Token, optionally exchanged by code for a refresh token, and then either routed to
 * biometric registration or handed to sendResponse. Failures are mapped through a remote
 * error-type table to inline errors, dialogs or an interstitial web flow, and static helpers show
 * the lock and redirect dialogs.
 */
package com.att.astb.lib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricManager;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.AuthenticationType;
import com.att.astb.lib.comm.util.beans.PushDataBean;
import com.att.astb.lib.comm.util.beans.StepUpBean;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.constants.Constants;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.exceptions.SDKError;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.jwt.ValidationResult;
import com.att.astb.lib.login.biometric.BiometricAuthStatus;
import com.att.astb.lib.login.biometric.BiometricHelper;
import com.att.astb.lib.login.LoginScreenState;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.services.UserServiceInfoFetcher;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.DeviceMetadataUtil;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.astb.lib.sso.model.UserInfo;
import com.att.astb.lib.authentication.AuthCallback;
import com.att.astb.lib.authentication.AuthResultListener;
import com.att.astb.lib.authentication.DeviceAuthManager;
import com.att.astb.lib.comm.util.handler.AttLoginListener;
import com.att.astb.lib.comm.util.handler.ForgetListener;
import com.att.astb.lib.comm.util.handler.RegisterListener;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.HaloCHotUpdate.utils.RemoteConfigLoader;
import com.att.halox.HaloCHotUpdate.utils.RemoteJsonErrorConfig;
import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;
import com.att.halox.common.beans.AccountTypes;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.ClientAppInforBean;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;
import com.att.halox.common.core.AuthsvcRequestListener;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.utils.MyError;
import com.att.astb.lib.util.ErrorTextProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most launch options live in static fields that startMe fills before the activity exists, so
 * onCreate reads them from there and not from the Intent. A later startMe call overwrites them for
 * any instance still alive.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Intent extra that onActivityResult reads the access token from when the interstitial web
     * activity, started with WEB_VIEW_INTENT_CODE, returns data.
     */
    public static final String WEB_VIEW_TOKEN_KEY = "WEB_TOKEN";
    private static final String TAG = "LoginActivity - ";
    /**
     * Request code for the interstitial web flow started from the error-type-3 branch of the
     * password failure handler; onActivityResult's first branch matches it.
     */
    public static final int WEB_VIEW_INTENT_CODE = 1;
    /**
     * When true, onCreate opens the biometric prompt and skips its offline warning; set only
     * through startMe.
     */
    public static boolean showBioPromptForInvocationFromReAuth = false;
    /**
     * When true, onCreate starts a background device-auth call that may yield an auth progress
     * token for the next password submit.
     */
    public static boolean invokeDeviceAuthToObtainAuthProgressToken = false;
    /**
     * Set by either device-auth callback once that call ends; together with the next two flags it
     * gates submitLoginRequest, and startMe and submitLoginRequest both reset all three to false.
     */
    public static boolean isDeviceAuthCallReturned = false;
    /**
     * True only after invokeDeviceAuthForAuthProgressToken passed its SIM check and started the
     * background call; while it stays false, submits go straight through.
     */
    public static boolean isDeviceAuthInvokedForAuthProgressToken = false;
    /**
     * Set by the submit listener just before the gate check, so a device-auth callback that ends
     * later knows that a submit is waiting.
     */
    public static boolean hasUserSubmittedLoginRequest = false;
    /**
     * onResume clears this field and the password field whenever they are non-null, so both are
     * empty each time the screen comes back to the foreground.
     */
    public static EditText userID_EditText;
    public static EditText password_EditText;
    public static CheckBox savePassword_CheckBox;
    /**
     * Recomputed on each password failure whose description parses as JSON: true when the server's
     * pwdLockCount is at or above the remote near-lock threshold.
     */
    public static boolean isNearHardLock;
    /**
     * Chooses ReloginUI over LoginUI in onCreate.
     */
    public static boolean isReloginView = false;
    /**
     * Only read when isReloginView is true; it makes the relogin view call setDisplayMessage.
     */
    public static boolean isShowExpiredTokenMsg = false;
    /**
     * Passed unchanged to the ReloginUI constructor.
     */
    public static boolean maskUserIDforRelogin = false;

    /**
     * Every sendResponse call in this class receives this listener, whichever path produced the
     * token.
     */
    private static AuthCallback listenerForAlternateAuthenticationPaths;
    /**
     * Read by onBackPressed: true finishes this screen, false sends a cancel event through
     * SystemUtil.
     */
    private static boolean isFromPriorScreen;
    /**
     * Static dialog created by showThirdPartyRedirectDialog; finish dismisses it when it is set.
     */
    private static Dialog errorInfoDialog;
    /**
     * When true, failure and screen-shown logs are sent under pushDataBean's trId with CUST_LOGIN
     * event names instead of VariableKeeper.trId.
     */
    private static boolean isFromPushSMSFlow;
    private static PushDataBean pushDataBean;
    private SDKLIB_LANGUAGE language = null;
    private LoginViewProcessor loginView;
    private ScrollView rootView;
    private ProgressDialog progressDialog;
    /**
     * Created only when biometric re-auth succeeds, then handed to SystemUtil.autoSignIn; finish
     * dismisses it.
     */
    private ProgressDialog tokenRefreshProgressDialog;
    /**
     * userID, pwd and savePassword are captured from the form at each submit and are reused later
     * by the success, refresh and tracking code.
     */
    private String userID;
    private String pwd;
    private Boolean savePassword;
    /**
     * When non-null, submitLoginRequest adds step-up parameters and replaces the request's user ID
     * with the bean's state user ID.
     */
    private static StepUpBean stepUpBean;
    /**
     * Built by onSuccess and completed by the refresh-token exchange. It is the object that
     * sendResponse and biometric registration pass on.
     */
    private Token token;
    private String accessToken;
    private String refreshToken;
    /**
     * Authorization code from the password response. setRefreshTokenForSavedPassword exchanges it;
     * the constructor starts it at null.
     */
    private String code;

    /**
     * responseType, scopeItem and clientID are set in submitLoginRequest and reused by
     * setRefreshTokenForSavedPassword, so the code exchange is only meaningful after a submit has
     * run.
     */
    private ResponseType[] responseType;
    private ScopeItem[] scopeItem;
    private String clientID;
    /**
     * Each network call and web activity started here builds its headers from this object through
     * SystemUtil.buildShapeHeaders.
     */
    private static ShapeSecurity shapeSecurity;

    public LoginActivity() {
        this.code = null;
    }

    /**
     * Returns the registration page base: the configured override when it contains "http" in any
     * letter case. Otherwise the portal address for a blank, prod or PREPROD environment, in the
     * Spanish variant when the SDK language is SP, and "" for any other environment. For example,
     * environment "CT" with no override yields "".
     */
    private String getRegistrationDomain() {
        String domainUrl;
        if (!TextUtils.isEmpty(VariableKeeper.registrationDomain) && VariableKeeper.registrationDomain.toLowerCase().contains("http")) {
            domainUrl = VariableKeeper.registrationDomain;
        } else {
            boolean is_spanish = SystemUtil.getSdkLanguageSetting() == SDKLIB_LANGUAGE.SP;
            if (TextUtils.isEmpty(VariableKeeper.environment) || VariableKeeper.environment.equalsIgnoreCase("prod") || VariableKeeper.environment.equalsIgnoreCase("PREPROD")) {
                domainUrl = is_spanish ? "https://www.portal.example/es-us/acctmgmt/registration" : "https://www.portal.example/acctmgmt/registration";
            } else {
                domainUrl = "";
            }
        }

        return domainUrl;
    }

    /**
     * Builds the full registration URL from regDomain. The return_url parameter is a
     * percent-encoded OIDC authorize request for the current client ID and redirect URI, so the
     * registration web flow can hand control back to sign-in. Any exception, such as an
     * unsupported charset, is logged and "" is returned, because registrationUrl is only assigned
     * once every step has succeeded.
     */
    public static String getRegistrationUrl(String regDomain) {
        String registrationUrl = "";
        try {
            String cancelURL = "https://registration.cancel.example/";

            String returnURL = "";
            // The authorize base is only prefixed for a blank, prod or PREPROD environment; in any
            // other environment returnURL starts directly with the response_type query text.
            if (TextUtils.isEmpty(VariableKeeper.environment) || VariableKeeper.environment.equalsIgnoreCase("PREPROD") ||
                    VariableKeeper.environment.equalsIgnoreCase("prod")) {
                returnURL = "https://oidc.idp.login.example/mga/sps/oauth/oauth20/authorize?";
            }
            // state and nonce are fresh random values that are not kept anywhere, so nothing in
            // this class checks them when registration returns.
            String state = SystemUtil.generateShortRandomString();
            String nonce = SystemUtil.generateShortRandomString();
            returnURL += "response_type=code&client_id=" + VariableKeeper.currentClientID + "&redirect_uri=" + IntentConstants.redirectUri + "&scope=openid%20profile%20emailAddress&state=" + state + "&response_mode=" + "fragment" + "&nonce=" + nonce;

            // The whole return URL, including its own '&' separators, is encoded so that it
            // travels as one return_url value rather than splitting into separate query
            // parameters.
            returnURL = URLEncoder.encode(returnURL, VariableKeeper.charset);
            cancelURL = URLEncoder.encode(cancelURL, VariableKeeper.charset);

            //Create URL to be loaded
            String reg_domainUrl = regDomain;
            String regDevice = "android";
            // Parameters are appended in a fixed order: origination point, return_url, the MCID
            // fragment, the visitor cookie, cancel_url and the SDK and device markers. The result
            // ends with a trailing '&'.
            reg_domainUrl += "?origination_point=" + SystemUtil.getOriginationPoint() + "&";
            reg_domainUrl += "return_url=" + returnURL + "&";
            reg_domainUrl += SSAFMetricsProvider.getInstance().encoded_appendAdobe_mc() + "&";
            reg_domainUrl += SSAFMetricsProvider.getInstance().addVisitorCookie();
            reg_domainUrl += "&" + "cancel_url" + "=" + cancelURL;
            reg_domainUrl += "&halosdk=true&&device_type=" + regDevice + "&";

            registrationUrl = reg_domainUrl;

            LogUtil.LogMe("Registration url: " + registrationUrl);
        } catch (Exception ex) {
            LogUtil.LogMe(new StringBuilder("Error forming registration url: ").append(ex.getMessage()).toString());
        }
        return registrationUrl;
    }

    /**
     * Copies every option into the static fields, resets the three device-auth gate flags so state
     * left over from an earlier screen cannot trigger a submit, and starts the activity.
     * FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context, which Android otherwise
     * rejects for startActivity.
     */
    public static void startMe(Context context, AuthCallback alternateAuthenticationPathsListener, boolean isfromPriorScreen, boolean showBioPromptForInvocationFromReAuth, boolean isReloginView, boolean maskUserIDforRelogin, boolean isShowExpiredTokenMsg, boolean invokeDeviceAuthToObtainAuthProgressToken, StepUpBean stepUpBeanDetails, boolean isFromPushSMSFlow, PushDataBean pushDataBean, ShapeSecurity shape) {
        listenerForAlternateAuthenticationPaths = alternateAuthenticationPathsListener;
        isFromPriorScreen = isfromPriorScreen;
        LoginActivity.isReloginView = isReloginView;
        LoginActivity.maskUserIDforRelogin = maskUserIDforRelogin;
        LoginActivity.isShowExpiredTokenMsg = isShowExpiredTokenMsg;
        stepUpBean = stepUpBeanDetails;
        LoginActivity.showBioPromptForInvocationFromReAuth = showBioPromptForInvocationFromReAuth;
        LoginActivity.invokeDeviceAuthToObtainAuthProgressToken = invokeDeviceAuthToObtainAuthProgressToken;
        isDeviceAuthCallReturned = false;
        isDeviceAuthInvokedForAuthProgressToken = false;
        hasUserSubmittedLoginRequest = false;
        LoginActivity.isFromPushSMSFlow = isFromPushSMSFlow;
        LoginActivity.pushDataBean = pushDataBean;
        LoginActivity.shapeSecurity = shape;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Stores display metrics in VariableKeeper with width and height normalised to portrait, so
     * the smaller side is always the width. For example, a 2400x1080 landscape display gives width
     * 1080, height 2400 and resolution 2,592,000. The dip values use
     * SdkLoginInitializer.appContext, which onCreate has already checked for null.
     */
    public void initSystemVariables() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        VariableKeeper.density = dm.density;
        int widthPixel = dm.widthPixels;
        int heightPixel = dm.heightPixels;
        VariableKeeper.screenResolution = widthPixel * heightPixel;
        if (widthPixel > heightPixel) {
            VariableKeeper.screenWidthPixel = heightPixel;
            VariableKeeper.screenHeightPixel = widthPixel;
        } else {
            VariableKeeper.screenWidthPixel = widthPixel;
            VariableKeeper.screenHeightPixel = heightPixel;
        }

        VariableKeeper.screenWidthDip = SystemUtil.pxToDp(SdkLoginInitializer.appContext, VariableKeeper.screenWidthPixel);
        VariableKeeper.screenHeightDip = SystemUtil.pxToDp(SdkLoginInitializer.appContext, VariableKeeper.screenHeightPixel);

        LogUtil.LogMe("screenResolution:" + VariableKeeper.screenResolution + ",density:" + VariableKeeper.density + ",screenWidthPixel:" + VariableKeeper.screenWidthPixel + ",screenHeightPixel:" + VariableKeeper.screenHeightPixel + ",screenWidthDip:" + VariableKeeper.screenWidthDip + ",screenHeightDip:" + VariableKeeper.screenHeightDip + ",xdpi:" + dm.xdpi + ",ydpi:" + dm.ydpi);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Interstitial return: the token pairs the returned access token with
        // VariableKeeper.userID, which submitLoginRequest stored. Its account type comes from the
        // user ID's domain, and a success event is tracked before the token is sent. A null data
        // Intent skips this branch.
        if(requestCode == WEB_VIEW_INTENT_CODE && data != null) {
            final String accessToken = data.getStringExtra(WEB_VIEW_TOKEN_KEY);
            Token oToken = new Token(accessToken, VariableKeeper.userID);
            oToken.setAccountType(AccountTypes.getAccountTypeByUserIdDomain(VariableKeeper.userID));
            SSAFMetricsProvider.getInstance().eventTracking("IPW","User_IPW", "formResponse","Common_Login_Submit",SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(),"Sign In","Body",savePassword,"0",SSAFMetricsProvider.SUCCESS_FLAG_SUCCESS,1,userID,"","Native","",0, 0);
            sendResponse(oToken, listenerForAlternateAuthenticationPaths);
        } else if(requestCode == LoginUI.BIOMETRIC_UI && data != null) {
            boolean isRefreshTokenNeeded = data.getBooleanExtra("isRefreshTokenNeeded",false);
            if(loginView instanceof LoginUI) {
                if (isRefreshTokenNeeded) {
                    showProgressDialog("Loading...");
                    setRefreshTokenForSavedPassword();
                    return;
                } else {
                    if(loginView.getLoadingView() != null) {
                        loginView.getLoadingView().setVisibility(View.GONE);
                    }
                }
            } else {
                if(loginView.getLoadingView() != null) {
                    loginView.getLoadingView().setVisibility(View.GONE);
                }
            }
            // Every other biometric return hides the spinner, reports success and sends the token
            // built during sign-in.
            reportSSAFSuccessEvent();
            sendResponse(token, listenerForAlternateAuthenticationPaths);
        } else if(resultCode == Activity.RESULT_CANCELED) {
            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login", "Common Login Pg", "", language.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is only built on a fresh start with an initialised SDK context. A restored
        // instance, or one launched before the SDK is set up, posts FinishBaseActivityEvent
        // instead.
        if(savedInstanceState == null && SdkLoginInitializer.appContext != null) {
            this.language = SystemUtil.getSdkLanguageOrDefault();
            if (this.language == null) {
                this.language = SDKLIB_LANGUAGE.EN;
            }

            //Initialize system default objects.
            initSystemVariables();

            // The form is wrapped in a ScrollView that fills the viewport, so it can scroll when
            // the keyboard or a small screen leaves too little room.
            rootView = new ScrollView(this);

            initProgressDialog();

            // The relogin view takes the masking flag and may show the expired-token message; the
            // full login view takes neither.
            if(LoginActivity.isReloginView) {
                loginView = new ReloginUI(this, maskUserIDforRelogin);

                if(LoginActivity.isShowExpiredTokenMsg) {
                    loginView.setDisplayMessage();
                }
            } else {
                //Add loginUI rootView (UI outer layer) into activity;
                loginView = new LoginUI(this);
            }
            ViewGroup.LayoutParams rootViewParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            RegisterListener registerListener = getRegistrationListener();
            loginView.setRegistrationListener(registerListener);
            setForgotRegistrationListener(loginView);

            loginView.setAttLoginListner(new AttLoginListener() {
                @Override
                public void attlogin(EditText edt_user_id, EditText edt_userpassword, boolean isChecked) {

                    // Offline submit: the spinner is reset and error 600 is shown before any
                    // field, flag or stored credential changes, so a later online submit starts
                    // clean.
                    if (!SystemUtil.isNetworkAvailable()) {
                        LoginActivity.resetLoadingView(loginView);
                        showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
                        LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: " + "600");
                        return;
                    }

                    // Only the user ID is trimmed; the password is read as typed, so leading or
                    // trailing spaces reach the server.
                    userID = edt_user_id.getText().toString().trim();

                    savePassword = isChecked;

                    pwd = edt_userpassword.getText().toString();

                    // The flag must be set before the gate check. The check either submits now or
                    // leaves the submit for the device-auth callback, which only re-checks when
                    // this flag is true.
                    hasUserSubmittedLoginRequest = true;
                    checkForCompletionOfDeviceAuthCallBeforeSubmittingLoginRequest();
                }
            });

            View loginViewContainer = loginView.getLoginView();

            rootView.addView(loginViewContainer);
            rootView.setFillViewport(true);

            // addContentView adds the scroll view on top of whatever content the base activity
            // already set, rather than replacing it.
            addContentView(rootView, rootViewParams);

            // Re-auth launches skip the offline warning here; the biometric path reports its own
            // outcome through autoSignIn.
            if (LoginActivity.showBioPromptForInvocationFromReAuth) {
                showBiometricForReAuth();
            } else {
                if (!SystemUtil.isNetworkAvailable()) {
                    showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
                    LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: " + "600");
                }
            }

            // Device auth starts after the form is built, so it runs in parallel with the user
            // typing.
            if (LoginActivity.invokeDeviceAuthToObtainAuthProgressToken) {
                invokeDeviceAuthForAuthProgressToken(shapeSecurity);
            }

            // Push-SMS launches log that the login screen was shown, under the push bean's trId.
            if (isFromPushSMSFlow)
                ClientLogSender.sendErrorLog(pushDataBean.getTrId(), "", "CUST_LOGIN_SCREEN_SHOWN", "", "", "", "SDK_SUCCESS");
        } else {
            EventBus.getDefault().post(new FinishBaseActivityEvent());
        }
    }

    /**
     * Gate for the password request. Device auth not started: submit at once. Started but not
     * returned: do nothing, and the callback calls this again. Returned and the user has
     * submitted: submit. submitLoginRequest clears all three flags, so one submission passes the
     * gate once per reset.
     */
    private void checkForCompletionOfDeviceAuthCallBeforeSubmittingLoginRequest() {
        /*
        1. If invocation of device auth is not performed
        or
        2. Both user has submitted login request and device auth call has ended
        - pre-submit it to authsvc
         */
        if (!isDeviceAuthInvokedForAuthProgressToken || (isDeviceAuthCallReturned && hasUserSubmittedLoginRequest)) {
            submitLoginRequest();
        }
    }

    /**
     * Forgot-password page base: the override when it contains "http", otherwise the identity
     * lander for prod or PREPROD and "" for CT, blank or any other environment.
     */
    private String getForgotPasswordDomain() {
        String domainUrl;
        if (!TextUtils.isEmpty(VariableKeeper.forgotPWDDomain) && VariableKeeper.forgotPWDDomain.toLowerCase().contains("http")) {
            domainUrl = VariableKeeper.forgotPWDDomain;
        } else {
            if ((!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("prod")) || (!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("PREPROD"))) {
                domainUrl = "https://identity.example/identity-ui/fpwd/lander";
            } else if (!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("CT")) {
                domainUrl = "";
            } else {
                domainUrl = "";
            }


        }

        return domainUrl;
    }

    /**
     * Same selection as getForgotPasswordDomain but reads the relogin-specific override; without
     * an override it yields the same lander for prod or PREPROD and "" elsewhere.
     */
    private String getForgotPasswordReAuthDomain() {
        String domainUrl;
        if (!TextUtils.isEmpty(VariableKeeper.forgotPWDReAuthDomain) && VariableKeeper.forgotPWDReAuthDomain.toLowerCase().contains("http")) {
            domainUrl = VariableKeeper.forgotPWDReAuthDomain;
        } else {
            if ((!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("prod")) || (!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("PREPROD"))) {
                domainUrl = "https://identity.example/identity-ui/fpwd/lander";
            } else if (!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("CT")) {
                domainUrl = "";
            } else {
                domainUrl = "";
            }


        }

        return domainUrl;
    }

    /**
     * Forgot-user-ID page base. Its lander value is the one ForgotFlowUrlParams.getParameters
     * compares against to choose the FID flow instead of FPWD.
     */
    private String getForgotUserDomain() {
        String domainUrl;
        if (!TextUtils.isEmpty(VariableKeeper.forgotUserDomain) && VariableKeeper.forgotUserDomain.toLowerCase().contains("http")) {
            domainUrl = VariableKeeper.forgotUserDomain;
        } else {
            if ((!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("prod")) || (!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("PREPROD"))) {
                domainUrl = "https://identity.example/identity-ui/fid/lander";
            } else if (!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("CT")) {
                domainUrl = "";
            } else {
                domainUrl = "";
            }
        }

        return domainUrl;
    }

    /**
     * The registration link first checks the network and shows error 600 when offline. Otherwise
     * it builds the URL from getRegistrationDomain, tracks the link click and opens the
     * registration web activity.
     */
    private RegisterListener getRegistrationListener() {

        return new RegisterListener() {
            @Override
            public void onRegister() {
                if (!SystemUtil.isNetworkAvailable()) {
                    showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
                    LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: " + "600");
                } else {
                    String regDomain = getRegistrationDomain();
                    String registrationUrl = getRegistrationUrl(regDomain);

                    if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                        SSAFMetricsProvider.getInstance().linkTracking(regDomain, "Create one now", "Body");
                    }
                    Intent intent = new Intent(LoginActivity.this, AccountRegistrationWebActivity.class);
                    // buildShapeHeaders is called twice; a non-null result is copied into a
                    // HashMap so it can travel as a Serializable extra, and null is passed through
                    // as null.
                    intent.putExtra("shape_headers", SystemUtil.buildShapeHeaders(shapeSecurity) != null ? new HashMap<>(SystemUtil.buildShapeHeaders(shapeSecurity)) : null);
                    intent.putExtra("registration_url", registrationUrl);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * On each ACTION_DOWN, the keyboard is hidden when the focused view is an EditText and the
     * touch falls outside it. The event is always passed on, so taps still reach their targets.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if (im != null) {
                im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Compares the touch point with the focused field's rectangle in window coordinates. Example:
     * a field at left 40, top 300, 600 by 120 pixels; a touch at (50, 350) is inside and returns
     * false, while (50, 500) returns true. The inequalities are strict, so a touch exactly on an
     * edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {

        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * The shared progress dialog cannot be cancelled by back or an outside touch; it only closes
     * through hideProgressDialog, finish or onDestroy.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Loading...");
    }

    /**
     * The checks run on the calling thread, but show is posted to the UI thread because network
     * callbacks call this as well. The dialog is skipped when it is already showing or the
     * activity is finishing.
     */
    private void showProgressDialog(final String msg2show) {
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(msg2show);
                    progressDialog.show();

                }
            });
        }
    }

    private void hideProgressDialog() {
        SystemUtil.dismissDialogSafely(LoginActivity.this, progressDialog);
    }

    /**
     * Exchanges the stored code for tokens, using the client ID, response types and scopes that
     * submitLoginRequest set, plus a fresh state. Results arrive in the listener below; both paths
     * hide the progress dialog.
     */
    private void setRefreshTokenForSavedPassword() {
        String state = SystemUtil.generateShortRandomString();
        ClientAppInforBean clientAppInforBean = new ClientAppInforBean(clientID, "", IntentConstants.redirectUri, state, "", "", responseType, scopeItem, "");

        // The current trId is attached only when one is set.
        if (!TextUtils.isEmpty(VariableKeeper.trId)) {
            SystemUtil.addTrIdToRequest(clientAppInforBean);
        }

        clientAppInforBean.setRequestUrl(EndpointsManager.getRequestUrlForToken(SdkLoginInitializer.appContext));

        AccessTokenResponse accessTokenResponse = new AccessTokenResponse() {
            @Override
            public void onTokenFailed(MyError error) {
                LogUtil.LogMe(TAG + ": loadAccessTokenByCode : Failure - " + error.getErrorCode() + " : " + error.getErrorMsg());
                hideProgressDialog();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.resetLoadingView(loginView);
                    }
                });

                Token token = new Token();
                token.setError_code(error.getErrorCode());
                token.setError_msg(error.getErrorMsg());

                SDKError sdkError = SystemUtil.buildSdkError(error);
                showErrorDialog(sdkError.getError_msg());

                SystemUtil.trackLoginSubmit(error.getErrorCode(), LoginUI.showPasswordCount, LoginUI.hidePasswordCount, userID);

                resetShowHidePasswordCount();

                // The iam_on response header is kept for later failure logs; a response without
                // that header stores "".
                if(error.getHttpResponseHeader() != null) {
                    VariableKeeper.iam_on = error.getHttpResponseHeader().getOrDefault("iam_on", "");
                }

                if (LoginActivity.isFromPushSMSFlow)
                    ClientLogSender.sendErrorLog(pushDataBean.getTrId(), VariableKeeper.iam_on, "CUST_LOGIN_RESP_FAILURE", userID, sdkError.getError_code(), sdkError.getError_description(), "SDK_FAILURE");
                else
                    ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "ID_PASS_AUTH_FAILURE", userID, sdkError.getError_code(), sdkError.getError_description(), "SDK_FAILURE");
            }

            @Override
            public void onTokenSuccess(AuthsvcResponse response) {
                LogUtil.LogMe(TAG + ": loadAccessTokenByCode : success - " + response.toString());

                try {
                    ValidationResult validationResult = JwtValidator.validateIdToken(response.getId_token(), "", userID, "", "", clientID);

                    if (!validationResult.valid) {
                        hideProgressDialog();
                        showErrorDialog(ErrorTextProvider.getErrorMessage(validationResult.errorMessage));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginActivity.resetLoadingView(loginView);
                            }
                        });

                        return;
                    }

                    accessToken = response.getAccess_token();

                    refreshToken = response.getRefresh_token();

                    // A token normally exists from onSuccess; one is only created here when none
                    // does, as a user token for the ID-and-password method.
                    if(token == null) {
                        token = new Token(accessToken, VariableKeeper.userID);
                        token.setState(response.getState());
                        token.setAuthNType(AuthenticationType.USER);
                        token.setAuthNMethod(AuthenticationMethod.ID_PWD);
                        token.setClientID(clientID);
                    }

                    // Exchange values replace the access token and add the refresh, ID and type
                    // data. kms is set true here, while onSuccess sets it from the save-password
                    // checkbox.
                    token.setTokenValue(accessToken);

                    token.setRefresh_token(refreshToken);
                    token.setKms(true);
                    token.setId_token(response.getId_token());
                    token.setScope(response.getScope());
                    token.setToken_type(response.getToken_type());
                    token.setExpires_in(response.getExpires_in());
                    token.setAccountType(AccountTypes.getAccountTypeByUserIdDomain(userID));

                    SystemUtil.saveForSso(token, UserInfo.AuthType.USER);

                    LogUtil.LogMe(TAG + "Token KMS : " + token.isKms());

                    LogUtil.LogMe(TAG + "Token save  : true");

                    // Outside the ID-collision flow, service info is fetched first and the
                    // biometric offer runs inside its callback, so the response waits for that
                    // fetch. A blank service-info string leaves the token unchanged.
                    if (!VariableKeeper.isFromIDCollision) {
                        userLogonInfo userLogonInfo =  new userLogonInfo();
                        userLogonInfo.setUserid(token.getUserId());
                        userLogonInfo.setTempRefreshTokenHolder(token.getRefresh_token());

                        List<userLogonInfo> userLogonInfos = new ArrayList<userLogonInfo>();
                        userLogonInfos.add(userLogonInfo);
                        UserServiceInfoFetcher.fetchUserServiceInfo(userLogonInfos, false, true, new UserServiceInfoFetcher.UserServiceInfoCallback() {
                            @Override
                            public void onResponse(List<userLogonInfo> listofloginfodata, String serviceInfoInUserInfoFormat) {
                                if(!TextUtils.isEmpty(serviceInfoInUserInfoFormat))
                                    token.setServiceInfo(serviceInfoInUserInfoFormat);

                                offerBiometricRegistrationOrSendResponse();
                            }
                        });
                    } else {
                        offerBiometricRegistrationOrSendResponse();
                    }
                } catch (Exception x) {
                    offerBiometricRegistrationOrSendResponse();
                    LogUtil.LogMe(TAG + ": loadAccessTokenByCode : success - parsing error - " + x.toString());
                }
            }
        };

        SdkLoginInitializer.oAuthContext.loadAccessTokenByCode(this, code, clientAppInforBean, accessTokenResponse, SystemUtil.buildShapeHeaders(shapeSecurity));
    }

    /**
     * Hides progress, then either opens biometric registration or reports success and sends the
     * token now. A registration result comes back through onActivityResult's BIOMETRIC_UI branch,
     * which sends the response at that point. A failure to start the registration activity is
     * logged and rethrown.
     */
    private void offerBiometricRegistrationOrSendResponse() {
        hideProgressDialog();

        BiometricAuthStatus bioStatus = BiometricHelper.getBiometricStatus(LoginActivity.this);
        BiometricManager biometricManager = BiometricManager.from(SdkLoginInitializer.appContext);
        boolean shouldRegisterForBiometrics = false;
        // Registration is offered only when biometricManager.canAuthenticate() is BIOMETRIC_SUCCESS, biometrics are enabled for
        // the app and no biometric status is stored yet.
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
                && BiometricHelper.isBiometricEnabled(LoginActivity.this)
                && bioStatus == BiometricAuthStatus.NONE) {
            shouldRegisterForBiometrics = true;
        }

        if (shouldRegisterForBiometrics) {
            try {
                Intent intent = new Intent(LoginActivity.this, BiometricRegistrationActivity.class);
                intent.putExtra("savePassword", savePassword);
                startActivityForResult(intent, LoginUI.BIOMETRIC_UI);
            } catch (Exception e) {
                LogUtil.LogMe(toString()+": in UserLoginUI()...exception:"+e.toString());
                throw e;
            }
        } else {
            reportSSAFSuccessEvent();
            sendResponse(token, listenerForAlternateAuthenticationPaths);
        }
    }

    /**
     * The account type is derived from the submitted user ID's domain and mapped to the analytics
     * type. The event is only sent when an MCID exists, but the toggle counters are reset either
     * way.
     */
    private void reportSSAFSuccessEvent() {
        String accountType = AccountTypes.getAccountTypeByUserIdDomain(userID);
        String adobeAccountType = AccountTypes.getAdobeAccountType(accountType);
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().eventTracking("IPW", "User_IPW", "formResponse", "Common_Login_Submit", SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(), "Sign In", "Body", savePassword, "0", SSAFMetricsProvider.SUCCESS_FLAG_SUCCESS, 0, userID, "", "Native", adobeAccountType, LoginUI.showPasswordCount, LoginUI.hidePasswordCount);
        }
        resetShowHidePasswordCount();
    }


    /**
     * LoginUI keeps static counts of password show and hide toggles. They go into submit events
     * and are zeroed after each reported outcome.
     */
    private void resetShowHidePasswordCount() {
        LoginUI.showPasswordCount = 0;
        LoginUI.hidePasswordCount = 0;
    }

    /**
     * On success, a non-cancelable "fetching details" dialog is shown and autoSignIn runs. The
     * action category is User_Passcode for a device-credential result and User_TouchID otherwise,
     * including a null result. Errors do nothing, leaving the login form in place.
     */
    private void showBiometricForReAuth() {
        BiometricHelper.showBiometricPrompt(this, new BiometricHelper.BiometricCallback() {
            @Override
            public void onAuthenticationSuccessful(BiometricPrompt.AuthenticationResult result) {
                tokenRefreshProgressDialog = new ProgressDialog(LoginActivity.this);
                tokenRefreshProgressDialog.setCancelable(false);
                tokenRefreshProgressDialog.setMessage(getString(R.string.fetching_details));
                tokenRefreshProgressDialog.show();

                String authUserActionCategory;
                if (result!= null &&  result.getAuthenticationType()==BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL){
                    authUserActionCategory= "User_Passcode";
                } else {
                    authUserActionCategory= "User_TouchID";
                }
                SystemUtil.autoSignIn(LoginActivity.this, tokenRefreshProgressDialog, null, authUserActionCategory);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {

            }
        });
    }

    /**
     * Clearing the gate flags first keeps a late device-auth callback from submitting this request
     * a second time.
     */
    private void submitLoginRequest() {
        hasUserSubmittedLoginRequest = false;
        isDeviceAuthInvokedForAuthProgressToken = false;
        isDeviceAuthCallReturned = false;

        // The credentials are copied into VariableKeeper because onActivityResult and the
        // interstitial branch read the user ID and password from there.
        VariableKeeper.savePassword = savePassword;
        VariableKeeper.userID = userID;
        VariableKeeper.userPwd = pwd;

        // Three response types and four scopes are requested; the fields keep them for the later
        // code exchange.
        responseType = new ResponseType[]{ResponseType.ResponseType_CODE,
                ResponseType.ResponseType_ID_TOKEN,
                ResponseType.ResponseType_TOKEN};
        scopeItem = new ScopeItem[]{ScopeItem.ScopeItem_openid,
                ScopeItem.ScopeItem_profile,
                ScopeItem.ScopeItem_email,
                ScopeItem.ScopeItem_address,};

        clientID = VariableKeeper.currentClientID;

        LogUtil.LogMe(TAG + ": XID_PassWordAuthentication : clientID - " + clientID);

        String capId = "";
        String deviceIdFromProfile = "";
        // A failure to read the device identifier is ignored, and the request carries "" instead.
        try {
            deviceIdFromProfile = DeviceMetadataUtil.getDeviceIdentifier();
        } catch (Exception ex) {
            //do nothing
        }

        // nonce and state are captured by the listener below and checked against the returned ID
        // token and state in onSuccess.
        String nonce = SystemUtil.generateShortRandomString();
        String state = SystemUtil.generateShortRandomString();

        AaidPwdAuthsvcRequestBean aaidPwdAuthsvcRequestBean = new AaidPwdAuthsvcRequestBean(userID, VariableKeeper.userPwd, responseType, clientID, IntentConstants.redirectUri, scopeItem, state, nonce, "fragment", "", capId, Build.MANUFACTURER, Build.MODEL, DeviceMetadataUtil.getDeviceType(), deviceIdFromProfile, "Android", DeviceMetadataUtil.getOsVersion(), DeviceMetadataUtil.getPushToken(), IntentConstants.mkUUId, "1.0.086", "1.0.086", SystemUtil.getCcLanguage(), "", "", null, null);
        // A step-up request adds stateToken, trID and opType as extra post data and swaps in the
        // step-up user ID. VariableKeeper.trId is only attached when no step-up bean is present.
        if (stepUpBean != null) {
            HashMap<String, String> stepUpAuthParams = new HashMap<String, String>();
            stepUpAuthParams.put("stateToken", stepUpBean.getStateToken());
            stepUpAuthParams.put("trID", stepUpBean.getTrID());
            stepUpAuthParams.put("opType", stepUpBean.getOpType());
            aaidPwdAuthsvcRequestBean.buildExtraHttpPostDataParameters(stepUpAuthParams);
            aaidPwdAuthsvcRequestBean.setUserID(stepUpBean.getStateUserId());
        }

        else if(!TextUtils.isEmpty(VariableKeeper.trId)) {
            SystemUtil.addTrIdToRequest(aaidPwdAuthsvcRequestBean);
        }

        // An auth progress token, whether from device auth or from an earlier failure response, is
        // sent once and then cleared, so the next submit goes without it unless a new one arrives.
        if(!TextUtils.isEmpty(VariableKeeper.authProgressToken)) {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("auth_progress_token",VariableKeeper.authProgressToken);

            aaidPwdAuthsvcRequestBean.buildExtraHttpPostDataParameters(paramsMap);
            VariableKeeper.authProgressToken = ""; //reset - once used
        }

        aaidPwdAuthsvcRequestBean.setRequestUrl(EndpointsManager.getRequestUrlForAuthorize(SdkLoginInitializer.appContext));

        // Analytics calls throughout this class only fire when an MCID is set; this one records
        // the form submit before the request goes out.
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().eventTracking("IPW","User_IPW","formSubmit","Common_Login_Submit",SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(),"Sign In","Body",savePassword,"-2", SSAFMetricsProvider.SUCCESS_FLAG_SUBMIT, 0,"","","Native","",LoginUI.showPasswordCount, LoginUI.hidePasswordCount);
        }

        AuthsvcRequestListener authsvcRequestListener = new AuthsvcRequestListener() {
            @Override
            public void onFailed(AuthsvcError authsvcError) {
                LogUtil.LogMe(TAG + ": XID_PassWordAuthentication : Failure - " + authsvcError.getError_code() + " : " + authsvcError.getError_description());

                Token token = new Token();
                token.setError_code(authsvcError.getError_code());
                token.setError_msg(authsvcError.getError_description());
                token.setState(authsvcError.getState());

                if(authsvcError.getHttpResponseHeader() != null) {
                    VariableKeeper.iam_on = authsvcError.getHttpResponseHeader().getOrDefault("iam_on", "");
                }

                try {

                    // LoadingBarEvent is posted on the EventBus before any branch, on every
                    // failure path.
                    EventBus.getDefault().post(new LoadingBarEvent());

                    String error_description = authsvcError.getError_description();
                    String errorCode = "";
                    String errorMsg = "";
                    int pwdLockCount = 0;

                    // A description containing "ERROR-->" is treated as a connection failure:
                    // error 600 goes out through sendErrorResponse with no dialog here. The
                    // non-push log uses an empty trId.
                    if (!TextUtils.isEmpty(error_description) && error_description.contains("ERROR-->")) {
                        SystemUtil.sendErrorResponse("600", ErrorTextProvider.getErrorMessage("600"));
                        if (LoginActivity.isFromPushSMSFlow)
                            ClientLogSender.sendErrorLog(pushDataBean.getTrId(), VariableKeeper.iam_on, "CUST_LOGIN_RESP_FAILURE", userID, "600", ErrorTextProvider.getErrorDescription("600"), "SDK_FAILURE");
                        else {
                            LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: " + "600");
                            ClientLogSender.sendErrorLog("", VariableKeeper.iam_on, "ID_PASS_AUTH_FAILURE", userID, "600", ErrorTextProvider.getErrorDescription("600"), "SDK_FAILURE");
                        }
                    } else {
                        // Any other description must be a JSON object; a parse error lands in the
                        // catch below as a 500. The progress token is stored for the next submit,
                        // and a missing trid is replaced with a random one.
                        JSONObject jsonObject = new JSONObject(error_description);
                        VariableKeeper.authProgressToken = jsonObject.optString("auth_progress_token", "");
                        VariableKeeper.trId = jsonObject.optString("trid",SystemUtil.generateRandomString());
                        pwdLockCount = jsonObject.optInt("pwdLockCount", 0);
                        // Example: with a remote threshold of 3, pwdLockCount 3 sets
                        // isNearHardLock true and 2 sets it false. A missing count reads as 0.
                        if (pwdLockCount >= RemoteConfigLoader.getNearingHardLockCount(SdkLoginInitializer.appContext)) {
                            isNearHardLock = true;
                        } else {
                            isNearHardLock = false;
                        }

                        // The JSON's error_description holds the error code. Its remote config
                        // type is accepted only as 1, 2 or 3; anything else, or a missing config
                        // or context, leaves 0 and falls through to the generic 500 dialog.
                        if (jsonObject.has("error_description")) {
                            errorCode = jsonObject.get("error_description").toString();
                            errorMsg = ErrorTextProvider.getErrorMessage(errorCode);

                            int errorType = 0;
                            if (SdkLoginInitializer.appContext != null) {
                                RemoteConfigLoader rcl = new RemoteConfigLoader();
                                RemoteJsonErrorConfig remoteJsonErrorConfig = rcl.LoadValueFromNumber(errorCode, SdkLoginInitializer.appContext);
                                if (remoteJsonErrorConfig != null && (remoteJsonErrorConfig.getErrorType() == 1 || remoteJsonErrorConfig.getErrorType() == 2 || remoteJsonErrorConfig.getErrorType() == 3)) {
                                    errorType = remoteJsonErrorConfig.getErrorType();
                                }
                            }

                            String errorDescription = "";
                            // The logged description prefers the server's "error" field and falls
                            // back to the local text for the code.
                            if (jsonObject.has("error")) {
                                errorDescription = jsonObject.get("error").toString();
                            } else {
                                errorDescription = ErrorTextProvider.getErrorDescription(errorCode);
                            }

                            SystemUtil.trackLoginSubmit(errorCode, LoginUI.showPasswordCount, LoginUI.hidePasswordCount, userID);

                            // Type 1 is shown inline: the message is posted as an ErrorEventObject
                            // and the login button is restored on the UI thread.
                            if (errorType == Integer.parseInt(Constants.errorType1)) {

                                LogUtil.LogMe(TAG + ": Failure - ERRORCODE : " + errorCode);
                                EventBus.getDefault().post(new ErrorEventObject(errorMsg));

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginActivity.resetLoadingView(loginView);
                                    }
                                });
                                if (LoginActivity.isFromPushSMSFlow)
                                    ClientLogSender.sendErrorLog(pushDataBean.getTrId(), VariableKeeper.iam_on, "CUST_LOGIN_RESP_FAILURE", userID, errorCode, errorDescription, "SDK_FAILURE");
                                else
                                    ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "ID_PASS_AUTH_FAILURE", userID, errorCode, errorDescription, "SDK_FAILURE");

                            } else if (errorType == Integer.parseInt(Constants.errorType2)) {
                                // Type 2 shows the mapped message in a dialog and leaves the form
                                // as it is.
                                showErrorDialog(ErrorTextProvider.getErrorMessage(errorCode));
                                LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription(errorCode) + " error_message: " + ErrorTextProvider.getErrorMessage(errorCode) + " error_code: " + errorCode);
                                if (LoginActivity.isFromPushSMSFlow)
                                    ClientLogSender.sendErrorLog(pushDataBean.getTrId(), VariableKeeper.iam_on, "CUST_LOGIN_RESP_FAILURE", userID, errorCode, errorDescription, "SDK_FAILURE");
                                else
                                    ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "ID_PASS_AUTH_FAILURE", userID, errorCode, errorDescription, "SDK_FAILURE");
                            } else if (errorType == Integer.parseInt(Constants.errorType3)) {
                                // Type 3 with code 205.6 and the prepaid redirect enabled shows
                                // the redirect dialog on the UI thread. It returns early, so the
                                // progress hide and counter reset at the end of this try are
                                // skipped.
                                if (VariableKeeper.showPrepaidRedirect && jsonObject.get("error_description").toString().equalsIgnoreCase("205.6")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                            showThirdPartyRedirectDialog(new LoginScreenState(LoginActivity.this, R.string.gophone_redirectInfo, jsonObject.optString("error_uri"), rootView), LoginActivity.this);
                                        }
                                    });
                                    return;
                                } else {
                                    // Every other type-3 code marks an ID collision. Only 205.5
                                    // also stores each listed uid as a token without an access
                                    // token for the current client; inside that loop, userID means
                                    // the listed uid.
                                    VariableKeeper.is_idcollision = true;
                                    //Logic for 205.5 ID collsion
                                    if (jsonObject.get("error_description").toString().equalsIgnoreCase("205.5")) {
                                        JSONArray savedids = jsonObject.optJSONArray("saved_ids");

                                        if (savedids != null && savedids.length() > 0) {
                                            for (int saved_id_index = 0; saved_id_index < savedids.length(); saved_id_index++) {

                                                JSONObject listItem = savedids.getJSONObject(saved_id_index);
                                                String userID = listItem.optString("uid", "");
                                                Token oToken = new Token(null, userID, null);

                                                oToken.setClientID(VariableKeeper.currentClientID);
                                                SystemUtil.saveUserToken(oToken, true);
                                            }
                                        }
                                    }
                                }

                                // The interstitial gets the stored credentials, client ID, error
                                // code and headers. Its result returns through onActivityResult's
                                // WEB_VIEW_INTENT_CODE branch, which sends the token.
                                Intent intent_interstitial = new Intent(LoginActivity.this, LoginInterstitialWebActivity.class);
                                intent_interstitial.putExtra("userID", VariableKeeper.userID);
                                intent_interstitial.putExtra("password", VariableKeeper.userPwd);
                                intent_interstitial.putExtra("client_id", clientID);
                                intent_interstitial.putExtra("errorCode", jsonObject.get("error_description").toString());
                                intent_interstitial.putExtra("shape_headers", SystemUtil.buildShapeHeaders(shapeSecurity) != null ? new HashMap<>(SystemUtil.buildShapeHeaders(shapeSecurity)) : null);
                                startActivityForResult(intent_interstitial, WEB_VIEW_INTENT_CODE);
                            } else {

                                // Unrecognised error types show and log a generic 500.
                                showErrorDialog(ErrorTextProvider.getErrorMessage("500"));
                                if (LoginActivity.isFromPushSMSFlow)
                                    ClientLogSender.sendErrorLog(pushDataBean.getTrId(), VariableKeeper.iam_on, "CUST_LOGIN_RESP_FAILURE", userID, "500", errorDescription, "SDK_FAILURE");
                                else
                                    ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "ID_PASS_AUTH_FAILURE", userID, "500", errorDescription, "SDK_FAILURE");
                            }
                        } else {
                            // A JSON body without error_description is also reported as 500,
                            // logged with the local 500 description.
                            showErrorDialog(ErrorTextProvider.getErrorMessage("500"));
                            if (LoginActivity.isFromPushSMSFlow)
                                ClientLogSender.sendErrorLog(pushDataBean.getTrId(), VariableKeeper.iam_on, "CUST_LOGIN_RESP_FAILURE", userID, "500", ErrorTextProvider.getErrorDescription("500"), "SDK_FAILURE");
                            else
                                ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "ID_PASS_AUTH_FAILURE", userID, "500", ErrorTextProvider.getErrorDescription("500"), "SDK_FAILURE");
                        }
                    }

                    // Runs after every branch except the prepaid redirect, which returned early.
                    hideProgressDialog();
                    resetShowHidePasswordCount();
                } catch (Exception e) {

                    // JSON or other runtime errors show a 500. The login button is restored only
                    // if the spinner is still visible.
                    showErrorDialog(ErrorTextProvider.getErrorMessage("500"));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loginView != null && loginView.getLoadingView() != null && loginView.getLoadingView().getVisibility() == View.VISIBLE) {
                                LoginActivity.resetLoadingView(loginView);
                            }
                        }
                    });

                    if (LoginActivity.isFromPushSMSFlow)
                        ClientLogSender.sendErrorLog(pushDataBean.getTrId(), VariableKeeper.iam_on, "CUST_LOGIN_RESP_FAILURE", userID, "500", ErrorTextProvider.getErrorDescription("500"), "SDK_FAILURE");
                    else
                        ClientLogSender.sendErrorLog("", VariableKeeper.iam_on, "ID_PASS_AUTH_FAILURE", userID, "500", ErrorTextProvider.getErrorDescription("500"), "SDK_FAILURE");
                }
            }

            @Override
            public void onSuccess(AuthsvcResponse response) {

                try {
                    ValidationResult validationResult = JwtValidator.validateIdToken(response.getId_token(), nonce, userID, state, response.getState(), clientID);

                    if (validationResult.valid) {
                        LogUtil.LogMe(TAG + ": XID_PassWordAuthentication : success - " + response.toString());
                        accessToken = response.getAccess_token();
                        // The code is kept in the field for setRefreshTokenForSavedPassword.
                        code = response.getCode();

                        token = new Token(accessToken, userID);
                        token.setId_token(response.getId_token());
                        token.setState(response.getState());
                        token.setToken_type(response.getToken_type());
                        token.setExpires_in(response.getExpires_in());
                        token.setAccountType(AccountTypes.getAccountTypeByUserIdDomain(userID));
                        // kms follows the save-password checkbox here; the code exchange later
                        // forces it to true.
                        token.setKms(savePassword);
                        token.setAuthNType(AuthenticationType.USER);
                        token.setAuthNMethod(AuthenticationMethod.ID_PWD);
                        token.setClientID(clientID);

                        String groupDetails = "";
                        try {
                            // CTN, access ID and real user come from the decoded ID-token payload,
                            // each defaulting to "". Groups has its brackets stripped and ", "
                            // turned into bullet separators, so "[G_A, G_B]" becomes "G_A  •
                            // G_B". A decode failure leaves these fields unset and groupDetails
                            // "".
                            JSONObject jsonContent = SystemUtil.decodeJwtPayload(response.getId_token());
                            token.setCTN(jsonContent.optString("ctn_id",""));
                            token.setAccessId(jsonContent.optString("userid",""));
                            token.setRealUser(jsonContent.optString("r_user",""));
                            try {
                                groupDetails = jsonContent.has("Groups") ? jsonContent.getString("Groups") : "";
                                groupDetails = groupDetails.replace("[", "")
                                        .replace("]", "")
                                        .replace(", ", "  •  ");
                            } catch (Exception ex) {
                                //Do nothing
                            }
                        }catch (Exception e) {
                            //Do Nothing
                        }

                        // When the digital-life redirect is enabled and any of the three group
                        // markers is present, the redirect dialog is shown and no token is sent
                        // from here.
                        if (VariableKeeper.showDigitalLifeRedirect && groupDetails.trim().length() > 0 && (groupDetails.contains("G_DLIFE") || groupDetails.contains("DLIFE_FRIEND") || groupDetails.contains("G_DLIGHT"))) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoginActivity.resetLoadingView(loginView);
                                    hideProgressDialog();
                                    showThirdPartyRedirectDialog(new LoginScreenState(LoginActivity.this, R.string.digital_redirectInfo,
                                            "https://my-digitallife.example/learn/home-security-and-automation#", rootView), LoginActivity.this);
                                }
                            });
                        } else {
                            LogUtil.LogMe(TAG + ": XID_PassWordAuthentication : access_token received - " + !TextUtils.isEmpty(accessToken));

                            LogUtil.LogMe(TAG + ": XID_PassWordAuthentication : code received - " + !TextUtils.isEmpty(code));

                            // Example: savePassword true with a non-empty code runs the code
                            // exchange; savePassword false, or no code, goes straight to the
                            // biometric offer.
                            if (code != null && !"".equals(code) && savePassword) {
                                setRefreshTokenForSavedPassword();
                            } else {
                                offerBiometricRegistrationOrSendResponse();
                            }
                        }
                    } else {

                        // An invalid ID token shows the validator's mapped message and restores
                        // the login button, and nothing is stored.
                        showErrorDialog(ErrorTextProvider.getErrorMessage(validationResult.errorMessage));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginActivity.resetLoadingView(loginView);
                            }
                        });
                    }
                } catch (Exception x) {
                    // Any exception while building the token shows a 500. The push and normal logs
                    // here send "" for iam_on.
                    showErrorDialog(ErrorTextProvider.getErrorMessage("500"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loginView != null && loginView.getLoadingView() != null && loginView.getLoadingView().getVisibility() == View.VISIBLE) {
                                LoginActivity.resetLoadingView(loginView);
                            }
                        }
                    });
                    LogUtil.LogMe(TAG + ": XID_PassWordAuthentication : success response - parsing error - " + x.toString());

                    if (LoginActivity.isFromPushSMSFlow)
                        ClientLogSender.sendErrorLog(pushDataBean.getTrId(), "", "CUST_LOGIN_RESP_FAILURE", userID, "500", ErrorTextProvider.getErrorDescription("500"), "SDK_FAILURE");
                    else
                        ClientLogSender.sendErrorLog("", "", "ID_PASS_AUTH_FAILURE", userID, "500", ErrorTextProvider.getErrorDescription("500"), "SDK_FAILURE");

                }

                // Runs on every path through onSuccess, including the redirect and the
                // invalid-token paths.
                hideProgressDialog();
            }
        };

        // Sends the password request; its result reaches onSuccess or onFailed above.
        SdkLoginInitializer.oAuthContext.XID_PassWordAuthentication(LoginActivity.this, aaidPwdAuthsvcRequestBean, authsvcRequestListener, SystemUtil.buildShapeHeaders(shapeSecurity));
    }

    /**
     * Starts device auth only when the SIM check passes. The flags are set before the thread
     * starts, so a submit made in the meantime waits at the gate. Both callbacks mark the call as
     * returned and, if a submit is waiting, run the gate from the callback's thread. Without the
     * SIM, the flags stay false and submits go straight through.
     */
    private void invokeDeviceAuthForAuthProgressToken(ShapeSecurity shape) {

        boolean isAttSimCardDetected = SystemUtil.isAttSimCard();

        if (isAttSimCardDetected) {
            isDeviceAuthInvokedForAuthProgressToken = true;
            isDeviceAuthCallReturned = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    new DeviceAuthManager(new AuthResultListener() {
                        @Override
                        public void onFailed(AuthsvcError error, JSONObject authsvcResponseHeaders, String flowIndicator, DeviceAuthManager.AuthProtocol protocol) {
                            LoginActivity.isDeviceAuthCallReturned = true;
                            if (hasUserSubmittedLoginRequest) {
                                checkForCompletionOfDeviceAuthCallBeforeSubmittingLoginRequest();
                            }
                        }

                        @Override
                        public void onSuccess(AuthsvcResponse authsvcResponse, JSONObject authsvcResponseHeaders, DeviceAuthManager.AuthProtocol protocol) {
                            LoginActivity.isDeviceAuthCallReturned = true;
                            if (hasUserSubmittedLoginRequest) {
                                checkForCompletionOfDeviceAuthCallBeforeSubmittingLoginRequest();
                            }
                        }
                    },SdkLoginInitializer.authenticationMethods,VariableKeeper.currentClientID,IntentConstants.redirectUri, shape).performAuth();
                }
            }).start();
        } else {
            LogUtil.LogMe(TAG+"ExampleTel SIM not detected - device auth will not be invoked");
        }
    }

    /**
     * Hides the spinner and shows the login button again; it does nothing when the processor or
     * its loading view is null. Callers that may run off the UI thread post it through
     * runOnUiThread.
     */
    private static void resetLoadingView(LoginViewProcessor processor) {
        if (processor != null && processor.getLoadingView() != null) {
            processor.getLoadingView().setVisibility(View.GONE);
            processor.getLoginButton().setVisibility(View.VISIBLE);
        }
    }

    /**
     * All three dialogs are dismissed before the window goes away; errorInfoDialog is static, so
     * it may belong to an earlier screen.
     */
    @Override
    public void finish() {

        if (progressDialog != null) {
            SystemUtil.dismissDialogSafely(LoginActivity.this, progressDialog);
        }

        if (tokenRefreshProgressDialog != null) {
            SystemUtil.dismissDialogSafely(LoginActivity.this, tokenRefreshProgressDialog);
        }

        if (errorInfoDialog != null) {
            SystemUtil.dismissDialogSafely(this, errorInfoDialog);
        }

        super.finish();
    }

    /**
     * Releases the login view and drops the view and language references.
     */
    @Override
    public void onDestroy() {
        SystemUtil.dismissDialogSafely(LoginActivity.this, progressDialog);

        if (loginView != null) {
            loginView.releaseView();
        }

        loginView = null;
        rootView = null;

        language = null;

        super.onDestroy();
    }

    /**
     * Clears the shared user ID and password fields on every resume, for example after returning
     * from a web flow, and moves focus to the user ID.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(userID_EditText != null) {
            userID_EditText.getText().clear();
            userID_EditText.requestFocus();
        }

        if(password_EditText != null) {
            password_EditText.getText().clear();
        }
    }

    /**
     * Restores the login button if a spinner was still visible when the screen left the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginView != null && loginView.getLoadingView() != null && loginView.getLoadingView().getVisibility() == View.VISIBLE) {
                    LoginActivity.resetLoadingView(loginView);
                }
            }
        });
    }

    /**
     * Only logs the new orientation; the layout is not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String orientation;

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
            LogUtil.LogMe(orientation);

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "portrait";
            LogUtil.LogMe(orientation);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Maps forgot links by view ID: 0 is forgot user ID, 1 is forgot password, and 2 is the
     * relogin forgot password, which prefills arg as the user ID. Other IDs do nothing. The link
     * is tracked before the network check, so offline taps are still counted.
     */
    private void setForgotRegistrationListener(final LoginViewProcessor loginView) {
        if (loginView != null) {
            loginView.setForgetListener(new ForgetListener() {
                @Override
                public void onForget(int viewId, Object arg) {
                    String domainUrl;
                    ForgotFlowUrlParams forgotPasswordUrlParams;

                    switch (viewId) {
                        case 1:
                            domainUrl = getForgotPasswordDomain();

                            forgotPasswordUrlParams = new ForgotFlowUrlParams(domainUrl, "");

                            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                                SSAFMetricsProvider.getInstance().linkTracking(domainUrl, "Forgot Password", "Body");
                            }

                            if (SystemUtil.isNetworkAvailable()) {
                                ForgotFlowsWebActivity.startMe(LoginActivity.this, forgotPasswordUrlParams, SystemUtil.buildShapeHeaders(shapeSecurity));
                            } else {
                                showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
                                LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: " + "600");
                            }

                            break;

                        case 2:
                            domainUrl = getForgotPasswordReAuthDomain();

                            forgotPasswordUrlParams = new ForgotFlowUrlParams(domainUrl, arg.toString());

                            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                                SSAFMetricsProvider.getInstance().linkTracking(domainUrl, "Forgot Password", "Body");
                            }

                            if (SystemUtil.isNetworkAvailable()) {
                                ForgotFlowsWebActivity.startMe(LoginActivity.this, forgotPasswordUrlParams, SystemUtil.buildShapeHeaders(shapeSecurity));
                            } else {
                                showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
                                LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: " + "600");
                            }

                            break;

                        case 0:
                            domainUrl = getForgotUserDomain();

                            forgotPasswordUrlParams = new ForgotFlowUrlParams(domainUrl, "");

                            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                                SSAFMetricsProvider.getInstance().linkTracking(domainUrl, "Forgot user ID", "Body");
                            }

                            if (SystemUtil.isNetworkAvailable()) {
                                ForgotFlowsWebActivity.startMe(LoginActivity.this, forgotPasswordUrlParams, SystemUtil.buildShapeHeaders(shapeSecurity));
                            } else {
                                showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
                                LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: " + "600");
                            }

                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFromPriorScreen) {
            finish();
        } else {
            SystemUtil.sendCancelEvent();
        }
    }

    /**
     * Carries one forgot flow's domain and prefill user ID. getParameters fills returnUrl,
     * returnURLDecoded and cancelUrl as a side effect, so getReturnUrl and getCancelUrl only hold
     * built values after getParameters has run.
     */
    public static class ForgotFlowUrlParams {
        public String domainUrl;
        public String userIDtoprepopulate;

        public String returnUrl = "";
        public String returnURLDecoded = "";
        public String cancelUrl = "";

        public ForgotFlowUrlParams(String domainUrl, String userIDtoprepopulate) {
            this.domainUrl = domainUrl;
            this.userIDtoprepopulate = userIDtoprepopulate;
        }

        public String getUrl() {
            return domainUrl;
        }

        public int getRequestMethod() {
            return 0;
        }


        /**
         * Builds the forgot-flow query string. The return URL comes from the override when it
         * contains "http"; otherwise it is an authorize base (prod or PREPROD, "" elsewhere) plus
         * a fresh OIDC query. It is URL-encoded for Return_URL, with the decoded form kept
         * separately. The cancel URL is encoded the same way. lang is es-us for SP and en-us
         * otherwise, and any exception leaves lang "".
         */
        public String getParameters() {
            Timestamp ts = new Timestamp(System.currentTimeMillis());

            String lang = "";
            try {
                String returnURL = "";

                if (!TextUtils.isEmpty(VariableKeeper.returnURL) && VariableKeeper.returnURL.toLowerCase().contains("http")) {
                    returnURL = VariableKeeper.returnURL;
                } else {
                    if (!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("CT")) {
                        returnUrl = "";
                    } else if ((!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("PREPROD")) ||
                            (!TextUtils.isEmpty(VariableKeeper.environment) && VariableKeeper.environment.equalsIgnoreCase("prod"))) {
                        returnUrl = "https://oidc.idp.login.example/mga/sps/oauth/oauth20/authorize?";
                    } else {
                        returnUrl = "";
                    }

                    String nonce = SystemUtil.generateShortRandomString();
                    String responseType = "code";
                    String state = SystemUtil.generateShortRandomString();
                    String scope = "openid";
                    returnURL = returnUrl + "response_mode=fragment&nonce=" + nonce + "&response_type=" + responseType + "&state=" + state + "&scope=" + scope + "&client_id=" + VariableKeeper.currentClientID + "&redirect_uri=" + IntentConstants.redirectUri;
                }
                returnUrl = returnURL;
                returnURLDecoded = returnURL;
                returnUrl = SystemUtil.urlEncode(returnURL, VariableKeeper.charset);

                cancelUrl = "https://registration.cancel.example/";
                if (!TextUtils.isEmpty(VariableKeeper.cancelURL) && VariableKeeper.cancelURL.toLowerCase().contains("http")) {
                    cancelUrl = VariableKeeper.cancelURL;
                }

                cancelUrl = SystemUtil.urlEncode(cancelUrl, VariableKeeper.charset);
                boolean is_spanish = SystemUtil.getSdkLanguageSetting() == SDKLIB_LANGUAGE.SP;
                lang = is_spanish ? "es-us" : "en-us";
            }catch (Exception ex) {
                LogUtil.LogMe(new StringBuilder(TAG).append(ex.getMessage()).toString());
                lang = "";
            }

            // Any domain other than the forgot-user lander and "" produces an FPWD query that also
            // carries the progress token. The lander or an empty domain falls through to the FID
            // query without it.
            if (!domainUrl.equals("https://identity.example/identity-ui/fid/lander") && !domainUrl.equals("") && !domainUrl.equals("")) {
                StringBuilder logBuilder = new StringBuilder("origination_point=").append(SystemUtil.getOriginationPoint())
                        .append("&").append("Return_URL").append("=").append(returnUrl)
                        .append("&").append("Cancel_URL").append("=").append(cancelUrl)
                        .append("&").append("appName").append("=").append(VariableKeeper.currentClientID)
                        .append("&").append("lang").append("=").append(lang)
                        .append("&").append("tr_id").append("=").append(SystemUtil.generateRandomString())
                        .append("&Flow_Indicator=FPWD&").append(SSAFMetricsProvider.getInstance().getAdobe_MCID())
                        .append("&").append(SSAFMetricsProvider.getInstance().addVisitorCookie())
                        .append("&").append("HaloSDK").append("=Y").append("device_type").append("=").append("android")
                        .append("&").append("userid").append("=").append(getUserID());
                // A log copy without the progress token is written with Log.d before the returned
                // string is built.
                Log.d("getParameters", logBuilder.toString());

                StringBuilder builder = new StringBuilder("origination_point=").append(SystemUtil.getOriginationPoint())
                        .append("&").append("Return_URL").append("=").append(returnUrl)
                        .append("&").append("Cancel_URL").append("=").append(cancelUrl)
                        .append("&").append("appName").append("=").append(VariableKeeper.currentClientID)
                        .append("&").append("lang").append("=").append(lang)
                        .append("&").append("tr_id").append("=").append(SystemUtil.generateRandomString())
                        .append("&Flow_Indicator=FPWD&").append(SSAFMetricsProvider.getInstance().getAdobe_MCID())
                        .append("&").append(SSAFMetricsProvider.getInstance().addVisitorCookie())
                        .append("&").append("HaloSDK").append("=Y&").append("device_type").append("=").append("android")
                        .append("&").append("userid").append("=").append(getUserID())
                        .append("&progtoken=").append(VariableKeeper.authProgressToken);
                return builder.toString();
            }

            StringBuilder logBuilder = new StringBuilder("origination_point=").append(SystemUtil.getOriginationPoint())
                    .append("&").append("Return_URL").append("=").append(returnUrl)
                    .append("&").append("Cancel_URL").append("=").append(cancelUrl)
                    .append("&").append("appName").append("=").append(VariableKeeper.currentClientID)
                    .append("&").append("lang").append("=").append(lang)
                    .append("&").append("tr_id").append("=").append(SystemUtil.generateRandomString())
                    .append("&Flow_Indicator=FID&").append(SSAFMetricsProvider.getInstance().getAdobe_MCID())
                    .append("&").append(SSAFMetricsProvider.getInstance().addVisitorCookie())
                    .append("&").append("HaloSDK").append("=Y").append("device_type").append("=").append("android")
                    .append("&").append("userid").append("=").append(getUserID());
            Log.d("getParameters", logBuilder.toString());

            StringBuilder builder = new StringBuilder("origination_point=").append(SystemUtil.getOriginationPoint())
                    .append("&").append("Return_URL").append("=").append(returnUrl)
                    .append("&").append("Cancel_URL").append("=").append(cancelUrl)
                    .append("&").append("appName").append("=").append(VariableKeeper.currentClientID)
                    .append("&").append("lang").append("=").append(lang)
                    .append("&").append("tr_id").append("=").append(SystemUtil.generateRandomString())
                    .append("&Flow_Indicator=FID&").append(SSAFMetricsProvider.getInstance().getAdobe_MCID())
                    .append("&").append(SSAFMetricsProvider.getInstance().addVisitorCookie())
                    .append("&").append("HaloSDK").append("=Y&").append("device_type").append("=").append("android")
                    .append("&").append("userid").append("=").append(getUserID());
            return builder.toString();
        }

        /**
         * Decodes the stored cancel URL and writes the decoded value back into the field, so each
         * call decodes the current field again. An unsupported charset returns null and stores
         * null.
         */
        public String getCancelUrl() {
            String cancelUrl = null;
            try {
                cancelUrl = URLDecoder.decode(this.cancelUrl, VariableKeeper.charset);
            } catch (UnsupportedEncodingException e) {
                LogUtil.LogMe(new StringBuilder("SystemUtil").append(e.getMessage()).toString());
            }
            this.cancelUrl = cancelUrl;
            return cancelUrl;
        }

        public String getUserID() {
            return userIDtoprepopulate;
        }

        public String getReturnUrl() {
            return returnURLDecoded;
        }
    }

    /**
     * Dims the login root to 0.4 alpha and shows the lock dialog, using the DTV or default layout
     * and the text for code 203.3. The call button opens the dialer, and a SecurityException is
     * only logged. Cancel unchecks save-password, restores full alpha and dismisses. The modal
     * page view is tracked after show.
     */
    public static void showAccountLockedDialog(final View loginRootView, final BaseActivity mActivity, final CheckBox savePassword) {

        String supportText = "";
        String careCode = "203.3";
        supportText = ErrorTextProvider.getErrorMessage(careCode);

        final Dialog dialog = new Dialog(mActivity, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set view
        final Window window = dialog.getWindow();
        dialog.setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ? R.layout.halo_fraud_lock_dtv : R.layout.halo_fraud_lock);
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(8388695);
        }

        loginRootView.setAlpha(0.4f);

        final TextView supportDetailTv = dialog.findViewById(R.id.care_code_details);
        final View cancelBtn = dialog.findViewById(R.id.cancel_btn);
        final View fraudLockBtn = dialog.findViewById(R.id.fraud_lock_btn);
        supportDetailTv.setText(supportText);

        fraudLockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Uri number = Uri.parse("tel:5550100123");
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);

                try {
                    mActivity.startActivity(callIntent);
                } catch (SecurityException e) {
                    LogUtil.LogMe("invalid phone call");
                }

                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("tel:5550100123", "tel:5550100123", "Body");
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                savePassword.setChecked(false);
                loginRootView.setAlpha(1.0f);
                dialog.dismiss();

                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Cancel", "Body");
                    SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login","Common Login Pg","",SystemUtil.getSdkLanguageSetting().toString());
                }
            }
        });

        dialog.show();

        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/accountlocked/modal", "Common Login Account Locked Modal Pg", "", SystemUtil.getSdkLanguageSetting().toString());
        }
    }
    /**
     * Same pattern as the locked dialog with code 201.X and one OK button, which restores alpha,
     * dismisses and re-tracks the login page.
     */
    public static void showNearHardLockDialog(final View loginRootView, final BaseActivity mActivity) {

        String supportText = "";
        String careCode = "201.X";
        supportText = ErrorTextProvider.getErrorMessage(careCode);

        final Dialog dialog = new Dialog(mActivity, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set view
        final Window window = dialog.getWindow();
        dialog.setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ? R.layout.halo_activity_near_hard_lock_dtv : R.layout.halo_activity_near_hard_lock);
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(8388695);
        }

        loginRootView.setAlpha(0.4f);

        final TextView supportDetailTv = dialog.findViewById(R.id.near_hard_lock_text);
        final View okButton = dialog.findViewById(R.id.ok_btn);
        supportDetailTv.setText(supportText);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loginRootView.setAlpha(1.0f);
                dialog.dismiss();

                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Ok", "Body");
                    SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login","Common Login Pg","",SystemUtil.getSdkLanguageSetting().toString());
                }
            }
        });

        dialog.show();

        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/nearlocked/modal", "Common Login Near Locked Modal Pg", "", SystemUtil.getSdkLanguageSetting().toString());
        }
    }

    /**
     * Returns without a dialog for a null, destroyed or finishing activity. The dialog is kept in
     * the static field so finish can dismiss it, and it is not cancelable, so the user must choose
     * Continue or Cancel. The state's scroll view stays dimmed until one is pressed.
     */
    public static void showThirdPartyRedirectDialog(final LoginScreenState errorInfoModel, final Activity activity) {
        if(activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            String lang = SystemUtil.getSdkLanguageOrDefault().toString();
            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/redirectconfirmation/modal", "Common Login Redirect Confirmation Modal Pg", "", lang);
        }

        errorInfoDialog = new Dialog(activity, R.style.DialogTheme);
        errorInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set view
        final Window window = errorInfoDialog.getWindow();
        if (null != window) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(87);
        }

        errorInfoDialog.setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ? R.layout.halo_activity_redirect_thirdparty_dtv : R.layout.halo_activity_redirect_thirdparty);
        final TextView supportDetailTv = errorInfoDialog.findViewById(R.id.redirect_infoTV);
        supportDetailTv.setText(errorInfoModel.messageResId);
        final View cancelBtn = errorInfoDialog.findViewById(R.id.cancel_btn);
        final View continueBtn = errorInfoDialog.findViewById(R.id.continue_btn);
        errorInfoModel.scrollView.setAlpha(0.4f);
        errorInfoDialog.setCancelable(false);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Continue stores a token without an access token for the current user ID, then
                // opens errorInfoModel.redirectUrl with ACTION_VIEW. The dialog is dismissed even if
                // that fails.
                try {
                    Token oToken = new Token(null, VariableKeeper.userID);
                    oToken.setClientID(VariableKeeper.currentClientID);
                    SystemUtil.saveUserToken(oToken, false);

                    if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                        SSAFMetricsProvider.getInstance().linkTracking(errorInfoModel.redirectUrl, "Continue", "Body");
                    }
                    errorInfoModel.scrollView.setAlpha(1.0f);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(errorInfoModel.redirectUrl));
                    errorInfoModel.context.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.LogMe("invalid redirect error uri");
                }
                errorInfoDialog.dismiss();
            }
        });

        // Cancel tracks the click, restores the form's alpha, dismisses the dialog and re-tracks
        // the login page, without storing any token.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Cancel", "Body");
                }
                errorInfoModel.scrollView.setAlpha(1.0f);
                errorInfoDialog.dismiss();

                if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login", "Common Login Pg", "", SystemUtil.getSdkLanguageSetting().toString());
                }
            }
        });

        errorInfoDialog.show();
    }
}
