/*
 * Central platform object behind the OAuthContext interface: it checks each request against the
 * configured project id and sends the work on. Many methods switch on mProjectId from
 * HaloXCommonCore and reject unsupported projects with IllegalArgumentException. They fill default
 * policy ids or response modes into the caller's request beans, then either queue a task on
 * TaskSubmitter or run an authsvc logic object. One instance is shared through the static
 * authContext; getOAuthContextInstance builds it and destroyOAuthContext clears it. The SNAP and
 * MSP token calls first secure a cellular route, using the active network or requesting one with a
 * callback and timeout task, and both end in submitSnapRequest.
 */
package com.att.halox.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.text.TextUtils;

import com.att.halox.common.SdkConfiguration;
import com.att.halox.common.X509CertUtils.WebResponseCallBack;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.APIVersion;
import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;
import com.att.halox.common.beans.AccessTokenByRTBean;
import com.att.halox.common.beans.AppConsentInfoBean;
import com.att.halox.common.beans.AppConsentPermissionBean;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.CertEapErrorResponseBean;
import com.att.halox.common.beans.CertEapPasswordAuthBean;
import com.att.halox.common.beans.CertOAuthATforRTBean;
import com.att.halox.common.beans.CertOAuthInfoBean;
import com.att.halox.common.beans.CertPasswordAuthBean;
import com.att.halox.common.beans.ChangePwdBean;
import com.att.halox.common.beans.ChangePwdMKHaloE;
import com.att.halox.common.beans.ClientAppInforBean;
import com.att.halox.common.beans.DeviceAuthsvcRequestBean;
import com.att.halox.common.beans.DeviceType;
import com.att.halox.common.beans.ForgotPasswordBean;
import com.att.halox.common.beans.IDPsResponse;
import com.att.halox.common.beans.LogoutRequestBean;
import com.att.halox.common.beans.ProjectId;
import com.att.halox.common.beans.PushDataBean;
import com.att.halox.common.beans.RemoveAppConsentBean;
import com.att.halox.common.beans.SecretKeyBean;
import com.att.halox.common.beans.SelfApprovalPollingBean;
import com.att.halox.common.beans.SelfApprovalPushBean;
import com.att.halox.common.beans.SendOTPBean;
import com.att.halox.common.beans.SnapApiRequestBean;
import com.att.halox.common.beans.SnapApiResponseBean;
import com.att.halox.common.beans.TotpBean;
import com.att.halox.common.beans.UpdateInfoBean;
import com.att.halox.common.beans.UpdatePinRequestBean;
import com.att.halox.common.beans.UserRegistrationBean;
import com.att.halox.common.beans.UserRegistrationMKBean;
import com.att.halox.common.beans.VerifiIdentityRequestBean;
import com.att.halox.common.beans.XEnv;
import com.att.halox.common.beans.XID_PinAuthsvcRequestBean;
import com.att.halox.common.brv.MKFirebaseMessagingService;
import com.att.halox.common.conf.API4HaloE;
import com.att.halox.common.conf.CCLanguage;
import com.att.halox.common.conf.EapAkaSIM;
import com.att.halox.common.conf.GlobalSessionListener;
import com.att.halox.common.conf.ReleaseID;
import com.att.halox.common.conf.RemoteTimeProvider;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.XConfig;
import com.att.halox.common.core.AuthsvcRequestListener;
import com.att.halox.common.core.BiometricResponseListener;
import com.att.halox.common.core.ConsentInfoResponseListener;
import com.att.halox.common.core.ConsentPermissionResponseListener;
import com.att.halox.common.core.ConsentedAppResponseListener;
import com.att.halox.common.core.EapAkaTokenListener;
import com.att.halox.common.core.FNChangePasswordListener;
import com.att.halox.common.core.FNOTPListener;
import com.att.halox.common.core.FNUpdatePinListener;
import com.att.halox.common.core.FireBaseNotificationListener;
import com.att.halox.common.core.FirstNetRevoker;
import com.att.halox.common.core.ForgotPasswordListener;
import com.att.halox.common.core.JwksPublicKeyResponseListener;
import com.att.halox.common.core.MKeChangePasswordListener;
import com.att.halox.common.core.PendingPushListener;
import com.att.halox.common.core.RegisterSFDeviceListener;
import com.att.halox.common.core.RemoveConsentResponseListener;
import com.att.halox.common.core.ResponseListener;
import com.att.halox.common.core.SecretKeyListener;
import com.att.halox.common.core.SelfApprovalPollingListener;
import com.att.halox.common.core.SelfApprovalPushListener;
import com.att.halox.common.core.SnapApiListener;
import com.att.halox.common.core.SnapRequestListener;
import com.att.halox.common.core.TotpListener;
import com.att.halox.common.core.UpdateInfoApiListener;
import com.att.halox.common.core.UpdatePinMKListener;
import com.att.halox.common.core.UserRegistrationListener;
import com.att.halox.common.core.VerifiIdentityListener;
import com.att.halox.common.core.WebViewResponseListener;
import com.att.halox.common.core.XLogger;
import com.att.halox.common.datastore.HaloDataStore;
import com.att.halox.common.datastore.HaloEncryptedSharedPrefs;
import com.att.halox.common.jwt.HaloJwtVerification;
import com.att.halox.common.jwt.HaloJwtVerifier;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.oauth.AuthorizeResponse;
import com.att.halox.common.oauth.OAuthContext;
import com.att.halox.common.oauth.UserInforResponse;
import com.att.halox.common.pluginBoss.RemoteConfigurations.HaloXRemoteConfig;
import com.att.halox.common.pluginBoss.brv.BrvAction;
import com.att.halox.common.pluginBoss.brv.ReceiveDeviceSessions;
import com.att.halox.common.rsa.HaloXRSA;
import com.att.halox.common.rsa.HaloXSecurityAgent;
import com.att.utils.AppConfig;
import com.dorrira.OpenCarrierDetector.Carrier;
import com.dorrira.OpenCarrierDetector.CarrierLookup;
import com.dalvarel.MyConveyor.util.TaskSubmitter;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpRequestException;
import com.dalvarel.itool.TextUtils2;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HaloXCommonPlatform extends HaloXCommonCore implements OAuthContext {

	/**
	 * getRemoteTimeProvider returns this same AppConfig object unchanged, and ignores its Context
	 * argument.
	 */
	private final RemoteTimeProvider remoteTimeProvider = new AppConfig();
	/**
	 * There is one revoker per platform instance, and loadFN_Revoker returns this same object each
	 * time.
	 */
	private final FirstNetRevoker firstNetRevoker = new FirstNetTokenRevoker();
	/**
	 * This is the process-wide instance created by getOAuthContextInstance. destroyOAuthContext
	 * sets it back to null, so the next call builds a fresh platform.
	 */
	private static OAuthContext authContext = null;
	
	/**
	 * The constructor is private, so instances only come from getOAuthContextInstance; the
	 * arguments go straight to HaloXCommonCore.
	 */
	private HaloXCommonPlatform(Context pContext, ProjectId pProjectId, XEnv pxEnv, XLogger pyeslog, CCLanguage pLanguage, XConfig baseConfig) {
		super(pContext, pProjectId, pxEnv, pyeslog, pLanguage, baseConfig);
	}

	/**
	 * The config is validated on every call, even when an instance already exists, and then the
	 * single platform is built lazily. Once built, a later call with a different config returns
	 * the existing instance unchanged; only destroyOAuthContext lets a new config take effect. A
	 * null config, project id or app information throws IllegalArgumentException.
	 */
	public static OAuthContext getOAuthContextInstance(XConfig pXConfig){
		// Apply (DCL)double-check-locking to improve performance in  Thread-safe environment
		if(pXConfig == null){
			throw new IllegalArgumentException("xConfig is null!");
		}
		pXConfig.ConfigContext();
		
		if(pXConfig.ConfigProjectId() == null){
			throw new IllegalArgumentException("xConfig.ConfigProjectId() is null!");
		}
		if(pXConfig.appInformation() == null){
			throw new IllegalArgumentException("xConfig.appInformation() is null!");
		}
		
		if (authContext == null) {
			synchronized (HaloXCommonPlatform.class) {
				if (authContext == null) {
					// retrieve app information from prepared xConfig
					haloAppInfor = pXConfig.appInformation();
					
					// init OAuthContext
					authContext = new HaloXCommonPlatform(
							pXConfig.ConfigContext(),
							pXConfig.ConfigProjectId(),
							pXConfig.ConfigXEnv(),
							pXConfig.ConfigXLogger(),
							pXConfig.appInformation().getCurrentLanguage(), pXConfig);
					
					// The API version is handed to the config only when the instance is created,
					// not on later calls that return the cached one.
					pXConfig.RcvHaloXCommonAPIVersion(new APIVersion());

				}
			}
		}
		return authContext;
	}

	/**
	 * Android : get MCC、MNC from sim information in Operator               
	 */
	@Override
	public void getMCC_MNC(Context pContext, String simoperator, ResponseListener pResponseListener) {
		if(pContext == null){
			throw new IllegalArgumentException("context is null in isDeviceSupport!");
		}
		// Only MK_HALOE on a phone or tablet gets a result. Any other device type, or any other
		// project, throws IllegalArgumentException.
		DeviceType deviceType = DeviceType.getDeviceType(pContext);
		switch(mProjectId){
		case MK_HALOE:
			if(DeviceType.MOBILE.equals(deviceType) || DeviceType.TABLET.equals(deviceType)) {
				String mccMnc = HaloXUtils.getMCC_MNC(simoperator);
				// An empty MCC/MNC string is reported through onFailure with an empty message
				// rather than thrown.
				if(TextUtils2.isEmpty(mccMnc)) {
					pResponseListener.onFailure("");
					return;
				}
				// The first three characters are taken as the MCC and the next three as the MNC.
				// For example, "310410" gives "310" and "410".
				pResponseListener.onSuccess(mccMnc.substring(0, 3), mccMnc.substring(3, 6));
				return;
			}
			throw new IllegalArgumentException("invalid ProjectId in getMCC_MNC");
		default:
			throw new IllegalArgumentException("invalid ProjectId in getMCC_MNC");
		}
	}
	
	/**               
	 * MK Public APIs
	 */
	@Override
	public void loadAuthorizationCode(final String access_token, final ClientAppInforBean appInforBean,
			final AuthorizeResponse authorizeResponse, final Map<String, String> fireBaseHeader) {
		// Only CCID and MK_HALOFN may request a code. Invalid arguments are only logged, and the
		// call returns without ever reaching authorizeResponse.
		switch(mProjectId) {
		case CCID:
		case MK_HALOFN:
			if(TextUtils2.isEmpty(access_token) || authorizeResponse == null || appInforBean == null){
				LogUtils.e(getClass().getSimpleName(), "access_token or authorizeResponse or clientConfiguration is null in loadAuthorizationCodeByAccessToken!");
				return;
			}
			// The client's response types are replaced by CODE alone, so this call changes the
			// caller's bean.
			appInforBean.setResponse_type(new ResponseType[] { ResponseType.ResponseType_CODE });
			// The redirect handler, the error listener and the request itself all receive this
			// same map, so the code path and the error path work on one set of response headers.
			final HashMap<String, String> responseHeaders = new HashMap<>();
			AuthorizeRedirectCodeHandler redocodeHandler =  new AuthorizeRedirectCodeHandler(authorizeResponse, responseHeaders);
			GainCodeErrorListener errorListener = new GainCodeErrorListener(authorizeResponse, responseHeaders);
			// The request carries the caller's access token, app information and optional
			// fireBaseHeader map. It also carries separate handlers for the code redirect and for
			// errors, and both handlers were built with authorizeResponse.
			AuthorizeRequest codeReuqest = new AuthorizeRequest(
					EnvSelector.endPoint.Endpoint4loadAuthorizationCodeByAccessToken(),
					// log print
					new RequestGetLogListener(),
					// error handler
					errorListener,
					yeslog,
					access_token,
					// Attach headers for fire base
					fireBaseHeader,
					appInforBean,
					// code response handler
					redocodeHandler,
					// set responseHeaders
					responseHeaders);
			// This is a static switch: it turns off automatic redirect following for every
			// HttpURLConnection the process creates while this request runs, so it is put back as
			// it was once the request is done. With following off, the redirect response itself
			// comes back to the handlers.
			final boolean followRedirects = HttpURLConnection.getFollowRedirects();
			HttpURLConnection.setFollowRedirects(false);
			final HttpEngine engine = new HttpEngine();
			try {
				engine.execute(codeReuqest);
			} finally {
				HttpURLConnection.setFollowRedirects(followRedirects);
			}
			break;
		default:
			throw new IllegalArgumentException("invalid ProjectId in loadAuthorizationCodeByAccessToken");	
		}
	}
	
	/**              
	 * Authorization Code based AT APIs
	 */
	@Override
	public void loadAuthorizationCode(final String access_token, final ClientAppInforBean appInforBean,
			final AuthorizeResponse authorizeResponse) {
		loadAuthorizationCode(access_token, appInforBean, authorizeResponse, null);
	}
	
	/**
	 * AAID PWD Authentication   
	 */
	@Override
	public void XID_PassWordAuthentication(Context context,
			final AaidPwdAuthsvcRequestBean requestBean,
			AuthsvcRequestListener responseListener) {

		XID_PassWordAuthentication(context, requestBean, responseListener, null);
	}

	@Override
	public void XID_PassWordAuthentication(final Context pContext, 
			final AaidPwdAuthsvcRequestBean aaidRequestBean,
			final AuthsvcRequestListener pResponseListener, Map<String, String> fireBaseHeader) {
		// A default policy id is filled in only when the caller left it null. CCID, MK_HALOFN and
		// MK_HALOE default to the EAP password policy, and MK_HALOC defaults to the plain password
		// policy.
		switch (mProjectId) {
			case CCID:
				if(aaidRequestBean.getPolicyId() == null){
					aaidRequestBean.setPolicyId("urn:ibm:security:authentication:asf:eapPassAuth");
				}
				break;
			case MK_HALOFN:
				if(aaidRequestBean.getPolicyId() == null){
					aaidRequestBean.setPolicyId("urn:ibm:security:authentication:asf:eapPassAuth");
				}
				break;
			case MK_HALOE:
				if(aaidRequestBean.getPolicyId() == null){
					aaidRequestBean.setPolicyId("urn:ibm:security:authentication:asf:eapPassAuth");
				}
            // MK_HALOE has no break and falls into this case. By then its policy id is already
            // set, so the MK_HALOC default is skipped.
            case MK_HALOC:
				if(aaidRequestBean.getPolicyId() == null) {
					aaidRequestBean.setPolicyId("urn:ibm:security:authentication:asf:passAuth");
				}
				break;
		default:
			throw new IllegalArgumentException("invalid ProjectId in AAIDPassWDAuthentication");
		}
		// The response mode is forced to fragment for each allowed project, overwriting any value
		// the caller set on the bean.
		aaidRequestBean.setResponse_mode("fragment");
		// AaidPasswordAuthLogic adds the user ID and password to the request JSON. runSvcLogic is
		// the entry point inherited from BaseAuthsvcLogic.
		new AaidPasswordAuthLogic(aaidRequestBean).runSvcLogic(pContext, LOGIC_PART.AAIDPassWDAuthentication, aaidRequestBean, pResponseListener, fireBaseHeader);
	}
	

	/**
	 * Device Authentication   
	 */
	@Override
	public void EapAkaDeviceAuthentication(final Context pContext, 
			final DeviceAuthsvcRequestBean deviceReuestBean, 
			final AuthsvcRequestListener pResponseListener) {
		EapAkaDeviceAuthentication(pContext, deviceReuestBean, pResponseListener, null);
	}
	
	@Override
	public void EapAkaDeviceAuthentication(final Context context, 
			final DeviceAuthsvcRequestBean deviceReuestBean, final AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader) {

		// This follows the same pattern as password authentication: a policy id is filled in only
		// if null. MK_HALOC gets a differently cased eapAuth id.
		switch (mProjectId) {
		case CCID:
			if (deviceReuestBean.getPolicyId() == null) {
				deviceReuestBean.setPolicyId("urn:ibm:security:authentication:asf:EAPAuth");
			}
			break;
		case MK_HALOFN:
			if (deviceReuestBean.getPolicyId() == null) {
				deviceReuestBean.setPolicyId("urn:ibm:security:authentication:asf:EAPAuth");
			}
		// MK_HALOFN falls through to this case. Both cases use the same default, so the check here
		// finds the id already set.
		case MK_HALOE:
			if (deviceReuestBean.getPolicyId() == null) {
				deviceReuestBean.setPolicyId("urn:ibm:security:authentication:asf:EAPAuth");
			}
			break;
        case MK_HALOC:
            if (deviceReuestBean.getPolicyId() == null) {
                deviceReuestBean.setPolicyId("urn:ibm:security:authentication:asf:eapAuth");
            }
            break;
		default:
			throw new IllegalArgumentException("invalid ProjectId in DeviceAuthentication");
		}

		// DeviceAuthLogic adds only its fixed test parameter, and the request bean is passed to
		// runSvcLogic separately. submitSnapRequest also re-enters this method in the EAP flow,
		// after setting an MSP token on the bean.
		DeviceAuthLogic haloDeviceAuthLogic = new DeviceAuthLogic();
		haloDeviceAuthLogic.runSvcLogic(context, LOGIC_PART.DeviceAuthentication, deviceReuestBean, responseListener, fireBaseHeader);
	}

	/**
	 * Universal Event Logging
	 */
	@Override
	public void HaloXUniversalEventLogging(final Context context, final String actionType, final Map<String, String> datas) {
		// datas could be null
		if(datas == null || datas.isEmpty()){
			// A null or empty map is only logged, and nothing is sent.
			yeslog.logInfo("datas is null in doUniversalEventLogging");
			return;
		}
		// The event is sent in the background, so this method returns before the request goes out
		// and reports no outcome.
		TaskSubmitter.submit(new UniversalEventLoggingTask(actionType, datas));
	}
	
	/**
	 * Response time logging
	 */
	@Override
	public void HaloXResponseTimeLogging(final Context context, 
			final String actionType, final String usrName, final long response_time) {
		// This builds a two-entry map. For example, response_time 250 and usrName "u1" give
		// respTime "250" and usrName "u1". Because the map is never empty, the event is always
		// queued.
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("respTime", "" + response_time);
		datas.put("usrName", usrName);
		HaloXUniversalEventLogging(context, actionType, datas);
	}

	/**
	 * Universal logout mechanism
	 */
	@Override
	public void LogOut(String accessToken) {
		LogOut(accessToken, null);
	}

	@Override
	public void LogOut(String accessToken, Map<String, String> fireBaseHeader) {
		// Only MK_HALOFN and MK_HALOC can log out by token. Unlike several loaders here, an empty
		// token throws instead of being logged.
		switch (mProjectId){
			case MK_HALOFN:
            case MK_HALOC:
				if(TextUtils2.isEmpty(accessToken)){
					throw new IllegalArgumentException("access_token is null in LogOut");
				}
				// Logout runs in the background; there is no listener, so its outcome is not
				// reported to the caller.
				TaskSubmitter.submit(new LogoutTask(accessToken, fireBaseHeader));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in LogOut");
		}
	}

	@Override
	public void LogOut4HaloC(Context context, LogoutRequestBean logoutRequestBean) {
		LogOut4HaloC(context, logoutRequestBean, null);
	}

	@Override
	public void LogOut4HaloC(Context context, LogoutRequestBean logoutRequestBean, Map<String, String> fireBaseHeader) {
		switch (mProjectId){
			case MK_HALOC:
				// logoutRequestBean must not be null, because its access token is read before
				// anything else.
				if(TextUtils2.isEmpty(logoutRequestBean.getAccess_token())){
					throw new IllegalArgumentException("access_token is null in LogOut");
				}
				// RevokeTokenTask gets the whole bean, not just the token checked above.
				TaskSubmitter.submit(new RevokeTokenTask(logoutRequestBean, fireBaseHeader));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in LogOut");
		}
	}

	/**
	 * Get Access Token by Username & Password APIs
	 */
	@Override
	public void loadAccessTokenByIPW(String userid, String passwd, String clientId,String clientSecret, AccessTokenResponse accessTokenResponse) {
		
		// An empty user id or password, or a null response object, is only logged and ignored.
		// clientId and clientSecret pass on unchecked, and no project check is made.
		if(TextUtils2.isEmpty(userid) || TextUtils2.isEmpty(passwd) || accessTokenResponse == null){
			LogUtils.e(getClass().getSimpleName(), "userid or passwd or accessTokenResponse or accessTokenConfiguration is null in loadAccessTokenByIPW!");
			return;
		}
		
		TaskSubmitter.submit(new AccessTokenByPasswordTask(clientId, clientSecret, userid, passwd, accessTokenResponse));
	}

	/**
	 * IDPs Flows, and Get the IDP list.
	 */
	@Override
	public void loadFirstNet_IDPs(String notify_target,
			IDPsResponse firstNet_IDPResponse) {
		
		// This is MK_HALOFN only. notify_target is not checked and is passed to the task as given.
		if(!ProjectId.MK_HALOFN.equals(mProjectId)){
			throw new IllegalArgumentException("invalid ProjectId in loadFirstNet_IDPs");
		}
		
		if(firstNet_IDPResponse == null){
			throw new IllegalArgumentException("iDPsResponse is null in loadFN_IDPs");
		}
		
		TaskSubmitter.submit(new LoadIdpsTask(notify_target, firstNet_IDPResponse));
	}	

	/**
	 * Get Access Token by Refresh Token APIs
	 */
	@Override
	public void loadAccessTokenByRefreshToken(final Context context, final AccessTokenByRTBean accessTokenRequestBean, final AccessTokenResponse accessTokenResponse){

		loadAccessTokenByRefreshToken(context, accessTokenRequestBean, accessTokenResponse, null);
	}

	@Override
	public void loadAccessTokenByRefreshToken(final Context context, final AccessTokenByRTBean accessTokenRequestBean, final AccessTokenResponse accessTokenResponse, Map<String, String> fireBaseHeader) {
		
		// accessTokenRequestBean itself must be non-null, since it is read in this check. The
		// client secret is only required for CCID, below.
		if (accessTokenResponse == null || TextUtils2.isEmpty(accessTokenRequestBean.getRefreshToken()) || TextUtils2.isEmpty(accessTokenRequestBean.getClient_id())) {
			throw new IllegalArgumentException("refreshToken, client_id, client_secret,or accessTokenResponse may null!");
		}
		// MK_HALOFN, MK_HALOE and MK_HALOC queue the refresh without checking the client secret.
		switch(mProjectId){
			case MK_HALOFN:
            case MK_HALOE:
            case MK_HALOC:
				TaskSubmitter.submit(new AccessTokenByRefreshTokenTask(accessTokenRequestBean, accessTokenResponse, fireBaseHeader));
				break;
			case CCID:
				if(TextUtils2.isEmpty(accessTokenRequestBean.getClient_secret())){
					throw new IllegalArgumentException("refreshToken, client_id, client_secret,or accessTokenResponse may null !");
				}
				TaskSubmitter.submit(new AccessTokenByRefreshTokenTask(accessTokenRequestBean, accessTokenResponse, fireBaseHeader));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in loadAccessToken by refreshToken");		
		}
	}

	@Override
	public void loadUserInfor(final String access_token, final UserInforResponse userInforResponse) {
		switch(mProjectId){
		case CCID:
		case MK_HALOFN:
			// Only null is rejected here, so an empty access token still reaches
			// UserInfoFetchTask.
			if(access_token == null){
				LogUtils.e(getClass().getSimpleName(), "accessToken is null in loadUserInfor!");
				return;
			}
			if(userInforResponse == null){
				LogUtils.e(getClass().getSimpleName(), "userInforResponse is null in loadUserInfor!");
				return;
			}
			TaskSubmitter.submit(new UserInfoFetchTask(access_token, userInforResponse));
			break;
		default:
			throw new IllegalArgumentException("invalid ProjectId in loadUserInfor");	
		}
	}

	
	/**
	 * Get JsonWebKeySet properties
	 * 
	 * @param context
	 * @param jwks_uri
	 * @param jwksPublicKeyResponseListener
	 */
	@Override
	public void getJsonWebKeySetProperties(final Context context, final String jwks_uri, 
			final JwksPublicKeyResponseListener jwksPublicKeyResponseListener) {
		getJsonWebKeySetProperties(context, jwks_uri, jwksPublicKeyResponseListener, null);
	}
	
	@Override
	public void getJsonWebKeySetProperties(final Context context, final String jwks_uri,
			final JwksPublicKeyResponseListener jwksPublicKeyResponseListener, Map<String, String> fireBaseHeader) {
		
		// No project or argument checks are made; the JWKS fetch is simply queued with the
		// optional header map.
		TaskSubmitter.submit(new JwksFetchTask(jwks_uri, jwksPublicKeyResponseListener, fireBaseHeader));
	}

	
	/**           
	 * Code based AT APIs
	 * @param code
	 * @param appInforBean
	 * @param tokenResponse
	 */
	@Override
	public void loadAccessTokenByCode(final Context context, final String code, final ClientAppInforBean appInforBean, final AccessTokenResponse tokenResponse) {
		loadAccessTokenByCode(context, code, appInforBean, tokenResponse, null);
	}
	
	@Override
	public void loadAccessTokenByCode(Context context, String code, ClientAppInforBean appInforBean, AccessTokenResponse tokenResponse, Map<String, String> fireBaseHeader) {
		switch(mProjectId){
			case CCID:
			case MK_HALOFN:
			case MK_HALOE:
            case MK_HALOC:
				// A null appInforBean or tokenResponse is only logged, but a null code throws.
				// Because of the order of the checks, a null bean returns quietly even when the
				// code is also null.
				if (appInforBean == null) {
					LogUtils.e(getClass().getSimpleName(), "appInforBean is null in loadAccessToken!");
					return;
				}
				if (tokenResponse == null) {
					LogUtils.e(getClass().getSimpleName(), "tokenResponse is null in loadAccessToken!");
					return;
				}
				if (code == null) {
					throw new IllegalArgumentException("appInforBean.getCode() is null.");
				}
				TaskSubmitter.submit(new AccessTokenTask(appInforBean, tokenResponse, code, fireBaseHeader));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in loadAccessTokenByCode");
		}
	}


	/**
	 * HaloE API
	 */
 @Override
	public void certEapIdPwdAuthHaloE(final Activity pActivity,
			final CertEapPasswordAuthBean certBean, final WebViewResponseListener pWebViewResponseListener) {
		// This is MK_HALOE only. A non-empty requestUrl on the bean overrides the environment
		// endpoint, and the bean's post path is then appended. For example, requestUrl "A" with
		// postUrl "/b" gives "A/b".
		switch(mProjectId){
			case MK_HALOE:
				String url = "";
				// TextUtils.isEmpty treats both null and "" as empty, so either value falls back
				// to the endpoint.
				if(!TextUtils.isEmpty(certBean.getRequestUrl())) {
					url = certBean.getRequestUrl();
				} else {
					url = EnvSelector.endPoint.Endpoint4CertEapPassWDAuthentication();
				}
				if (!TextUtils.isEmpty(url)) {
					url = url + certBean.getPostUrl();
					yeslog.logInfo("Bean is : " + certBean.toString());
					yeslog.logInfo("Redirect URI is: " + certBean.getRedirect_uri());
					TaskSubmitter.submit(new CertIdPwdOauthTask(certBean, pActivity, url, pWebViewResponseListener));
				} else {
					yeslog.logInfo("=========== Invalid URL");
					// Here an empty URL reaches the listener. The password WebView variant below
					// only logs it.
					pWebViewResponseListener.onFailure("Invalid URL");
				}
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in certEapIdPwdAuthHaloE");
		}
	}
	@Override
	public void certEapIdPwdAuthHaloENoWV(final Activity pActivity, final CertEapPasswordAuthBean certBean,
										  final WebResponseCallBack mCallBack) {
		certEapIdPwdAuthHaloENoWV(pActivity, certBean, mCallBack, null);
	}

	@Override
	public void certEapIdPwdAuthHaloENoWV(final Activity pActivity, final CertEapPasswordAuthBean certBean,
										  final WebResponseCallBack mCallBack, Map<String, String> fireBaseHeader) {
		switch(mProjectId){
			case MK_HALOE:
				// In this non-WebView variant, URL choice and the request itself are left to
				// CertRequestUtils.
				CertRequestUtils.startEapPasswordAuth(pActivity, certBean, mCallBack, fireBaseHeader);
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in certEapIdPwdAuthHaloE");
		}
	}

	/**
	 * @param pActivity
	 * @param loginBean
	 * @param pWebViewResponseListener
	 * 
	 * Mobile Key HaloE API
	 */
	@Override
	public void certIDPwdAuthenticationHaloE(final Activity pActivity,
			final CertPasswordAuthBean loginBean, final WebViewResponseListener pWebViewResponseListener) {
		// This uses the same URL rule as certEapIdPwdAuthHaloE, but is allowed for MK_HALOC as
		// well as MK_HALOE.
		switch(mProjectId){
            case MK_HALOC:
			case MK_HALOE:
				String url = "";
				if(!TextUtils.isEmpty(loginBean.getRequestUrl())) {
					url = loginBean.getRequestUrl();
				} else {
					url = EnvSelector.endPoint.Endpoint4CertPassWDAuthentication();
				}
				if(!TextUtils.isEmpty(url)) {
					url = url + loginBean.getPostUrl();
					TaskSubmitter.submit(new CertPasswordReadTask(loginBean, pActivity, url, pWebViewResponseListener));
				} else{
					yeslog.logInfo("=========== Invalid URL");
				}
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in certIDPwdAuthenticationHaloE");
		}
	}
	@Override
	public void certIDPwdAuthenticationHaloENoWV(final Activity pActivity, final CertPasswordAuthBean loginBean,
												 final WebResponseCallBack mCallBack) {
		certIDPwdAuthenticationHaloENoWV(pActivity, loginBean, mCallBack, null);
	}

	@Override
	public void certIDPwdAuthenticationHaloENoWV(final Activity pActivity, final CertPasswordAuthBean loginBean,
												 final WebResponseCallBack mCallBack, Map<String, String> fireBaseHeader) {
		switch(mProjectId){
            case MK_HALOC:
			case MK_HALOE:
				// In this non-WebView variant, URL building and the request are left to
				// CertRequestUtils.
				CertRequestUtils.startPasswordAuth(pActivity, loginBean, mCallBack, fireBaseHeader);
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in certIDPwdAuthenticationHaloE");
		}
	}

	@Override
	public void loadAccessTokenByRTCertOAuth(final Activity activity, final CertOAuthATforRTBean tokenBean, final WebViewResponseListener webResponseListener){
		switch(mProjectId){
			case MK_HALOE:
				String url = "";
				// Unlike the password flows, no post path is appended; the chosen URL is used as
				// it is.
				if(!TextUtils.isEmpty(tokenBean.getRequestUrl())) {
					url = tokenBean.getRequestUrl();
				} else {
					url = EnvSelector.endPoint.Endpoint4LoadAccessTokenByCertCode();
				}
				if (!TextUtils.isEmpty(url)) {
					TaskSubmitter.submit(new CertOAuthTask(tokenBean, activity, url, webResponseListener));
				} else {
					yeslog.logInfo("========= Invalid URL");
					webResponseListener.onFailure("Invalid URL");
				}
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in loadAccessTokenByRTCertOAuth");
		}
	}

	@Override
	public void loadAccessTokenByRTCertOAuthNoWV(final Activity activity, final CertOAuthATforRTBean oAuthBean, final WebResponseCallBack webResponseListener) {
		loadAccessTokenByRTCertOAuthNoWV(activity, oAuthBean, webResponseListener, null);
	}

	@Override
	public void loadAccessTokenByRTCertOAuthNoWV(final Activity activity, final CertOAuthATforRTBean oAuthBean, final WebResponseCallBack webResponseListener, Map<String, String> fireBaseHeader) {
		switch(mProjectId){
			case MK_HALOE:
				// URL choice is left to CertRequestUtils here.
				CertRequestUtils.loadAccessTokenByCert(activity, oAuthBean, webResponseListener, fireBaseHeader);
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in loadAccessTokenByRTCertOAuth");
		}
	}

	@Override
	public void loadAccessTokenByCodeCertOAuth(final Activity activity, final CertOAuthInfoBean oAuthBean, final WebViewResponseListener webResponseListener, Map<String, String> fireBaseHeader) {
		// This shares the URL rule of loadAccessTokenByRTCertOAuth, but runs CertOAuthTask2 with
		// the code-info bean and passes fireBaseHeader nowhere.
		switch(mProjectId){
			case MK_HALOE:
				String url = "";
				if(!TextUtils.isEmpty(oAuthBean.getRequestUrl())) {
					url = oAuthBean.getRequestUrl();
				} else {
					url = EnvSelector.endPoint.Endpoint4LoadAccessTokenByCertCode();
				}
				if (!TextUtils.isEmpty(url)) {
					TaskSubmitter.submit(new CertOAuthTask2(oAuthBean, activity, url, webResponseListener));
				} else {
					yeslog.logInfo("========= Invalid URL");
					webResponseListener.onFailure("Invalid URL");
				}
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in loadAccessTokenByCodeCertOAuth");
		}
	}

	@Override
	public void loadAccessTokenByCodeCertOAuth(final Activity activity, final CertOAuthInfoBean oAuthBean, final WebViewResponseListener webResponseListener) {
		loadAccessTokenByCodeCertOAuth(activity, oAuthBean, webResponseListener, null);
	}

	@Override
	public void loadAccessTokenByCodeCertOAuthNoWV(final Activity activity, final CertOAuthInfoBean oAuthBean, final WebResponseCallBack webResponseListener, Map<String, String> fireBaseHeader){
		// Unlike the other NoWV methods, this one builds the URL itself. It reports an empty URL
		// as a CertEapErrorResponseBean whose result is "Invalid URL".
		switch(mProjectId){
			case MK_HALOE:
				String url = "";
				if(!TextUtils.isEmpty(oAuthBean.getRequestUrl())) {
					url = oAuthBean.getRequestUrl();
				} else {
					url = EnvSelector.endPoint.Endpoint4LoadAccessTokenByCertCode();
				}
				if (!TextUtils.isEmpty(url)) {
					TaskSubmitter.submit(new CertOAuthLoginTask(url, oAuthBean, activity, webResponseListener, fireBaseHeader));
				} else {
					yeslog.logInfo("========= Invalid URL");
					CertEapErrorResponseBean errorResponseBean = new CertEapErrorResponseBean();
					errorResponseBean.setResult("Invalid URL");
					webResponseListener.onFailure(errorResponseBean);
				}
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in loadAccessTokenByCodeCertOAuth");
		}
	}

	@Override
	public void sendPushResponse(final Context context, final PushDataBean pushDataBean, final WebViewResponseListener listener){
		// Allowed for MK_HALOFN and MK_HALOE; the context argument is not used.
		switch (mProjectId) {
			case MK_HALOFN:
				case MK_HALOE:
				TaskSubmitter.submit(new PushRedirectTask(pushDataBean, listener));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in sendPushResponse");
		}

	}

	@Override
	public void getSnapToken(final Context context, final DeviceAuthsvcRequestBean deviceRequestBean, final SnapApiRequestBean snapApiRequestBean, final AuthsvcRequestListener responseListener) {
		getSnapToken(context, deviceRequestBean, snapApiRequestBean, responseListener, null);
	}

	@SuppressLint("MissingPermission")
	@Override
	public void getSnapToken(Context context, DeviceAuthsvcRequestBean deviceRequestBean, SnapApiRequestBean snapApiRequestBean, AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader) {
		// Only a null context throws. Later problems go to responseListener: a SIM that is not
		// ready gives error 101, and any exception gives onFailed(null).
		if(context == null){
			throw new IllegalArgumentException("context is null in sampleSnapApi!");
		}
		try{
			if (HaloXUtils.isSIMReady(context)) {
				final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkRequest.Builder builder = new NetworkRequest.Builder();
				// The request asks for a network that both reaches the internet and runs over
				// cellular transport.
				builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
				// test if default network is using cellular
				boolean isAlreadyUsingCell = false;
				// getActiveNetwork returns null when there is no default network. That leaves
				// isAlreadyUsingCell false and leads to a network request.
				final Network activeNetwork = connectivityManager.getActiveNetwork();
				if (activeNetwork != null) {
					final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
					if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
						isAlreadyUsingCell = true;
				}

				// When already on cellular, no process binding is made, and the request goes out
				// at once with isEAPFlow true.
				if (isAlreadyUsingCell)
					submitSnapRequest(context, deviceRequestBean, snapApiRequestBean, responseListener, fireBaseHeader, true);
				else { // request cellular network
					CellularNetworkCallbackSnap callback = new CellularNetworkCallbackSnap(this, connectivityManager,
							context, deviceRequestBean,
							snapApiRequestBean, responseListener, fireBaseHeader);
					// Android calls the callback when a matching network appears. The callback
					// then binds the process and submits the request, so this method returns
					// before any result.
					connectivityManager.requestNetwork(builder.build(), callback);
					// A fresh single-thread scheduler runs the check 7 seconds later. If the
					// process is bound to cellular by then, the binding is released 60 seconds
					// after that. Otherwise it unbinds, unregisters the callback and reports error
					// 101.
					ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
					scheduledExecutorService.schedule(
							new SnapNetworkTimeoutTask(connectivityManager, scheduledExecutorService, callback, responseListener), 7, TimeUnit.SECONDS);
				}
			} else {
				LogUtils.e(this.getClass().getSimpleName(), "cellular network not available for SNAP calls");
				AuthsvcError authsvcError = new AuthsvcError();
				authsvcError.setError_code("101");
				authsvcError.setError_description("No Cellular Network available");
				responseListener.onFailed(authsvcError);
			}
		} catch (Exception e) {
			LogUtils.e(this.getClass().getSimpleName(), "exception invoking SNAP: " + e.getMessage());
			// The error passed here is null, so listeners must cope with a null AuthsvcError on
			// this path.
			responseListener.onFailed(null);
		}
	}

	@SuppressLint("MissingPermission")
	@Override
	public void getMSPToken(Context context, DeviceAuthsvcRequestBean deviceRequestBean, SnapApiRequestBean snapApiRequestBean, AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader) {
		if(context == null){
			throw new IllegalArgumentException("context is null in sampleSnapApi!");
		}
		try{
			if (HaloXUtils.isSIMReady(context)) {
				final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkRequest.Builder builder = new NetworkRequest.Builder();
				builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
				// test if default network is using cellular
				boolean isAlreadyUsingCell = false;
				final Network activeNetwork = connectivityManager.getActiveNetwork();
				if (activeNetwork != null) {
					final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
					if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
						isAlreadyUsingCell = true;
				}

				// When the default network is already cellular, no binding or timeout task is set
				// up.
				if (isAlreadyUsingCell)
					submitSnapRequest(context, deviceRequestBean, snapApiRequestBean, responseListener, fireBaseHeader, false);
				else { // request cellular network
					CellularNetworkCallbackMsp callback = new CellularNetworkCallbackMsp(this, connectivityManager,
							context, deviceRequestBean,
							snapApiRequestBean, responseListener, fireBaseHeader);
					connectivityManager.requestNetwork(builder.build(), callback);
					ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
					scheduledExecutorService.schedule(
							new MspNetworkTimeoutTask(connectivityManager, scheduledExecutorService, callback, responseListener), 7, TimeUnit.SECONDS);
				}
			} else {
				LogUtils.e(this.getClass().getSimpleName(), "cellular network not available for SNAP calls");
				AuthsvcError authsvcError = new AuthsvcError();
				authsvcError.setError_code("101");
				authsvcError.setError_description("No Cellular Network available");
				responseListener.onFailed(authsvcError);
			}
		} catch (Exception e) {
			LogUtils.e(this.getClass().getSimpleName(), "exception invoking SNAP: " + e.getMessage());
			responseListener.onFailed(null);
		}
	}
	
	/**
	 * This wraps responseListener in a SnapApiListener and queues SnapApiTask. The project is
	 * checked before isEAPFlow, so the flag has no effect for MK_HALOE and MK_HALOFN.
	 */
	final void submitSnapRequest(Context context, DeviceAuthsvcRequestBean deviceRequestBean, SnapApiRequestBean snapApiRequestBean, AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader, Boolean isEAPFlow){
		SnapApiListener snapApiListener = new SnapApiListener() {
			@Override
			public void onSuccess(SnapApiResponseBean response) {
				LogUtils.i(getClass().getSimpleName(), "Snap call success");
				// MK_HALOE passes the raw response on, which requires responseListener to be a
				// SnapRequestListener because of the cast.
				if (ProjectId.MK_HALOE.equals(mProjectId)){
					((SnapRequestListener)responseListener).onSuccess(response);
				} else if (ProjectId.MK_HALOFN.equals(mProjectId)){
					yeslog.logInfo(">>SnapAPI Success");
					// status, nonce and data are packed into one JSON object, whose string form
					// becomes the full success response.
					JSONObject responseObject = new JSONObject();
					try {
						responseObject.put("status", response.getStatus());
						responseObject.put("nonce", response.getNonce());
						responseObject.put("data", response.getData());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The listener gets no call at all if no key was stored. That happens when all
					// three values are null, since put with null removes the key, or when the
					// first put threw.
					if (responseObject.length() == 0) {
						return;
					}
					AuthsvcResponse fullSuccessResponse = new AuthsvcResponse();
					fullSuccessResponse.setFullSuccessResponse(responseObject.toString());
					responseListener.onSuccess(fullSuccessResponse);
				} else if (isEAPFlow){
					// In the EAP flow, the returned data becomes the MSP token and the EAP token
					// is cleared. Device authentication then runs with the same listener, which
					// receives that result instead of the SNAP response.
					deviceRequestBean.setMspToken(response.getData());
					deviceRequestBean.setEapToken(null);
					EapAkaDeviceAuthentication(context, deviceRequestBean, responseListener, fireBaseHeader);
				}else {
					yeslog.logInfo(">>SnapAPI Success");
					JSONObject responseObject = new JSONObject();
					try {
						responseObject.put("status", response.getStatus());
						responseObject.put("nonce", response.getNonce());
						responseObject.put("data", response.getData());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (responseObject.length() == 0) {
						return;
					}
					AuthsvcResponse fullSuccessResponse = new AuthsvcResponse();
					fullSuccessResponse.setFullSuccessResponse(responseObject.toString());
					responseListener.onSuccess(fullSuccessResponse);
				}
			}

			@Override
			public void onFailure(Object errorMessage) {
				yeslog.logInfo(">>SnapAPI Failure");
				// errorMessage is expected to be an HttpRequestException, and its message becomes
				// the full failed response.
				HttpRequestException exception = (HttpRequestException) errorMessage;
				AuthsvcError fullFailedResponse = new AuthsvcError();
				fullFailedResponse.setFullFailedResponse(exception.getMessage());
				responseListener.onFailed(fullFailedResponse);
			}
		};
		// SnapApiTask is given snapApiListener to report through, so every outcome reaches the
		// caller asynchronously.
		TaskSubmitter.submit(new SnapApiTask(snapApiRequestBean, deviceRequestBean, snapApiListener));
	}
	
	@Override
	public boolean isDeviceSupport(Context pContext, String deviceId) {
		if(pContext == null){
			throw new IllegalArgumentException("context is null in isDeviceSupport!");
		}
		DeviceType deviceType = DeviceType.getDeviceType(pContext);
		// CCID accepts phones only, and MK_HALOFN accepts phones and tablets that
		// HaloXUtils.isFNDevice also approves. Any other project returns false. deviceId is used
		// only in the MK_HALOFN case.
		switch(mProjectId){
			case CCID:
				if(DeviceType.MOBILE.equals(deviceType)){
					return true;
				} else {
					return false;
				}
			case MK_HALOFN:
				if(DeviceType.MOBILE.equals(deviceType)
						|| DeviceType.TABLET.equals(deviceType)){
					return HaloXUtils.isFNDevice(pContext, deviceId);
				} else {
					return false;
				}
			default:
				return false;
		}
	}

	@Override
	public boolean isCarrierSupport(Context pContext, String networkOperator) {
		
		// Needs at least five characters (a two-digit MNC). Only the first six are looked up, e.g.
		// "310410xy" becomes "310410".
		if(TextUtils2.isEmpty(networkOperator) || networkOperator.length() < 5){
			return false;
		}
		
		if(pContext == null){
			return false;
		}
		
		// CCID accepts any carrier the lookup recognises, while other projects accept only
		// Carrier.US_ATT.
		if(ProjectId.CCID.equals(mProjectId)){
			// Math.min keeps a five-character operator whole. For example, "31041" is looked up as
			// it is.
			final Carrier openCDResult = new CarrierLookup().findCarrier(networkOperator.substring(0, Math.min(6, networkOperator.length())));
			if(openCDResult == null){
				return false;
			}else{
				return true;
			}
			
		}else{
			final Carrier accurateNetwork = new CarrierLookup().findCarrier(networkOperator.substring(0, Math.min(6, networkOperator.length())));
			if(Carrier.US_ATT.equals(accurateNetwork)){
				return true;
			}else{
				return false;
			}
		}
	}
	
/**
* InfoStatus checking.
*/
	@Override
	public void updateDeviceInfo(Context context, UpdateInfoBean updateInfoBean, final UpdateInfoApiListener updateInfoApiListener) {
		// Allowed for MK_HALOFN and MK_HALOE, and the context is unused.
		switch(mProjectId){
			case MK_HALOFN:
            case MK_HALOE:
				TaskSubmitter.submit(new UpdateInfoTask(updateInfoBean, updateInfoApiListener));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in getTOTP");
		}
	}

	/**
	 * RandomKey Generate request.
	 */
	@Override
	public void getSecret(Context context, SecretKeyBean secretKeyBean, SecretKeyListener secretKeyListener) {
		// This is MK_HALOE only; the random key is produced in the background by SecretKeyTask and
		// reported to secretKeyListener.
		switch(mProjectId){
            case MK_HALOE:
			TaskSubmitter.submit(new SecretKeyTask(secretKeyBean, secretKeyListener));
			break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in getTOTP");
		}
	}

	@Override
	public void getTOTP(Context context, TotpBean totpBean, TotpListener totpListener) {
		// MK_HALOE only. TotpGenerateTask generates the code and reports success or failure to
		// totpListener.
		switch(mProjectId){
		case MK_HALOE:
			TaskSubmitter.submit(new TotpGenerateTask(totpBean, totpListener));
			break;
		default:
			throw new IllegalArgumentException("invalid ProjectId in getTOTP");
		}
	}

	/**
	 * Broadcasts a request for the global sessions.
	 */
	@Override
	public void loadGlobalHaloXSessions(final Context context, final String credential, GlobalSessionListener globalSessionListener) {
		// The listener is stored in ReceiveDeviceSessions before the broadcast is sent, and a
		// later call replaces it.
		ReceiveDeviceSessions.setGlobalSessionListener(globalSessionListener);
		Intent brvIntent = new Intent("com.att.halox.common.DefaultBroadCastReceiver");
		// This flag lets the broadcast also reach receivers in apps that are in the stopped state.
		brvIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		brvIntent.putExtra("MY_CREDENTIAL", credential);
		brvIntent.putExtra("LOGIC_ACTION", BrvAction.LOAD_SESSIONS.getValue());
		// The credential, the LOAD_SESSIONS action code and the caller's package name travel as
		// extras.
		brvIntent.putExtra("REQUESTER_PKGNAME", context.getPackageName());
		// receivers must hold this permission
		context.sendBroadcast(brvIntent,
				"com.att.csoiam.mobilekey.permission.ICCA");
	}





	@Override
	public void consentRequestPermissionResponse(Context context, AppConsentPermissionBean appConsentBean, ConsentPermissionResponseListener consentPermissionResponseListener) {
		// The three consent methods are MK_HALOFN only and reject a null bean or token. Their
		// listeners are not checked.
		if (!ProjectId.MK_HALOFN.equals(mProjectId)){
			throw new IllegalArgumentException("invalid ProjectId in CheckConsentFirstNetMK");
		}
		if (appConsentBean == null){
			throw new IllegalArgumentException("appConsentListBean is null in checkConsent");
		}
		TaskSubmitter.submit(new CheckConsentAppTask(appConsentBean, consentPermissionResponseListener));
	}

	@Override
	public void consentedAppPermissionList(Context context, String accessToken, ConsentedAppResponseListener consentedAppResponseListener) {
		if (!ProjectId.MK_HALOFN.equals(mProjectId)){
			throw new IllegalArgumentException("invalid ProjectId in CheckConsentFirstNetMK");
		}
		// An empty token passes this check; only null is rejected.
		if(accessToken == null){
			throw new IllegalArgumentException("accessToken is null in checkConsent");
		}
		TaskSubmitter.submit(new ConsentedAppListTask(consentedAppResponseListener, accessToken));
	}

	@Override
	public void checkConsent(Context context, AppConsentInfoBean appConsentBean, ConsentInfoResponseListener consentInfoResponseListener) {
		if (!ProjectId.MK_HALOFN.equals(mProjectId)){
			throw new IllegalArgumentException("invalid ProjectId in CheckConsentFirstNetMK");
		}
		if (appConsentBean == null){
			throw new IllegalArgumentException("appConsentListBean is null in checkConsent");
		}
		TaskSubmitter.submit(new ConsentCheckTask(appConsentBean, consentInfoResponseListener));
	}



    @Override
    public void selfPushApproval(Context context, SelfApprovalPushBean selfApprovalPushBean, SelfApprovalPushListener selfApprovalPushListener) {
        // Push approval and push polling are both allowed for MK_HALOFN and MK_HALOE.
        switch (mProjectId){
            case MK_HALOFN:
			case MK_HALOE:
				TaskSubmitter.submit(new SelfApprovalPushTask(selfApprovalPushBean, selfApprovalPushListener));
                break;
            default:
                throw new IllegalArgumentException("invalid ProjectId in selfPushApproval");
        }
    }

    @Override
    public void sendPushPolling(Context context, SelfApprovalPollingBean selfApprovalPollingBean, SelfApprovalPollingListener selfApprovalPollingListener) {
        switch (mProjectId){
            case MK_HALOFN:
			case MK_HALOE:
				TaskSubmitter.submit(new SelfApprovalPollingTask(selfApprovalPollingBean, selfApprovalPollingListener));
				break;
            default:
                throw new IllegalArgumentException("invalid ProjectId in selfPushApproval");
        }
    }

	@Override
	public void removeConsentedApp(Context context, RemoveAppConsentBean removeAppConsentBean, RemoveConsentResponseListener removeConsentResponseListener) {
		// MK_HALOFN only, like the consent calls above; the removal runs in the background.
		if (!ProjectId.MK_HALOFN.equals(mProjectId)){
			throw new IllegalArgumentException("invalid ProjectId in removeConsentedApp");
		}
		if (removeAppConsentBean == null){
			throw new IllegalArgumentException("appConsentBean is null in removeConsentedApp");
		}
		TaskSubmitter.submit(new RemoveConsentTask(removeAppConsentBean, removeConsentResponseListener));

	}


	@Override
	public void runPlugin(Context context, String pluginName, String action, Object data) {
		// The plugin call runs in the background through PluginInvokeTask, with no project or
		// argument checks.
		TaskSubmitter.submit(new PluginInvokeTask(context, pluginName, action, data));
	}	

	@Override
	public void UpdatePinFirstNetMK(UpdatePinRequestBean updatePinBean, FNUpdatePinListener updatePinListener) {
		// This is the MK_HALOFN PIN update, using UpdatePinTask2. UpdatePin below is the MK_HALOE
		// variant, using UpdatePinTask. The project is checked before the bean.
		if (!ProjectId.MK_HALOFN.equals(mProjectId)) {
			throw new IllegalArgumentException("invalid ProjectId in UpdatePinFirstNetMK");
		}
		if (updatePinBean != null) {
			TaskSubmitter.submit(new UpdatePinTask2(updatePinBean, updatePinListener));
		} else {
			throw new IllegalArgumentException("UpdatePinRequestBean is null in UpdatePinFirstNetMK");
		}
	}

	@Override
	public void registerSFDeviceAPI(String deviceData, RegisterSFDeviceListener registerSFDeviceListener) {
		// MK_HALOFN only; deviceData is passed on unchecked.
		switch (mProjectId){
			case MK_HALOFN:
				TaskSubmitter.submit(new RegisterSfDeviceTask(deviceData, registerSFDeviceListener));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in registerSFDevice");
		}
	}

	@Override
	public FirstNetRevoker loadFN_Revoker() {
		return this.firstNetRevoker;
	}

	@Override
	public BiometricUtility getBiometricUtility(Activity activity, BiometricResponseListener biometricResponseListener) {
		return new BiometricUtility(activity, biometricResponseListener);
	}

	@Override
	public void UpdatePin(UpdatePinRequestBean updatePinBean, UpdatePinMKListener updatePinListener) {
		// MK_HALOE only; the bean and listener are passed on without null checks.
		switch (mProjectId){
			case MK_HALOE:
				TaskSubmitter.submit(new UpdatePinTask(updatePinBean, updatePinListener));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in UpdatePin");
		}
	}
	
	@Override
	public void getPendingPushData(Context context, String access_token, String userId, PendingPushListener pendingPushListener, Map<String, String> fireBaseHeader) {
		// MK_HALOE only, and the context is unused.
		if (ProjectId.MK_HALOE.equals(mProjectId)){
			TaskSubmitter.submit(new PendingPushTask(userId, pendingPushListener, access_token, fireBaseHeader));
		}else {
			throw new IllegalArgumentException("invalid ProjectId in getPendingPushData");
		}
	}

 @Override
	public void XID_PinAuthentication(final Context context, XID_PinAuthsvcRequestBean pinAuthsvcRequestBean, final AuthsvcRequestListener responseListener) {
		XID_PinAuthentication(context, pinAuthsvcRequestBean, responseListener, null);
	}
	
	@Override
	public void XID_PinAuthentication(Context context, XID_PinAuthsvcRequestBean pinAuthsvcRequestBean, final AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader) {
		// Only CCID, MK_HALOFN and MK_HALOE accept PIN authentication, and all three default to
		// the EAP password policy. MK_HALOC throws here.
		switch (mProjectId) {
			case CCID:
				if(pinAuthsvcRequestBean.getPolicyId() == null){
					pinAuthsvcRequestBean.setPolicyId("urn:ibm:security:authentication:asf:eapPassAuth");
				}
				break;
			case MK_HALOFN:
				if(pinAuthsvcRequestBean.getPolicyId() == null){
					pinAuthsvcRequestBean.setPolicyId("urn:ibm:security:authentication:asf:eapPassAuth");
				}
				break;
			case MK_HALOE:
				if(pinAuthsvcRequestBean.getPolicyId() == null){
					pinAuthsvcRequestBean.setPolicyId("urn:ibm:security:authentication:asf:eapPassAuth");
				}
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in xIDPinAuthentication");
		}
		
		// As with password authentication, the response mode is forced to fragment.
		pinAuthsvcRequestBean.setResponse_mode("fragment");

		new XidPinAuthLogic(pinAuthsvcRequestBean).runSvcLogic(context, LOGIC_PART.XID_PinAuthentication, pinAuthsvcRequestBean, responseListener, fireBaseHeader);
	}

	@Override
	public void destroyOAuthContext() {
		// Because the static instance is cleared, the next getOAuthContextInstance call builds a
		// new platform from its config.
		authContext = null;
		
		// Plugins are torn down only for the DROID_SMART_DEVICE release.
		if(ReleaseID.DROID_SMART_DEVICE.equals(SdkConfiguration.make_Release)){
			PluginInvoker.getInstance(mContext).destroyPlugin(mContext);
		}
		
		// destroy session
		onCleanApp();
	}

	@Override
	public void UserRegistration(UserRegistrationBean userRegistrationBean, UserRegistrationListener userRegistrationListener) {
		// Switching on a null enum throws NullPointerException, so this explicit check reports an
		// IllegalArgumentException instead.
		if(mProjectId == null) {
			throw new IllegalArgumentException("invalid ProjectId in UserRegistration");
		}
		switch(mProjectId) {
			case MK_HALOFN:
			case MK_HALOE:
				TaskSubmitter.submit(new UserRegistrationTask(userRegistrationBean, userRegistrationListener));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in UserRegistration");
		}
	}

	@Override
	public void UserRegistrationMKE(UserRegistrationMKBean userRegistrationMKBean, UserRegistrationListener userRegistrationListener) {
		if(mProjectId == null) {
			throw new IllegalArgumentException("invalid ProjectId in UserRegistrationMKE");
		}
		switch(mProjectId) {
			case MK_HALOFN:
			case MK_HALOE:
				TaskSubmitter.submit(new UserRegistrationTask2(userRegistrationMKBean, userRegistrationListener));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in UserRegistrationMKE");
		}
	}

	@Override
	public void CredentialVerifiIdentity(VerifiIdentityRequestBean verifiIdentityRequestBean, VerifiIdentityListener verifiIdentityListener){
		switch(mProjectId){
			case CCID:
				// CCID only.
				TaskSubmitter.submit(new VerifyIdentityTask(verifiIdentityRequestBean, verifiIdentityListener));
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in CredentialVerifiIdentity");
		}
	}

	@Override
	public void ForgetPwdFNApplyChange(ForgotPasswordBean forgotPasswordBean, ForgotPasswordListener forgotPasswordListener) {
		// There is no project check: the forgot-password calls only require a non-null bean.
		if(forgotPasswordBean != null){
			TaskSubmitter.submit(new ForgotPasswordApplyChangeTask(forgotPasswordBean, forgotPasswordListener));
		}else{
			throw new IllegalArgumentException("forgotPasswordBean is null in ForgetPwdFNApplyChange flow");
		}
	}

	@Override
	public void ForgetPwdFNSendOTP(SendOTPBean sendOTPBean, FNOTPListener fnotpListener) {
		if(sendOTPBean != null){
			TaskSubmitter.submit(new SendFNOTPTask(sendOTPBean, fnotpListener));
		}else{
			throw new IllegalArgumentException("sendOTPBean is null in ForgetPwdFNOTP flow");
		}
	}

	@Override
	public void ChangePasswordFN(ChangePwdBean changePwdBean, FNChangePasswordListener fnChangePasswordListener) {
		// The null bean is checked before the project, so a null bean throws with its own message
		// in any project.
		if(changePwdBean != null){
			switch(mProjectId) {
				case MK_HALOFN:
				case MK_HALOE:
					TaskSubmitter.submit(new ChangePasswordFirstNetTask(changePwdBean, fnChangePasswordListener));
					break;
				default:
					throw new IllegalArgumentException("invalid ProjectId in ChangePasswordFN");
			}
		}else{
			throw new IllegalArgumentException("changePwdBean is null in ChangePassword flow");
		}
	}

	@Override
	public void ChangePasswordMKHaloE(ChangePwdMKHaloE changePwdMKHaloE, MKeChangePasswordListener mKeChangePasswordListener){
		// As in ChangePasswordFN, the bean is checked before the project.
		if(changePwdMKHaloE != null){
			switch(mProjectId){
				case MK_HALOE:
					TaskSubmitter.submit(new ChangePasswordTask(changePwdMKHaloE, mKeChangePasswordListener));
					break;
				default:
					throw new IllegalArgumentException("invalid ProjectId in ChangePasswordMKHaloE");
			}
		}else{
			throw new IllegalArgumentException("changePwdMKHaloE is null in ChangePasswordMKHaloE flow");
		}
	}

	@Override
	public HaloXRemoteConfig getHaloXRemoteConfig(Context context) {
		return HaloXRemoteConfigImpl.getInstance(context);
	}

	@Override
	public void loadCodebyTokenauthenticator(final Context context, final String userid, final String passwd,
			final AaidPwdAuthsvcRequestBean aaidBean, final AuthsvcRequestListener responseListener) {
		loadCodebyTokenauthenticator(context, userid, passwd, aaidBean, responseListener, null);
	}

	@Override
	public void loadCodebyTokenauthenticator(Context context, String userid, String passwd, AaidPwdAuthsvcRequestBean aaidBean, AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader) {
		// The empty cases fall through, so CCID, MK_HALOFN, MK_HALOE and MK_HALOC share one block
		// with the tokenAuthenticator default policy.
		switch(mProjectId) {
		case CCID:

		case MK_HALOFN:

		case MK_HALOE:

        case MK_HALOC:
			if(aaidBean.getPolicyId() == null){
				aaidBean.setPolicyId("urn:ibm:security:authentication:asf:tokenAuthenticator");
			}
			// The response mode is forced to fragment, as in the other authsvc flows.
			aaidBean.setResponse_mode("fragment");
			
			// This reuses the AAIDPassWDAuthentication logic part. TokenAuthenticatorLogic
			// supplies the request parameters, adding only the values that are non-empty.
			new TokenAuthenticatorLogic(aaidBean, passwd, userid).runSvcLogic(context, LOGIC_PART.AAIDPassWDAuthentication, aaidBean, responseListener, fireBaseHeader);
			break;

		default:
			throw new IllegalArgumentException("invalid ProjectId in loadCodebyTokenauthenticator");
		}
	}

	@Override
	public CorePINHelper getPINHelper(Context context, String alias){
		return CorePINHelper.getInstance(context, alias);
	}

	@Override
	public void registerPushNotificationListener(Context context, FireBaseNotificationListener fireBaseNotificationListener) {
		// A null listener returns early and leaves any earlier listener in place.
		if(fireBaseNotificationListener == null){
			return;
		}
		// The listener is stored on HaloXCommonCore before the two MKFirebaseMessagingService
		// calls run.
		HaloXCommonCore.fireBaseNotificationListener = fireBaseNotificationListener;
		MKFirebaseMessagingService.processRefreshedToken();
		MKFirebaseMessagingService.processReceivedData();
	}

	@Override
	public RemoteTimeProvider getRemoteTimeProvider(Context context) {
		return remoteTimeProvider;
	}
	
	@Override
	public HaloJwtVerifier getHaloJwtVerifier(Context context){
		return HaloJwtVerification.getInstance(context);
	}

	@Override
	public HaloXRSA getSecurityProvider(Context context) {
		return HaloXSecurityAgent.getHaloXRSAInstance(context);
	}

	@Override
	public void loadEapAkaToken(Context context, EapAkaTokenListener listener, EapAkaSIM sim,
			String username, String eapPassword) {
		// No host or port override is used: null hosts and port 0 are passed to
		// EapAkaTokenManager.
		EapAkaTokenManager.launchEapAka(context, listener, sim, username, eapPassword, null, 0);
	}

	@Override
	public void loadEapAkaToken(Context context, EapAkaTokenListener listener, EapAkaSIM sim, String username,
			String eapPassword, String[] overrideHosts, int overridePort) {
		EapAkaTokenManager.launchEapAka(context, listener, sim, username, eapPassword, overrideHosts, overridePort);
	}	

	@Override
	public void loadHaloELogic(Activity activity, API4HaloE api4HaloE) {
		switch (mProjectId){
			case MK_HALOE:
				// MK_HALOE only. A null activity or api4HaloE throws before any work starts.
				if(activity == null || api4HaloE == null){
					throw new IllegalArgumentException("activity or API4HaloE instance is null!");
				}else{
					HaloXUtils.processHaloELogic(activity, api4HaloE);
				}
				break;
			default:
				throw new IllegalArgumentException("invalid ProjectId in loadHaloELogic");
		}
	}

	@Override
	public HaloEncryptedSharedPrefs getHaloDataStore(Context context, String parentClassName) {
		return HaloDataStore.getInstance(context, parentClassName);
	}

}
