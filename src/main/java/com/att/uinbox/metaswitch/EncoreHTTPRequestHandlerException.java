package com.att.uinbox.metaswitch;

/**
 * Generic exception raised by the Encore HTTP Request Handler
 */
public class EncoreHTTPRequestHandlerException extends Throwable {

    private static final long serialVersionUID = 1L;

    /**
     * This extends Throwable directly, so catch (Exception) does not catch it.
     */
    EncoreHTTPRequestHandlerException() {
        super();
    }
}
