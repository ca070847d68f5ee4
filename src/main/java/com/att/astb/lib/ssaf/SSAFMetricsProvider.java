/*
 * Builds flat JSON analytics payloads for login-flow page loads, form events and link clicks, and
 * hands each one to an AnalyticsSender with an ID object and an event-time object. One lazily
 * created shared instance holds the state: identifiers and app version set by callers, the last
 * page-attribute object, and a stack value that expires a set number of minutes after it is
 * stored. The page-tracking methods create a fresh sender and set its extraFields to the page
 * attributes. Event and link tracking reuse whatever sender is current, so the context they start
 * from depends on the last page-tracking call. Each public tracking method catches every exception
 * and only logs it, so a failed payload is dropped and nothing is thrown to the caller.
 */
package com.att.astb.lib.ssaf;


import android.os.Build;
import android.text.TextUtils;

import com.att.astb.lib.authentication.DeviceAuthManager.AuthProtocol;
import com.att.astb.lib.login.biometric.BiometricHelper;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.DeviceMetadataUtil;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getInstance creates an instance, and all tracking state lives in that single object, so
 * values set through any setter are seen by every later tracking call.
 */
public class SSAFMetricsProvider {

    /**
     * Serves as the JSON key in getAllIDsJSON and as the name in the cookie string from
     * addAzureSSAFStackCookie, so changing it changes both places.
     */
    public static final String AZURA_SSAF_STACK = "azure_ssaf_stack";
    private static final String APP_ID = "appId";

    private static final String CUSTOMERINFOFLAG = "1";

