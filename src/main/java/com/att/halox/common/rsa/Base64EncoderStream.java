package com.att.halox.common.rsa;

import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Writes what it is given to the wrapped stream as MIME Base64; close writes the last group.
 */
public final class Base64EncoderStream extends FilterOutputStream {

    public Base64EncoderStream(OutputStream out) {
        super(Base64.getMimeEncoder().wrap(out));
    }
}
