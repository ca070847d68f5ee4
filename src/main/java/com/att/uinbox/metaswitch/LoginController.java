/*
 * Manages the login session with a remote messaging server and wraps that server's GET and POST
 * calls so that they always carry a current session id. A token is fetched with getToken and
 * parsed into the settings as "Token" and "DirectoryNumber". login() then sends that token, and
 * when there is no token or the token login fails it falls back to
 * BscaController.confirmResponseSSO. handleLoginRespone maps the HTTP status, the MSResponseCode
 * header and the BPM headers to a code that it stores under "loginStatus". getSessionId, handleGet
 * and handlePost call handleLogin whenever the session id is empty or a body reports an expired
 * session, then retry the request. The settings singleton and the static kill flag are the state
 * shared across calls, and the sign-out methods clear that state on a background thread.
 */
package com.att.uinbox.metaswitch;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.att.encore.EncoreApplication;
import com.att.eol.EolManager;
import com.att.fcmServices.FcmNotificationService;
import com.att.logger.Log;
import com.att.uinbox.bsca.BscaController;
import com.att.uinbox.cpmprovision.ProvisioningCheckStatus;
import com.att.uinbox.cpmprovision.ProvisioningGetAuiMSToken;
import com.att.bl.managers.RetryManager;
import com.att.logger.Logger2;
import com.att.uinbox.login.HalocLoginHandler;
import com.att.uinbox.login.LoginConstants;
import com.att.uinbox.mms.NetworkConnectivityManager;
import com.att.utils.FcmUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public constructor lets callers create extra instances besides the one held in instance, but
 * every instance reads the same settings object in its constructor.
 */
public class LoginController {
	private static String TAG = "LoginController";

	public static final String fakeTC = "<HTML> <HEAD> <STYLE type=\"text/css\"> div { font-family:ClearviewATT; font-style:normal; font-weight:normal; padding:0px; border:0px; margin-left:32px; margin-right:32px; margin-top:40px; margin-bottom:0px; }  .PreHeading { font-size:25px; color:#067ab4; }  .Heading { font-size:30px; color:#067ab4; margin-top:22px; }  .TandC { font-size:17px; color:#ffffff; margin-top:40px; }  .TandCLast { font-size:17px; color:#ffffff; margin-top:40px; margin-bottom:40px; }  a { color:#067ab4; }  body { background-color:#000000; margin:0px; padding:0px; } </STYLE> <TITLE> </TITLE> </HEAD> <BODY> <DIV class=\"PreHeading\">Register</DIV> <DIV class=\"Heading\">Your Unified Inbox</DIV> <DIV class=\"TandC\"> You agree to use AT&T\ufffds Encore Services solely as set forth in this Summary and the Encore Terms of Service and License Agreement found at <A HREF=\"http://att.com\">the following link</A>, and incorporated herein, and in compliance with any applicable laws and regulations. In order to use AT&T\ufffds Encore Service (Encore) you must also subscribe to AT&T\ufffds Address Book service (Address Book).  A copy of those terms, which are incorporated herein by reference are also found at the above link.    Prior to using Encore you should listen to and write down all voicemail messages on your mobile device, as voicemail messages will be deleted when you are provisioned for Encore .    Encore requires a Smartphone Data Plan and a compatible device.  You are responsible for all messaging and data charges incurred with the use of Encore.   You are charged for all text messages, picture and video messages, voice notes,, forwarded voicemails, and any other type of messaging sent or received from your mobile device and the web interface.  Text, Picture and Video messages, and Voice Notes delivered to, or sent by you, as well as delivered voicemails will be stored in a personal storage locker.   Voicemail to text and voice notes to text transcriptions are only offered in English and are limited to the length of the underlying Voice text, which can be up to 4 minutes. You agree to use Address Book solely as set forth in this Summary and the Address Book terms at the above link and in compliance with applicable laws and regulations. You agree that neither Encore nor Address Book is not to be used for the sending of spam emails, spam messaging, or in violation of do not call or automatic dialing laws and regulations, or misrepresentation of your identity. AT&T, its licensors, and suppliers disclaim any and all warranties as to Encore and Address Book and AT&T\ufffds, its licensors\ufffd, and suppliers\ufffd liability is limited to the amount paid, if any, for Encore and/or Address Book Service in the month immediately before the claim occurred or two dollars ($2.00), whichever is greater.  You agree to arbitrate all disputes.  </DIV> <DIV class=\"TandCLast\"> By  clicking on \ufffdI Accept,\ufffd You (a) acknowledge that you have read this Summary, the Encore Terms of Service and License Agreement and agree that you are bound by the terms of this Summary, and the Encore Terms of Service and License Agreement.   If You do not agree to the terms of this Summary, the Encore Service Terms and License Agreement, do not click on I Accept. </P> </BODY> </HTML>";
	/**
	 * Marker text searched for in 200 (and, for POST, 400) response bodies; finding it makes
	 * handleGet and handlePost log in again and resend.
	 */
	private static String sessionExpired = "sessionExpired";
	/**
	 * Header name whose numeric value, when the header is present, replaces the HTTP status in
	 * resolveLoginRespone.
	 */
	private static String MSResponseCode = "MSResponseCode";
	/**
	 * BPMErrorCode header values that handleLoginNotAccepted maps to LOGIN_STILL_IN_PROVISION and
	 * LOGIN_INELIGIBLE_CRU_SUBSCRIBE; any other BPM code maps to LOGIN_BPM_ERROR_STRING.
	 */
	public static final String BPM_ERROR_CODE_STIL_PROVISION = "BPM:30003200003";
	public static final String BPM_ERROR_CODE_INELIGIBLE_CRU_SUBSCRIBE = "BPM:30003506009";
	public static final String LOGIN_AUTH_FAILED="Auth failed";
	public static final String LOGIN_ACCOUNT_LOCKED="Account Locked";
	
	public static boolean isFirstTryToLogin = true;
	
	//login status codes
	public static final long LOGIN_OK = 200;
	/**
	 * HTTP-valued codes and the 4001-4007 codes below are all stored as longs under "loginStatus".
	 * LOGIN_FAILED_NO_INTERNET_ACCESS, NOT_PROVISIONED and FIRST_LOGIN all equal 0, so a stored 0
	 * cannot tell these three apart.
	 */
	public static final long LOGIN_NO_CONNECTION_ERROR = -1;
	public static final long LOGIN_NOT_ACCEPTED = 400;
	public static final long LOGIN_AUTHENTICATION_FAILED_FORWARD_TO_TGUARD = 420;
	public static final long LOGIN_NOT_INELIGIBLE = 500;
	public static final long TOKEN_FILE_NOT_FOUND = 404;
	
