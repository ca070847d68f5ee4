/*
 * Checked exception for UI code, built from a message or by wrapping another exception.
 */
package com.att.ui;

public final class UiException extends Exception {
    private static final long serialVersionUID = 1L;

    public UiException(String description) {
        super(description);
    }

    public UiException(final Exception wrapped) {
        super(wrapped);
    }
}
