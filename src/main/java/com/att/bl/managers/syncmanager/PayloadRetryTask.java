/*
 * Reruns one payload-parts download through SyncManager.getPayloadPartsInputStream2, using
 * arguments captured at construction, so the attempt can be posted to a thread or handler later.
 * Every exception is printed and swallowed, so a failed retry never propagates out of run.
 */
package com.att.bl.managers.syncmanager;

import android.content.Context;

import com.att.logger.Logger2;
import com.att.uinbox.metaswitch.PayloadException;

/**
 * Retry for getPayloadPartsInputStream2
 */

public final class PayloadRetryTask implements Runnable {

    public final String prefixUrl;
    public final String objectId;
    public final String partId;
    public final int retryCount;
    public final Context context;
    public final SyncManager manager;

    public PayloadRetryTask(SyncManager syncManager, String urlPrefix, String objectId, String partId, int count, Context mContext) {

        prefixUrl = urlPrefix;
        this.objectId = objectId;
        this.partId = partId;
        // Passed to the callee as is; unlike ActionRunnable, nothing here adds one.
        retryCount = count;
        context = mContext;
        manager = syncManager;
    }

    @Override
    public final void run() {

        try {

            Logger2.debugTagged("SyncManager", "getPayloadPartsInputStream: Retry: prefixUrl = " + prefixUrl);
            manager.getPayloadPartsInputStream2(prefixUrl, objectId, partId, retryCount, context);
        } catch (PayloadException payExc) {

            // Both catch branches only print the trace, so a PayloadException is handled the same
            // way as any other exception.
            payExc.printStackTrace();
        } catch (Exception unknownExc) {
            unknownExc.printStackTrace();
        }
    }
}
