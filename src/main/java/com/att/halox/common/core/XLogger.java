package com.att.halox.common.core;

/**
 * An app's log sink for the platform's messages.
 */
public interface XLogger {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
