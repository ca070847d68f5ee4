/*
 * OutputStream view of a Buffer. Every write appends to the buffer, and close and flush do
 * nothing.
 */
package okio;

import java.io.OutputStream;

public final class b extends OutputStream {

    public final Buffer a;

    public b(Buffer buffer) {
        this.a = buffer;
    }

    @Override
    public String toString() {
        return this.a + ".outputStream()";
    }

    @Override
    public void write(int value) {
        // The byte cast keeps only the low eight bits, as OutputStream.write(int) expects.
        this.a.writeByte((byte) value);
    }

    @Override
    public void write(byte[] data, int offset, int byteCount) {
        this.a.write(data, offset, byteCount);
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }
}
