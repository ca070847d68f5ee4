package com.att.uinbox.bsca;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.data.ATTMessagesConstants;
import com.att.ui.utils.SpamUtils;
import com.att.uinbox.SessionExpiredParams;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.MessageUtils;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.login.TGuardHandler;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.EncoreHTTPRequestHandlerException;
import com.att.uinbox.metaswitch.EncoreHttpResponse;
import com.att.uinbox.metaswitch.HTTPRequestHandler;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.att.uinbox.mms.NetworkConnectivityManager;
import com.att.uinbox.syncmanager.EventsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Static helpers for talking to the BSCA server over HTTP. Each request carries the cookies from
 * buildHeadersArray. Each reply goes through confirmResponseSSO, which may log in again; the
 * caller then repeats the request once with rebuilt headers.
 */
public class BscaController {

	/**
	 * Marker searched for in the reply body. With status 200 it still means the session expired.
	 */
	public static final String SESSION_EXPIRE_403_RESPONSE = "response code 403";
	private static final String TAG = "BscaController";
	/**
	 * Results of confirmResponseSSO. SSO_FAILED_TRYAGAIN is only passed in for its second check
	 * and is never returned.
	 */
	public static final int SSO_VALID_RESULT = 1;
	public static final int SSO_FAILED_TRYAGAIN = 2;
	public static final int SSO_ERROR = 3;
	public static final int SSO_TOKEN_RENEWED_TRY_AGAIN = 4;

	/**
	 * Held while cookies are cleared and the login is redone, so two failing requests cannot
	 * interleave those steps.
	 */
	private final static Object lock = new Object();

	/**
	 * send UMessage in http multipart object to BSCA server.
	 * 
	 * @param msg
	 *            - UMessage to send.
	 * @param content
	 *            - text to send.
	 * @param context
	 *            - service that is calling this method.
	 * @param MsController
	 *            - used to parse the server response.
	 * @param fromRetrySending
	 *            - true if the message is being resent.
	 * @param automaticRetryCount
	 *            - for retry
	 * @return server response body, or null on failure.
	 */
	public static String sendMessageToServer(UMessage msg, String content,
			Context context, MetaSwitchController MsController, boolean fromRetrySending, int automaticRetryCount) {

		String ret = null;
		String errorCode =null;
		// Built before the first post. After a renewal the headers are rebuilt, because only a new
		// list carries the new cookies.
		List<Header> headers = BscaController.buildHeadersArray();
		ArrayList<String> responseIdArray = null;
		HashMap<String, String> backendIdHashMap = new HashMap<String,String>();
		if(fromRetrySending){			
			EventsHelper.sendInboxUpdateMessageSent(fromRetrySending);
		}
		try {
			MultipartEntity mpe = null;
			mpe = HTTPRequestHandler.buildMultiPartEntity("SubscriberMessageToUpload",
							content);

			EncoreHttpResponse contentResponse = HTTPRequestHandler.doPost(
					TGuardHandler.getAppJunctionUrl() + "/encore/messaging/SendSMS?customization=handset",
					mpe, headers, false, false, true);

			if (contentResponse == null) {
				Log.e(TAG,"sendMessageToServer - contentResponse is null");
				return null;
			} else {
				// check if SSO is valid
				int validToken = confirmResponseSSO(contentResponse, SSO_VALID_RESULT, true);
				//check an handle response
				if (validToken == SSO_TOKEN_RENEWED_TRY_AGAIN) {
		            // The renewed post reuses the same multipart body. Only the headers change.
		            headers = BscaController.buildHeadersArray();
					
					// retry posting with same mpe
					contentResponse = HTTPRequestHandler.doPost(
							TGuardHandler.getAppJunctionUrl() + "/encore/messaging/SendSMS?customization=handset",
							mpe, headers, false, false, true);
	
				} else if (validToken == SSO_ERROR) {
					return null;
				}
						
				// no sso renew needed
				if (contentResponse != null ) {
					ret = contentResponse.getBody();
					responseIdArray = MsController.getNewIdArrayFromHTTPResponse(ret, backendIdHashMap);
					errorCode = MsController.getErrorCodeFromHTTPResponse(ret);
					// A body with no new ids counts as failure, so no backend id is written for
					// the message.
					if(responseIdArray == null)
						ret = null;
				}
			}
		} catch (Throwable e) {
			// Any error, including runtime ones, returns null at once and skips the sync-flag
			// update and spam cleanup.
			Log.e(TAG,
					"Exception occured  and handled by LoginController-> ", e);
			return null;
		}

		if (ret != null) {
			updateSplitMessagesAndBackendId(msg, responseIdArray, backendIdHashMap);				
		} else {
			Log.d(TAG,"sms id is: NULL");
		}
		
		//set message sync flags based on the error code from server 
		if(shouldResendMessage(msg,errorCode)){
			Log.v(TAG, "automaticRetryCount: " + automaticRetryCount);
			// Each call lowers the count by one. automaticRetryCount 2 allows at most three sends.
			if(automaticRetryCount > 0){
				Log.v(TAG, "call sendMessageToServer again");
				//send message again to server
				ret = sendMessageToServer(msg, content,context, MsController,fromRetrySending, automaticRetryCount-1);
				return ret;
			}else{
				//the number of retries reached the maximum, set message deposit not possible
				setMessageSyncFlagNotPossible(msg);
			}
		}else{
			//set message deposit not possible
			setMessageSyncFlagNotPossible(msg);
		}
		
		// A resent message that is also on the spam id list is deleted locally once sending is
		// done.
		if(fromRetrySending && SpamUtils.isSpamMessageIdExists(msg.getId())){
			ArrayList<Long>arrList = new ArrayList<Long>();
			arrList.add(msg.getId());
			MessageStore.getInstance().deleteMessagesAsyn(arrList, null);
		}
			
		
		return ret;
	}
	
