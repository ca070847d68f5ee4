/*
 * Builds absolute request URLs for the authentication, config, logging, device and trust-token
 * endpoints by joining an environment-specific domain with a path. Each domain is picked by a
 * chain of checks on the global HaloXCommonCore.xEnv, and host() lets the halox.host system
 * property replace whichever domain was picked. Paths come from a private SharedPreferences file
 * that parsePathsFromConfigJSON fills from the client config. The builders that read a stored path
 * fall back to a hard-coded default when the value is absent or empty, so they work before any
 * config is parsed. The same file also holds the error-logging flag.
 */
package com.att.halox.HaloCHotUpdate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.XEnv;

import org.json.JSONObject;

/**
 * <h1>EndpointsManager</h1>
 * Builds the request URLs of the HALO endpoints from the domain of the
 * current environment and the paths stored in shared preferences.
 * <p/>
 * The paths are read from the client config and stored by
 * {@link #parsePathsFromConfigJSON(JSONObject, Context)}; when none is
 * stored, the default path is used.
 */
public class EndpointsManager {

    //----------------------------------------------------------------------------------------------

    private static final String ENDPOINT_PATHS_PREFS = "ENDPOINT_PATHS_PREFS";

    // Part of Request Urls required to fetch OIDC Authentication URLs

    // Dev OIDC Domain
    private static final String OIDC_DOMAIN_DEV = "";
    // IT OIDC Domain
    private static final String OIDC_DOMAIN_IT = "";
    // ST OIDC Domain
    private static final String OIDC_DOMAIN_ST = "";
    // Preproduction OIDC Domain
    private static final String OIDC_DOMAIN_PREPROD = "";
    // CT OIDC Domain
    private static final String OIDC_DOMAIN_CT = "";

    // Production OIDC Domain
    private static final String OIDC_DOMAIN_PROD = "https://identity.example";



    // SMS Domain
    private static final String SMS_DOMAIN_CT = "";

    /**
     * getSMSDomain selects this constant only when xEnv is PROD.
     */
    private static final String SMS_DOMAIN_PROD = "https://messaging.example";


    // SSAF Domain
    private static final String SSAF_DOMAIN_IT = "";
    // SSAF Domain
    private static final String SSAF_DOMAIN_PREPROD = "";
    // SSAF Domain
    private static final String SSAF_DOMAIN_CT = "";

    /**
     * getRequestDomainForEsbAuth selects this for every environment other than CT, PREPROD and IT.
     */
    private static final String SSAF_DOMAIN_PROD = "https://portal.example";


    // Snap Domain
    private static final String SNAP_DOMAIN_CT = "";

    /**
     * getRequestDomainForSnap selects this for every environment except CT.
     */
    private static final String SNAP_DOMAIN_PROD = "https://device.example";


    // HALO CLM Domain
    // Dev CHCLM Domain
    private static final String CHCLM_DOMAIN_DEV = "";
    // IT CHCLM Domain
    private static final String CHCLM_DOMAIN_IT = "";
    // ST CHCLM Domain
    private static final String CHCLM_DOMAIN_ST = "";


    // CT CHCLM Domain
    private static final String CHCLM_DOMAIN_CT = "";

    // Preprod CHCLM Domain
    private static final String CHCLM_DOMAIN_PREPROD = "";

    // Production CHCLM Domain
    private static final String CHCLM_DOMAIN_PROD = "https://config.example";


    // HALO Trust-Token Domain
    private static final String CHTUS_DOMAIN_IT = "";

    private static final String CHTUS_DOMAIN_PREPROD = "";
    private static final String CHTUS_DOMAIN_CT = "";
    private static final String CHTUS_DOMAIN_ST = "";

    private static final String CHTUS_DOMAIN_DEV = "";

    /**
     * getRequestDomainForTrustToken selects this for any environment other than CT, PREPROD, IT,
     * DEV and ST.
     */
    private static final String CHTUS_DOMAIN_PROD = "https://trust.example";


    /**
     * The setting halox.host (a system property such as http://127.0.0.1:8080), when set, stands in
     * for every domain above; the tests and the start command point it at the sign-in stand-in.
     */
    private static String host(String domain) {
        return System.getProperty("halox.host", domain);
    }

    //----------------------------------------------------------------------------------------------


