package com.att.ui.utils;

/**
 * A boolean kept by reference, such as a bubble's expanded state.
 */
public final class MutableBoolean {
    public boolean value;
}