	/**
	 * Retries only for a server error code outside the BscaErrors no-retry list. A null code never
	 * retries.
	 */
	private static boolean shouldResendMessage(UMessage msg,String errorCode){
		Log.v(TAG, "shouldResendMessage");
		boolean shouldResendMessage = false;
		
		if(errorCode!=null){
			Log.v(TAG, "shouldResendMessage. error code is: "+errorCode);			
			if(!BscaErrors.getNoRetryErrorCodeList().contains(errorCode)){
				shouldResendMessage = true;
				Log.v(TAG, "shouldResendMessage. error code not in black list. retry sending.");
			}else{
				Log.v(TAG, "shouldResendMessage. error code in black list. DONT retry sending.");
			}
		}
		
		return shouldResendMessage;
	}
	
	/**
	 * Replaces every sync flag with 16 and stores it. A failed database write is only logged, and
	 * the in-memory flags stay changed.
	 */
	private static void setMessageSyncFlagNotPossible(UMessage msg) {
		Log.v(TAG, "set message sync flag as DEPOSIT_NOT_POSSIBLE");
		// clear all sync flags and set DEPOSIT_NOT_POSSIBLE flag
		msg.clearSyncFlags(-1);
		msg.setSyncFlags(16);
		try {
			MessageStore.getInstance().updateMessageSyncFlags(
					msg.getId(), msg.getSyncFlags());
		} catch (UInboxException e) {

			Log.e(TAG, "setMessageSyncFlagNotPossible failed! Message id = "
					+ msg.getId());
		}
	}

