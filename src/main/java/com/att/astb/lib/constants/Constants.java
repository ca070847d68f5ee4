/*
 * Shared constants for building requests and reporting errors: endpoint URLs and relative service
 * paths, query parameter and map key names, error codes with matching descriptions and messages,
 * environment and language names, header names, and cookie or query fragments. Nothing here is
 * computed at runtime. Each String field is a compile-time constant, so a class that reads one
 * compiles its value in and must be rebuilt when it changes; the boxed Integer and Long fields are
 * not inlined this way.
 */
package com.att.astb.lib.constants;

/**
 * Class responsible for maintaining the constants used in the SDK
 *
 */
public class Constants {

    /*HTTP Request Methods*/
    public static final String HTTPMethod_POST = "POST"; // used to pass the values for HTTP Method parameter
    /**
     * Only lowercase letters, so it can go into a query string without escaping.
     */
    public static final String defaul_originationPoint = "halocsdk";
    public static final String no_att_sim_msg="Carrier SIM not detected - device auth will not be invoked";

    /*URLs for the authentication service*/
    public static final String PROD_URL_TWOFAWEB = "https://auth.example/mga/sps/authsvc?";
    public static final String PROD_URL_PUSH_AUTHORIZE = "/hcas/v1C"; //push accept path
    public static final String PROD_URL_PUSH_DECLINE = "/hcas/v1/user_authorize"; //push decline path
    public static final String PROD_URL_UPDATE_DEVICE_INFO = "/cAMAPI/ldapmkdevice/v1/updateDeviceInfo";

    /**
     * Also ends in "?", so parameters follow without another separator.
     */
    public static final String PROD_URL_RETURN= "https://auth.example/mga/sps/oauth/oauth20/authorize?"; //return_url
    public static final String PROD_URL_HOST= "https://auth.example";
    /**
     * Unlike the URLs ending in "?", these landing pages carry no separator, so adding parameters
     * means appending "?" first.
     */
    public static final String PROD_URL_REGISTRATION= "https://www.carrier.example/acctmgmt/registration";
    public static final String PROD_URL_PASSWORD_ID= "https://identity.carrier.example/identity-ui/fpwd/lander";
    public static final String PROD_URL_FORGOT_ID= "https://identity.carrier.example/identity-ui/fid/lander";
    /**
     * The Spanish variants use the "es-us" path segment, the same text as spanishLanguage below.
     */
    public static final String PROD_URL_SPANISH_REGISTRATION= "https://www.carrier.example/es-us/acctmgmt/registration"; //spanish url for Registration
    public static final String PROD_URL_SPANISH_PASSWORD_ID= "https://www.carrier.example/es-us/acctmgmt/fpwd/lander";
    public static final String PROD_URL_SPANISH_FORGOT_ID= "https://www.carrier.example/es-us/acctmgmt/fid/lander";
    /**
     * Ends with "/" and is a full URL, so sending it as a query value, such as under cancel_url,
     * needs URL encoding.
     */
    public static final String cancel_UR="https://registration.cancel.carrier.example/";

    public static final String STAGE_URL_HOST="";
    public static final String STAGE_URL_TWOFAWEB="";
    public static final String STAGE_URL_UPDATE_DEVICE_INFO="";
    public static final String STAGE_URL_PUSH_AUTHORIZE="";
    public static final String STAGE_URL_PUSH_DECLINE="";
    public static final String STAGE_URL_RETURN="";
    public static final String STAGE_URL_REGISTRATION = "";
    public static final String STAGE_URL_PASSWORD_ID  = "";
    public static final String STAGE_URL_NEW_PASSWORD_ID = "";
    public static final String STAGE_URL_FORGOT_ID = "";
    public static final String STAGE_URL_SPANISH_REGISTRATION = "";
    public static final String STAGE_URL_SPANISH_PASSWORD_ID  = "";
    public static final String STAGE_URL_SPANISH_FORGOT_ID  = "";

    public static final String TEST_URL_RETURN= "";
    public static final String TEST_URL_PASSWORD_ID = "";
    public static final String TEST_URL_FORGOT_ID = "";
    public static final String PREPROD_URL_TWOFAWEB ="";

