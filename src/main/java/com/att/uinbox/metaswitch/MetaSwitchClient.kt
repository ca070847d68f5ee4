/*
 * Builds and sends HTTP requests for the app: POSTs to the web service through a cached Apache
 * client, and GETs, including the PAT token request, through a Retrofit/OkHttp client built for
 * each call. doPost appends fixed query parameters, forces https, adds the device info headers and
 * a SERVERID cookie, and executes the request. SERVERID values found in responses, from doPost's
 * Set-Cookie headers or doGet's cookies, are stored in MetaswitchSettings and sent again on later
 * posts. The cached client lives in a volatile field: getHttpsClient creates it on first use, and
 * stopHttpClients shuts it down so that the next call builds a fresh one.
 */
package com.att.uinbox.metaswitch

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import com.att.bl.interfaces.NotificationService2
import com.att.bl.managers.EncoreApiManager
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.uinbox.mms.NetworkConnectivityManager
import com.att.utils.PlatformUtils
import com.att.utils.StringPair
import com.att.ui.utils.MutableString
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.apache.http.Header
import org.apache.http.HttpResponse
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.params.CookiePolicy
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.MultipartEntity
import org.apache.http.entity.mime.content.StringBody
import org.apache.http.client.params.HttpClientParams
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.HttpConnectionParams
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/**
 * The class provides functionality for a Post (using HTTP/HTTPS).
 */
object MetaSwitchClient {
    /**
     * Supplies the device info headers that doPost adds to every request. Because it is a var,
     * another DeviceInfoHeaders can be assigned before requests are made.
     */
    var deviceInfoHeaders: DeviceInfoHeaders = DeviceInfoHeaders(DefaultDeviceInfoSource())
    val TAG = MetaSwitchClient::class.java.simpleName
    @Volatile
    var httpClient: DefaultHttpClient? = null
    @Volatile
    var httpsClient: DefaultHttpClient? = null