	/**
	 * close session with BSCA server.
	 * 
	 * @param mmsSessionID
	 *            - session id.
	 */
	public static void closeSessionWithServer(String mmsSessionID) {
		// check if cancel session is on
		if (ATTMessagesConstants.isCANCEL_FM_SESSION()) {
			// Without the cancel-session setting no request is sent.
			Log.v(TAG, "cancelFMSession - started: ");
			HttpGet getcmd = new HttpGet(buildCancelSessionUrl(mmsSessionID));
			List<Header> headers = BscaController.buildHeadersArray();
			Log.v(TAG, "closeSessionWithServer - headers: " + headers.size());
			getcmd.setHeaders(headers
					.toArray(new Header[headers.size()]));
			try {
				// Uses its own DefaultHttpClient, not HTTPRequestHandler. Any failure is only
				// logged, and the caller gets no result.
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(getcmd);

				if (response != null) {
					StatusLine status = response.getStatusLine();
					Log.v(TAG, "cancel session response: " + status.toString());
				}
			} catch (Throwable t) {
				Log.e(TAG, "closeSessionWithServer - ", t);
			}
		}
	}

	/**
	 * create cancel session url.
	 * 
	 * @param sessionId
	 *            - session id
	 * @return value - url
	 */
	private static String buildCancelSessionUrl(String sessionId) {
		// A host of its own (setting "server_url_bsca"), unlike the junction URL used by the other
		// requests. appendQueryParameter encodes the id, so "a b" becomes SessionID=a%20b.
		String baseUrl = ATTMessagesSettings.getInstance().getStringFromSettings("server_url_bsca", "bsca-gateway.example");
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https").encodedAuthority(baseUrl)
				.appendEncodedPath("encore/filemanager/cancelFMSession")
				.appendQueryParameter("SessionID", sessionId);
		String urlString = uriBuilder.build().toString();

		Log.v(TAG, "closeSessionWithServer - URL: " + urlString);
		return urlString;
	}

	/**
	 * send MMS to BSCA server.
	 * 
	 * @param msg
	 *            - UMessage to send.
	 * @param content
	 *            - text to send.
	 * @param context
	 *            - service that is calling this method.
	 * @param MsController
	 *            - used to parse the server response.
	 * @param fmSessionID
	 *            - session id.
	 * @param automaticRetryCount
	 *            - for retry
	 * @return server response body, or null on failure.
	 */
	public static String sendMMSToServer(UMessage msg, String content,
			Context context, MetaSwitchController MsController, String fmSessionID, int automaticRetryCount) {
		String ret = null;
		String errorCode =null;
		List<Header> headers = BscaController.buildHeadersArray();
		ArrayList<String> responseIdArray = null;
		HashMap<String, String> backendIdHashMap= new HashMap <String, String>();

		// With no file session id nothing is posted. ret stays null and the message is flagged
		// deposit-not-possible.
		if (fmSessionID != null) {
			try {

				MultipartEntity mpe = null;

				mpe = HTTPRequestHandler.buildMultiPartEntity(
								"SubscriberMessageToUpload", content);

				EncoreHttpResponse contentResponse = HTTPRequestHandler.doPost(
						(TGuardHandler.getAppJunctionUrl()
								+ "/encore/messaging/SendMMS?customization=handset&SessionID=" + fmSessionID), mpe,
						headers,false,false,true);
										
				if (contentResponse == null) {
					Log.e(TAG,"sendMMSToServer - contentResponse is null");
					return null;
				}

				// check if SSO is valid
				int validToken = confirmResponseSSO(contentResponse, SSO_VALID_RESULT, true);

				// check an handle response
				if (validToken == SSO_TOKEN_RENEWED_TRY_AGAIN) {					
					headers = BscaController.buildHeadersArray();
					
					// retry posting with same mpe
					contentResponse = HTTPRequestHandler.doPost(
							(TGuardHandler.getAppJunctionUrl()
									+ "/encore/messaging/SendMMS?customization=handset&SessionID=" + fmSessionID), mpe,
							headers,false,false,true);
															
					// ret is still null here, so this returns null without touching the sync
					// flags.
					if (contentResponse == null) {
						Log.e("Metaswitch","bad HTTP reply -> ");
						return ret;
					}
				} else if (validToken == SSO_ERROR) {
				
					return null;
				}	
				
				// no sso renew needed
				ret = contentResponse.getBody();						
				responseIdArray = MsController.getNewIdArrayFromHTTPResponse(ret, backendIdHashMap);
				errorCode = MsController.getErrorCodeFromHTTPResponse(ret);
				// A body with no new ids counts as failure, so no backend id is written for
				// the message.
				if(responseIdArray == null)
					ret = null;
				
			} catch (Throwable t) {
				// Errors are logged and fall through. A body read before the failure is still used
				// below.
				Log.e("sendMMSToServer", t);
			}
		}

		if (ret != null) {
			updateSplitMessagesAndBackendId(msg, responseIdArray, backendIdHashMap);		
		} else {
			Log.d(TAG,"mms id is: NULL");
		}
		

		//set message sync flags based on the error code from server 
		if(shouldResendMessage(msg,errorCode)){
			Log.v(TAG, "automaticRetryCount: " + automaticRetryCount);
			if(automaticRetryCount > 0){
				Log.v(TAG, "call sendMMSToServer again");
				//for mms we need to send the fm session id
				ret = sendMMSToServer(msg, content,context, MsController, fmSessionID, automaticRetryCount-1);
			}else{
				//the number of retries reached the maximum, set message deposit not possible
				setMessageSyncFlagNotPossible(msg);
			}
		}else{
			//set message deposit not possible
			setMessageSyncFlagNotPossible(msg);
		}
		
		return ret;
	}

