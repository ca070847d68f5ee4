/*
 * Shows a web registration page whose URL and extra request headers come from the launching
 * intent, and watches every page start in the WebView. When a started URL contains "code=", a
 * blocking progress dialog appears and fetchToken pulls the code out and exchanges it through the
 * OAuth context; a valid id token becomes a Token built from its claims and is handed on, and any
 * failure posts a finish event. A started URL matching the cancel address stops loading, closes
 * the screen and may record a page-tracking metric. MyWebChromeClient shows or hides
 * pageLoadDialog as pages load, and finish dismisses whichever dialogs exist.
 */
package com.att.astb.lib.ui;


import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.AuthenticationType;
import com.att.astb.lib.comm.util.beans.ResponseItemBean;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.astb.lib.util.SystemUtil;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.beans.AccountTypes;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.ClientAppInforBean;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.utils.MyError;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AccountRegistrationWebActivity extends BaseActivity {

    public static final String SHAPE_HEADERS = "shape_headers";
    public static final String REGISTRATION_URL = "registration_url";
    public WebView mWebView;
    private static final String TAG = "haloc";
    private ProgressDialog pageLoadDialog;
    private HashMap<String, String> shapeHeaders;
    private String charset = "UTF-8";
    private SDKLIB_LANGUAGE language = null;
    private BaseActivity mActivity;
    private Dialog mProgressDialog;
    private String registrationUrl = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs on every create, including a recreated instance. mWebView stays null only
        // when the screen closes early, which is why onBackPressed checks it.
        {
            // With no application context the screen posts a finish event and returns before any
            // view or dialog is created, so the fields stay null.
            if (SdkLoginInitializer.appContext == null) {
                EventBus.getDefault().post(new FinishBaseActivityEvent());
                return;
            }
            setContentView(R.layout.halo_error_webview_layout);
            mWebView = findViewById(R.id.error_view);
            pageLoadDialog = new android.app.ProgressDialog(this, R.style.webviewProgressDialog);
            mActivity = this;

            registrationUrl = getIntent().getStringExtra(REGISTRATION_URL);

            // Null when the extra is absent; the map is passed unchanged as extra headers to the
            // token exchange.
            shapeHeaders = (HashMap<String, String>) getIntent().getSerializableExtra(SHAPE_HEADERS);

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setLoadsImagesAutomatically(true); // to load the images
            webSettings.setSaveFormData(false); // Don't save form iformation
            webSettings.setSupportZoom(false); // no zoom support
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // File access is off and form data is not saved, while JavaScript, window opening and
            // DOM storage are on for the registration page.
            webSettings.setAllowFileAccess(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDefaultTextEncodingName(charset);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Cookies are set before loadUrl below, so they are in place for the first request.
            SystemUtil.setAttCookies();
            mWebView.setWebChromeClient(new MyWebChromeClient());
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    try {
                        LogUtil.LogMe("halocOverride Load 3 " + URLDecoder.decode(url, "UTF-8"));
                        // The check matches "code=" anywhere in the URL; fetchToken is told to
                        // split on "#", where the parameters are expected to follow.
                        if (url.contains("code=")) {
                            // A full-screen dialog that cannot be cancelled covers the page while
                            // the code is exchanged; it is dismissed on success or in finish.
                            mProgressDialog = new Dialog(AccountRegistrationWebActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar);
                            mProgressDialog.setContentView(R.layout.halo_eap_progress_dialog);
                            mProgressDialog.setCancelable(false);
                            // show() can throw if the window is already gone, so a failure is only
                            // logged and the exchange still starts.
                            try {
                                mProgressDialog.show();
                            }catch (Exception ex){
                                LogUtil.LogMe("haloc" + ex.getMessage());
                            }
                            fetchToken(url, "#");
                        } else if (url.contains("https://registration.cancel.example/")) {
                            mWebView.stopLoading();
                            finish();
                            // The language is looked up once and reused on later cancels.
                            if (language == null) {
                                language = SystemUtil.getSdkLanguageOrDefault();
                            }
                            LogUtil.LogMe("halocCancel pressed on the Create one now ");
                            // Page tracking is sent only when a non-empty metrics visitor id
                            // exists.
                            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                                SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login", "Common Login Pg", "", language.toString());
                            }

                        }
                    } catch (Exception e) {
                        LogUtil.LogMe(new StringBuilder("haloc").append(e.getMessage()).toString());
                    }

                    LogUtil.LogMe("halocoverride url : " + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    LogUtil.LogMe("halocOverride Load 2 " + url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    LogUtil.LogMe("Error: " + description + " \n errorCode: " + errorCode + "\n  failingUrl: " + failingUrl);
                }
            });
            mWebView.loadUrl(registrationUrl);
        }
    }


    /**
     * Starts one token exchange for every parameter named "code" in the list; the result is always
     * false.
     */
    private boolean fetchToken(String authUri, String delim) {
        List<ResponseItemBean> list = SystemUtil.parseQueryParams(authUri, delim);
        for (ResponseItemBean tempResponseItemBean : list) {
            LogUtil.LogMe("halocResponse Key : " + tempResponseItemBean.getResponseKey());
            LogUtil.LogMe("halocResponse Value : " + tempResponseItemBean.getResponseKey());

            if ("code".equals(tempResponseItemBean.getResponseKey())) {

                getRefreshToken(tempResponseItemBean.getResponseValue());
            }
        }
        return false;
    }

    /**
     * Builds a client request asking for code, id token and access token with openid, profile and
     * email scopes, a fresh random client mac and the token endpoint URL, then runs the exchange
     * with shapeHeaders.
     */
    private void getRefreshToken(final String code) {

        ResponseType[] responseTypes = {ResponseType.ResponseType_CODE, ResponseType.ResponseType_ID_TOKEN, ResponseType.ResponseType_TOKEN};

        //if you wants scopes that you request from offering server, you must add scopes here.
        ScopeItem[] scopeItems = {ScopeItem.ScopeItem_openid, ScopeItem.ScopeItem_profile, ScopeItem.ScopeItem_email};

        final String clientID = VariableKeeper.currentClientID;

        String clientMac = SystemUtil.generateShortRandomString();
        ClientAppInforBean tempClientAppInforBean = new ClientAppInforBean(clientID, "", IntentConstants.redirectUri, clientMac, "", "", responseTypes, scopeItems, "");
        // A transaction id left by an earlier failure is attached to this request.
        if(!TextUtils.isEmpty(VariableKeeper.trId)){
            SystemUtil.addTrIdToRequest(tempClientAppInforBean);
        }
        tempClientAppInforBean.setRequestUrl(EndpointsManager.getRequestUrlForToken(SdkLoginInitializer.appContext));

        SdkLoginInitializer.oAuthContext.loadAccessTokenByCode(this, code, tempClientAppInforBean, new AccessTokenResponse() {
            @Override
            public void onTokenSuccess(AuthsvcResponse tempAuthsvcResponse) {
                // Only an id token that passes validation for this client id produces a Token;
                // otherwise the screen is closed with a finish event.
                if (JwtValidator.validateIdToken(tempAuthsvcResponse.getId_token(), "", "", "", "", clientID).valid) {
                    LogUtil.LogMe("halocToken success");
                    Token token = new Token();
                    final String accessToken = tempAuthsvcResponse.getAccess_token();
                    final String refreshToken = tempAuthsvcResponse.getRefresh_token();
                    token.setTokenValue(accessToken);
                    token.setRefresh_token(refreshToken);
                    token.setKms(true);
                    token.setClientID(clientID);
                    token.setId_token(tempAuthsvcResponse.getId_token());
                    // Missing claims become "": user id and real user both come from "r_user", the
                    // access id from "userid" and the phone number from "ctn_id".
                    JSONObject payloadObject = SystemUtil.decodeJwtPayload(tempAuthsvcResponse.getId_token());
                    token.setUserId(payloadObject.optString("r_user", ""));
                    token.setCTN(payloadObject.optString("ctn_id",""));
                    token.setAccessId(payloadObject.optString("userid",""));
                    token.setRealUser(payloadObject.optString("r_user",""));
                    token.setScope(tempAuthsvcResponse.getScope());
                    token.setToken_type(tempAuthsvcResponse.getToken_type());
                    token.setExpires_in(tempAuthsvcResponse.getExpires_in());
                    // The account type is derived from the domain of the user id just read from
                    // "r_user".
                    token.setAccountType(AccountTypes.getAccountTypeByUserIdDomain(token.getUserId()));
                    token.setAuthNType(AuthenticationType.DEVICE);
                    token.setAuthNMethod(AuthenticationMethod.ID_PWD);
                    // The progress dialog is dismissed before the token is passed on, so it does
                    // not outlive the hand-off.
                    SystemUtil.dismissDialogSafely(AccountRegistrationWebActivity.this, mProgressDialog);
                    SystemUtil.onTokenReceived(token);
                }else {
                    SystemUtil.postFinishActivityEvent();
                }
            }

            @Override
            public void onTokenFailed(MyError tempMyError) {
                LogUtil.LogMe("halocToken failure");
                // The error message is tried as JSON for a "trid" value; for example {"trid":"T1"}
                // sets trId to "T1", {} sets it to "", and text that is not JSON leaves the
                // previous value.
                if(tempMyError != null && !TextUtils.isEmpty(tempMyError.getErrorMsg())){
                    String errorMsg =  tempMyError.getErrorMsg();
                    try{
                        VariableKeeper.trId = new JSONObject(errorMsg).optString("trid","");
                    }catch (Exception exception){

                    }
                }

                // An empty trId is replaced by a random one, so the next request always carries a
                // transaction id.
                if(TextUtils.isEmpty(VariableKeeper.trId)){
                    VariableKeeper.trId = SystemUtil.generateRandomString();
                }

                SystemUtil.postFinishActivityEvent();
            }
        }, shapeHeaders);
    }

    @Override
    public void finish() {
        // Both dialogs are dismissed before the activity closes, so neither stays attached to a
        // finished window.
        if (mProgressDialog != null) {
            SystemUtil.dismissDialogSafely(AccountRegistrationWebActivity.this, mProgressDialog);
        }
        if(pageLoadDialog != null){
            SystemUtil.dismissDialogSafely(AccountRegistrationWebActivity.this, pageLoadDialog);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is none.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Shows pageLoadDialog while progress is below 100 and dismisses it at 100, always on the UI thread.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            try {
                if (pageLoadDialog != null) {
                    // Each update is posted to the UI thread; the show is skipped while finishing
                    // or when already showing, and 100 dismisses the dialog.
                    if (newProgress < 100) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            if(!isFinishing() && !pageLoadDialog.isShowing()) {
                                pageLoadDialog.show();
                            }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SystemUtil.dismissDialogSafely(AccountRegistrationWebActivity.this, pageLoadDialog);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                LogUtil.LogMe(new StringBuilder("haloc").append(e.getMessage()).toString());
            }
        }

        private MyWebChromeClient() {}
    }

}
