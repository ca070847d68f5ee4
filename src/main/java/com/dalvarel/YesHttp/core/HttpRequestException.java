package com.dalvarel.YesHttp.core;

/**
 * Class describing an HTTP request exception.
 *
 */
public final class HttpRequestException extends Exception {

    /**
     * Passed to errorHandler.onError. It carries only a message, with no cause.
     */
    public HttpRequestException(final String message) {
        super(message);

    }

}
