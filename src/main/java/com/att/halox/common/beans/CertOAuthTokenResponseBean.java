/*
 * Immutable holder for a refresh token, with the client id, secret and app code passed up to
 * CertAuthCoreResponseBean.
 */
package com.att.halox.common.beans;

public class CertOAuthTokenResponseBean extends CertAuthCoreResponseBean {

    @Override
    public String toString() {
        // Shows only the refresh token and leaves the superclass fields out.
        return "CertOAuthTokenResponseBean{" +
            "refreshToken='" + refreshToken + '\'' +
            '}';
    }

	private final String refreshToken;

	public CertOAuthTokenResponseBean(String clientId, String clientSecret, String refreshToken, String clientAppCode) {
		super(clientId, clientSecret, clientAppCode);
		this.refreshToken = refreshToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

}