	/**
	 * Element 1 from splitBackendID must parse as a long. Otherwise NumberFormatException
	 * propagates out of the send methods, which call this outside their try.
	 */
	private static void  updateSplitMessagesAndBackendId(UMessage msg, ArrayList<String> responseIdArray, 
			HashMap<String, String> backendIdHashMap){
		
		MessageStore mbox = MessageStore.getInstance();
		long []splitedMessageArrayId = msg.getSplitedMessagesIds();
		
		if(responseIdArray!=null)
		{
			String[] splitBackendID = MessageUtils.splitBackendID(responseIdArray.get(0));
			msg.clearSyncFlags(-1);
			
			msg.setBackendId(splitBackendID[0], Long.parseLong(splitBackendID[1]));
			if(splitedMessageArrayId==null){
				Log.d(TAG,"message id is: " + responseIdArray.get(0));
				try {
					mbox.updateMessage(msg, false);
				} catch (UInboxException e) {
					Log.e(TAG, "update sending sms:", e);
				}
			}else{
				//in this case the message was split to several messages
				
				for(int i=0; i<splitedMessageArrayId.length; i++){
					UMessage splitMsg = mbox.getMessageByMessageId(splitedMessageArrayId[i]);	
					if(splitMsg!=null){
						String recipTargetId = splitMsg.getRecipients();
						//Special case: if message is sent to yourself, the hash key is the phone number with +1 instead of Me:
						if(splitMsg.getRecipients().startsWith("Me:")){
							// "Me:5551234567" becomes the key "+15551234567".
							recipTargetId = recipTargetId.substring(3);
							recipTargetId = "+1"+recipTargetId;			
						}
						// Only UInboxException is caught. A recipient missing from the map or a
						// bad id stops the loop with an exception.
						try{
							//update split message with id and backend id
							String[] splitBackendIDArr = MessageUtils.splitBackendID(backendIdHashMap.get(recipTargetId));
							splitMsg.setBackendId(splitBackendIDArr[0], Long.parseLong(splitBackendIDArr[1]));
							mbox.updateMessage(splitMsg, false);
						}catch(UInboxException e){
							Log.e(TAG, "error replace message id with backendID", e);
						}
					}
				}
				
			}
		}
		
		//in the case when the original message was split to delete it 
		if(splitedMessageArrayId!=null){
			// The original of a split message is marked deleted even when responseIdArray is null.
			try {
				mbox.markMessageAsDeleted(msg.getId(), true);
			} catch (UInboxException e) {
				Log.e(TAG, "error delete original message", e);
			}
		}
		
	}		

