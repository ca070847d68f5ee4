/*
 * Immutable holder for an OAuth authorization response. The code, state, token type and scope are
 * fixed at construction, while the client id, secret and app code are handed to
 * CertAuthCoreResponseBean.
 */
package com.att.halox.common.beans;

public class CertOAuthResponseBean extends CertAuthCoreResponseBean {
	private final String code;
	private final String state;
	private final String tokenType;
	private final String scope;

	public String toString() {
        return "CertOAuthResponseBean{" +
                "code='" + code + '\'' +
                ", state='" + state + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", scope='" + scope + '\'' +
                '}';
	}

	public CertOAuthResponseBean(String code, String state, String tokenType, String scope, String clientAppCode, String clientId, String clientSecret) {
		// Arguments reach the superclass in the order clientId, clientSecret, clientAppCode, not
		// in this constructor's parameter order.
		super(clientId, clientSecret, clientAppCode);
		this.code = code;
		this.scope = scope;
		this.state = state;
		this.tokenType = tokenType;
	}

	public String getCode() {
		return code;
	}

	public String getScope() {
		return scope;
	}

	public String getState() {
		return state;
	}

	public String getTokenType() {
		return tokenType;
	}
}
