package com.att.businesslogic;

import android.util.Base64;

import java.io.ByteArrayOutputStream;

public final class Base64ByteStream extends ByteArrayOutputStream {

    /**
     * Encode the written content as Base64
     *
     * @return  Base64 encoded string of the content
     */
    public final String toBase64String() {
        // Encodes only the count bytes written, not the spare buffer capacity. DEFAULT inserts
        // line breaks.
        return Base64.encodeToString(buf, 0, count, Base64.DEFAULT);
    }
}
