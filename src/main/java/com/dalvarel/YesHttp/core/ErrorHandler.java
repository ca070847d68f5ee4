package com.dalvarel.YesHttp.core;

/**
 * an Interface that describes the contract for handling errors of a request.
 */
public interface ErrorHandler {
    /**
     * This method is fired when the request fails.
     *
     * @param ex the error
     */
    public void onError(HttpRequestException ex);
}
