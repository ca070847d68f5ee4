/*
 * Sends a refresh token as a JSON POST body and turns the redirect that comes back into a single
 * success or failure for authsvcListener. The overrides supply request headers (applyParams), the
 * body (buildBody) and timeouts. applyHeaders copies the response headers into the shared
 * responseHeaders map, which is attached to what gets reported. The response handler checks the
 * code, requires a Location that starts with the redirect URI, and parses that Location's
 * parameters. It maps them first onto an AuthsvcError and then, if no error is present, onto an
 * AuthsvcResponse.
 */
package com.att.astb.lib.util;

import android.util.Log;

import com.att.astb.lib.constants.Constants;
import com.att.astb.lib.services.AuthsvcMigrationListener;
import com.att.halox.common.base.BaseResponseCodeHandler;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.core.AuthsvcRequestListener;
import com.dorrira.MyDroidLib.util.json.DroidJsonHandler;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges a refresh token through a JSON POST body. The outcome is read from the redirect
 * Location header, not the response body, and is reported to authsvcListener.
 */
public final class TokenAuthRequest extends com.dalvarel.YesHttp.core.JsonRequest {

    /**
     * Returned by getResponseCodeHandler(). As an inner class it reads requestBean, responseHeaders and authsvcListener of
     * the enclosing request.
     */
    public final TokenResponseHandler responseCodeHandler = new TokenResponseHandler();
    /**
     * Declared as the general listener interface, though the constructor receives an
     * AuthsvcMigrationListener; it is null-checked before every call.
     */
    public final AuthsvcRequestListener authsvcListener;
    /**
     * Supplies the client_id and state for each error built here, the redirect URI that the
     * Location must match, and the optional device and mk fields of the JSON body.
     */
    public final AaidPwdAuthsvcRequestBean requestBean;
    /**
     * Filled by applyHeaders and attached to every AuthsvcError and to the success response. The launcher
     * passes the same map to the success and error listeners.
     */
    public final Map responseHeaders;
    /**
     * Sent only in the JSON body built by buildBody; the URL built by the launcher carries no
     * token.
     */
    public final String refreshToken;
    /**
     * Copied into the outgoing headers by applyParams, where each value is cast to String, so
     * every value in this map must be a String.
     */
    public final Map requestHeaders;

    /**
     * The maps are stored by reference, so headers that applyHeaders writes later are seen by the
     * listeners that were given the same map.
     */
    public TokenAuthRequest(String url,
                            AaidPwdSuccessListener successListener,
                            AaidPwdErrorListener errorListener,
                            com.dalvarel.YesHttp.core.Request2.RequestListener yeslog,
                            AuthsvcMigrationListener authsvcListener,
                            AaidPwdAuthsvcRequestBean requestBean,
                            HashMap responseHeaders,  String refreshToken, Map requestHeaders) {
        super(url, successListener, errorListener, yeslog, (short) 2);
        this.authsvcListener = authsvcListener;
        this.requestBean = requestBean;
        this.responseHeaders = responseHeaders;
        this.refreshToken = refreshToken;
        this.requestHeaders = requestHeaders;
    }
    /**
     * Every path reports at most once, through onFailed or onSuccess. When authsvcListener is null,
     * failures and successes are dropped silently.
     */
    private final class TokenResponseHandler extends BaseResponseCodeHandler {

        /**
         * The checks run in a fixed order (code, Location, parameters, error fields, success
         * fields), and the first failing check reports once and returns.
         */
        @Override
        public final void onResponseCode(URLConnection mConnection, final int mResponseCode){

            Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" responseCode: "+ mResponseCode);

            // The code is passed as a decimal string, so 302 becomes "302"; a rejected code is
            // reported with that same string as the error code.
            if (!this.allowedCode(""+mResponseCode)){  /// note , actually if the code is 302 you will not come inside
                if (authsvcListener == null) return;
                AuthsvcError error =  new AuthsvcError(requestBean.getClient_id(), requestBean.getState(),
                        "backend error" ,
                        "backend is responding with responseCode:" + mResponseCode,
                        mResponseCode + "", responseHeaders);
                authsvcListener.onFailed(error);
                return;
            }

            // Only this header is read to decide the outcome; the response body is not parsed
            // here.
            String redirectLocation = mConnection.getHeaderField("Location");

            Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" the location on http 302 is present: " + (redirectLocation != null));

