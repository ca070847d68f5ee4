/*
 * Decides whether, when and how a failed server operation is retried. scheduleRetry turns a
 * RetryData's operation type, retry count and Retry-After value into a delay through getRetryTime.
 * It then either drops the retry, signs out or shows ErrorPopup, or renews tokens and posts the
 * action to a dedicated handler thread. One process-wide instance holds the pending flag and the
 * last data and action that hit a stop, and retryAgain replays them with the count reset. The
 * static channel counter lives in the companion object and is cleared only by
 * setCreateChannelRetryCounterToZero.
 */
package com.att.bl.managers

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.ui.screen.ErrorPopup
import com.att.uinbox.login.HalocLoginHandler
import com.att.uinbox.metaswitch.MetaswitchRetryException
import com.att.uinbox.metaswitch.RetryData
import com.att.utils.AppUtils
import okhttp3.Headers

class RetryManager {

    companion object {
        private const val TAG = "RetryManager"
        /**
         * Sentinel results of getRetryTime, which scheduleRetry tests before treating the value as
         * a delay in milliseconds.
         */
        private const val RETRY_NOT_NEEDED = -1L
        private const val RETRY_EXCEEDED = -2L

        /**
         * Volatile so that a thread taking the unlocked fast path sees the instance written inside
         * the lock.
         */
        @Volatile
        private var instance: RetryManager? = null

        @JvmStatic
        fun getInstance(): RetryManager {
            // Double-checked: the second null test inside the lock stops two threads that both saw
            // null from each building an instance with its own handler thread.
            return instance ?: synchronized(this) {
                instance ?: RetryManager().also {
                    instance = it
                }
            }
        }

        /**
         * Incremented by every scheduling of a non-PAT operation that gets past the sign-out
         * checks, channel operations included; at 3 or more, scheduleRetry shows ErrorPopup
         * instead of retrying.
         */
        var createNewChannelCounter = 0

        @JvmStatic
        fun parseRetryAfter(headers: Headers): Long {
            // Retry-After is read as whole seconds and returned in milliseconds, e.g. "5" gives
            // 5000. A date value gives the milliseconds until that time; an unparseable value gives -1.
            val retryAfter = headers["Retry-After"]
            return if (!retryAfter.isNullOrEmpty()) {
                // The integer form is tried first, so only a non-numeric value is parsed as an
                // HTTP date; a date already past is clamped to 0.
                retryAfter.toIntOrNull()?.let { (it * 1000).toLong() }
                    ?: headers.getDate("Retry-After")?.let { maxOf(it.time - System.currentTimeMillis(), 0L) }
                    ?: -1L
            } else {
                -1
            }
        }
    }

    /**
     * Expects a 1-based retryCount, which scheduleRetry supplies; statusCode is only logged.
     * Example: SEND_MESSAGES with no Retry-After and retryCount 2 gives 15000 ms, while retryCount
     * 4 runs past the three entries and gives RETRY_EXCEEDED.
     */
    private fun getRetryTime(operationType: OperationType, statusCode: Int, retryCount: Int, retryAfterTime: Long): Long {
        Logger2.debugTagged(
                TAG,
                " getRetryTime() operationType=$operationType, statusCode=$statusCode, retryCount=$retryCount, retryAfterTime=$retryAfterTime"
        )
        // A server-given Retry-After overrides the per-type list, even for types that otherwise
        // never retry, such as DELETE_CHANNEL.
        return if (retryAfterTime != -1L) {
            // With a Retry-After value, give up after the third retry.
            if (retryCount > 3) {
                RETRY_EXCEEDED
            } else {
                retryAfterTime
            }
        } else {
            val timeIntervals: List<Long> = when (operationType) {
                OperationType.SINGLE_OBJECT,
                OperationType.PAYLOAD_PART,
                OperationType.GET_CHANNEL,
                OperationType.CREATE_CHANNEL,
                OperationType.CREATE_SUBSCRIPTION,
                OperationType.UPDATE_SUBSCRIPTION -> {
                    retryIntervals(false)
                }

                // With no delays listed, a failed delete without Retry-After gives
                // RETRY_NOT_NEEDED.
                OperationType.DELETE_CHANNEL, OperationType.DELETE_SUBSCRIPTION -> emptyList()
                OperationType.GET_PAT_TOKEN, OperationType.GET_ACCESS_TOKEN, OperationType.SEND_MESSAGES -> {
                    retryIntervals(true)
                }
                else -> {
                    // UNKNOWN lands here as well, so it is logged as an error and not retried.
                    Logger2.errorTagged(TAG, "Unknown operation type " + "$operationType")
                    emptyList()
                }
            }

            when {
                timeIntervals.isEmpty() -> RETRY_NOT_NEEDED
                retryCount < 0 -> RETRY_NOT_NEEDED
                timeIntervals.size >= retryCount -> timeIntervals[retryCount - 1]
                else -> RETRY_EXCEEDED
            }
        }

    }


