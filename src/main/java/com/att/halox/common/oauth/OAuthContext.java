/*
 * Declares the calls an app makes into the platform: access-token, authorization-code and
 * user-info requests, device, password and PIN sign-ins, certificate logins over an Activity,
 * consent and push approval, registration and password changes, plus getters for helper objects.
 * Most calls return void and answer later through the listener or response object passed in, such
 * as AccessTokenResponse, whose success method receives an AuthsvcResponse and whose failure
 * method a MyError. Many calls come in two overloads that differ only by a trailing Map named
 * fireBaseHeader. The few calls that return a value hand back a helper object or a boolean
 * directly.
 */
package com.att.halox.common.oauth;

import android.app.Activity;
import android.content.Context;
import com.att.halox.common.X509CertUtils.WebResponseCallBack;
import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;
import com.att.halox.common.beans.AccessTokenByRTBean;
import com.att.halox.common.beans.AppConsentInfoBean;
import com.att.halox.common.beans.AppConsentPermissionBean;
import com.att.halox.common.beans.CertEapPasswordAuthBean;
import com.att.halox.common.beans.CertOAuthATforRTBean;
import com.att.halox.common.beans.CertOAuthInfoBean;
import com.att.halox.common.beans.CertPasswordAuthBean;
import com.att.halox.common.beans.ChangePwdBean;
import com.att.halox.common.beans.ChangePwdMKHaloE;
import com.att.halox.common.beans.ClientAppInforBean;
import com.att.halox.common.beans.DeviceAuthsvcRequestBean;
import com.att.halox.common.beans.ForgotPasswordBean;
import com.att.halox.common.beans.IDPsResponse;
import com.att.halox.common.beans.LogoutRequestBean;
import com.att.halox.common.beans.PushDataBean;
import com.att.halox.common.beans.RemoveAppConsentBean;
import com.att.halox.common.beans.SecretKeyBean;
import com.att.halox.common.beans.SelfApprovalPollingBean;
import com.att.halox.common.beans.SelfApprovalPushBean;
import com.att.halox.common.beans.SendOTPBean;
import com.att.halox.common.beans.SnapApiRequestBean;
import com.att.halox.common.beans.TotpBean;
import com.att.halox.common.beans.UpdateInfoBean;
import com.att.halox.common.beans.UpdatePinRequestBean;
import com.att.halox.common.beans.UserRegistrationBean;
import com.att.halox.common.beans.UserRegistrationMKBean;
import com.att.halox.common.beans.VerifiIdentityRequestBean;
import com.att.halox.common.beans.XID_PinAuthsvcRequestBean;
import com.att.halox.common.conf.API4HaloE;
import com.att.halox.common.conf.EapAkaSIM;
import com.att.halox.common.conf.GlobalSessionListener;
import com.att.halox.common.conf.RemoteTimeProvider;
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
import com.att.halox.common.core.TotpListener;
import com.att.halox.common.core.UpdateInfoApiListener;
import com.att.halox.common.core.UpdatePinMKListener;
import com.att.halox.common.core.UserRegistrationListener;
import com.att.halox.common.core.VerifiIdentityListener;
import com.att.halox.common.core.WebViewResponseListener;
import com.att.halox.common.datastore.HaloEncryptedSharedPrefs;
import com.att.halox.common.jwt.HaloJwtVerifier;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.oauth.AuthorizeResponse;
import com.att.halox.common.oauth.UserInforResponse;
import com.att.halox.common.pluginBoss.RemoteConfigurations.HaloXRemoteConfig;
import com.att.halox.common.rsa.HaloXRSA;
import com.att.halox.common.utils.BiometricUtility;
import com.att.halox.common.utils.CorePINHelper;
import java.util.Map;

/**
 * The platform's public API; HaloXCommonPlatform implements it.
 */
public interface OAuthContext {