            //check for the redirect_uri, if it does not exist or mismatched, then there is an error
            if (redirectLocation==null || !redirectLocation.startsWith(requestBean.getRedirect_uri())) {
                Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" the "+mResponseCode+" location is null or not start with Redirect_uri ");
                if (authsvcListener == null) return;
                AuthsvcError error = new AuthsvcError(requestBean.getClient_id(), requestBean.getState(),
                        "backend error",
                        " location is null or not start with Redirect_uri ",
                        mResponseCode + "", responseHeaders);
                authsvcListener.onFailed(error);
                return;
            }
            if (redirectLocation.startsWith(requestBean.getRedirect_uri()+"#")){
                redirectLocation = redirectLocation.replace((requestBean.getRedirect_uri()+"#"),"");
            }
            //if there is no parameters after that, then there is an error
            Map parameters = com.dalvarel.itool.TextUtils2.parseQueryString(redirectLocation);
            // A null result from the parser counts as having no parameters and is reported as a
            // failure.
            if (parameters == null) {
                Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" empty parameters in Redirect_uri..");
                if (authsvcListener == null) return;
                AuthsvcError error = new AuthsvcError(requestBean.getClient_id(),requestBean.getState(),
                        "backend error" ,
                        "empty parameters in Redirect_uri..",
                        mResponseCode + "", responseHeaders);
                authsvcListener.onFailed(error);
                return;
            }

            Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" the size of parameters in Redirect_uri:"+parameters.size());
            // Only the keys are logged; parameter values are never written to the log.
            Iterator it = parameters.keySet().iterator();
            while (it.hasNext()){
                String key = (String)it.next();
                Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" parameter key: "+key);
            }

            // The parameters are read into an error object first; its error and error_description
            // fields then decide between failure and success.
            AuthsvcError authsvcError = new AuthsvcError();

            //set the full location Url to the error in authsvcError in case it is useful
            authsvcError.setFullFailedResponse(redirectLocation);
            try {
                // Each of the three exceptions from ReadMap produces a new AuthsvcError that
                // carries the exception message as its description and replaces the partly filled
                // one.
                DroidJsonHandler.ReadMap(authsvcError, parameters, HaloXCommonCore.logProvider);
                Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" authsvcError:"+authsvcError);
            } catch (JSONException jsonException) {
                Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" JSONException:"+jsonException.getMessage());
                if (authsvcListener == null) return;
                AuthsvcError error = new AuthsvcError(requestBean.getClient_id(), requestBean.getState(), "backend error",  jsonException.getMessage(),
                        mResponseCode + "", responseHeaders);
                authsvcListener.onFailed(error);
                return;
            } catch (IllegalArgumentException aException) {
                Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" .IllegalArgumentException:"+aException.getMessage());
                if (authsvcListener == null) return;
                AuthsvcError error = new AuthsvcError(requestBean.getClient_id(), requestBean.getState(), "backend error",  aException.getMessage(),
                        mResponseCode + "", responseHeaders);
                authsvcListener.onFailed(error);
                return;
            } catch (IllegalAccessException aException) {
                Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" .IllegalAccessException:"+aException.getMessage());
                if (authsvcListener == null) return;
                AuthsvcError error = new AuthsvcError(requestBean.getClient_id(), requestBean.getState(), "backend error",  aException.getMessage(),
                        mResponseCode + "", responseHeaders);
                authsvcListener.onFailed(error);
                return;
            }

            // Either field being present means failure, and the parsed error is passed on as read,
            // without this code adding responseHeaders, unlike the other failure paths.
            if (authsvcError.getError() != null || authsvcError.getError_description() != null) {
                if (authsvcListener != null) authsvcListener.onFailed(authsvcError);
            }else {
                // On success the same parameters are read a second time, this time into the
                // response object.
                AuthsvcResponse authsvcResponse = new AuthsvcResponse();
                //set the full location url to the success response in case it is useful
                authsvcResponse.setFullSuccessResponse(redirectLocation);
                try {
                    DroidJsonHandler.ReadMap(authsvcResponse, parameters, HaloXCommonCore.logProvider);
                    Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" authsvcResponse read from parameters");
                } catch (JSONException jsonException) {
                    Log.d("HaloCHttpProvider", "In "+"tokenAuthenticatorRequest"+" authsvcResponse .JSONException:"+jsonException.getMessage());
                    if (authsvcListener == null) return;
                    AuthsvcError error = new AuthsvcError(requestBean.getClient_id(), requestBean.getState(), "backend error", jsonException.getMessage(),
                            mResponseCode + "", responseHeaders);
                    authsvcListener.onFailed(error);
                    return;
                } catch (IllegalArgumentException aException) {
                    Log.d("HaloCHttpProvider", "In " + "tokenAuthenticatorRequest" + " authsvcResponse .IllegalArgumentException:" + aException.getMessage());
                    if (authsvcListener == null) return;
                    AuthsvcError error = new AuthsvcError(requestBean.getClient_id(), requestBean.getState(), "backend error", aException.getMessage(),
                            mResponseCode + "", responseHeaders);
                    authsvcListener.onFailed(error);
                    return;
                } catch (IllegalAccessException aException) {
                    Log.d("HaloCHttpProvider", "In " + "tokenAuthenticatorRequest" + " authsvcResponse .IllegalAccessException:" + aException.getMessage());
                    if (authsvcListener == null) return;
                    AuthsvcError error = new AuthsvcError(requestBean.getClient_id(), requestBean.getState(), "backend error", aException.getMessage(),
                            mResponseCode + "", responseHeaders);
                    authsvcListener.onFailed(error);
                    return;
                }
                // The headers are set after ReadMap, so the success response carries the map that
                // applyHeaders filled.
                authsvcResponse.setHttpResponseHeader(responseHeaders);
                if (authsvcListener != null) authsvcListener.onSuccess(authsvcResponse);
            }
        }
    }

    // Stores the first value of each response header
    @Override
    public final void applyHeaders(Map<String, List<String>> headerMap) {
        // Only the first value of each header is kept, so values ["a","b"] are stored as "a". The
        // + "" turns a null first value into the text "null", and an existing key is overwritten.
        if (headerMap != null && !headerMap.isEmpty()) {
            Set<String> keys = headerMap.keySet();
            if (keys != null && !keys.isEmpty()) {
                for (String key : keys) {
                    responseHeaders.put(key, (headerMap.get(key).get(0))+"");
                    StringBuilder builder = new StringBuilder();
                    builder.append("Response Header : ").append(key);
                    Log.d("HaloCHttpProvider", builder.toString());
                }
            }
        }
    }

    @Override
    public final void applyParams(HashMap params) {
        // These two are set first, so a caller header with exactly the same name replaces them,
        // while a differently cased name is added beside them.
        params.put("accept", "application/json");
        params.put("Content-Type", "application/json");
        boolean hasAgent = false;
        if(requestHeaders != null && !requestHeaders.isEmpty()) {
            Set<String> keys = requestHeaders.keySet();
            if(keys != null && !keys.isEmpty()) {
                for (String key : keys) {
                    // The match ignores case, so a caller "user-agent" also suppresses the default
                    // added below.
                    if("User-Agent".equalsIgnoreCase(key))
                        hasAgent = true;
                    params.put(key, (String) requestHeaders.get(key));
                }
            }
        }
        if (!hasAgent) {
            try {
                // System.getProperty can return null, and that null is stored as the value; the
                // catch covers exceptions such as a SecurityException.
                params.put("User-Agent", System.getProperty("http.agent"));
            } catch (Exception e) {
                HaloXCommonCore.yeslog.logDebug("User-Agent property cannot be retrieved from System");
            }
        }
    }

    @Override
    public final com.dalvarel.YesHttp.core.ResponseCodeHandler getResponseCodeHandler() {
        // Every call returns the same handler instance, which was created along with the request.
        return this.responseCodeHandler;
    }

    /**
     * Timeout in milliseconds.
     */
    @Override
    public final int getConnectTimeout() {
        // The constant is in seconds. For example, 30 gives 30000 ms. getReadTimeout() returns the same value.
        return Constants.MIGRATION_TIMEOUT.intValue() * 1000;
    }

    /**
     * Timeout in milliseconds.
     */
    @Override
    public final int getReadTimeout() {
        return Constants.MIGRATION_TIMEOUT.intValue() * 1000;
    }

    @Override
    public final String buildBody() {

        JSONObject jsonObject = new JSONObject();
        // A JSONException stops filling at the key that failed, and the body is still returned
        // with the keys added before it.
        try {
            Log.d("HaloCHttpProvider", "tokenAuthenticator - API params");

            // Each optional field is added only when it is non-null, so absent fields are left out
            // rather than sent as null.
            if (this.requestBean.getClient_id() != null) {
                jsonObject.put("clientID", this.requestBean.getClient_id());
            }
            // Put without a null check; org.json drops a key that is put with a null value, so a
            // null token leaves refreshToken out of the body.
            jsonObject.put("refreshToken", this.refreshToken);
            if (this.requestBean.getDeviceMake() != null) {
                jsonObject.put("deviceMake",this.requestBean.getDeviceMake());
            }
            if (this.requestBean.getDeviceModel() != null) {
                jsonObject.put("deviceModel",this.requestBean.getDeviceModel());
            }
            if (this.requestBean.getDeviceType() != null) {
                jsonObject.put("deviceType",this.requestBean.getDeviceType());
            }
            if (this.requestBean.getDeviceIdentifier() != null) {
                jsonObject.put("deviceIdentifier",this.requestBean.getDeviceIdentifier());
            }
            if (this.requestBean.getDeviceOS() != null) {
                jsonObject.put("deviceOS",this.requestBean.getDeviceOS());
            }
            if (this.requestBean.getDeviceOSVersion() != null) {
                jsonObject.put("deviceOSVersion",this.requestBean.getDeviceOSVersion());
            }
            if (this.requestBean.getPushToken() != null) {
                jsonObject.put("pushToken",this.requestBean.getPushToken());
            }
            if (this.requestBean.getMkUUID() != null) {
                jsonObject.put("mkUUID", this.requestBean.getMkUUID());
            }
            if (this.requestBean.getMkVersion() != null) {
                jsonObject.put("mkVersion",this.requestBean.getMkVersion());
            }
            if (this.requestBean.getMkSDKVersion() != null) {
                jsonObject.put("mkSDKVersion", this.requestBean.getMkSDKVersion());
            }
            if (this.requestBean.getMkLanguage() != null) {
                jsonObject.put("mkLanguage",this.requestBean.getMkLanguage());
            }
        } catch (JSONException aException) {
            Log.d("HaloCHttpProvider", "Error: " + aException.getLocalizedMessage());
        }
        // only the keys are logged, the body carries the refresh token
        Log.d("HaloCHttpProvider", "json body keys : " + jsonObject.names());
        // The body is always produced, and it is "{}" when no field was added.
        return jsonObject.toString();
    }

}
