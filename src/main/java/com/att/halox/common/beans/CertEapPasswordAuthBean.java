/*
 * Turns one password or PIN login attempt into the two strings an authorize call uses: a query
 * string of OAuth parameters kept in postUrl, and a JSON body of user and device data kept in
 * postData. All derivation happens once, in the large constructor. The getters and setters
 * afterwards only read or replace single fields and never rebuild either string. The constructor
 * picks exactly one token for the body (eapToken first, then mspToken, then haloAuthNToken) and
 * exactly one secret (password, else mkPIN). It also writes a hand-built copy with that secret
 * masked into postDataToPrint, and that copy is the one that gets logged.
 */
package com.att.halox.common.beans;

import android.text.TextUtils;

import com.att.halox.common.X509CertUtils.WebServiceTask;
import com.att.halox.common.utils.LogUtils;

import org.json.JSONObject;

public class CertEapPasswordAuthBean extends BaseRequest {
    /**
     * Assigned only in the constructor and never returned by a getter. It goes into the body only
     * when both eapToken and mspToken are null or empty, but toString prints it either way.
     */
    private final String haloAuthNToken;
    private WebServiceTask.AUTH_TYPE auth_type;
    private String alias;
    private String mspToken;
    private String eapToken;
    private String userID;
    /**
     * When non-empty, this secret goes into the body in place of mkPIN. Both toString and the
     * logged copy replace it with a run of '#' characters.
     */
    private String password;
    /**
     * Holds only the query string, starting with '?', with no scheme, host or path in front of it.
     */
    private String postUrl;  // populated in ctor
    /**
     * The JSON body as text, with a leading newline. Unlike postDataToPrint, it holds the real
     * password or mkPIN.
     */
    private String postData;
    private String userAgentValue;
    private String policyId;
    private String response_type;
    private String client_id;
    private String scope;
    private String state;
    private String response_mode;
    private String nonce;
    private String code_challenge;
    private String code_challenge_method;
    /**
     * A hand-concatenated look-alike of postData meant for logs. The secret is replaced by a mask,
     * and the mcc and mnc values are not included.
     */
    private String postDataToPrint;

    public String getAlias() {
        return alias;
    }

    public WebServiceTask.AUTH_TYPE getAuth_type() {
        return auth_type;
    }

    @Override
    public String getClient_id() {
        return client_id;
    }

    @Override
    public String getCode_challenge() {
        return code_challenge;
    }

    @Override
    public String getCode_challenge_method() {
        return code_challenge_method;
    }

    @Override
    public String getEapToken() {
        return eapToken;
    }

    @Override
    public String getMspToken() {
        return mspToken;
    }

