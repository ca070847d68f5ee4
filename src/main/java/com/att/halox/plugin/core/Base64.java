/*
 * Wraps java.util.Base64 for the EAP-AKA byte exchange.
 */
package com.att.halox.plugin.core;

/**
 * Base64 of the EAP-AKA messages.
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(String value) {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
        return java.util.Base64.getMimeDecoder().decode(value);
    }

    public static byte[] encode(byte[] value) {
        return java.util.Base64.getEncoder().encode(value);
    }
}
