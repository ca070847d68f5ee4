/*
 * Immutable request value: the constructor stores four strings as given and the getters return
 * them. getClient_id overrides the BaseRequest version, so this bean's own client_id is returned.
 */
package com.att.halox.common.beans;

/**
 * A token revocation: the token, the client and which kind of token it is.
 */
public class LogoutRequestBean extends BaseRequest {
    private final String access_token;
    private final String client_id;
    private final String token_type_hint;
    private final String client_secret;

    /**
     * Parameter order is token, client id, hint, then secret; the secret is not next to the client
     * id.
     */
    public LogoutRequestBean(String access_token, String client_id, String token_type_hint, String client_secret) {
        this.access_token = access_token;
        this.client_id = client_id;
        this.token_type_hint = token_type_hint;
        this.client_secret = client_secret;
    }

    public String getAccess_token() {
        return access_token;
    }

    @Override
    public String getClient_id() {
        return client_id;
    }

    public String getToken_type_hint() {
        return token_type_hint;
    }

    public String getClient_secret() {
        return client_secret;
    }
}
