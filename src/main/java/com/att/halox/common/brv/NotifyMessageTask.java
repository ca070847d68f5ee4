package com.att.halox.common.brv;

import com.att.halox.common.core.FireBaseNotificationListener;
import com.att.halox.common.utils.HaloXUtils;
import com.dalvarel.MyConveyor.core.Job;

/**
 * Passes the static cachedData, as it is when the task runs, to each listener from HaloXUtils.
 * Null entries in that list are skipped.
 */
final class NotifyMessageTask implements Job {

    @Override
    public void execute() {
        for (FireBaseNotificationListener listener: HaloXUtils.getListeners()) {
            if (listener == null) {
                continue;
            }
            listener.onMessageReceived(MKFirebaseMessagingService.cachedData);
        }
    }
}