    /**
     * This method returns the URL containing https, if the input URL has no
     * protocol in it
     */
    @JvmStatic
    fun toHttpsUrl(url: String): String {
        var url = url
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url
        }
        return url
    }

    /**
     * add token to header
     *
     * @param postUrl
     * @param headers
     */
    @JvmStatic
    fun addPatTokenHeader(
        postUrl: String,
        headers: ArrayList<StringPair>
    ) {
        // Mode 0 is Context.MODE_PRIVATE. The token is read from the same SDK preferences file
        // that signOut2 empties and isLoggedIn checks.
        val sharedPreferences =
            EncoreApplication.getContext().getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", 0)
        val storedToken =
            sharedPreferences?.getString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", null)
        var patToken: String? = null
        if (!TextUtils.isEmpty(storedToken)) {
            patToken = storedToken
        }
        Logger2.debugTagged(TAG, "addTokenEpatHeader() token present = " + (patToken != null))
        // A missing or empty token throws PayloadException before any header is added.
        if (TextUtils.isEmpty(patToken)) {
            throw PayloadException("No Pat Token for the $postUrl")
        }
        try {
            // The token is URL-decoded first, so a stored "a%2Fb" is sent as "Bearer PAT_a/b". A
            // failed decode is logged and leaves headers unchanged.
            headers.add(
                StringPair(
                    "Authorization",
                    "Bearer PAT_" + URLDecoder.decode(patToken, "UTF-8")
                )
            )
        } catch (e: UnsupportedEncodingException) {
            Logger2.errorTagged(TAG, e)
        }
    }

    /**
     * create a multipart entity
     *
     * @param key
     * @param value
     * @return multipart entity object
     */
    @JvmStatic
    fun createMultipartEntity(key: String, value: String): MultipartEntity {
        // Builds a one-part body. For example, key "text" with value "hi" gives a single
        // text/plain UTF-8 part named text.
        val entity = MultipartEntity()
        entity.addPart(key, StringBody(value, ContentType.create("text/plain", "UTF-8")))
        return entity
    }

    /**
     * Requests the PAT token with the given headers.
     */
    fun getTokenRequest(headers: ArrayList<StringPair>): RetrofitHttpResponse? {
        var response: RetrofitHttpResponse? = null
        Logger2.info(TAG, "Adding device info headers")
        // The token service's address is a setting, so that it can point at a local server.
        val closeDevicesBaseUrl = MetaswitchSettings.getString("server_url_pat", "https://cloud-auth.example")!!
        val closeDevicesUrl =
            closeDevicesBaseUrl.trimEnd('/') + "/pat/v1/getToken"
        response = doGet(closeDevicesBaseUrl, closeDevicesUrl, headers)
        return response
    }

    /**
     * Get response
     *
     * @param sBaseUri
     * @param sUri
     * @param headers
     * @return
     */
    fun doGet(
        sBaseUri: String,
        sUri: String,
        headers: List<StringPair>
    ): RetrofitHttpResponse {
        val sUriHttps = toHttpsUrl(sUri)
        val sBaseUriHttps = toHttpsUrl(sBaseUri)
        Logger2.verbose(TAG, "uri=$sUriHttps")
        var sNewBaseUriHttps = sBaseUriHttps
        if (!TextUtils.isEmpty(sBaseUriHttps) && sBaseUriHttps[sBaseUriHttps.length - 1] != '/') {
            sNewBaseUriHttps = "$sBaseUriHttps/"
        }
        // Each call gets its own OkHttp client. The given headers are added through the
        // interceptor, redirects are not followed so a 3xx comes back as the response, and connect
        // and read timeouts are 30 seconds.
        val builder =
            OkHttpClient.Builder()
        builder.addInterceptor(EncoreApiManager.CookieHeaderInterceptor(headers))
        builder.followRedirects(false)
        // the base URL is validated here and must end in '/'
        val retrofitBuilder = Retrofit.Builder().baseUrl(sNewBaseUriHttps)
        builder.retryOnConnectionFailure(true)
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
        val client: OkHttpClient = builder.build()
        val retrofit: Retrofit = retrofitBuilder.client(client).build()
        var retrofitResponse: Response<ResponseBody>? = null
        try {
            val service = retrofit.create(
                NotificationService2::class.java
            )
            // Any Throwable while creating the service or executing the call is logged and not
            // rethrown, and retrofitResponse then stays null.
            val repos: Call<ResponseBody> = service.fetchUrl(sUriHttps)
            retrofitResponse = repos.execute()
            if (retrofitResponse != null) {
                Logger2.verbose(
                    TAG,
                    "doGet response: " + retrofitResponse.raw().message()
                )
            }
        } catch (e: Throwable) {
            Logger2.errorTagged(TAG, "doGet exception - ", e)
        }
        // Built even when retrofitResponse is null, so callers must handle an empty response.
        val response = RetrofitHttpResponse(retrofitResponse)
        // A SERVERID cookie in the GET response replaces the stored ServerId that doPost later
        // sends. A missing or empty value leaves the stored one in place.
        val serverId: String? = BaseHttpResponse.findHeaderValue("SERVERID", response.cookies)
        if (!TextUtils.isEmpty(serverId)) {
            MetaswitchSettings.putValue(serverId, "ServerId")
        }
        return response
    }

    /**
     * This method posts the message to Metaswitch Web Service.
     */
    @Throws(MetaswitchRetryException::class)
    fun doPost(
        url: String,
        entity: MultipartEntity?
    ): ApacheHttpResponse? {
        var url = url
        var client: DefaultHttpClient
        var response: ApacheHttpResponse? = null
        // Example: "h/p" becomes "h/p?version=7.3.2enc&returnerrorsnow=true", "h/p?" gets the
        // parameters appended directly, and "h/p?a=1" becomes
        // "h/p?a=1&version=7.3.2enc&returnerrorsnow=true".
        val appendStr = "version=7.3.2enc&returnerrorsnow=true"
        url = if (url.contains("?")) {
            if (url.endsWith("?")) {
                url + appendStr
            } else {
                "$url&$appendStr"
            }
        } else {
            "$url?$appendStr"
        }
        val urlObj = MutableString(url)
        if (isWifiConnected()) {
            Logger2.verbose(TAG, "WIFI is on!!!! using https connection")
            client =
                getHttpsClient(urlObj, url)
        } else {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                urlObj.value = "http://$url"
            }
            Logger2.verbose(
                TAG,
                "url=" + urlObj.value
            )
            urlObj.value = toHttpsUrl(url)
            Logger2.verbose(TAG, "Deafult -> using https connection")
            client =
                getHttpsClient(urlObj, url)
        }
        // From here on the request uses the URL as rewritten by getHttpsClient.
        url = urlObj.value
        // Turns off Expect: 100-continue, so the entity is sent with the headers without waiting
        // for an interim reply from the server.
        client
            .getParams()
            .setParameter("http.protocol.expect-continue", java.lang.Boolean.FALSE)
        Logger2.info(TAG, "doPost -> before calling HTTP!")
        val httppost = HttpPost(url)
        val headerList =
            ArrayList<StringPair>()
        Logger2.info(TAG, "Adding device info headers")
        deviceInfoHeaders.addDeviceInfoHeaders(headerList)
        for (header in headerList) {
            httppost.addHeader(header.getFirst(), header.getSecond())
        }
        httppost.setEntity(entity)
        var httpResponse: HttpResponse? = null
        try {
            // With no network connected or connecting, nothing is sent and null is returned.
            if (!NetworkConnectivityManager.isNetworkConnectedOrConnecting()) {
                Logger2.warn(
                    TAG,
                    "no connection network!!!, return null response!!!"
                )
            } else {
                //prepare COOKIE header
                val serverId =
                    MetaswitchSettings.getString("ServerId", null)
                // The stored SERVERID is sent as a cookie by hand, because getHttpsClient clears
                // the client's cookie store on each reuse.
                if (serverId != null) {
                    httppost.addHeader("Cookie", StringBuffer("SERVERID").append("=").append(serverId).toString())
                    Logger2.info(TAG, "COOKIE SERVER ID NAME = $serverId")
                }
                Logger2.traceRequest(
                    httppost, StringBuilder()
                )
                // A failure of execute itself is logged here and leaves httpResponse null, so
                // doPost returns null instead of throwing.
                try {
                    httpResponse = client.execute(httppost)
                    Logger2.verbose(
                        TAG,
                        "receiveHTTPResponse -> response is not null"
                    )
                } catch (e: Exception) {
                    Logger2.errorTagged(
                        TAG,
                        "receiveHTTPResponse -> CONNECTION PROBLEM WITH SERVER SYNC MIGHT BE DELAYED",
                        e
                    )
                }
                if (httpResponse == null) {
                    Logger2.warn(TAG, "receiveHTTPResponse -> httpResponse is null")
                }
                saveServerIdCookie(httpResponse)
            }
        } catch (e: Throwable) {
            Logger2.errorTagged(TAG, e)
            throw MetaswitchRetryException()
        }
        if (httpResponse != null) {
            Logger2.info(
                TAG,
                "doPost -> after calling HTTP! " + httpResponse.statusLine.statusCode
            )
            response = ApacheHttpResponse(httpResponse, client)
        } else {
            Logger2.info(TAG, "doPost - HttpResponse is null")
        }
        return response
    }

    /**
     * This method builds the device info headers.
     *
     * @return List of device info headers
     */
    @JvmStatic
    fun createDeviceInfoHeaders(): ArrayList<StringPair> {
        // Builds a new list of five headers in a fixed order: client id, client version, context
        // info from deviceInfoHeaders, device id and client type.
        val headers = ArrayList<StringPair>()
        headers.add(StringPair("x-att-clientId", "YOUR_CLIENT_ID"))
        headers.add(StringPair("x-att-clientVersion", "4.32.0.02766"))
        val contextInfo = deviceInfoHeaders.buildDeviceInfo()
        headers.add(StringPair("x-att-contextInfo", contextInfo))
        Logger2.verbose("DeviceInfoHeaders", " getImeI :")
        val deviceId = EncoreApplication.getUniqueId()
        headers.add(StringPair("x-att-deviceId", deviceId))
        headers.add(StringPair("X-MSw-ClientType", "caching"))
        return headers
    }

    /**
     * This method returns the cached HTTPS client, creating it on first use
     */
    fun getHttpsClient(
        urlObj: MutableString,
        url: String
    ): DefaultHttpClient {
        var client: DefaultHttpClient
        var url = url
        if (!TextUtils.isEmpty(url) && !url.startsWith("https://")) {
            url = "https://$url"
            urlObj.value = url
            Logger2.verbose(TAG, "url for HttpsClient is " + urlObj.value)
        }
        val httpsClientCached = httpsClient
        // The first call creates the client with redirects off, the browser-compatible cookie
        // policy, and connect and socket timeouts of 360000 ms (six minutes).
        if (null == httpsClientCached) {
            Logger2.verbose(TAG, "@@@ init mHttpsClient in cache")
            client = PlatformUtils.newHttpClient()
            val httpParams =
                client.getParams()
            HttpClientParams.setRedirecting(httpParams, false)
            // Set the timeout in milliseconds until a connection is
            // established.
            val timeoutConnection = 360000
            HttpConnectionParams.setConnectionTimeout(
                httpParams,
                timeoutConnection
            )
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            val timeoutSocket = 360000
            HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket)
            HttpClientParams.setCookiePolicy(
                httpParams,
                CookiePolicy.BROWSER_COMPATIBILITY
            )
            httpsClient = client
        } else {
            client =
                httpsClientCached
            // Cookies kept from earlier responses are dropped on every reuse. The session id and
            // SERVERID are read here only for the log line.
            client.getCookieStore().clear()
            val sessionId = MetaswitchSettings.getString(
                "sessionId", null
            )
            val serverId = MetaswitchSettings.getString(
                "ServerId", null
            )
            Logger2.verbose(
                TAG,
                "@@@ using mHttpsClient from cache, sessionId = $sessionId,"
                    + " serverId = $serverId"
            )
        }
        return client
    }

    /**
     * @return whether the WiFi network is connected
     */
    @JvmStatic
    fun isWifiConnected(): Boolean {
        val context: Context =
            EncoreApplication.getContext()
        val connManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        val wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // Treated as not connected if the platform returns no Wi-Fi NetworkInfo.
        val wifiConnected = wifi?.isConnected == true
        Logger2.verbose(
            TAG,
            "isWifiConnectionNoPing -> WiFi Connection = $wifiConnected"
        )
        return wifiConnected
    }

    /**
     * Stores the SERVERID from each Set-Cookie header that contains it; when several headers do,
     * the last one processed wins. A null response does nothing.
     */
    fun saveServerIdCookie(httpResponse: HttpResponse?) {
        if (httpResponse == null) {
            return
        }
        val headers = convertHeaders(httpResponse.getAllHeaders())
        for (i in headers.indices) {
            if (headers[i] != null) {
                Logger2.debugTagged(
                    "saveServerIDCookie",
                    headers[i]?.first
                        .toString() + "  = \" " + headers[i]?.second
                        .toString() + "\""
                )
                if ("Set-Cookie" == headers[i]?.first
                    && headers[i]!!.second.contains("SERVERID")
                ) {
                    val cookieValue = headers[i]!!.second
                    Logger2.verbose(
                        TAG,
                        "saveServerIDCookie -> GETTING COOKIE FROM $cookieValue"
                    )
                    // The offset 9 is the length of "SERVERID=". "SERVERID=abc; Path=/" yields
                    // "abc". The value ends at the next ';' or at the end of the header.
                    var serverId = cookieValue.substring(
                        cookieValue.indexOf("SERVERID=") + 9
                    ).substringBefore(";")
                    Logger2.verbose(
                        TAG,
                        "saveServerIDCookie -> COOKIE IS $serverId"
                    )
                    MetaswitchSettings.putValue(
                        serverId, "ServerId"
                    )
                }
            }
        }
    }

    /**
     * This method shuts down the connection managers of the cached clients
     */
    @JvmStatic
    fun stopHttpClients() {
        Logger2.verbose(TAG, "@@@ stopHttpClient is called!!!")
        // Each non-null client is shut down and its field cleared, so the next getHttpsClient call
        // builds a new client. A null field is skipped.
        val client = httpClient
        if (null != client) {
            Logger2.verbose(
                TAG,
                "@@@ stopHttpClient -> mHttpClient.getConnectionManager().shutdown()"
            )
            client.getConnectionManager().shutdown()
            httpClient = null
        }
        val clientS = httpsClient
        if (null != clientS) {
            Logger2.verbose(
                TAG,
                "@@@ stopHttpClient -> mHttpsClient.getConnectionManager().shutdown()"
            )
            clientS.getConnectionManager().shutdown()
            httpsClient = null
        }
    }

    /**
     * Converts the response headers to name/value pairs
     *
     * @param Headers
     * @return
     */
    @JvmStatic
    fun convertHeaders(Headers: Array<Header>?): Array<StringPair?> {
        // A null array gives an empty array. Otherwise each header keeps its position, so index i
        // of the result matches index i of the input.
        return if (Headers == null) {
            arrayOfNulls(0)
        } else {
            val list = arrayOfNulls<StringPair>(
                Headers.size
            )
            for (i in Headers.indices) {
                list[i] =
                    StringPair(Headers[i].name, Headers[i].value)
            }
            list
        }
    }
}