    @Override
    public String getNonce() {
        return nonce;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String getPolicyId() {
        return policyId;
    }

    /**
     * Returns the body with the unmasked secret. Its masked counterpart is getPostDataToPrint.
     */
    public String getPostData() {
        return postData;
    }

    public String getPostDataToPrint() {
        return postDataToPrint;
    }

    /**
     * Returns the query string the constructor built, or whatever setPostUrl last stored.
     */
    public String getPostUrl() {
        return postUrl;
    }

    @Override
    public String getResponse_mode() {
        return response_mode;
    }

    public String getResponse_type() {
        return response_type;
    }

    public String getScope() {
        return scope;
    }

    @Override
    public String getState() {
        return state;
    }

    public String getUserAgentValue() {
        return userAgentValue;
    }

    public String getUserID() {
        return userID;
    }

    @Override
    public String toString() {
        // Masks password and postData with a fixed run of '#' characters, but prints the three
        // tokens as they are. postDataToPrint is printed too, and it is already masked, so no
        // secret reaches this text through it.
        final StringBuilder sb = new StringBuilder("CertEapPasswordAuthBean{");
        sb.append("alias='").append(alias).append('\'');
        sb.append(", userID='").append(userID).append('\'');
        sb.append(", password='").append("#########").append('\'');
        sb.append(", eapToken='").append(eapToken).append('\'');
        sb.append(", mspToken='").append(mspToken).append('\'');
        sb.append(", haloAuthNToken='").append(haloAuthNToken).append('\'');
        sb.append(", postData='").append("#########").append('\'');
        sb.append(", postUrl='").append(postUrl).append('\'');
        sb.append(", policyId='").append(policyId).append('\'');
        sb.append(", response_type='").append(response_type).append('\'');
        sb.append(", client_id='").append(client_id).append('\'');
        sb.append(", scope='").append(scope).append('\'');
        sb.append(", state='").append(state).append('\'');
        sb.append(", response_mode='").append(response_mode).append('\'');
        sb.append(", nonce='").append(nonce).append('\'');
        sb.append(", code_challenge='").append(code_challenge).append('\'');
        sb.append(", code_challenge_method='").append(code_challenge_method).append('\'');
        sb.append(", auth_type=").append(auth_type);
        sb.append(", userAgentValue='").append(userAgentValue).append('\'');
        sb.append(", postDataToPrint='").append(postDataToPrint).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAuth_type(WebServiceTask.AUTH_TYPE auth_type) {
        this.auth_type = auth_type;
    }

    @Override
    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    @Override
    public void setCode_challenge(String code_challenge) {
        this.code_challenge = code_challenge;
    }

    @Override
    public void setCode_challenge_method(String code_challenge_method) {
        this.code_challenge_method = code_challenge_method;
    }

    /**
     * Changes only the field. The token choice is not re-run, so postData keeps whichever token
     * the constructor put into it.
     */
    @Override
    public void setEapToken(String eapToken) {
        this.eapToken = eapToken;
    }

    @Override
    public void setMspToken(String mspToken) {
        this.mspToken = mspToken;
    }

    @Override
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * Replaces the field only. The secret already in postData, and the password-or-PIN choice
     * behind postDataToPrint, stay as they were built.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Changes only the field. postUrl keeps the PolicyId given to the constructor, so a change
     * that must reach the query string also needs setPostUrl.
     */
    @Override
    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    /**
     * Overwrites the body wholesale. postDataToPrint is left as it was.
     */
    public void setPostData(String postData) {
        this.postData = postData;
    }

    /**
     * Replaces the derived query string. The individual parameter fields are not touched.
     */
    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    @Override
    public void setResponse_mode(String response_mode) {
        this.response_mode = response_mode;
    }

    public void setResponse_type(String response_type) {
        this.response_type = response_type;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }

    public void setUserAgentValue(String userAgentValue) {
        this.userAgentValue = userAgentValue;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * Builds the authorize query string and the request body for password/PIN auth.
     * Request body has device and user information for auth; a masked copy is kept for logging.
     */
    public CertEapPasswordAuthBean(String alias, String userID, String password,
                                   String mkPin, String eapToken,
                                   String mspToken, String haloAuthNToken,
                                   String deviceOS, String deviceMake,
                                   String deviceModel, String deviceType,
                                   String deviceIdentifier, String deviceOSVersion,
                                   String pushToken, String mkUUID, String mkVersion,
                                   String mkSDKVersion, String mkLanguage, String policiId,
                                   String responseType, String clientId, String callBackUrl,
                                   String scope, String state, String responseMode, String nonce,
                                   String challengeCode, String codeChallengeMethod, String mcc,
                                   String mnc, WebServiceTask.AUTH_TYPE platform, String userAgent) {
        // Copies the request parameters into fields first; policiId is stored as policyId.
        // callBackUrl, mkPin, the device values, mcc and mnc are used only in the strings built
        // below and are not kept as fields.
        this.alias = alias;
        this.userID = userID;
        this.password = password;
        this.eapToken = eapToken;
        this.mspToken = mspToken;
        this.policyId = policiId;
        this.response_type = responseType;
        this.client_id = clientId;
        this.scope = scope;
        this.state = state;
        this.response_mode = responseMode;
        this.nonce = nonce;
        this.code_challenge = challengeCode;
        this.code_challenge_method = codeChallengeMethod;
        // Because this field is final, it has to be assigned outside the try block: the catch path
        // lets the constructor finish normally.
        this.haloAuthNToken = haloAuthNToken;

        // This one builder variable is reused. It first builds the query string, then each branch
        // below replaces it with a fresh builder for the masked log copy.
        StringBuilder sb = new StringBuilder();

        // Parameters are appended in a fixed order, with each value as given. For example,
        // policiId "P1" and responseType "code" start the string as
        // "?PolicyId=P1&response_type=code&client_id=...". A null argument shows up as the text
        // null, so a null nonce gives "&nonce=null".
        sb.append("?PolicyId=").append(policiId).append("&response_type=").append(responseType)
                .append("&client_id=").append(clientId).append("&redirect_uri=").append(callBackUrl)
                .append("&scope=").append(scope).append("&state=").append(state)
                .append("&response_mode=").append(responseMode).append("&nonce=").append(nonce)
                .append("&code_challenge=").append(challengeCode).append("&code_challenge_method=")
                .append(codeChallengeMethod);

        this.postUrl = sb.toString();

        try {
            // The user and device keys below are written on every path. With the Android
            // JSONObject, putting a null value removes that key instead of storing it.
            JSONObject jPostData = new JSONObject();

            jPostData.put("userID", userID);
            jPostData.put("deviceOS", deviceOS);
            jPostData.put("deviceMake", deviceMake);
            jPostData.put("deviceModel", deviceModel);
            jPostData.put("deviceType", deviceType);
            jPostData.put("deviceIdentifier", deviceIdentifier);
            jPostData.put("deviceOSVersion", deviceOSVersion);
            jPostData.put("pushToken", pushToken);
            jPostData.put("mkUUID", mkUUID);
            jPostData.put("mkVersion", mkVersion);
            jPostData.put("mkSDKVersion", mkSDKVersion);
            jPostData.put("mkLanguage", mkLanguage);
            jPostData.put("mcc", mcc);
            jPostData.put("mnc", mnc);

            // Token choice: a non-empty eapToken wins, otherwise a non-empty mspToken, otherwise
            // haloAuthNToken. TextUtils.isEmpty treats null and "" alike, so eapToken null with
            // mspToken "m" takes the mspToken branch.
            if (!TextUtils.isEmpty(eapToken)) {
                jPostData.put("eapToken", eapToken);
                // Secret choice, the same inside each token branch: a non-empty password is put
                // and mkPIN is left out. Otherwise mkPIN is put in its place, even when it is null
                // or empty.
                if (!TextUtils.isEmpty(password)) {
                    jPostData.put("password", password);
                    sb = new StringBuilder();
                    // The log copy is written by hand rather than taken from jPostData, so the
                    // password shows as a fixed mask. Its key list has to be kept in step with the
                    // puts above whenever either one changes.
                    sb.append("{\"userID\":\"").append(userID)
                            .append("\",\"password\":\"").append("#########")
                            .append("\",\"eapToken\":\"").append(eapToken)
                            .append("\",\"deviceOS\":\"").append(deviceOS)
                            .append("\",\"deviceMake\":\"").append(deviceMake)
                            .append("\",\"deviceModel\":\"").append(deviceModel)
                            .append("\",\"deviceType\":\"").append(deviceType)
                            .append("\",\"deviceIdentifier\":\"").append(deviceIdentifier)
                            .append("\",\"deviceOSVersion\":\"").append(deviceOSVersion)
                            .append("\",\"pushToken\":\"").append(pushToken)
                            .append("\",\"mkUUID\":\"").append(mkUUID)
                            .append("\",\"mkVersion\":\"").append(mkVersion)
                            .append("\",\"mkSDKVersion\":\"").append(mkSDKVersion)
                            .append("\",\"mkLanguage\":\"").append(mkLanguage)
                            .append("\"}");
                    postDataToPrint = sb.toString();
                } else {
                    // The PIN is masked with six '#' characters, not the nine used for a password,
                    // so the logged copy shows which secret was sent.
                    jPostData.put("mkPIN", mkPin);
                    sb = new StringBuilder();
                    sb.append("{\"userID\":\"").append(userID)
                            .append("\",\"mkPIN\":\"").append("######")
                            .append("\",\"eapToken\":\"").append(eapToken)
                            .append("\",\"deviceOS\":\"").append(deviceOS)
                            .append("\",\"deviceMake\":\"").append(deviceMake)
                            .append("\",\"deviceModel\":\"").append(deviceModel)
                            .append("\",\"deviceType\":\"").append(deviceType)
                            .append("\",\"deviceIdentifier\":\"").append(deviceIdentifier)
                            .append("\",\"deviceOSVersion\":\"").append(deviceOSVersion)
                            .append("\",\"pushToken\":\"").append(pushToken)
                            .append("\",\"mkUUID\":\"").append(mkUUID)
                            .append("\",\"mkVersion\":\"").append(mkVersion)
                            .append("\",\"mkSDKVersion\":\"").append(mkSDKVersion)
                            .append("\",\"mkLanguage\":\"").append(mkLanguage)
                            .append("\"}");
                    postDataToPrint = sb.toString();
                }
            } else if (!TextUtils.isEmpty(mspToken)) {
                jPostData.put("mspToken", mspToken);
                if (!TextUtils.isEmpty(password)) {
                    jPostData.put("password", password);
                    sb = new StringBuilder();
                    sb.append("{\"userID\":\"").append(userID)
                            .append("\",\"password\":\"").append("#########")
                            .append("\",\"mspToken\":\"").append(mspToken)
                            .append("\",\"deviceOS\":\"").append(deviceOS)
                            .append("\",\"deviceMake\":\"").append(deviceMake)
                            .append("\",\"deviceModel\":\"").append(deviceModel)
                            .append("\",\"deviceType\":\"").append(deviceType)
                            .append("\",\"deviceIdentifier\":\"").append(deviceIdentifier)
                            .append("\",\"deviceOSVersion\":\"").append(deviceOSVersion)
                            .append("\",\"pushToken\":\"").append(pushToken)
                            .append("\",\"mkUUID\":\"").append(mkUUID)
                            .append("\",\"mkVersion\":\"").append(mkVersion)
                            .append("\",\"mkSDKVersion\":\"").append(mkSDKVersion)
                            .append("\",\"mkLanguage\":\"").append(mkLanguage)
                            .append("\"}");
                    postDataToPrint = sb.toString();
                } else {
                    // Same PIN handling as in the eapToken branch, with mspToken written into the
                    // log copy instead.
                    jPostData.put("mkPIN", mkPin);
                    sb = new StringBuilder();
                    sb.append("{\"userID\":\"").append(userID)
                            .append("\",\"mkPIN\":\"").append("######")
                            .append("\",\"mspToken\":\"").append(mspToken)
                            .append("\",\"deviceOS\":\"").append(deviceOS)
                            .append("\",\"deviceMake\":\"").append(deviceMake)
                            .append("\",\"deviceModel\":\"").append(deviceModel)
                            .append("\",\"deviceType\":\"").append(deviceType)
                            .append("\",\"deviceIdentifier\":\"").append(deviceIdentifier)
                            .append("\",\"deviceOSVersion\":\"").append(deviceOSVersion)
                            .append("\",\"pushToken\":\"").append(pushToken)
                            .append("\",\"mkUUID\":\"").append(mkUUID)
                            .append("\",\"mkVersion\":\"").append(mkVersion)
                            .append("\",\"mkSDKVersion\":\"").append(mkSDKVersion)
                            .append("\",\"mkLanguage\":\"").append(mkLanguage)
                            .append("\"}");
                    postDataToPrint = sb.toString();
                }
            } else {
                // Fallback when both eapToken and mspToken are empty. haloAuthNToken is put
                // without its own emptiness check, so a null value here leaves the body with no
                // token key at all.
                jPostData.put("haloAuthNToken", haloAuthNToken);
                if (!TextUtils.isEmpty(password)) {
                    jPostData.put("password", password);
                    sb = new StringBuilder();
                    sb.append("{\"userID\":\"").append(userID)
                            .append("\",\"password\":\"").append("#########")
                            .append("\",\"haloAuthNToken\":\"").append(haloAuthNToken)
                            .append("\",\"deviceOS\":\"").append(deviceOS)
                            .append("\",\"deviceMake\":\"").append(deviceMake)
                            .append("\",\"deviceModel\":\"").append(deviceModel)
                            .append("\",\"deviceType\":\"").append(deviceType)
                            .append("\",\"deviceIdentifier\":\"").append(deviceIdentifier)
                            .append("\",\"deviceOSVersion\":\"").append(deviceOSVersion)
                            .append("\",\"pushToken\":\"").append(pushToken)
                            .append("\",\"mkUUID\":\"").append(mkUUID)
                            .append("\",\"mkVersion\":\"").append(mkVersion)
                            .append("\",\"mkSDKVersion\":\"").append(mkSDKVersion)
                            .append("\",\"mkLanguage\":\"").append(mkLanguage)
                            .append("\"}");
                    postDataToPrint = sb.toString();
                } else {
                    // PIN variant of the fallback. The log copy names haloAuthNToken and masks the
                    // PIN.
                    jPostData.put("mkPIN", mkPin);
                    sb = new StringBuilder();
                    sb.append("{\"userID\":\"").append(userID)
                            .append("\",\"mkPIN\":\"").append("######")
                            .append("\",\"haloAuthNToken\":\"").append(haloAuthNToken)
                            .append("\",\"deviceOS\":\"").append(deviceOS)
                            .append("\",\"deviceMake\":\"").append(deviceMake)
                            .append("\",\"deviceModel\":\"").append(deviceModel)
                            .append("\",\"deviceType\":\"").append(deviceType)
                            .append("\",\"deviceIdentifier\":\"").append(deviceIdentifier)
                            .append("\",\"deviceOSVersion\":\"").append(deviceOSVersion)
                            .append("\",\"pushToken\":\"").append(pushToken)
                            .append("\",\"mkUUID\":\"").append(mkUUID)
                            .append("\",\"mkVersion\":\"").append(mkVersion)
                            .append("\",\"mkSDKVersion\":\"").append(mkSDKVersion)
                            .append("\",\"mkLanguage\":\"").append(mkLanguage)
                            .append("\"}");
                    postDataToPrint = sb.toString();
                }
            }

            // Assigned only after a branch has finished, so postData stays null if anything above
            // threw. The leading newline is part of the stored body, and the JSON text after it
            // comes from the JSONObject's own string form.
            this.postData = "\n" + jPostData;
            // Logs the masked copy under a fixed tag, never postData itself.
            LogUtils.i("CertEapPassAuthBean", postDataToPrint);

        } catch (Exception ex) {
            // A failure is only printed. The constructor still returns normally, so the caller
            // gets no exception and may find postData null.
            ex.printStackTrace();
        }
    }
}
