/*
 * Holds a scan source, an ordered list of scanners and a timer. Its inner ScanTask is a TimerTask
 * that calls scan() on each non-null scanner in list order, logging before and after each call.
 * ScanStopper shares the timer field: it cancels the timer and sets the field to null.
 */
package com.dalvarel.itool.listener.scan;

import com.dalvarel.itool.logs.Logger2;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public final class ScanManager<T> {

    public final ScanSource<T> source;
    public final LinkedList<Scanner<T>> scanners;

    public T value;

    /**
     * ScanStopper.stop sets this to null after cancelling the timer.
     */
    public Timer timer;

    public Logger2 logger;

    public final LinkedList pending;
    public final LinkedList completed;

    public boolean running;

    public ScanManager(ScanSource<T> source) {
        this.running = true;
        this.pending = new LinkedList();
        this.completed = new LinkedList();
        this.scanners = new LinkedList<Scanner<T>>();
        this.source = source;
    }

    public final class ScanTask extends TimerTask {

        @Override
        public final void run() {
            if (scanners == null) {
                return;
            } else {
                for (Scanner scanner : scanners) {
                    if (scanner == null) {
                        continue;
                    } else {
                        logger.debug("run scanner:" + scanner);
                        // If one scanner throws, its message is logged and the loop moves on to
                        // the next scanner, so a single failing scanner does not stop the rest.
                        try {
                            scanner.scan();
                        } catch (Exception e) {
                            logger.error("error happen when invoking scanner:" + scanner + ",error is:" + e.getMessage());
                        }
                        logger.debug("run scanner:" + scanner + " done!");
                    }
                }
            }
        }
    }
}