    /*Request Parameter Names*/
    public static final String requestParameterName_language = "lang";
    public static final String requestParameterName_device_type = "device_type";
    public static final String requestParameterName_origination_point = "origination_point";
    public static final String requestParameterName_appName = "appName";
    public static final String requestParameterName_HalocSDK = "HaloSDK";
    public static final String requestParameterName_REG_returnURL = "return_url";
    public static final String requestParameterName_REG_cancelURL = "cancel_url";
    /**
     * "tr_id" and the trid key further down ("trid") are different strings and are not
     * interchangeable.
     */
    public static final String requestParameterName_transaction_id = "tr_id";

    /*Errors*/
    public static final String ERROR_CODE_100 = "100";
    public static final String ERROR_CODE_120 = "120";
    public static final String ERROR_CODE_201_9 = "201.9";
    public static final String ERROR_CODE_200_1 = "200.1";
    public static final String ERROR_CODE_201_2 = "201.2";
    public static final String ERROR_CODE_201_X = "201.X";
    public static final String ERROR_CODE_201 = "201";
    public static final String ERROR_CODE_ID_Collision_205_5 = "205.5";
    public static final String ERROR_CODE_203_3 = "203.3";
    public static final String ERROR_CODE_205_15 = "205.15";
    public static final String ERROR_CODE_205_34 = "205.34";
    public static final String ERROR_CODE_205_51 = "205.51";
    public static final String ERROR_CODE_205_6 = "205.6";

    public static final String ERROR_CODE_500 = "500";
    public static final String ERROR_CODE_501 = "501";
    public static final String ERROR_CODE_600 = "600";
    public static final String ERROR_CODE_902 = "902";
    public static final String ERROR_CODE_1001 = "1001";
    public static final String ERROR_CODE_2001 = "2001";
    public static final String ERROR_CODE_2002 = "2002";
    public static final String ERROR_CODE_2003 = "2003";
    public static final String ERROR_CODE_2004 = "2004";
    public static final String ERROR_CODE_3001 = "3001";
    public static final String ERROR_CODE_3002 = "3002";

    /**
     * Descriptions and messages share the numeric suffix of their code, e.g. 2001 has
     * ERROR_DESC_2001 "ENCRYPTION_DECRYPTION_FAIL" and the matching ERROR_MESSAGE_2001.
     */
    public static final String ERROR_DESC_2001 = "ENCRYPTION_DECRYPTION_FAIL";
    public static final String ERROR_DESC_3001 = "AUTH_FAILED";
    public static final String ERROR_DESC_3002 = "DEVICE_AUTH_FAILED";
    public static final String ERROR_DESC_1001 = "CONTEXT_NULL";


    /**
     * These are strings, while SDKError.errorType is an Integer, so moving between them needs
     * Integer.parseInt or String.valueOf.
     */
    public static final String errorType1 = "1";
    public static final String errorType2 = "2";
    public static final String errorType3 = "3";


    public static final String ERROR_STYLE_INFO = "informational";

    public static final String ERROR_MESSAGE_2001 = "System failure while encryption or decryption of data";
    public static final String ERROR_MESSAGE_1001 = "Context object is null";
    public static final String ERROR_MESSAGE_3001 = "The authentication failed and no other authentication methods are configured";
    public static final String ERROR_MESSAGE_3002 = "Unable to perform device authentication";
    public static final String ERROR_MESSAGE_902_SDK = "Invalid input parameters";


    /**
     * Fixed prefix text; any detail has to be appended after the arrow.
     */
    public static final String ERROR_MESSAGE_NETWORK_ISSUE = "ERROR-->";
    /**
     * Ends with "Care Code: " including the trailing space, so appending a code gives e.g. "...Try
     * again later. Care Code: 500".
     */
    public static final String ERROR_MESSAGE_GEN_EN = "Something went wrong. Try again later. Care Code: "; // used for generic error description
    public static final String ERROR_MESSAGE_GEN_SP = "Hubo un problema. Vuelve a intentar más tarde. Código Care: "; // used for generic error description

