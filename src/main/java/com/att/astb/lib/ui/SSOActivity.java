/*
 * Shows a native single sign-on account picker and exchanges the chosen saved account for tokens.
 * startFromAppContext stores a static AuthCallback and ShapeSecurity, then launches the activity.
 * onCreate loads saved users on a background AsyncTask, guarded by a 60-second watchdog. The flags
 * discardResult and ssoResultsRetrieved decide whether the task's result or the timeout gets
 * reported. Once users arrive, a single-user or multi-user layout is chosen, duplicates are
 * removed and the buttons are wired. Pressing continue either opens the re-login screen when
 * step-up is flagged, or runs a two-stage exchange: an authorize call with the stored refresh
 * token yields a code, which is then traded for access and refresh tokens, and every outcome goes
 * to the static callback.
 */
package com.att.astb.lib.ui;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.authentication.AuthCallback;
import com.att.astb.lib.comm.util.beans.AuthenticationType;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.constants.HaloCSDKInvokerID;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.jwt.ValidationResult;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.sso.NativeSsoHelper;
import com.att.astb.lib.sso.model.UserInfo;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.DeviceMetadataUtil;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SSOActivity extends BaseActivity {

    private static final String TAG = "SSOActivity - ";
    private LinearLayout loadingView;
    private ImageView logoImageView;
    private Button continueBtn;
    private SDKLIB_LANGUAGE language = SDKLIB_LANGUAGE.EN;

    public SSOUsersAdapter adapter;
    public ArrayList<UserInfo> users = new ArrayList<>();
    public UserInfo userInfo = null;
    /**
     * Static so startFromAppContext can hand it to the activity instance it launches. The success,
     * failure and timeout paths all report through this one listener.
     */
    private static AuthCallback ssoAuthenticatorListener;
    /**
     * Passed to the header builder for both token requests, and to the re-login and login screens
     * this activity opens.
     */
    private static ShapeSecurity shapeSecurity;
    /**
     * Recomputed in onPostExecute. It is false only when an invoker is set and the configured
     * invoker ID is MULTIPLE_ID_CLIENT; otherwise it is true.
     */
    private static boolean isSingleUser;
    /**
     * Static, so onCreate resets it before each lookup. After users load it is read from the
     * "SSOReAuthRequired" preference, and when true the continue button opens the re-login screen
     * instead of requesting tokens.
     */
    private static boolean isStepUpRequired;

    /**
     * Kept static so the timeout runnable and finish can both cancel the running lookup.
     */
    private static AsyncTask asyncTask;
    public ProgressDialog mProgressDialog;
    /**
     * Set by the timeout and by finish so that a late onPostExecute skips all of its UI work and
     * listener calls.
     */
    public boolean discardResult = false;
    /**
     * Set once the lookup returns so the 60-second runnable finds it true and does nothing.
     */
    public boolean ssoResultsRetrieved = false;
    public ProgressDialog loadingProgressDialog;
    public RecyclerView recyclerView;
    /**
     * Remembered from the list selection so that updateUserInfoData can re-find the chosen user in
     * a rebuilt list by case-insensitive ID.
     */
    public String selectedUserId;
    @Override
    @SuppressLint("StaticFieldLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Per-instance flags are cleared first, so a new launch never inherits a discarded or
        // finished state.
        ssoResultsRetrieved = false;
        discardResult = false;
        isStepUpRequired = false;
        // Only a fresh launch with an initialized SDK context runs the lookup. A recreated
        // activity (non-null saved state) or a missing context instead posts
        // FinishBaseActivityEvent, and this branch makes no listener call.
        if(savedInstanceState == null && SdkLoginInitializer.appContext != null){

            // Non-cancelable, so the user cannot dismiss it while the lookup runs. It is closed in
            // onPostExecute or in finish.
            loadingProgressDialog = new ProgressDialog(this);
            loadingProgressDialog.setCancelable(false);
            loadingProgressDialog.setMessage("Loading");
            loadingProgressDialog.show();
            try {
                asyncTask = new AsyncTask<String, String, ArrayList<UserInfo>>() {

                    // Built from the SDK's stored application context rather than this activity.
                    public NativeSsoHelper ssoHelper = new NativeSsoHelper(SdkLoginInitializer.appContext);

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();

                    }

                    @Override
                    public ArrayList<UserInfo> doInBackground(String... params) {
                        String currentClientID = VariableKeeper.currentClientID;
                        // Runs off the main thread; the list for the current client ID is handed
                        // to onPostExecute.
                        return ssoHelper.getUserInfoList(currentClientID);
                    }

                    @Override
                    public void onPostExecute(final ArrayList<UserInfo> userInfoLst) {
                        // Marked before the discard check, so the watchdog stands down whether or
                        // not this result is used.
                        ssoResultsRetrieved = true;
                        if(!discardResult){
                            if(loadingProgressDialog != null) SystemUtil.dismissDialogSafely(SSOActivity.this,loadingProgressDialog);
                            if (userInfoLst != null && userInfoLst.size() > 0) {

                                LogUtil.LogMe(TAG + "received userIDs size : " + userInfoLst.size());

                                // Example: with no invoker set, isSingleUser is true even when the
                                // configured invoker ID is MULTIPLE_ID_CLIENT.
                                isSingleUser = !(VariableKeeper.currentInvoker != null && SdkLoginInitializer.sdkConfig.getCurrentInvokerID() == HaloCSDKInvokerID.MULTIPLE_ID_CLIENT);

                                if(SSOActivity.isSingleUser) {
                                    // Each layout has a DTV-branded variant chosen from the SDK
                                    // config's brand.
                                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) setContentView(R.layout.halo_activity_select_single_id_dtv);
                                    else setContentView(R.layout.halo_activity_select_single_id);
                                }
                                else {
                                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) setContentView(R.layout.halo_activity_select_user_id_dtv);
                                    else setContentView(R.layout.halo_activity_select_user_id);
                                }
                                // Resolves the language field before the page-tracking call below
                                // uses language.toString().
                                initLanguage(SSOActivity.this);

                                // Must follow setContentView, because displayResults looks views
                                // up by ID in the layout just set.
                                displayResults(userInfoLst);

                                SharedPreferences pref = SdkLoginInitializer.appContext.getSharedPreferences("attsdk_default", MODE_PRIVATE);
                                // Defaults to false when the key has never been written.
                                isStepUpRequired = pref.getBoolean("SSOReAuthRequired", false);

                                // Being offline is only reported here and the list is still shown;
                                // the continue button repeats the network check before any
                                // request.
                                if (!SystemUtil.isNetworkAvailable()) {
                                    showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
                                    LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: 600");
                                }
                                // Analytics calls are made only when the Adobe MCID is non-empty,
                                // the same guard used throughout.
                                if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/seamlesslogin", "Common Login Seamless Pg", VariableKeeper.userID, language.toString());
                            } else {
                                // A null or empty list closes the activity and reports failure
                                // with the reason "No user found".
                                finish();
                                ssoAuthenticatorListener.onFailed("No user found", AuthenticationMethod.NATIVE_SSO);
                            }
                        }

                    }
                }.execute();

                //	After 60 seconds, make sure to consider the result only if the background thread has not considered it.
                Handler mHandler = new Handler();
                // After 60000 ms, if the lookup still hasn't returned, this marks results
                // discarded, cancels the task, closes the activity, reports a timeout to the
                // listener and sends an error log. Any exception inside is swallowed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(!ssoResultsRetrieved){
                                LogUtil.LogMe(TAG + "SSOActivity SDK timeout - 60 seconds reached");
                                discardResult = true;
                                asyncTask.cancel(true);
                                finish();
                                ssoAuthenticatorListener.onFailed("SSO SDK timeout - 60 seconds reached", AuthenticationMethod.NATIVE_SSO);
                                ClientLogSender.sendErrorLog("", "", "NATIVE_SSO_FAILURE", "", "NA", "60 seconds timeout reached for SSO results", "SDK_FAILURE");
                            }
                        }
                        catch(Exception e) {
                            //	do nothing.
                        }
                    }
                }, 60000);
            } catch (Exception ex) {
                // A failure while starting the task or the watchdog closes the activity and passes
                // the exception message to the listener.
                ssoResultsRetrieved = true;
                finish();
                ssoAuthenticatorListener.onFailed(ex.getMessage(), AuthenticationMethod.NATIVE_SSO);
                ClientLogSender.sendErrorLog("", "", "NATIVE_SSO_FAILURE", "", "NA", "SSO saved users validation failed", "SDK_FAILURE");
            }


        }
        else {
            // No lookup runs on this path; the event is posted instead.
            EventBus.getDefault().post(new FinishBaseActivityEvent());
        }

    }

    /**
     * Wires the buttons and sets up the RecyclerView only for the multi-user layout. It then
     * passes the raw list to updateUserInfoData, which removes duplicates and may swap in the
     * single-user layout.
     */
    private void displayResults(ArrayList<UserInfo> userIds){
        configureBtnActions();

        if(!isSingleUser){
            // Continue stays disabled in multi-user mode until a list selection calls
            // enableContinueButton.
            continueBtn.setEnabled(false);
            // The adapter is built over the current users field, which is replaced (along with the
            // adapter) by updateUserInfoData just below.
            adapter = new SSOUsersAdapter(users,this);
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);
        }

        updateUserInfoData(userIds);

    }

    private void proceedToStepUpScreen(){
        // The chosen user ID is published through VariableKeeper before the re-login screen opens.
        // This activity is not finished here.
        VariableKeeper.userID = userInfo.getUserId();
        ReloginUI.showReLoginScreen(SdkLoginInitializer.appContext, true, false, false,null,
                false,shapeSecurity);
    }

    /**
     * Stores the callback and ShapeSecurity in static fields before launching, since the new
     * instance reads them from there. FLAG_ACTIVITY_NEW_TASK is needed because the application
     * context is not an activity.
     */
    public static void startFromAppContext(AuthCallback loginListener, ShapeSecurity securityObj) {
        ssoAuthenticatorListener = loginListener;
        shapeSecurity = securityObj;
        Intent intent = new Intent(SdkLoginInitializer.appContext, SSOActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkLoginInitializer.appContext.startActivity(intent);
    }

    /**
     * First stage: an authorize request carrying the stored refresh credential. If its ID token
     * validates against the nonce, the returned code is exchanged for tokens in a second stage.
     * Each callback restores the continue button that setLoadingBtnVisible hid.
     */
    private void triggerLoginToken() {

        final ResponseType[] responseType = {ResponseType.ResponseType_CODE, ResponseType.ResponseType_ID_TOKEN, ResponseType.ResponseType_TOKEN};
        final ScopeItem[] scopeItem = { ScopeItem.ScopeItem_openid, ScopeItem.ScopeItem_profile, ScopeItem.ScopeItem_email, ScopeItem.ScopeItem_address};
        final String clientID = VariableKeeper.currentClientID;
        // Kept in a final local so the ID token in the first response can be checked against this
        // same value.
        final String nonce = SystemUtil.generateShortRandomString();
        final String state = SystemUtil.generateShortRandomString();

        LogUtil.LogMe(TAG + ": XID_PassWordAuthentication : clientID - " + clientID);
        // Authorize request for the selected user with an empty password, the redirect URI, and
        // the device identifier and push token from DeviceMetadataUtil.
        AaidPwdAuthsvcRequestBean clientAppInforBean = new AaidPwdAuthsvcRequestBean(userInfo.getUserId(), "", responseType, clientID, IntentConstants.redirectUri, scopeItem, state, nonce, "fragment", null,
                null, null, null,null, DeviceMetadataUtil.getDeviceIdentifier(),null,null, DeviceMetadataUtil.getPushToken(),null,null,null,null,
                null,null,null,null);

        // An existing transaction ID is attached so this request can be correlated with earlier
        // ones.
        if(!TextUtils.isEmpty(VariableKeeper.trId)) SystemUtil.addTrIdToRequest(clientAppInforBean);

        clientAppInforBean.setRequestUrl(EndpointsManager.getRequestUrlForAuthorize(SdkLoginInitializer.appContext));

        // The refresh credential is sent as appId:refreshToken; for example, app ID "a1" and token
        // "r9" give "a1:r9". An empty stored token sends an empty string.
        String rfTokenFrmTokenSaver = "";
        if (!userInfo.getRefreshToken().equals("")) {
            rfTokenFrmTokenSaver = userInfo.getAppId() + ":" + userInfo.getRefreshToken();
        }

        LogUtil.LogMe(TAG + "loadCodebyTokenauthenticator: refreshToken present: " + !rfTokenFrmTokenSaver.isEmpty());

        SdkLoginInitializer.oAuthContext.loadCodebyTokenauthenticator(SSOActivity.this, null, rfTokenFrmTokenSaver, clientAppInforBean, new AuthsvcRequestListener() {
            @Override
            public void onSuccess(AuthsvcResponse authsvcResponse) {

                // The first-stage ID token is checked against the nonce and client ID. A failed
                // check skips token building and shows the message mapped from
                // returnValue.errorCode.
                ValidationResult returnValue = JwtValidator.validateIdToken(authsvcResponse.getId_token(), nonce, "", "", "", clientID);
                if(returnValue.valid){

                        final String access_token = authsvcResponse.getAccess_token();
                        final String code = authsvcResponse.getCode();

                        // The Token is filled from the first response and later updated in place
                        // by the second stage. Its kms flag becomes true only after the second ID
                        // token validates.
                        final Token token = new Token(access_token,userInfo.getUserId());
                        token.setId_token(authsvcResponse.getId_token());
                        token.setState(authsvcResponse.getState());
                        token.setToken_type(authsvcResponse.getToken_type());
                        token.setExpires_in(authsvcResponse.getExpires_in());
                        token.setKms(false);
                        token.setAuthNType(AuthenticationType.DEVICE);
                        token.setAuthNMethod(AuthenticationMethod.NATIVE_SSO);
                        token.setClientID(clientID);
                        String accountType = AccountTypes.getAccountTypeByUserIdDomain(userInfo.getUserId());
                        token.setAccountType(accountType);
                        // The ctn_id, userid and r_user claims from the ID token payload fill the
                        // token; any missing claim becomes an empty string.
                        JSONObject jsonObject = SystemUtil.decodeJwtPayload(authsvcResponse.getId_token());
                        token.setCTN(jsonObject.optString("ctn_id",""));
                        token.setAccessId(jsonObject.optString("userid",""));
                        token.setRealUser(jsonObject.optString("r_user",""));

                        String accountTypeStr = AccountTypes.getAdobeAccountType(AccountTypes.getAccountTypeByUserIdDomain(userInfo.getUserId()));

                        UserInfo.validateIdToken(authsvcResponse.getId_token());

                        String mcid = SSAFMetricsProvider.getInstance().getAdobe_MCID();
                        if (!"".equals(mcid)) {
                            SSAFMetricsProvider.getInstance().eventTracking("NAS", "User_IPW","formResponse","Common_Login_Submit", SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(), "Sign In", "Body", true, "0", SSAFMetricsProvider.SUCCESS_FLAG_SUCCESS, 1, userInfo.getUserId(), "", "Native" , accountTypeStr, 0, 0);
                        }

                        // A fresh random string goes into the code-challenge slot of the token
                        // request.
                        String codeChallengeCode = SystemUtil.generateShortRandomString();

                        final ClientAppInforBean codeBean = new ClientAppInforBean(clientID, "", IntentConstants.redirectUri,
                                codeChallengeCode, "", "", responseType, scopeItem, "");

                        if(!TextUtils.isEmpty(VariableKeeper.trId)) SystemUtil.addTrIdToRequest(codeBean);

                        codeBean.setRequestUrl(EndpointsManager.getRequestUrlForToken(SdkLoginInitializer.appContext));
                        // Trades the code from the first stage for tokens at the token endpoint,
                        // again with Shape headers.
                        SdkLoginInitializer.oAuthContext.loadAccessTokenByCode(SSOActivity.this, code, codeBean, new AccessTokenResponse() {
                            @Override
                            public void onTokenSuccess(AuthsvcResponse authsvcResponse) {

                                // Unlike the first stage, no nonce is checked here; only the
                                // client ID is matched.
                                ValidationResult returnValue = JwtValidator.validateIdToken(authsvcResponse.getId_token(), "", "", "", "", clientID);

                                if(returnValue.valid){

                                    final String access_token = authsvcResponse.getAccess_token();
                                    final String refresh_token = authsvcResponse.getRefresh_token();

                                    token.setTokenValue(access_token);
                                    token.setRefresh_token(refresh_token);
                                    token.setKms(true);
                                    token.setId_token(authsvcResponse.getId_token());
                                    token.setState(authsvcResponse.getState());
                                    token.setScope(authsvcResponse.getScope());
                                    token.setToken_type(authsvcResponse.getToken_type());
                                    token.setExpires_in(authsvcResponse.getExpires_in());
                                    String accountType = AccountTypes.getAccountTypeByUserIdDomain(userInfo.getUserId());
                                    token.setAccountType(accountType);

                                    // Only a validated second stage saves the token for later SSO
                                    // use, under the DEVICE auth type.
                                    SystemUtil.saveForSso(token, UserInfo.AuthType.DEVICE);
                                }

                                // The listener gets onSuccess whether or not the second ID token
                                // validated. Without validation, the token still carries the
                                // first-stage values with kms false.
                                ssoAuthenticatorListener.onSuccess(token, SSOActivity.this);

                                setContinueBtnVisible();
                            }

                            @Override
                            public void onTokenFailed(MyError myError) {

                                setContinueBtnVisible();

                                // Even when the code exchange fails, the first-stage token is
                                // delivered as a success. The failure only reaches the error log
                                // below.
                                ssoAuthenticatorListener.onSuccess(token, SSOActivity.this);

                                String errorDes = "";
                                String errorDisplayMsg = "";

                                // The error text is kept as the display message. When it parses as
                                // JSON, error_description and trid are also read; non-JSON text
                                // simply skips that step.
                                if (myError != null && !TextUtils.isEmpty(myError.getErrorMsg())) {
                                    errorDisplayMsg = myError.getErrorMsg();
                                    try {
                                        //	error_description and trid is to be fetched
                                        JSONObject jsonObject = new JSONObject(myError.getErrorMsg());
                                        errorDes = jsonObject.get("" + "error_description").toString();
                                        VariableKeeper.trId = jsonObject.optString("trid", "");
                                    } catch (Exception e) {
                                        //	not a JSON error body
                                    }

                                }

                                // Every error log carries a transaction ID; a random one is
                                // generated when none was received.
                                if(TextUtils.isEmpty(VariableKeeper.trId)) VariableKeeper.trId = SystemUtil.generateRandomString();

                                if (myError != null && myError.getHttpResponseHeader() != null) {
                                    // Records the iam_on response header for the log, using an
                                    // empty string when the header is absent.
                                    VariableKeeper.iam_on = myError.getHttpResponseHeader().getOrDefault("iam_on", "");
                                }

                                ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "NATIVE_SSO_FAILURE", userInfo.getUserId(), errorDes, errorDisplayMsg, "SDK_FAILURE");

                            }
                        }, SystemUtil.buildShapeHeaders(shapeSecurity));

                } else {

                    // A failed nonce check restores the button, and the listener is not called on
                    // this path.
                    setContinueBtnVisible();
                    showErrorDialog(ErrorTextProvider.getErrorMessage(returnValue.errorCode));
                }
            }
            @Override
            public void onFailed(AuthsvcError error) {
                // The button comes back first so the user can retry. The Token built below holds
                // the error code and description but is not passed on from this method.
                setContinueBtnVisible();
                Token token = new Token();
                token.setError_code(error.getError_code());
                token.setError_msg(error.getError_description());

                String mcid = SSAFMetricsProvider.getInstance().getAdobe_MCID();
                if (!"".equals(mcid)) {
                    SSAFMetricsProvider.getInstance().eventTracking("NAS", "User_IPW","formResponse","Common_Login_Submit", SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(), "Sign In", "Body", true, "500", SSAFMetricsProvider.SUCCESS_FLAG_FAILURE , 0 , "", userInfo.getUserId(), "Native" , "", 0 , 0 );
                }

                String errorDes = "";
                String errorDisplayMsg = "";

                // The error dialog appears only when the description parses as JSON. Otherwise the
                // catch swallows the exception and only the log below is sent.
                try {
                    SystemUtil.dismissDialogSafely(SSOActivity.this, mProgressDialog);
                    errorDisplayMsg = error.getError_description();
                    JSONObject jsonObject = new JSONObject(error.getError_description());
                    errorDes = jsonObject.get("" + "error_description").toString();
                    String errorMsg = ErrorTextProvider.getErrorMessage(errorDes);
                    // optString without a default returns an empty string when trid is absent, so
                    // the next check generates one.
                    VariableKeeper.trId = jsonObject.optString("trid");
                    showErrorDialog(errorMsg);
                    LogUtil.LogMe(TAG + "end time : " + System.currentTimeMillis());
                } catch (Exception e) {
                    //	not a JSON error body
                }
                if(TextUtils.isEmpty(VariableKeeper.trId)) VariableKeeper.trId = SystemUtil.generateRandomString();

                if (error.getHttpResponseHeader() != null) {
                    VariableKeeper.iam_on = error.getHttpResponseHeader().getOrDefault("iam_on", "");
                }

                ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "NATIVE_SSO_FAILURE", userInfo.getUserId(),errorDes, errorDisplayMsg, "SDK_FAILURE");
            }
        }, SystemUtil.buildShapeHeaders(shapeSecurity));
    }

    /**
     * Removes duplicate user IDs and shows the single- or multi-user screen.
     * @param userInfoLst - this contains userinfo retrieved from the content provider.
     */
    private void updateUserInfoData(ArrayList<UserInfo> userInfoLst){

        if (userInfoLst != null && userInfoLst.size() > 0) {

            LogUtil.LogMe("received userIDs size : " + userInfoLst.size());

            ArrayList<UserInfo> uniqueUsers = new ArrayList<>();

            if (!userInfoLst.isEmpty()) {
                for (UserInfo curUser : userInfoLst) {
                    boolean userIdExist = false;
                    for (UserInfo curExistingUser : uniqueUsers) {
                        if( curUser.getUserId().equalsIgnoreCase(curExistingUser.getUserId())){
                            userIdExist = true;
                        }
                    }
                    if(!userIdExist){
                        uniqueUsers.add(curUser);
                    }
                }
            }

            users = uniqueUsers;

            // More than one unique user in multi-user mode keeps the list. One unique user, or
            // single-user mode, switches to the single-user layout and preselects the first user.
            if(uniqueUsers.size()>1 && !isSingleUser) {

                //	ugly step - create another adapter for uniqueUsers and set it.
                adapter = new SSOUsersAdapter(users,SSOActivity.this);
                if (recyclerView != null) {
                    recyclerView.setAdapter(adapter);
                }

                // Restores an earlier selection by ID. When nothing has been selected yet,
                // selectedUserId is null, no entry matches, and userInfo is unchanged.
                for(UserInfo selectedUser : users){
                    if(selectedUser.getUserId().equalsIgnoreCase(selectedUserId)){
                        userInfo = selectedUser;
                    }
                }
                final TextView headerTxt = (TextView) SSOActivity.this.findViewById(R.id.header_subtitle);
                headerTxt.setText(VariableKeeper.loginLabel);

            } else {

                // setContentView replaces every view, so configureBtnActions runs again to find
                // and wire the new button, logo and loading view.
                if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) setContentView(R.layout.halo_activity_select_single_id_dtv);
                else setContentView(R.layout.halo_activity_select_single_id);
                configureBtnActions();
                continueBtn.setEnabled(true);
                userInfo = users.get(0);
                String userid = users.get(0).getUserId();

                final TextView headerTxt = (TextView) SSOActivity.this.findViewById(R.id.header_subtitle);
                // The header shows the ID after AccountTypes strips its dummy domain, between the
                // sign-in label and VariableKeeper.loginLabel.
                userid = AccountTypes.removeDummyUserIdDomain(userid);
                LogUtil.LogMe("SSOActivity userid after removal of dummyTokens: " + userid);
                headerTxt.setText(SSOActivity.this.getString(R.string.sign_in_email_label) + " " + userid + " " + VariableKeeper.loginLabel);

            }

        } else {
            // Reached only if the list is null or empty.
            finish();
        }
    }

    /**
     * Looks up views in whichever layout is current, so it must be called after each
     * setContentView.
     */
    private void configureBtnActions() {
        //config image icon
        logoImageView = (ImageView) findViewById(R.id.main_logo);
        SystemUtil.setImageFromAssets(logoImageView,VariableKeeper.logoName,this);

        loadingView = (LinearLayout) findViewById(R.id.spin_kit);

        continueBtn = (Button) findViewById(R.id.login_btn);
        // Disabled on every setup; it is enabled by the single-user path or by
        // enableContinueButton.
        continueBtn.setEnabled(false);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null userInfo means no account is chosen yet, so the click is ignored.
                if (userInfo != null) {

                    if (!SystemUtil.isNetworkAvailable()) {
                        showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
                        LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: 600");

                    } else {
                        //Adobe Analytics
                        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) SSAFMetricsProvider.getInstance().eventTracking("NAS", "Device","formSubmit","Common_Login_Submit", SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(), "Continue", "Body", true, "-2", SSAFMetricsProvider.SUCCESS_FLAG_SUBMIT, users.size(), "", "", "Native" , "", 0 , 0 );

                        // When step-up is flagged, no token request is made and the re-login
                        // screen opens instead.
                        if(isStepUpRequired){
                            proceedToStepUpScreen();
                        }else{
                            triggerLoginToken();
                            // A loading view replaces the button until one of the token callbacks
                            // calls setContinueBtnVisible.
                            setLoadingBtnVisible();
                        }
                    }
                }
            }
        });

        //config back btn
        ImageView backBtn = findViewById(R.id.back_btn);
        // The back arrow is shown only when the login page's back key is enabled.
        backBtn.setVisibility(VariableKeeper.isBackKeyEnabledOnLoginPage ? View.VISIBLE : View.GONE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView registerBtn = (TextView) findViewById(R.id.register_txt);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 //Adobe Analytics
                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Use different user ID", "Body");

                // Opens the regular login screen so a different user can sign in. This activity is
                // not finished here.
                LoginActivity.startMe(SSOActivity.this, null, true, false, false, false, false, false,null,
                        false, null,shapeSecurity);

            }
        });
    }

    /**
     * The saved "sdkliblanguage" preference wins, and an empty or missing value falls back to the
     * device language. Any value other than EN or SP leaves language unchanged, so a device
     * language of "FR" keeps the EN default.
     */
    private void initLanguage(Activity activity) {

        SharedPreferences pref = activity.getSharedPreferences("attsdk_default", MODE_PRIVATE);
        String haloCLanguage = pref.getString("sdkliblanguage", null);
        if ("".equals(haloCLanguage) || haloCLanguage == null) {
            String deviceLanguage = SystemUtil.getDeviceLanguage();
            if (SDKLIB_LANGUAGE.EN.name().equals(deviceLanguage)) {
                language = SDKLIB_LANGUAGE.EN;
            }
            if (SDKLIB_LANGUAGE.SP.name().equals(deviceLanguage))
                language = SDKLIB_LANGUAGE.SP;

        } else {

            if (SDKLIB_LANGUAGE.EN.name().equals(haloCLanguage)) {
                language = SDKLIB_LANGUAGE.EN;
            }
            if (SDKLIB_LANGUAGE.SP.name().equals(haloCLanguage))
                language = SDKLIB_LANGUAGE.SP;
        }

    }

    /**
     * Called from network callbacks, so the change is posted to the UI thread. The null checks
     * cover calls made before configureBtnActions has found the views.
     */
    private void setContinueBtnVisible() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (continueBtn != null) {
                        continueBtn.setVisibility(View.VISIBLE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }catch (Exception ex){
           //	do nothing
        }
    }

    /**
     * Mirror of setContinueBtnVisible: the loading view is shown and the button hidden while a
     * token request is running.
     */
    private void setLoadingBtnVisible() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if (continueBtn != null) {
                        continueBtn.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
           //	do nothing
        }
    }

    /**
     * Called when a list entry is picked. It stores the user and its ID, enables continue, and
     * posts the adapter refresh to run after the current layout pass.
     */
    public void enableContinueButton(UserInfo userInfo){
        this.userInfo = userInfo;
        selectedUserId = userInfo.getUserId();
        continueBtn.setEnabled(true);

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every finish dismisses both dialogs, marks results discarded and cancels the static lookup
     * task. This way a pending lookup does no UI work on a closing activity.
     */
    @Override
    public void finish() {
        if(mProgressDialog != null){
            SystemUtil.dismissDialogSafely(this, mProgressDialog);
        }
        if(loadingProgressDialog != null){
            SystemUtil.dismissDialogSafely(this, loadingProgressDialog);
        }
        discardResult = true;
        if(asyncTask !=null) asyncTask.cancel(true);
        super.finish();

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, a cancel event is sent through SystemUtil.
        super.onBackPressed();
        SystemUtil.sendCancelEvent();
    }
}
