package com.att.uinbox.metaswitch;

/**
 * Final class with no fields or methods of its own.
 */
public final class HeaderName {
}
