/*
 * Collects the parameters of an authorization request and turns them into a GET URL. Values come
 * in through chaining build* methods, plain setters or the long constructor. BuildUrlByHost() then
 * appends the query part to an endpoint the caller supplies. Only the policy id, response types,
 * client id, redirect URI, scopes, state, response mode, nonce, code challenge fields and
 * extraGetData go into that URL. The device, token, push, mk*, mcc, mnc and userAgent values and
 * extraPostData are only stored and returned through getters. Nothing is validated until
 * BuildUrlByHost() runs.
 */
package com.att.halox.common.beans;


import android.net.Uri;

import com.att.halox.common.conf.CCLanguage;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;
import com.att.halox.common.utils.LogUtils;
import com.dalvarel.itool.TextUtils2;

import java.util.Arrays;
import java.util.Map;

public class BaseRequest {

    /**
     * Not read by BuildUrlByHost(); it only holds what setRequestUrl() stores, and it starts as an
     * empty string rather than null.
     */
    private String requestUrl = "";

    private String PolicyId;
    private ResponseType[] response_types;
    private String client_id;
    private String redirect_uri;
    private ScopeItem[] scopes;
    private String state;
    /**
     * Defaults to fragment, so a request built through the no-argument constructor puts
     * response_mode=fragment in the URL unless it is changed.
     */
    private String response_mode = "fragment";
    private String nonce;
    private String code_challenge;
    private String code_challenge_method;
    private String eapToken;
    private String mspToken;
    private String deviceMake;
    private String deviceModel;
    private String deviceType;
    private String deviceIdentifier;
    private String deviceOS;
    private String deviceOSVersion;
    private String pushToken;
    private String mkUUID;
    private String mkVersion;
    private String mkSDKVersion;
    private CCLanguage mkLanguage;
    private String mcc;
    private String mnc;
    private java.lang.String userAgent;

    /**
     * Both maps are final and created once: the build*Parameters() methods merge into them and the
     * getters hand out these same instances. Changes made through a getter therefore show up in
     * later BuildUrlByHost() calls. They are HashMaps, so their entries come out in no fixed
     * order.
     */
    private final Map<String, String> extraPostData = new java.util.HashMap<String, String>();
    private final Map<String, String> extraGetData = new java.util.HashMap<String, String>();


