/*
 * Runs device authentication by first getting a SIM-based token, EAP-AKA or SNAP, and then sending
 * it to the authorize endpoint. performAuth picks the path: a cached EAP token, a fresh EAP
 * request handled by AuthFailureHandler, or retrieveSnapToken. A successful SNAP request does not
 * authorize directly; the flow expects a 205.51 error and then waits for a push. Configuration and
 * the result listener are held in static fields set by the constructor, so the latest constructed
 * instance configures every later static call. Results and server transaction ids are written to
 * VariableKeeper and reported through AuthResultListener.
 */
package com.att.astb.lib.authentication;

import android.os.Build;
import android.text.TextUtils;

import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.jwt.ValidationResult;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.DeviceMetadataUtil;
import com.att.astb.lib.util.EapAkaTokenCache;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.HaloCHotUpdate.utils.RemoteConfigLoader;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.DeviceAuthsvcRequestBean;
import com.att.halox.common.beans.SnapApiRequestBean;
import com.att.halox.common.conf.EapAkaSIM;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;
import com.att.halox.common.core.AuthsvcRequestListener;
import com.att.halox.common.utils.HaloXUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * This handles obtaining an EAP or SNAP token for device authentication and then performs an authorize call using that token
 */
public final class DeviceAuthManager {

    /**
     * Identifies which token type was used. It is passed through to listeners and selects the
     * failure event id.
     */
    public enum AuthProtocol {
        EAP("EAP"),
        SNAP("SNAP");

        private String label;

        AuthProtocol(String label) {
            this.label = label;
        }
    }

    /**
     * Shared static callback; every outcome of EAP, SNAP and authorize is delivered here.
     */
    public static AuthResultListener listener;
    /**
     * Enabled methods. EAP_AUTH takes priority over SNAP whenever both are present.
     */
    public static Set<AuthenticationMethod> authMethods;
    public static String clientId = "";
    public static String redirectUri = "";
    /**
     * Used to build extra request headers for the authorize and SNAP calls.
     */
    public static ShapeSecurity shapeSecurity;

    /**
     * Overwrites the static configuration, so any flow still running on a previous instance will
     * report to the new listener.
     */
    public DeviceAuthManager(AuthResultListener authListener, Set<AuthenticationMethod> authMethods, String clientId, String redirectUri, ShapeSecurity shapeSecurity) {
        DeviceAuthManager.listener = authListener;
        DeviceAuthManager.authMethods = authMethods;
        DeviceAuthManager.clientId = clientId;
        DeviceAuthManager.redirectUri = redirectUri;
        DeviceAuthManager.shapeSecurity = shapeSecurity;
    }

    public void performAuth() {
        // The protocol reported on early failure is EAP if EAP_AUTH is enabled, otherwise SNAP.
        // For example, with only SNAP enabled and no carrier SIM, onFailed receives SNAP.
        AuthProtocol authProtocol = DeviceAuthManager.AuthProtocol.EAP;
        String noAuthOptions = "";

        if (!DeviceAuthManager.authMethods.contains(AuthenticationMethod.EAP_AUTH))
            authProtocol = DeviceAuthManager.AuthProtocol.SNAP;

        // A carrier SIM card must be present in order to use EAP or SNAP
        if (SystemUtil.isAttSimCard()) {
            if (DeviceAuthManager.authMethods.contains(AuthenticationMethod.EAP_AUTH)) {
                LogUtil.LogMe("Device auth: attempt to retrieve EAP token");
                // A cached token avoids a network round trip. Its freshness is left to
                // EapAkaTokenCache.
                if (EapAkaTokenCache.getCachedAkaToken() != null) {
                    LogUtil.LogMe("Device auth: EAP token available from cache. Invoke device auth with EAP token");
                    invokeDeviceAuth(EapAkaTokenCache.getCachedAkaToken(), AuthProtocol.EAP, shapeSecurity);
                } else {
                    // Asynchronous; the result arrives in AuthFailureHandler, which either
                    // authorizes or falls back to SNAP.
                    SdkLoginInitializer.oAuthContext.loadEapAkaToken(SdkLoginInitializer.appContext, new AuthFailureHandler(this), EapAkaSIM.SIM_PROD, null, null,
                            RemoteConfigLoader.loadHSIMPackagesList(SdkLoginInitializer.appContext), 0);
                }
            } else if (DeviceAuthManager.authMethods.contains(AuthenticationMethod.SNAP) && HaloXUtils.isSIMReady(SdkLoginInitializer.appContext)) {
                // SNAP is used only when EAP_AUTH is not enabled and the SIM reports ready.
                retrieveSnapToken();
            } else
                noAuthOptions = "Device auth: no options available for performing device auth";
        } else
            noAuthOptions = "Device auth: Contoso SIM not detected - device auth will not be invoked";

        // A non-empty message marks that no token path was started, so failure must be reported
        // here. Otherwise the callbacks report it.
        if (!TextUtils.isEmpty(noAuthOptions)) {
            LogUtil.LogMe(noAuthOptions);
            DeviceAuthManager.listener.onFailed(null, null, null, authProtocol);
        }
    }

