package com.att.ui.media;

import android.content.Context;

/**
 * Declares no fields; there is nothing to set or read.
 */
public final class MediaPlaceholder {

    /**
     * Called when the thread adapter drops its attachment cache. A placeholder holds no media, so
     * there is nothing to free.
     */
    public void release(Context context) {
    }
}
