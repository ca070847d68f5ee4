/*
 * Holds process-wide SDK state as public static fields that other classes read and write directly,
 * without synchronization. ConsumerSdkConfig writes currentClientID and currentInvoker, and
 * ClientLogTask reads currentClientID as the app name for log uploads. The values here hold until
 * something assigns them, and strings without an initializer start as null.
 */
package com.att.astb.lib.util;

import com.att.astb.lib.comm.util.handler.SDKTokenResponser;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.HaloCSDKInvokerID;

import java.util.Properties;

public class VariableKeeper {


    public static Object tokenAndPushListener;
    /**
     * Default method until a caller assigns another.
     */
    public static AuthenticationMethod authenticationMethod = AuthenticationMethod.NATIVE_SSO;
    public static HaloCSDKInvokerID currentInvoker = HaloCSDKInvokerID.DEFAULT_CLIENT;
    public static String forgotUserDomain;
    public static String forgotPWDDomain;
    public static String forgotPWDReAuthDomain;
    public static String registrationDomain;
    public static float density;
    public static int screenResolution;
    public static int screenHeightPixel;
    public static int screenHeightDip;
    public static int screenWidthPixel;
    public static int screenWidthDip;
    public static String originationPoint;
    public static String tgip;
    public static String loginTitle = "";
    public static String loginLabel = "";

    public static String eapAuthsvcCode = "";

    public static String cancelURL;
    public static String returnURL;
    public static String charset = "UTF-8";

    /**
     * ConsumerSdkConfig.buildServerEnvironment does not change this field; it saves the
     * environment through XEnvManager instead.
     */
    public static String environment = "prod";
    /**
     * Written by ConsumerSdkConfig.buildClientId and read by ClientLogTask when it builds a log
     * request.
     */
    public static String currentClientID;  //clientId 저장 변수
    public static String userID;
    public static String userPwd;
    public static String ctnFromDeviceAuthResponse = "";
    public static boolean savePassword;

    public static Properties mProperties;

    public static String iam_on = "";

    public static String authProgressToken = "";

    public static String trId = "";
    public static boolean is_idcollision;

    public static SDKTokenResponser sdkTokenResponser;

    public static int DTV_DEVICE_TYPE;

    public static boolean isForceLoginUser = true;

    public static boolean isSwitchUserAction = false;
    public static boolean hasClientSetTwoFactorToEnabled = false;
    public static boolean isUserRemoved = false;

    public static String savedIdAccessTokenInPushAuth = "";
    public static String eapIdTokenInPushAuth = "";

    public static boolean isFromIDCollision = false;

    public static boolean userID_Editable = true;

    public static boolean userID_Masking = false;

    public static boolean isMigrationInProgress = false;

    public static String logoName;

    //custom login screen var
    public static boolean isBackKeyEnabledOnLoginPage = true;
    /**
     * Defaults for the login screen options: back key, registration and forgot links, and
     * save-password checkbox enabled, with the checkbox unchecked.
     */
    public static boolean isBackKeyEnabledOnSavedPage = true;
    public static boolean isRegistrationLinkEnabled=true;
    public static boolean isForgotPasswordLinkEnabled=true;
    public static boolean isForgotUserIdLinkEnabled=true;
    public static boolean isShowSavePasswordEnabled = true;
    public static boolean isSavePasswordCheckedAsDefault = false;

    public static boolean isSavePasswordModalEnabled = false;
    public static boolean showErrorDialog = false;
    public static boolean showDigitalLifeRedirect = false;
    public static boolean showPrepaidRedirect = false;
    public static boolean isErrorLoggingEnabled = false;

}
