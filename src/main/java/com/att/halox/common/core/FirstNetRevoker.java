/*
 * Two revocation calls, each taking the token plus the client id and secret that go with it.
 */
package com.att.halox.common.core;

/**
 * Revokes FirstNet tokens.
 */
public interface FirstNetRevoker {
    void revokeAccessToken(String accessToken, String clientId, String clientSecret);
    void revokeRefreshToken(String refreshToken, String clientId, String clientSecret);
}
