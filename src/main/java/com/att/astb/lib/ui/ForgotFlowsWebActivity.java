/*
 * Runs a web-based flow in a WebView and, when the flow redirects with an authorization code,
 * exchanges that code for tokens. startMe stores the flow parameters and extra headers in static
 * fields before launching the activity, and initAndAddView reads them back to build the WebView
 * and load the flow URL by GET or POST. The WebViewClient watches page starts: a URL containing
 * "code=" stops loading, shows a full-screen progress dialog and hands the URL to fetchToken,
 * which calls getRefreshToken for the code. getRefreshToken validates the returned ID token,
 * resolves the user against the stored logged-in users, builds a Token for
 * SystemUtil.onTokenReceived and reports metrics. Reaching the return or cancel URL, a failed
 * validation, a failed exchange or an exception ends the activity.
 */
package com.att.astb.lib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.AuthenticationType;
import com.att.astb.lib.comm.util.beans.ResponseItemBean;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.jwt.ValidationResult;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.beans.AccountTypes;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.ClientAppInforBean;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.utils.MyError;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ForgotFlowsWebActivity extends BaseActivity {

    private static final String TAG = com.att.astb.lib.ui.ForgotFlowsWebActivity.class.getCanonicalName();
    public RelativeLayout layout_root;
    private WebView commWebView;
    private ProgressDialog pageLoadDialog;
    private String loadingUrl;
    private String httpRequestData;
    /**
     * Static so that startMe can pass the flow parameters to the instance it launches without
     * intent extras. A null value makes initAndAddView finish right away.
     */
    private static LoginActivity.ForgotFlowUrlParams urlParams;
    /**
     * Extra headers from startMe, passed unchanged to the token exchange.
     */
    private static Map<String, String> shapeHeaders;

    /**
     * A non-cancelable, full-screen dialog created only once a code URL is seen. finish and
     * onPause dismiss it.
     */
    private Dialog mProgressDialog;

    /**
     * Resolved lazily, both here and in onPageFinished. It is set at the start of getRefreshToken,
     * before the token callbacks call language.toString().
     */
    private SDKLIB_LANGUAGE language = null;

    /**
     * Exchanges an authorization code for tokens through SdkLoginInitializer.oAuthContext. It
     * requests the code, ID token and access token response types with the openid, profile and
     * email scopes, and uses the current client id, the fixed redirect URI and a fresh random
     * state.
     */
    private void getRefreshToken(final String code) {

        ResponseType[] responseTypeArray = {
                ResponseType.ResponseType_CODE,
                ResponseType.ResponseType_ID_TOKEN,
                ResponseType.ResponseType_TOKEN
        };
        ScopeItem[] ScopeArray = {
                ScopeItem.ScopeItem_openid,
                ScopeItem.ScopeItem_profile,
                ScopeItem.ScopeItem_email,
        };
        final String clientID = VariableKeeper.currentClientID;
        final String state = SystemUtil.generateShortRandomString();
        final ClientAppInforBean clientAppInforBean = new ClientAppInforBean(clientID, "",
                IntentConstants.redirectUri, state, "", "", responseTypeArray, ScopeArray, "");

        // The transaction id is added only when VariableKeeper.trId is set.
        if(!TextUtils.isEmpty(VariableKeeper.trId))
            SystemUtil.addTrIdToRequest(clientAppInforBean);

        // The token endpoint comes from EndpointsManager for the app context and overrides the
        // request URL in the client info.
        String referURL=EndpointsManager.getRequestUrlForToken(SdkLoginInitializer.appContext);
        clientAppInforBean.setRequestUrl(referURL);
        if (language == null) {
            language = SystemUtil.getSdkLanguageOrDefault();
        }
        // A submit event is recorded before the request is sent. The response events are recorded
        // in the callbacks below.
        SSAFMetricsProvider.getInstance().eventTrackingSeamless("/halocsdk/virtual/login", "Common Login Pg",
                language.toString(), "IPW", "User_IPW", "formSubmit", "Common_Login_Submit",
                SSAFMetricsProvider.getInstance().getTokenEndPoint(), "Sign In", "Body", false, "-2",
                SSAFMetricsProvider.SUCCESS_FLAG_SUBMIT, 0, "", "", "Native","",0,0);
        SdkLoginInitializer.oAuthContext.loadAccessTokenByCode(ForgotFlowsWebActivity.this, code, clientAppInforBean,
                new AccessTokenResponse() {
                    @Override
                    public void onTokenSuccess(AuthsvcResponse authsvcResponse) {
                        try {


                            // The ID token is checked against this client id, with the other
                            // expected values passed as empty strings.
                            ValidationResult validationResult = JwtValidator.validateIdToken(authsvcResponse.getId_token(),
                                    "", "", "", "", clientID);

                            if (validationResult.valid) {
                                JSONObject payloadJson = SystemUtil.decodeJwtPayload(authsvcResponse.getId_token());
                                // The user id comes from the r_user claim. When that claim is
                                // missing or empty, none of the token handling below runs.
                                String userId = payloadJson.has("r_user") ? payloadJson.optString("r_user", "") : "";
                                if (!TextUtils.isEmpty(userId)) {
                                    String accountType = AccountTypes.getAccountTypeByUserIdDomain(userId);
                                    boolean kms = false;
                                    boolean userMatched = false;
                                    // An exact match, ignoring case, against a stored logged-in
                                    // user supplies that user's keep-me-signed-in flag. With no
                                    // stored match, kms stays false.
                                    ArrayList<userLogonInfo> allUsers = SystemUtil.getLoggedInUsers();
                                    for (userLogonInfo info : allUsers) {
                                        if (info.getUserid().equalsIgnoreCase(userId)) {
                                            userMatched = true;
                                            kms = info.isKeepMeSignedIn();
                                            break;
                                        }
                                    }
                                    // Example: r_user "abc", stored id "abc@dom" and userid claim
                                    // "abc@dom" give userId "abc@dom", with the account type
                                    // recomputed from its domain and kms taken from that stored
                                    // user.
                                    if (!userMatched) {
                                        String userIdNew = payloadJson.has("userid") ? payloadJson.optString("userid", "") : "";

                                        for (userLogonInfo info : allUsers) {
                                            // fall back to a stored user id that contains r_user and equals the userid claim
                                            if (info.getUserid().contains(userId)) {
                                                if (!TextUtils.isEmpty(userIdNew) && userIdNew.equalsIgnoreCase(info.getUserid())) {
                                                    userId = info.getUserid();
                                                    accountType = AccountTypes.getAccountTypeByUserIdDomain(userId);
                                                    kms = info.isKeepMeSignedIn();
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    Token accessToken = new Token();
                                    accessToken.setUserId(userId);
                                    accessToken.setCTN(payloadJson.has("ctn_id") ? payloadJson.optString("ctn_id", "") : "");
                                    accessToken.setAccessId(payloadJson.has("userid") ? payloadJson.optString("userid", "") : "");
                                    accessToken.setRealUser(payloadJson.has("r_user") ? payloadJson.optString("r_user", "") : "");
                                    accessToken.setKms(kms);
                                    // The refresh token is kept only for keep-me-signed-in users.
                                    // Other tokens carry no refresh token.
                                    if (kms) {
                                        accessToken.setRefresh_token(authsvcResponse.getRefresh_token());
                                    }
                                    accessToken.setTokenValue(authsvcResponse.getAccess_token());
                                    accessToken.setClientID(clientID);
                                    accessToken.setId_token(authsvcResponse.getId_token());
                                    accessToken.setScope(authsvcResponse.getScope());
                                    accessToken.setToken_type(authsvcResponse.getToken_type());
                                    accessToken.setExpires_in(authsvcResponse.getExpires_in());
                                    accessToken.setAccountType(accountType);
                                    accessToken.setAuthNType(AuthenticationType.DEVICE);
                                    accessToken.setAuthNMethod(AuthenticationMethod.ID_PWD);
                                    // The finished token goes to SystemUtil.onTokenReceived first,
                                    // and then the success event is recorded with the resolved
                                    // user id.
                                    SystemUtil.onTokenReceived(accessToken);
                                    submitFormResponseEvent(userId);
                                }

                            } else {
                                // An invalid ID token ends the activity and records a failure
                                // event with the validator's error code.
                                finish();
                                SSAFMetricsProvider.getInstance().eventTrackingSeamless("/halocsdk/virtual/login", "Common Login Pg",
                                        language.toString(), "IPW", "User_IPW", "formResponse", "Common_Login_Submit",
                                        SSAFMetricsProvider.getInstance().getTokenEndPoint(), "Sign In", "Body", false, validationResult.errorCode,
                                        SSAFMetricsProvider.SUCCESS_FLAG_FAILURE, 0, "", "", "Native","",0,0);
                            }

                        } catch (Exception e) {
                            // Exceptions are logged and the screen is finished.
                            LogUtil.LogMe(TAG + e.getMessage());
                            finish();
                        }
                    }

                    @Override
                    public void onTokenFailed(MyError error) {
                        // A failed exchange ends the activity and records a failure event with a
                        // fixed error code.
                        finish();
                        SSAFMetricsProvider.getInstance().eventTrackingSeamless("/halocsdk/virtual/login", "Common Login Pg",
                                language.toString(), "IPW", "User_IPW", "formResponse", "Common_Login_Submit",
                                SSAFMetricsProvider.getInstance().getTokenEndPoint(), "Sign In", "Body", false, "500",
                                SSAFMetricsProvider.SUCCESS_FLAG_FAILURE, 0, "", "", "Native","",0,0);
                    }
                }, shapeHeaders);

    }

    /**
     * Builds the view in code: a RelativeLayout root holding a WebView that fills it. The
     * page-load dialog is created here but shown only through showDialog.
     */
    private void initAndAddView(){
        layout_root = new RelativeLayout(this);

        LinearLayout.LayoutParams P = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        pageLoadDialog = new ProgressDialog(this, R.style.webviewProgressDialog);
        RelativeLayout.LayoutParams param =
                new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        commWebView = new WebView(this);
        layout_root.addView(commWebView, param);

        setContentView(layout_root, P);

        if(urlParams!=null){
            loadingUrl = urlParams.getUrl();
            httpRequestData = urlParams.getParameters();
            LogUtil.LogMe("detail for the request url:" + loadingUrl);
            LogUtil.LogMe("Full request url: " + loadingUrl + "?" + httpRequestData);
            LogUtil.LogMe(TAG + "detail for the request url:" + loadingUrl);
            // A null or empty URL or request data ends the activity before any load starts. This
            // means the GET branch of setUpWebView sees empty data only when the data is
            // whitespace.
            if("".equals(loadingUrl) || null == loadingUrl ||
                    "".equals(httpRequestData) || null == httpRequestData || isFinishing()){
                finish();
            }else{
                showDialog();
                setUpWebView();
            }
        }else {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cookies are cleared before anything is loaded, so each flow starts without earlier
        // session cookies.
        LoginInterstitialWebActivity.clearCookies();
        // For a restored instance, or when the SDK has no app context, a FinishBaseActivityEvent
        // is posted on the default EventBus instead of building the view.
        if (savedInstanceState != null || SdkLoginInitializer.appContext == null) {
            EventBus.getDefault().post(new FinishBaseActivityEvent());
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            initAndAddView();
        }
    }

    /**
     * Splits the URL into key/value entries at the given symbol and logs each one. Every entry
     * whose key is exactly "code" starts one exchange, so a repeated key starts more than one.
     */
    private void fetchToken(String url, String symbol) {
        List<ResponseItemBean> responseItemBeans = null;
        responseItemBeans = SystemUtil.parseQueryParams(url, symbol);
        for (ResponseItemBean responseItemBean : responseItemBeans) {
            LogUtil.LogMe(TAG + "Response Key : " + responseItemBean.getResponseKey());
            LogUtil.LogMe(TAG + "Response Value : " + responseItemBean.getResponseValue());
            if ("code".equals(responseItemBean.getResponseKey())) {
                getRefreshToken(responseItemBean.getResponseValue());
            }
        }

    }

    /**
     * Dismissal is posted with runOnUiThread, and exceptions are only logged.
     */
    private void hideDialog() {
        try {
            if (pageLoadDialog != null) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        SystemUtil.dismissDialogSafely(com.att.astb.lib.ui.ForgotFlowsWebActivity.this, pageLoadDialog);
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.LogMe(TAG + e.getMessage());
        }

    }

    /**
     * Configures the WebView with JavaScript, DOM storage and file access on, and form-data saving
     * and zoom support off, then attaches the client that drives the flow.
     */
    private void setUpWebView() {
        WebSettings webSettings = commWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName(String.valueOf(StandardCharsets.UTF_8));
        webSettings.setDomStorageEnabled(true);
        // Cookies are set after the clear in onCreate and before the first load.
        SystemUtil.setAttCookies();
        commWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogUtil.LogMe(TAG + "onLoadResource url is: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.LogMe(TAG + "onPageFinished: " + url);
                super.onPageFinished(view, url);
                hideDialog();
                // A page under the return URL ends the activity only when VariableKeeper.returnURL
                // is empty. Otherwise the page stays shown.
                if (url.startsWith(urlParams.getReturnUrl())) {
                    if(TextUtils.isEmpty(VariableKeeper.returnURL)){
                        view.stopLoading();
                        if(!isFinishing() && !isDestroyed()) {
                            finish();
                        }
                    }
                }
                if(language == null){
                    language = SystemUtil.getSdkLanguageOrDefault();
                }
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.LogMe(TAG + "onPageStarted url is: " + url);
                LogUtil.LogMe(TAG + "url length: " + url.length());

                // Any started URL containing "code=" is treated as the redirect. Loading stops,
                // and the URL is parsed at "#", so the code is read from the part after that mark.
                if (url.contains("code=")) {
                    view.stopLoading();
                    mProgressDialog = new Dialog(com.att.astb.lib.ui.ForgotFlowsWebActivity.this,
                            android.R.style.Theme_DeviceDefault_NoActionBar);

                    mProgressDialog.setContentView(R.layout.halo_eap_progress_dialog);
                    mProgressDialog.setCancelable(false);

                    try {
                        if (!isFinishing()) {
                            mProgressDialog.show();
                        }
                    } catch (Exception e) {
                        LogUtil.LogMe(TAG + e.getMessage());
                    }
                    fetchToken(url, "#");
                }else if(url.startsWith(urlParams.getCancelUrl())){
                    if(TextUtils.isEmpty(VariableKeeper.cancelURL)) {
                        view.stopLoading();
                        if(!isFinishing() && !isDestroyed()) {
                            finish();
                        }
                    }
                }else{
                    // Every other page start shows the page-load dialog, and onPageFinished or
                    // onReceivedError hides it.
                    showDialog();
                }


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                LogUtil.LogMe(TAG + "webview error,errorCode: " + errorCode + ",description: " + description + ",failingUrl: " + failingUrl);
                // A load error stops loading and hides the dialog, but the activity stays open.
                view.stopLoading();
                hideDialog();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // After either intent is launched, the check below still runs, so an http link
                // containing ".apk" also loads in this WebView. A "tel:" URL without "http"
                // returns false.
                if (url.startsWith("tel:")) {
                    Uri webpage = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, webpage);
                    startActivity(intent);
                } else if (url.contains(".apk")) {
                    Uri webpage = Uri.parse(url);
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                }
                LogUtil.LogMe(TAG + "shouldOverrideUrlLoading url: " + url);
                // URLs containing "http", but not "about:blank", are loaded in this same WebView
                // and reported as handled.
                if(!url.contains("about:blank") && url.contains("http")) {
                    view.loadUrl(url);
                    return true;
                }else {
                    return false;
                }
            }
        });

        commWebView.setWebChromeClient(new WebChromeClient());

        // load the flow url by GET or POST with the request data
        if(urlParams!=null) {
            String url;
            // Request method 0 loads by GET and 1 by POST. Any other value loads nothing.
            switch (urlParams.getRequestMethod()) {
                case 0:
                    if (httpRequestData.trim().length() < 1) {
                        url = loadingUrl;

                    } else {
                        url = loadingUrl + "?" + httpRequestData;
                    }
                    LogUtil.LogMe(TAG + "the request was send by get: " + url);
                    commWebView.loadUrl(url);
                    break;
                case 1:
                    LogUtil.LogMe(TAG + "the request was send by post , post data is: " + httpRequestData + ",url is: "+ loadingUrl);
                    String param ="";
                    try {
                        // The whole data string is URL-encoded as one value, so "a=1&b=2" is
                        // posted as "a%3D1%26b%3D2". If encoding throws, an empty body is posted.
                        param = URLEncoder.encode(httpRequestData, String.valueOf(StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        LogUtil.LogMe(TAG + e.getMessage());
                    }
                    commWebView.postUrl(loadingUrl, param.getBytes());
                    break;
            }
        }
    }

    /**
     * Showing is posted with runOnUiThread and is skipped while finishing or when the dialog is
     * already showing.
     */
    private void showDialog(){
        try{
            if (pageLoadDialog != null) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        if (!isFinishing()) {
                            if (!pageLoadDialog.isShowing()) {
                                pageLoadDialog.show();
                            }
                        }
                    }
                });
            }
        }catch(Exception e){
            LogUtil.LogMe(TAG + e.getMessage());
        }
    }

    /**
     * The static fields are set even when context is null, and in that case nothing is started.
     * The intent carries no extras, because the new instance reads the statics.
     */
    public static void startMe(Activity context, LoginActivity.ForgotFlowUrlParams urlParams, Map<String,String> shapeHeader) {
        com.att.astb.lib.ui.ForgotFlowsWebActivity.urlParams = urlParams;
        shapeHeaders = shapeHeader;
        if (context != null) {
            Intent intent = new Intent(context,
                    com.att.astb.lib.ui.ForgotFlowsWebActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Maps the account type derived from the user id's domain to the metrics account type, and
     * records the success response event.
     */
    private void submitFormResponseEvent(String userId) {

        String accountType = AccountTypes.getAccountTypeByUserIdDomain(userId);
        String adobeAccountType = AccountTypes.getAdobeAccountType(accountType);

        SSAFMetricsProvider.getInstance().eventTrackingSeamless("/halocsdk/virtual/login", "Common Login Pg",
                language.toString(), "IPW", "User_IPW", "formResponse", "Common_Login_Submit",
                SSAFMetricsProvider.getInstance().getTokenEndPoint(), "Sign In", "Body",
                true, "0", SSAFMetricsProvider.SUCCESS_FLAG_SUCCESS, 1, userId, "", "Native",adobeAccountType,0,0);

    }

    /**
     * Both dialogs are dismissed before the activity finishes, which covers every path that calls
     * finish.
     */
    @Override
    public void finish() {

        if(mProgressDialog != null)
        {
            SystemUtil.dismissDialogSafely(this,mProgressDialog);
        }

        if (pageLoadDialog != null) {
            SystemUtil.dismissDialogSafely(this,pageLoadDialog);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history before leaving the activity.
        if (commWebView != null && commWebView.canGoBack()) {
            commWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Cache and form data are cleared and the WebView reference is dropped. The static urlParams
     * and shapeHeaders are not cleared here, so they keep their values until the next startMe.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commWebView != null) {
            commWebView.clearCache(true);
            commWebView.clearFormData();
            commWebView.removeAllViews();
            commWebView = null;
        }
        loadingUrl = null;
        httpRequestData = null;
    }

    @Override
    public void onLowMemory() {
        commWebView.clearCache(true);
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The code-exchange dialog is dismissed whenever the activity pauses.
        SystemUtil.dismissDialogSafely(this, mProgressDialog);
    }
}
