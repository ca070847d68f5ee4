/*
 * Declares one no-argument getter per service call, each returning that call's URL as a String, so
 * choosing the project and environment is left entirely to the implementation; EnvSelector holds a
 * HaloXEndpointResolver as this type. Getter names mix the EndPoint4 and Endpoint4 prefixes, so
 * callers must keep the exact case.
 */
package com.att.halox.common.utils;

/**
 * Resolves each service's endpoint for the current project and environment.
 */
public interface EnvLogicEndPoint {
    String EndPoint4CommonLogging();

    String EndPoint4ConsentedAppList();

    String EndPoint4SecretKey();

    String EndPoint4SelfApprovalPush();

    String EndPoint4SelfPushPolling();

    String EndPoint4UpdateDeviceInfo();

    String Endpoint4AAIDPassWDAuthentication();

    String Endpoint4ChangePassword();

    String Endpoint4ChangePasswordMKHaloE();

    String Endpoint4Consent();

    String Endpoint4CredentialVerifiIdentity();

    String Endpoint4DeviceAuthentication();

    String Endpoint4FNForgotPwdApplyChange();

    String Endpoint4FNForgotPwdSendVerifyOTP();

    String Endpoint4FirstNetRevoke();

    String Endpoint4FirstNetRevokeAccessToken();

    String Endpoint4LogOut();

    /**
     * Endpoint4UpdatelPin and Endpoint4UpdatePin further down are two distinct methods, and an
     * implementation has to supply both.
     */
    String Endpoint4UpdatelPin();

    String Endpoint4UserRegistration();

    String Endpoint4XIDPinAuthentication();

    String Endpoint4loadAccessTokenByCode();

    String Endpoint4loadAccessTokenByIPW();

    String Endpoint4loadAccessTokenByRefreshToken();

    String Endpoint4loadAuthorizationCodeByAccessToken();

    String Endpoint4loadFirstNet_IDPs();

    String Endpoint4loadUserInfor();

    String EndPoint4PendingPush();

    String EndPoint4RegisterSFDevice();

    String EndPoint4SnapApi();

    String Endpoint4CertEapPassWDAuthentication();

    String Endpoint4CertPassWDAuthentication();

    String Endpoint4LoadAccessTokenByCertCode();

    String Endpoint4RequestToken();

    String Endpoint4UpdatePin();
}
