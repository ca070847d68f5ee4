package com.att.halox.common.utils;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * DialogInterface.OnClickListener implementation for when user clicks deny from ssl error dialog
 */
public final class SslCancelListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    /**
     * Wraps the handler from an SSL error. A click makes the WebView cancel the load.
     */
    public SslCancelListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
