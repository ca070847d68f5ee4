/*
 * Drives sign-in through the SDK's AuthnContext and stores the outcome in the private preferences
 * file HALOC_SDK_SHARED_PREFERENCES. The constructor starts APIGuard and configures the SDK for
 * the PROD environment with ID/password login, and getInstance keeps one handler per process.
 * sendAuthenticationRequest and both renewTokens paths end in storeLoginTokens, which saves the
 * access token, user id and ctn, wipes local message data when the ctn changes, and signs out on
 * an empty token. requestPatToken then asks SyncManager for a PAT token and saves it with its
 * validity and issue time.
 */
package com.att.uinbox.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.icu.text.SimpleDateFormat
import android.icu.util.Calendar
import android.text.TextUtils
import com.apiguard3.APIGuard
import com.att.android.tablet.attmessages.R
import com.att.astb.lib.comm.util.beans.SDKDeliveryBean
import com.att.astb.lib.comm.util.beans.Token
import com.att.astb.lib.comm.util.beans.userLogonInfo
import com.att.astb.lib.comm.util.handler.SDKTokenResponser
import com.att.astb.lib.constants.AuthenticationMethod
import com.att.astb.lib.constants.HaloCSDKInvokerID
import com.att.astb.lib.constants.SDKLIB_LANGUAGE
import com.att.astb.lib.login.AuthnContext
import com.att.astb.lib.login.FetchUserInfoListener
import com.att.astb.lib.util.ConsumerSdkConfig
import com.att.astb.lib.util.SystemUtil
import com.att.bl.managers.syncmanager.SyncManager
import com.att.encore.EncoreApplication
import com.att.fcmServices.FcmNotificationService
import com.att.halox.common.beans.XEnv
import com.att.logger.Logger2
import com.att.ui.screen.ErrorPopup
import com.att.ui.screen.WelcomeActivity
import com.att.uinbox.db.EncoreDbHelper
import com.att.uinbox.db.MessageStore
import com.att.uinbox.metaswitch.LoginController
import com.att.uinbox.metaswitch.MetaSwitchController
import com.att.uinbox.metaswitch.MetaswitchSettings
import com.att.utils.AppUtils
import com.att.utils.FcmUtils
import java.security.cert.Certificate
import java.util.HashSet
import org.json.JSONException
import org.json.JSONObject

/**
 * Built through getInstance. The activity argument only matters on first construction, because
 * later calls return the cached handler.
 */
class HalocLoginHandler(activity: Activity?) {

    private lateinit var context: Context
    /**
     * The constructor fills this from the argument or, when that is null, from EncoreApplication's
     * current activity.
     */
    var activity: Activity? = null
    private lateinit var sdkConfig: ConsumerSdkConfig
    /**
     * Obtained from AuthnContext.getAuthnContext(context) in the constructor and used by every
     * sign-in and renewal method below.
     */
    lateinit var authnContext: AuthnContext
    private var environmentName: String? = null
    private var xEnv: XEnv? = null
    private var clientId: String? = null

