/*
 * Stops a ScanManager's scanning by cancelling its timer and clearing the field. A second call
 * finds null and returns without doing anything.
 */
package com.dalvarel.itool.listener.scan;

import java.util.Timer;

public final class ScanStopper implements Stoppable<Object> {
    public final ScanManager manager;

    public ScanStopper(ScanManager manager) {
        this.manager = manager;
    }

    @Override
    public final void stop() {
        Timer timer = manager.timer;
        if (timer == null) {
            return;
        } else {
            timer.cancel();
            manager.timer = null;
        }
    }
}
