/*
 * Carries a refresh-token request for a new OAuth access token. The constructor stores each
 * argument in a field and also joins them once into a form-style body in postData. Setters change
 * single fields but never rebuild postData, so a value changed after construction has to be
 * written into the body through setPostData as well.
 */
package com.att.halox.common.beans;

import com.att.halox.common.X509CertUtils.WebServiceTask;

public class CertOAuthATforRTBean extends BaseRequest {
    private String clientId;
    private String clientSecret;
    private String refresh_token;
    private String redirect_uri;
    private String grant_type;
    private String alias;
    private WebServiceTask.AUTH_TYPE auth_type;
    private String postData;
    private String userAgentValue;

    public String getAlias() {
        return alias;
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

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getUserAgentValue() {
        return userAgentValue;
    }

    @Override
    public String toString() {
        // Prints clientSecret, refresh_token and postData in full. auth_type and userAgentValue
        // are not included.
        final StringBuilder sb = new StringBuilder("CertOAuthATforRTBean{");
        sb.append("clientId=").append(clientId);
        sb.append(", clientSecret=").append(clientSecret);
        sb.append(", refresh_token=").append(refresh_token);
        sb.append(", redirect_uri=").append(redirect_uri);
        sb.append(", grant_type=").append(grant_type);
        sb.append(", alias=").append(alias);
        sb.append(", postData=").append(postData);
        sb.append('}');
        return sb.toString();
    }

    public void setAlias(String alias) {
        this.alias = alias;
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

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    /**
     * Replaces the body built by the constructor. The separate fields are not changed to match.
     */
    public void setPostData(String postData) {
        this.postData = postData;
    }

    @Override
    public void setRedirect_uri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }

    /**
     * Updates only the field; the old token stays in postData.
     */
    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setUserAgentValue(String userAgentValue) {
        this.userAgentValue = userAgentValue;
    }

    /**
     * Request body for an OAuth access token from a refresh token.
     * Request body has grantType, clientId, secret, refresh token, redirectURI
     */
    public CertOAuthATforRTBean(String alias, String grantType, String clientId,
                                String clientSecret, String callbackUrl,
                                String RT, WebServiceTask.AUTH_TYPE platform,
                                String userAgentValue) {
        // RT is stored as refresh_token and platform as auth_type. Every argument is kept as a
        // field as well as used in the body.
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirect_uri = callbackUrl;
        this.refresh_token = RT;
        this.grant_type = grantType;
        this.alias = alias;
        this.auth_type = platform;
        this.userAgentValue = userAgentValue;

        StringBuilder sb = new StringBuilder();
        // Keys come in a fixed order: grant_type, client_id, client_secret, refresh_token,
        // redirect_uri, each value appended as given. For example, grantType "refresh_token" and
        // clientId "app" start the body as "grant_type=refresh_token&client_id=app&...". A null
        // argument appears as the text null.
        sb.append("grant_type=").append(grantType)
                .append("&client_id=").append(clientId)
                .append("&client_secret=").append(clientSecret)
                .append("&refresh_token=").append(RT)
                .append("&redirect_uri=").append(callbackUrl);
        this.postData = sb.toString();
    }
}