	/**
	 * Returns the createSession reply body, or null. confirmResponseSSO runs first and may log in
	 * again. An error code in the body then starts a fresh call with one fewer retry, before the
	 * renewal result is used. The recursion ends at 0.
	 */
	public static String CreateFileSession(MetaSwitchController MsController, int automaticRetryCount) throws EncoreHTTPRequestHandlerException {
		String result = null;
		EncoreHttpResponse response = null;
		String url = TGuardHandler.getAppJunctionUrl() 
				+ "/encore/filemanager/createSession?customization=handset&sessiontype=send";

		List<Header> headers = BscaController.buildHeadersArray();
		try {
			response = HTTPRequestHandler.doGet(url, headers,
					null,false, false, true);
		} catch (Throwable t) {
			// Failures are only logged. A null response makes the method return null.
			Log.e(TAG,"===cant create session will try sso again",t);
		}

		if (response == null) {
			Log.e(TAG,"CreateFileSession - response is null!!!!");
		} else {
			// check if SSO is valid
			int validToken = confirmResponseSSO(response,SSO_VALID_RESULT, true);
			
			//retry creating the session if the server returned an error code
			String errorCode = MsController.getErrorCodeFromHTTPResponse(response.getBody());
			if(errorCode!=null && automaticRetryCount >0){
				Log.v(TAG, "call CreateFileSession again. automaticRetryCount = "+automaticRetryCount);
				result = CreateFileSession(MsController, automaticRetryCount-1);
				return result;
			}
			
			// check an handle response
			if (validToken == SSO_TOKEN_RENEWED_TRY_AGAIN) {
				headers = BscaController.buildHeadersArray();

				// retry with the renewed headers
				response = HTTPRequestHandler.doGet(url, headers,
						null,false, false, true);
			} else if (validToken == SSO_ERROR) {
				// Clearing the response makes the method return null.
				response = null;
			}

			// no sso renew needed
			if (response != null) {

				result = response.getBody();
			}
		}				
		return result;
	}
		

	
	// check if SSO is valid, renewing the session cookies when it is not
	public static int confirmResponseSSO(EncoreHttpResponse encoreHttpResponse,
			int SSOStatusCode, boolean inMessageComposeProcess) {

		// Valid replies return SSO_VALID_RESULT. Otherwise, with network, this clears stored
		// cookies, server id, session id and session time, then logs in again. On failure it calls
		// itself once with SSO_FAILED_TRYAGAIN, so at most two re-logins happen before SSO_ERROR.
		String returnedSendVal = (encoreHttpResponse == null )?null:encoreHttpResponse.getBody();
		// A null response counts as status -1, which always fails validation.
		int returnCode = (encoreHttpResponse == null )?-1:encoreHttpResponse.getStatusCode();
        Log.i(TAG, "confirmResponseSSO statusCode " + returnCode);
        Log.i(TAG, "confirmResponseSSO returnedSendVal " + returnedSendVal);
        
		if (!isValidBscaResponse(returnCode, returnedSendVal)) {
			// need to re-authenticate
			if (NetworkConnectivityManager.hasInternetAccess()) {
				ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
				synchronized (lock) {
					Log.i(TAG, "confirmResponseSSO bad data going to renew cookies ");
					// clear cookies
					String[] arr = ATTMessagesConstants.getTguardCookies();
					// Each cookie name from getTguardCookies is cleared, so buildHeadersArray
					// sends none of the old values.
					for (int i = 0; i < arr.length; i++) {
						settings.saveInSettings(arr[i], null, false);
					}

					settings.saveInSettings("ServerId", null,
								false);
					// clear MSToken
					settings.saveInSettings("sessionId", null,  false);
					// clear time session
					settings.saveInSettings("SessionTime", -1L,
								false);
					settings.finish();
					NetworkConnectivityManager.killAllNetworkConnections();
				
					TGuardHandler.getInstance().interactiveLoginSecondPhase();
				}

				// need to check login status if it was successful

				if (ATTMessagesSettings.getInstance().getLongFromSettings("loginStatus",
						LoginController.LOGIN_OK) == LoginController.LOGIN_OK) {
					// A missing loginStatus reads as 200, so an unset status counts as a
					// successful renewal.
					Log.i(TAG, "confirmResponseSSO renewed cookies ");
					return SSO_TOKEN_RENEWED_TRY_AGAIN;
				} else {
					if (SSOStatusCode == BscaController.SSO_FAILED_TRYAGAIN) {
						// failed again
						Log.i(TAG, "confirmResponseSSO cant renew cookies about to abort ");
						NetworkConnectivityManager.killAllNetworkConnections();

						// Clearing both tokens and sending the expiry event happens only after the
						// second failed login.
						settings.saveInSettings("authenticateMemberToken", null,
								false);
						settings.saveInSettings("Token", null, true);
						// Picks the expiry id: BSCA (1) when true, MS (2) otherwise. Every caller
						// here passes true.
						if (inMessageComposeProcess) {
							EventsHelper.sendSessionExpire(
									SessionExpiredParams.BSCA_SESSION_EXPIRED_ID,
									"BSCAController.createSSORequest");
						} else {
							EventsHelper.sendSessionExpire(
									SessionExpiredParams.MS_SESSION_EXPIRED_ID,
									"BSCAController.createSSORequest");
						}

						return BscaController.SSO_ERROR;
					} 
					
					return confirmResponseSSO(encoreHttpResponse,
									BscaController.SSO_FAILED_TRYAGAIN, inMessageComposeProcess);
				}

			} else {
				Log.w(TAG, "confirmResponseSSO -> no Network!!!!, return SSO_ERROR");
				return SSO_ERROR;
			}
		}

		return SSO_VALID_RESULT;
	}
	
