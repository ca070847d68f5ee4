/*
 * Runs as a foreground Android service that keeps a push notification channel and a subscription
 * tied to it registered on a remote server, and stores their identifiers in the settings object
 * held in preferences. onStartCommand starts a Timer when the user is logged in, and each tick
 * hands this service to a MultiActionTask on a new thread. updateNotificationService checks the
 * stored channel. A channel that is still usable gets its subscription refreshed or recreated, and
 * any other channel is deleted and rebuilt by fullUpdate, which creates a channel and then a
 * subscription. Each network step handles HTTP 302 by rebuilding notificationManager and recursing
 * with a higher count, and turns unexpected statuses into retry exceptions handed to RetryManager.
 */
package com.att.fcmServices

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.text.TextUtils
import androidx.work.impl.constraints.trackers.CnsNotificationManager
import com.att.android.tablet.attmessages.R
import com.att.astb.lib.login.MultiActionTask
import com.att.bl.interfaces.NotificationService2
import com.att.bl.managers.EncoreApiManager
import com.att.bl.managers.OperationType
import com.att.bl.managers.RetryManager
import com.att.bl.managers.syncmanager.ActionRunnable
import com.att.billing.requests.gcm.NotificationChannelRequest
import com.att.billing.responses.ApiResponse
import com.att.billing.responses.gcm.NmsSubscriptionResponse
import com.att.billing.responses.gcm.NotificationChannelResponse
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.uinbox.db.MessageStore
import com.att.uinbox.login.HalocLoginHandler
import com.att.uinbox.metaswitch.LoginController
import com.att.uinbox.metaswitch.MetaSwitchClient
import com.att.uinbox.metaswitch.MetaswitchRetryException
import com.att.uinbox.metaswitch.MetaswitchSettings
import com.att.uinbox.metaswitch.RetryData
import com.att.uinbox.metaswitch.TooManyRequestsException
import com.att.utils.AppUtils
import com.att.utils.FcmUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Timer
import java.util.TimerTask

/**
 * While the service exists, the companion's instance points at it, and the retry tasks built below
 * receive it as their target.
 */
