package com.att.ui.utils;

/**
 * An int that a method can set for its caller (a count, a selected index).
 */
public final class MutableInteger {
    public int value;

    public MutableInteger(int value) {
        this.value = value;
    }
}