    /**
     * see if the host (or base url, REST endpoint) is correct, then use the parameters to build the target
     * url
     *
     * @param host base url
     * @return target url which will be used
     */
    public String BuildUrlByHost(final String host) {
        // A null host, or one that does not start with http (the check also admits https), throws
        // IllegalArgumentException before anything is built.
        if (null == host || !host.startsWith("http")) {
            throw new IllegalArgumentException("invalid host url ....");
        }
        // Response type values are joined with +, which a query string reads as a space: two types
        // with values a and b give a+b. The loop leaves a trailing +, which is removed. An empty
        // array leaves the part empty, so the parameter is skipped.
        StringBuilder response_typesPart = new StringBuilder();
        // A null array skips the loop, but a null element inside the array would throw
        // NullPointerException on getValue().
        if (null != response_types) {
            for (ResponseType single : response_types) {
                response_typesPart.append(single.getValue());
                response_typesPart.append("+");
            }
            if (response_typesPart.length() > 0) {
                response_typesPart.deleteCharAt(response_typesPart.length() - 1);
            }
        }
        // Scopes are joined the same way, so scopes x and y give scope=x+y.
        StringBuilder scopesPart = new StringBuilder();
        if (null != scopes) {
            for (ScopeItem single : scopes) {
                scopesPart.append(single.getValue());
                scopesPart.append("+");
            }
            if (scopesPart.length() > 0) {
                scopesPart.deleteCharAt(scopesPart.length() - 1);
            }
        }

        StringBuilder extraPart = new StringBuilder();
        // Parameters are added in a fixed order, each only when its value is non-empty. PolicyId
        // comes first and is the only one written without a leading &.
        if (!TextUtils2.isEmpty(PolicyId)) {
            extraPart.append("PolicyId=");
            extraPart.append(PolicyId);
        }
        if (response_typesPart.length() > 0) {
            extraPart.append("&response_type=");
            extraPart.append(response_typesPart.toString());
        }
        if (!TextUtils2.isEmpty(client_id)) {
            extraPart.append("&client_id=");
            extraPart.append(Uri.encode(client_id));
        }
        if (!TextUtils2.isEmpty(redirect_uri)) {
            extraPart.append("&redirect_uri=");
            extraPart.append(Uri.encode(redirect_uri));
        }
        if (scopesPart.length() > 0) {
            extraPart.append("&scope=");
            extraPart.append(scopesPart.toString());
        }
        if (!TextUtils2.isEmpty(state)) {
            extraPart.append("&state=");
            extraPart.append(Uri.encode(state));
        }
        if (!TextUtils2.isEmpty(response_mode)) {
            extraPart.append("&response_mode=");
            extraPart.append(Uri.encode(response_mode));
        }
        if (!TextUtils2.isEmpty(nonce)) {
            extraPart.append("&nonce=");
            extraPart.append(Uri.encode(nonce));
        }
        if (!TextUtils2.isEmpty(code_challenge)) {
            extraPart.append("&code_challenge=");
            extraPart.append(code_challenge);
        }

        if (!TextUtils2.isEmpty(code_challenge_method)) {
            extraPart.append("&code_challenge_method=");
            extraPart.append(code_challenge_method);
        }

        // Extra GET pairs follow the fixed parameters. An entry whose key or value is empty is
        // left out, and keys and values are appended without encoding.
        for (String key : extraGetData.keySet()) {
            if (TextUtils2.isEmpty(key)) continue;
            String value = extraGetData.get(key);
            if (!TextUtils2.isEmpty(value)) {
                extraPart.append("&").append(key).append("=").append(value);
            }
        }
        String response = null;
        if (host.contains("?")) {
            response = host + "&" + extraPart.toString();
        } else {
            response = host + "?" + extraPart.toString();
        }
        LogUtils.d(getClass().getSimpleName(), "the targetEndpoint is:" + response);
        return response;
    }

    /**
     * @return the requestUrl
     */
    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * @param requestUrl the requestUrl to set
     */
    public void setRequestUrl(String requestUrl) {
        // Independent of BuildUrlByHost(), which returns its URL rather than storing it here.
        this.requestUrl = requestUrl;
    }


    /**
     * Lists every field except userAgent, including extraPostData, and prints the arrays through
     * Arrays.toString so their elements appear.
     */
    @Override
    public String toString() {

        return "BaseRequest{" +
                "requestUrl=" + requestUrl +
                ", PolicyId=" + PolicyId +
                ", response_types=" + Arrays.toString(response_types) +
                ", client_id=" + client_id +
                ", redirect_uri=" + redirect_uri +
                ", scopes=" + Arrays.toString(scopes) +
                ", state=" + state +
                ", response_mode=" + response_mode +
                ", nonce=" + nonce +
                ", code_challenge=" + code_challenge +
                ", code_challenge_method=" + code_challenge_method +
                ", eapToken=" + eapToken +
                ", mspToken=" + mspToken +
                ", deviceMake=" + deviceMake +
                ", deviceModel=" + deviceModel +
                ", deviceType=" + deviceType +
                ", deviceIdentifier=" + deviceIdentifier +
                ", deviceOS=" + deviceOS +
                ", deviceOSVersion=" + deviceOSVersion +
                ", pushToken=" + pushToken +
                ", mkUUID=" + mkUUID +
                ", mkVersion=" + mkVersion +
                ", mkSDKVersion=" + mkSDKVersion +
                ", mkLanguage=" + mkLanguage +
                ", mcc=" + mcc +
                ", mnc=" + mnc +
                ", extraPostData=" + extraPostData +
                ", extraGetData=" + extraGetData +
                '}';
    }

