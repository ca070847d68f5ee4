/*
 * Carries an authorization-code request for an OAuth access token, including a code verifier. The
 * constructor keeps every argument as a field and joins them once into a form-style body in
 * postData. Getters read those values back, and setters replace single fields without rebuilding
 * the body, so postData keeps the constructor's values unless setPostData replaces it.
 */
package com.att.halox.common.beans;

import com.att.halox.common.X509CertUtils.WebServiceTask;

public class CertOAuthInfoBean extends BaseRequest {
    private String clientId;
    private String clientSecret;
    private String authZ_code;
    private String redirect_uri;
    private String grant_type;
    private String alias;
    private String postData;
    private WebServiceTask.AUTH_TYPE auth_type;
    /**
     * Reached through getCodeVerifier and setCodeVerifier, not the underscore-style names used by
     * the other accessors.
     */
    private String code_verifier;
    private String userAgentValue;

    public String getAlias() {
        return alias;
    }

    public String getAuthZ_code() {
        return authZ_code;
    }

    public WebServiceTask.AUTH_TYPE getAuth_type() {
        return auth_type;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getCodeVerifier() {
        return code_verifier;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public String getPostData() {
        return postData;
    }

    @Override
    public String getRedirect_uri() {
        return redirect_uri;
    }

    public String getUserAgentValue() {
        return userAgentValue;
    }

    @Override
    public String toString() {
        // Prints clientSecret, authZ_code, postData and code_verifier in full. auth_type and
        // userAgentValue are left out.
        final StringBuilder sb = new StringBuilder("CertOAuthInfoBean{");
        sb.append("clientId=").append(clientId);
        sb.append(", clientSecret=").append(clientSecret);
        sb.append(", authZ_code=").append(authZ_code);
        sb.append(", redirect_uri=").append(redirect_uri);
        sb.append(", grant_type=").append(grant_type);
        sb.append(", alias=").append(alias);
        sb.append(", postData=").append(postData);
        sb.append(",code_verifier=").append(code_verifier);
        sb.append('}');
        return sb.toString();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Changes only the field; postData keeps the code given to the constructor.
     */
    public void setAuthZ_code(String authZ_code) {
        this.authZ_code = authZ_code;
    }

    public void setAuth_type(WebServiceTask.AUTH_TYPE auth_type) {
        this.auth_type = auth_type;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Changes only the field; the code_verifier already in postData is not replaced.
     */
    public void setCodeVerifier(String code_verifier) {
        this.code_verifier = code_verifier;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    @Override
    public void setRedirect_uri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }

    public void setUserAgentValue(String userAgentValue) {
        this.userAgentValue = userAgentValue;
    }

    /**
     * Request body for an OAuth access token from an authorization code.
     * Request body has grantType, clientId, secret, AuthZCode, redirectURI, codeVerifier
     */
    public CertOAuthInfoBean(String alias, String grantType, String clientId,
                             String clientSecret, String callbackUrl,
                             String AuthorizationCode, String codeVerifier,
                             WebServiceTask.AUTH_TYPE platform, String userAgent) {
        // AuthorizationCode becomes authZ_code, codeVerifier becomes code_verifier, platform
        // becomes auth_type and userAgent becomes userAgentValue.
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirect_uri = callbackUrl;
        this.authZ_code = AuthorizationCode;
        this.grant_type = grantType;
        this.alias = alias;
        this.code_verifier = codeVerifier;
        this.auth_type = platform;
        this.userAgentValue = userAgent;

        StringBuilder sb = new StringBuilder();
        // Same layout as the refresh-token body, but with code and code_verifier in place of
        // refresh_token. For example, code "abc" and verifier "xyz" end the body with
        // "&code=abc&redirect_uri=...&code_verifier=xyz". Values are appended as given, and a null
        // prints as null.
        sb.append("grant_type=").append(grantType)
                .append("&client_id=").append(clientId)
                .append("&client_secret=").append(clientSecret)
                .append("&code=").append(AuthorizationCode)
                .append("&redirect_uri=").append(callbackUrl)
                .append("&code_verifier=").append(codeVerifier);
        this.postData = sb.toString();
    }
}
