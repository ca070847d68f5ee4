/*
 * Holds a byte array as a JSON value, shown in JSON text as Base64 and stored in binary form as a
 * length-prefixed block.
 */
package com.att.halox.plugin.rm.json;

import com.att.halox.plugin.core.Base64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class JsonBytes extends JsonValue {
    private byte[] value;

    public JsonBytes() {
        this.value = null;
    }

    public JsonBytes(byte[] bArr) {
        this.value = bArr;
    }

    public static JsonBytes parseBytes(String string) {
        return new JsonBytes(Base64.base64Decode(string));
    }

    public byte[] getValue() {
        return this.value;
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        int size = dataInputStream.readInt();
        // A length of -1 is what write emits for null, so the value is left unchanged in that
        // case.
        if (size > -1) {
            this.value = new byte[size];
            dataInputStream.readFully(this.value);
        }
    }

    @Override
    public String toJsonString() {
        // A null array yields a null string rather than JSON text.
        if (this.value == null) {
            return null;
        }
        return Base64.base64Encode(this.value);
    }

    @Override
    public String toString() {
        // Prints the array reference, not its contents.
        return String.valueOf(this.value);
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // Tag 5, then the length and the bytes; a null array writes length -1 and no bytes.
        dataOutputStream.writeByte(5);
        if (this.value != null) {
            dataOutputStream.writeInt(this.value.length);
            dataOutputStream.write(this.value);
            return;
        }
        dataOutputStream.writeInt(-1);
    }
}