	private static boolean isValidBscaResponse(int returnCode,String returnedSendVal) {
		// Valid only for status 200 with a non-empty body holding neither an HTML page nor the 403
		// marker. (200, "<!DOCTYPE HTML…") and (500, any body) are both invalid.
		return !(TextUtils.isEmpty(returnedSendVal)
				|| (returnedSendVal.contains("<!DOCTYPE HTML") && returnCode==200)
				|| (is403Response(returnedSendVal) && returnCode==200)
				|| returnCode!=200);
	}
	
	private static boolean is403Response(String returnedSendVal) {
		return !TextUtils.isEmpty(returnedSendVal) && returnedSendVal.contains(SESSION_EXPIRE_403_RESPONSE);
	}
	
	
	public static boolean upLoadFile(File multipartFile,String multipartContentType, String fileName, String fileSessionID, UMessage message, MetaSwitchController MsController, int automaticRetryCount) throws UInboxException {
		int tryCount = 2;
		String url = TGuardHandler.getAppJunctionUrl()
				+ "/encore/filemanager/attachFile?customization=handset&SessionID=" + fileSessionID;
		Log.i(TAG,"UpLoadFile filename:" + fileName);
		if(fileName == null){
			Log.w(TAG,"upLoadFile got null file, return");
			throw new UInboxException("upLoadFile got null file");
		}
		
		List<Header> headers = BscaController.buildHeadersArray();	
		
		// unexpected exceptions get one more try, explicit failures abort at once
		while (tryCount > 0) {
			try {
				// Rebuilt on each loop pass, but reused for the post after a token renewal.
				MultipartEntity mpe = HTTPRequestHandler.buildMultiPartEntity(
						fileName, multipartFile, multipartContentType);
																		
				EncoreHttpResponse response = HTTPRequestHandler.doPost(url,mpe, headers,false,true, true);
						
				if (response == null) {
					tryCount = 0;
					Log.e(TAG,"upLoadFile - response is null");
					throw new UInboxException("upLoadFile - response is null");
				} else {
					// check if SSO is valid
					int validToken = confirmResponseSSO(response, SSO_VALID_RESULT, true);

					// check an handle response
					if (validToken == SSO_TOKEN_RENEWED_TRY_AGAIN) {
						headers = BscaController.buildHeadersArray();
						response = HTTPRequestHandler.doPost(url, mpe, headers,false,true, true);
												
					} else if (validToken == SSO_ERROR) {
						tryCount = 0;
						Log.e("BscaController", "upLoadFile - token = " + validToken);
						throw new UInboxException("upLoadFile - token = " + validToken);
					}
												
					int returnCode = response.getStatusCode();
					
					if (returnCode != 200)
					{
						tryCount = 0;
						Log.e(TAG,"upLoadFile - response is null");
						throw new UInboxException("upLoadFile - response is null");
					}
					
				    String errorCode = MsController.getErrorCodeFromHTTPResponse(response.getBody());
					
					if(errorCode!=null){
						//check if we need to retry
						if(shouldResendMessage(message,errorCode)){
							Log.v(TAG, "automaticRetryCount: " + automaticRetryCount);
							if(automaticRetryCount > 0){
								Log.v(TAG, "call upLoadFile again");
								//send message again to server
								return upLoadFile(multipartFile, multipartContentType,
										 fileName,  fileSessionID,  message,  MsController,  automaticRetryCount-1);
								
							}else{
								//the number of retries reached the maximum, set message deposit not possible
								setMessageSyncFlagNotPossible(message);
							}
						}else{
							//set message deposit not possible
							setMessageSyncFlagNotPossible(message);
						}
						
						//if we got here, the error should be parsed not return true
						return false;					
					}		
					
					return true;

				}

			} catch (Throwable t) {
				// The explicit throws above also land here. Their tryCount of 0 becomes -1, so
				// they flag the message and rethrow at once, wrapped in a new UInboxException.
				if (--tryCount <= 0) {
					setMessageSyncFlagNotPossible(message);
					throw new UInboxException("Failed to upload binary file: " + t);
				}
			}
		}
		return true;
	}
	