    /**
     * Backed by the retryThread started in init, so delayed retry actions run off the main thread,
     * one after another.
     */
    val retryHandler: Handler

    /**
     * True from the moment a delayed retry is posted until it runs or until scheduleRetry decides
     * to stop.
     */
    private var isRetryPending = false

    fun isRetryPending(): Boolean = isRetryPending

    /**
     * Set only when scheduleRetry stops retrying; retryAgain reads both lateinit fields, so a stop
     * must have happened before it is called.
     */
    private lateinit var retryData: RetryData
    private lateinit var retryAction: Runnable

    private var isWaitingForBadRequest = false

    init {
        //Error retry thread
        val retryHandlerThread = HandlerThread("retryThread")
        // The thread must be started before its looper is taken, because getLooper returns null
        // for a thread that is not running.
        retryHandlerThread.start()
        retryHandler = Handler(retryHandlerThread.looper)
    }


    /**
     * Unwraps the retry data carried by the exception and takes the same path as a direct
     * scheduleRetry call.
     */
    fun retryWithResponse(e: MetaswitchRetryException, actionRunnable: Runnable) {
        scheduleRetry(e.getRetryData(), actionRunnable)
    }

    /**
     * Delays in milliseconds before the first, second and third retry. Token and send calls,
     * which the user waits on, use the shorter list.
     */
    private fun retryIntervals(userWaiting: Boolean): List<Long> {
        return if (userWaiting) listOf(5_000L, 15_000L, 30_000L) else listOf(30_000L, 120_000L, 300_000L)
    }

    /**
     * Called on sign-out so that the next user starts with a fresh channel-creation count.
     */
    fun setCreateChannelRetryCounterToZero() {
        createNewChannelCounter = 0
    }