	/**
	 * These codes sit above every HTTP status. In handleLoginRespone, 4004 is checked before the
	 * ">= 500" branch, but a resolved 4001, 4002, 4003, 4005, 4006 or 4007 falls into that branch
	 * and is stored as 500.
	 */
	public static final long LOGIN_BPM_ERROR_STRING = 4001;
	public static final long LOGIN_STILL_IN_PROVISION =  4002;
	public static final long LOGIN_STILL_IN_PROVISION_AFTER_TC =  4003;
	public static final long LOGIN_FAILED_IN_TOKEN_RENEW = 4004;
	public static final long LOGIN_INELIGIBLE_CRU_SUBSCRIBE = 4005;
	public static final long LOGIN_EMPTY_NULL_RESPONSE = 4006;
	public static final long REQUESTING_CPM_PROVISIONING = 4007;
	public static final long LOGIN_FAILED_NO_INTERNET_ACCESS = 0;
	
	/**
	 * Values of the "provisioningStatus" setting; handleGotResponseBody compares only against
	 * NOT_PROVISIONED.
	 */
	public static final long NOT_PROVISIONED =  0;
	public static final long IN_PROVISIONING_PROCESS =  1;
	public static final long PROVISIONED =  2;
	public static final long FIRST_LOGIN = 0;
	
	/**
	 * Set once in the constructor. Several methods fetch the settings singleton again into a local
	 * variable instead of using this field.
	 */
	ATTMessagesSettings settings = null;
	
	/**
	 * The shared instance; createInstance or the application sets it.
	 */
	public static LoginController instance = null;
	
	/**
	 * Broadcast action sent by parseTokenResponse after it has saved a new token and directory
	 * number.
	 */
	public static final String DIRECTORY_CHANGED_BC = "com.attmessages.tablet.action.DIRECTORY_NUMBER_CHANGED";
	
	/**
	 * Replaced with a new HttpGet on every login() call that gets past the five-minute check, and
	 * handed to the request handler for the token login.
	 */
	private HttpGet httpGet;
	
	public LoginController() {
		settings = ATTMessagesSettings.getInstance();
	}

	/**
	 * The context is not stored; this only delegates to the public constructor.
	 */
	private LoginController(Context context) {
		this();
	}
		
	public static LoginController getInstance() {
		return instance;
	}
	
	/**
	 * Later calls keep the first instance and ignore their context argument.
	 */
	public static void createInstance(Context context) {
		if (instance == null)
			instance = new LoginController(context);
	}
	
	/**
	 * Decides only on whether a non-empty "sessionId" is stored; no time value is compared despite
	 * the name.
	 */
	public boolean needToReloginByTime() {
		boolean needRelogin = false;
		String sessionId = settings.getStringFromSettings("sessionId", null);
		if (TextUtils.isEmpty(sessionId)) {
			needRelogin = true;
			Log.i(TAG, "login need to relogin session expired");
		} else
			Log.i(TAG, "login no need to relogin");
		return needRelogin;
	}

	/**
	 * login() runs first, so the full login happens even when the kill flag is set, and the flag
	 * then turns the result into a failure. Every failure clears the flag, so one
	 * setKILL_LOGIN_BY_ENG_SCREEN(true) blocks exactly one login attempt.
	 */
	private boolean handleLogin() throws EncoreHTTPRequestHandlerException {
		boolean isLoggedIn = false;
		if (login() && !isKILL_LOGIN_BY_ENG_SCREEN()) {
			isLoggedIn = true;
		} else {
			setKILL_LOGIN_BY_ENG_SCREEN(false);
			Log.i(TAG, "Login Failed!!! goes to auth screen");
		}
		return isLoggedIn;
	}

	/**
	 * do the get token request and wait to token response in a synchronous way
	 * @throws EncoreHTTPRequestHandlerException 
	 */
	public void getToken(String emailExtention) throws EncoreHTTPRequestHandlerException {
		Log.i(TAG, "getToken() in getToken");		
		// request for the encrypt and gets it from the answer		
		Log.i(TAG, "getToken() Clearing common headers, adding EOL headers");
		// These headers are built locally for the token request only. The context header carries a
		// URL-encoded "version=" followed by "v" and the version string.
		List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Accept-Encoding", "identity"));

		headers.add(new BasicHeader("x-att-clientId", "ENCORE_TABLET"));
		headers.add(new BasicHeader("x-att-clientversion", ATTMessagesSettings.getVersionString()));
		headers.add(new BasicHeader("x-att-contextinfo", "version%3D"+"v" + ATTMessagesSettings.getVersionString()));
		// With a null argument, the current session id becomes the URL segment after "session".
		// getSessionId may itself run a full login to obtain it.
		if (emailExtention == null)
		{
			Log.i(TAG, "getToken() essionId is null" );
			emailExtention = getSessionId();
			Log.i(TAG, "getToken() SessionId " + (emailExtention == null ? "is null" : "obtained"));
		}
		Log.i(TAG, "getToken() going to get token request");
		boolean useProxy = settings.getBooleanFromSettings("useProxyIfExist", false);
		
		String tokenUrl = settings.getMetaSwitchURIFromSettings() + "session" + emailExtention;
		
		// With "SignInAut" set, the URL has no ValidFor parameter, so the token lifetime is left
		// to the server.
		boolean isSignInAut = ATTMessagesSettings.getInstance().getBooleanFromSettings("SignInAut", false);
		
		if(isSignInAut)
		{
			Log.i(TAG, "getToken() Ask for unlimeted token - without validForTime parameter " );
			tokenUrl += "/line/token?Revision=1";
		}
		else
		{
			//get token for one week
			Log.i(TAG, "getToken() Ask for a token for a week =  " );
			// 1000*60*60*24*7 = 604,800,000 ms (seven days). This is still below the int maximum
			// of about 2.147 billion, so the int product does not overflow before Long.toString.
			String validForTime = Long.toString(1000 * 60 * 60 * 24 *7);
			tokenUrl += "/line/token?ValidFor="+validForTime+"&Revision=1";
		}
		// The URL already holds '?', so addApplicationIdParams appends its parameters with '&'.
		tokenUrl = addApplicationIdParams(tokenUrl);

		Log.i(TAG, "getToken() Token request URL built");

		EncoreHttpResponse res = HTTPRequestHandler.doGetWithHeaders(tokenUrl, headers, null, useProxy, true, true);
		Log.i(TAG, "getToken() after get token request");

		if (res == null) {
			Log.e(TAG, "getToken()  ERROR  - Token response is NULL - no token received");
		} else {
			Log.d(TAG, "getToken() Get Token response status code = " + res.getStatusCode());					
			// Only the three statuses 200, 404 and 400 are acted on. Any other status, or a null
			// response, leaves the stored token and directory number unchanged.
			if (res.getStatusCode() == LoginController.LOGIN_OK) {
				parseTokenResponse(res.getBody());					
			} else if (res.getStatusCode() == LoginController.TOKEN_FILE_NOT_FOUND) {
				//File not found error, retry
				String validForTime = Long.toString(1000 * 60 * 60 * 24 * 7);
				// The 404 retry always asks for a seven-day token, even when the first request
				// omitted ValidFor because "SignInAut" was set. It is tried once, and a non-200
				// result is ignored.
				tokenUrl = addApplicationIdParams(settings.getMetaSwitchURIFromSettings() + "session" + emailExtention + "/line/token?ValidFor="+validForTime+"&Revision=1");
				res = HTTPRequestHandler.doGet(tokenUrl, headers, null, useProxy, true, true);	
				if (res == null) {
					Log.e(TAG, "getToken()  ERROR  - Token response is NULL - no token received");
				} else { 
					Log.d(TAG, "getToken() Get Token response status code = " + res.getStatusCode());					
					if (res.getStatusCode() == LoginController.LOGIN_OK) {
						parseTokenResponse(res.getBody());						
					}
				}
			} else if (res.getStatusCode() == 400){//bad request
				// A 400 body is read straight from the entity, repaired by
				// correctGetTokenResponseInvalidJson, and handed to the String overload of
				// parseTokenNotification, which reads error.message. Any failure, including a
				// throw from the repair, is only logged.
				try {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					res.getEntity().writeTo(os);
					// new String(byte[]) decodes with the platform default charset, which is UTF-8
					// on Android.
					String errorBody = new String(os.toByteArray());
					errorBody = correctGetTokenResponseInvalidJson(errorBody);
					parseTokenNotification(errorBody);
				} catch (Exception e) {
					Log.e(TAG, "getToken() failed reading error response");
				}
			}		
		}
	}

