package com.dalvarel.YesHttp.core;

import java.net.URLConnection;

/**
 * implementers use this interface to handle response codes and expose the {@link URLConnection} to
 * the caller.
 */
public interface ResponseCodeHandler {

    /**
     * BaseHttpRequest returns null for this handler unless a subclass overrides
     * getResponseCodeHandler.
     */
    void onResponseCode(URLConnection connection, int responseCode);

}