    // Note that retryCount needs to be incremented
    // as it has a initial zero value 0 and violates the maxretries criteria.
    fun scheduleRetry(retryData: RetryData, actionRunnable: Runnable) {
        val operationType = retryData.operationType
        val respCode = retryData.respCode
        //Add one to the retry count because it has an initial value (0) that violates the maxRetries criteria
        val retryCount = retryData.retryCount + 1
        // Example: retryData.retryCount 0 for GET_ACCESS_TOKEN with no Retry-After gives
        // retryCount 1 and a 5000 ms delay.
        var retryTime = getRetryTime(operationType, respCode, retryCount, retryData.retryAfterValue)
        Logger2.debugTagged(
                TAG,
                "retry(${operationType}) response code = $respCode, retryCount= ${retryData.retryCount}" +
                        " retryAfterValue= ${retryData.retryAfterValue}  retryTime= $retryTime"
        )

        // Only a failed PAT-token request counts as an invalid token; the flag goes to signOut and
        // to ErrorPopup as isGetPatTokenOperation.
        val tokenWasInvalid = (operationType == OperationType.GET_PAT_TOKEN)

        // The action is neither posted nor saved here, so a later retryAgain replays an earlier
        // stop, if there was one.
        if (retryTime == RETRY_NOT_NEEDED) {
            isRetryPending = false

        } else if (retryTime == RETRY_EXCEEDED) {
            val topActivity = EncoreApplication.getInstance().currentActivity
            Logger2.debugTagged(
                TAG,
                "retry(${operationType}) response code = $respCode, retryCount= ${retryData.retryCount}" +
                        " Retry count exceeded, " +
                        "signing out.  " +
                        "   activity= $topActivity"
            )
            // Saved so that retryAgain can rerun this exact action from the first interval.
            this.retryData = retryData
            this.retryAction = actionRunnable
            isRetryPending = false

            if (topActivity != null) {
                // Posted to the UI thread because this method can run on the retry thread, and
                // signOut works with the activity.
                topActivity.runOnUiThread {
                    AppUtils.signOut(topActivity, false, tokenWasInvalid)
                }
            } else {
                val intent = Intent(
                    EncoreApplication.getContext(), ErrorPopup::class.java
                )
                intent.putExtra("isGetPatTokenOperation", tokenWasInvalid)
                // Starting an activity from the application context, as here, requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                EncoreApplication.getContext().startActivity(intent)
            }

        } else {
            Logger2.debugTagged(
                TAG,
                "retry(${operationType}) response code = $respCode, retryCount= ${retryData.retryCount}" +
                        " Retry in " + getTimeValue(retryTime / 1000)
                        + ",createNewChannelCounter = $createNewChannelCounter"
            )
            // Set before the checks below, and each check that stops the retry clears it again.
            isRetryPending = true

            val topActivity = EncoreApplication.getInstance().currentActivity
            Logger2.debugTagged(
                TAG,
                " isPasswordSavedByRecentUser activity =  $topActivity"
            )

            // Too many channel creations or retries: stop retrying and prompt the user
            if(createNewChannelCounter >= 3 || retryData.retryCount == 3){
                // Example: after three earlier non-PAT schedulings the counter is 3, so the fourth
                // failure stores its data and prompts the user instead of posting.
                this.retryData = retryData
                this.retryAction = actionRunnable
                isRetryPending = false

                if(topActivity!= null) {
                    topActivity.runOnUiThread {
                        // The popup flag keeps a second ErrorPopup from being stacked over one
                        // already on screen.
                        if (!ErrorPopup.getIsActivityShown()) {
                            val intent = Intent(topActivity, ErrorPopup::class.java)
                            intent.putExtra("isGetPatTokenOperation", tokenWasInvalid)
                            topActivity.startActivity(intent)
                        }
                    }
                }else {
                    val intent = Intent(EncoreApplication.getContext(), ErrorPopup::class.java)
                    intent.putExtra("isGetPatTokenOperation", tokenWasInvalid)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    EncoreApplication.getContext().startActivity(intent)
                }
                return
            }

            val sharedPrefs = EncoreApplication.getContext().getSharedPreferences(
                "HALOC_SDK_SHARED_PREFERENCES",
                Context.MODE_PRIVATE
            )
            // A missing preference reads as false, so the retry goes ahead only when the flag is
            // explicitly true.
            val isPasswordSavedByRecentUser =
                sharedPrefs?.getBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD" ,false)
            Logger2.debugTagged(
                TAG,
                " isPasswordSavedByRecentUser =  $isPasswordSavedByRecentUser"
            )
            // Without a saved password, sign out instead of retrying
            if(isPasswordSavedByRecentUser != true){
                this.retryData = retryData
                this.retryAction = actionRunnable
                isRetryPending = false

                if(topActivity!= null) {
                    topActivity.runOnUiThread {
                        AppUtils.signOut(topActivity, false, tokenWasInvalid)
                    }
                }else {
                    val intent = Intent(EncoreApplication.getContext(), ErrorPopup::class.java)
                    intent.putExtra("isGetPatTokenOperation", tokenWasInvalid)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    EncoreApplication.getContext().startActivity(intent)
                }
                return
            }

            // Both login calls are skipped when getInstance returns null.
            HalocLoginHandler.getInstance(topActivity)?.renewTokens()


            // A failed PAT request is only reposted, without first asking for another PAT token.
            if (operationType == OperationType.GET_PAT_TOKEN) {
                val retryRunnable = RetryActionRunnable(actionRunnable)
                retryHandler.postDelayed(retryRunnable, retryTime)
                return

            } else {
                // Other operations first request a fresh PAT token; channel operations then stop
                // there and clear the pending flag without being reposted.
                HalocLoginHandler.getInstance(topActivity)?.requestPatToken()
                // Channel operations are not rescheduled here
                if (!(operationType == OperationType.GET_CHANNEL ||
                            operationType == OperationType.DELETE_CHANNEL ||
                            operationType == OperationType.CREATE_CHANNEL)
                ) {

                    val retryRunnable = RetryActionRunnable(actionRunnable)
                    retryHandler.postDelayed(retryRunnable, retryTime)

                } else {
                    isRetryPending = false
                }
            }

            // Reached by every non-PAT operation, including channel operations that were not
            // reposted.
            createNewChannelCounter++

        }




    }
    /**
     * Formats a delay for the log. Example: 3725 s is 62 minutes, which is over 60, so it prints 1
     * hours 2 minutes 5 seconds.
     */
    private fun getTimeValue(secs: Long): String {
        val retryTime: String
        if (secs <= 60) {
            retryTime = "$secs seconds"
        } else {
            val minutes = secs / 60
            val seconds = secs % 60
            if (minutes <= 60) {
                retryTime = "$minutes minutes $seconds seconds"
            } else {
                val hours = minutes / 60
                val min = minutes % 60
                retryTime = "$hours hours $min minutes $seconds seconds"
            }
        }
        return retryTime
    }

