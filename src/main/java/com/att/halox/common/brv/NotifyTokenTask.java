/*
 * Queued job that hands one refreshed token to each non-null listener from
 * HaloXUtils.getListeners; the token is fixed when the job is built, not read at run time.
 */
package com.att.halox.common.brv;

import com.att.halox.common.core.FireBaseNotificationListener;
import com.att.halox.common.utils.HaloXUtils;
import com.dalvarel.MyConveyor.core.Job;

final class NotifyTokenTask implements Job {

    final String token;

    NotifyTokenTask(String token) {
        this.token = token;
    }

    @Override
    public void execute() {
        for (FireBaseNotificationListener listener: HaloXUtils.getListeners()) {
            if (listener == null) {
                continue;
            }
            listener.onTokenRefresh(token);
        }
    }
}
