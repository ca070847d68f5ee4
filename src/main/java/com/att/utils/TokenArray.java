package com.att.utils;

/**
 * Two parallel arrays: tokens[i] is a text (a phone number, a part of a name) and ids[i] its
 * number (such as the phone type).
 */
public final class TokenArray {
    public int[] ids;
    public String[] tokens;

    public TokenArray(int size) {
        ids = new int[size];
        tokens = new String[size];
    }
}