    /**
     * The order matters here. The context must be set before APIGuard starts and the SDK context
     * is created, and sdkConfig must be fully built before authnContext.initialize receives it.
     */
    init {
        if (activity != null) {
            // The application context is kept rather than the activity, so the handler does not
            // hold on to the activity that created it.
            context = activity.getApplicationContext()
            this.activity = activity
        } else {
            context = EncoreApplication.getInstance().getApplicationContext()
            this.activity = EncoreApplication.getInstance().currentActivity
        }

        Logger2.verbose(TAG, " initApiGuard: context = $context")
        // The guard is initialized with the application, so this also runs without a current
        // activity (a retry or sync from a background thread).
        ApiGuardCallback()

        Logger2.verbose(TAG, " createContext: context = $context")
        if (context != null) {
            authnContext = AuthnContext.getAuthnContext(context)
        } else {
            Logger2.verbose(TAG, " openErrorPopup:")
            val intent = Intent(context, ErrorPopup::class.java)
            intent.putExtra("isGetPatTokenOperation", false)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            EncoreApplication.getAppContext().startActivity(intent)
        }

        Logger2.verbose(TAG, " setUpEnvironment: ")
        environmentName = "PROD"
        // xEnv selects the SDK's server environment in buildServerEnvironment below.
        xEnv = XEnv.PROD

        clientId = "YOUR_CLIENT_ID"

        Logger2.verbose(TAG, " initConsumerConfig: ")
        // The set holds a single method, ID_PWD, which buildAutMethod hands to the SDK as the
        // allowed authentication methods.
        val authList: HashSet<AuthenticationMethod> = HashSet()

        authList.add(AuthenticationMethod.ID_PWD)

        sdkConfig = ConsumerSdkConfig()
        // The !! cannot fail here because xEnv was assigned just above.
        sdkConfig.buildServerEnvironment(context, xEnv!!)
        sdkConfig.buildInvokerId(HaloCSDKInvokerID.MULTIPLE_ID_CLIENT)
            .buildClientId(clientId).buildHaloCLanguage(context, SDKLIB_LANGUAGE.EN)
            .buildAutMethod(authList, context)

        // After initialize, the SDK is set to English, lets the user edit the user id, shows it
        // unmasked, and receives the registration domain it links to.
        authnContext.initialize(sdkConfig)
        authnContext.setUpLanguage(SDKLIB_LANGUAGE.EN)
        authnContext.useridEditable(true)
        authnContext.useridMaskRequired(false)
        authnContext.setRegistrationDomain("https://m.carrier.example/my/#/welcome")

        AppUtils.signOutDialog

        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // The origination point is the app's label. A labelRes of 0 means the label is a literal,
        // so nonLocalizedLabel is used; any other id is resolved through getString for the current
        // locale.
        authnContext.setOriginationPoint(if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId))
    }

    /**
     * Creating an instance starts APIGuard initialization with this object as the callback, and
     * being inner gives it access to environmentName. Every callback only logs, so neither success
     * nor failure changes the sign-in flow.
     */
    inner class ApiGuardCallback : APIGuard.InitializationCallback {
        init {
            Logger2.verbose(TAG, "ApiGuard: ")
            /*
              ApiGuard initialization
            */
            APIGuard.getSharedInstance()?.initialize(
                EncoreApplication.getInstance(), this,
                R.raw.labapiguard, environmentName
            )
        }

        override fun checkCertificates(list: List<Certificate>, s: String) {
            Logger2.verbose(TAG, "ApiGuard: checkCertificates: list = $list" + "s = " + s)
        }

        override fun log(s: String) {
            Logger2.verbose(TAG, "ApiGuard: log: s = $s")
        }

        override fun onInitializationFailure(s: String) {
            Logger2.verbose(TAG, "ApiGuard: onInitializationFailure: s = $s")
        }

        override fun onInitializationSuccess() {
            Logger2.verbose(TAG, "ApiGuard: onInitializationSuccess:")
        }
    }

    /**
     * Shared by AuthResponseListener and both renewTokens paths. A non-empty token is stored
     * together with the user id, the keep-signed-in choice and the ctn. A change of ctn drops all
     * message tables and attachments, stops the FCM service and sets isFirstRun. An empty token
     * signs out instead.
     */
    fun storeLoginTokens(accessToken: String?, mySelfPhoneNumber: String?, userId: String?, context: Context?) {
        // Falls back from the argument to the application context, and then to the current
        // activity.
        val context: Context = context ?: EncoreApplication.getInstance().applicationContext
            ?: EncoreApplication.getInstance().currentActivity!!

        Logger2.debugTagged(TAG, " getAccessToken: accessToken = ${if (accessToken.isNullOrEmpty()) accessToken else "<redacted>"} mySelfPhoneNumber = $mySelfPhoneNumber userId = $userId context = $context")

        if (!accessToken!!.isEmpty()) {
            Logger2.debugTagged(TAG, " getAccessToken: OnResponse: accessToken = <redacted>")
            if (!TextUtils.isEmpty(accessToken)) {
                // commit writes synchronously, so the token is on disk before the steps that
                // follow run.
                val activitySharedPreferences: SharedPreferences? = context.getSharedPreferences(
                    "HALOC_SDK_SHARED_PREFERENCES",
                    Activity.MODE_PRIVATE
                )
                if (null != activitySharedPreferences) {
                    val editor = activitySharedPreferences.edit()
                    editor.putString(
                        "HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN",
                        accessToken
                    )
                    editor.commit()
                }
            }
            // The user id and keep-signed-in flag are only written for a non-empty userId. An
            // empty one leaves the earlier values in place.
            if (!TextUtils.isEmpty(userId)) {
                val activitySharedPreferences: SharedPreferences? = context.getSharedPreferences(
                    "HALOC_SDK_SHARED_PREFERENCES",
                    Activity.MODE_PRIVATE
                )
                if (null != activitySharedPreferences) {
                    val editor = activitySharedPreferences.edit()
                    editor.putString("HALOC_SDK_SHARED_PREFERENCES_USER_ID", userId)
                    editor.commit()
                }
                // The SDK's stored record for this user supplies isKeepMeSignedIn. renewTokens
                // later reads the saved flag to choose between a session refresh and the most
                // recent user info.
                val userInfo: userLogonInfo? = authnContext.GetUserInfo(userId)
                if (null != userInfo) {
                    val isUserSavedPassword = userInfo.isKeepMeSignedIn
                    Logger2.debugTagged(TAG," getAccessToken: OnResponse: isUserSavedPassword = $isUserSavedPassword")
                    val activitySharedPreferences: SharedPreferences? = context.getSharedPreferences(
                        "HALOC_SDK_SHARED_PREFERENCES",
                        Activity.MODE_PRIVATE
                    )
                    if (null != activitySharedPreferences) {
                        val editor = activitySharedPreferences.edit()
                        editor.putBoolean(
                            "HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD",
                            isUserSavedPassword
                        )
                        editor.commit()
                    }
                }
            }
            Logger2.debugTagged(TAG, " getAccessToken: OnResponse: mySelfPhoneNumber = $mySelfPhoneNumber")
            // The previous ctn is read before the new one is written, so the comparison below sees
            // the value from the last sign-in.
            var previousUserCtn: String? = null
            val activitySharedPreferences: SharedPreferences? = context.getSharedPreferences(
                "HALOC_SDK_SHARED_PREFERENCES",
                Activity.MODE_PRIVATE
            )
            if (activitySharedPreferences != null) {
                previousUserCtn = activitySharedPreferences.getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER",
                    null
                )
            }
            // An empty stored ctn becomes null, so it compares the same as one that was never
            // stored.
            if (TextUtils.isEmpty(previousUserCtn)) previousUserCtn = null

            Logger2.debugTagged(TAG, " getAccessToken: OnResponse: previousUserCtn = $previousUserCtn mySelfPhoneNumber = $mySelfPhoneNumber"
            )
            // An empty ctn is not written, so the stored value from the previous sign-in stays.
            if (!TextUtils.isEmpty(mySelfPhoneNumber)) {
                val activitySharedPreferences1: SharedPreferences? = context.getSharedPreferences(
                    "HALOC_SDK_SHARED_PREFERENCES",
                    Activity.MODE_PRIVATE
                )
                if (null != activitySharedPreferences1) {
                    val editor = activitySharedPreferences1.edit()
                    editor.putString(
                        "HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER",
                        mySelfPhoneNumber
                    )
                    editor.commit()
                }
            }

            // TextUtils.equals treats two nulls as equal. For example, stored A and new A keeps
            // local data, while stored A and new B, or nothing stored and new A, drops all tables
            // and attachments, stops FCM and sets isFirstRun to true.
            if (!TextUtils.equals(previousUserCtn, mySelfPhoneNumber)) {
                val messageStore: MessageStore = MessageStore.instance
                messageStore.dropAllTables()
                EncoreDbHelper.deleteAttachmentFiles()
                if (AppUtils.isServiceRunning(
                        FcmNotificationService::class.java
                    )
                ) {
                    FcmUtils.stopFcmNotificationService(context)
                }
                MetaswitchSettings.putValue(true, "isFirstRun")
            }
        } else {
            // An empty token ends the session: it signs out, clears isFirstRun, stops the
            // application's services and restarts at WelcomeActivity. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity run from a non-activity context.
            LoginController.signOut2()
            MetaswitchSettings.putValue(false, "isFirstRun")
            val applicationContext = EncoreApplication.getAppContext()
            EncoreApplication.getInstance().onServiceStop()
            val welcomeIntent = Intent(applicationContext, WelcomeActivity::class.java)
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(welcomeIntent)
        }
    }

    /**
     * Starts the SDK sign-in. The result comes back through AuthResponseListener, which stores the
     * tokens (or signs out on an empty token); the APIGuard headers go with the SDK's requests.
     */
    fun sendAuthenticationRequest(context: Context) {
        Logger2.verbose(TAG, " sendAuthenticationRequest: context = $context")
        authnContext.acquireUserAuthnContext(
            AuthResponseListener(this, context),
            false,
            ShapeHeaderProvider(this)
        )
    }

    /**
     * True when the device has a network connection, as the SDK checks it before signing in.
     */
    fun validateInternetConnection(): Boolean {
        val isConnected = SystemUtil.isNetworkAvailable()
        Logger2.verbose(TAG, " validateInternetConnection: isConnected = $isConnected")
        return isConnected
    }

    /**
     * Asks SyncManager for a PAT token with argument 0. It returns true only when the reply holds
     * non-empty token.Encrypted and token.ValidForMillis values. A null reply, a missing key
     * (JSONException) or an empty value returns false. On success it stores the token and its date
     * string, sets loginStatus to 200, starts FCM if needed and sets backgrouns_sync_freq_in_min
     * to -1.
     */
    fun requestPatToken(): Boolean {
        Logger2.verbose(TAG, " getPatToken:")
        MetaSwitchController.getInstance()
        Logger2.debugTagged("MetaSwitchController", " sendRequestToGetPatToken")

        val syncManager = SyncManager()
        val patTokenJsonObject: JSONObject? = syncManager.sendPatTokenRequest(0)

        if (null == patTokenJsonObject) {
            return false
        } else {
            // An end-of-life notice in the reply is kept for EolManager.
            LoginController.getInstance().parseTokenNotification(patTokenJsonObject)
            // All three keys are read before anything is written, so a missing key throws before
            // any preference changes. parseTokenNotification has already run by then.
            try {
                val encryptedToken: String =
                    patTokenJsonObject.getJSONObject("token")
                        .getString("Encrypted")
                val redirectDomain = patTokenJsonObject.getString("redirectDomain")
                val validForMillis =
                    patTokenJsonObject.getJSONObject("token")
                        .getString("ValidForMillis")
                Logger2.debugTagged(TAG, " getPatToken: redirectDomain=$redirectDomain")
                // redirectDomain is saved even when the token checks below fail and the method
                // returns false.
                if (!TextUtils.isEmpty(redirectDomain)) {
                    val activitySharedPreferences: SharedPreferences? = context.getSharedPreferences(
                        "HALOC_SDK_SHARED_PREFERENCES",
                        Activity.MODE_PRIVATE
                    )
                    if (null != activitySharedPreferences) {
                        val editor = activitySharedPreferences.edit()
                        editor.putString(
                            "HALOC_SDK_SHARED_PREFERENCES_REDIRECT_DOMAIN",
                            redirectDomain
                        )
                        editor.commit()
                    }
                }
                if (!TextUtils.isEmpty(encryptedToken) && !TextUtils.isEmpty(
                        validForMillis
                    )
                ) {
                    MetaswitchSettings.putValue(200, "loginStatus")
                    var activitySharedPreferences: SharedPreferences? = context.getSharedPreferences(
                        "HALOC_SDK_SHARED_PREFERENCES",
                        Activity.MODE_PRIVATE
                    )
                    if (null != activitySharedPreferences) {
                        var editor = activitySharedPreferences.edit()
                        editor.putString(
                            "HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN",
                            encryptedToken
                        )
                        editor.commit()
                    }
                    @SuppressLint("SimpleDateFormat") val simpleDateFormat =
                        SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a")
                    val instance = Calendar.getInstance()
                    // The value joins validity and issue time. For example, a ValidForMillis of
                    // "3600000" gives "3600000|" followed by the current weekday, date and time in
                    // the pattern above.
                    val patTokenDate = validForMillis + "|" + simpleDateFormat.format(instance.time)
                    activitySharedPreferences = context.getSharedPreferences(
                        "HALOC_SDK_SHARED_PREFERENCES",
                        Activity.MODE_PRIVATE
                    )
                    if (null != activitySharedPreferences) {
                        val editor = activitySharedPreferences.edit()
                        editor.putString(
                            "HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN_DATE",
                            patTokenDate
                        )
                        editor.commit()
                    }
                    FcmUtils.startFcmServiceIfNotRunning(context)
                    MetaswitchSettings.putValue(
                        -1,
                        "backgrouns_sync_freq_in_min"
                    )
                    return true
                }
            } catch (jSONException: JSONException) {
                Logger2.errorTagged(TAG, jSONException)
            }
            return false
        }
    }


    /**
     * Chooses the renewal path from the flag storeLoginTokens saved. With keep-signed-in the SDK's
     * fetchSessionRefreshToken is used; otherwise the SDK's most recent user info supplies the
     * token. Both results go through storeLoginTokens, so an empty token signs the user out.
     */
    fun renewTokens() {
        Logger2.verbose(TAG, " renewTokens: ")
        // The application context reaches the same named preferences file that storeLoginTokens
        // wrote through.
        val context = EncoreApplication.getAppContext()
        val activitySharedPreferences: SharedPreferences? = context.getSharedPreferences(
            "HALOC_SDK_SHARED_PREFERENCES",
            Activity.MODE_PRIVATE
        )
        val isUserSavedPassword =
            activitySharedPreferences?.getBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD", false) ?: false
        if (isUserSavedPassword) {
            authnContext.fetchSessionRefreshToken(object : SDKTokenResponser {
                override fun OnResponse(delivery: SDKDeliveryBean) {
                    Logger2.verbose(
                        TAG,
                        " renewTokens: OnResponse: isSaved = $isUserSavedPassword delivery = $delivery"
                    )
                    // This is the same cancel handling as AuthResponseListener: the flag is set
                    // and the delivery is still passed on.
                    if (delivery.message != null && delivery.message.contains("cancel")) {
                        // Uses the handler's stored context rather than the local one of
                        // renewTokens.
                        val context = this@HalocLoginHandler.context
                        val activitySharedPreferences: SharedPreferences? =
                            context.getSharedPreferences(
                                "HALOC_SDK_SHARED_PREFERENCES",
                                Activity.MODE_PRIVATE
                            )
                        if (null != activitySharedPreferences) {
                            val editor = activitySharedPreferences.edit()
                            editor.putBoolean("IS_FROM_BACK_CLICK", true)
                            editor.commit()
                        }
                    }
                    val accessToken = delivery.tokenValue
                    val mySelfPhoneNumber = delivery.ctn_id
                    val userId = delivery.userID
                    storeLoginTokens(accessToken, mySelfPhoneNumber, userId, this@HalocLoginHandler.context)
                }
            })
        } else {
            authnContext.GetMostRecentUserInfo(object : FetchUserInfoListener {
                override fun onSucess(info: userLogonInfo?) {
                    // A null info ends the renewal with no effect: storeLoginTokens is not called,
                    // so neither new tokens nor a sign-out follow.
                    if (info != null) {
                        val token: Token = info.getToken()
                        Logger2.verbose(
                            TAG,
                            " renewTokens: OnResponse: isSaved = $isUserSavedPassword token = $token"
                        )
                        val accessToken = token.tokenValue
                        val mySelfPhoneNumber = info.ctnId
                        val userId = info.userid
                        storeLoginTokens(accessToken, mySelfPhoneNumber, userId, this@HalocLoginHandler.context)
                    }
                }
            })
        }
    }


    companion object {
        private const val TAG = "HalocSdkLoginHandler"
        private var instance: HalocLoginHandler? = null
        /**
         * Creates the handler lazily on first call. Later calls ignore their activity argument, so
         * the handler keeps the context and activity from its first creation.
         */
        fun getInstance(activity: Activity?): HalocLoginHandler {
            Logger2.verbose(TAG, " getInstance: activity=$activity")
            if (instance == null) {
                instance = HalocLoginHandler(activity)
            }
            return instance!!
        }
    }
}
