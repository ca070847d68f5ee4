/*
 * Wraps calls to a notification service. The context constructor reads the stored redirect URL,
 * phone number, user id and access token from shared preferences and builds an API manager with
 * default headers, and the subscription and channel methods send their requests through that
 * manager. Each request method returns the response's headers, code and body. On a failed status
 * it first calls reportApiError, which, when its conditions hold, posts an error report to the
 * stored redirect domain through a separately built Retrofit client. The tag-only constructor and
 * copy leave the other fields null, which is the state isDuplicate starts from when it reuses
 * those fields to remember ids.
 */
package androidx.work.impl.constraints.trackers

import android.content.Context
import android.text.TextUtils
import com.att.bl.interfaces.NotificationService2
import com.att.bl.managers.EncoreApiManager
import com.att.bl.managers.RetryManager
import com.att.billing.requests.gcm.NotificationChannelRequest
import com.att.billing.responses.ApiResponse
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.uinbox.metaswitch.DeviceInfoHeaders
import com.att.uinbox.metaswitch.DeviceInfoHeaders.AppHeader
import com.att.uinbox.metaswitch.MetaSwitchClient
import com.att.uinbox.metaswitch.MetaswitchSettings
import com.att.uinbox.metaswitch.PayloadException
import com.att.utils.AppUtils
import com.att.utils.StringPair
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CnsNotificationManager {
    /**
     * Log tag; both constructors set it and every log call casts it to String.
     */
    @JvmField
    var TAG: Any? = null
    /**
     * Phone number as a tel URI from the context constructor, or the first id seen by isDuplicate.
     */
    @JvmField
    var mSelfPhone: Any? = null
    /**
     * Stored user id from the context constructor, or the second id seen by isDuplicate.
     */
    @JvmField
    var mMyUserId: Any? = null
    /**
     * EncoreApiManager from the context constructor, or the HashSet of seen ids built by
     * isDuplicate; the request methods cast it to EncoreApiManager.
     */
    @JvmField
    var mCns: Any? = null

    /**
     * Sets only the tag, leaving phone, user id and API manager null.
     */
    constructor(tag: Any?) {
        TAG = tag
    }

    constructor(context: Context) {
        TAG = CnsNotificationManager::class.java.simpleName
        val sharedPreferencesMain = context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", 0)
        // An empty stored URL falls back to the default, so the manager always gets a non-empty
        // base URL.
        var cnsUrl = sharedPreferencesMain?.getString("HALOC_SDK_SHARED_PREFERENCES_REDIRECT_CREATE_SUBSCRIPTION",
                "https://notifications.example")
        if (TextUtils.isEmpty(cnsUrl)) {
            cnsUrl = "https://notifications.example"
        }
        Logger2.debugTagged(TAG as String?, "NotificationManager: CNS_URL = $cnsUrl")
        val sharedPreferencesPhone = context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", 0)
        var selfPhone = sharedPreferencesPhone?.getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null)
        // An empty stored number counts as absent, so mSelfPhone stays null instead of holding a
        // URI built from nothing.
        if (TextUtils.isEmpty(selfPhone)) {
            selfPhone = null
        }
        mSelfPhone = if (selfPhone == null) null else AppUtils.toTelUri(selfPhone)
        val sharedPreferencesUser = context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", 0)
        val myUserId = sharedPreferencesUser?.getString("HALOC_SDK_SHARED_PREFERENCES_USER_ID", null)
        mMyUserId = if (TextUtils.isEmpty(myUserId)) null else myUserId
        // Copied into a mutable list so the Authorization header can be appended after the device
        // info headers.
        val defaultHeaders = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())

        try {
            val sharedPreferences = context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", 0)
            val accessToken = sharedPreferences?.getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", null)
            // The token is stored URL-encoded; a stored abc%3D, for example, is sent as Bearer
            // abc=. A decoding failure is only logged, and the manager is then built without the
            // header.
            if (!TextUtils.isEmpty(accessToken) && accessToken != null) {
                defaultHeaders.add(StringPair("Authorization",
                        "Bearer " + URLDecoder.decode(accessToken, "UTF-8")))
            }
        } catch (e1: UnsupportedEncodingException) {
            Logger2.errorTagged(TAG as String?, e1)
        }
        mCns = EncoreApiManager(cnsUrl, defaultHeaders, 0)
    }

    /**
     * Returns a new instance sharing only the tag; it has none of this one's phone, user id, API
     * manager or seen ids.
     */
    fun copy(): CnsNotificationManager {
        return CnsNotificationManager(TAG)
    }

    fun createNMSSubscription(deviceToken: String, sid: String?): ApiResponse? {
        try {
            // Registers the device token for the stored phone URI. The response is returned
            // whatever its status, and null comes back only after an IOException or
            // NullPointerException is caught and logged.
            val cnsResp = (mCns as EncoreApiManager).sendGcmRegistration(mSelfPhone as String?, deviceToken, sid)
            AppUtils.prepareRequest(cnsResp)
            // Failed statuses are reported before returning, so reporting runs on this calling
            // thread and may itself make a network call.
            if (!cnsResp.isSuccessful) {
                reportApiError(cnsResp, "CreateSubscriptions")
            }
            return ApiResponse(cnsResp.headers(), cnsResp.code(), cnsResp.body() as JsonElement?)
        } catch (e: IOException) {
            Logger2.errorTagged(TAG as String?, "createNMSSubscription() ", e)
        } catch (e: NullPointerException) {
            Logger2.errorTagged(TAG as String?, "createNMSSubscription() ", e)
        }
        return null
    }

    fun createNotificationChannel2(`request`: NotificationChannelRequest): ApiResponse? {
        try {
            // No request is made without a stored user id; the caller then gets null, the same as
            // on an exception.
            if (TextUtils.isEmpty(mMyUserId as String?)) {
                return null
            }
            val apiManager = mCns as EncoreApiManager
            // A fresh service proxy is created from the manager's Retrofit on each call, and
            // execute() runs the request synchronously.
            val svc = apiManager.retrofit.create(NotificationService2::class.java)
            val cnsResp = svc.createChannel(request).execute()
            AppUtils.prepareRequest(cnsResp)
            if (!cnsResp.isSuccessful) {
                reportApiError(cnsResp, "CreateChannel")
            }
            return ApiResponse(cnsResp.headers(), cnsResp.code(), cnsResp.body() as JsonElement?)
        } catch (e: IOException) {
            Logger2.errorTagged(TAG as String?, "createNotificationChannel() ", e)
        } catch (e: NullPointerException) {
            Logger2.errorTagged(TAG as String?, "createNotificationChannel() ", e)
        }
        return null
    }

    // Returns true when the id was already seen; the first two ids are held in fields before a set is used
    @Suppress("UNCHECKED_CAST")
    fun isDuplicate(id: String): Boolean {
        // For ids a, b, a, c, c on a fresh instance: a goes into mSelfPhone (false) and b into
        // mMyUserId (false). The second a matches mSelfPhone (true). The first c creates the set
        // holding a and b and adds c (false), and the second c fails to add (true).
        if (mSelfPhone == null) {
            mSelfPhone = id
            return false
        } else if (id == mSelfPhone) {
            return true
        }
        if (mMyUserId == null) {
            mMyUserId = id
            return false
        } else if (id == mMyUserId) {
            return true
        }
        // The set is created only once both fields are filled, and is seeded with both ids so
        // later ids are also checked against them.
        if (mCns == null) {
            val set = HashSet<String?>(16)
            mCns = set
            set.add(mSelfPhone as String?)
            (mCns as HashSet<String?>).add(mMyUserId as String?)
        }
        // HashSet.add returns false when the id is already present, which is the duplicate case.
        return !(mCns as HashSet<String?>).add(id)
    }

    /**
     * Sends an error report in two cases: a channel create, get or delete failure while the
     * create-channel retry counter equals 3, or any API name when the user has not saved a
     * password. Otherwise it only logs the API name.
     */
    fun reportApiError(response: Response<*>?, reportForRetry: String) {
        var errorDescription = ""
        Logger2.debugTagged(TAG as String?, "report: reportForRetry=$reportForRetry")
        // The context and the saved-password flag are asserted non-null with !!, so a missing
        // application context throws out of this method.
        val context = EncoreApplication.appContext!!
        val sharedPrefs = context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", 0)
        val isSavedPassword = sharedPrefs?.getBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD", false)!!
        RetryManager.getInstance()
        Logger2.debugTagged("RetryManager", " getCreateChannelRetryCounter ")
        val counter = RetryManager.createNewChannelCounter

        if (((reportForRetry == "CreateChannel"
                        || reportForRetry == "GetChannel" || reportForRetry == "DeleteChannel")
                && counter == 3)
                || !isSavedPassword) {
            try {
                val defaultHeaders = MetaSwitchClient.createDeviceInfoHeaders()
                val headers = ArrayList(defaultHeaders)
                MetaSwitchClient.addPatTokenHeader("report: apiName=$reportForRetry", headers)
                var domain: String? = AppUtils.getRedirectDomainUrl()
                if (!TextUtils.isEmpty(domain)) {
                    if (domain!![domain.length - 1] != '/') {
                        domain += "/"
                    }
                }
                val builder = OkHttpClient.Builder()
                builder.addInterceptor(EncoreApiManager.CookieHeaderInterceptor(headers))
                // Redirects are not followed, so a redirect reply is returned as it is.
                builder.followRedirects(false)
                // With no redirect domain there is nowhere to send the report, so nothing is sent.
                if (domain == null || domain.isEmpty()) {
                    return
                }
                val baseUrl = HttpUrl.get(domain)
                if (baseUrl == null) {
                    throw NullPointerException("baseUrl == null")
                }
                val pathSegments = baseUrl.pathSegments()
                if ("" != pathSegments[pathSegments.size - 1]) {
                    throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
                }
                builder.retryOnConnectionFailure(true)
                val unit = TimeUnit.SECONDS
                // Connect and read timeouts are 300 seconds each, and the report call runs
                // synchronously, so a slow server can block the caller that long.
                builder.connectTimeout(300L, unit)
                builder.readTimeout(300L, unit)
                val client = builder.build()
                if (client == null) {
                    throw NullPointerException("client == null")
                }
                // Retrofit instance for the redirect domain with a Gson converter
                val gson = Gson()
                val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson)).build()
                // Reading the error body with string() consumes it, so the caller cannot read it
                // again afterwards.
                if (response!!.errorBody() != null) {
                    val rb = response.errorBody()!!.string()
                    // An error body that is not a JSON object, such as an empty one, is sent as
                    // noErrorDesc.
                    val cnsError = try { JSONObject(rb) } catch (e: JSONException) { JSONObject() }
                    // Only the error_description field is used; without it desc becomes
                    // noErrorDesc.
                    if (cnsError.has("error_description")) {
                        errorDescription = cnsError.getString("error_description")
                    }
                }
                val desc = if (TextUtils.isEmpty(errorDescription)) "noErrorDesc" else errorDescription
                val errCtx = EncoreApplication.appContext!!
                val sharedPref = errCtx.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", 0)
                // The phone number is read again from preferences instead of from mSelfPhone, and
                // with none stored no report is sent.
                val mSelfPhoneNo = sharedPref?.getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null)
                if (mSelfPhoneNo == null || mSelfPhoneNo.isEmpty()) {
                    return
                }
                val mSelfPhone = AppUtils.toTelUri(mSelfPhoneNo)
                val errorCode = response.code().toString()
                val errorReportingApi = retrofit.create(NotificationService2::class.java)
                // The report carries the phone tel URI, the API name, the HTTP status code as text
                // and the description; the reply is not inspected.
                val call = errorReportingApi.reportError(mSelfPhone, true, reportForRetry, errorCode, desc, "AUISteadyStateError")
                call.execute()
            } catch (e: IOException) {
                Logger2.errorTagged(TAG as String?, e)
            } catch (e: JSONException) {
                Logger2.errorTagged(TAG as String?, e)
            } catch (e: PayloadException) {
                Logger2.errorTagged(TAG as String?, e)
            }
        }
    }

    fun retrieveChannelDetails(channelId: String): ApiResponse? {
        try {
            // Same pattern as createNotificationChannel2, but without the user id check, and
            // failures are reported as GetChannel.
            val apiManager = mCns as EncoreApiManager
            val svc = apiManager.retrofit.create(NotificationService2::class.java)
            val cnsResp = svc.getChannel(channelId).execute()
            AppUtils.prepareRequest(cnsResp)
            if (!cnsResp.isSuccessful) {
                reportApiError(cnsResp, "GetChannel")
            }
            return ApiResponse(cnsResp.headers(), cnsResp.code(), cnsResp.body() as JsonElement?)
        } catch (e: IOException) {
            Logger2.errorTagged(TAG as String?, "retrieveChannelDetails() ", e)
        } catch (e: NullPointerException) {
            Logger2.errorTagged(TAG as String?, "retrieveChannelDetails() ", e)
        }
        return null
    }

    /**
     * Builds a fresh list on each call. It holds Authorization when a token is stored, a PD-ID
     * cookie, at most one session cookie, the app id and partner id headers, and finally the
     * device info headers.
     */
    fun buildHeaders(): ArrayList<StringPair> {
        val httpHeaders = ArrayList<StringPair>()
        try {
            // Uses the application instance rather than instance fields, so it works on instances
            // from either constructor but needs the application instance to be set.
            val context = EncoreApplication.instance!!.applicationContext
            val fromSharedPrefs = context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", 0)
            val accessToken = fromSharedPrefs?.getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", null)
            if (!TextUtils.isEmpty(accessToken) && accessToken != null) {
                httpHeaders.add(StringPair("Authorization",
                        "Bearer " + URLDecoder.decode(accessToken, "UTF-8")))
            }
        } catch (e1: UnsupportedEncodingException) {
            Logger2.errorTagged(TAG as String?, e1)
        }
        val meta = MetaSwitchClient.deviceInfoHeaders
        val gcmCookieDomain = AppUtils.signOutDialog
        // The PD-ID cookie is added on every call, even when no PD-ID is stored.
        val pdid = "PD-ID=" + MetaswitchSettings.getString("PD-ID", "")
        httpHeaders.add(StringPair("Cookie", pdid))
        var pdsid = MetaswitchSettings.getString("PD-S-SESSION-ID", null)
        // With no PD-S session id stored, the PD-H session id is sent instead, if one is stored.
        if (pdsid != null) {
            pdsid = "PD-S-SESSION-ID=$pdsid"
            httpHeaders.add(StringPair("Cookie", pdsid))
        } else {
            pdsid = MetaswitchSettings.getString("PD-H-SESSION-ID", null)
            if (pdsid != null) {
                pdsid = "PD-H-SESSION-ID=$pdsid"
                httpHeaders.add(StringPair("Cookie", pdsid))
            }
        }
        val appHeaders = ArrayList<StringPair>()
        DeviceInfoHeaders.addAppInfoHeader(AppHeader.CLIENT_APP_ID_NAME, AppHeader.CLIENT_APP_ID.string, appHeaders)
        DeviceInfoHeaders.addAppInfoHeader(AppHeader.CLIENT_PARTNER_ID_NAME, AppHeader.CLIENT_PARTNER_ID.string, appHeaders)
        httpHeaders.addAll(appHeaders)
        // Logging happens before the device info headers are appended, so those are missing from
        // the debug output.
        if (Logger2.debugEnabled) {
            DeviceInfoHeaders.logHeaders(httpHeaders)
        }
        Logger2.infoTagged("DeviceInfoHeaders", "addDeviceInfoHeaders- headers added")
        httpHeaders.addAll(MetaSwitchClient.createDeviceInfoHeaders())
        return httpHeaders
    }

}