    /**
     * The authsvc flows that BaseAuthsvcLogic runs.
     */
    enum LOGIC_PART {
        /**
         * The names line up with the request beans DeviceAuthsvcRequestBean,
         * AaidPwdAuthsvcRequestBean and XID_PinAuthsvcRequestBean, and with the EnvLogicEndPoint
         * getters Endpoint4DeviceAuthentication, Endpoint4AAIDPassWDAuthentication and
         * Endpoint4XIDPinAuthentication.
         */
        DeviceAuthentication, AAIDPassWDAuthentication, XID_PinAuthentication
    }

    /**
     * The operator text comes from the caller, and the result arrives on pResponseListener because
     * nothing is returned.
     */
    void getMCC_MNC(Context pContext, String simoperator, ResponseListener pResponseListener);

    /**
     * The authorization code comes back as a String in AuthorizeResponse.onAuthorizeSuccess, and a
     * failure as a MyError in onAuthorizeFailed; this overload also takes the fireBaseHeader map.
     */
    void loadAuthorizationCode(String access_token, ClientAppInforBean appInforBean, AuthorizeResponse authorizeResponse, Map<String, String> fireBaseHeader);

    /**
     * Same request without the fireBaseHeader map; neither overload takes a Context.
     */
    void loadAuthorizationCode(String access_token, ClientAppInforBean appInforBean, AuthorizeResponse authorizeResponse);

    /**
     * Takes an AaidPwdAuthsvcRequestBean, the bean whose name matches AAIDPassWDAuthentication in
     * LOGIC_PART, and reports to an AuthsvcRequestListener.
     */
    void XID_PassWordAuthentication(Context context, AaidPwdAuthsvcRequestBean requestBean, AuthsvcRequestListener responseListener);

    void XID_PassWordAuthentication(Context pContext, AaidPwdAuthsvcRequestBean aaidRequestBean, AuthsvcRequestListener pResponseListener, Map<String, String> fireBaseHeader);

    /**
     * Takes a DeviceAuthsvcRequestBean, matching DeviceAuthentication in LOGIC_PART; the second
     * overload adds the fireBaseHeader map.
     */
    void EapAkaDeviceAuthentication(Context pContext, DeviceAuthsvcRequestBean deviceReuestBean, AuthsvcRequestListener pResponseListener);

    void EapAkaDeviceAuthentication(Context context, DeviceAuthsvcRequestBean deviceReuestBean, AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader);

    /**
     * Neither logging call takes a listener, so the caller gets no outcome back; datas holds the
     * event's key-value pairs.
     */
    void HaloXUniversalEventLogging(Context context, String actionType, Map<String, String> datas);

    void HaloXResponseTimeLogging(Context context, String actionType, String usrName, long response_time);

    /**
     * In both overloads LogOut takes only the access token and no listener, so no outcome is
     * reported back.
     */
    void LogOut(String accessToken);

    void LogOut(String accessToken, Map<String, String> fireBaseHeader);

    /**
     * The HaloC variant carries its data in a LogoutRequestBean, needs a Context, and likewise
     * gives no callback.
     */
    void LogOut4HaloC(Context context, LogoutRequestBean logoutRequestBean);

    void LogOut4HaloC(Context context, LogoutRequestBean logoutRequestBean, Map<String, String> fireBaseHeader);

    /**
     * User id, password, client id and client secret arrive as plain strings; there is no Context
     * parameter and no fireBaseHeader overload.
     */
    void loadAccessTokenByIPW(String userid, String passwd, String clientId, String clientSecret, AccessTokenResponse accessTokenResponse);

    /**
     * notify_target is the only input, and the reply goes to the IDPsResponse passed in.
     */
    void loadFirstNet_IDPs(String notify_target, IDPsResponse firstNet_IDPResponse);

    /**
     * Refresh-token details travel in an AccessTokenByRTBean; the new token reply or the MyError
     * arrives on AccessTokenResponse.
     */
    void loadAccessTokenByRefreshToken(Context context, AccessTokenByRTBean accessTokenRequestBean, AccessTokenResponse accessTokenResponse);

