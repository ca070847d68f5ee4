/*
 * Routes the five log levels to one supporter that is set at runtime. Each call forwards only
 * while a supporter is set, so messages logged before that are dropped.
 */
package com.dalvarel.IProtocol.log;

/**
 * Process-wide log entry point; messages are dropped until a supporter is set.
 */
public final class UniversalLogHolder {
    /**
     * volatile, so a supporter set on one thread is seen by logging threads without locking.
     */
    private static volatile UniversalLogSupporter logSupporter;

    private UniversalLogHolder() {
    }

    public static void setLogSupporter(UniversalLogSupporter supporter) {
        logSupporter = supporter;
    }

    public static void d(String tag, String message) {
        // The field is read once into a local, so a concurrent setLogSupporter(null) between the
        // check and the call cannot cause a NullPointerException.
        UniversalLogSupporter s = logSupporter;
        if (s != null) s.d(tag, message);
    }

    public static void e(String tag, String message) {
        UniversalLogSupporter s = logSupporter;
        if (s != null) s.e(tag, message);
    }

    public static void i(String tag, String message) {
        UniversalLogSupporter s = logSupporter;
        if (s != null) s.i(tag, message);
    }

    public static void v(String tag, String message) {
        UniversalLogSupporter s = logSupporter;
        if (s != null) s.v(tag, message);
    }

    public static void w(String tag, String message) {
        UniversalLogSupporter s = logSupporter;
        if (s != null) s.w(tag, message);
    }
}