    public static String getRequestUrlForLogout(Context mContext) {

        // The logout URL is the OIDC domain followed by the revoke path.
        StringBuilder urlBuilder = new StringBuilder("");

        // TextUtils.isEmpty treats an absent value and an empty stored string alike, so either one
        // selects REVOKE_PATH.
        String revokePath = getRevokePath(mContext);
        if (TextUtils.isEmpty(revokePath)) {
            //no revoke path stored from the config,
            //hence taking the default path.
            revokePath = REVOKE_PATH;
        }

        // The domain is appended first and the path directly after it with no separator, so stored
        // paths must begin with a slash, as the defaults do.
        urlBuilder.append(getOidcDomain());
        urlBuilder.append(revokePath);
        return urlBuilder.toString();
    }


    /**
     * This builder always appends SERVICE_INFO_PATH; it reads no stored path, so the context
     * argument is not used.
     */
    public static String getRequestUrlForServiceInfo(Context mContext) {

        StringBuilder urlBuilder = new StringBuilder("");

        String domain = "";
        String servicePath = SERVICE_INFO_PATH;

        // This and every later environment check call equals on HaloXCommonCore.xEnv, so xEnv must
        // be set before any URL is built. The first matching branch wins, and any value not
        // listed, PROD included, gets the production CHCLM domain.
        if (HaloXCommonCore.xEnv.equals(XEnv.DEV)) {
            domain = CHCLM_DOMAIN_DEV;
        } else if (HaloXCommonCore.xEnv.equals(XEnv.IT)) {
            domain = CHCLM_DOMAIN_IT;
        } else if (HaloXCommonCore.xEnv.equals(XEnv.ST)) {
            domain = CHCLM_DOMAIN_ST;
        } else if (HaloXCommonCore.xEnv.equals(XEnv.CT)) {
            domain = CHCLM_DOMAIN_CT;
        } else if (HaloXCommonCore.xEnv.equals(XEnv.PREPROD)) {
            domain = CHCLM_DOMAIN_PREPROD;
        } else {
            domain = CHCLM_DOMAIN_PROD;
        }



        // host() may replace the chosen domain with halox.host, but the path is still appended
        // after it.
        urlBuilder.append(host(domain));
        urlBuilder.append(servicePath);

        return urlBuilder.toString();
    }


    public static String getRequestUrlForSSO(Context mContext) {

        StringBuilder urlBuilder = new StringBuilder("");

        String domain = "";
        String SSOPath;

        // Only CT, IT and PREPROD have their own branches here, so DEV and ST resolve to the
        // production CHCLM domain for this request.
        if (HaloXCommonCore.xEnv.equals(XEnv.CT)) {
            domain = CHCLM_DOMAIN_CT;
        } else if (HaloXCommonCore.xEnv.equals(XEnv.IT)) {
            domain = CHCLM_DOMAIN_IT;
        } else if (HaloXCommonCore.xEnv.equals(XEnv.PREPROD)) {
            domain = CHCLM_DOMAIN_PREPROD;
        } else {
            domain = CHCLM_DOMAIN_PROD;
        }

        // A non-empty stored authorized-users path replaces SSO_PATH. For example, in PROD with
        // nothing stored, the result is the production CHCLM domain followed by
        // /IAMAPI/V1/getAuthorizedUsers.
        String path = getAuthorizedUsersPath(mContext);

        if(TextUtils.isEmpty(path))
        {
            SSOPath = SSO_PATH;
        }else {
            SSOPath = path;
        }

        urlBuilder.append(host(domain));
        urlBuilder.append(SSOPath);
        return urlBuilder.toString();

    }


    public static String getRequestUrlForAuthorize(Context context) {
        String path = getAuthorizePath(context);
        if (TextUtils.isEmpty(path)) {
            //no authorize path stored from the config,
            //hence taking the default path.
            path = AUTHORIZE_PATH;
        }

        // The result is the OIDC domain plus the stored authorize path, or plus AUTHORIZE_PATH
        // when none is stored.
        StringBuilder sb = new StringBuilder(getOidcDomain()).append(path);
        return sb.toString();
    }

    public static String getRequestUrlForToken(Context mContext) {

        StringBuilder urlBuilder = new StringBuilder("");

        // The token URL uses the same domain-then-path order as the other OIDC endpoints.
        urlBuilder.append(getOidcDomain());

        String token_path = getTokenPath(mContext);
        if(TextUtils.isEmpty(token_path))
        {
            //no token path stored from the config,
            //hence taking the default path.
            token_path = TOKEN_PATH;
        }
        urlBuilder.append(token_path);

        return urlBuilder.toString();
    }

    public static String getRequestUrlForSnap(Context mContext) {

        StringBuilder urlBuilder = new StringBuilder("");

        // The Snap URL is the environment's Snap domain with nothing appended.
        String domain = getRequestDomainForSnap();

        urlBuilder.append(domain);

        return urlBuilder.toString();
    }

