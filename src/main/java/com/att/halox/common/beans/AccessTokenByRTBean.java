package com.att.halox.common.beans;

/**
 * Refresh Token Based Authentication Bean
 *
 */
public class AccessTokenByRTBean extends BaseRequest {
    private String refreshToken;
    private String client_id;
    private String client_secret;
    private String code_challenge;
    private String code_challenge_method;
    private String code_verifier;
    private String bioInfo;

    /**
     * super.toString() is not called, so no BaseRequest values appear in this output.
     */
    @Override
    public String toString() {
        return "AccessTokenByRTBean{"
                + "refreshToken="
                + refreshToken + ", client_id=" + client_id + ", client_secret="
                + client_secret + ", code_challenge=" + code_challenge + ", code_challenge_method="
                + code_challenge_method + ", code_verifier=" + code_verifier + ", bioInfo="
                + bioInfo
                + "}";
    }

    /**
     * The superclass gets only its implicit no-argument constructor. All seven parameters are
     * Strings, so swapping two of them still compiles.
     */
    public AccessTokenByRTBean(String refreshToken, String client_id, String client_secret, String code_challenge, String code_challenge_method, String code_verifier, String bioInfo) {
        this.refreshToken = refreshToken;
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.code_challenge = code_challenge;
        this.code_challenge_method = code_challenge_method;
        this.code_verifier = code_verifier;
        this.bioInfo = bioInfo;
    }

    /**
     * Returns the bioInfo.
     *
     * @return Value of bioInfo.
     */
    public String getBioInfo() {
        return bioInfo;
    }

    /**
     * Returns the client_id.
     *
     * @return Value of client_id.
     */
    @Override
    public String getClient_id() {
        return client_id;
    }

    /**
     * Returns the client_secret.
     *
     * @return Value of client_secret.
     */
    public String getClient_secret() {
        return client_secret;
    }

    /**
     * Returns the code_challenge.
     *
     * @return Value of code_challenge.
     */
    @Override
    public String getCode_challenge() {
        return code_challenge;
    }

    /**
     * Returns the code_challenge_method.
     *
     * @return Value of code_challenge_method.
     */
    @Override
    public String getCode_challenge_method() {
        return code_challenge_method;
    }

    /**
     * Returns the code_verifier.
     *
     * @return Value of code_verifier.
     */
    public String getCode_verifier() {
        return code_verifier;
    }

    /**
     * Returns the refreshToken.
     *
     * @return Value of refreshToken.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Sets new bioInfo.
     *
     * @param bioInfo New value of bioInfo.
     */
    public void setBioInfo(String bioInfo) {
        this.bioInfo = bioInfo;
    }

    /**
     * Sets new client_id.
     *
     * @param client_id New value of client_id.
     */
    @Override
    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    /**
     * Sets new client_secret.
     *
     * @param client_secret New value of client_secret.
     */
    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    /**
     * Sets new code_challenge.
     *
     * @param code_challenge New value of code_challenge.
     */
    @Override
    public void setCode_challenge(String code_challenge) {
        this.code_challenge = code_challenge;
    }

    /**
     * Sets new code_challenge_method.
     *
     * @param code_challenge_method New value of code_challenge_method.
     */
    @Override
    public void setCode_challenge_method(String code_challenge_method) {
        this.code_challenge_method = code_challenge_method;
    }

    /**
     * Sets new code_verifier.
     *
     * @param code_verifier New value of code_verifier.
     */
    public void setCode_verifier(String code_verifier) {
        this.code_verifier = code_verifier;
    }

    /**
     * Sets new refreshToken.
     *
     * @param refreshToken New value of refreshToken.
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }


}