    private static final String RESPONSIVEWEBDESIGNFLAG = "1";
    private static final String SUCCESS_FLAG = "successFlag";
    private static final String TAG = "SSAF - ";
    // page levels
    private static final String APPLICATION_NAME = "Halo Consumer SDK (Native)";
    private static final String PAGE_FUNCTION = "Other";
    private static final String PAGE_OWNERSHIP = "Consumer";
    private static final String FLOW_CODE = "LGN";
    private static final String DOMAIN_PROD = "app.haloconsumersdk";
    private static final String DOMAIN_TEST = "app_qa.haloconsumersdk";
    private static final String LINE_OF_BUSINESS = "General";
    private static final String VIEW_UIEXPERIENCE = "Smartphone";
    /**
     * The dotted keys from here on are stored as single flat JSON keys such as
     * "page.location.url"; JSONObject.put does not nest them into sub-objects.
     */
    private static final String CLIENT_ID = "page.attributes.loginAppClientId";
    private static final String USER_APP_VISITOR_COOKIE = "user.appVisitorCookie";
    private static final String USER_TECH_USERAGENT = "user.tech.userAgent";
    private static final String CUSTOMER_INFO_FLAG = "customerInfoFlag";
    private static final String ADOBE_MCMID = "adobeMCMID";
    // Event level
    private static final String EVENT_CODE = "eventCode";
    private static final String EVENT_ACTION = "eventAction";
    public static final String LOGIN_SOURCE_NATIVE = "Native";
    private static final String OS_VERSION = "osVersion";
    private static final String DEVICE_NAME = "deviceName";
    private static final String AUTHENTICATION_METHOD = "authenticationMethod";
    private static final String AUTHENTICATION_TYPE = "authenticationType";
    private static final String STATUS_CODE = "statusCode";
    private static final String PASSWORD_SAVED_FLAG = "passwordSavedFlag";
    private static final String SHOW_PASSWORD_COUNT = "showPasswordCount";
    private static final String HIDE_PASSWORD_COUNT = "hidePasswordCount";
    private static final String TOTAL_SAVED_USER_IDS = "totalSavedUserIds";
    private static final String TOUCH_ID_ENABLED_FLAG = "touchIdEnabledFlag";
    private static final String APP_EVENT_TIME = "appOfflineEventTime";
    // Link Click Event Level
    private static final String LINK_NAME = "linkName";
    private static final String LINK_POSITION = "linkPosition";
    private static final String LINK_DESTINATION_URL = "linkDestinationUrl";
    // User Login Event Level
    private static final String USER_LOGIN_TYPE = "user.login.type";
    private static final String USER_UUID = "user.uuid";
    private static final String USER_ADID = "user.adid";
    private static final String USER_LOGIN_ID = "user.login.id";
    private static final String USER_LOGIN_USER_TYPE = "user.login.userType";
    private static final String USER_LOGIN_LOGINSOURCE = "user.login.loginSource";
    private static final String USER_LOGIN_INPUT_PRE_LOGIN_USER_ID = "user.login.inputPreloginUserId";
    // page specific levels
    private static final String PAGE_LOCATION_DOMAIN = "page.location.domain";
    private static final String PAGE_LOCATION_URL = "page.location.url";
    private static final String PAGE_PAGEINFO_FLOW_CODE = "page.pageInfo.flowCode";
    private static final String PAGE_PAGEINFO_FRIENDLY_PAGENAME = "page.pageInfo.friendlyPageName";
    private static final String PAGE_INFO_LANGUAGE = "page.pageInfo.language";
    private static final String PAGE_INFO_LINEOFBUSINESS = "page.pageInfo.lineOfBusiness";
    private static final String PAGE_PAGEINFO_RESPONSIVE_WEBDESIDGN_FLAG = "page.pageInfo.responsiveWebDesignFlag";
    private static final String PAGE_INFO_VIEW_UIEXPERIENCE = "page.pageInfo.viewedUIExperience";
    private static final String PAGE_CATEGORY_PAGE_FUNCTION = "page.category.pageFunction";
    private static final String PAGE_CATEGORY_APPLICATION_NAME = "page.category.applicationName";
    private static final String PAGE_CAEORY_PAGE_OWNERSHIP = "page.category.pageOwnership";
    private static final String PAGE_PAGEINFO_REFERRAL_FLOW = "page.pageInfo.referralFlow";
    // EVENT Level
    public static final String EVENT_ACTION_PAGE_LOAD = "pageLoad";
    public static final String EVENT_ACTION_FORM_RESPONSE = "formResponse";
    public static final String EVENT_ACTION_FORM_SUBMIT = "formSubmit";
    public static final String EVENT_ACTION_LINK_CLICK = "linkClick";
    // Event codes
    public static final String EVENT_CODE_PAGE_LOAD = "Page_Load";
    public static final String EVENT_CODE_COMMON_LOGIN_SUBMIT = "Common_Login_Submit";
    public static final String EVENT_CODE_LINK_CLICK = "Link_Click";
    public static final String EVENT_CODE_COMMON_LOGIN_AGENT_ALOOW_SUBMIT = "Common_Login_Agent_AllowAccess_Submit";
    // Page Urls
    public static final String PAGE_URL_LOGIN = "/halocsdk/virtual/login";
    public static final String PAGE_URL_STEP_UP = "/halocsdk/virtual/stepuplogin";
    public static final String PAGE_URL_SEAMLESS = "/halocsdk/virtual/seamlesslogin";
    public static final String PAGE_URL_THIRDPARTY_REDIRECT = "/halocsdk/virtual/login/redirectconfirmation/modal";
    public static final String PAGE_URL_BIOMETRIC = "/halocsdk/virtual/login/setuptouchid";
    public static final String PAGE_URL_BIOMETRIC_MODAL = "/halocsdk/virtual/login/touchidandsavepassword/modal";
    public static final String PAGE_URL_BIOMETRIC_FINGERPRINT_MODAL = "/halocsdk/virtual/login/myexamplecotouchid/modal";
    public static final String PAGE_URL_MULTIPLE_SAVEDID = "/halocsdk/virtual/login/multipleids";
    public static final String PAGE_URL_MULTIPLE_REMOVE_ID = "/halocsdk/virtual/login/removeid/modal";
    public static final String PAGE_URL_SAVE_PASSWORD_MODAL = "/halocsdk/virtual/login/savepassword/modal";
    public static final String PAGE_URL_LOGIN_ACCOUNT_LOCKED = "/halocsdk/virtual/accountlocked/modal";
    public static final String PAGE_URL_LOGIN_NEAR_LOCKED = "/halocsdk/virtual/nearlocked/modal";
    public static final String PAGE_URL_AGENT_DONOTALLOW_ACCESS = "/halocsdk/virtual/login/agent/donotallowaccess";
    public static final String PAGE_URL_AGENT_SAVEDID_NOT_FOUND = "/halocsdk/virtual/login/agent/savedidnotfound";
    public static final String PAGE_URL_AGENT_SIGNIN_FAILURE = "/halocsdk/virtual/login/agent/signinfailure";
    public static final String PAGE_URL_AGENT_SIGNIN_PERMISSION = "/halocsdk/virtual/login/agent/signinpermission";
    public static final String PAGE_URL_AGENT_SIGNIN_SUCCESS = "/halocsdk/virtual/login/agent/signinsuccess";
    // Friendly Page Names
    public static final String FRIENDLY_PAGE_NAME_LOGIN = "Common Login Pg";
    public static final String FRIENDLY_PAGE_NAME_BIOMETRIC_MODAL = "Common Login Touch ID and Save Password Modal Pg";
    public static final String FRIENDLY_PAGE_NAME_BIOMETRIC = "Common Login Set Up Touch ID Pg";
    public static final String FRIENDLY_PAGE_NAME_BIOMETRIC_FINGERPRINT_MODAL = "Common Login myExampleCo Touch ID Modal Pg";
    public static final String FRIENDLY_PAGE_NAME_MULTIPLE_SAVEDID = "Common Login Multiple ID Pg";
    public static final String FRIENDLY_PAGE_NAME_REMOVE_ID = "Common Login Remove ID Modal Pg";
    public static final String FRIENDLY_PAGE_NAME_ACCOUNT_LOCKED = "Common Login Account Locked Modal Pg";
    public static final String FRIENDLY_PAGE_NAME_NEAR_LOCKED = "Common Login Near Locked Modal Pg";
    public static final String FRIENDLY_PAGE_NAME_THIRDPARTY_REDIRECT = "Common Login Redirect Confirmation Modal Pg";
    public static final String FRIENDLY_PAGE_NAME_SEAMLESS = "Common Login Seamless Pg";
    public static final String FRIENDLY_PAGE_NAME_STEP_UP = "Common Login Step Up Pg";
    public static final String FRIENDLY_PAGE_NAME_SAVE_PASSWORD_MODAL = "Common Login Save Password Modal Pg";
    public static final String FRIENDLY_PAGE_NAME_AGENT_DONOTALLOW_ACCESS = "Common Login Agent Do Not Allow Access Pg";
    public static final String FRIENDLY_PAGE_NAME_AGENT_SAVEDID_NOT_FOUND = "Common Login Agent Sign In Saved Id Not Found Pg";
    public static final String FRIENDLY_PAGE_NAME_AGENT_SIGNIN_FAILURE = "Common Login Agent Sign In Failure Pg";
    public static final String FRIENDLY_PAGE_NAME_AGENT_SIGNIN_PERMISSION = "Common Login Agent Sign In Permission Pg";
    public static final String FRIENDLY_PAGE_NAME_AGENT_SIGNIN_SUCCESS = "Common Login Agent Sign In Success Pg";
    // Authentication Methods
    public static final String AUTHORIZATION_TYPE_DEVICE = "Device";
    public static final String AUTHORIZATION_TYPE_USER_SAVEPASSWORD = "User_SavedPassword";
    public static final String AUTHORIZATION_TYPE_USER_TOUCHID = "User_TouchID";
    public static final String AUTHORIZATION_TYPE_USER_PASSCODE = "User_Passcode";
    public static final String AUTHORIZATION_TYPE_USER_FACEID = "User_FaceID";
    public static final String AUTHORIZATION_TYPE_USER = "User_IPW";
    public static final String SAVED_USERS_DONE_LINK_NAME = "Done";
    public static final String SAVED_USERS_EDIT_LINK_NAME = "Edit";
    public static final String SAVED_USERS_CANCEL_LINK_NAME = "Cancel";
    public static final String SAVED_USERS_REMOVE_LINK_NAME = "Remove";
    public static final String BACK_LINK_NAME = "Back";
    public static final String LINK_USE_DIFF_ID = "Use different user ID";
    public static final String SIGNIN = "Sign In";
    public static final String CONTINUE = "Continue";
    public static final String SAVED_ID_LINK_NAME = "Login ID Link to Profile";
    // Link Position
    public static final String LINK_POSITION_BODY_LOGINWIDGET = "Body";
    /**
     * The status codes are strings, while the success flags below are ints that addEventAttributes
     * and addEventAttributesNonLogin turn into strings with Integer.toString.
     */
    public static final String STATUS_CODE_SUCCESS = "0";
    public static final String STATUS_CODE_SUBMIT = "-2";
    public static final int SUCCESS_FLAG_SUCCESS = 1;
    public static final int SUCCESS_FLAG_FAILURE = 0;
    /**
     * In addEventAttributes only SUCCESS_FLAG_FAILURE (0) counts as failure, so a submit flag of
     * -2 takes the success branch and records the logged-in user fields.
     */
    public static final int SUCCESS_FLAG_SUBMIT = -2;
    public static final String HEADR_ENRICHMENT_SSAF = "NHE";
    public static final String EAP_AKA_SSAF = "NEA";
    public static final String SSO_SSAF = "NAS";
    public static final String IPW_SSAF = "IPW";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference before the constructor has finished; the field shares the class's name, so inside
     * static code the name means this field.
     */
    private static volatile SSAFMetricsProvider SSAFMetricsProvider;
    /**
     * Holds the last object built by getPageAttributes; that same object is also returned and
     * filled further by the caller.
     */
    private JSONObject pageAttributes;
    //AdobeMCID
    private String adobe_MCID = "";
    private String android_id = "";
    private String appVersion = "";
    private String previousPageUrl = "";
    private String SSAFStack = "";
    /**
     * Counted in minutes, because updateSSAFStackValue converts it with TimeUnit.MINUTES; a change
     * applies only to the next stored value, not to the one already held.
     */
    private int SSAFStackTimeOut = 30;
    /**
     * Absolute expiry time in epoch milliseconds. It starts at 0, so getSSAFStack returns null
     * until a value has been stored.
     */
    private long timeout = 0;