    void loadAccessTokenByRefreshToken(Context context, AccessTokenByRTBean accessTokenRequestBean, AccessTokenResponse accessTokenResponse, Map<String, String> fireBaseHeader);

    /**
     * UserInforResponse receives a UserInfor on success or a MyError on failure; only the access
     * token is needed.
     */
    void loadUserInfor(String access_token, UserInforResponse userInforResponse);

    /**
     * The key-set address is a caller-supplied parameter; EnvLogicEndPoint declares no getter for
     * it.
     */
    void getJsonWebKeySetProperties(Context context, String jwks_uri, JwksPublicKeyResponseListener jwksPublicKeyResponseListener);

    void getJsonWebKeySetProperties(Context context, String jwks_uri, JwksPublicKeyResponseListener jwksPublicKeyResponseListener, Map<String, String> fireBaseHeader);

    /**
     * code is a String, the same type that AuthorizeResponse.onAuthorizeSuccess hands over, and
     * appInforBean describes the client app as it does in loadAuthorizationCode.
     */
    void loadAccessTokenByCode(Context context, String code, ClientAppInforBean appInforBean, AccessTokenResponse tokenResponse);

    void loadAccessTokenByCode(Context context, String code, ClientAppInforBean appInforBean, AccessTokenResponse tokenResponse, Map<String, String> fireBaseHeader);

    /**
     * The certificate calls take an Activity rather than a Context; variants ending in NoWV report
     * through a WebResponseCallBack, and the others through a WebViewResponseListener.
     */
    void certEapIdPwdAuthHaloE(Activity pActivity, CertEapPasswordAuthBean certBean, WebViewResponseListener pWebViewResponseListener);

    /**
     * Only the NoWV form of this call has a fireBaseHeader overload.
     */
    void certEapIdPwdAuthHaloENoWV(Activity pActivity, CertEapPasswordAuthBean certBean, WebResponseCallBack mCallBack);

    void certEapIdPwdAuthHaloENoWV(Activity pActivity, CertEapPasswordAuthBean certBean, WebResponseCallBack mCallBack, Map<String, String> fireBaseHeader);

    /**
     * Same pattern with a CertPasswordAuthBean: one WebView form and two NoWV forms.
     */
    void certIDPwdAuthenticationHaloE(Activity pActivity, CertPasswordAuthBean loginBean, WebViewResponseListener pWebViewResponseListener);

    void certIDPwdAuthenticationHaloENoWV(Activity pActivity, CertPasswordAuthBean loginBean, WebResponseCallBack mCallBack);

    void certIDPwdAuthenticationHaloENoWV(Activity pActivity, CertPasswordAuthBean loginBean, WebResponseCallBack mCallBack, Map<String, String> fireBaseHeader);

    /**
     * Refresh-token certificate flow, using a CertOAuthATforRTBean with the same WebView and NoWV
     * split.
     */
    void loadAccessTokenByRTCertOAuth(Activity activity, CertOAuthATforRTBean tokenBean, WebViewResponseListener webResponseListener);

    void loadAccessTokenByRTCertOAuthNoWV(Activity activity, CertOAuthATforRTBean oAuthBean, WebResponseCallBack webResponseListener);

    void loadAccessTokenByRTCertOAuthNoWV(Activity activity, CertOAuthATforRTBean oAuthBean, WebResponseCallBack webResponseListener, Map<String, String> fireBaseHeader);

    /**
     * The code-based certificate flow has WebView forms with and without the map, but its NoWV
     * form exists only with the fireBaseHeader map.
     */
    void loadAccessTokenByCodeCertOAuth(Activity activity, CertOAuthInfoBean oAuthBean, WebViewResponseListener webResponseListener, Map<String, String> fireBaseHeader);

    void loadAccessTokenByCodeCertOAuth(Activity activity, CertOAuthInfoBean oAuthBean, WebViewResponseListener webResponseListener);