	/**
	 * @return list of header options.
	 */
	public static List<Header> buildHeadersArray() {
		// This form asks LoginController for the session id instead of reading the cached one.
		return buildHeadersArray(true);
	}
	
	/**
	 * @return list of header options.
	 */
	public static List<Header> buildHeadersArray(boolean isRetry) {
		// Each value becomes its own Cookie header. First comes one per stored TGuard cookie, then
		// MSToken=<id> if known, then redirectDomain, which falls back to "xxx". Session id abc
		// gives "Cookie: MSToken=abc".
		List<Header> headers = new ArrayList<Header>();
		ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
		String val;
		String[] arr = ATTMessagesConstants.getTguardCookies();
		for (int i = 0; i < arr.length; i++) {
			val = settings.getStringFromSettings(arr[i], null);
			if (val != null) {
				BasicHeader header = new BasicHeader("Cookie", val);
				headers.add(header);
			}
		}
		
		String msSessionId = null;
		try {
			//when true, the session id is obtained through LoginController,
			//otherwise the cached session id from the settings is used
			if (isRetry) {
				msSessionId = LoginController.getInstance().getSessionId();
			} else {
				msSessionId = settings.getStringFromSettings("sessionId", null);
			}
			if (msSessionId != null) {
				BasicHeader header = new BasicHeader("Cookie", "MSToken="
						+ msSessionId);
				headers.add(header);
			}
		} catch (EncoreHTTPRequestHandlerException e1) {
			// The MSToken header is left out and the other headers are still returned.
			Log.e(TAG,"buildHeadersArray : ", e1);
		}
		BasicHeader header = new BasicHeader("Cookie", "redirectDomain="
				+ settings
						.getStringFromSettings("redirectDomain", "xxx"));
		headers.add(header);
		return headers;
	}
}
