package com.att.halox.common.core;

/**
 * Told of push token refreshes and push messages.
 */
public interface FireBaseNotificationListener {
    void onTokenRefresh(String token);
    void onMessageReceived(Object message);
}
