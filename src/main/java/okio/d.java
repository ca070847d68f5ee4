/*
 * Buffered write side that also acts as a WritableByteChannel. Most writers return the same d, so
 * calls can be chained.
 */
package okio;

import java.nio.channels.WritableByteChannel;

public interface d extends Sink, WritableByteChannel {
    d A(ByteString value);

    d H(long value);

    Buffer a();

    d f();

    @Override
    void flush();

    d k();

    d q(String value);

    long u(Source source);

    d v(long value);

    d write(byte[] source);

    d write(byte[] source, int offset, int byteCount);

    d writeByte(int value);

    d writeInt(int value);

    d writeShort(int value);
}