    /**
     * Scratch copy of the clock, overwritten by each stack getter and setter, with no meaning
     * between calls.
     */
    private long currentSystemTime = 0;
    /**
     * Shared sender. It is replaced by the page-tracking and seamless methods, and created on
     * demand by the others when it is still null.
     */
    private AnalyticsSender ssafMetricData;

    /**
     * private constructor to avoid instantiation except within this class
     */
    private SSAFMetricsProvider() {
    }

    /**
     * Adds the logged-in user keys to a page-load payload. Empty or null referralFlow, loginUserId
     * and loginType are skipped, while loginSource is always put, so a null loginSource leaves its
     * key absent, because JSONObject.put with null removes the key.
     */
    private void addAuthenticatedUserAttributes(String referralFlow, String loginUserId, String loginSource, String loginType, JSONObject jsonObject) throws JSONException {
        if (!TextUtils.isEmpty(referralFlow))
            jsonObject.put(PAGE_PAGEINFO_REFERRAL_FLOW, referralFlow.toLowerCase());
        jsonObject.put(USER_LOGIN_LOGINSOURCE, loginSource);
        if (!TextUtils.isEmpty(loginUserId))
            jsonObject.put(USER_LOGIN_ID, loginUserId);
        if (!TextUtils.isEmpty(loginType))
            jsonObject.put(USER_LOGIN_TYPE, loginType);
        jsonObject.put(USER_LOGIN_USER_TYPE, "CONS");
    }

