package com.dalvarel.itool.listener.scan;

/**
 * A periodic job that the {@link ScanManager}'s timer runs.
 */
public interface Scanner<T> {
    void scan();
}
