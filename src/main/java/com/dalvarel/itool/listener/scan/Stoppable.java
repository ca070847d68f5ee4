package com.dalvarel.itool.listener.scan;

/**
 * A cleaner that the owner of a {@link ScanManager} runs when it shuts down.
 */
public interface Stoppable<T> {
    void stop();
}