    /**
     * Writes the event keys into jsonObject, overwriting any key already there. Fields that every
     * event has come first; the user-identity keys are added only for formResponse events, and
     * which ones are added depends on successFlag.
     */
    private void addEventAttributes(String eventAction, String authenticationMethod, String authenticationType, String eventCode, String linkDestinationUrl,
                                    String linkName, String linkPosition, boolean passwordSavedFlag, String statusCode, int successFlag, int totalSavedUserIds,
                                    String loginuserid, String prloginUserId, String loginSourceCode, String loginTypeCode, int showPasswordCount, int hidePasswordCount, JSONObject jsonObject) throws JSONException {

        jsonObject.put(EVENT_ACTION, eventAction);
        jsonObject.put(EVENT_CODE, eventCode);
        jsonObject.put(LINK_NAME, linkName);
        jsonObject.put(LINK_POSITION, linkPosition);
        jsonObject.put(LINK_DESTINATION_URL, linkDestinationUrl);
        jsonObject.put(AUTHENTICATION_METHOD, authenticationMethod);
        jsonObject.put(AUTHENTICATION_TYPE, authenticationType);
        // Boolean stored as the string "1" or "0", to match the other string-typed flags in the
        // payload.
        if (passwordSavedFlag)
            jsonObject.put(PASSWORD_SAVED_FLAG, "1");
        else
            jsonObject.put(PASSWORD_SAVED_FLAG, "0");
        jsonObject.put(SHOW_PASSWORD_COUNT, Integer.toString(showPasswordCount));
        jsonObject.put(HIDE_PASSWORD_COUNT, Integer.toString(hidePasswordCount));
        jsonObject.put(STATUS_CODE, statusCode);
        jsonObject.put(SUCCESS_FLAG, Integer.toString(successFlag));
        // The count is taken live from the users saved for VariableKeeper.currentClientID and
        // stored as an int, unlike the other counts here, which are strings.
        jsonObject.put(TOTAL_SAVED_USER_IDS, SystemUtil.getUsersForClient(VariableKeeper.currentClientID).size());
        // Checked at send time through the SDK's app context, so the flag shows whether biometric
        // login is ready when the event fires.
        jsonObject.put(TOUCH_ID_ENABLED_FLAG, (BiometricHelper.isBiometricLoginReady(SdkLoginInitializer.appContext) ? "1" : "0"));
        // eventAction is dereferenced here. A null action throws NullPointerException, which the
        // calling tracking method catches and logs, and the event is never sent.
        if (eventAction.equals(EVENT_ACTION_FORM_RESPONSE)) {
            jsonObject.put(USER_LOGIN_LOGINSOURCE, loginSourceCode);
            // Any flag other than 0 counts as success, including SUCCESS_FLAG_SUBMIT (-2). For
            // example, flag 1 with login id "u1" and type "IPW" adds user.login.id,
            // user.login.type and user.login.userType "CONS".
            if (successFlag != SUCCESS_FLAG_FAILURE) {
                if (!TextUtils.isEmpty(loginuserid))
                    jsonObject.put(USER_LOGIN_ID, loginuserid);
                if (!TextUtils.isEmpty(loginTypeCode))
                    jsonObject.put(USER_LOGIN_TYPE, loginTypeCode);
                jsonObject.put(USER_LOGIN_USER_TYPE, "CONS");
            } else {
                // On failure only the user id entered before login is recorded, and only if it is
                // non-empty. Otherwise the method ends with loginSource as the only user key
                // added.
                if (!TextUtils.isEmpty(prloginUserId))
                    jsonObject.put(USER_LOGIN_INPUT_PRE_LOGIN_USER_ID, prloginUserId);
                else
                    return;
            }
        }
    }

