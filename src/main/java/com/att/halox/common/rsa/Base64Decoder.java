package com.att.halox.common.rsa;

import java.util.Base64;

/**
 * Decodes MIME Base64 text, line breaks included.
 */
public final class Base64Decoder {

    private Base64Decoder() {
    }

    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