    /**
     * constructor
     */
    public BaseRequest() {

    }


    /**
     * Sets every stored value except PolicyId, requestUrl, userAgent and the two maps, which keep
     * their initial values.
     */
    public BaseRequest(ResponseType[] response_types, String client_id,
                       String redirect_uri, ScopeItem[] scopes, String state,
                       String response_mode, String nonce, String eapToken, String mspToken,
                       String deviceMake, String deviceModel, String deviceType,
                       String deviceIdentifier, String deviceOS, String deviceOSVersion,
                       String pushToken, String mkUUID, String mkVersion,
                       String mkSDKVersion, CCLanguage mkLanguage, String code_challenge,
                       String code_challenge_method, String mcc, String mnc) {
        // super() calls Object's constructor and adds nothing. The field initializers for
        // requestUrl, response_mode and the two maps have already run before the assignments
        // below.
        super();
        this.response_types = response_types;
        this.client_id = client_id;
        this.redirect_uri = redirect_uri;
        this.scopes = scopes;
        this.state = state;
        this.nonce = nonce;
         // Runs after the fragment initializer, so a null argument leaves response_mode null and
         // BuildUrlByHost() omits the parameter.
         this.response_mode=response_mode;
        this.code_challenge = code_challenge;
        this.code_challenge_method = code_challenge_method;
        this.eapToken = eapToken;
        this.mspToken = mspToken;
        this.deviceMake = deviceMake;
        this.deviceModel = deviceModel;
        this.deviceType = deviceType;
        this.deviceIdentifier = deviceIdentifier;
        this.deviceOS = deviceOS;
        this.deviceOSVersion = deviceOSVersion;
        this.pushToken = pushToken;
        this.mkUUID = mkUUID;
        this.mkVersion = mkVersion;
        this.mkSDKVersion = mkSDKVersion;
        this.mkLanguage = mkLanguage;
        this.mcc = mcc;
        this.mnc = mnc;
    }

    /**
     * The build* methods return this so calls can be chained, as in new
     * BaseRequest().buildClient_id(c).buildState(s). They overwrite the field without checks and
     * accept null.
     */
    public BaseRequest buildClient_id(String client_id) {
        this.client_id = client_id;
        return this;
    }

    public BaseRequest buildCode_challenge(String code_challenge) {
        this.code_challenge = code_challenge;
        return this;
    }

    public BaseRequest buildCode_challenge_method(String code_challenge_method) {
        this.code_challenge_method = code_challenge_method;
        return this;
    }

