package com.att.halox.common.conf;

/**
 * Source of the server-side time, handed out by OAuthContext.getRemoteTimeProvider.
 */
public interface RemoteTimeProvider {
}