	/**
	 * injectEOL runs before parsing so that a stored engineering notification replaces the
	 * server's. parseTokenNotification catches its own errors, so a missing Notification does not
	 * stop the token from being saved. A missing token, Encrypted or PlainText.DirectoryNumber
	 * throws JSONException, and then nothing is saved and no broadcast is sent.
	 */
	private void parseTokenResponse(String tokenResponse) {
		try {
			tokenResponse = injectEOL(tokenResponse);
			Log.i(TAG, "get token response received");
			JSONObject jsonResponse = new JSONObject(tokenResponse);			
			parseTokenNotification(jsonResponse);
			String encrypted = jsonResponse.getJSONObject("token").getString("Encrypted");						
			try{
				// The token is form-encoded before it is stored so that login() can append it to
				// the query string as is. For example, "a+b/c" becomes "a%2Bb%2Fc". If encoding
				// throws, the raw value is kept.
				encrypted = URLEncoder.encode(encrypted, "UTF-8");
			} catch(Exception e){
				Log.e(TAG, "Unable to encode the encrypt");
			}			
			String directoryNumber = (jsonResponse.getJSONObject("token").getJSONObject("PlainText")).getString("DirectoryNumber");
			if (TextUtils.isEmpty(directoryNumber)) {
				Log.e(TAG, "<<<<-------- parseTokenResponse DIRECTORY NUMBER IS EMPTY !!! -------->>>>");
			} else
				Log.i(TAG, "parseTokenResponse  get directoryNumber = " + directoryNumber);

			if (TextUtils.isEmpty(encrypted)) {
				Log.e(TAG, "<<<<-------- parseTokenResponse TOKEN NUMBER IS EMPTY !!! -------->>>>");
			} else
				Log.i(TAG, "parseTokenResponse  Token received");

			//Assemble commit into save...
			settings.saveInSettings("Token", encrypted, false);
			settings.saveInSettings("DirectoryNumber", directoryNumber, false);
			settings.finish();										
			Intent broadCastDirectoryChanged = new Intent(DIRECTORY_CHANGED_BC);
			EncoreApplication.getContext().sendBroadcast(broadCastDirectoryChanged);
			
		} catch (JSONException e) {
			Log.w(TAG, "JSONException occured  and handled by LoginController-> " + e.getMessage());
		}
	}

	/**
	 * Bodies without "message", and bodies that already parse, are returned unchanged. Otherwise
	 * the scan starts 8 characters after the start of "message", just past its closing quote. The
	 * first '"' found is quote1, and the first '"' after any '}' is quote2. The result drops the
	 * character before quote1, quote1 itself and quote2. For example, {"error":{"message":
	 * "{"text":"x"}"}} becomes {"error":{"message":{"text":"x"}}}. If no quote follows a '}',
	 * quote2 stays 0, substring throws, and getToken's catch logs the error.
	 */
	private String correctGetTokenResponseInvalidJson(String body) {
		// Correct invalid json returned from MS
		String correctedResponse = body;
		// First, check if json is invalid.
		if (correctedResponse.contains("message")){
			try {
				new JSONObject(correctedResponse);
			} catch (JSONException e) {
				Log.d(TAG, "token response json is invalid, correcting...");				
				int quote1 = 0, quote2 = 0, prevIndex = correctedResponse.indexOf("message") + 8;				
				int start = prevIndex;
				boolean done = false;
				for(; start < correctedResponse.length(); start++){
					if (correctedResponse.charAt(start) == '\"' && quote1 == 0){
						quote1 = start;
					}
					if (correctedResponse.charAt(start)=='}'){
						done = true;
					}
					if (correctedResponse.charAt(start) == '\"' && done){
						quote2 = start;
						break;
					}
				}
				
				correctedResponse = correctedResponse.substring(0, quote1 - 1) + 
						correctedResponse.substring(quote1 + 1, quote2) + 
						correctedResponse.substring(quote2 + 1, correctedResponse.length());
			}			
		}
		return correctedResponse;
	}
	
	/**
	 * When "engineeringTokenNotification" holds a value, it is parsed as a JSON object and set as
	 * token.Notification.message, which replaces any Notification from the server. If parsing
	 * fails, the original response text is returned untouched.
	 */
	private String injectEOL(String tokenResponse) {
		ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
		String tokenNotification = settings.getStringFromSettings("engineeringTokenNotification", null);
		if (tokenNotification == null){
			Log.d(TAG, "injectEOL() no eol to inject");
		}
		else {
			try {				
				JSONObject jsonResponse = new JSONObject(tokenResponse);
				JSONObject tokenObj = jsonResponse.getJSONObject("token");				
				JSONObject notificationJsonObject = new JSONObject();
				notificationJsonObject.put("message", new JSONObject(tokenNotification));
				tokenObj.put("Notification", notificationJsonObject);
				Log.d(TAG, "injectEOL() EOL injected");
				tokenResponse = jsonResponse.toString();
			} catch (Exception e) {
				Log.e(TAG, "injectEOL() failed to inject EOL json: " + e.getMessage());
			}
		}
		return tokenResponse;
	}

	/**
	 * Parses the "Notification":"message" as provided in the token response, saves it and notifies the EOL manager.
	 * @param jsonResponse - A JSON of the token response sent by MetaSwitch server
	 */
	public void parseTokenNotification(JSONObject jsonResponse) {
		try {			
			// When token or Notification is missing, the exception is caught and logged. Nothing
			// is then saved and the EOL manager is not notified.
			JSONObject messageJson = jsonResponse.getJSONObject("token").getJSONObject("Notification");
			String tokenNotification = messageJson.getString("message");
			ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
			// The message is saved under "tokenNotification" before EolManager is initialised and
			// notified.
			settings.saveInSettings("tokenNotification", tokenNotification, true);
			EolManager.init();
			EolManager.notifyEolArrived();			
			Log.d(TAG, "EOL notification parsed, saved and broadcast");
		} catch (Exception e) {
			Log.e(TAG, "failed to parse token notification-> " + e.getMessage());
		}
	}

