package com.att.utils;

import android.util.Pair;

/**
 * A name and a value, such as an HTTP header or a cookie.
 */
public class StringPair extends Pair<String, String> {

    public StringPair(String first, String second) {
        super(first, second);
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
