/*
 * Handles the session for posts and for sign-out. postWithRetry reads the session id from
 * MetaswitchSettings, places it between the URL prefix and suffix, and posts through
 * MetaSwitchClient.doPost. It posts once more after a 403, or when a 200 or 400 body reports
 * sessionExpired. The companion's signOut2 clears the stored session values and the SDK tokens on
 * a background thread, then stops the cached HTTP clients. isLoggedIn reports whether a non-blank
 * PAT token is stored in the SDK preferences, the same value MetaSwitchClient sends as its bearer
 * token.
 */
package com.att.uinbox.metaswitch

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.android.internal.http.multipart.MultipartEntity
import com.att.bl.managers.RetryManager
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.uinbox.login.HalocLoginHandler
import com.att.uinbox.mms.NetworkConnectivityManager

/**
 * The class LoginController provides functionality related to registration in the
 * Metaswitch client software.
 */
class LoginController {

    /**
     * Refers to the MetaswitchSettings object. getSessionId reads the session id through it, and
     * signOut2 clears the same "sessionId" key, after which no session id is found.
     */
    val sessionStore : MetaswitchSettings

    init {
        sessionStore = MetaswitchSettings
    }


    /**
     * Synchronized on this instance, so callers sharing one LoginController read the setting one
     * at a time.
     */
    @Synchronized
    fun getSessionId(): String? {
        var sessionId = sessionStore.getString(
                ("sessionId"), null
        )
        if (TextUtils.isEmpty(sessionId)) {
        }
        sessionId = sessionStore.getString(
                ("sessionId"), null)
        return sessionId
    }

