package com.att.uinbox.metaswitch;

/**
 * Checked exception carrying only a message; ParsePayloadTask catches it from parsePayloadParts.
 */
public final class PayloadException extends Exception {
    public PayloadException(String  message) {
        super(message);
    }
}