	/**
	 * Reads error.message from a 400 body and stores it under the same "tokenNotification" key as
	 * the JSONObject overload. The message must be a JSON object: if it is still a quoted string,
	 * getJSONObject throws and nothing is stored, which is why getToken runs the repair first.
	 */
	private void parseTokenNotification(String body) {
		try {
			JSONObject jObject = new JSONObject(body);
			JSONObject errorJson = jObject.getJSONObject("error");
			JSONObject messageJson = errorJson.getJSONObject("message");
			String tokenNotification = messageJson.toString();
			ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
			settings.saveInSettings("tokenNotification", tokenNotification, true);
			EolManager.init();
			EolManager.notifyEolArrived();
			Log.d(TAG, "EOL notification parsed, saved and broadcast");
		} catch (Exception e) {
			Log.e(TAG, "failed to parse token notification-> " + e.getMessage());
		}
		
	}

	/**
	 * Handles a completed login request and saves the resulting login status code into the settings.
	 * @param loginResponse - EncoreHttpResponse of a completed login request.
	 * @param isLoginFromTokenRenewal - true if the login was made during token renewal.
	 * @return true if the login response was handled successfully.
	 */
	public boolean handleLoginRespone(EncoreHttpResponse loginResponse, boolean isLoginFromTokenRenewal)
	{
		Log.v(TAG, "handleLoginRespone started");
		String responseBodyString = null;
		boolean isResponseOk = false;
		//In case of fake token error
		if (LoginConstants.isTguardTokenError()){
			long loginStatus = ATTMessagesSettings.getInstance().getLongFromSettings("loginStatusErrCode", LOGIN_OK);
			//signing out the user is common behavior in the app for token behavior as well
			if (loginStatus == 202){
				ATTMessagesSettings.getInstance().saveInSettings("session_expired", 1L, false);
				signout();
			}
			return isResponseOk;
		}else if (loginResponse != null)
		{
			// The resolved code may differ from the HTTP status; see resolveLoginRespone.
			long statusCode = resolveLoginRespone(loginResponse, isLoginFromTokenRenewal);
			Log.i(TAG, "Status code from login response: " + statusCode);

			if (statusCode == LOGIN_OK)
			{
				Log.i(TAG, "login 200 OK ");
				isResponseOk = true;
				responseBodyString = loginResponse.getBody();
			}
			else if (statusCode == LOGIN_AUTHENTICATION_FAILED_FORWARD_TO_TGUARD)
			{
				Log.i(TAG, "HSPA is on status LOGIN_AUTHENTICATION_FAILED_FORWARD_TO_TGUARD " + LOGIN_AUTHENTICATION_FAILED_FORWARD_TO_TGUARD);
				isResponseOk = false;				
			}
			else if (statusCode == LOGIN_FAILED_IN_TOKEN_RENEW)
			{
				isResponseOk = false;
				statusCode = LOGIN_OK; // in case of token renewal - ignore login bad response.				
			}
			else if (statusCode == LOGIN_NOT_ACCEPTED)
			{
				statusCode = handleLoginNotAccepted(loginResponse);
				
				isResponseOk = resolveLoginStateByStatusCode(statusCode);
				if (isResponseOk){
					settings.saveInSettings("loginStatus", statusCode, true);
					return true;
				}
				
			}
			else if ((statusCode >= LOGIN_NOT_INELIGIBLE)||(statusCode == 403))
			{
				long previousLoginStatus = ATTMessagesSettings.getInstance().getLongFromSettings("loginStatus", NOT_PROVISIONED);
				Log.i(TAG, "===== login failed eligible subscriber - alex show the screen" + statusCode);
				isResponseOk = false;
				if ((statusCode == 403)&&(previousLoginStatus == LOGIN_OK))
					statusCode = previousLoginStatus;
				else
					statusCode = LOGIN_NOT_INELIGIBLE;
			}
					
			//Set into settings the login status
			settings.saveInSettings("loginStatus", statusCode, true);

			// Only a 200, or a 400 whose BPM result passed, reaches here with true, and only a 200
			// has a body saved. A body-less 400 that passed has already returned true above.
			if (isResponseOk == false)
			{
				return false;
			}
			else if (!TextUtils.isEmpty(responseBodyString))
			{
				// A 200 with a body is not yet success: provisioning handling in
				// handleGotResponseBody decides the result and may overwrite "loginStatus".
				isResponseOk = handleGotResponseBody(loginResponse);
				Log.i(TAG, "handleLoginRespone after handleGotResponseBody ");
			}
			else
			{
				// A 200 with an empty body is stored as LOGIN_STILL_IN_PROVISION and fails.
				Log.i(TAG, "Login ended with no session in response;");
				statusCode = LOGIN_STILL_IN_PROVISION;
				settings.saveInSettings("loginStatus", statusCode, true);
				isResponseOk = false;
			}				
		}
		else 
		{
			// With a null response, nothing is saved and the method returns false.
			Log.i(TAG, "No response from server 2");
		}
		
		return isResponseOk;
	}

	/*
	 * Resolves the status code of a login response, replacing it with the MSResponseCode header value if exists
	 * 
	 * */
	private long resolveLoginRespone(EncoreHttpResponse loginResponse, boolean isLoginFromTokenRenewal)
	{
		long statusCode = LOGIN_OK;
		
		Log.v(TAG, "handleLoginRespone loginResponse=" + loginResponse);
		statusCode = loginResponse.getStatusCode();
		Log.i(TAG, "****** statusCode from http -->>>>" + statusCode);

		// before resolving the status code need to replace statusCode with the MSResponseCode if exist
		String msResponseCode = loginResponse.getLastHeaderVal(MSResponseCode);
		// A present header wins over every other rule. For example, "4002" resolves to 4002. A
		// non-numeric value is logged and leaves the HTTP status in place, and the other remaps in
		// this chain are then skipped.
		if (msResponseCode != null && !TextUtils.isEmpty(msResponseCode)) {
			try {
				statusCode = Long.parseLong(msResponseCode);
			} catch (Exception ex) {
				Log.e(TAG, "new disp flow code failure", ex);
			}
		} else if ((statusCode == TOKEN_FILE_NOT_FOUND || statusCode == 403) && ATTMessagesSettings.getInstance().getBooleanFromSettings("isHspaLogin", false)){
			//Bad token case, set the status code to "AUTHENTICATION FAILED"
			statusCode = LOGIN_AUTHENTICATION_FAILED_FORWARD_TO_TGUARD;
		}
		else { 
			if ((statusCode != LOGIN_OK) && isLoginFromTokenRenewal){
				//login with token failed, set the status code into token renewal failure
				statusCode = LOGIN_FAILED_IN_TOKEN_RENEW;	
			}
			else if (statusCode != LOGIN_OK)
			{
				long previousStatusCode = ATTMessagesSettings.getInstance().getLongFromSettings("loginStatus", 0);
				statusCode = previousStatusCode;
			}
		} 
		return statusCode;
	}
	
