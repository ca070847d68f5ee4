package com.att.utils;

import android.text.TextUtils;

/**
 * Joins names (of attachment files, of recipients) into one line of text.
 */
public final class AttachmentNameFormatter {

    private AttachmentNameFormatter() {
    }

    /** The names joined by ", "; an empty text for no names. */
    public static String formatNames(String[] names) {
        return names == null ? "" : TextUtils.join(", ", names);
    }
}
