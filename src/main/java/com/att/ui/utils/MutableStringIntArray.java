package com.att.ui.utils;

/**
 * A String array and an int array that a method fills for its caller (such as a contact's numbers
 * and their phone types, index by index).
 */
public final class MutableStringIntArray {
    public String[] strArray;
    public int[] intArray;
}