    /**
     * Environment names are compared by exact case: prod_name is lowercase "prod", so "PROD" does
     * not equal it, while PREPROD_name is uppercase.
     */
    public static final String IT_name = "IT";
    public static final String ST_name = "ST";
    public static final String CT_name = "CT";
    public static final String DEV_name = "DEV";
    public static final String prod_name = "prod";
    public static final String stage_name = "CT";
    public static final String PREPROD_name = "PREPROD";
    /**
     * Language tags are lowercase with a hyphen, matching the "es-us" segment in the Spanish URLs.
     */
    public static final String englishLanguage = "en-us";
    public static final String spanishLanguage = "es-us";
    public static final String defaul_deviceType = "android";// Device Type

    /**
     * Key names are case-sensitive; USER_ID is "UserID", while userid below is "userid".
     */
    public static final String ACCOUNT_TYPE = "AccountType";
    public static final String APP_ID = "AppID";
    public static final String TOKEN = "Token";
    public static final String USER_ID = "UserID";
    public static final String ID = "ID";
    public static final String KMSI = "KMSI";
    /**
     * Result strings are lowercase, so equals against "Success" fails.
     */
    public static final String MIGRATION_SUCCESS = "success";
    public static final String MIGRATION_FAILURE = "failure";
    /**
     * Boxed types; unboxing either one into a primitive throws NullPointerException only if it is
     * reassigned to null, which final prevents. 10l is the long literal 10.
     */
    public static final Integer maxMigrationThreadCount = 5;

    public static final Long MIGRATION_TIMEOUT = 10l;

    /**
     * Holds the same text as userid further down, so both name the same key.
     */
    public static final String UserIDtoPrepopluate = "userid";
    public static final String iam_on = "iam_on";
    public static final String r_user = "r_user";
    public static final String mob_user = "mob_user";

    /**
     * These start with a capital letter, unlike the lowercase "return_url" and "cancel_url" used
     * for registration, so the two flows do not share keys.
     */
    public static final String requestParameterName_FPW_returnURL = "Return_URL";
    public static final String requestParameterName_FPW_cancelURL = "Cancel_URL";

    /**
     * Stored as text; numeric use needs parsing, e.g. Float.parseFloat gives 1.5f.
     */
    public static final String webview_title_back_text_font_size = "1.5";
    /**
     * Both header names share one prefix and differ only in their suffix.
     */
    public static final String shapeOSVersion = "X-DhPEeLG1-os_version";
    public static final String shapeSDKVersion = "X-DhPEeLG1-sdk_version";
    public final static String ctn_id = "ctn_id";
    public final static String ctn_login = "ctn_login";
    public static final String auth_progress_token = "auth_progress_token";
    public static final String trid = "trid";
    public static final String userid = "userid";
    public static final String sub = "sub";
    /**
     * The "tel:" URI form, which Android can use as data for a dial intent.
     */
    public static final String FRAUD_LOCK_DIALER = "tel:8005550100";


    public static final String ORG_ID = "YOUR_ADOBE_ORG_ID@AdobeOrg"; // organization ID for the Adobe Visitor ID
    /**
     * Both end with "=", so the value is appended directly after them.
     */
    public static final String ADOBE_MCID_WEB= "mid="; // Adobe Visitor ID
    public static final String ADOBE_VISITOR_COOKIE= "user.appVisitorCookie="; // Adobe Visitor cookie sepecially for Web events
    /**
     * Percent-encoded: %3D is "=" and %7C is "|", so ADOBE_MCID + id + ADOBE_MCORGID + org +
     * ADOBE_MCCTSID + ts decodes to "adobe_mc=MCMID=id|MCORGID=org|TS=ts".
     */
    public final static String ADOBE_MCID = "adobe_mc=MCMID%3D";  
    public final static String ADOBE_MCORGID = "%7CMCORGID%3D";  
    public final static String ADOBE_MCCTSID = "%7CTS%3D"; 
    /**
     * Ends with "=", so the stack value follows directly in the cookie text.
     */
    public static final String AZURE_SSAF_STACK_COOKIE= "azure_ssaf_stack="; //Keys for Azure SSAF Stack
    public static final String log_tag_runtime = "d33600715c5e79c155e268fbf99556f4"; //log tag
 }