    /**
     * The trimmed form of addEventAttributes for events outside the login form: no authentication,
     * password, saved-ID or biometric keys, and no user keys.
     */
    private void addEventAttributesNonLogin(String eventAction, String eventCode, String linkDestinationUrl,
                                            String linkName, String linkPosition, String statusCode, int successFlag, JSONObject jsonObject) throws JSONException {
        jsonObject.put(EVENT_ACTION, eventAction);
        jsonObject.put(EVENT_CODE, eventCode);
        jsonObject.put(LINK_NAME, linkName);
        jsonObject.put(LINK_POSITION, linkPosition);
        jsonObject.put(LINK_DESTINATION_URL, linkDestinationUrl);
        jsonObject.put(STATUS_CODE, statusCode);
        jsonObject.put(SUCCESS_FLAG, Integer.toString(successFlag));
    }

    /**
     * Hard-codes the link-click action and code, so callers of linkTracking cannot send a link
     * event under another action.
     */
    private void addLinkingAttributes(String linkDestinationUrl, String linkName, String linkPosition, JSONObject jsonObject) throws JSONException {
        jsonObject.put(EVENT_ACTION, EVENT_ACTION_LINK_CLICK);
        jsonObject.put(EVENT_CODE, EVENT_CODE_LINK_CLICK);
        jsonObject.put(LINK_DESTINATION_URL, linkDestinationUrl);
        jsonObject.put(LINK_NAME, linkName);
        jsonObject.put(LINK_POSITION, linkPosition);
    }

