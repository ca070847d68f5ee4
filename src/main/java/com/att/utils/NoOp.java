package com.att.utils;

/**
 * A value that carries nothing; its presence in a map is what counts.
 */
public final class NoOp {
}