class FcmNotificationService : Service() {
    /**
     * Shared parser for channel responses; the subscription paths build their own Gson instances
     * instead.
     */
    val gson = Gson()
    /**
     * Stays null until fullUpdate or deleteChannel2 builds it, or until a 302 reset replaces it;
     * the other request methods dereference it with !!.
     */
    var notificationManager: CnsNotificationManager? = null
    /**
     * Settings store for the channel and subscription keys declared in the companion; fullUpdate
     * shadows this name with a local SharedPreferences.
     */
    var preferences = MetaswitchSettings
    /**
     * Guarded by timerLock, and rebuilt on every startTimer because a cancelled Timer cannot take
     * new tasks.
     */
    var timer: Timer? = null
    /**
     * The service is only started, never bound, so binding yields no interface.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Goes foreground straight away and registers itself as instance, so the static reference is
     * set before any start command arrives.
     */
    override fun onCreate() {
        Logger2.debugTagged(TAG, "onCreate: ")
        super.onCreate()
        instance = this
        // On Android O and later a foreground notification needs a channel; IMPORTANCE_NONE keeps
        // this ongoing notification from alerting the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder: Notification.Builder
            val manager: NotificationManager
            val chan = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                getString(R.string.background_service_name),
                NotificationManager.IMPORTANCE_NONE
            )
            builder = Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
            manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(chan)
            // Throws if MessageStore has not been initialised before the service is created; the
            // unread count becomes the notification's badge number.
            val count = MessageStore.instance!!.messagesTable.unreadCount
            // Tapping the notification opens the system's application details page for this
            // package; FLAG_IMMUTABLE is set because newer Android versions reject a PendingIntent
            // that declares no mutability flag.
            val notification = builder
                .setOngoing(true)
                .setContentIntent(
                    PendingIntent.getActivity(
                        this,
                        0,
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + packageName)),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                .setContentTitle(getString(R.string.app_running_services_title, getString(R.string.appName)))
                .setContentText(getString(R.string.app_running_services_desc))
                .setSmallIcon(R.drawable.notification_icon)
                .setNumber(count)
                .build()
            startForeground(NOTIFICATION_FOREGROUND_ID, notification)
            Logger2.debugTagged(TAG, "startMyOwnForeground: startForeground")
        } else {
            // Before Android O an empty Notification is posted under id 1 rather than
            // NOTIFICATION_FOREGROUND_ID.
            startForeground(1, Notification())
            Logger2.debugTagged(TAG, "onCreate:, startForeground")
        }
    }

    override fun onDestroy() {
        Logger2.debugTagged(TAG, "onDestroy: ")
        // Clearing instance first keeps other code from reaching a service that is being
        // destroyed, and stopTimer then ends the periodic work.
        instance = null
        stopTimer()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger2.debugTagged(TAG, "onStartCommand: ")
        // The timer starts only when the user is logged in and the intent is not null. After a
        // sticky restart the system may pass a null intent, and in that case no timer runs until a
        // later start command arrives.
        val shouldStart = LoginController.isLoggedIn()
        Logger2.warn(TAG, "onStartCommand: isUserLoggedIn = " + shouldStart)
        if (shouldStart && intent != null) {
            startTimer()
        } else {
            Logger2.debugTagged(TAG, "onStartCommand: - user is not logged in, aborting.")
        }
        // START_STICKY is returned on both paths, so the system may recreate the service even when
        // the timer was not started.
        return START_STICKY
    }

    fun startTimer() {
        // Stopping first means repeated start commands replace the timer instead of stacking
        // several of them.
        stopTimer()
        Logger2.debugTagged(TAG, "startTimer: ")
        synchronized(timerLock) {
            timer = Timer()
            val timerTask: TimerTask = object : TimerTask() {
                override fun run() {
                    Logger2.debugTagged(TAG, "performTask: ")
                    // The periodic work runs on its own thread
                    val t =
                        Thread(MultiActionTask(2, this@FcmNotificationService))
                    t.start()
                }
            }
            // Timer.schedule gives a fixed delay: the first run comes at once (delay 0) and later
            // runs come every 9,000,000 ms, which is 150 minutes.
            timer!!.schedule(timerTask, 0, TIMER_PERIOD_MILLIS)
        }
    }

    fun stopTimer() {
        Logger2.debugTagged(TAG, "stopTimer: ")
        synchronized(timerLock) {
            if (timer != null) {
                // cancel stops future ticks but does not stop task threads already started; purge
                // drops the cancelled task from the queue; the null lets startTimer build a new
                // Timer.
                timer!!.cancel()
                timer!!.purge()
                timer = null
            }
        }
    }

    fun updateCurrentSubscriptionParameters(attempt: Int): Int {
        // Needs both a stored subscription id and a restart token; without either it returns
        // SUBSCRIPTION_CREATION_FAILED at once, which is how updateNotificationService knows to
        // create a subscription.
        Logger2.debugTagged(TAG, "clearSubscriptionDetails: ")
        var result = SUBSCRIPTION_CREATION_FAILED
        var response: ApiResponse? = null
        val subId = preferences.getString(SUBSCRIPTION_ID_KEY, null)
        val restartToken = preferences.getString(RESTART_TOKEN_KEY, null)
        if (subId == null || restartToken == null) {
            Logger2.debugTagged(TAG, "updateCurrentSubscriptionParameters: subscriptionId==null || restartToken ==null")
            return SUBSCRIPTION_CREATION_FAILED
        }
        try {
            // The device update goes through mCns cast to EncoreApiManager, with mSelfPhone and
            // the stored id and token.
            val res = (notificationManager!!.mCns as EncoreApiManager).sendGcmDeviceUpdate(
                notificationManager!!.mSelfPhone as String?, subId,
                restartToken
            )
            AppUtils.prepareRequest(res)
            // A non-successful reply is reported but still wrapped in ApiResponse, so its status
            // code drives the branches below.
            if (!res.isSuccessful) {
                notificationManager!!.reportApiError(res, "UpdateSubscriptions")
            }
            response = ApiResponse(res.headers(), res.code(), res.body())
        } catch (e: IOException) {
            Logger2.errorTagged(notificationManager!!.TAG as String?, "updateNMSSubscription() ", e)
        } catch (e: NullPointerException) {
            Logger2.errorTagged(notificationManager!!.TAG as String?, "updateNMSSubscription() ", e)
        }
        val statusCodeInt = response!!.statusCode
        when (statusCodeInt) {
            // A 200 carries the subscription, which replaces the stored index, token, URL and id;
            // the result SAME tells the caller that no new subscription is needed.
            HttpURLConnection.HTTP_OK -> {
                Logger2.debugTagged(TAG, "updateCurrentSubscriptionParameters: HTTP_OK")
                saveSubscriptionDetails(Gson().fromJson((response.body as JsonElement), NmsSubscriptionResponse::class.java))
                result = SUBSCRIPTION_CREATION_SAME
            }

            // On 302, AppUtils.shouldRetryRequest decides from the attempt count and the headers
            // whether to rebuild the manager and retry. For example, attempt 0 with a reset
            // recurses with attempt 1, and the nested call's result is returned.
            HttpURLConnection.HTTP_MOVED_TEMP -> {
                Logger2.debugTagged(TAG, "updateCurrentSubscriptionParameters: HTTP_MOVED_TEMP")
                val reset = AppUtils.shouldRetryRequest(
                    EncoreApplication.appContext!!, attempt,
                    response.headers
                )
                if (reset) {
                    Logger2.debugTagged(
                        TAG,
                        "updateCurrentSubscriptionParameters: Reset notificationManager in order to update headers"
                    )
                    notificationManager = CnsNotificationManager(this)
                    result = updateCurrentSubscriptionParameters(attempt + 1)
                } else {
                    Logger2.debugTagged(
                        TAG,
                        "updateCurrentSubscriptionParameters: Ats token is invalid - sign out"
                    )
                    // With no retry allowed, the periodic timer stops and the method returns
                    // SUBSCRIPTION_CREATION_FAILED.
                    stopTimer()
                }
            }

            else -> {
                // Any other status becomes a retry exception tagged UPDATE_SUBSCRIPTION that
                // carries the parsed Retry-After value and the attempt count. It is not caught
                // here and goes up through partialUpdate.
                val operationType = OperationType.UPDATE_SUBSCRIPTION
                val retryAfterMillis = RetryManager.parseRetryAfter(response.headers)
                val retryData = RetryData(operationType, statusCodeInt, retryAfterMillis, attempt)
                throw MetaswitchRetryException(retryData)
            }
        }
        return result
    }

    /**
     * Resets the stored index to 1 and nulls the token, URL and id, so the next update fails its
     * first check and the next creation skips deleting an old subscription.
     */
    fun clearSubscriptionDetails() {
        Logger2.debugTagged(TAG, "clearSubscriptionDetails: ")
        preferences.putValue(1, SUBSCRIPTION_LAST_INDEX_KEY)
        preferences.putValue(null, RESTART_TOKEN_KEY)
        preferences.putValue(null, SUBSCRIPTION_RESOURCE_URL_KEY)
        preferences.putValue(null, SUBSCRIPTION_ID_KEY)
    }

    /**
     * Lets retry exceptions through to the caller unchanged. Any other exception, including a
     * NullPointerException thrown inside the update, becomes SUBSCRIPTION_CREATION_FAILED.
     */
    fun partialUpdate(attempt: Int): Int {
        try {
            val result = updateCurrentSubscriptionParameters(attempt)
            Logger2.debugTagged(TAG, "partialUpdate: retrieveSubscriptionDetails result = $result")
            return result
        } catch (ex: MetaswitchRetryException) {
            throw ex // Re-throw to allow caller to handle
        } catch (e: Exception) {
            Logger2.errorTagged(TAG, e)
            return SUBSCRIPTION_CREATION_FAILED
        }
    }

    /**
     * Synchronized on this instance, so timer threads that overlap run the whole check-and-rebuild
     * sequence one at a time.
     */
    @Synchronized
    fun updateNotificationService(attempt: Int) {
        Logger2.debugTagged(TAG, "updateNotificationService: ")
        // The channel check always starts at retry count 0, whatever the attempt is; it returns
        // only CHANNEL_CREATION_SAME or CHANNEL_CREATION_FAILED, so the when below covers every
        // result.
        val result = retrieveChannelDetails(0)
        when (result) {
            CHANNEL_CREATION_SAME -> try {
                // A new subscription is created only when the update failed and the id or token is
                // missing. For example, after clearSubscriptionDetails the update fails at its
                // first check and creation follows; a failure with both values still stored does
                // nothing more this round.
                if (partialUpdate(attempt) == SUBSCRIPTION_CREATION_FAILED &&
                    (preferences.getString(SUBSCRIPTION_ID_KEY, null) == null ||
                        preferences.getString(RESTART_TOKEN_KEY, null) == null)
                ) {
                    createNewSubscription(attempt)
                }
            } catch (tooMany: TooManyRequestsException) {
                val retryManager = RetryManager.getInstance()
                val retryRunnable: Runnable = retryManager.RetryActionRunnable(ScrollOrUpdateTask(attempt, 0, this))
                retryManager.retryHandler.postDelayed(retryRunnable, tooMany.waitTime)
            } catch (ex: MetaswitchRetryException) {
                val retryManager = RetryManager.getInstance()
                val retryTask = NotificationRetryTask(this, attempt)
                retryManager.retryWithResponse(ex, retryTask)
            }
            CHANNEL_CREATION_FAILED -> {
                // fullUpdate waits for the delete: a delete that ends later would clear the channel
                // and subscription that fullUpdate has just stored.
                val delete = object : Thread() {
                    override fun run() {
                        deleteChannel2(attempt)
                    }
                }
                // The calling thread blocks for the whole delete, including any 302 recursion,
                // before fullUpdate starts.
                delete.start()
                delete.join()
                fullUpdate(attempt)
            }
        }
    }

    //Mark: retrieve channel details
    fun retrieveChannelDetails(retryCount: Int): Int {
        // Returns CHANNEL_CREATION_SAME only when a channel id is stored, the server answers 200
        // and the reported channelLifetime is above 10800 seconds (3 hours). For example, a
        // lifetime of 7200 gives CHANNEL_CREATION_FAILED, and the caller then deletes and
        // recreates the channel. A missing id, a null response, 404 and any unexpected exception
        // also give CHANNEL_CREATION_FAILED.
        var result = CHANNEL_CREATION_FAILED
        try {
            val channelId = preferences.getString(CHANNEL_ID_KEY, null)
            Logger2.debugTagged(TAG, "retrieveChannelDetails: channelId: $channelId")
            if (TextUtils.isEmpty(channelId)) return CHANNEL_CREATION_FAILED
            val apiResponse = notificationManager!!.retrieveChannelDetails(channelId!!)
                ?: return CHANNEL_CREATION_FAILED
            when (apiResponse.statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    val pushNotificationResponse =
                        gson.fromJson((apiResponse.body as JsonElement), NotificationChannelResponse::class.java)
                    // channelLifetime is compared in seconds against the constant, and a lifetime
                    // exactly equal to it counts as too short.
                    if (pushNotificationResponse.notificationChannel.channelLifetime.toInt() > CHANNEL_MIN_LIFETIME_SECONDS) {
                        Logger2.debugTagged(TAG, "retrieveChannelDetails: CHANNEL_CREATION_SAME")
                        result = CHANNEL_CREATION_SAME
                    } else {
                        Logger2.debugTagged(TAG, "retrieveChannelDetails: CHANNEL_CREATION_FAILED")
                        result = CHANNEL_CREATION_FAILED
                    }
                }
                HttpURLConnection.HTTP_MOVED_TEMP -> {
                    Logger2.debugTagged(TAG, "retrieveChannelDetails: HTTP_MOVED_TEMP")
                    val reset = AppUtils.shouldRetryRequest(
                        EncoreApplication.appContext!!, retryCount,
                        apiResponse.headers
                    )
                    if (reset) {
                        Logger2.debugTagged(
                            TAG,
                            "retrieveChannelDetails: Reset notificationManager in order to update headers"
                        )
                        notificationManager = CnsNotificationManager(this)
                        // The nested call uses the rebuilt manager and retryCount + 1, so
                        // shouldRetryRequest sees the attempt count rise on each redirect.
                        result = retrieveChannelDetails(retryCount + 1)
                    } else {
                        Logger2.debugTagged(
                            TAG,
                            "retrieveChannelDetails: Ats token is invalid - sign out"
                        )
                        // Stopping the timer here leaves result at CHANNEL_CREATION_FAILED, so the
                        // caller still goes on to delete and run a full update.
                        stopTimer()
                    }
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    result = CHANNEL_CREATION_FAILED
                }
                else -> {
                    // When throwing exception it will be caught in the below catch block
                    val operationType = OperationType.GET_CHANNEL
                    val retryAfterMillis = RetryManager.parseRetryAfter(apiResponse.headers)
                    val retryData = RetryData(
                        operationType, apiResponse.statusCode, retryAfterMillis, retryCount
                    )
                    throw MetaswitchRetryException(retryData)
                }
            }
        } catch (ex: MetaswitchRetryException) {
            // A retry is scheduled with an ActionRunnable, and the method still returns
            // CHANNEL_CREATION_FAILED, so the caller also rebuilds the channel in the same pass.
            val retryManager = RetryManager.getInstance()
            val retryTask = ActionRunnable(retryCount, 1, this)
            retryManager.scheduleRetry(ex.getRetryData(), retryTask)
            result = CHANNEL_CREATION_FAILED
        } catch (e: Exception) {
            Logger2.errorTagged(TAG, "retrieveChannelDetails: ", e)
        }
        return result
    }

    //Mark: Delete channel
    fun deleteChannel2(retryCount: Int) {
        // Deletes the stored channel on the server, and it never throws a retry exception. Stored
        // details are cleared only on 204. On any other outcome the stored channel id is kept.
        Logger2.debugTagged(TAG, "deleteChannel: ")
        val channelId: String? = preferences.getString(CHANNEL_ID_KEY, null)
        if (channelId == null) {
            return
        }
        if (notificationManager == null) {
            // Builds a manager when none exists yet, because updateNotificationService can reach
            // this method before any other path has created one.
            notificationManager = CnsNotificationManager(this)
        }
        var apiResponse: ApiResponse? = null
        // The request is sent only when mMyUserId is non-empty; otherwise apiResponse stays null
        // and the method returns with nothing changed.
        val userId = notificationManager!!.mMyUserId as String?
        if (!TextUtils.isEmpty(userId)) {
            try {
                val response =
                    ((notificationManager!!.mCns as EncoreApiManager)
                        .retrofit.create(NotificationService2::class.java)).deleteChannel(channelId)
                        .execute()
                // The response is built from headers, code and body, so the status codes below
                // decide what happens even when the reply is an error.
                AppUtils.prepareRequest(response)
                apiResponse =
                    response.let { ApiResponse(it.headers(), it.code(), it.body()) }
            } catch (e: IOException) {
                Logger2.errorTagged(notificationManager!!.TAG as String?, "deleteChannel()", e)
            } catch (e: NullPointerException) {
                Logger2.errorTagged(notificationManager!!.TAG as String?, "deleteChannel()", e)
            }
        }
        if (apiResponse == null) return
        when (apiResponse.statusCode) {
            HttpURLConnection.HTTP_NO_CONTENT -> {
                Logger2.verbose(TAG, "deleteChannel: Channel Deleted: $channelId")
                // clearChannelDetails also clears the subscription keys, so the fullUpdate that
                // follows creates a subscription without first trying to delete the old one.
                clearChannelDetails()
            }
            HttpURLConnection.HTTP_MOVED_TEMP -> {
                Logger2.debugTagged(TAG, "deleteChannel: HTTP_MOVED_TEMP")
                val reset = AppUtils.shouldRetryRequest(
                    EncoreApplication.appContext!!, retryCount,
                    apiResponse.headers
                )
                if (reset) {
                    Logger2.debugTagged(
                        TAG,
                        "deleteChannel: Reset notificationManager in order to update headers"
                    )
                    notificationManager = CnsNotificationManager(this)
                    // Retries with a fresh manager and retryCount + 1. Because
                    // updateNotificationService joins this thread, the nested calls also finish
                    // before fullUpdate begins.
                    deleteChannel2(retryCount + 1)
                } else {
                    Logger2.debugTagged(TAG, "deleteChannel: Ats token is invalid - sign out")
                    // Statuses other than 204 and 302 fall to the else branch below, which only
                    // logs them.
                    stopTimer()
                }
            }
            else -> Logger2.errorTagged(TAG, "deleteChannel: Channel not Deleted: $channelId, no retry")
        }
    }

    /**
     * Rebuilds everything from scratch: it needs a stored access token, creates a channel, and
     * creates a subscription only when a new channel was made. Retry exceptions from channel
     * creation schedule a FullUpdateTask, while a too-many-requests exception from subscription
     * creation posts a ScrollOrUpdateTask after its wait time.
     */
    fun fullUpdate(retryCount: Int) {
        Logger2.debugTagged(TAG, "fullUpdate: ")
        var accessToken: String? = ""
        // This local name shadows the preferences field and reads the separate SharedPreferences
        // file that holds the access token.
        val preferences = this.getSharedPreferences(
            HALOC_SDK_SHARED_PREFERENCES,
            Context.MODE_PRIVATE
        )
        if (preferences != null) {
            accessToken =
                preferences.getString(HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN, null)
        }
        // The nested check comes down to TextUtils.isEmpty(accessToken), so a null or empty token
        // ends the update before any request is sent.
        if (TextUtils.isEmpty(if (!TextUtils.isEmpty(accessToken)) accessToken else "")) {
            Logger2.debugTagged(TAG, "fullUpdate: accesstoken is empty")
            return
        }
        // A fresh manager is built on every full update, so the requests below never use one left
        // over from earlier calls.
        notificationManager = CnsNotificationManager(this)
        var updateChannelResult = 0
        try {
            updateChannelResult = createNewChannel(retryCount)
            Logger2.debugTagged(TAG, "fullUpdate: updateChannelResult = $updateChannelResult")
            // The result stays 0 when no subscription is attempted, and the log below prints the
            // code constants so the numbers can be read.
            var subscriptionResult = 0
            when (updateChannelResult) {
                CHANNEL_CREATION_NEW -> subscriptionResult = createNewSubscription(retryCount)
                CHANNEL_CREATION_FAILED -> Logger2.debugTagged(
                    TAG,
                    "CHANNEL_CREATION_FAILED"
                )

                else -> {}
            }
            Logger2.debugTagged(
                TAG,
                "updateNotificationService: Result : " + subscriptionResult + "\n"
                        + "CHANNEL_CREATION_NEW = " + CHANNEL_CREATION_NEW + ",CHANNEL_CREATION_FAILED = " + CHANNEL_CREATION_FAILED
                        + ", CHANNEL_CREATION_SAME = " + CHANNEL_CREATION_SAME + "\n"
                        + "SUBSCRIPTION_CREATION_NEW = " + SUBSCRIPTION_CREATION_NEW
                        + ", SUBSCRIPTION_CREATION_FAILED = " + SUBSCRIPTION_CREATION_FAILED + ",SUBSCRIPTION_CREATION_SAME = " + SUBSCRIPTION_CREATION_SAME
            )
        } catch (tooMany: TooManyRequestsException) {
            val waitTime = tooMany.waitTime
            Logger2.errorTagged(
                TAG,
                "fullUpdate: waitTime = $waitTime"
            )
            val retryManager = RetryManager.getInstance()
            val task = ScrollOrUpdateTask(retryCount, 0, this)
            val retryRunnable: Runnable = retryManager.RetryActionRunnable(task)
            // The retry is posted on RetryManager's handler after the wait time that the
            // subscription step parsed from Retry-After.
            retryManager.retryHandler.postDelayed(retryRunnable, waitTime)
        } catch (ex: MetaswitchRetryException) {
            val retryManager = RetryManager.getInstance()
            val retryTask = FullUpdateTask(this, retryCount)
            retryManager.scheduleRetry(ex.getRetryData(), retryTask)
        }
    }

    //Mark: Create channel
    fun createNewChannel(retryCount: Int): Int {
        // Needs a saved FCM registration token, because the channel request is built from it.
        // Returns CHANNEL_CREATION_NEW after a 201 and CHANNEL_CREATION_FAILED for a missing token
        // or any unexpected exception. Every other status path throws a retry exception for the
        // caller to schedule.
        Logger2.debugTagged(TAG, "createNewChannel: retryCount = $retryCount")
        var result = CHANNEL_CREATION_FAILED
        try {
            val registrationToken = FcmUtils.getSavedFcmToken()
            if (registrationToken == null) {
                Logger2.debugTagged(
                    TAG,
                    "registrationToken is null-> channel creation will not call!"
                )
                return CHANNEL_CREATION_FAILED
            }
            Logger2.debugTagged(
                TAG,
                "createNewChannel: registrationToken received"
            )
            val ncRequest = NotificationChannelRequest(registrationToken)
            Logger2.debugTagged(TAG, "createNewChannel: NotificationChannelRequest: $ncRequest")
            var phoneNumber: String? = null
            val sharedPreferences = getSharedPreferences(
                HALOC_SDK_SHARED_PREFERENCES,
                Context.MODE_PRIVATE
            )
            // The phone number is read from the same SharedPreferences file that holds the access
            // token; only a non-empty value is kept.
            val phoneNumberShared = sharedPreferences?.getString(
                HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER, null
            )
            if (!TextUtils.isEmpty(phoneNumberShared)) {
                phoneNumber = phoneNumberShared
            }
            phoneNumber?.let { AppUtils.toTelUri(it) }
            // A null response makes the !! throw, and the generic catch below turns that into
            // CHANNEL_CREATION_FAILED.
            val apiResponse = notificationManager!!.createNotificationChannel2(ncRequest)!!
            val statusCode = apiResponse.statusCode
            Logger2.debugTagged(TAG, "createNewChannel: statusCode: $statusCode")
            Logger2.debugTagged(TAG, "createNewChannel: response: body = " + apiResponse.body)
            when (statusCode) {
                HttpURLConnection.HTTP_CREATED -> {
                    Logger2.debugTagged(TAG, "createNewChannel: New channel created")
                    val pushNotificationResponse = gson.fromJson(
                        (apiResponse.body as JsonElement), NotificationChannelResponse::class.java
                    )
                    // The new channel's id and URLs are stored before the method returns, so
                    // createNewSubscription can read the callback URL straight away.
                    saveChannelDetails(pushNotificationResponse)
                    result = CHANNEL_CREATION_NEW

                    //Reset the create channel counter
                    val retryManager = RetryManager.getInstance()
                    // The create-channel counter in RetryManager is reset only after a channel is
                    // actually created.
                    retryManager.setCreateChannelRetryCounterToZero()
                }
                HttpURLConnection.HTTP_MOVED_TEMP -> {
                    Logger2.debugTagged(TAG, "createNewChannel: HTTP_MOVED_TEMP")
                    val reset = AppUtils.shouldRetryRequest(
                        EncoreApplication.appContext!!,
                        retryCount, apiResponse.headers
                    )
                    if (reset) {
                        Logger2.debugTagged(
                            TAG,
                            "createNewChannel: Reset notificationManager in order to update headers"
                        )
                        notificationManager = CnsNotificationManager(this)
                        result = createNewChannel(retryCount + 1)
                    } else {
                        Logger2.debugTagged(TAG, "createNewChannel: Ats token is invalid - sign out")
                        stopTimer()
                    }
                }
                HttpURLConnection.HTTP_OK -> {
                    // Reads error_description from a 200 body; if the field is absent, get returns
                    // null and the call throws, which the generic catch turns into
                    // CHANNEL_CREATION_FAILED.
                    val errorNumber =
                        (apiResponse.body as JsonElement).asJsonObject.get("error_description").asString
                    if (errorNumber == "902") {
                        // A current activity supplies the context for shouldRetryRequest and
                        // HalocLoginHandler; without one, the user is signed out directly.
                        val activity = EncoreApplication.instance!!.currentActivity
                        if (activity != null) {
                            val reset = AppUtils.shouldRetryRequest(
                                activity,
                                retryCount, apiResponse.headers
                            )
                            if (reset) {
                                // Both tokens are renewed before the nested call, which passes
                                // retryCount + 1 so the retry limit in shouldRetryRequest still
                                // applies.
                                HalocLoginHandler.getInstance(activity)!!.renewTokens()
                                HalocLoginHandler.getInstance(activity)!!.requestPatToken()
                                result = createNewChannel(retryCount + 1)
                            } else {
                                AppUtils.signOut(EncoreApplication.appContext!!, true, false)
                            }
                        } else {
                            AppUtils.signOut(EncoreApplication.appContext!!, true, false)
                        }
                        // Returning here skips the retry exception below, so this branch yields
                        // the nested result, or CHANNEL_CREATION_FAILED after a sign-out.
                        return result
                    }
                    // Any other answer with HTTP_OK is retried like an unexpected status code
                    val operationType = OperationType.CREATE_CHANNEL
                    val retryAfterMillis = RetryManager.parseRetryAfter(apiResponse.headers)
                    val retryData = RetryData(operationType, statusCode, retryAfterMillis, retryCount)
                    throw MetaswitchRetryException(retryData)
                }
                else -> {
                    val operationType = OperationType.CREATE_CHANNEL
                    val retryAfterMillis = RetryManager.parseRetryAfter(apiResponse.headers)
                    val retryData = RetryData(operationType, statusCode, retryAfterMillis, retryCount)
                    throw MetaswitchRetryException(retryData)
                }
            }
        } catch (ex: MetaswitchRetryException) {
            // Rethrow so the caller can schedule the retry
            throw ex
        } catch (e: Exception) {
            // The retry exception never reaches this line because its own catch comes first; any
            // other failure is logged and becomes CHANNEL_CREATION_FAILED.
            result = CHANNEL_CREATION_FAILED
            Logger2.errorTagged(TAG, "createNewChannel: Exception $e${e.message}")
        }
        return result
    }

    //Mark: Save channel details
    fun saveChannelDetails(response: NotificationChannelResponse) {
        // The channel id stored here is taken by AppUtils.getLastPathSegment from callbackUrl, not
        // from resourceUrl. retrieveChannelDetails and deleteChannel2 use this id, and
        // createNewSubscription sends the callback URL itself.
        val notificationChannel = response.notificationChannel
        val callbackUrl = notificationChannel.callbackUrl
        Logger2.debugTagged(TAG, "saveChannelDetails: callbackUrl: $callbackUrl")
        val resourceUrl = notificationChannel.resourceUrl
        Logger2.debugTagged(TAG, "saveChannelDetails: resourceUrl: $resourceUrl")
        val channelId = AppUtils.getLastPathSegment(callbackUrl)
        Logger2.debugTagged(TAG, "saveChannelDetails: channelId: $channelId")

        preferences.putValue(resourceUrl, CHANNEL_RESOURCE_URL_KEY)
        preferences.putValue(callbackUrl, CHANNEL_CALLBACK_URL_KEY)
        preferences.putValue(channelId, CHANNEL_ID_KEY)
    }

    //Mark: Create subscription
    fun createNewSubscription(retryCount: Int): Int {
        // Needs a stored channel callback URL. Before creating, it deletes any stored
        // subscription, then asks for a new one with the stored restart token, which may be null.
        // A 201 stores the result and returns SUBSCRIPTION_CREATION_NEW. Every other handled
        // outcome returns SUBSCRIPTION_CREATION_FAILED or rethrows a too-many-requests exception.
        try {
            Logger2.debugTagged(TAG, "createNewSubscription:")
            var result = SUBSCRIPTION_CREATION_FAILED
            val channelCallbackUrl = preferences.getString(CHANNEL_CALLBACK_URL_KEY, null)
            val restartToken = preferences.getString(RESTART_TOKEN_KEY, null)
            Logger2.debugTagged(
                TAG,
                "createNewSubscription: channelCallbackUrl =$channelCallbackUrl restartToken = $restartToken"
            )
            if (channelCallbackUrl == null) {
                Logger2.debugTagged(TAG, "createNewSubscription: channelCallbackUrl is null")
                return SUBSCRIPTION_CREATION_FAILED
            }

            //Delete nms subscription only if it exist
            val subscriptionId = preferences.getString(SUBSCRIPTION_ID_KEY, null)
            Logger2.debugTagged(TAG, "createNewSubscription: subscriptionId = $subscriptionId")
            // A delete result of false aborts creation. That happens when the manager is null, the
            // request fails, or a 302 gets no reset. A retry exception from the delete is only
            // logged, and creation goes ahead.
            if (subscriptionId != null) {
                try {
                    val deleteSuccess = deleteSubscription2(retryCount)
                    Logger2.debugTagged(
                        TAG,
                        "createNewSubscription: deleteSuccess = $deleteSuccess"
                    )
                    if (!deleteSuccess) return SUBSCRIPTION_CREATION_FAILED
                } catch (retryEx: MetaswitchRetryException) {
                    Logger2.debugTagged(TAG, "Delete subscription failed, no retry")
                }
            }

            //Try to create nms subscription
            try {
                // A null response ends the method with SUBSCRIPTION_CREATION_FAILED before any
                // status is checked.
                val response = notificationManager!!.createNMSSubscription(
                    channelCallbackUrl,
                    restartToken
                ) ?: return SUBSCRIPTION_CREATION_FAILED
                val statusCodeInt = response.statusCode
                Logger2.debugTagged(TAG, "statusCode = $statusCodeInt")
                when (statusCodeInt) {
                    HttpURLConnection.HTTP_CREATED -> {
                        Logger2.debugTagged(
                            TAG,
                            "createNewSubscription: SUBSCRIPTION_CREATION_NEW"
                        )
                        val pushNotificationResponse =
                            Gson().fromJson((response.body as JsonElement), NmsSubscriptionResponse::class.java)
                        saveSubscriptionDetails(pushNotificationResponse)
                        result = SUBSCRIPTION_CREATION_NEW
                    }
                    // A 302 with a location header stores the https form of its host in the shared
                    // preferences file, unless that value is empty or contains "error". The result
                    // stays SUBSCRIPTION_CREATION_FAILED and no retry is started here.
                    HttpURLConnection.HTTP_MOVED_TEMP -> {
                        val headers = response.headers
                        if (headers != null && headers["location"] != null) {
                            val redirectUrl =
                                MetaSwitchClient.toHttpsUrl(AppUtils.getHostFromUrl(headers["location"]!!))
                            Logger2.debugTagged(
                                TAG, "createNewSubscription: redirectUrl = " + redirectUrl)
                            if (!TextUtils.isEmpty(redirectUrl) && !redirectUrl!!.contains("error")) {
                                val sharedPreferences =
                                    EncoreApplication.appContext!!.getSharedPreferences(
                                        HALOC_SDK_SHARED_PREFERENCES,
                                        Context.MODE_PRIVATE
                                    )
                                if (sharedPreferences != null) {
                                    val edit = sharedPreferences.edit()
                                    edit.putString(HALOC_SDK_SHARED_PREFERENCES_REDIRECT_CREATE_SUBSCRIPTION, redirectUrl)
                                    // commit writes the value at once, on the calling thread.
                                    edit.commit()
                                }
                            }
                        }
                    }
                    HttpURLConnection.HTTP_OK -> {
                        val errorNumber =
                            (response.body as JsonElement).asJsonObject.get("error_description")?.asString
                        if (errorNumber == "902") {
                            val activity = EncoreApplication.instance!!.currentActivity
                            if (activity != null) {
                                val reset = AppUtils.shouldRetryRequest(
                                    activity, retryCount,
                                    response.headers
                                )
                                if (reset) {
                                    HalocLoginHandler.getInstance(activity)!!.renewTokens()
                                    HalocLoginHandler.getInstance(activity)!!.requestPatToken()
                                    result = createNewSubscription(retryCount + 1)
                                } else {
                                    AppUtils.signOut(EncoreApplication.appContext!!, true, false)
                                }
                            } else {
                                AppUtils.signOut(EncoreApplication.appContext!!, true, false)
                            }
                            // Returns the nested creation result, or SUBSCRIPTION_CREATION_FAILED
                            // after a sign-out.
                            return result
                        }
                    }
                    429 -> {
                        val retryAfterMillis = RetryManager.parseRetryAfter(response.headers)
                        // A throw happens only when parseRetryAfter returns something other than
                        // -1; with -1 the 429 ends quietly with SUBSCRIPTION_CREATION_FAILED.
                        if (retryAfterMillis != -1L) {
                            Logger2.debugTagged(
                                TAG,
                                "createNewSubscription: json Code = 429 retryTimeInt = $retryAfterMillis"
                            )
                            throw TooManyRequestsException(retryAfterMillis)
                        }
                    }
                    else -> {
                        val operationType = OperationType.CREATE_SUBSCRIPTION
                        val retryAfterMillis = RetryManager.parseRetryAfter(response.headers)
                        val retryData = RetryData(operationType, statusCodeInt, retryAfterMillis, retryCount)
                        throw MetaswitchRetryException(retryData)
                    }
                }
            } catch (ex: MetaswitchRetryException) {
                // Unexpected statuses are retried through an IndexRetryTask, and the method still
                // returns SUBSCRIPTION_CREATION_FAILED to its caller.
                val retryManager = RetryManager.getInstance()
                val retryTask = IndexRetryTask(this, retryCount)
                retryManager.scheduleRetry(ex.getRetryData(), retryTask)
            }
            return result
        } catch (tooMany: TooManyRequestsException) {
            throw tooMany // Re-throw to allow caller to handle
        }
    }

    /**
     * Clear channel details
     */
    private fun clearChannelDetails() {
        // Clearing the channel also clears the subscription keys, because a stored subscription
        // belongs to the channel it was created on.
        Logger2.debugTagged(TAG, "clearChannelDetails: ")
        preferences.putValue(null, CHANNEL_RESOURCE_URL_KEY)
        preferences.putValue(null, CHANNEL_CALLBACK_URL_KEY)
        preferences.putValue(null, CHANNEL_ID_KEY)
        clearSubscriptionDetails()
    }

    //Mark: Save subscription details
    fun saveSubscriptionDetails(response: NmsSubscriptionResponse) {
        // notifyUrl is only logged. The stored subscription id is the last path segment of the
        // resource URL, and the index is stored as a Long.
        val subscription = response.nmsSubscription
        val notifyUrl = subscription.callbackReference.notifyUrl
        Logger2.debugTagged(TAG, "saveSubscriptionDetails: notifyUrl : $notifyUrl")
        val restartToken = subscription.restartToken
        Logger2.debugTagged(TAG, "saveSubscriptionDetails: restartToken : $restartToken")
        val subscriptionResourceUrl = subscription.resourceUrl
        Logger2.debugTagged(
            TAG,
            "saveSubscriptionDetails: subscriptionResourceUrl : $subscriptionResourceUrl"
        )
        val subscriptionId = AppUtils.getLastPathSegment(subscriptionResourceUrl)
        Logger2.debugTagged(TAG, "saveSubscriptionDetails: subscriptionId : $subscriptionId")
        val index = subscription.index.toLong()
        Logger2.debugTagged(TAG, "saveSubscriptionDetails: index : $index")
        preferences.putValue(index, SUBSCRIPTION_LAST_INDEX_KEY)
        preferences.putValue(restartToken, RESTART_TOKEN_KEY)
        preferences.putValue(subscriptionResourceUrl, SUBSCRIPTION_RESOURCE_URL_KEY)
        preferences.putValue(subscriptionId, SUBSCRIPTION_ID_KEY)
    }

    //Mark: Delete subscription
    fun deleteSubscription2(retryCount: Int): Boolean {
        // Returns true only after a 204, which also clears the stored subscription keys. A missing
        // id, a null manager, a failed request, or a 302 without a reset all return false. Any
        // other status throws a retry exception tagged DELETE_SUBSCRIPTION, which
        // createNewSubscription only logs.
        Logger2.verbose(TAG, "deleteSubscription: ")
        val subscriptionId = preferences.getString(SUBSCRIPTION_ID_KEY, null)
        var resultForDeletion = false
        if (subscriptionId != null) {
            if (notificationManager == null) return false
            var apiResponse: ApiResponse? = null
            try {
                val response = (notificationManager!!.mCns as EncoreApiManager)
                    .retrofit.create(NotificationService2::class.java)
                    .let {
                        it.deleteSubscription(
                            notificationManager!!.mSelfPhone as String?, subscriptionId
                        )
                            .execute()
                    }
                AppUtils.prepareRequest(response)
                // Failures are reported but still wrapped, so the status code decides the branch
                // below.
                if (!response.isSuccessful) {
                    notificationManager!!.reportApiError(response, "DeleteSubscriptions")
                }
                apiResponse = ApiResponse(
                    response.headers(),
                    response.code(),
                    response.body()
                )
            } catch (e: IOException) {
                Logger2.errorTagged(notificationManager!!.TAG as String?, "deleteSubscription()", e)
            } catch (e: NullPointerException) {
                Logger2.errorTagged(notificationManager!!.TAG as String?, "deleteSubscription()", e)
            }
            if (apiResponse == null) return false
            when (apiResponse.statusCode) {
                HttpURLConnection.HTTP_MOVED_TEMP -> {
                    Logger2.debugTagged(TAG, "deleteSubscription: HTTP_MOVED_TEMP")
                    val reset = AppUtils.shouldRetryRequest(
                        EncoreApplication.appContext!!,
                        retryCount, apiResponse.headers
                    )
                    if (reset) {
                        Logger2.debugTagged(
                            TAG,
                            "deleteSubscription() Reset notificationManager in order to update headers"
                        )
                        notificationManager = CnsNotificationManager(this)
                        // The nested call's result becomes this call's result, so a successful
                        // delete after a redirect still returns true.
                        resultForDeletion = deleteSubscription2(retryCount + 1)
                    } else {
                        Logger2.debugTagged(
                            TAG,
                            "deleteSubscription: Ats token is invalid - sign out"
                        )
                        stopTimer()
                    }
                }
                HttpURLConnection.HTTP_NO_CONTENT -> {
                    Logger2.verbose(TAG, "deleteSubscription: Subscription Deleted: $subscriptionId")
                    clearSubscriptionDetails()
                    resultForDeletion = true
                }
                else -> {
                    Logger2.verbose(TAG, "deleteSubscription: Subscription not Deleted: $subscriptionId")
                    val operationType = OperationType.DELETE_SUBSCRIPTION
                    val retryAfterMillis = RetryManager.parseRetryAfter(apiResponse.headers)
                    val retryData = RetryData(operationType, apiResponse.statusCode, retryAfterMillis, retryCount)
                    throw MetaswitchRetryException(retryData)
                }
            }
        }
        return resultForDeletion
    }

    companion object {
        /**
         * This lock is shared by every instance and guards creating and cancelling the timer.
         */
        @JvmField
        val timerLock: Any = Any()
        /**
         * Set in onCreate and cleared in onDestroy, so it is null whenever no service is alive.
         */
        @JvmField
        var instance: FcmNotificationService? = null
        private val TAG = FcmNotificationService::class.java.simpleName

        /**
         * The channel methods return codes 1 to 3 and the subscription methods 4 to 6, so a result
         * from either family is unambiguous in the logs.
         */
        private const val CHANNEL_CREATION_NEW = 1
        private const val CHANNEL_CREATION_FAILED = 2
        private const val CHANNEL_CREATION_SAME = 3
        private const val SUBSCRIPTION_CREATION_NEW = 4
        private const val SUBSCRIPTION_CREATION_FAILED = 5
        private const val SUBSCRIPTION_CREATION_SAME = 6

        /**
         * These keys live in the MetaswitchSettings store held in preferences. saveChannelDetails
         * and saveSubscriptionDetails write them, and clearChannelDetails and
         * clearSubscriptionDetails reset them.
         */
        private const val CHANNEL_ID_KEY = "channelId"
        private const val CHANNEL_CALLBACK_URL_KEY = "channelCallbackUrl"
        private const val CHANNEL_RESOURCE_URL_KEY = "channelResourceUrl"
        private const val SUBSCRIPTION_ID_KEY = "subscriptionId"
        private const val SUBSCRIPTION_RESOURCE_URL_KEY = "subscriptionResourceUrl"
        private const val SUBSCRIPTION_LAST_INDEX_KEY = "index"
        private const val RESTART_TOKEN_KEY = "restartToken"

        /**
         * These keys belong to a separate SharedPreferences file. The access token and phone
         * number are read from it, and the subscription redirect URL is written to it.
         */
        private const val HALOC_SDK_SHARED_PREFERENCES = "HALOC_SDK_SHARED_PREFERENCES"
        private const val HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN = "HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN"
        private const val HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER =
            "HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER"
        private const val HALOC_SDK_SHARED_PREFERENCES_REDIRECT_CREATE_SUBSCRIPTION =
            "HALOC_SDK_SHARED_PREFERENCES_REDIRECT_CREATE_SUBSCRIPTION"

        /**
         * This id names the notification channel created in onCreate; it is not the server-side
         * push channel stored under CHANNEL_ID_KEY.
         */
        private const val NOTIFICATION_CHANNEL_ID = "com.att.android.tablet.attmessages"
        /**
         * Used only on Android O and later; older versions post the foreground notification with
         * id 1.
         */
        private const val NOTIFICATION_FOREGROUND_ID = 2

        // Period of the update timer
        private const val TIMER_PERIOD_MILLIS = 9000000L

        // A channel living longer than this is kept as it is
        private const val CHANNEL_MIN_LIFETIME_SECONDS = 10800
    }
}