    /**
     * Percent-encodes with UTF-8, so a space becomes "+" and "/" becomes "%2F". If encoding
     * throws, the exception is logged and the input is returned unchanged.
     */
    private String getEncodedString(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.LogMe("SSAF " + "SSAF Encoding Exception: " + e.getMessage());
        }
        return url;
    }

    /**
     * With an OS release string of "13" this returns "Native App-Android 13".
     */
    private String getUserAgent() {
        return "Native App-Android " + Build.VERSION.RELEASE;
    }

    /**
     * Builds a "key=value" cookie pair. An empty android_id gives "user.appVisitorCookie=" with
     * nothing after the equals sign.
     */
    public String addVisitorCookie() {
        return USER_APP_VISITOR_COOKIE + "=" + android_id;
    }

    /**
     * Builds an already URL-encoded cookie value in which %3D encodes "=" and %7C encodes "|".
     * With MCID "abc" at 12,345,678 ms it yields "adobe_mc=MCMID%3Dabc%7CMCORGID%3D<encoded org
     * id>%7CTS%3D12345". A null MCID makes URLEncoder.encode throw.
     */
    public String encoded_appendAdobe_mc() throws UnsupportedEncodingException {
        return "adobe_mc" + "=MCMID%3D" +
                URLEncoder.encode(getAdobe_MCID(), "UTF-8") +
                "%7CMCORGID%3D" + URLEncoder.encode("ADOBE_ORG_ID_PLACEHOLDER@AdobeOrg", "UTF-8") +
                "%7CTS%3D" + getTimeStamp();
    }

    public String addAdobe_mc() {
        return "mid" + "=" + getAdobe_MCID();
    }

    /**
     * Calls getSSAFStack, so an expired or unset stack is cleared and the string ends in "=null".
     */
    public String addAzureSSAFStackCookie() {
        return AZURA_SSAF_STACK + "=" + getSSAFStack();
    }

    //Login Page Event Tracking
    public void eventTracking(String authenticationMethod, String authenticationType, String eventAction, String eventCode, String linkDestinationUrl,
                              String linkName, String linkPosition, boolean passwordSavedFlag, String statusCode, int successFlag, int savedIdCount, String loginUserId, String preloginuserId,
                              String loginsource, String deepLogin, int savePasswordShownCount, int savePasswordHiddenCount) {

        LogUtil.LogMe(TAG + "Event Tracking");
        JSONObject jsonMain;
        jsonMain = new JSONObject();
        try {
            // Reuses the sender left by the last page-tracking call so its extraFields are kept. A
            // new sender is made only when none exists yet.
            if (ssafMetricData == null)
                ssafMetricData = new AnalyticsSender();
            // Runs before the event keys are added, so any key written by addEventAttributes
            // replaces a same-named key placed here.
            ssafMetricData.copyExtraFields(jsonMain);
            addEventAttributes(eventAction, authenticationMethod, authenticationType, eventCode, linkDestinationUrl, linkName, linkPosition, passwordSavedFlag,
                    statusCode, successFlag, savedIdCount, loginUserId, preloginuserId, loginsource, deepLogin, savePasswordShownCount, savePasswordHiddenCount, (JSONObject) jsonMain);
            // The ID and time objects are built at send time, so the stack expiry and the
            // timestamp reflect this moment, not the moment the page was tracked.
            ssafMetricData.sendAnalytics(eventAction, eventCode, jsonMain, getAllIDsJSON(), getEventTimeJSON());
        } catch (Exception e) {
            LogUtil.LogMe(new StringBuilder("eventTracking exception: ").append(e.getMessage()).toString());
        }
    }

    //Login Page Event Tracking
    public void eventTrackingNonLogin(String eventAction, String eventCode, String linkDestinationUrl,
                                      String linkName, String linkPosition, String statusCode, int successFlag) {

        LogUtil.LogMe(TAG + "Event Tracking");
        JSONObject jsonMain;
        jsonMain = new JSONObject();
        try {
            if (ssafMetricData == null)
                ssafMetricData = new AnalyticsSender();
            ssafMetricData.copyExtraFields(jsonMain);
            addEventAttributesNonLogin(eventAction, eventCode, linkDestinationUrl, linkName, linkPosition,
                    statusCode, successFlag, (JSONObject) jsonMain);
            ssafMetricData.sendAnalytics(eventAction, eventCode, jsonMain, getAllIDsJSON(), getEventTimeJSON());
        } catch (Exception e) {
            LogUtil.LogMe(new StringBuilder("eventTracking exception: ").append(e.getMessage()).toString());
        }
    }

    //Login Page Event Tracking for Seamless
    public void eventTrackingSeamless(String pageURL, String friendlyPageName, String Language, String authenticationMethod, String authenticationType, String eventAction,
                                      String eventCode, String linkDestinationUrl,
                                      String linkName, String linkPosition, boolean passwordSavedFlag, String statusCode, int successFlag, int savedIdCount, String loginuserid, String preloginuserId,
                                      String loginsource, String deepLogin, int savePasswordShownCount, int savePasswordHiddenCount) {

        LogUtil.LogMe(TAG + "Event Tracking for Seamless");
        JSONObject jsonMain;
        try {
            // Always replaces the shared sender and does not set its extraFields, so later
            // eventTracking or linkTracking calls reuse this sender instead of the one from the
            // last pageTracking.
            ssafMetricData = new AnalyticsSender();
            // Page and event keys go into one object. Event keys added afterwards overwrite the
            // eventAction and eventCode that getPageAttributes already wrote.
            jsonMain = getPageAttributes(eventAction, eventCode, pageURL, friendlyPageName, Language);
            // Event details
            addEventAttributes(eventAction, authenticationMethod, authenticationType, eventCode, linkDestinationUrl, linkName, linkPosition,
                    passwordSavedFlag, statusCode, successFlag, savedIdCount, loginuserid, preloginuserId, loginsource, deepLogin, savePasswordShownCount, savePasswordHiddenCount, (JSONObject) jsonMain);
            ssafMetricData.sendAnalytics(eventAction, eventCode, jsonMain, getAllIDsJSON(), getEventTimeJSON());

        } catch (Exception e) {
            LogUtil.LogMe(new StringBuilder("eventTracking exception: ").append(e.getMessage()).toString());
        }

    }

    public String getAuthsvcEndPoint() {
        return EndpointsManager.getRequestUrlForAuthorize(SdkLoginInitializer.appContext);
    }

    public String getTokenEndPoint() {
        return EndpointsManager.getRequestUrlForToken(SdkLoginInitializer.appContext);
    }

    public String getAdobe_MCID() {
        return adobe_MCID;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * The MCID key is always present. The stack key is added only while the stored value is
     * unexpired and non-empty, and getSSAFStack is read twice, checking the clock on each read.
     */
    private JSONObject getAllIDsJSON() throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject();
        jsonObject.put(ADOBE_MCMID, getAdobe_MCID());
        if (getSSAFStack() != null && !getSSAFStack().isEmpty())
            jsonObject.put(AZURA_SSAF_STACK, getSSAFStack());

        return jsonObject;
    }

    public void getAdvertisingID() {
    }

    private JSONObject getEventTimeJSON() throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject();
        // Seconds, not milliseconds: see getTimeStamp.
        jsonObject.put(APP_EVENT_TIME, getTimeStamp());

        return jsonObject;
    }

    /**
     * Double-checked locking. The unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static SSAFMetricsProvider getInstance() {
        if (SSAFMetricsProvider == null) {
            synchronized (SSAFMetricsProvider.class) {
                if (SSAFMetricsProvider == null) {
                    try {
                        SSAFMetricsProvider = new SSAFMetricsProvider();
                    } catch (Exception e) {
                        LogUtil.LogMe(e.getMessage());
                    }
                }
            }
        }
        return SSAFMetricsProvider;
    }

    /**
     * EAP maps to "NEA" and SNAP maps to "NHE". Any other protocol, or null, gives the empty
     * string, since the checks use == and never dereference the argument.
     */
    public static String getSSAFDeviceAuthValue(AuthProtocol protocol) {
        String ssafValue = "";
        if (protocol == AuthProtocol.EAP)
            ssafValue = EAP_AKA_SSAF;
        else if (protocol == AuthProtocol.SNAP)
            ssafValue = HEADR_ENRICHMENT_SSAF;

        return ssafValue;
    }

    /**
     * Creates a new object on each call and stores it in pageAttributes, so earlier page keys are
     * never carried over. The same reference is returned for callers to add to.
     */
    private JSONObject getPageAttributes(String eventAction, String eventCode, String pageURL, String friendlyPageName, String Language) throws JSONException {
        JSONObject jsonObject;

        jsonObject = pageAttributes = new JSONObject();
        jsonObject.put(EVENT_ACTION, eventAction);
        jsonObject.put(EVENT_CODE, eventCode);

        // The key is appId, but the value is the app version set through setAppVersion.
        jsonObject.put(APP_ID, getAppVersion());
        jsonObject.put(DEVICE_NAME, Build.MODEL);
        jsonObject.put(OS_VERSION, "Android " + Build.VERSION.RELEASE);
        // page attributes
        jsonObject.put(PAGE_CATEGORY_APPLICATION_NAME, APPLICATION_NAME);
        jsonObject.put(PAGE_CATEGORY_PAGE_FUNCTION, PAGE_FUNCTION);
        jsonObject.put(PAGE_CAEORY_PAGE_OWNERSHIP, PAGE_OWNERSHIP);
        jsonObject.put(PAGE_LOCATION_DOMAIN, getDomainName());
        jsonObject.put(PAGE_LOCATION_URL, pageURL);
        jsonObject.put(PAGE_PAGEINFO_FLOW_CODE, FLOW_CODE);
        jsonObject.put(PAGE_PAGEINFO_FRIENDLY_PAGENAME, friendlyPageName);
        jsonObject.put(PAGE_INFO_LANGUAGE, Language);
        jsonObject.put(PAGE_INFO_LINEOFBUSINESS, LINE_OF_BUSINESS);
        jsonObject.put(PAGE_PAGEINFO_RESPONSIVE_WEBDESIDGN_FLAG, RESPONSIVEWEBDESIGNFLAG);
        jsonObject.put(PAGE_INFO_VIEW_UIEXPERIENCE, VIEW_UIEXPERIENCE);
        jsonObject.put(CLIENT_ID, VariableKeeper.currentClientID);
        jsonObject.put(USER_APP_VISITOR_COOKIE, android_id);
        // The user agent is read twice, and the key is added only when it is non-empty. A user
        // agent of "X" with app version "1.2" gives "X 1.2".
        if (!TextUtils.isEmpty(DeviceMetadataUtil.getUserAgent()))
            jsonObject.put(USER_TECH_USERAGENT, DeviceMetadataUtil.getUserAgent() + " " + getAppVersion());
        jsonObject.put(CUSTOMER_INFO_FLAG, CUSTOMERINFOFLAG);
        return jsonObject;
    }

    public String getPreviousPageUrl() {
        return previousPageUrl;
    }

    /**
     * Reading has a side effect. Once the clock reaches timeout, or the value is empty, the stored
     * value is cleared and null is returned; at the exact expiry millisecond the value already
     * counts as stale.
     */
    public String getSSAFStack() {
        currentSystemTime = System.currentTimeMillis();
        if (timeout <= currentSystemTime || SSAFStack.isEmpty()) {
            SSAFStack = "";
            return null;
        } else
            return SSAFStack;
    }

    public int getSSAFTimeOut() {
        return SSAFStackTimeOut;
    }

    public String getTimeStamp() {
        // Integer division truncates to whole seconds, so 1,234,999 ms gives "1234".
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    // Link Tracking
    public void linkTracking(String linkDestinationUrl, String linkName, String linkPosition) {

        LogUtil.LogMe(TAG + "Link Tracking");
        JSONObject jsonMain;
        jsonMain = new JSONObject();
        try {
            // Only creates a sender when none exists, so a link click keeps the sender and
            // extraFields from the last page-tracking call.
            if (ssafMetricData == null)
                ssafMetricData = new AnalyticsSender();
            ssafMetricData.copyExtraFields(jsonMain);
            addLinkingAttributes(linkDestinationUrl, linkName, linkPosition, (JSONObject) jsonMain);
            ssafMetricData.sendAnalytics(EVENT_ACTION_LINK_CLICK, EVENT_CODE_LINK_CLICK, jsonMain, getAllIDsJSON(), getEventTimeJSON());
        } catch (Exception e) {
            LogUtil.LogMe(new StringBuilder("linkTracking exception: ").append(e.getMessage()).toString());
        }
    }

    public void pageTracking(String pageURL, String friendlyPageName, String UUID, String Language) {
        LogUtil.LogMe(TAG + "Page Tracking");

        try {
            // A fresh sender is made on each page load, so event and link calls after this point
            // use this page's attributes as extraFields.
            ssafMetricData = new AnalyticsSender();
            JSONObject jsonMain;
            jsonMain = getPageAttributes(EVENT_ACTION_PAGE_LOAD, EVENT_CODE_PAGE_LOAD, pageURL, friendlyPageName, Language);
            // The sender's extraFields and the payload sent next are the same object, not a copy,
            // so later changes to one show in the other.
            ssafMetricData.extraFields = jsonMain;
            ssafMetricData.sendAnalytics(EVENT_ACTION_PAGE_LOAD, EVENT_CODE_PAGE_LOAD, jsonMain, getAllIDsJSON(), getEventTimeJSON());
        } catch (Exception e) {
            LogUtil.LogMe(new StringBuilder("pageTracking exception: ").append(e.getMessage()).toString());
        }
    }

    public void pageTrackingAuthenticated(String pageURL, String friendlyPageName, String referralFlow, String loginUserId, String loginSource, String loginType, String Language) {
        LogUtil.LogMe(TAG + "Page Tracking");

        try {
            ssafMetricData = new AnalyticsSender();
            JSONObject jsonMain;
            jsonMain = getPageAttributes(EVENT_ACTION_PAGE_LOAD, EVENT_CODE_PAGE_LOAD, pageURL, friendlyPageName, Language);
            // Runs after getPageAttributes, so the user keys go into the same object that is
            // stored in pageAttributes and in the sender's extraFields.
            addAuthenticatedUserAttributes(referralFlow, loginUserId, loginSource, loginType, jsonMain);
            ssafMetricData.extraFields = jsonMain;
            ssafMetricData.sendAnalytics(EVENT_ACTION_PAGE_LOAD, EVENT_CODE_PAGE_LOAD, jsonMain, getAllIDsJSON(), getEventTimeJSON());
        } catch (Exception e) {
            LogUtil.LogMe(new StringBuilder("pageTracking exception: ").append(e.getMessage()).toString());
        }
    }

    public void setAdobe_MCID(String adobe_mcid) {
        adobe_MCID = adobe_mcid;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPreviousPageUrl(String previousPageUrl) {
        this.previousPageUrl = previousPageUrl;
    }

    /**
     * Always overwrites the value and restarts the expiry window, even while the current value is
     * still live.
     */
    public void setSSAFStack(String ssafStack) {
        updateSSAFStackValue(ssafStack);
    }

    /**
     * Only fills the value when the current one has expired or is empty, so a cookie value cannot
     * replace a live value set through setSSAFStack.
     */
    public void setSSAFStackFromCookie(String ssafStack) {
        currentSystemTime = System.currentTimeMillis();
        if (currentSystemTime > timeout || SSAFStack.isEmpty())
            updateSSAFStackValue(ssafStack);
    }

    public void setSSAFTimeOut(int timeOut) {
        SSAFStackTimeOut = timeOut;
    }

    private void updateSSAFStackValue(String ssafStackValue) {
        SSAFStack = ssafStackValue;
        currentSystemTime = System.currentTimeMillis();
        // The expiry is set from the timeout in force at this moment. With the default of 30
        // minutes it is now plus 1,800,000 ms.
        timeout = currentSystemTime + (TimeUnit.MINUTES.toMillis(SSAFStackTimeOut));
    }

    public String getDomainName(){
        // Constant-first equals avoids a NullPointerException. Only "prod" selects the production
        // domain; "CT", null and any other value fall back to the test domain.
        if("CT".equals(VariableKeeper.environment)){
            return DOMAIN_TEST;
        }
        else if("prod".equals(VariableKeeper.environment) ){
            return DOMAIN_PROD;
        }
        else
            return DOMAIN_TEST ;
    }


}
