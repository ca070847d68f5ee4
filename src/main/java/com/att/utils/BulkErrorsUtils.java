package com.att.utils;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.att.billing.responses.ApiResponse;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.uinbox.db.Message2;

/**
 * Used to decide if bulk api should be retried based on the response code and interval to wait before retry.
 */
@SuppressWarnings({ "all", "keypadsdk", "conformance" })
public final class BulkErrorsUtils {

    /**
     * Conditions where a retry should be attempted on Bulk API
     */
    public static int getBulkRetryAction(ApiResponse response) {

        Logger2.log("handleBulkError()" + " responseCode = " + response.statusCode);

        // Return codes: 1 moved temporarily, 2 retry with the single api, 3 retry the bulk api, 4
        // take no action.
        switch (response.statusCode) {
            case 403: // forbidden
                /**
                 * Check errorCode inside requestError
                 */
                String json = String.valueOf(response.body);
                String errorCode = null;
                // Expected shape: {"requestError": {<any key>: {"messageId": ...}}}. Only the
                // first key is read, and a malformed body is logged and ends in 4.
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject requestError = jsonObj.getJSONObject("requestError");
                    Iterator keys = requestError.keys();
                    if (keys.hasNext()) { // only the first elem is read (error)
                        JSONObject policyException = requestError.getJSONObject((String) keys.next());
                        errorCode = policyException.getString("messageId");
                    }
                } catch (JSONException ex) {
                    Logger2.logError("BulkErrorsUtils", ex);
                }
                if(errorCode == null){
                    return 4; // none
                }
                Logger2.log("handleBulkError()" + " HTTP_FORBIDDEN (403) errorCode = " + errorCode);
                // Only these two policy codes lead to 2; every other 403 returns 4.
                if(errorCode.equals("POL2006") || errorCode.equals("POL2008")){

                    Logger2.log("handleBulkError()" + "retry with single api");

                    return 2; //"retry with single api"
                }

                return 4; //none

            case 302: // moved temporarily
                Logger2.log("handleBulkError()" + " HTTP_MOVED_TEMP");
                return 1; //"HTTP_MOVED_TEMP"
            // 401 is grouped with the server errors, so an authorization failure also retries the
            // bulk api.
            case 401: // unauthorized
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
            case 429: // too many requests
            case 408: // request timeout
            case 510: // not extended
            case 511: // network authentication required
                Logger2.log("handleBulkError()" + "retry bulk api");
                return 3; //"retry bulk api"
            default:
                Logger2.log("handleBulkError()" + " Ignore response and move onto next API");
                return 4; // "Ignore response and move onto next API");

        }
    }

    /**
     * @return true if at any point a bulk call was successful. False when all the retries fail
     */
    public static boolean retryBulkOperation(String bulkType, Object payload, Message2 []items){
        boolean result = false;
        Logger2.log("retryBulkOperation() bulkType = " + bulkType);
        int failCount = 0;
        // At most five passes run, because failCount is incremented before the switch. On the
        // fifth pass no case matches, so the delay stays at -1.
        while (!result && failCount <= 4) //retry 4 times and if it fails on 5th time, give up
        {
            failCount++;
            final Random random = new Random();
            float f = (2 / 2) * random.nextFloat();
            //The range of f is between 1 and 2. It is multiplied with a different number for each attempt to get a time between 5 min and 12 hrs.
            f += 1;
            long timeToRetryInMilliseconds = -1;
            switch (failCount)
            {
                case 1:
                    timeToRetryInMilliseconds = (long) f * 5 * 60 * 1000;
                    break;
                case 2:
                    timeToRetryInMilliseconds = (long) f * 30 * 60 * 1000;
                    break;
                case 3:
                    timeToRetryInMilliseconds = (long) f * 60 * 60 * 1000;
                    break;
                case 4:
                    timeToRetryInMilliseconds = (long) f * 12 * 60 * 60 * 1000;
                    break;
            }
            Logger2.log("isBulkActionSuccess:  bulkType = " + bulkType + " timeToRetryInMilliseconds = " + timeToRetryInMilliseconds);
            boolean[] isBulkActionSuccess = new boolean[1];
            // Each attempt gets a fresh one-element array, which the task writes into when it
            // runs.
            Runnable task = new BulkActionTask(bulkType, payload, isBulkActionSuccess, items);

            DelayedTaskExecutor delayed = EncoreApplication.instance.taskExecutor;
            DelayedTaskExecutor.TrackedRunnable trackedTask = delayed.new TrackedRunnable(task);
            // Scheduling the task and recording its future in pendingTasks happen together under
            // the executor's lock.
            synchronized (delayed.lock) {
                ScheduledFuture future = delayed.executor.schedule(trackedTask, timeToRetryInMilliseconds, TimeUnit.MILLISECONDS);
                delayed.pendingTasks.put(trackedTask, future);
            }
            result = isBulkActionSuccess[0];
            Logger2.log("retryBulkOperation() type = " + bulkType + "isBulkActionSuccess = " + result + "failCount = " + failCount +
                    "timeToRetryInMilliseconds = " + timeToRetryInMilliseconds);
        }
        Logger2.log("retryBulkOperation() final result = " + result + " bulkType = " + bulkType);
        return result;
    }
}
