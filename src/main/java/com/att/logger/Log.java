package com.att.logger;

import org.apache.http.client.methods.HttpPost;

/**
 * The older logger's names (those of android's Log class), kept for the classes that still call
 * them; it logs through {@link Logger2}, under the same prefix and debuggable flag.
 */
public final class Log {

    public static final boolean IS_LOGGER_ON = Logger2.debuggable;

    private Log() {
    }

    public static void d(final String tag, final String msg) {
        Logger2.debugTagged(tag, msg);
    }

    public static void i(final String msg) {
        Logger2.info(null, msg);
    }

    public static void i(final String tag, final String msg) {
        Logger2.info(tag, msg);
    }

    public static void v(final String msg) {
        Logger2.verbose(null, msg);
    }

    public static void v(final String tag, final String msg) {
        Logger2.verbose(tag, msg);
    }

    public static void w(final String tag, final String msg) {
        Logger2.warn(tag, msg);
    }

    public static void e(final String msg) {
        Logger2.error(msg);
    }

    public static void e(final Throwable t) {
        Logger2.exception(t);
    }

    public static void e(final String tag, final Object... message) {
        Logger2.errorTagged(tag, message);
    }

    public static void traceReqPostLog(final String uri, final HttpPost httpPost, final StringBuilder traceMessage) {
        Logger2.traceRequest(httpPost, traceMessage);
    }
}
