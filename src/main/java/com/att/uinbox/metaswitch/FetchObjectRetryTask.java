/*
 * Runnable that retries fetching a single object from the server. run logs the prefix URL and
 * calls the controller's getSingleObjectFromServer2 with the stored context, URL and request id,
 * passing the retry count plus one. MetaswitchRetryException and any other Exception are printed
 * and swallowed, so a failed retry ends the task without propagating.
 */
package com.att.uinbox.metaswitch;

import android.content.Context;

import com.att.logger.Logger2;

public final class FetchObjectRetryTask implements Runnable {

    public final MetaSwitchController controller;
    public final String prefixUrl;
    public final String requestId;
    public final Context context;
    public final int retryCount;

    public FetchObjectRetryTask(final MetaSwitchController controller, final String prefixUrl, final String requestId, final Context context, int retryCount) {
        this.controller = controller;
        this.prefixUrl = prefixUrl;
        this.requestId = requestId;
        this.context = context;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        try {
            Logger2.debugTagged("MetaSwitchController", "getSingleObjectFromServer: Retry: finalPrefixUrl = " + prefixUrl);

            controller.getSingleObjectFromServer2(context, prefixUrl, requestId, retryCount + 1);
        }
        catch (MetaswitchRetryException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
