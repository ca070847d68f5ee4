package okio;

import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * Read side that combines Source with ReadableByteChannel. None of the methods declared here lists a
 * checked exception, so callers going through e need not catch IOException.
 */
public interface e extends Source, ReadableByteChannel {
    boolean D(ByteString value);

    void G(long value);

    long J();

    InputStream K();

    Buffer a();

    ByteString d(long value);

    byte[] g();

    boolean h();

    void j(Buffer buffer, long value);

    long l();

    String n(long value);

    long p(Buffer buffer);

    byte readByte();

    void readFully(byte[] target);

    int readInt();

    long readLong();

    short readShort();

    void skip(long byteCount);

    String t(Charset charset);

    boolean w(long value);

    String x();

    byte[] y(long value);
}
