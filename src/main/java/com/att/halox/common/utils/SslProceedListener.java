/*
 * Dialog click listener that lets the WebView continue past an SSL error by calling proceed on the
 * handler it was built with; the clicked button is not checked.
 */
package com.att.halox.common.utils;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * DialogInterface.OnClickListener implementation for when user clicks allow from ssl error
 */
public final class SslProceedListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    public SslProceedListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.proceed();
    }

}