	/**
	 * Synchronized on the instance, so concurrent getSessionId or handleLogin callers run one
	 * login at a time. The calls are reentrant because they use the same lock.
	 */
	public synchronized boolean login() throws EncoreHTTPRequestHandlerException {
		boolean result = false;
		long lastsuccessLogin = settings.getLongFromSettings("SessionTime", 0);
		long delta = new Date().getTime() - lastsuccessLogin;
		long minMinutes = 60 * 1000 * 5;
		// The time comes from "SessionTime", which the sign-out methods set to -1 so the check
		// always fails after sign-out. For example, SessionTime 1,000,000 and now 1,200,000 gives
		// a delta of 200,000 < 300,000, so true is returned with no request and "lastActivity" is
		// not updated.
		if (delta < minMinutes) {
			Log.v(TAG, "No need to login since the minimum time between session renewal is less than 5 minutes assuming there are no problems with MS!!!!");
			return true;
		}

		// The directory number is only logged here; the token login does not send it.
		String userName = settings.getStringFromSettings("DirectoryNumber", "");

		Log.i(TAG, "in newLogin user = " + userName);

		EncoreHttpResponse loginResponse = null;

		List<Header> headers = new ArrayList<Header>();
		Header acceptEncodingHeader = new BasicHeader("Accept-Encoding", "identity");
		httpGet = new HttpGet();

		headers.add(acceptEncodingHeader);
		headers.add(new BasicHeader("version", "7.3.2enc"));

		String emailExtension = settings.getStringFromSettings("Token", null);

		if (emailExtension != null) {
			Log.i(TAG, "Token is valid - get the session ID ");
			boolean useProxy = settings.getBooleanFromSettings("useProxyIfExist", false);
			// The token is the value of the "Encrypted" parameter. parseTokenResponse stored it
			// URL-encoded so it fits in the query string as is.
			String loginUrl = settings.getMetaSwitchURIFromSettings() + "login" + "?" + "suppress=self" + "&" + "Encrypted" + "=" + emailExtension;
			
			loginUrl = addApplicationIdParams(loginUrl);
			Log.v(TAG, "login url built with token");
			
			loginResponse = HTTPRequestHandler.doGet(httpGet, loginUrl, headers, useProxy, true);
			// Passing true means any plain non-200 status resolves to LOGIN_FAILED_IN_TOKEN_RENEW,
			// which returns false here and leads to the fallback below.
			result = handleLoginRespone(loginResponse, true);
		}
		
		//If token is not valid or token logic failed, send to tguard
		if (emailExtension == null || result == false) {
			Log.i(TAG, "Login to tgurad ");
			String dirNumber = null;
			// The fallback runs when there is no stored token or the token login returned false.
			// Only results 1 and 4 count as success.
			int bscaResult = BscaController.confirmResponseSSO( null, 1, false);
			if	(bscaResult == 1 ||	/*Login success*/ bscaResult == 4 /*Login returned error*/){
				result = true;				
			}	
			
			// This value is read only for logging.
			long statusCode = settings.getLongFromSettings("loginStatus", 0);
			Log.i(TAG, "Status code from settings: " + statusCode);
			
			// The finally block runs even when saving the flag throws, so the directory-number
			// check below is always applied after the fallback.
			try{
				//reset the HSPA login flag
				ATTMessagesSettings.getInstance().saveInSettings("isHspaLogin", false, true);
			}finally{				
				settings.finish();
				dirNumber = settings.getStringFromSettings("DirectoryNumber", "");
				Log.w(TAG, "login() : directoryNumber = " + ((dirNumber == null) ? "null" : dirNumber));
				long loginStatus = ATTMessagesSettings.getInstance().getLongFromSettings("loginStatus", LOGIN_OK);
				// A reported success without a directory number is downgraded: "loginStatus"
				// becomes 500 and login() returns false.
				if (TextUtils.isEmpty(dirNumber) && (loginStatus == LOGIN_OK)) {
					Log.e(TAG, "<<<<-------- [login()] DIRECTORY NUMBER IS NULL - LOGIN FAIL !!!! -------->>>>");
					settings.saveInSettings("loginStatus", LOGIN_NOT_INELIGIBLE, false);
					settings.finish();
					result = false;
				}
			}
		}
		// Reached for both the token path and the fallback path, but not for the five-minute
		// shortcut.
		if (result) {//if login success, update the last activity timer
			ATTMessagesSettings.getInstance().saveInSettings("lastActivity", Calendar.getInstance().getTimeInMillis(), true);
		}
		return result;
	}

	/**
	 * Produces the server base URI followed by "MobileIPLogin?suppress=self" and the parameters
	 * from addApplicationIdParams.
	 */
	private String buildLoginUrl(){
		String loginUrl = settings.getMetaSwitchURIFromSettings() + "MobileIPLogin" + "?"
				+ "suppress=self";// encore- dont suppress the loggin session
		loginUrl = addApplicationIdParams(loginUrl);
		Log.i(TAG, "Login request URL =  " + loginUrl);
		return loginUrl;
	}
	
	/***
	 * prefixURI - the URL part that is BEFORE the sessionID suffixURI - the URL
	 * part that is AFTER the sessionID
	 * 
	 * @param isGzip
	 * @throws EncoreHTTPRequestHandlerException
	 */
	public String handleGet(boolean isGzip, String prefixURI, String suffixURI) throws EncoreHTTPRequestHandlerException {
		// A null HttpGet reaches the full overload, which keeps retry after re-login enabled.
		return handleGet(isGzip, prefixURI, suffixURI, null);
	}

	/***
	 * prefixURI - the URL part that is BEFORE the sessionID suffixURI - the URL
	 * part that is AFTER the sessionID
	 * 
	 * @throws EncoreHTTPRequestHandlerException
	 */
	public String handleGet(String prefixURI, String suffixURI)	throws EncoreHTTPRequestHandlerException {
		return handleGet(false, prefixURI, suffixURI, null);
	}

	/***
	 * prefixURI - the URL part that is BEFORE the sessionID suffixURI - the URL
	 * part that is AFTER the sessionID
	 * 
	 * @throws EncoreHTTPRequestHandlerException
	 */
	public String handleGet(boolean isGzip, String prefixURI, String suffixURI,	HttpGet httpGetRef) throws EncoreHTTPRequestHandlerException {
		return handleGet(isGzip, prefixURI, suffixURI, httpGetRef, false);
	}

