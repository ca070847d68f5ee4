package com.att.halox.common.brv;

import com.att.halox.common.core.FireBaseNotificationListener;
import com.att.halox.common.utils.HaloXUtils;
import com.dalvarel.MyConveyor.core.Job;

import java.util.Map;

/**
 * Keeps the message data it was built with, so a later message does not change what this task
 * delivers to each listener from HaloXUtils. Null entries in that list are skipped.
 */
final class NotifyMessageTask implements Job {

    final Map<String, String> data;

    NotifyMessageTask(Map<String, String> data) {
        this.data = data;
    }

    @Override
    public void execute() {
        for (FireBaseNotificationListener listener: HaloXUtils.getListeners()) {
            if (listener == null) {
                continue;
            }
            listener.onMessageReceived(data);
        }
    }
}
