/*
 * Holds a single boolean as a JSON value and converts it to and from the text true or false and a
 * tagged binary form.
 */
package com.att.halox.plugin.rm.json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class JsonBool extends JsonValue {
    private boolean value;

    public JsonBool() {
        this.value = false;
    }

    public JsonBool(boolean bl) {
        this.value = bl;
    }

    public static JsonBool parseBool(String string) {
        // Matching ignores case, so TRUE parses as true. Any other text is reported on standard
        // error and yields null, and a null argument throws NullPointerException.
        String str = string.toLowerCase();
        if (str.equals("true")) {
            return new JsonBool(true);
        } else if (str.equals("false")) {
            return new JsonBool(false);
        } else {
            System.err.println("Boolean cast error!\n" + str);
            return null;
        }
    }

    public boolean getValue() {
        return this.value;
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        this.value = dataInputStream.readBoolean();
    }

    @Override
    public String toJsonString() {
        return String.valueOf(this.value);
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // Tag 4 marks a boolean, followed by the one byte from writeBoolean.
        dataOutputStream.writeByte(4);
        dataOutputStream.writeBoolean(this.value);
    }
}
