package com.att.ui.utils;

/**
 * A String that a method can set for its caller (such as the URL it finally used).
 */
public final class MutableString {
    public String value;

    public MutableString() {
    }

    public MutableString(String value) {
        this.value = value;
    }
}
