package com.dalvarel.YesHttp.core;

/**
 * Forwards info messages of a request to its listener.
 */
public abstract class LoggedRequest {

    public Request2.RequestListener listener;

    public Request2 r;

    /**
     * The message is dropped when no listener is set.
     */
    public final void logInfo(String info) {
        if (listener == null) {
            return;
        }
        listener.logInfo(info);
    }
}