    fun postWithRetry(
            url_prefix: String, url_suffix: String,
            httpEntity: MultipartEntity?
    )  {
        val apacheHttpResponse: ApacheHttpResponse?
        Logger2.info(TAG, "Start prepare Post request")
        val sessionId = getSessionId()
        if (null != sessionId) //precondition that the token is already in hand
        {
            apacheHttpResponse = MetaSwitchClient.doPost(
                    url_prefix + sessionId + url_suffix,
                    httpEntity
            )
            // A null response, which doPost gives when there is no network or execute failed,
            // skips all status handling.
            if (null != apacheHttpResponse) {
                val responseValues = arrayOfNulls<String>(2)
                responseValues[0] = apacheHttpResponse.getBody()
                var responseCode = apacheHttpResponse.statusCode
                responseValues[1] = responseCode.toString()
                val msg = "val[0]:" + responseValues[0]
                Logger2.info(TAG, msg)
                // On 403 the same entity is posted once more, with the session id read again.
                // responseCode then takes the second status, or stays 403 if the second post
                // returned null.
                if (responseCode == 403) {
                    Logger2.verbose(
                            TAG,
                            "responseCode = $responseCode perform handleLogin"
                    )
                    val apacheHttpResponse2 = MetaSwitchClient.doPost(
                            url_prefix + getSessionId() + url_suffix,
                            httpEntity
                    )
                    if (null != apacheHttpResponse2) {
                        responseValues[0] = apacheHttpResponse2.getBody()
                        responseValues[1] = apacheHttpResponse2.statusCode.toString()
                        Logger2.info(
                                TAG,
                                "after handle login second request val[0]=" + responseValues[0]
                        )
                        responseCode = apacheHttpResponse2.statusCode
                    }
                }
                // Only a final status of 200 or 400 reaches the sessionExpired check. Every other
                // final status, including a 403 left by the repeated post, is logged as an error.
                if (responseCode != 200 && responseCode != 400) {
                    Logger2.errorTagged(
                            "LoginController.handlePost()",
                            "HTTP Post resposne code is: $responseCode"
                    )
                } else {
                    Logger2.info(
                            "LoginController.handlePost()",
                            "HTTP Post resposne code is: $responseCode"
                    )
                    val first = responseValues[0]
                    // indexOf > 0 needs the marker after the first character. A body such as
                    // {"error":"sessionExpired"} matches, while a body that starts with
                    // sessionExpired gives 0 and does not.
                    if (first != null && first.indexOf("sessionExpired") > 0) {
                        Logger2.warn(
                                TAG,
                                "LoginController.handlePost() **** SESSION IS EXPIRED From MsW ****"
                        )
                        // Network connections are dropped before the post is repeated once with a
                        // freshly read session id. The repeated response is not checked again.
                        NetworkConnectivityManager.killAllNetworkConnections()
                        val apacheHttpResponse2 = MetaSwitchClient.doPost(
                                url_prefix + getSessionId() + url_suffix,
                                httpEntity
                        )
                        if (null != apacheHttpResponse2) {
                            responseValues[0] = apacheHttpResponse2.getBody()
                            responseValues[1] = apacheHttpResponse2.statusCode.toString()
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "LoginController"

        var instance: LoginController? = null

        /**
         * Does its work on a new thread and returns at once, so the caller cannot wait for
         * sign-out to finish.
         */
        fun signOut2() {
            Logger2.info(TAG, "signOut() is called...")
            object : Thread() {
                override fun run() {
                    val notificationManager = EncoreApplication.getInstance()
                            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Sets the login status to 0 and both session times to -1, and clears the URI,
                    // domain, token, session and SERVERID values. With ServerId cleared, doPost
                    // stops sending the SERVERID cookie until a response sets it again.
                    MetaswitchSettings.putValue(
                            0L,
                            "loginStatus"
                    )
                    MetaswitchSettings.putValue(null, "Uri")
                    MetaswitchSettings.putValue(null, "redirectDomain")
                    MetaswitchSettings.putValue(null, "Token")
                    MetaswitchSettings.putValue(null, "sessionId")
                    MetaswitchSettings.putValue(-1, "SessionTime")
                    MetaswitchSettings.putValue(-1, "SessionFromToken_Time")
                    MetaswitchSettings.putValue(null, "ServerId")
                    MetaswitchSettings.putValue(null, "authenticateMemberToken")
                    // Tries the app context, then the instance's applicationContext, then the
                    // current activity, and keeps the first non-null one.
                    var context: Context? = EncoreApplication.getAppContext()
                    if (context == null) {
                        context = EncoreApplication.getInstance().applicationContext
                    }
                    if (context == null) {
                        context = EncoreApplication.getInstance().currentActivity
                    }
                    Logger2.info(
                            TAG,
                            "signOut: context = $context"
                    )
                    if (context != null) {
                        // The three edits open the same preferences file. The access and PAT
                        // tokens become empty strings, which isLoggedIn and addPatTokenHeader
                        // treat as no token, and the saved-password flag becomes false. Each
                        // commit writes its edit synchronously.
                        val patTokenFile = context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                        if (patTokenFile != null) {
                            val editor = patTokenFile.edit()
                            editor.putString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "")
                            editor.commit()
                        }
                        val patTokenFile2 = context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                        if (patTokenFile2 != null) {
                            val editor = patTokenFile2.edit()
                            editor.putString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", "")
                            editor.commit()
                        }
                        val patTokenFile3 = context.getSharedPreferences(
                                "HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE
                        )
                        if (patTokenFile3 != null) {
                            val editor = patTokenFile3.edit()
                            editor.putBoolean(
                                    "HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD",
                                    false
                            )
                            editor.commit()
                        }
                    }

///// Start Signout
                    val mCurrentActivity: Activity? = EncoreApplication.getInstance().currentActivity
                    var userId: String? = null
                    var sdkGlipObject: HalocLoginHandler? = null
                    // The SDK logout runs only when an activity is current and a non-empty user id
                    // is stored. Otherwise it is skipped and the local cleanup still runs.
                    if (mCurrentActivity != null) {
                        val sharedPreferences = mCurrentActivity.getSharedPreferences(
                                "HALOC_SDK_SHARED_PREFERENCES",
                                Context.MODE_PRIVATE
                        )
                        val storedUserId = sharedPreferences?.getString("HALOC_SDK_SHARED_PREFERENCES_USER_ID", null)
                        if (!TextUtils.isEmpty(storedUserId)) {
                            userId = storedUserId
                        }
                        sdkGlipObject = HalocLoginHandler.getInstance(mCurrentActivity)
                        Logger2.verbose(
                                "HalocSdkLoginHandler",
                                " signOut:"
                        )
                        if (!TextUtils.isEmpty(userId)) {
                            sdkGlipObject.authnContext.initiateUserLogout(userId)
                        }
                    }
                    // Resets the create-channel retry counter and marks the next sign-in as a
                    // first-time sign-in. It then shuts down the cached HTTP clients, so the next
                    // doPost builds a new one.
                    RetryManager.getInstance().setCreateChannelRetryCounterToZero()
                    val sharedPreferences2 = context!!.getSharedPreferences(
                            "HALOC_SDK_SHARED_PREFERENCES",
                            Context.MODE_PRIVATE
                    )
                    if (sharedPreferences2 != null) {
                        val editor = sharedPreferences2.edit()
                        editor.putBoolean(
                                "HALOC_SDK_SHARED_PREFERENCES_USER_FIRST_TIME_SIGN_IN",
                                true
                        )
                        editor.commit()
                    }
                    Logger2.verbose("NetworkConnectivityManager", "killAllNetworkConnections...")
                    MetaSwitchClient.stopHttpClients()
                    try {
                        // Cancels every notification the app has posted. A failure here is logged,
                        // so the thread still reaches its final log line.
                        notificationManager.cancelAll()
                    } catch (e: Exception) {
                        Logger2.errorTagged(TAG, e)
                    }
                    Logger2.info(
                            TAG, "signout() is ended..."
                    )

///// The End of Signout
                }
            }.start()
        }

        /**
         * Returns true only for a stored PAT token that stays non-empty after trimming characters
         * up to ' '. For example, a token of three spaces passes the isEmpty check but trims to
         * "", so the result is false.
         */
        fun isLoggedIn() : Boolean {
            val context : Context = EncoreApplication.getAppContext()
            val preferences: SharedPreferences? = context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
            var userPatToken : String? = null
            val storedToken = preferences?.getString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", null)
            if (!TextUtils.isEmpty(storedToken)) {
                userPatToken = storedToken
            }
            Logger2.info(TAG, " validateLoggedInUser: patToken present = " + (userPatToken != null))
            return userPatToken != null && !userPatToken.trim { it <= ' ' }.isEmpty()
        }
    }

}
