package com.dalvarel.IProtocol.log;

/**
 * A log sink with the five Android levels.
 */
public interface UniversalLogSupporter {
    void d(String tag, String message);

    void e(String tag, String message);

    void i(String tag, String message);

    void v(String tag, String message);

    void w(String tag, String message);
}