    /**
     * Replays the last stopped retry starting again from count 0. The RetryData object stored at
     * the stop is changed in place, not copied.
     */
    fun retryAgain() {
        Logger2.debugTagged(
            TAG,
            "retryAgain: retryData = $retryData action = $retryAction"
        )
        val sharedPrefs = EncoreApplication.getContext().getSharedPreferences(
            "HALOC_SDK_SHARED_PREFERENCES",
            Context.MODE_PRIVATE
        )
        val isPasswordSavedByRecentUser =
            sharedPrefs?.getBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD" ,false)
        Logger2.debugTagged(
            TAG,
            "retryAgain: isSaved = $isPasswordSavedByRecentUser"
        )
        // Only an explicit false renews tokens here. scheduleRetry then re-reads the flag and
        // signs out again if it is still not true.
        if(isPasswordSavedByRecentUser == false) {
            HalocLoginHandler.getInstance(EncoreApplication.getInstance().currentActivity)?.renewTokens()
        }
        // With count 0, scheduleRetry computes retryCount 1 and the first delay, for example 30000
        // ms for CREATE_SUBSCRIPTION.
        retryData.retryCount = 0
        scheduleRetry(retryData, retryAction)
    }



    // Busy-waits for the given time while flagging that a bad response is awaited
    fun waitForServerBadResponse(retryAfterTimeMS :Long){
        Logger2.debugTagged(TAG,
            " waitForServerBadResponse: retryAfterTimeMS =  $retryAfterTimeMS")
        val startTime = System.currentTimeMillis()
        // Spins on the calling thread, logging each pass, until the time is used up; a zero or
        // negative time still makes one pass.
        do {
            isWaitingForBadRequest = true
            Logger2.debugTagged(TAG,
                " waitForServerBadResponse: isWaitingForBadRequest =  $isWaitingForBadRequest")
        } while (System.currentTimeMillis() < startTime + retryAfterTimeMS)
        isWaitingForBadRequest = false
    }

    /**
     * Runs the given action on the retry thread; the retry is no longer pending once it runs (a
     * failing action schedules the next one).
     */
    inner class RetryActionRunnable(private val action: Runnable) : Runnable {

        override fun run() {
            // Cleared before the action runs, so a failure inside it can schedule the next retry
            // and set the flag again.
            isRetryPending = false
            action.run()
        }
    }





}
