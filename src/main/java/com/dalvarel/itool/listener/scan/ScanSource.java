package com.dalvarel.itool.listener.scan;

import com.dalvarel.itool.logs.Logger2;

import java.util.List;

/**
 * Supplies a {@link ScanManager} with its initializers, cleaners, scanners, logger and scan period.
 */
public interface ScanSource<T> {
    long getScannerPeriod();

    void LoadCleaners(List<Stoppable<T>> cleaners);

    void LoadInitializers(List<MessageTables<T>> initializers);

    void LoadScanner(List<Scanner<T>> scanners);

    Logger2 loadLogger();
}