	/**
	 * prefixURI - the URL part that is BEFORE the sessionID suffixURI - the URL
	 * part that is AFTER the sessionID
	 * 
	 * @throws EncoreHTTPRequestHandlerException
	 */
	public String handleGet(boolean isGzip, String prefixURI, String suffixURI,
							HttpGet httpGetRef, boolean alwaysUseHttps) throws EncoreHTTPRequestHandlerException {
		String result = null;
		String sessionId = getSessionId();
		EncoreHttpResponse response = null;
		boolean useProxy = settings.getBooleanFromSettings("useProxyIfExist", false);		
		// When the caller supplies its own HttpGet, an expired session still triggers a login, but
		// the method then returns null instead of resending.
		boolean canRetryAfterRelogin = (null == httpGetRef);
		List<Header> headers = null;
		if (isGzip) {// GZIP
			Log.i(TAG, "GZIP,We Ask For GZIP");
			headers = new ArrayList<Header>();
			headers.add(new BasicHeader("Accept-Encoding", "gzip"));
		}
		// A null session id means login failed, and the method returns null without any request.
		if (sessionId != null) {
			response = HTTPRequestHandler.doGet(prefixURI + sessionId + suffixURI, headers,	httpGetRef, useProxy, true, alwaysUseHttps);
			// A null response or any status other than 200 yields null.
			if (response != null && response.getStatusCode() == 200) {				
				result = response.getBody();
				// check if the session expired error occurred 
				if (result != null) {
					// check if session expired found in the response
					if (result.indexOf(sessionExpired) > 0) {
						Log.w(TAG, "LoginController.handleGet() **** SESSION IS EXPIRED From MsW ****");
						NetworkConnectivityManager.killAllNetworkConnections();						
						if (handleLogin()) {// perform new login - if loginSuccess - retry get							
							if (canRetryAfterRelogin)
							{								
								/* - we dont use headers from the original request*/
								response = HTTPRequestHandler.doGet(httpGetRef, prefixURI + getSessionId() + suffixURI, null, useProxy, true);								
								if (response != null) {									
									result = response.getBody();									
								}								
							}
							else {
								result = null;
							}
						}else{
							result = null;
						}
					}					
				}
			}else{
				if (response != null) {
					Log.e(TAG, " 0 bad HTTP code -> " + response.getStatusCode());
				}
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Unlike handleGet, the raw response is returned without a status or expiry check. The result
	 * is null only when no session id could be obtained.
	 */
	public EncoreHttpResponse handleGetAsResponse(String prefixURI, String suffixURI, HttpGet httpGetRef) throws EncoreHTTPRequestHandlerException{
		EncoreHttpResponse response = null;
		String sessionId = getSessionId();
		if(sessionId != null){
			boolean useProxy = settings.getBooleanFromSettings("useProxyIfExist", false);
			response = HTTPRequestHandler.doGet(prefixURI + sessionId + suffixURI, null, httpGetRef, useProxy, true, false);
        }
		return response;
	}
	
	/**
	 * Used to get images from binary content served by MetaSwitch. Returns an InputStream object containing the content response of the call.
	 * @param prefixURI
	 * @param suffixURI
	 * @return
	 * @throws EncoreHTTPRequestHandlerException
	 */
	public InputStream handleBinaryGet(String prefixURI, String suffixURI) throws EncoreHTTPRequestHandlerException{
		EncoreHttpResponse response = null;
		InputStream bodyAsStream = null;
		// Any Throwable, including one from getSessionId's login, is rethrown as the handler
		// exception without its cause. A missing session or a non-200 status returns null, and the
		// caller must close the returned stream.
		try{
			String sessionId = getSessionId();			
			if(sessionId != null){
				boolean useProxy = settings.getBooleanFromSettings("useProxyIfExist", false);
				response = HTTPRequestHandler.doGet(prefixURI + sessionId + suffixURI, null, null, useProxy, true, false);
	        }
			if ((response != null) && (response.getStatusCode() == 200))
			{									
				bodyAsStream = response.getEntity().getContent();											
			}
		}catch (Throwable e) {			
			throw new EncoreHTTPRequestHandlerException();
		}	
		return bodyAsStream;
	}

	public String[] handlePost(String prefixURI, String suffixURI, MultipartEntity multipartEntity, List<Header> extraHeaders, boolean closeConnection) throws EncoreHTTPRequestHandlerException{
		// Both public overloads pass false for avoidSessionExpirations, so any final status other
		// than 200 or 400 makes the result null.
		return handlePost(false, prefixURI, suffixURI, multipartEntity, extraHeaders, closeConnection, false);
	}
	
	public String[] handlePost(boolean isGzip, String prefixURI, String suffixURI, MultipartEntity multipartEntity, List<Header> extraHeaders, boolean closeConnection) throws EncoreHTTPRequestHandlerException{
		return handlePost(isGzip, prefixURI, suffixURI, multipartEntity, extraHeaders, closeConnection, false);
	}
	
	private String[] handlePost(boolean isGzip, String prefixURI, String suffixURI, MultipartEntity multipartEntity, List<Header> extraHeaders, boolean closeConnection, boolean avoidSessionExpirations) throws EncoreHTTPRequestHandlerException
	{
		Log.i(TAG, "Start prepare Post request");

		// The result is null, or a pair holding the body and the decimal status text, such as
		// {"<body>", "200"}.
		String[] val = null;
		String sessionId = getSessionId();
		EncoreHttpResponse response = null;
		int responseCode;
		
		if (sessionId != null) {
			boolean useProxy = settings.getBooleanFromSettings("useProxyIfExist", false);
			response = HTTPRequestHandler.doPost(prefixURI + sessionId + suffixURI, multipartEntity, extraHeaders, useProxy, closeConnection);				
			if (response != null)
			{
				val = new String[2];				
				val[0] = response.getBody();
				responseCode = response.getStatusCode();
				val[1] = String.valueOf(responseCode);
				Log.i(TAG, "val[0]:" + val[0]);
				// A 403 triggers one login and a resend whatever handleLogin returns. If the
				// resend gets no response, the 403 pair is kept.
				if (responseCode == 403) {
					Log.v(TAG, "responseCode = "  + responseCode + " perform handleLogin");
					handleLogin();
					sessionId = getSessionId();
					response = HTTPRequestHandler.doPost(prefixURI + sessionId + suffixURI, multipartEntity, extraHeaders, useProxy, closeConnection);
					if (response != null)
					{
						val[0] = response.getBody();
						val[1] = String.valueOf(response.getStatusCode());
						Log.i(TAG, "after handle login second request val[0]="+ val[0]);
						responseCode = response.getStatusCode();
					}
				}
				// The same entity can be posted up to three times. For example, a 403, then a 200
				// whose body holds the marker, then a third POST after another login.
				if ( (responseCode == 200) || (responseCode == 400) ){
									
					Log.i("LoginController.handlePost()", "HTTP Post resposne code is: " + responseCode);					
					if (val[0] != null) {
						if (val[0].indexOf(sessionExpired) > 0) {
							Log.w(TAG, "LoginController.handlePost() **** SESSION IS EXPIRED From MsW ****");
							NetworkConnectivityManager.killAllNetworkConnections();
							if (handleLogin()) {// perform new login - if loginSuccess - re-transmit							
								response = HTTPRequestHandler.doPost(prefixURI + getSessionId() + suffixURI, multipartEntity, extraHeaders, useProxy, closeConnection);
								if (response != null) {
									val[0] = response.getBody();
									val[1] = String.valueOf(response.getStatusCode());
								} else {
									val = null;
								}
							} else {
								Log.e("LoginController.handlePost()", "Session could not be re-new");
								val = null; // reset
							}
						}
					}	 // end - Session expired handling
				}
				else if (!avoidSessionExpirations)
				{
					Log.e("LoginController.handlePost()", "HTTP Post resposne code is: " + responseCode);
					val = null;
				}
			}
		}
		
		return val;
	}

	/**
	 * The kill flag makes a stored id count as empty, which forces handleLogin; the flag is then
	 * cleared. A failed login returns null, and a successful one returns the id the login stored.
	 */
	public synchronized String getSessionId() throws EncoreHTTPRequestHandlerException {
		String sessionId = null;
		sessionId = settings.getStringFromSettings("sessionId",null);

		if(isKILL_LOGIN_BY_ENG_SCREEN())
			sessionId = null;

		if (TextUtils.isEmpty(sessionId)) {
			boolean handled = handleLogin();
			if (!handled) {
				sessionId = null;
			} else {
				sessionId = settings.getStringFromSettings("sessionId", null);
			}
		}
		return sessionId;
	}

	/**
	 * The "v" before the version is left out when the lab-environment setting is on, and spaces
	 * are replaced by '+'. For example, "base/login" gets "?ApplicationID=…" while
	 * "base/login?suppress=self" gets "&ApplicationID=…", and a version "1.2 beta" is sent as
	 * "1.2+beta".
	 */
	private static String addApplicationIdParams(String strUrl)	{
		String retVal = "ApplicationID=ENCORE_TABLET&ContextInfo=version%3D"+
				(ATTMessagesSettings.getInstance().getBooleanFromSettings(ATTMessagesSettings.isEolLabEnvironmentEnabled, false) ? "" : "v")
				+ ATTMessagesSettings.getVersionString();
		// encoding param value
		retVal = retVal.replace(" ", "+");
		if(strUrl.indexOf("?") > -1){// we already have params
			retVal = strUrl + "&" + retVal;
		}
		else{
			retVal = strUrl + "?" + retVal;
		}
		
		return retVal;
	}
	
	public void signout() {
		Log.i(TAG, "signout() is called...");
				
		// The method returns before the settings are cleared. handleLoginRespone calls it and
		// returns false at once, so the settings may still hold the old session at that moment.
		new Thread(){
			public void run() {
				
				
				ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
				// All keys are written with the flag false, followed by a single finish().
				settings.saveInSettings("loginStatus", NOT_PROVISIONED, false);
				settings.saveInSettings("IsSignOut", true, false);
				settings.saveInSettings("Uri", null,false);
				settings.saveInSettings("redirectDomain", null, false);
				settings.saveInSettings("Token", null, false);
				settings.saveInSettings("sessionId", null, false);
				settings.saveInSettings("SessionTime", -1L, false);
				settings.saveInSettings("SessionFromToken_Time", -1L, false);
				settings.saveInSettings("ServerId", null, false);
				settings.saveInSettings("authenticateMemberToken", null, false);
				settings.finish();
				
				NetworkConnectivityManager.killAllNetworkConnections();
	
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager)EncoreApplication.getInstance().getSystemService(ns);
				try {
					mNotificationManager.cancelAll();
				} catch (Exception e) {
					Log.e(TAG, e);
				}	
		
				Log.i(TAG, "signout() is ended...");
			}
			}.start();
			
	}
	/**
	 * Identical to signout except that EolManager.init() runs after the network connections are
	 * killed.
	 */
	public void signoutAndResetEol() {
		Log.i(TAG, "signout() is called...");
				
		new Thread(){
			public void run() {
				
				
				ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
				settings.saveInSettings("loginStatus", NOT_PROVISIONED, false);
				settings.saveInSettings("IsSignOut", true, false);
				settings.saveInSettings("Uri", null, false);
				settings.saveInSettings("redirectDomain", null, false);
				settings.saveInSettings("Token", null, false);
				settings.saveInSettings("sessionId", null, false);
				settings.saveInSettings("SessionTime", -1L, false);
				settings.saveInSettings("SessionFromToken_Time", -1L, false);
				settings.saveInSettings("ServerId", null ,false);
				settings.saveInSettings("authenticateMemberToken", null ,false);
				settings.finish();
				
				
				NetworkConnectivityManager.killAllNetworkConnections();
				
				//reset eol to defaults
				EolManager.init();
	
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager)EncoreApplication.getInstance().getSystemService(ns);
				try {
					mNotificationManager.cancelAll();
				} catch (Exception e) {
					Log.e(TAG, e);
				}	
		
				Log.i(TAG, "signout() is ended...");
			}
			}.start();
			
	}
	
	/**
	 * An empty or missing "DirectoryNumber" also resets "loginStatus" to NOT_PROVISIONED.
	 */
	public static boolean validateLoggedInUser(){
		ATTMessagesSettings mts=ATTMessagesSettings.getInstance();
		String dir = mts.getStringFromSettings("DirectoryNumber", null);
		Log.i(TAG, "directory: " + dir);
		if(TextUtils.isEmpty(dir)){
			mts.saveInSettings("loginStatus", NOT_PROVISIONED, true);
			return false;
		}
		return true;
	}

	/**
	 * Resolves the login status code of a not accepted login response from its BPM headers.
	 * @param loginResponse
	 * @return
	 */
	private long handleLoginNotAccepted(	EncoreHttpResponse loginResponse) {
		long statusCode = -1;
		String BPMTCContent = loginResponse.getLastHeaderVal("BPMTCContent");
		String BPMErrorCode = null;
		// A BPMTCContent header takes precedence and leaves the code at -1, which
		// resolveLoginStateByStatusCode accepts.
		if (BPMTCContent != null)
		{
			if (BPMTCContent != null)
			{
				Log.i(TAG, "=== all good you need to accept tc tc is -- " + BPMTCContent);
			}
		}
		else
		{
			BPMErrorCode = loginResponse.getLastHeaderVal("BPMErrorCode");
			if (BPMErrorCode != null)
			{
				if (BPMErrorCode.equals(BPM_ERROR_CODE_STIL_PROVISION))
				{
					statusCode = LOGIN_STILL_IN_PROVISION;
					Log.i(TAG, "=== bad for you no provisioning -- " + BPMErrorCode);
				}
				else if(BPMErrorCode.equals(BPM_ERROR_CODE_INELIGIBLE_CRU_SUBSCRIBE)){
					statusCode = LOGIN_INELIGIBLE_CRU_SUBSCRIBE;
					Log.i(TAG, "===BPM_ERROR_CODE_INELIGIBLE_CRU_SUBSCRIBE -- " + BPMErrorCode);
				}
				else
				{
					statusCode = LOGIN_BPM_ERROR_STRING;
					Log.i(TAG, "=== bad for you no provisioning -- " + BPMErrorCode);
				}
			}
			else
			{
				// With neither header present, the stored "loginStatus" is returned, defaulting to
				// 200.
				statusCode = settings.getLongFromSettings("loginStatus", LOGIN_OK);
				Log.i(TAG, "No response from server 1");
			}
		}
		return statusCode;
	}

	/**
	 * Only these three codes fail; every other value, including -1 and 500, is accepted.
	 */
	private boolean resolveLoginStateByStatusCode(long statusCode) {
		Log.v(TAG, "resolveLoginStateByStatusCode statusCode = " + statusCode);
		if ((statusCode == LOGIN_STILL_IN_PROVISION)	|| (statusCode == LOGIN_INELIGIBLE_CRU_SUBSCRIBE)
				|| (statusCode == LOGIN_BPM_ERROR_STRING)){
			return false;
		}
		else {
			return true;
		}			
	}

	private boolean handleGotResponseBody(EncoreHttpResponse loginResponse) {
		boolean status = true;
		ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
		long provisioningStatus = settings.getLongFromSettings("provisioningStatus", LoginController.NOT_PROVISIONED);
		Log.v(TAG, "handleGotResponseBody before provisioningStatus = " + provisioningStatus);
		// A NOT_PROVISIONED state starts the provisioning check. On failure, "loginStatusErrCode"
		// becomes REQUESTING_CPM_PROVISIONING unless it was -1 or 501.
		if (provisioningStatus == LoginController.NOT_PROVISIONED)			// Not provision -> Go to the Provision-Check flow
		{
			status = ProvisioningCheckStatus.startRequest(); 			
			if (status == false)
			{
				settings = ATTMessagesSettings.getInstance();
				settings.saveInSettings("provisioningStatus", LoginController.NOT_PROVISIONED, false);
				long loginStatus = settings.getLongFromSettings("loginStatusErrCode", LoginController.NOT_PROVISIONED);
				if ((loginStatus != -1) && (loginStatus != 501))
					settings.saveInSettings("loginStatusErrCode", REQUESTING_CPM_PROVISIONING, false);
				settings.finish();
			}
		}
		else // already in provisioning -> parse the login response
		{
			status = ProvisioningGetAuiMSToken.parseResponse(loginResponse);
			Log.v(TAG, "handleGotResponseBody after parseResponse");
		}
		// Any failure here stores 400 over the 200 that handleLoginRespone saved just before.
		if (status == false)
			settings.saveInSettings("loginStatus", LoginController.LOGIN_NOT_ACCEPTED, true);
		Log.v(TAG, "handleGotResponseBody before exit");
		return status;
	}
	
	/**
	 * Static, so one flag is shared by every instance. It is set through the public setter, read
	 * by getSessionId and handleLogin, and cleared by handleLogin on every failed attempt.
	 */
	private static boolean KILL_LOGIN_BY_ENG_SCREEN = false;

	private static boolean isKILL_LOGIN_BY_ENG_SCREEN() {
		return KILL_LOGIN_BY_ENG_SCREEN;
	}

	public static void setKILL_LOGIN_BY_ENG_SCREEN(
			boolean kILL_LOGIN_BY_ENG_SCREEN) {
		KILL_LOGIN_BY_ENG_SCREEN = kILL_LOGIN_BY_ENG_SCREEN;
	}


	/**
	 * Signs out of the token-based (PAT) session. Runs on a new thread and returns at once, so
	 * callers cannot wait for sign-out to finish.
	 */
	public static void signOut2() {
		Logger2.info(TAG, "signOut() is called...");
		new Thread() {
			@Override
			public void run() {
				// The push channel and subscription end with the session; their calls need the
				// access token that is cleared below.
				FcmNotificationService push = FcmNotificationService.instance;
				if (push != null) {
					push.stopTimer();
					try {
						// Errors from deleting the subscription are caught so that channel
						// deletion and service stop still run; deleteChannel2 itself is not
						// guarded.
						push.deleteSubscription2(0);
					} catch (Exception e) {
						Logger2.errorTagged(TAG, e);
					}
					push.deleteChannel2(0);
					FcmUtils.stopFcmNotificationService(EncoreApplication.appContext);
				}
				// These keys go to a different settings store from the one signout clears. The
				// session times are stored here as int -1 rather than long.
				MetaswitchSettings settings = MetaswitchSettings.INSTANCE;
				settings.putValue(0L, "loginStatus");
				settings.putValue(null, "Uri");
				settings.putValue(null, "redirectDomain");
				settings.putValue(null, "Token");
				settings.putValue(null, "sessionId");
				settings.putValue(-1, "SessionTime");
				settings.putValue(-1, "SessionFromToken_Time");
				settings.putValue(null, "ServerId");
				settings.putValue(null, "authenticateMemberToken");
				// Context lookups are tried in order: app context, then the current activity.
				Context context = EncoreApplication.appContext;
				Activity currentActivity = EncoreApplication.getInstance().currentActivity;
				if (context == null) {
					context = currentActivity;
				}
				Logger2.info(TAG, "signOut: context = " + context);
				if (context != null) {
					// commit() writes synchronously, so isLoggedIn returns false from this point
					// on.
					context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
							.putString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "")
							.putString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", "")
							.putBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD", false)
							.commit();
				}
				if (currentActivity != null) {
					// The user id key is not cleared above, so it is still readable here for the
					// logout call, even though the tokens are already empty.
					String userId = currentActivity.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES",
							Context.MODE_PRIVATE).getString("HALOC_SDK_SHARED_PREFERENCES_USER_ID", null);
					HalocLoginHandler handler = HalocLoginHandler.Companion.getInstance(currentActivity);
					Logger2.verbose("HalocSdkLoginHandler", " signOut:");
					if (!TextUtils.isEmpty(userId) && handler != null) {
						handler.authnContext.initiateUserLogout(userId);
					}
				}
				RetryManager.getInstance().setCreateChannelRetryCounterToZero();
				if (context != null) {
					// The first-time sign-in flag is set only after logout was initiated and the
					// retry counter was reset.
					context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
							.putBoolean("HALOC_SDK_SHARED_PREFERENCES_USER_FIRST_TIME_SIGN_IN", true)
							.commit();
				}
				Logger2.verbose("NetworkConnectivityManager", "killAllNetworkConnections...");
				// The log line above names a different call; the HTTP clients are stopped here.
				MetaSwitchClient.stopHttpClients();
				try {
					NotificationManager notificationManager = (NotificationManager) EncoreApplication.getInstance()
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				} catch (Exception e) {
					Logger2.errorTagged(TAG, e);
				}
				Logger2.info(TAG, "signout() is ended...");
			}
		}.start();
	}

	/**
	 * A missing, empty or whitespace-only PAT token counts as logged out. For example, "  "
	 * returns false.
	 */
	public static boolean isLoggedIn() {
		SharedPreferences preferences = EncoreApplication.getContext()
				.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
		String token = preferences.getString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", null);
		boolean loggedIn = token != null && !token.trim().isEmpty();
		Logger2.info(TAG, " validateLoggedInUser: patToken present = " + loggedIn);
		return loggedIn;
	}
}
