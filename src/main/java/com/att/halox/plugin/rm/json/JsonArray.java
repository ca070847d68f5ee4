/*
 * Holds an ordered list of JSON values and converts it three ways: from comma-separated text, to
 * JSON text, and to and from a tagged binary form over Data streams. Elements are parsed and
 * written through JsonValue's static helpers, so nested values of any kind go through the same
 * code.
 */
package com.att.halox.plugin.rm.json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class JsonArray extends JsonValue {
    /**
     * Elements in insertion order; each Vector call is synchronized on its own.
     */
    private Vector<JsonValue> vec;

    public JsonArray() {
        this.vec = new Vector<>();
    }

    /**
     * Splits on top-level commas. Quotes toggle a string flag, braces and brackets count nesting,
     * and a backslash skips the next character, so commas inside strings or nested values stay in
     * the element. Pass the elements without the enclosing brackets, since a leading bracket would
     * raise the depth and stop every comma from splitting. Null gives null, and an empty string
     * gives an empty array.
     */
    public static JsonArray parseArray(String s) {
        if (s == null) {
            return null;
        }
        JsonArray json = new JsonArray();
        if (s.equals("")) {
            return json;
        }
        int len = s.length();
        int start = -1;
        while (true) {
            // skip whitespace and control characters before an element
            if (++start < len && s.charAt(start) < '!') {
                continue;
            }
            int commaIdx = start - 1;
            int quotC = 0;
            int braceL = 0;
            int bracketL = 0;
            // find the next comma outside of strings, objects and arrays
            while (++commaIdx < len) {
                char c = s.charAt(commaIdx);
                if (c == '{' && quotC == 0) {
                    braceL++;
                    continue;
                }
                if (c == '}' && quotC == 0) {
                    braceL--;
                    continue;
                }
                if (c == '[' && quotC == 0) {
                    bracketL++;
                    continue;
                }
                if (c == ']' && quotC == 0) {
                    bracketL--;
                    continue;
                }
                if (c == '\"') {
                    quotC ^= 1;
                    continue;
                }
                if (c == '\\') {
                    commaIdx++;
                    continue;
                }
                if (c == ',' && quotC == 0 && braceL == 0 && bracketL == 0) {
                    break;
                }
            }
            // Trace for "1,2" (length 3): the first pass stops at the comma at 1 and adds "1". The
            // second pass starts at 2, finds no comma, ends at 3 and adds "2". The third pass
            // starts at 4, so commaIdx becomes 4, which is past 3, and the method returns.
            if (commaIdx > len) {
                return json;
            }
            json.add(JsonValue.parseValue(s.substring(start, commaIdx)));
            // start now points at the comma, and the pre-increment at the top of the loop moves
            // past it.
            start = commaIdx;
        }
    }

    public void add(JsonValue jsonValue) {
        this.vec.addElement(jsonValue);
    }

    public void add(JsonValue jsonValue, int i) {
        this.vec.insertElementAt(jsonValue, i);
    }

    public void add(String str) {
        add(new JsonString(str));
    }

    public void clear() {
        this.vec.removeAllElements();
    }

    /**
     * A null target is ignored; a target shorter than size() makes Vector.copyInto throw.
     */
    public void copyInto(JsonValue[] jsonValueArr) {
        if (jsonValueArr != null) {
            this.vec.copyInto(jsonValueArr);
        }
    }

    public JsonValue get(int index) {
        return this.vec.get(index);
    }

    /**
     * Returns a new array holding the current elements; replacing its entries leaves this array
     * unchanged.
     */
    public JsonValue[] getValue() {
        JsonValue[] jsonValueArr = new JsonValue[this.vec.size()];
        this.vec.copyInto(jsonValueArr);
        return jsonValueArr;
    }

    /**
     * Reads the layout write emits after its tag byte: a count, then that many elements through
     * readObject, appended after any existing ones.
     */
    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        int size = dataInputStream.readInt();
        for (int i = 0; i < size; i++) {
            this.vec.add(JsonValue.readObject(dataInputStream));
        }
    }

    public int size() {
        return this.vec.size();
    }

    /**
     * Appends each element and a comma, then deletes the last comma, so 1 and 2 give [1,2] and an
     * empty array gives [].
     */
    @Override
    public String toJsonString() {
        StringBuffer sbf = new StringBuffer();
        sbf.append('[');
        if (this.vec.size() > 0) {
            Enumeration<JsonValue> e = this.vec.elements();
            while (e.hasMoreElements()) {
                sbf.append(e.nextElement().toJsonString());
                sbf.append(',');
            }
            sbf.deleteCharAt(sbf.length() - 1);
        }
        sbf.append(']');
        return sbf.toString();
    }

    /**
     * Uses Vector's formatting of each element's toString, such as [1, 2], not JSON text.
     */
    @Override
    public String toString() {
        return String.valueOf(this.vec);
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // Tag 2 marks an array; the element count follows, then each element written with its own
        // tag by writeObject.
        dataOutputStream.writeByte(2);
        int size = this.vec.size();
        dataOutputStream.writeInt(size);
        for (int i = 0; i < size; i++) {
            JsonValue.writeObject(this.vec.elementAt(i), dataOutputStream);
        }
    }
}