    void loadAccessTokenByCodeCertOAuthNoWV(Activity activity, CertOAuthInfoBean oAuthBean, WebResponseCallBack webResponseListener, Map<String, String> fireBaseHeader);

    /**
     * Takes a PushDataBean and answers through a WebViewResponseListener, as the WebView
     * certificate calls do.
     */
    void sendPushResponse(Context context, PushDataBean pushDataBean, WebViewResponseListener listener);

    /**
     * Both snap calls need a device-authentication bean as well as a SnapApiRequestBean, and
     * report on an AuthsvcRequestListener.
     */
    void getSnapToken(Context context, DeviceAuthsvcRequestBean deviceRequestBean, SnapApiRequestBean snapApiRequestBean, AuthsvcRequestListener responseListener);

    void getSnapToken(Context context, DeviceAuthsvcRequestBean deviceRequestBean, SnapApiRequestBean snapApiRequestBean, AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader);

    /**
     * getMSPToken takes the same inputs as getSnapToken but exists only with the fireBaseHeader
     * map.
     */
    void getMSPToken(Context context, DeviceAuthsvcRequestBean deviceRequestBean, SnapApiRequestBean snapApiRequestBean, AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader);

    /**
     * Answers synchronously with a boolean, unlike most calls here.
     */
    boolean isDeviceSupport(Context pContext, String deviceId);

    /**
     * Also synchronous; the network operator text comes from the caller.
     */
    boolean isCarrierSupport(Context pContext, String networkOperator);

    void updateDeviceInfo(Context context, UpdateInfoBean updateInfoBean, UpdateInfoApiListener updateInfoApiListener);

    void getSecret(Context context, SecretKeyBean secretKeyBean, SecretKeyListener secretKeyListener);

    void getTOTP(Context context, TotpBean totpBean, TotpListener totpListener);

    /**
     * The GlobalSessionListener given here is the type whose onSessionDelivered
     * ReceiveDeviceSessions calls with a session another HaloX app broadcasts.
     */
    void loadGlobalHaloXSessions(Context context, String credential, GlobalSessionListener globalSessionListener);

    void consentRequestPermissionResponse(Context context, AppConsentPermissionBean appConsentBean, ConsentPermissionResponseListener consentPermissionResponseListener);

    void consentedAppPermissionList(Context context, String accessToken, ConsentedAppResponseListener consentedAppResponseListener);

    void checkConsent(Context context, AppConsentInfoBean appConsentBean, ConsentInfoResponseListener consentInfoResponseListener);

    void selfPushApproval(Context context, SelfApprovalPushBean selfApprovalPushBean, SelfApprovalPushListener selfApprovalPushListener);

    /**
     * Polling has its own bean and listener types, separate from the ones selfPushApproval uses.
     */
    void sendPushPolling(Context context, SelfApprovalPollingBean selfApprovalPollingBean, SelfApprovalPollingListener selfApprovalPollingListener);

    void removeConsentedApp(Context context, RemoveAppConsentBean removeAppConsentBean, RemoveConsentResponseListener removeConsentResponseListener);

    /**
     * Plugin name and action are strings and data is an untyped Object, so the compiler checks
     * nothing about what a plugin receives.
     */
    void runPlugin(Context context, String pluginName, String action, Object data);

    /**
     * UpdatePinFirstNetMK and UpdatePin take the same UpdatePinRequestBean but report to different
     * listener types, FNUpdatePinListener and UpdatePinMKListener; neither takes a Context.
     */
    void UpdatePinFirstNetMK(UpdatePinRequestBean updatePinBean, FNUpdatePinListener updatePinListener);

    void registerSFDeviceAPI(String deviceData, RegisterSFDeviceListener registerSFDeviceListener);

    /**
     * Returns the revoker object directly instead of reporting through a listener.
     */
    FirstNetRevoker loadFN_Revoker();

    BiometricUtility getBiometricUtility(Activity activity, BiometricResponseListener biometricResponseListener);

