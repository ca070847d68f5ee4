package com.att.uinbox.metaswitch;

/**
 * Checked exception for an HTTP 429 reply to a subscription request. It carries how long to wait
 * before trying again and always reports the same fixed message.
 */
public final class TooManyRequestsException extends Exception {

    private final long waitTime;
    private final String message;


    /**
     * A null waitTime throws NullPointerException when it is unboxed into the long field.
     */
    public TooManyRequestsException(Long waitTime) {
        super("Too many request for create new subscription, response code 429");
        this.waitTime = waitTime;
        message = "Too many request for create new subscription, response code 429";
    }

    public long  getWaitTime() {
        return waitTime;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