    public BaseRequest buildDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
        return this;
    }

    public BaseRequest buildDeviceMake(String deviceMake) {
        this.deviceMake = deviceMake;
        return this;
    }

    public BaseRequest buildDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public BaseRequest buildDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
        return this;
    }

    public BaseRequest buildDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
        return this;
    }

    public BaseRequest buildDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public BaseRequest buildEapToken(String eapToken) {
        this.eapToken = eapToken;
        return this;
    }

    /**
     * Unlike the other build* methods this returns nothing, so it ends a chain. A null or empty
     * map is ignored, and a duplicate key replaces the earlier value.
     */
    public void buildExtraHttpPostDataParameters(Map<String, String> map) {
        if (null != map && !map.isEmpty()) {
            extraPostData.putAll(map);
        }
    }

    /**
     * Same merge rule as for POST data; these are the entries BuildUrlByHost() appends to the
     * query.
     */
    public void buildExtraUrlGetParameters(Map<String, String> map) {
        if (null != map && !map.isEmpty()) {
            extraGetData.putAll(map);
        }
    }

    public BaseRequest buildMcc(String mcc) {
        this.mcc = mcc;
        return this;
    }

    public BaseRequest buildMkLanguage(CCLanguage mkLanguage) {
        this.mkLanguage = mkLanguage;
        return this;
    }

    public BaseRequest buildMkSDKVersion(String mkSDKVersion) {
        this.mkSDKVersion = mkSDKVersion;
        return this;
    }

    public BaseRequest buildMkUUID(String mkUUID) {
        this.mkUUID = mkUUID;
        return this;
    }

    public BaseRequest buildMkVersion(String mkVersion) {
        this.mkVersion = mkVersion;
        return this;
    }

    public BaseRequest buildMnc(String mnc) {
        this.mnc = mnc;
        return this;
    }

    public BaseRequest buildMspToken(String mspToken) {
        this.mspToken = mspToken;
        return this;
    }

    public BaseRequest buildNonce(String nonce) {
        this.nonce = nonce;
        return this;
    }

    /**
     * Stores into the field PolicyId, which BuildUrlByHost() writes first in the query.
     */
    public BaseRequest buildPolicyId(String policyId) {
        this.PolicyId = policyId;
        return this;
    }

    public BaseRequest buildPushToken(String pushToken) {
        this.pushToken = pushToken;
        return this;
    }

    public BaseRequest buildRedirect_uri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
        return this;
    }

    /**
     * The array is stored as passed, so later edits to its elements change the URL built
     * afterwards.
     */
    public BaseRequest buildResponseType(ResponseType[] response_types) {
        this.response_types = response_types;
        return this;
    }

    /**
     * Passing null or an empty string drops response_mode from the URL entirely, fragment default
     * included.
     */
    public BaseRequest buildResponse_mode(String response_mode) {
        this.response_mode = response_mode;
        return this;
    }

    public BaseRequest buildScopes(ScopeItem[] scopes) {
        this.scopes = scopes;
        return this;
    }

    public BaseRequest buildState(String state) {
        this.state = state;
        return this;
    }

    /**
     * @return the client_id
     */
    public String getClient_id() {
        return client_id;
    }

    /**
     * @return the code_challenge
     */
    public String getCode_challenge() {
        return code_challenge;
    }

    /**
     * @return the code_challenge_method
     */
    public String getCode_challenge_method() {
        return code_challenge_method;
    }

    /**
     * @return the deviceIdentifier
     */
    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    /**
     * @return the deviceMake
     */
    public String getDeviceMake() {
        return deviceMake;
    }

    /**
     * @return the deviceModel
     */
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * @return the deviceOS
     */
    public String getDeviceOS() {
        return deviceOS;
    }

    /**
     * @return the deviceOSVersion
     */
    public String getDeviceOSVersion() {
        return deviceOSVersion;
    }

    /**
     * @return the deviceType
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * @return the eapToken
     */
    public String getEapToken() {
        return eapToken;
    }

    /**
     * @return the extraGetData
     */
    public Map<String, String> getExtraGetData() {
        return extraGetData;
    }

    /**
     * @return the extraPostData
     */
    public Map<String, String> getExtraPostData() {
        return extraPostData;
    }

    /**
     * @return the mcc
     */
    public String getMcc() {
        return mcc;
    }

    /**
     * @return the mkLanguage
     */
    public CCLanguage getMkLanguage() {
        return mkLanguage;
    }

    /**
     * @return the mkSDKVersion
     */
    public String getMkSDKVersion() {
        return mkSDKVersion;
    }

    /**
     * @return the mkUUID
     */
    public String getMkUUID() {
        return mkUUID;
    }

    /**
     * @return the mkVersion
     */
    public String getMkVersion() {
        return mkVersion;
    }

    /**
     * @return the mnc
     */
    public String getMnc() {
        return mnc;
    }

    /**
     * @return the mspToken
     */
    public String getMspToken() {
        return mspToken;
    }

    /**
     * @return the nonce
     */
    public String getNonce() {
        return nonce;
    }

    /**
     * @return the policyId
     */
    public String getPolicyId() {
        return PolicyId;
    }

    /**
     * @return the pushToken
     */
    public String getPushToken() {
        return pushToken;
    }

    /**
     * @return the redirect_uri
     */
    public String getRedirect_uri() {
        return redirect_uri;
    }

    /**
     * @return the response_mode
     */
    public String getResponse_mode() {
        return response_mode;
    }

    /**
     * @return the response_types
     */
    public ResponseType[] getResponse_types() {
        return response_types;
    }

    /**
     * @return the scopes
     */
    public ScopeItem[] getScopes() {
        return scopes;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @param client_id the client_id to set
     */
    public void setClient_id(String client_id) {
        // Each setter writes the same field as its build* counterpart and differs only in
        // returning nothing, so the two styles can be mixed on one object.
        this.client_id = client_id;
    }

    /**
     * @param code_challenge the code_challenge to set
     */
    public void setCode_challenge(String code_challenge) {
        this.code_challenge = code_challenge;
    }

    /**
     * @param code_challenge_method the code_challenge_method to set
     */
    public void setCode_challenge_method(String code_challenge_method) {
        this.code_challenge_method = code_challenge_method;
    }

    /**
     * @param deviceIdentifier the deviceIdentifier to set
     */
    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    /**
     * @param deviceMake the deviceMake to set
     */
    public void setDeviceMake(String deviceMake) {
        this.deviceMake = deviceMake;
    }

    /**
     * @param deviceModel the deviceModel to set
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * @param deviceOS the deviceOS to set
     */
    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    /**
     * @param deviceOSVersion the deviceOSVersion to set
     */
    public void setDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    /**
     * @param deviceType the deviceType to set
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @param eapToken the eapToken to set
     */
    public void setEapToken(String eapToken) {
        this.eapToken = eapToken;
    }

    /**
     * @param mcc the mcc to set
     */
    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    /**
     * @param mkLanguage the mkLanguage to set
     */
    public void setMkLanguage(CCLanguage mkLanguage) {
        this.mkLanguage = mkLanguage;
    }

    /**
     * @param mkSDKVersion the mkSDKVersion to set
     */
    public void setMkSDKVersion(String mkSDKVersion) {
        this.mkSDKVersion = mkSDKVersion;
    }

    /**
     * @param mkUUID the mkUUID to set
     */
    public void setMkUUID(String mkUUID) {
        this.mkUUID = mkUUID;
    }

    /**
     * @param mkVersion the mkVersion to set
     */
    public void setMkVersion(String mkVersion) {
        this.mkVersion = mkVersion;
    }

    /**
     * @param mnc the mnc to set
     */
    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    /**
     * @param mspToken the mspToken to set
     */
    public void setMspToken(String mspToken) {
        this.mspToken = mspToken;
    }

    /**
     * @param nonce the nonce to set
     */
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * @param policyId the policyId to set
     */
    public void setPolicyId(String policyId) {
        this.PolicyId = policyId;
    }

    /**
     * @param pushToken the pushToken to set
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * @param redirect_uri the redirect_uri to set
     */
    public void setRedirect_uri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }

    /**
     * @param response_mode the response_mode to set
     */
    public void setResponse_mode(String response_mode) {
        this.response_mode = response_mode;
    }

    /**
     * @param response_types the response_types to set
     */
    public void setResponse_types(ResponseType[] response_types) {
        this.response_types = response_types;
    }

    /**
     * @param scopes the scopes to set
     */
    public void setScopes(ScopeItem[] scopes) {
        this.scopes = scopes;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return the userAgent
     */
    public java.lang.String getUserAgent() {
        return userAgent;
    }

    /**
     * @param userAgent the userAgent to set
     */
    public void setUserAgent(java.lang.String userAgent) {
        // The only way userAgent is set: neither constructor nor any build* method touches it.
        this.userAgent = userAgent;
    }



}
