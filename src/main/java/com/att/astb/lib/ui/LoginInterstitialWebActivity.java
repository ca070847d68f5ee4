/*
 * Runs a password sign-in inside a WebView. onCreate builds an authorization URL, posts the user's
 * credentials and device details to it, and then watches page loads for a redirect that carries a
 * code, an access token or an error URI. fetchToken splits that redirect into parameters and hands
 * any code to getRefreshToken. The callback there checks the ID token, fills a Token from its
 * claims and passes it to SystemUtil, or delivers an SDKError when the check or the exchange
 * fails. Two dialogs are shared across these steps: pageLoadDialog follows page progress through
 * MyWebChromeClient, mProgressDialog covers the code exchange, and finish dismisses both.
 */
package com.att.astb.lib.ui;


import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.AuthenticationType;
import com.att.astb.lib.comm.util.beans.ResponseItemBean;
import com.att.astb.lib.comm.util.beans.SDKDeliveryBean;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.exceptions.SDKError;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.jwt.ValidationResult;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.DeviceMetadataUtil;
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
import com.att.astb.lib.util.ErrorTextProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginInterstitialWebActivity extends BaseActivity {

	/**
	 * Keys of the intent extras read in onCreate. SHAPE_HEADERS must hold a serializable HashMap
	 * of header names to values, which is passed unchanged to the token exchange.
	 */
	public static final String USER_ID = "userID";
	public static final String PASSWORD = "password";
	public static final String SHAPE_HEADERS = "shape_headers";
	public static final String CLIENT_ID = "client_id";
	public static final String ERROR_CODE = "errorCode";
	public WebView mWebView;
	private ProgressDialog pageLoadDialog;
	private Dialog mProgressDialog;

	/**
	 * Overwritten in onCreate by the USER_ID extra, which may be null. The value is reused in the
	 * failure log.
	 */
	private String userID = "";
	/**
	 * Chooses which ID-token claim becomes the user ID; only "205.5", ignoring case, selects
	 * tagvalue_userid.
	 */
	private String errorCode;
	private static final String TAG = "SDKWebview - ";
	private HashMap<String, String> shapeHeaders;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When a saved state exists or the app context is missing, the activity only posts
		// FinishBaseActivityEvent, and nothing is loaded or posted.
		if (savedInstanceState != null || SdkLoginInitializer.appContext == null) {
			EventBus.getDefault().post(new FinishBaseActivityEvent());
		} else {
			setContentView(R.layout.halo_error_webview_layout);
			Intent intent = getIntent();
			userID = intent.getStringExtra(USER_ID);
			String password = intent.getStringExtra(PASSWORD);
			errorCode = intent.getStringExtra(ERROR_CODE);
			String client_id= intent.getStringExtra(CLIENT_ID);
			shapeHeaders = (HashMap<String, String>) intent.getSerializableExtra(SHAPE_HEADERS);
			mWebView = findViewById(R.id.error_view);
			pageLoadDialog = new ProgressDialog(this, R.style.webviewProgressDialog);
			WebSettings settings = mWebView.getSettings();
			// JavaScript and DOM storage are on for the login pages, while the three file-access
			// settings stay off.
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setAllowContentAccess(true);
			settings.setAllowFileAccess(false);
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setSupportZoom(true);

			// Existing cookies are removed before SystemUtil.setAttCookies writes its own, so the
			// request carries only that set.
			clearCookies();
			SystemUtil.setAttCookies();

			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();
			mWebView.setWebChromeClient(new MyWebChromeClient());
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// A redirect to the app's own scheme, with or without an http or https prefix,
					// carries its result after '#' because response_mode is fragment. Loading
					// stops, and a non-cancelable full-screen dialog covers the exchange; a
					// failure to show it is only logged.
					if (url.startsWith("com.att.cso.haloc.mkapp")
							|| url.startsWith("http://com.att.cso.haloc.mkapp")
							|| url.startsWith("https://com.att.cso.haloc.mkapp")) {
						view.stopLoading();
						mProgressDialog = new Dialog(LoginInterstitialWebActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar);
						mProgressDialog.setContentView(R.layout.halo_eap_progress_dialog);
						mProgressDialog.setCancelable(false);
						try {
							mProgressDialog.show();
						} catch (Exception e) {
							LogUtil.LogMe(new StringBuilder(TAG).append(e.getMessage()).toString());
						}
						fetchToken(url, "#");
					} else if(url.contains("access_token%3D") || url.contains("access_token=")){
						url = url.replace("%23access_token%3D","&access_token=")
								.replace("access_token%3D","access_token=");
						view.stopLoading();
						fetchToken(url, "?");
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					LogUtil.LogMe(TAG + "Override Load 2 " + url);

				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					LogUtil.LogMe(TAG + "Error: " + description + " \n errorCode: " + errorCode + "\n  failingUrl: " + failingUrl);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogUtil.LogMe(TAG + "Override Load 1 " + url);
					// Any URL containing "cancel" anywhere closes the activity and clears the
					// cache. Every other URL loads in the same WebView, and returning true keeps
					// it from being handed to the system.
					if (url.contains("cancel")) {
						finish();
						mWebView.clearCache(true);
						return true;
					}

					view.loadUrl(url);
					return true;
				}
			});
			String url = "";
			try {
				// the authorization endpoint is resolved for the current environment
				switch (VariableKeeper.environment) {
					case "prod":
						url = EndpointsManager.getRequestUrlForAuthorize(this) + "?";
						break;
					default:
						url = EndpointsManager.getRequestUrlForAuthorize(this) + "?";
						break;
				}
			} catch (Exception e) {
				LogUtil.LogMe(new StringBuilder("SystemUtil").append(e.getMessage()).toString());
			}
			// Asks for an authorization code through the fragment response mode, with a fresh
			// random state and nonce on each load. client_id here comes from the intent extra.
			url += "PolicyId=urn:ibm:security:authentication:asf:passAuth&response_type=code&client_id=" + client_id + "&redirect_uri=com.att.cso.haloc.mkapp://code&scope=openid&state=" + SystemUtil.generateShortRandomString() + "&response_mode=fragment&nonce=" + SystemUtil.generateShortRandomString();
			LogUtil.LogMe(TAG + url);
			// The body starts with '&' and joins the fields as form data. Password, make, model
			// and trID are URL-encoded; userID, the device identifier and the OS version are sent
			// as given.
			String postData = "&userID=" + userID
					+ "&password=" + SystemUtil.urlEncode(password, "UTF-8")
					+ "&deviceMake=" + SystemUtil.urlEncode(Build.MANUFACTURER, "UTF-8")
					+ "&deviceModel=" + SystemUtil.urlEncode( Build.MODEL, "UTF-8")
					+ "&deviceType=phone" + "&deviceIdentifier=" + DeviceMetadataUtil.getDeviceIdentifier() +
					"&deviceOS=Android"
					+ "&deviceOSVersion=" + DeviceMetadataUtil.getOsVersion();
			if(!TextUtils.isEmpty(VariableKeeper.trId)){
				postData=new StringBuilder(postData).append("&trID=").append(SystemUtil.urlEncode(VariableKeeper.trId, "UTF-8")).toString();
			}
			// getBytes uses the platform default charset to turn the form body into the POST
			// payload.
			mWebView.postUrl(url, postData.getBytes());
		}
	}

	/**
	 * Handles the redirect's parameters in order; splitChar marks where they begin. access_token
	 * sets result code 1 with a WEB_TOKEN extra without finishing, code starts the token exchange,
	 * and error_uri opens a page and finishes; other keys are ignored.
	 */
	private void fetchToken(String url, String splitChar) {
		List<ResponseItemBean> params = SystemUtil.parseQueryParams(url, splitChar);
		Intent newintent;
		for (ResponseItemBean param : params) {
			if ("access_token".equals(param.getResponseKey())) {
				newintent = new Intent();
				newintent.putExtra("WEB_TOKEN", param.getResponseValue());
				setResult(1, newintent);
			} else if ("code".equals(param.getResponseKey())) {
				String code = param.getResponseValue();
				getRefreshToken(code);
			} else if ("error_uri".equals(param.getResponseKey())) {
				String responseValue = param.getResponseValue();
				String redirectUrl = null;
				try {
					// error_uri arrives percent-encoded, so it is decoded before being parsed as a
					// Uri and opened by whatever handles ACTION_VIEW.
					redirectUrl = URLDecoder.decode(responseValue, "utf-8");
				} catch (UnsupportedEncodingException e) {
					LogUtil.LogMe(TAG + e.getMessage());
				}
				LogUtil.LogMe(TAG + "here is the finale url:" + redirectUrl);
				newintent = new Intent();
				newintent.setData(Uri.parse(redirectUrl));
				newintent.setAction(Intent.ACTION_VIEW);
				startActivity(newintent);
				finish();
			}
		}
	}

	/**
	 * Exchanges the authorization code at the token endpoint using VariableKeeper.currentClientID,
	 * a separate source from the client_id extra used for the authorize request. Results go out
	 * through SystemUtil, not setResult.
	 */
	private void getRefreshToken(String code) {
		ResponseType[] responseTypes = new ResponseType[]{ResponseType.ResponseType_CODE, ResponseType.ResponseType_ID_TOKEN, ResponseType.ResponseType_TOKEN};
		ScopeItem[] scopeItems = new ScopeItem[]{ScopeItem.ScopeItem_openid, ScopeItem.ScopeItem_profile, ScopeItem.ScopeItem_email};
		String clientID = VariableKeeper.currentClientID;
		String nonce = SystemUtil.generateShortRandomString();
		ClientAppInforBean infoBean = new ClientAppInforBean(clientID, "", IntentConstants.redirectUri, nonce, "", "", responseTypes, scopeItems, "");

		// The trID is added only when set, as in the form body posted by onCreate.
		if(!TextUtils.isEmpty(VariableKeeper.trId)){
			SystemUtil.addTrIdToRequest(infoBean);
		}

		infoBean.setRequestUrl(EndpointsManager.getRequestUrlForToken(SdkLoginInitializer.appContext));
		SdkLoginInitializer.oAuthContext.loadAccessTokenByCode(this, code, infoBean, new AccessTokenResponse() {

			@Override
			public void onTokenSuccess(AuthsvcResponse bean) {
				String idToken = bean.getId_token();
				// Only the client ID is passed to the validator; the other four arguments are
				// empty strings. An invalid token is delivered as an SDKError built from the
				// validator's code and message.
				ValidationResult result = JwtValidator.validateIdToken(idToken, "", "", "", "", clientID);
				if (result.valid) {
					LogUtil.LogMe(TAG + "Token success");
					String atoken = bean.getAccess_token();
					String refreshToken = bean.getRefresh_token();
					Token tokenBean = new Token();
					tokenBean.setTokenValue(atoken);
					// The refresh token is kept only when savePassword is set, and the same flag
					// is stored as kms.
					if (VariableKeeper.savePassword) {
						tokenBean.setRefresh_token(refreshToken);
					}
					tokenBean.setKms(VariableKeeper.savePassword);
					tokenBean.setClientID(clientID);
					tokenBean.setId_token(bean.getId_token());

					JSONObject payload = SystemUtil.decodeJwtPayload(bean.getId_token());

					// With errorCode null or "401" the user ID is r_user (default ""); with
					// "205.5" it is tagvalue_userid, which has no explicit default.
					tokenBean.setUserId(TextUtils.isEmpty(errorCode) || !errorCode.equalsIgnoreCase("205.5") ? payload.optString("r_user", "") : payload.optString("tagvalue_userid"));
					tokenBean.setCTN(payload.optString("ctn_id", ""));
					tokenBean.setAccessId(payload.optString("userid", ""));
					tokenBean.setRealUser(payload.optString("r_user", ""));
					tokenBean.setScope(bean.getScope());
					tokenBean.setToken_type(bean.getToken_type());
					tokenBean.setExpires_in(bean.getExpires_in());
					// The account type comes from the domain of the user ID chosen above.
					tokenBean.setAccountType(AccountTypes.getAccountTypeByUserIdDomain(tokenBean.getUserId()));
					tokenBean.setAuthNType(AuthenticationType.DEVICE);
					tokenBean.setAuthNMethod(AuthenticationMethod.ID_PWD);
					// The metrics event is sent only when the provider holds a non-empty MCID, and
					// it reports the same derived account type.
					if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
						String accountType = AccountTypes.getAdobeAccountType(AccountTypes.getAccountTypeByUserIdDomain(tokenBean.getUserId()));
						SSAFMetricsProvider.getInstance().eventTracking("IPW",
								"User_IPW", "formResponse",
								"Common_Login_Submit",
								SSAFMetricsProvider.getInstance().getTokenEndPoint(), "Sign In", "Body",
								VariableKeeper.savePassword,
								"0",
								SSAFMetricsProvider.SUCCESS_FLAG_SUCCESS,
								1,
								tokenBean.getUserId(), "",
								"Native",
								accountType,
								0,
								0);
					}
					// The finished Token is handed to SystemUtil, which takes over delivery.
					SystemUtil.onTokenReceived(tokenBean);
				} else {
					SDKError error = new SDKError(result.errorCode, ErrorTextProvider.getErrorMessage(result.errorCode), result.errorMessage);
					SystemUtil.deliverResponse(new SDKDeliveryBean(true, null, error));
				}
			}

			@Override
			public void onTokenFailed(MyError error) {
				SDKError sdkError = SystemUtil.buildSdkError(error);
				SystemUtil.deliverResponse(new SDKDeliveryBean(true, null, sdkError));
				LogUtil.LogMe(TAG + "Token failure");
				// When the failure carries response headers, iam_on is read with an empty default
				// and sent in the error log together with trId and userID.
				if(error != null && error.getHttpResponseHeader() != null)
					VariableKeeper.iam_on = error.getHttpResponseHeader().getOrDefault("iam_on", "");
				ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "ID_PASS_AUTH_FAILURE", userID, sdkError.getError_code(), sdkError.getError_description(), "SDK_FAILURE");
			}
		}, shapeHeaders);
	}

	/**
	 * The private constructor means only this activity creates it. The dialog is shown while
	 * progress is below 100 and dismissed at 100, both on the UI thread, and any exception is
	 * swallowed.
	 */
	public class MyWebChromeClient extends WebChromeClient {
		private MyWebChromeClient() {}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			try {
				if (pageLoadDialog != null) {
					if (newProgress < 100) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The isFinishing check keeps the dialog from being shown on an
								// activity that is closing.
								if (!isFinishing() && !pageLoadDialog.isShowing()) {
									pageLoadDialog.show();
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SystemUtil.dismissDialogSafely(LoginInterstitialWebActivity.this, pageLoadDialog);
							}
						});
					}
				}
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Removes every cookie without a callback, then flushes the store to persistent storage.
	 */
	public static void clearCookies() {
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();
	}

	@Override
	public void finish() {
		// Both dialogs are dismissed before super.finish, because the cancel and error paths call
		// finish while one may still be showing.
		if (mProgressDialog != null) {
			SystemUtil.dismissDialogSafely(this, mProgressDialog);
		}

		if (pageLoadDialog != null) {
			SystemUtil.dismissDialogSafely(this, pageLoadDialog);
		}

		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView's history first and leaves the activity only when there
		// is no history.
		if ((mWebView != null) && (mWebView.canGoBack())) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