    /**
     * Builds an authorize request carrying the token and sends it. The id token in the response is
     * validated against the locally generated nonce and state before success is reported.
     */
    public static void invokeDeviceAuth(String eapOrSnapToken, AuthProtocol authProtocol, ShapeSecurity shapeSecurity) {
        ResponseType[] responseTypeArr = new ResponseType[]{ResponseType.ResponseType_CODE, ResponseType.ResponseType_ID_TOKEN,
                ResponseType.ResponseType_TOKEN
        };
        ScopeItem[] scopeArr = new ScopeItem[]{ScopeItem.ScopeItem_openid,
                ScopeItem.ScopeItem_profile,
                ScopeItem.ScopeItem_email
        };
        // nonce and state are captured by the callback below and must match the values echoed in
        // the id token and response.
        String nonce = SystemUtil.generateShortRandomString();
        String state = SystemUtil.generateShortRandomString();
        DeviceAuthsvcRequestBean deviceAuthsvcBean = new DeviceAuthsvcRequestBean("fragment", null, null,
                Build.MANUFACTURER,
                Build.MODEL,
                DeviceMetadataUtil.getDeviceType(),
                DeviceMetadataUtil.getDeviceIdentifier(),
                "Android",
                DeviceMetadataUtil.getOsVersion(),
                DeviceMetadataUtil.getPushToken(),
                IntentConstants.mkUUId,
                "1.0.086",
                "1.0.086",
                SystemUtil.getCcLanguage(),
                responseTypeArr, DeviceAuthManager.clientId, DeviceAuthManager.redirectUri,
                scopeArr, state, nonce, "", "");

        // An EAP token goes in its own request field. A SNAP token is sent as the extra POST
        // parameter haloAuthNToken.
        if (authProtocol == AuthProtocol.EAP) {
            LogUtil.LogMe("Device auth: invoke device auth with EAP token");
            deviceAuthsvcBean.setEapToken(eapOrSnapToken);
        } else {
            LogUtil.LogMe("Device auth: invoke device auth with SNAP token");
            HashMap<String, String> extraHttpPostParam = new HashMap<>();
            extraHttpPostParam.put("haloAuthNToken", eapOrSnapToken);
            deviceAuthsvcBean.buildExtraHttpPostDataParameters(extraHttpPostParam);
        }

        // Attaches a transaction id only when an earlier step produced one, so related requests
        // share it.
        if (!TextUtils.isEmpty(VariableKeeper.trId))
            SystemUtil.addTrIdToRequest(deviceAuthsvcBean);

        deviceAuthsvcBean.setRequestUrl(EndpointsManager.getRequestUrlForAuthorize(SdkLoginInitializer.appContext));
        SdkLoginInitializer.oAuthContext.EapAkaDeviceAuthentication(SdkLoginInitializer.appContext, deviceAuthsvcBean, new AuthsvcRequestListener() {

            @Override
            public void onSuccess(AuthsvcResponse responseBean) {
                // Validation checks the id token against this request's nonce and state, the state
                // returned in the response, and clientId.
                ValidationResult result = JwtValidator.validateIdToken(responseBean.getId_token(), nonce, "", state,
                        responseBean.getState(), clientId);
                if (result.valid) {
                    LogUtil.LogMe("Device auth: onSuccess for deviceAuth");

                    // The decoded id token payload supplies the phone number id, progress token
                    // and trid. Missing claims become empty strings.
                    JSONObject jsonObj = SystemUtil.decodeJwtPayload(responseBean.getId_token());
                    VariableKeeper.ctnFromDeviceAuthResponse = jsonObj.optString("ctn_id", "");
                    VariableKeeper.authProgressToken = jsonObj.optString("auth_progress_token", "");
                    // trId is replaced even when the claim is absent, so it can become empty after
                    // success.
                    VariableKeeper.trId = jsonObj.optString("trid","");
                    listener.onSuccess(responseBean, jsonObj, authProtocol);

                } else {
                    // A validation failure is reported like a server error, so listeners handle
                    // both the same way.
                    AuthsvcError authSvcError = new AuthsvcError(clientId, state, "", result.errorCode, result.errorMessage, null);
                    // Builds JSON in the same error_description/error shape that server errors
                    // use. If the message breaks JSON syntax, the catch leaves an empty object.
                    String fakeErrorMsg = "{\"error_description\":\"" + result.errorMessage + "\",\"error\":\"" + result.errorCode + "\"}";
                    JSONObject fakeJson = new JSONObject();
                    try {
                        fakeJson = new JSONObject(fakeErrorMsg);
                    } catch (Exception e) {
                        // do nothing
                    }

                    // result.errorMessage is passed as the unique code, so listeners see the
                    // validation reason.
                    listener.onFailed(authSvcError, fakeJson, result.errorMessage, authProtocol);
                }
            }

            @Override
            public void onFailed(AuthsvcError error) {
                String uniqueCode = "";
                String errorSource = "";
                String userId = "";
                JSONObject jsonObj = null;
                try {
                    // The server error description is expected to be JSON. If parsing fails,
                    // jsonObj stays null and all derived codes stay empty.
                    jsonObj = new JSONObject(error.getError_description());
                    VariableKeeper.ctnFromDeviceAuthResponse = jsonObj.optString("ctn_id", "");
                    VariableKeeper.authProgressToken = jsonObj.optString("auth_progress_token", "");
                    VariableKeeper.trId = jsonObj.optString("trid", "");
                    uniqueCode = jsonObj.optString("error_description");
                    errorSource = jsonObj.optString("error");
                    userId = SystemUtil.getUserIdFromJson(jsonObj);
                } catch (Exception e) {
                    // do nothing
                }

                // If there is no trid, generate one
                if (TextUtils.isEmpty(VariableKeeper.trId)) {
                    // Guarantees a transaction id for the error log below, even when the response
                    // had none.
                    VariableKeeper.trId = SystemUtil.generateRandomString();
                }

                // Get the header info if exists
                if (error != null && error.getHttpResponseHeader() != null) {
                    // Cleared first so a stale value from an earlier failure is not reused when
                    // the header is absent.
                    VariableKeeper.iam_on = "";
                    if (error.getHttpResponseHeader().containsKey("iam_on")) {
                        VariableKeeper.iam_on = error.getHttpResponseHeader().get("iam_on");
                    }
                }

                LogUtil.LogMe("Device auth: onFailed for deviceAuth - " + uniqueCode);
                // The listener is told before the error log is sent, so the log send does not
                // delay the UI flow.
                listener.onFailed(error, jsonObj, uniqueCode, authProtocol);
                // Selects the failure event id from the protocol. For example, a SNAP authorize
                // failure logs SNAP_AUTH_FAILURE.
                String eventId = authProtocol.equals(AuthProtocol.EAP) ? "EAP_AUTH_FAILURE" : "SNAP_AUTH_FAILURE";
                ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, eventId, userId, uniqueCode, errorSource, "SDK_FAILURE");
            }
        }, SystemUtil.buildShapeHeaders(shapeSecurity));
    }

    /**
     * Requests a SNAP token. The expected result is a failure containing 205.51, after which the
     * flow waits for a push notification, so neither callback calls invokeDeviceAuth. Every other
     * outcome is reported to the listener as a SNAP failure.
     */
    public static void retrieveSnapToken() {
        LogUtil.LogMe("Device auth: attempt to retrieve SNAP token");
        ResponseType[] responseTypeArr = new ResponseType[]{ResponseType.ResponseType_CODE, ResponseType.ResponseType_ID_TOKEN,
                ResponseType.ResponseType_TOKEN
        };
        ScopeItem[] scopeItemArr = new ScopeItem[]{ScopeItem.ScopeItem_openid,
                ScopeItem.ScopeItem_profile,
                ScopeItem.ScopeItem_email
        };

        // This authorize request uses fixed random state and nonce values that are not kept, so
        // nothing later checks them.
        DeviceAuthsvcRequestBean deviceAuthsvcRequestBean = new DeviceAuthsvcRequestBean("","",null,
                Build.MANUFACTURER,
                Build.MODEL,
                DeviceMetadataUtil.getDeviceType(),
                DeviceMetadataUtil.getDeviceIdentifier(),
                "Android",
                DeviceMetadataUtil.getOsVersion(),
                DeviceMetadataUtil.getPushToken(),
                IntentConstants.mkUUId,
                "1.0.086",
                "1.0.086",
                SystemUtil.getCcLanguage(),
                responseTypeArr,DeviceAuthManager.clientId, DeviceAuthManager.redirectUri,
                scopeItemArr, SystemUtil.generateShortRandomString(),
                SystemUtil.generateShortRandomString(), "", ""
        );
        deviceAuthsvcRequestBean.setRequestUrl(EndpointsManager.getRequestUrlForAuthorize(SdkLoginInitializer.appContext));

        if (!TextUtils.isEmpty(VariableKeeper.trId))
            SystemUtil.addTrIdToRequest(deviceAuthsvcRequestBean);

        // The SNAP request is sent together with the authorize request, at its own endpoint.
        SnapApiRequestBean snapApiRequestBean =
                new SnapApiRequestBean("identity",
                        1,
                        "https://client.redirect.example",
                        "https://client.redirect.example",
                        SystemUtil.generateShortRandomString());
        snapApiRequestBean.setRequestUrl(EndpointsManager.getRequestUrlForSnap(SdkLoginInitializer.appContext));

        SdkLoginInitializer.oAuthContext.getSnapToken(SdkLoginInitializer.appContext, deviceAuthsvcRequestBean, snapApiRequestBean,
                new AuthsvcRequestListener() {
                    @Override
                    public void onSuccess(AuthsvcResponse responseBean) {
                        // The 205.51 error is EXPECTED for SNAP in this call, so getting a Success response here is unexpected
                        LogUtil.LogMe("Device auth: unexpected response for getSnapToken - 205.51 was not returned, so push will not be sent");

                        // A success here still counts as failure. Only the trid claim from any id
                        // token is kept for logging.
                        String trId = "";
                        if (responseBean != null && responseBean.getId_token() != null) {
                            JSONObject jsonObj = SystemUtil.decodeJwtPayload(responseBean.getId_token());
                            trId = jsonObj.optString("trid", "");
                            VariableKeeper.trId = trId;
                        }

                        if (TextUtils.isEmpty(VariableKeeper.trId))
                            VariableKeeper.trId = SystemUtil.generateRandomString();

                        listener.onFailed(null, null, null, DeviceAuthManager.AuthProtocol.SNAP);
                    }

                    @Override
                    public void onFailed(AuthsvcError error) {
                        String errorDescription;
                        String errorMsg = "SNAP failed";
                        boolean isAuthenticated = false;

                        // A missing error or empty description falls to the generic "SNAP failed"
                        // text and counts as a failure.
                        if (error != null && !TextUtils.isEmpty(error.getError_description())) {
                            errorDescription = error.getError_description();
                            // Any description containing 205.51 counts as the expected outcome, so
                            // no failure is reported.
                            if (errorDescription.contains("205.51")) {
                                isAuthenticated = true;
                            }
                        } else
                            errorDescription = errorMsg;

                        if (isAuthenticated) {
                            LogUtil.LogMe("Device auth: error code 205.51 returned from getSnapToken, so waiting for receipt of push notification");
                        } else {
                            LogUtil.LogMe("Device auth: " + errorDescription);
                            // Failure is reported before the logging steps, so the log contents do
                            // not affect the listener.
                            listener.onFailed(null, null, null, DeviceAuthManager.AuthProtocol.SNAP);

                            String errDesc = "";
                            String trId = "";
                            try {
                                // Parses the description as JSON for the log. For a plain-text
                                // description, errDesc stays empty and trId is unchanged.
                                JSONObject errorJson = new JSONObject(error.getError_description());
                                errDesc = errorJson.optString("error_description");
                                trId = errorJson.optString("trid", "");
                                VariableKeeper.trId = trId;
                            } catch (Exception e) {
                                // do nothing
                            }

                            // If there is no trid, generate one
                            if (TextUtils.isEmpty(VariableKeeper.trId)) {
                                VariableKeeper.trId = SystemUtil.generateRandomString();
                            }

                            // Get the header info if exists
                            if (error != null && error.getHttpResponseHeader() != null) {
                                // Cleared before reading so only this response's header value is
                                // logged.
                                VariableKeeper.iam_on = "";
                                if (error.getHttpResponseHeader().containsKey("iam_on")) {
                                    VariableKeeper.iam_on = error.getHttpResponseHeader().get("iam_on");
                                }
                            }

                            String eventId = "SNAP_AUTH_FAILURE";
                            // The raw description goes in the log's error field. It is empty when
                            // there is no error object.
                            ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, eventId, "", errDesc, error != null ? error.getError_description() : "", "SDK_FAILURE");
                        }
                    }
                }, SystemUtil.buildShapeHeaders(shapeSecurity));
    }
}
