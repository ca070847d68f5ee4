package com.dalvarel.itool.listener.scan;

/**
 * An initializer that the owner of a {@link ScanManager} runs once at start, with its value.
 */
public interface MessageTables<T> {
    void onInit(T value);
}
