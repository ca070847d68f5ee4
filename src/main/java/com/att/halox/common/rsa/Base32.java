package com.att.halox.common.rsa;

import java.util.Locale;

/**
 * RFC 4648 Base32, as TOTP secrets are written.
 */
public final class Base32 {

    private static final org.apache.commons.codec.binary.Base32 CODEC = new org.apache.commons.codec.binary.Base32();

    private Base32() {
    }

    public static String encode(byte[] data) {
        return CODEC.encodeAsString(data);
    }

    /**
     * Decodes text in any case, spaces and dashes ignored; anything else outside the alphabet is
     * refused.
     */
    public static byte[] decode(String text) throws DecodingException {
        if (text == null) {
            throw new DecodingException("null Base32 text");
        }
        String clean = text.replace(" ", "").replace("-", "").toUpperCase(Locale.US);
        if (!CODEC.isInAlphabet(clean.replace("=", ""))) {
            throw new DecodingException("invalid Base32 text");
        }
        return CODEC.decode(clean);
    }

    public static final class DecodingException extends Exception {
        public DecodingException(String message) {
            super(message);
        }
    }
}
