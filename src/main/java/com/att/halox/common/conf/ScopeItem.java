package com.att.halox.common.conf;

/**
 * OpenID Connect scopes; getValue is the text sent in scope.
 */
public enum ScopeItem {
    ScopeItem_openid("openid"),
    ScopeItem_profile("profile"),
    ScopeItem_email("email"),
    ScopeItem_address("address");

    private final String value;

    ScopeItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