    void UpdatePin(UpdatePinRequestBean updatePinBean, UpdatePinMKListener updatePinListener);

    /**
     * Pending push data exists only as the overload with the fireBaseHeader map.
     */
    void getPendingPushData(Context context, String access_token, String userId, PendingPushListener pendingPushListener, Map<String, String> fireBaseHeader);

    /**
     * Matches XID_PinAuthentication in LOGIC_PART and takes its XID_PinAuthsvcRequestBean.
     */
    void XID_PinAuthentication(Context context, XID_PinAuthsvcRequestBean pinAuthsvcRequestBean, AuthsvcRequestListener responseListener);

    void XID_PinAuthentication(Context context, XID_PinAuthsvcRequestBean pinAuthsvcRequestBean, AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader);

    /**
     * The only call with no parameters at all.
     */
    void destroyOAuthContext();

    /**
     * From here through ChangePasswordMKHaloE each call takes only a bean and a listener, with no
     * Context and no fireBaseHeader map; both registration calls share UserRegistrationListener.
     */
    void UserRegistration(UserRegistrationBean userRegistrationBean, UserRegistrationListener userRegistrationListener);

    void UserRegistrationMKE(UserRegistrationMKBean userRegistrationMKBean, UserRegistrationListener userRegistrationListener);

    void CredentialVerifiIdentity(VerifiIdentityRequestBean verifiIdentityRequestBean, VerifiIdentityListener verifiIdentityListener);

    void ForgetPwdFNApplyChange(ForgotPasswordBean forgotPasswordBean, ForgotPasswordListener forgotPasswordListener);

    void ForgetPwdFNSendOTP(SendOTPBean sendOTPBean, FNOTPListener fnotpListener);

    void ChangePasswordFN(ChangePwdBean changePwdBean, FNChangePasswordListener fnChangePasswordListener);

    void ChangePasswordMKHaloE(ChangePwdMKHaloE changePwdMKHaloE, MKeChangePasswordListener mKeChangePasswordListener);

    HaloXRemoteConfig getHaloXRemoteConfig(Context context);

    /**
     * User id and password are passed separately from the AaidPwdAuthsvcRequestBean, and the
     * outcome goes to an AuthsvcRequestListener.
     */
    void loadCodebyTokenauthenticator(Context context, String userid, String passwd, AaidPwdAuthsvcRequestBean aaidBean, AuthsvcRequestListener responseListener);

    void loadCodebyTokenauthenticator(Context context, String userid, String passwd, AaidPwdAuthsvcRequestBean aaidBean, AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader);

    /**
     * Returns a CorePINHelper for the given alias directly.
     */
    CorePINHelper getPINHelper(Context context, String alias);

    void registerPushNotificationListener(Context context, FireBaseNotificationListener fireBaseNotificationListener);

    /**
     * These three getters each take a Context and return their helper directly.
     */
    RemoteTimeProvider getRemoteTimeProvider(Context context);

    HaloJwtVerifier getHaloJwtVerifier(Context context);

    /**
     * The HaloXRSA it returns offers encrypt and decrypt both as String-returning calls and as
     * calls that report through a listener.
     */
    HaloXRSA getSecurityProvider(Context context);

    /**
     * The longer overload adds overrideHosts and overridePort; the SIM, user name and EAP password
     * are the same in both.
     */
    void loadEapAkaToken(Context context, EapAkaTokenListener listener, EapAkaSIM sim, String username, String eapPassword);

    void loadEapAkaToken(Context context, EapAkaTokenListener listener, EapAkaSIM sim, String username, String eapPassword, String[] overrideHosts, int overridePort);

    /**
     * Takes an Activity and an API4HaloE object; nothing is returned and no listener is passed.
     */
    void loadHaloELogic(Activity activity, API4HaloE api4HaloE);

    /**
     * Returns a HaloEncryptedSharedPrefs for the given context and parentClassName.
     */
    HaloEncryptedSharedPrefs getHaloDataStore(Context context, String parentClassName);
}
