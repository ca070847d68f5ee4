/*
 * Stores a JSON number as its text, so long and double values keep the form in which they were
 * written. It converts that text to JSON and to a tagged binary string.
 */
package com.att.halox.plugin.rm.json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class JsonNum extends JsonValue {
    private String value;

    public JsonNum() {
        this.value = "0";
    }

    public JsonNum(double num) {
        // Uses Java's double formatting, so 1 becomes "1.0", while the long constructor gives "1".
        this.value = String.valueOf(num);
    }

    public JsonNum(long num) {
        this.value = String.valueOf(num);
    }

    public static JsonNum parseNum(String s) {
        JsonNum n = new JsonNum();
        try {
            // The text is stored as given, with no check that it is numeric.
            n.value = s;
        } catch (NumberFormatException e) {
            System.err.println("Number cast error!\n" + s);
        }
        return n;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        this.value = dataInputStream.readUTF();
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
        // Tag 6, then the text written by writeUTF as a two-byte length and modified UTF-8.
        dataOutputStream.writeByte(6);
        dataOutputStream.writeUTF(this.value);
    }
}