    /**
     * The logout, authorize, token and JWKS builders all use this method, so changing an OIDC
     * domain here moves all four endpoints together. DEV, PREPROD, CT, ST and IT have their own
     * branches; any other environment gets OIDC_DOMAIN_PROD.
     */
    public static String getOidcDomain() {
        String oidcDomain = "";

        if (HaloXCommonCore.xEnv.equals(XEnv.DEV)) {
            oidcDomain = OIDC_DOMAIN_DEV;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.PREPROD)) {
            oidcDomain = OIDC_DOMAIN_PREPROD;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.CT)) {
            oidcDomain = OIDC_DOMAIN_CT;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.ST)) {
            oidcDomain = OIDC_DOMAIN_ST;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.IT)) {
            oidcDomain = OIDC_DOMAIN_IT;

        } else {
            oidcDomain = OIDC_DOMAIN_PROD;
        }

        // The override is applied after the domain is selected, so halox.host takes precedence in
        // every environment.
        return host(oidcDomain);
    }

    public static String getSMSDomain() {
        String smsDomain = "";

        // Only PROD has a branch; other environments keep the initial value, which host() returns
        // unchanged unless halox.host is set.
        if (HaloXCommonCore.xEnv.equals(XEnv.PROD)) {
            smsDomain = SMS_DOMAIN_PROD;
        }

        return host(smsDomain);
    }

    private static String getRequestDomainForSnap() {
        String snapDomain = "";

        if (HaloXCommonCore.xEnv.equals(XEnv.CT)) {
            snapDomain = SNAP_DOMAIN_CT;

        } else {
            snapDomain = SNAP_DOMAIN_PROD;
        }

        return host(snapDomain);
    }



    public static String getRequestUrlForErrorLogging(Context mContext) {

        StringBuilder urlBuilder = new StringBuilder("");

        // A non-empty stored client-logging path replaces CLIENT_LOGGING_PATH.
        String clientLoggingPath = getClientLoggingPath(mContext);
        if (TextUtils.isEmpty(clientLoggingPath))
        {
            //no client logging path stored from the config,
            //hence taking the default path.
            clientLoggingPath = CLIENT_LOGGING_PATH;
        }

        // This shares the CHCLM domain selection with getRequestUrlForConfig, so log and config
        // requests always go to the same host.
        String domain = getRequestDomainForCHCLM();

        urlBuilder.append(domain);
        urlBuilder.append(clientLoggingPath);
        return urlBuilder.toString();
    }


    // CHCLM domain for the config and client logging requests; PREPROD uses the production domain
    private static String getRequestDomainForCHCLM() {
        String chclmDomain = "";

        // DEV, IT, ST and CT have their own branches; the else branch covers PREPROD, PROD and any
        // other value.
        if (HaloXCommonCore.xEnv.equals(XEnv.DEV)) {
            chclmDomain = CHCLM_DOMAIN_DEV;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.IT)) {
            chclmDomain = CHCLM_DOMAIN_IT;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.ST)) {
            chclmDomain = CHCLM_DOMAIN_ST;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.CT)) {
            chclmDomain = CHCLM_DOMAIN_CT;

        } else {
            chclmDomain = CHCLM_DOMAIN_PROD;
        }

        return host(chclmDomain);
    }


    /**
     * Only getRequestUrlForSSAFControllerData uses this domain.
     */
    private static String getRequestDomainForEsbAuth() {
        String ssafDomain = "";

        // CT, PREPROD and IT get their own SSAF domains; DEV, ST and any other value fall through
        // to production.
        if (HaloXCommonCore.xEnv.equals(XEnv.CT)) {
            ssafDomain = SSAF_DOMAIN_CT;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.PREPROD)) {
            ssafDomain = SSAF_DOMAIN_PREPROD;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.IT)) {
            ssafDomain = SSAF_DOMAIN_IT;

        } else {
            ssafDomain = SSAF_DOMAIN_PROD;
        }


        return host(ssafDomain);
    }


    public static String getRequestUrlForJwksPublicKey(Context mContext) {

        StringBuilder urlBuilder = new StringBuilder("");

        // An absent or empty stored JWKS path selects JWKS_PUBLIC_KEY_PATH.
        String jwks_public_key_path = getJwksPublicKeyPath(mContext);

        if (TextUtils.isEmpty(jwks_public_key_path)) {
            //no jwks public key path stored from the config,
            //hence taking the default path.
            jwks_public_key_path = JWKS_PUBLIC_KEY_PATH;

        }
        urlBuilder.append(getOidcDomain());
        urlBuilder.append(jwks_public_key_path);
        return urlBuilder.toString();
    }


    public static String getRequestUrlForConfig(Context mContext) {
        StringBuilder urlBuilder = new StringBuilder("");


        String domain = getRequestDomainForCHCLM();
        String configPath;

        // A non-empty stored config path wins. For example, in CT with nothing stored, the URL is
        // the CT CHCLM domain plus /hclm/v1/GetClientConfig, or halox.host plus that path when the
        // property is set.
        String path = getConfigPath(mContext);
        if (TextUtils.isEmpty(path)) {
            configPath = CONFIG_PATH;
        } else {
            configPath = path;
        }
        urlBuilder.append(domain);
        urlBuilder.append(configPath);


        return urlBuilder.toString();
    }

    public static String getRequestUrlForSSAFControllerData(Context mContext) {
        StringBuilder urlBuilder = new StringBuilder("");

        String domain = getRequestDomainForEsbAuth();
        String ssafControllerDataPath;

        // A non-empty stored SSAF controller-data path wins; otherwise SSAF_PATH is used.
        String path = getSSAFControllerDataPath(mContext);
        if (TextUtils.isEmpty(path)) {
            ssafControllerDataPath = SSAF_PATH;
        } else {
            ssafControllerDataPath = path;
        }


        urlBuilder.append(domain);
        urlBuilder.append(ssafControllerDataPath);

        return urlBuilder.toString();

    }


    public static String getRequestUrlForTrustTokenStatePath(Context mContext) {

        StringBuilder urlBuilder = new StringBuilder("");
        String domain = "";
        String chtusPath;

        // Trust-token requests use their own set of domains rather than the CHCLM or OIDC ones.
        domain = getRequestDomainForTrustToken();
        // A non-empty stored trust-token-state path wins; otherwise HTUS_STATE_PATH is used.
        String path = getTrustTokenStatePath(mContext);
        if (TextUtils.isEmpty(path)) {
            chtusPath = HTUS_STATE_PATH;
        } else {
            chtusPath = path;
        }

        urlBuilder.append(domain);
        urlBuilder.append(chtusPath);


        return urlBuilder.toString();

    }

    private static String getRequestDomainForTrustToken() {

        String chtusDomain = "";

        // CT, PREPROD, IT, DEV and ST each have their own branch; only values outside these reach
        // CHTUS_DOMAIN_PROD.
        if (HaloXCommonCore.xEnv.equals(XEnv.CT)) {
            chtusDomain = CHTUS_DOMAIN_CT;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.PREPROD)) {
            chtusDomain = CHTUS_DOMAIN_PREPROD;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.IT)) {
            chtusDomain = CHTUS_DOMAIN_IT;

        }  else if (HaloXCommonCore.xEnv.equals(XEnv.DEV)) {
            chtusDomain = CHTUS_DOMAIN_DEV;

        } else if (HaloXCommonCore.xEnv.equals(XEnv.ST)) {
            chtusDomain = CHTUS_DOMAIN_ST;
        }

        else {
            chtusDomain = CHTUS_DOMAIN_PROD;

        }

        return host(chtusDomain);
    }



    /**
     * The flag lives in the same preferences file as the endpoint paths, but
     * parsePathsFromConfigJSON never writes this key, so parsing a config leaves the flag as it
     * was.
     */
    public static void setErrorLoggingFlag(Context context, boolean isFlagSet) {
        SharedPreferences pref = context.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(error_logging_flag, isFlagSet);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isErrorLoggingEnabled in this process sees the new value immediately.
        editor.apply();
    }

    //  Default request paths

    private static final String REVOKE_PATH = "/mga/sps/oauth/oauth20/revoke";
    /**
     * These are the fallbacks each builder uses when its stored path is absent or empty. They
     * begin with a slash because they are appended straight after a domain.
     */
    private static final String JWKS_PUBLIC_KEY_PATH = "/mga/sps/oauth/oauth20/jwks/Consumer_Native_Public_Definition";
    private static final String AUTHORIZE_PATH = "/mga/sps/authsvc";
    private static final String TOKEN_PATH = "/mga/sps/oauth/oauth20/token";
    private static final String SSO_PATH = "/IAMAPI/V1/getAuthorizedUsers";
    private static final String CONFIG_PATH = "/hclm/v1/GetClientConfig";
    private static final String SERVICE_INFO_PATH = "/IAMAPI/V1/UserServiceInfo";
    private static final String SSAF_PATH = "/ssaf/ssafc/v1/controllerdata";
    private static final String CLIENT_LOGGING_PATH = "/hclm/v1/CommonSaveClientLog";


    //chtus/htus API paths
    private static final String HTUS_STATE_PATH = "/htus/v1/htState";




    public static final String end_point = "end_point";
    private static final String token = "token";
    private static final String authorize = "authorize";
    private static final String revoke = "revoke";
    private static final String get_authorized_users = "get_authorized_users";
    private static final String get_client_config = "get_client_config";
    private static final String client_logging = "client_logging";
    private static final String ssaf_controller_data = "ssaf_controller_data";
    private static final String trust_token_state = "trust_token_state";
    private static final String jwks_public_key = "jwks_public_key";
    private static final String error_logging_flag = "error_logging_flag";


    // Shared preference keys of the stored paths

    private static final String authorize_path = "authorize_path";

    /**
     * parsePathsFromConfigJSON stores each path under these keys and the matching getter reads it
     * back. Renaming a key makes values already saved on a device unreachable, so its builder
     * falls back to the default until the next config is parsed.
     */
    private static final String get_authorized_users_path = "get_authorized_users_path";

    private static final String get_client_config_path = "get_client_config_path";

    private static final String get_client_logging_path = "get_client_logging_path";

    private static final String ssaf_controller_data_path = "ssaf_controller_data_path";

    private static final String trust_token_state_path = "trust_token_state_path";

    private static final String jwks_public_key_path = "jwks_public_key_path";

    private static final String token_path = "token_path";

    private static final String revoke_path = "revoke_path";



    /**
     * Each getter reads one key from ENDPOINT_PATHS_PREFS with an empty default, so a path never
     * saved comes back empty and the builder substitutes its default.
     */
    public static String getRevokePath(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        return pref.getString(revoke_path, "");
    }

    public static String getAuthorizePath(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(authorize_path, "");
    }
    public static String getTokenPath(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        return pref.getString(token_path, "");
    }
    public static String getAuthorizedUsersPath(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        return pref.getString(get_authorized_users_path, "");
    }


    public static String getJwksPublicKeyPath(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        return pref.getString(jwks_public_key_path, "");
    }


    public static String getConfigPath(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        return pref.getString(get_client_config_path, "");
    }

    public static String getSSAFControllerDataPath(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        return pref.getString(ssaf_controller_data_path, "");
    }

    public static String getTrustTokenStatePath(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        return pref.getString(trust_token_state_path, "");
    }

    public static String getClientLoggingPath(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        return pref.getString(get_client_logging_path, "");
    }


    /**
     * This returns false until setErrorLoggingFlag(context, true) has been called, so error
     * logging is off by default.
     */
    public static boolean isErrorLoggingEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(error_logging_flag, false);
    }


    /**
     * Null input leaves the stored paths untouched.
     */
    public static void parsePathsFromConfigJSON(JSONObject jsonObject, Context mContext)
    {
        if (jsonObject != null)
        {
            try {

                // optString returns an empty string for an absent key, so a config that lacks a
                // key still overwrites that stored path with empty, and the endpoint reverts to
                // its default. Non-string values are stored in their string form.
                String token = jsonObject.optString("token");
                String authorize = jsonObject.optString("authorize");
                String revoke = jsonObject.optString("revoke");
                String get_authorized_users = jsonObject.optString("get_authorized_users");
                String get_client_config = jsonObject.optString("get_client_config");
                // The JSON key is client_logging, but its value is saved under
                // get_client_logging_path.
                String get_client_logging = jsonObject.optString("client_logging");
                String ssaf_controller_data = jsonObject.optString("ssaf_controller_data");
                String trust_token_state = jsonObject.optString("trust_token_state");
                String jwks_public_key = jsonObject.optString("jwks_public_key");

                // All nine paths go into one editor and one apply(), so readers in this process
                // see the whole new set at once rather than a mix of old and new paths.
                SharedPreferences pref = mContext.getSharedPreferences(ENDPOINT_PATHS_PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                editor.putString(token_path, token);
                editor.putString(authorize_path, authorize);
                editor.putString(revoke_path, revoke);
                editor.putString(get_authorized_users_path, get_authorized_users);
                editor.putString(get_client_config_path, get_client_config);
                editor.putString(get_client_logging_path, get_client_logging);
                editor.putString(ssaf_controller_data_path, ssaf_controller_data);
                editor.putString(trust_token_state_path, trust_token_state);
                editor.putString(jwks_public_key_path, jwks_public_key);
                editor.apply();
            } catch (Exception e) {

            }
        }
    }




}
