/*
 * Talks to the message server and keeps the local message store in step with it. Most companion
 * calls build a fresh OkHttp/Retrofit client from a base URL plus device-info and token headers,
 * run one blocking request (search, fetch, flags, bulk update or delete, SMS send), report a
 * failed reply through reportForRetry and wrap the reply in an ApiResponse. selectController picks
 * a MessageSender from the shared controllers map and writes the chosen send and deposit types
 * back to the store, so that map must be filled through the map-taking constructor first. Most of
 * the SyncAction subclasses in SyncHelper update the store, push the change to the server and
 * signal listeners through onChanged and onCompleted.
 */
package com.att.bl.managers.syncmanager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.SQLException
import android.os.Build
import android.preference.PreferenceManager
import android.provider.ContactsContract
import android.telephony.SmsMessage
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.att.bl.interfaces.NotificationService2
import com.att.bl.managers.EncoreApiManager
import com.att.bl.managers.OperationType
import com.att.bl.managers.RetryManager
import com.att.bl.managers.syncmanager.actions.SyncAction
import com.att.bl.requests.BulkDeleteRequest
import com.att.bl.requests.BulkUpdateRequest
import com.att.bl.requests.SelectionCriteriaRequest
import com.att.bl.requests.SendMmsMessageRequest
import com.att.bl.requests.SendSmsMessageRequest
import com.att.billing.responses.ApiResponse
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.ui.UiException
import com.att.ui.model.ContactsManager
import com.att.ui.utils.SpamUtils
import com.att.ui.utils.ValidateNumbers
import com.att.uinbox.db.Message2
import com.att.uinbox.db.MessageStore
import com.att.uinbox.db.MessagesTable
import com.att.uinbox.db.UMessage
import com.att.uinbox.metaswitch.MetaSwitchClient
import com.att.uinbox.metaswitch.MetaSwitchController
import com.att.uinbox.metaswitch.EncoreHTTPRequestHandlerException
import com.att.uinbox.metaswitch.LoginController
import com.att.uinbox.metaswitch.MetaswitchSettings
import com.att.uinbox.metaswitch.MetaswitchRetryException
import com.att.uinbox.metaswitch.PayloadException
import com.att.uinbox.metaswitch.RetryData
import com.att.uinbox.mms.ConnectivityMonitor
import com.att.utils.AppUtils
import com.att.utils.ContactUtils
import com.att.utils.StringPair

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URLDecoder
import java.util.Date
import java.util.HashSet
import java.util.Hashtable
import java.util.concurrent.TimeUnit

import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import com.google.gson.Gson
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Instances carry the listener hooks plus getPayloadPartsInputStream2 and sendPatTokenRequest,
 * whose retry tasks are built with this instance; the stateless HTTP calls and controller
 * selection live in the companion.
 */
class SyncManager {

    /**
     * Starts as NO_OP so callback can forward before anyone assigns a real listener.
     */
    var listener: SyncAction.Listener = SyncAction.Listener.NO_OP
    /**
     * SyncHelper declares no instance members; its helpers and actions are used through the class
     * itself.
     */
    var helper = SyncHelper()
    /**
     * Each event looks listener up at the moment it fires, so a reference to callback keeps
     * delivering to whatever listener is current after a swap.
     */
    var callback: SyncAction.Listener = object : SyncAction.Listener {
        override fun onChanged() {
            listener.onChanged()
        }

        override fun onCompleted() {
            listener.onCompleted()
        }
    }

    constructor()

    /**
     * Writes the map into the companion field, so the last instance built this way decides the
     * senders for every static caller. The code here looks up the keys Mms, Sms, CallLog and
     * MetaSwitch.
     */
    constructor(controllers: Hashtable<String, MessageSender>) {
        SyncManager.controllers = controllers
    }

    companion object {
        @JvmField
        var resendIntent: PendingIntent? = null

        @JvmField
        var controllers: Map<String, MessageSender>? = null

        // Builds the Retrofit instance for the given base URL with the given request headers
        private fun buildRetrofit(prefixUrl: String?, headers: ArrayList<StringPair>, withGson: Boolean): Retrofit {
            // Example: a prefix of host/api becomes host/api/, while host/api/ is left alone. An
            // empty prefix skips the check and reaches HttpUrl.get unchanged, which rejects it
            // with IllegalArgumentException.
            var baseUrl = prefixUrl
            if (!TextUtils.isEmpty(baseUrl) && baseUrl!![baseUrl.length - 1] != '/') {
                baseUrl = "$baseUrl/"
            }
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(EncoreApiManager.HeaderInterceptor(headers))
            // Redirects are not followed, so a 302 reaches the caller; getPayloadPartsInputStream2
            // acts on HTTP_MOVED_TEMP itself.
            builder.followRedirects(false)
            // A null prefix ends here with NullPointerException before any request; of the callers
            // in this class only getSingleObject2 turns it into a null result, because the others
            // catch narrower exception types or call this outside their try.
            if (baseUrl == null) {
                throw NullPointerException("baseUrl == null")
            }
            builder.retryOnConnectionFailure(true)
            // Connect and read timeouts are 300 seconds each, so a stalled call can block its
            // thread for up to five minutes per phase.
            builder.connectTimeout(300L, TimeUnit.SECONDS)
            builder.readTimeout(300L, TimeUnit.SECONDS)
            val client = builder.build()
            // Retrofit.Builder rejects a base URL whose path does not end in '/'.
            val retrofitBuilder = Retrofit.Builder().baseUrl(HttpUrl.get(baseUrl)).client(client)
            // getPayloadPartsInputStream2 passes false and reads the body as a raw ResponseBody;
            // the other callers get Gson-converted bodies.
            if (withGson) {
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create(Gson()))
            }
            return retrofitBuilder.build()
        }

        // The send gateway's address is a setting, so that it can point at a local server.
        private fun sendGatewayUrl(): String = MetaswitchSettings.getString("server_url_send", "https://send.messaging.example")!!

        @JvmStatic
        fun updateAttachmentCount(message: Message2) {
            val text = message.text
            if (text != null && text.length > 0) {
                MessageStore.instance!!.updateFreeTextEntry(message.text, message.messageId)
                message.setAttachmentCount(message.attachmentCount + 1)
            }
        }

        @JvmStatic
        fun deleteMessages2(detail: BulkDeleteRequest, prefixUrl: String?, retries: Int): ApiResponse? {
            Logger2.debugTagged("SyncManager", "deleteMessages: prefixUrl = $prefixUrl retryCount = $retries")
            val clientNumber = AppUtils.getSelfPhoneNumber() ?: return null
            val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
            // The string passed to addPatTokenHeader names the operation; each call in this class
            // passes its own name.
            MetaSwitchClient.addPatTokenHeader("BulkDelete", list)
            return try {
                val retrofit = buildRetrofit(prefixUrl, list, true)
                val response = retrofit.create(NotificationService2::class.java).bulkDelete(clientNumber, detail).execute()
                AppUtils.prepareRequest(response)
                Logger2.debugTagged("SyncManager", "deleteMessages: response = $response")
                // A non-2xx reply is still returned so the caller can act on its code;
                // reportForRetry decides on its own whether to send a report.
                if (!response.isSuccessful) {
                    reportForRetry(retries, response, "BulkDelete")
                }
                ApiResponse(response.headers(), response.code(), response.body())
            } catch (e: IOException) {
                Logger2.debugTagged("SyncManager", "deleteMessages() " + e.message)
                null
            }
        }

        /**
         * Removes one flag from one message, addressed by messId and flagStatus, with the same
         * null and reporting rules as deleteMessages2.
         */
        @JvmStatic
        fun deleteSingleFlag2(
            url: String?,
            messId: String?,
            flagStatus: String?,
            retries: Int
        ): ApiResponse? {
            val clientNumber = AppUtils.getSelfPhoneNumber() ?: return null
            val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
            MetaSwitchClient.addPatTokenHeader("DeleteFlag", list)
            return try {
                val retrofit = buildRetrofit(url, list, true)
                val response = retrofit.create(NotificationService2::class.java).deleteFlag(clientNumber, messId, flagStatus).execute()
                AppUtils.prepareRequest(response)
                if (!response.isSuccessful) {
                    reportForRetry(retries, response, "DeleteFlag")
                }
                ApiResponse(response.headers(), response.code(), response.body())
            } catch (e: IOException) {
                Logger2.debugTagged("SyncManager", "deleteSingleFlag() " + e.message)
                null
            }
        }

        /**
         * Deletes one server object by messageId for the device's own number; null on a missing
         * number or IOException, as in deleteMessages2.
         */
        @JvmStatic
        fun deleteSingleMessage2(
            url: String?,
            retries: Int,
            messageId: String?
        ): ApiResponse? {
            val myPhoneNumber = AppUtils.getSelfPhoneNumber() ?: return null
            val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
            MetaSwitchClient.addPatTokenHeader("DeleteObject", list)
            return try {
                val retrofit = buildRetrofit(url, list, true)
                val response = retrofit.create(NotificationService2::class.java).deleteObject(myPhoneNumber, messageId).execute()
                AppUtils.prepareRequest(response)
                if (!response.isSuccessful) {
                    reportForRetry(retries, response, "DeleteObject")
                }
                ApiResponse(response.headers(), response.code(), response.body())
            } catch (e: IOException) {
                Logger2.debugTagged("SyncManager", "deleteSingleMessage() " + e.message)
                null
            }
        }

        @JvmStatic
        fun selectController(message: Message2, controlMms: Boolean, store: MessageStore): MessageSender? {
            val messageId = message.messageId
            var messageType = message.messageType
            val messageSendType = message.messageSendType

            // -1 marks an unset type; both must be set to take this shortcut. A send type outside
            // the listed ones only logs and falls through to the derivation below.
            if (messageSendType != -1 && message.messageDepositType != -1) {
                when (messageSendType) {
                    // All three voice kinds go to the Mms sender.
                    UMessage.MESSAGE_TYPE_VOICE_MAIL, UMessage.MESSAGE_TYPE_VOICE_MESSAGE, UMessage.MESSAGE_TYPE_VOICE_BROADCAST -> {
                        Logger2.info("SyncManager", "ALU support --> using MMS controller for all voice types (mail, message and broadcast")
                        return controllers!!["Mms"]
                    }
                    UMessage.MESSAGE_TYPE_SMS, UMessage.MESSAGE_TYPE_SMS_BROADCAST -> return controllers!!["Sms"]
                    UMessage.MESSAGE_TYPE_MMS, UMessage.MESSAGE_TYPE_MMS_BROADCAST, UMessage.MESSAGE_TYPE_MMS_GROUP -> return controllers!!["Mms"]
                    UMessage.MESSAGE_TYPE_CALL_LOG -> return controllers!!["CallLog"]
                    else -> Logger2.info("SyncManager", "Not found controller for messageSendType = $messageSendType")
                }
            }

            val hasAttachments = message.attachmentCount > 0
            // Collects the columns to save; the messagetype upgrade below is saved together with
            // the send and deposit types by whichever branch later writes values.
            val values = ContentValues()

            // An SMS carrying attachments is treated as MMS from here on, both on the object and
            // in the local messageType, so none of the SMS checks below match it.
            if (messageType == UMessage.MESSAGE_TYPE_SMS && hasAttachments) {
                message.messageType = UMessage.MESSAGE_TYPE_MMS
                values.put("messagetype", UMessage.MESSAGE_TYPE_MMS)
                messageType = UMessage.MESSAGE_TYPE_MMS
            }

            // Call logs keep both types equal to CALL_LOG regardless of recipients.
            if (messageType == UMessage.MESSAGE_TYPE_CALL_LOG) {
                message.setMessageSendType(UMessage.MESSAGE_TYPE_CALL_LOG, false)
                message.setMessageDepositType(UMessage.MESSAGE_TYPE_CALL_LOG)
                values.put("message_send_type", UMessage.MESSAGE_TYPE_CALL_LOG)
                values.put("message_deposit_type", UMessage.MESSAGE_TYPE_CALL_LOG)
                store.updateMessage(messageId, values)
                return controllers!!["CallLog"]
            }

            val strRecipients = message.strRecipients
            // Any comma counts as several recipients; a,b and even a lone a, both match.
            val hasMultiRecipients = strRecipients != null && strRecipients.contains(",")

            // For SMS, the first element from calculateLength is the number of SMS segments the
            // text needs; other types log 0. This is logging only.
            Logger2.debugTagged(
                "SyncManager",
                "numberOfTextMessages " + (if (messageType == UMessage.MESSAGE_TYPE_SMS) SmsMessage.calculateLength(message.text, false)[0] else 0)
            )

            // Several recipients with controlMms set make a group MMS; an SMS text is first
            // counted as an attachment by updateAttachmentCount, and the resulting count is saved
            // with the types.
            if (hasMultiRecipients && controlMms) {
                message.setMessageSendType(UMessage.MESSAGE_TYPE_MMS_GROUP, false)
                message.setMessageDepositType(UMessage.MESSAGE_TYPE_MMS_GROUP)

                if (messageType == UMessage.MESSAGE_TYPE_SMS) {
                    updateAttachmentCount(message)
                }

                values.put("message_send_type", UMessage.MESSAGE_TYPE_MMS_GROUP)
                values.put("message_deposit_type", UMessage.MESSAGE_TYPE_MMS_GROUP)
                values.put("attchmentcount", message.attachmentCount)
                store.updateMessage(messageId, values)
                return controllers!!["Mms"]
            }

            // messageLen only feeds the log line below.
            val messageLen = message.text?.length ?: 0

            // Several recipients without controlMms: SMS becomes an SMS broadcast on the Sms
            // sender; every other type, voice included when the shortcut above did not apply,
            // becomes an MMS broadcast on the Mms sender.
            if (hasMultiRecipients) {
                if (messageType == UMessage.MESSAGE_TYPE_SMS) {
                    message.setMessageSendType(UMessage.MESSAGE_TYPE_SMS_BROADCAST, false)
                    message.setMessageDepositType(UMessage.MESSAGE_TYPE_SMS_BROADCAST)
                    values.put("message_send_type", UMessage.MESSAGE_TYPE_SMS_BROADCAST)
                    values.put("message_deposit_type", UMessage.MESSAGE_TYPE_SMS_BROADCAST)
                    values.put("attchmentcount", message.attachmentCount)
                    store.updateMessage(messageId, values)
                    return controllers!!["Sms"]
                } else {
                    message.setMessageSendType(UMessage.MESSAGE_TYPE_MMS_BROADCAST, false)
                    message.setMessageDepositType(UMessage.MESSAGE_TYPE_MMS_BROADCAST)
                    values.put("message_send_type", UMessage.MESSAGE_TYPE_MMS_BROADCAST)
                    values.put("message_deposit_type", UMessage.MESSAGE_TYPE_MMS_BROADCAST)
                    values.put("attchmentcount", message.attachmentCount)
                    store.updateMessage(messageId, values)
                    return controllers!!["Mms"]
                }
            }

            Logger2.debugTagged("SyncManager", "hasAttachments $hasAttachments")

            // One recipient with attachments is sent and deposited as a plain MMS.
            if (hasAttachments) {
                Logger2.debugTagged("SyncManager", "messageLen $messageLen>= MAX_LENGTH_SMS_MESSAGE 1024")

                if (messageType == UMessage.MESSAGE_TYPE_SMS) {
                    Logger2.debugTagged("SyncManager", "messageType UMessage.MESSAGE_TYPE_SMS")
                    updateAttachmentCount(message)
                }

                Logger2.debugTagged("SyncManager", "setMessageDepositType as MESSAGE_TYPE_MMS")
                Logger2.debugTagged("SyncManager", "setMessageSendType as MESSAGE_TYPE_MMS")

                message.setMessageDepositType(UMessage.MESSAGE_TYPE_MMS)
                message.setMessageSendType(UMessage.MESSAGE_TYPE_MMS, false)
                values.put("message_send_type", UMessage.MESSAGE_TYPE_MMS)
                values.put("message_deposit_type", UMessage.MESSAGE_TYPE_MMS)
                values.put("attchmentcount", message.attachmentCount)
                store.updateMessage(messageId, values)
                return controllers!!["Mms"]
            } else {
                // No attachments: the MMS types keep the Mms sender and nothing is saved;
                // everything else, including voice types that reach this point, is sent as plain
                // SMS and saved as such.
                if (!hasAttachments && (messageType == UMessage.MESSAGE_TYPE_MMS || messageType == UMessage.MESSAGE_TYPE_MMS_GROUP || messageType == UMessage.MESSAGE_TYPE_MMS_BROADCAST)) {
                    return controllers!!["Mms"]
                } else {
                    Logger2.debugTagged("SyncManager", "---setMessageDepositType as MESSAGE_TYPE_SMS")
                    Logger2.debugTagged("SyncManager", "---setMessageSendType as MESSAGE_TYPE_SMS")

                    message.setMessageSendType(UMessage.MESSAGE_TYPE_SMS, false)
                    message.setMessageDepositType(UMessage.MESSAGE_TYPE_SMS)
                    values.put("message_send_type", UMessage.MESSAGE_TYPE_SMS)
                    values.put("message_deposit_type", UMessage.MESSAGE_TYPE_SMS)
                    store.updateMessage(messageId, values)
                    return controllers!!["Sms"]
                }
            }
        }

        @JvmStatic
        fun getSingleObject2(
            prefixUrl: String?,
            retries: Int,
            messId: String?
        ): ApiResponse? {
            val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
            MetaSwitchClient.addPatTokenHeader("GetObject", list)

            val context = EncoreApplication.getContext()
            val sharedPreferences = context.getSharedPreferences(
                "HALOC_SDK_SHARED_PREFERENCES",
                Context.MODE_PRIVATE
            )
            val storedNumber = sharedPreferences?.getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null)
            // A missing or empty stored number returns null before any request.
            val clientNumber = (if (TextUtils.isEmpty(storedNumber)) null else storedNumber) ?: return null
            val toTelUri = AppUtils.toTelUri(clientNumber)

            return try {
                val lock = Object()
                val retrofit = buildRetrofit(prefixUrl, list, true)
                val api = retrofit.create(NotificationService2::class.java)
                val response = synchronized(lock) {
                    try {
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    api.getObject(toTelUri, messId).execute()
                }
                AppUtils.prepareRequest(response)

                if (!response.isSuccessful) {
                    reportForRetry(retries, response, "GetObject")
                }

                ApiResponse(response.headers(), response.code(), response.body())
            } catch (e: Exception) {
                Logger2.debugTagged("SyncManager", "getSingleObject() " + e.message)
                null
            }
        }

        @JvmStatic
        fun handleSync2(
            retries: Int,
            detail: SelectionCriteriaRequest,
            prefixUrl: String?
        ): ApiResponse? {
            val context = EncoreApplication.getInstance().applicationContext
            val sharedPreferences = context.getSharedPreferences(
                "HALOC_SDK_SHARED_PREFERENCES",
                Context.MODE_PRIVATE
            )
            val storedNumber = sharedPreferences?.getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null)
            val clientNumber = (if (TextUtils.isEmpty(storedNumber)) null else storedNumber) ?: return null
            val toTelUri = AppUtils.toTelUri(clientNumber)

            // Header order: device info, Keep-Alive, token header, then Accept and Content-Type
            // for JSON.
            val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders()).apply {
                add(StringPair("Connection", "Keep-Alive"))
            }
            MetaSwitchClient.addPatTokenHeader("Search", list)
            list.apply {
                add(StringPair("Accept", "application/json"))
                add(StringPair("Content-Type", "application/json"))
            }

            try {
                val retrofit = buildRetrofit(prefixUrl, list, true)
                // The search is addressed by the tel URI built from the stored number, while the
                // delete and flag calls pass the value of AppUtils.getSelfPhoneNumber directly.
                val response = retrofit.create(NotificationService2::class.java).searchObjects(toTelUri, detail).execute()
                Logger2.debugTagged("SyncManager", "handleSync: response = ${response.body()} code = ${response.code()}")
                Logger2.debugTagged("SyncManager", "handleSync: responseCode = ${response.code()}")
                response.raw().request()

                if (!response.isSuccessful) {
                    reportForRetry(retries, response, "Search")
                }

                return ApiResponse(response.headers(), response.code(), response.body())
            } catch (e: IOException) {
                Logger2.debugTagged("SyncManager", "handleSync() ${e.message}")
                throw e
            }
        }

        @JvmStatic
        fun putSingleFlag2(
            url: String?,
            messId: String?,
            flagStatus: String?,
            retries: Int
        ): ApiResponse? {
            val clientNumber = AppUtils.getSelfPhoneNumber() ?: return null
            val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
            MetaSwitchClient.addPatTokenHeader("PutFlag", list)

            return try {
                val retrofit = buildRetrofit(url, list, true)
                val response = retrofit.create(NotificationService2::class.java).updateFlags(clientNumber, messId, flagStatus).execute()
                AppUtils.prepareRequest(response)
                if (!response.isSuccessful) {
                    reportForRetry(retries, response, "PutFlag")
                }
                ApiResponse(response.headers(), response.code(), response.body())
            } catch (e: IOException) {
                Logger2.debugTagged("SyncManager", "putSingleFlag() ${e.message}")
                null
            }
        }

        @JvmStatic
        fun reportForRetry(retries: Int, response: Response<*>, apiName: String) {
            var errorDescription = ""
            Logger2.debugTagged("SyncManager", "reportForRetry: apiName=$apiName")

            val context = EncoreApplication.getContext()
            val sharedPreferences = context.getSharedPreferences(
                "HALOC_SDK_SHARED_PREFERENCES",
                Context.MODE_PRIVATE
            )
            val isUserSavedPassword: Boolean =
                sharedPreferences.getBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD", false)

            // A report goes out when retries is exactly 3 or when the saved-password flag is not
            // set. Example: retries 1 with the flag true returns here; retries 1 with it false, or
            // retries 3 either way, continues.
            if (retries != 3 && isUserSavedPassword) {
                return
            }

            // IO, JSON and payload errors from here on are only logged below; exceptions of other
            // types, such as the NullPointerException buildRetrofit throws for a null redirect
            // domain, propagate to the calling API method.
            try {
                val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
                MetaSwitchClient.addPatTokenHeader("report: apiName=$apiName", list)

                val redirectDomain = AppUtils.getRedirectDomainUrl()
                val retrofit = buildRetrofit(redirectDomain, list, true)

                // When the response carries a body, its toString form is parsed as JSON; a body
                // that is not JSON throws JSONException, caught below, and no report is sent.
                if (response.body() != null) {
                    val errorDescriptionResponse = response.body().toString()
                    val jsonObject = JSONObject(errorDescriptionResponse)
                    if (jsonObject.has("error_description")) {
                        errorDescription = jsonObject.getString("error_description")
                    }
                }

                // A missing or empty description is sent as noErrorDesc.
                val description = if (TextUtils.isEmpty(errorDescription)) "noErrorDesc" else errorDescription

                val context1 = EncoreApplication.getContext()
                val storedNumber = context1.getSharedPreferences(
                    "HALOC_SDK_SHARED_PREFERENCES",
                    Context.MODE_PRIVATE
                )?.getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null)
                // Without a stored number the report is sent with a null tel URI rather than
                // skipped.
                val toTelUri: String? = if (TextUtils.isEmpty(storedNumber)) null else AppUtils.toTelUri(storedNumber!!)
                val responseCode = Integer.toString(response.code())

                // The final string is a fixed category sent with every report from this method.
                retrofit.create(NotificationService2::class.java).reportError(toTelUri, true, apiName, responseCode, description, "AUISteadyStateError")
                    .execute()
            } catch (e: IOException) {
                Logger2.errorTagged("SyncManager", e)
            } catch (e: JSONException) {
                Logger2.errorTagged("SyncManager", e)
            } catch (e: PayloadException) {
                Logger2.errorTagged("SyncManager", e)
            }
        }

        @JvmStatic
        fun sendMmsMessage2(
            params: ArrayList<*>,
            request: SendMmsMessageRequest,
            accessToken: String,
            retries: Int
        ): ApiResponse? {
            Logger2.debugTagged("SyncManager", "sendMmsMessage:$params")
            return try {
                val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
                // The stored token is URL-decoded first; for example ab%3D is sent as ab=, and a
                // plus sign becomes a space.
                list.add(StringPair("Authorization", "Bearer ${URLDecoder.decode(accessToken, "UTF-8")}"))
                list.add(StringPair("Accept", "application/json"))
                list.add(StringPair("Content-Type", "multipart/form-data"))
                list.add(StringPair("MIME-Version", "1.0"))

                val response = EncoreApiManager(sendGatewayUrl(), list, 0).sendMms(params, request)
                Logger2.debugTagged("SyncManager", "sendMmsMessage: response = $response")
                AppUtils.prepareRequest(response)

                if (!response.isSuccessful) {
                    reportForRetry(retries, response, "SendMMS")
                }

                ApiResponse(response.headers(), response.code(), response.body())
            } catch (e: IOException) {
                Logger2.debugTagged("SyncManager", "sendMmsMessage() ${e.message}")
                null
            }
        }

        @JvmStatic
        fun sendSmsMessage2(
            detail: SendSmsMessageRequest,
            bearerToken: String?,
            retries: Int
        ): ApiResponse? {
            Logger2.debugTagged("SyncManager", "sendSmsMessage: ")
            if (TextUtils.isEmpty(bearerToken)) {
                return null
            }

            return try {
                val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
                list.add(StringPair("Authorization", "Bearer ${URLDecoder.decode(bearerToken, "UTF-8")}"))
                list.add(StringPair("Accept", "application/json"))
                list.add(StringPair("Content-Type", "application/json"))

                val retrofit = buildRetrofit(sendGatewayUrl(), list, true)
                val response = retrofit.create(NotificationService2::class.java).sendMessage(detail).execute()
                AppUtils.prepareRequest(response)

                if (!response.isSuccessful) {
                    reportForRetry(retries, response, "SendSMS")
                }

                ApiResponse(response.headers(), response.code(), response.body())
            } catch (e: IOException) {
                Logger2.debugTagged("SyncManager", "sendSmsMessage() ${e.message}")
                null
            }
        }

        @JvmStatic
        fun updateMessages2(
            detail: BulkUpdateRequest,
            prefixUrl: String?,
            retries: Int
        ): ApiResponse? {
            val context = EncoreApplication.getContext()
            val storedNumber = context.getSharedPreferences(
                "HALOC_SDK_SHARED_PREFERENCES",
                Context.MODE_PRIVATE
            )?.getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null)
            val clientNumber = (if (TextUtils.isEmpty(storedNumber)) null else storedNumber) ?: return null
            val toTelUri = AppUtils.toTelUri(clientNumber)

            val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
            MetaSwitchClient.addPatTokenHeader("UpdateMessages", list)

            return try {
                val lock = Object()
                val retrofit = buildRetrofit(prefixUrl, list, true)
                val api = retrofit.create(NotificationService2::class.java)
                val response = synchronized(lock) {
                    try {
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    api.bulkUpdate(toTelUri, detail).execute()
                }
                AppUtils.prepareRequest(response)

                if (!response.isSuccessful) {
                    reportForRetry(retries, response, "UpdateMessages")
                }

                ApiResponse(response.headers(), response.code(), response.body())
            } catch (e: IOException) {
                Logger2.debugTagged("SyncManager", "updateMessages() ${e.message}")
                null
            }
        }
    }

    @Throws(PayloadException::class)
    fun getPayloadPartsInputStream2(
        prefixUrl: String?,
        objectId: String?,
        partId: String?,
        retries: Int,
        context: Context
    ): InputStream? {
        // Replaced only by a 302's redirect domain, so the scheduled retry targets the new host
        // while other codes retry against the original prefix.
        var retryPrefixUrl = prefixUrl
        Logger2.debugTagged("SyncManager", "getPayloadPartsInputStream:")

        val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
        MetaSwitchClient.addPatTokenHeader("GetPayloadParts", list)

        // Headers are built before this check, but no request is made without an own number.
        val myPhoneNumber = AppUtils.getSelfPhoneNumber() ?: return null

        // buildRetrofit runs outside both try blocks, so its exceptions reach the caller directly.
        val retrofit = buildRetrofit(prefixUrl, list, false)

        try {
            try {
                val response = retrofit.create(NotificationService2::class.java).getPayloadPart(myPhoneNumber, objectId, partId).execute()
                AppUtils.prepareRequest(response)
                val responseCode = response.code()

                Logger2.debugTagged(
                    "SyncManager",
                    "getPayloadPartsInputStream: response.code = $responseCode, retryCount=$retries prefixUrl = $prefixUrl"
                )

                // A 302 is a redirect to follow, so it is kept out of the error report.
                if (!response.isSuccessful && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                    reportForRetry(retries, response, "GetPayloadParts")
                }

                when (responseCode) {
                    HttpURLConnection.HTTP_OK -> {
                        val responseBodyRaw = response.body()
                        if (responseBodyRaw == null) {
                            Logger2.debugTagged("SyncManager", "getPayloadPartsInputStream() response.body()==null, retryCount=$retries")
                            return null
                        }
                        // The cast holds because this Retrofit has no Gson converter; the stream
                        // stays tied to the open response until it is closed.
                        return (responseBodyRaw as ResponseBody).byteStream()
                    }
                    HttpURLConnection.HTTP_NOT_FOUND -> return null
                    // 429: the delay parsed from the reply headers is handed to
                    // waitForServerBadResponse, then null is returned without scheduling a retry.
                    429 -> {
                        val parseRetryAfter = RetryManager.parseRetryAfter(response.headers())
                        Logger2.debugTagged("SyncManager", "getPayloadPartsInputStream: retryAfterTimeMS = $parseRetryAfter")
                        RetryManager.getInstance().waitForServerBadResponse(parseRetryAfter)
                        return null
                    }
                    HttpURLConnection.HTTP_MOVED_TEMP -> {
                        // The new prefix is derived from the Location header; an empty result
                        // gives up with null, a usable one falls out of the when to the retry
                        // below.
                        retryPrefixUrl = MetaSwitchController.getRedirectDomain(response.headers().get("location"))
                        Logger2.debugTagged("SyncManager", "getPayloadPartsInputStream: redirectDomain: prefixUrl = $retryPrefixUrl")
                        if (TextUtils.isEmpty(retryPrefixUrl)) {
                            return null
                        }
                    }
                }

                // Reached for a followed 302 and for any code the when does not handle, such as
                // 500 or 401. The exception is thrown only to be caught right below, which turns
                // it into a scheduled retry carrying the same retries count.
                val delay = RetryManager.parseRetryAfter(response.headers())
                throw MetaswitchRetryException(RetryData(OperationType.PAYLOAD_PART, responseCode, delay, retries))
            } catch (e: MetaswitchRetryException) {
                // The task receives this SyncManager and the possibly redirected prefix.
                val retryTask = PayloadRetryTask(this, retryPrefixUrl, objectId, partId, retries, context)
                RetryManager.getInstance().scheduleRetry(e.getRetryData(), retryTask)
                return null
            }
        } catch (e: IOException) {
            // An IOException from the request ends in null with no retry scheduled.
            Logger2.debugTagged("SyncManager", "getPayloadPartsInputStream() IOException " + e.message)
            return null
        }
    }

    /**
     * Exchanges the stored access token for a token through MetaSwitchClient.getTokenRequest and
     * returns the parsed JSON body, or null. A failed reply goes through reportForRetry before its
     * status code is examined.
     */
    fun sendPatTokenRequest(retries: Int): JSONObject? {
        val context: Context = EncoreApplication.getInstance().applicationContext
        val sharedPreferences = context.getSharedPreferences(
            "HALOC_SDK_SHARED_PREFERENCES",
            Context.MODE_PRIVATE
        )
        val storedToken: String? = sharedPreferences?.getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", null)
        // A missing or empty stored token returns null without any request.
        val accessToken = storedToken?.takeIf { !TextUtils.isEmpty(it) } ?: return null

        Logger2.debugTagged("SyncManager", "sendPatTokenRequest accessToken present")

        try {
            val list = ArrayList<StringPair>(MetaSwitchClient.createDeviceInfoHeaders())
            list.add(StringPair("Content-Type", "application/x-www-form-urlencoded"))
            list.add(StringPair("Accept", " application/json"))
            // The access token is URL-decoded before use, as in the send calls.
            list.add(StringPair("Authorization", "Bearer " + URLDecoder.decode(accessToken, "UTF-8")))

            // A null request object from getTokenRequest returns null directly.
            val patTokenRequest = MetaSwitchClient.getTokenRequest(list) ?: return null
            val tokenResponse = patTokenRequest.retrofitResponse
            if (tokenResponse != null && !tokenResponse.isSuccessful) {
                reportForRetry(retries, tokenResponse, "sendPatTokenRequest")
            }

            Logger2.debugTagged("SyncManager", "sendPatTokenRequest = " + patTokenRequest.getBody())

            // A 200 with a non-empty body returns the parsed JSON, and an allowed 302 returns the
            // result of its retry. An empty body and 404 end in null. Any other code throws and
            // becomes an ActionRunnable retry in the catch below.
            when (patTokenRequest.getStatusCode()) {
                HttpURLConnection.HTTP_OK -> {
                    if (!TextUtils.isEmpty(patTokenRequest.getBody())) {
                        val responseBody = patTokenRequest.getBody()
                        return JSONObject(responseBody)
                    }
                }
                HttpURLConnection.HTTP_MOVED_TEMP -> {
                    val redirectResponse = patTokenRequest.retrofitResponse
                    if (redirectResponse != null &&
                        AppUtils.shouldRetryRequest(EncoreApplication.getContext(), retries, redirectResponse.headers())) {
                        // Each redirect retry adds one to retries, and AppUtils.shouldRetryRequest
                        // decides from the context, that count and the reply headers whether
                        // another try is allowed, so the recursion stops once it says no.
                        return sendPatTokenRequest(retries + 1)
                    }
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                }
                else -> {
                    // The token request's own header pairs are copied into OkHttp Headers so
                    // RetryManager.parseRetryAfter can read the delay from them; a null header
                    // list gives an empty set.
                    val headersBuilder = Headers.Builder()
                    val authHeaders = patTokenRequest.headers ?: ArrayList()
                    for (stringPair in authHeaders) {
                        headersBuilder.add(stringPair.getFirst(), stringPair.getSecond())
                    }

                    val operationType = OperationType.GET_PAT_TOKEN
                    val errorResponseCode = patTokenRequest.getStatusCode()
                    val delay = RetryManager.parseRetryAfter(headersBuilder.build())

                    throw MetaswitchRetryException(RetryData(operationType, errorResponseCode, delay, retries))
                }
            }
        } catch (e: IOException) {
            Logger2.debugTagged("SyncManager", "sendPatTokenRequest" + e.message)
        } catch (e: JSONException) {
            // A 200 body that is not valid JSON lands here and yields null.
            Logger2.debugTagged("SyncManager", "sendPatTokenRequest" + e.message)
        } catch (e: MetaswitchRetryException) {
            val retryManager = RetryManager.getInstance()
            // The retry is an ActionRunnable built with the same retries count and this
            // SyncManager.
            val retryTask = ActionRunnable(retries, 0, this)
            retryManager.scheduleRetry(e.getRetryData(), retryTask)
        }
        return null
    }

    /**
     * Holds shared helpers in its companion and the SyncAction subclasses that use them; it has no
     * instance state.
     */
    class SyncHelper {
        companion object {
            @JvmStatic
            fun toJsonArray(array: ArrayList<String>): String {
                val json = StringBuffer("[")
                for (str in array) {
                    if (str != null) {
                        json.append('\"')
                        json.append(str)
                        json.append("\",")
                    }
                }
                json.setCharAt(json.length - 1, ']')
                return json.toString()
            }

            @JvmStatic
            fun deleteMarkAsDeleted(messages: ArrayList<Long>?, deleteFromServer: Boolean) {
                // Locks the SyncService class, the same monitor ConnectivitySyncAction holds, so a
                // delete pass and a connectivity sync do not interleave; ConnectivitySyncAction's
                // own call re-enters the lock it already holds.
                synchronized(SyncService::class.java) {
                    Logger2.info("SyncManager", "deleteMarkAsDeletedMessages")
                    val storage = MessageStore.instance!!
                    val array = if (messages == null) {
                        storage.messagesTable.getMessages("messagestatus=402")
                    } else {
                        storage.getMessagesByIds(ArrayList<Long?>(messages))
                    }
                    // A null or empty result only logs.
                    if (array != null && array.size != 0) {
                        if (deleteFromServer) {
                            for (batch in AppUtils.splitIntoBatches(array)) {
                                // The rows of each batch the server accepts are deleted here;
                                // those of a refused batch stay marked for a later try. A failure
                                // there is logged and the next batch still goes.
                                if (MetaSwitchController.deleteMessages(batch, 0)) {
                                    try {
                                        storage.deleteMarkedAsDeletedMessages(batch.map { it.messageId })
                                    } catch (e: Exception) {
                                        Logger2.errorTagged("SyncManager", "SyncService.deleteAllMarkAsDeletedMessages()",
                                            "failed to delete all marked as deleted messages, exception", e)
                                    }
                                }
                            }
                        }
                    } else {
                        Logger2.info("SyncManager", "deleteMarkAsDeletedMessages -> No messages to Delete.")
                    }
                }
            }

            @JvmStatic
            fun scheduleResend(type: String, reason: String, messageId: Long) {
                SyncEvents.reportSendError(EncoreApplication.getContext(), longArrayOf(messageId), type, reason, 1)
            }

            @JvmStatic
            fun splitRecipients(message: Message2): Array<Message2> {
                val list: Array<Message2>
                val messageType = message.messageType
                var messageSendType = message.messageSendType
                // Everything not matched by these three tests is split, for example a call log, a
                // voice message whose send type is VOICE_BROADCAST, or an SMS whose send type is
                // SMS_BROADCAST.
                val isSingleVoiceMessage = (messageType == UMessage.MESSAGE_TYPE_VOICE_MAIL || messageType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE) &&
                        messageSendType != UMessage.MESSAGE_TYPE_VOICE_BROADCAST && messageSendType != UMessage.MESSAGE_TYPE_MMS_BROADCAST
                val isSingleMmsMessage = messageType == UMessage.MESSAGE_TYPE_MMS && messageSendType != UMessage.MESSAGE_TYPE_MMS_BROADCAST
                val isSingleSmsMessage = messageType == UMessage.MESSAGE_TYPE_SMS && messageSendType != UMessage.MESSAGE_TYPE_SMS_BROADCAST && messageSendType != UMessage.MESSAGE_TYPE_MMS_BROADCAST

                if (!isSingleVoiceMessage && !isSingleMmsMessage && !isSingleSmsMessage) {
                    val messageDataStore = MessageStore.instance!!
                    // Splitting on commas and dropping trailing empties means a,b, yields a and b.
                    val recipients = (message.strRecipients ?: "").split(",").dropLastWhile { it.isEmpty() }
                    val uniqueRecipients = HashSet<String>()
                    uniqueRecipients.addAll(recipients)
                    val recipientArray = uniqueRecipients.toTypedArray()
                    list = Array(recipientArray.size) { index ->
                        val message2 = Message2()
                        message2.setRecipients(recipientArray[index])
                        message2.messageType = messageType
                        // A broadcast send type becomes its single form for the copy; any other
                        // send type is replaced by the message type.
                        messageSendType = when (messageSendType) {
                            UMessage.MESSAGE_TYPE_SMS_BROADCAST -> UMessage.MESSAGE_TYPE_SMS
                            UMessage.MESSAGE_TYPE_MMS_BROADCAST -> UMessage.MESSAGE_TYPE_MMS
                            else -> messageType
                        }
                        message2.setMessageSendType(messageSendType, false)
                        val finalMessageType = message2.messageSendType

                        // Voice-message copies are deposited as MMS; other copies deposit with
                        // their send type and point back to the original through relatedId.
                        if (finalMessageType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE) {
                            Logger2.info("SyncManager", "ALU support --> using MMS controller for sending broadcast voice message")
                            message2.setMessageDepositType(UMessage.MESSAGE_TYPE_MMS)
                            message2.relatedId = message2.messageId
                        } else {
                            message2.setMessageDepositType(finalMessageType)
                            message2.relatedId = message.messageId
                        }

                        message2.setSender(message.sender)
                        message2.setSubType(message.subType)
                        message2.setMessageStatus(message.messageStatus)
                        message2.syncStatus = message2.syncStatus or 0

                        message2.setFavourite(message.favourite)
                        message2.setText(message.text)
                        message2.thumbnail = message.thumbnail
                        message.modified?.let { message2.setModified(it.time) }
                        message2.callDuration = message.callDuration
                        message2.errorType = message.errorType
                        message2.sourceAddress = message.sourceAddress

                        // After insertion the copy has its own messageId, under which the
                        // attachments are copied; the row is then read back, so the array holds
                        // stored objects, and a failed reload throws NullPointerException.
                        messageDataStore.insertNewMessage(message2, true, false)
                        val messageId = message2.messageId
                        duplicateAttachments(message, messageDataStore, messageId)
                        val duplicate = messageDataStore.getMessageById(messageId)!!
                        duplicate.sourceAddress = message.sourceAddress
                        duplicate
                    }
                    // The original is hidden only after every copy has been stored.
                    messageDataStore.updateMessageStatus(UMessage.Status.HIDDEN, message.messageId)
                } else {
                    list = arrayOf(message)
                }
                return list
            }

            /**
             * Copies the original's attachment files into new attachments of message id, for any
             * type except an SMS without attachments. Cursor columns 3, 4 and 6 are read as path,
             * content type and file name. A file that cannot be read is logged and skipped, so a
             * copy may end up with fewer attachments; the cursor is closed in finally either way.
             */
            private fun duplicateAttachments(message: Message2, messageDataStore: MessageStore, id: Long) {
                if (message.messageType != UMessage.MESSAGE_TYPE_SMS || message.attachmentCount > 0) {
                    var cursor: Cursor? = null
                    try {
                        val attachments = messageDataStore.attachmentsTable.queryByMessageId(message.messageId)
                        cursor = attachments
                        if (attachments.moveToFirst()) {
                            do {
                                val currentAttachmentFilePath = attachments.getString(3)
                                val fileName = attachments.getString(6)
                                val contentType = attachments.getString(4)
                                val oldAttachmentFile = File(currentAttachmentFilePath)
                                try {
                                    // use closes the input stream after createAttachment has read
                                    // it, even if that call throws.
                                    FileInputStream(oldAttachmentFile).use { fileInputStream ->
                                        messageDataStore.createAttachment(fileInputStream, id, message.nativeId, contentType, fileName)
                                    }
                                } catch (e: Throwable) {
                                    Logger2.errorTagged("SyncManager", "duplicateMessageAttachments() - an error has occurred - $e")
                                }
                            } while (attachments.moveToNext())
                        }
                    } finally {
                        try {
                            cursor?.close()
                        } catch (e: Throwable) {
                            Logger2.errorTagged("SyncManager", "SyncService.duplicateMMSAttachments() - could not release resources.")
                        }
                    }
                }
            }

            @JvmStatic
            fun updateDefaultNumber(message: Message2) {
                val contactsManager = ContactsManager.getInstance()
                val appContext = EncoreApplication.getContext()
                val sender = message.sender ?: ""
                val recipient: Array<String?>? =
                    if (sender.startsWith("Me:")) message.getRecipientAddresses() else arrayOf(sender)
                if (recipient == null) {
                    Logger2.error("Recipient list is null class - " + ContactsManager::class.java.name + " method - updateDefaultNum")
                } else {
                    for (s in recipient) {
                        if (s != null && !s.startsWith("Me:")) {
                            val contact = contactsManager.getContact(appContext, s) ?: continue
                            val contactId = contact.contactId
                            if (contactId >= 0L) {
                                // SMS and the MMS kinds rank 1, call logs 2, anything else 3; a
                                // lower rank wins in the check below.
                                val network = when (message.messageType) {
                                    UMessage.MESSAGE_TYPE_SMS, UMessage.MESSAGE_TYPE_MMS, UMessage.MESSAGE_TYPE_MMS_BROADCAST, UMessage.MESSAGE_TYPE_MMS_GROUP -> {
                                        1
                                    }
                                    UMessage.MESSAGE_TYPE_CALL_LOG -> {
                                        2
                                    }
                                    else -> {
                                        Logger2.verbose(
                                            "ContactsManager",
                                            "unrecognize message type=" + message.messageType + " method updateDefaultNum"
                                        )
                                        3
                                    }
                                }
                                try {
                                    val dnContact = ContactUtils.loadDefaultNumber(appContext, contactId)
                                    if (dnContact != null) {
                                        val defaultType = dnContact.exchangeType
                                        // Keeps the existing default when it ranks better, or when
                                        // it already holds this address on this network. Example:
                                        // an existing rank 1 default stays when a call log (rank
                                        // 2) comes in; an existing rank 2 default is replaced by
                                        // an SMS address. A stored rank of 0 never blocks an
                                        // update.
                                        if (defaultType != 0 && network > defaultType || dnContact.phoneNumber != null &&
                                            dnContact.phoneNumber == s && dnContact.exchangeType == network
                                        ) {
                                            continue
                                        }
                                        val phoneType = ContactUtils.lookupPhoneType(appContext, s)
                                        val rawContactId = ContactUtils.getRawContactId(appContext, contactId)
                                        val values = ContentValues()
                                        values.put("raw_contact_id", rawContactId)
                                        values.put("mimetype", "vnd.android.cursor.item/default_number")
                                        values.put("data1", s)
                                        values.put("data2", phoneType)
                                        values.put("data3", network)
                                        // Updates the contact's existing default row first and
                                        // inserts one only when no row matched.
                                        val affectedRows = appContext.contentResolver.update(
                                            ContactsContract.Data.CONTENT_URI,
                                            values,
                                            "contact_id=? AND mimetype='vnd.android.cursor.item/default_number'",
                                            arrayOf(contactId.toString())
                                        )
                                        if (affectedRows < 1) {
                                            ContactUtils.insertDefaultNumber(phoneType, network, contactId, s)
                                        }
                                    } else {
                                        // No default row exists yet, so one is inserted directly.
                                        val phoneType = ContactUtils.lookupPhoneType(appContext, s)
                                        ContactUtils.insertDefaultNumber(phoneType, network, contactId, s)
                                    }
                                } catch (e: Exception) {
                                    Logger2.errorTagged("ContactUtils", "exception in updateDefaultNum", e)
                                }
                            }
                        }
                    }
                }
            }

            @JvmStatic
            fun retrieveMessage(messageId: Long, action: SyncAction, retryCount: Int): Boolean {
                Logger2.info("SyncManager", "Message id to retrieve=$messageId")
                val storage = MessageStore.instance!!
                val message = storage.getMessageById(messageId)

                if (message == null) {
                    Logger2.errorTagged("SyncManager", "Message ID is not in Database$messageId")
                    return true
                }
                val controller = MetaSwitchController.getInstance()
                try {
                    val newSubType = if (message.isCurrentSubTypeSpecial()) UMessage.MESSAGE_SUBTYPE_RETRIEVE_IN_PROGRESS else UMessage.MESSAGE_SUBTYPE_RETRIEVE_SENT_MESSAGE_IN_PROGRESS
                    storage.setErrorType(3, messageId)
                    storage.updateMessageSubType2(newSubType, messageId)
                    message.errorType = 3
                    message.setSubType(newSubType)
                    action.onChanged()
                    controller.retrieveMessage(EncoreApplication.getContext(), message, retryCount)
                    return false
                } catch (e: UiException) {
                    Logger2.errorTagged("SyncManager", e)
                    return true
                } catch (e: MetaswitchRetryException) {
                    RetryManager.getInstance().retryWithResponse(e, SentFailedRetryTask(messageId, action, retryCount))
                    return false
                }
            }
        }

        /**
         * Marks or unmarks the given server ids as favourites by posting a SubscriberMessageAction
         * request with the ids as a JSON array. Nothing local changes and no listener is called; a
         * failed post is only logged.
         */
        class MarkFavoriteAction(val messageIds: ArrayList<String>, val favorite: Boolean) : SyncAction() {
            override fun execute() {
                val entity = MetaSwitchClient.createMultipartEntity(
                    if (favorite) "SubscriberMessageAction?action=MarkFavorite" else "SubscriberMessageAction?action=MarkUnfavorite",
                    toJsonArray(messageIds)
                )
                try {
                    LoginController.getInstance().handlePost(MetaswitchSettings.getMetaswitchUri() + "session",
                        "/line/data.js", entity, null, false)
                } catch (e: EncoreHTTPRequestHandlerException) {
                    Logger2.errorTagged("SyncManager", e)
                }
            }
        }

        /**
         * Gives a failed message one delayed resend. The first run writes the SENT_FAILED_ marker
         * for the id and arms a one-shot alarm 30 seconds ahead that starts SyncService with the
         * RESEND action and this id. A later run that finds the marker removes it, marks the
         * message as failed, using the hidden-spam state when SpamUtils knows the id, and calls
         * onChanged. Runs therefore alternate between scheduling and failing.
         */
        class ResendAction(var messageId: Long) : SyncAction() {
            override fun execute() {
                val messageId = this.messageId
                val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(EncoreApplication.getContext())
                val contains = defaultSharedPreferences.contains("SENT_FAILED_$messageId")
                var failedAgain = false
                if (contains) {
                    defaultSharedPreferences.edit().remove("SENT_FAILED_$messageId").commit()
                    try {
                        if (SpamUtils.isSpamMessageIdExists(messageId)) {
                            MessageStore.instance!!.updateErrorState(UMessage.MESSAGE_ERROR_SEND_HIDDEN_SPAM_FAILED, UMessage.MESSAGE_SUBTYPE_SEND, messageId)
                        } else {
                            MessageStore.instance!!.updateErrorState(UMessage.MESSAGE_ERROR_SEND_FAILED, UMessage.MESSAGE_SUBTYPE_SEND, messageId)
                        }
                    } catch (e: UiException) {
                        Logger2.errorTagged("Could't update error type", e)
                    }
                    failedAgain = true
                } else {
                    // The marker is committed synchronously before the alarm is set, so a later
                    // run for this id sees it.
                    defaultSharedPreferences.edit().putInt("SENT_FAILED_$messageId", 1).commit()
                    val intent = Intent(EncoreApplication.getContext(), SyncService::class.java)
                    intent.putExtra("synmanager-action", "RESEND")
                    intent.putExtra("messageId", messageId)
                    // toInt keeps only the low 32 bits of messageId as the request code, so ids
                    // that differ by a multiple of 2^32 share one PendingIntent. An RTC alarm does
                    // not wake the device; it fires at the next wake after the 30 seconds.
                    resendIntent = PendingIntent.getService(EncoreApplication.getContext(), messageId.toInt(), intent, PendingIntent.FLAG_ONE_SHOT)
                    (EncoreApplication.getContext().getSystemService("alarm") as AlarmManager)
                        .set(AlarmManager.RTC, System.currentTimeMillis() + 30000L, resendIntent!!)
                }
                if (failedAgain) {
                    onChanged()
                }
            }
        }

        /**
         * Sets a message's read state locally, then on the server. If the server call fails, the
         * READ sync flag is set on the object and the row so ConnectivitySyncAction's read-state
         * step pushes it later; on success the flag is cleared. onChanged fires only when the
         * local update reported a change, while onCompleted fires every time, including for id -1
         * or a null state.
         */
        class SetReadStateAction(val readState: String?, val messageId: Long) : SyncAction() {
            override fun execute() {
                Logger2.info("SyncManager", "setMessageReadState:$messageId")
                var changed = false
                if (messageId != -1L && readState != null) {
                    // Any string other than BooleanStrings.trueString means unread; the comparison
                    // is exact.
                    val isRead = readState == BooleanStrings.trueString
                    val store = MessageStore.instance!!
                    try {
                        val updated = store.setMessageReadState(messageId, isRead)
                        val message = store.getMessageById(messageId)
                            ?: throw IllegalStateException("Failed to retrieve message $messageId")
                        if (!MetaSwitchController.setReadState(arrayOf(message), isRead)) {
                            message.syncStatus = message.syncStatus or UMessage.SyncFlags.READ
                            store.addSyncStatus(UMessage.SyncFlags.READ, message.messageId)
                        } else {
                            store.clearSyncStatusBits(UMessage.SyncFlags.READ, message.messageId)
                        }
                        changed = updated
                    } catch (e: Exception) {
                        Logger2.errorTagged("SyncManager", e)
                    }
                }
                if (changed) {
                    onChanged()
                }
                onCompleted()
            }
        }

        /**
         * The favourite column is stored as 1 or 0. The server's answer is not checked, so the
         * local value stands even if that call fails; a message missing after the update skips the
         * thread resync, the notification and the server call. onCompleted fires in every case.
         */
        class SetFavoriteStateAction(val favoriteState: String?, val messageId: Long) : SyncAction() {
            override fun execute() {
                // Like SetReadStateAction: the local flag first, then the server's \Flagged flag.
                if (messageId != -1L && favoriteState != null) {
                    val favorite = favoriteState == BooleanStrings.trueString
                    val store = MessageStore.instance!!
                    val values = ContentValues()
                    values.put("favourite", if (favorite) 1 else 0)
                    store.updateMessage(messageId, values)
                    val message = store.getMessageById(messageId)
                    if (message != null) {
                        store.resyncThread(message.threadId)
                        onChanged()
                        MetaSwitchController.setFavoriteState(arrayOf(message), favorite)
                    }
                }
                onCompleted()
            }
        }

        /**
         * Moves every row with messagestatus 401 to 400 and resets the threads' unreadmessagecount
         * in one transaction, then broadcasts an inbox update and sends read state to the server
         * in batches. In ReadOnlyMode the local step is skipped but the broadcast and server calls
         * still run. With no such rows, only onCompleted fires.
         */
        class MarkAllAsReadAction : SyncAction() {
            override fun execute() {
                val messages = MessageStore.instance!!.messagesTable.getMessages("messagestatus = 401")
                if (messages.size > 0) {
                    val store = MessageStore.instance!!
                    if (!MetaswitchSettings.getBooleanPreference("ReadOnlyMode", false)) {
                        val table = store.messagesTable
                        // The query only counts rows; moveToFirst returning false means zero, and
                        // the cursor is closed on both the normal and the throwing path.
                        val cursor = table.database.query("messages", MessagesTable.COLUMNS, "messagestatus=401", null, null,
                            null, "modified ASC")
                        val unreadCount: Int
                        try {
                            unreadCount = if (cursor.moveToFirst()) cursor.count else 0
                        } catch (e: Throwable) {
                            cursor.close()
                            throw e
                        }
                        cursor.close()
                        if (unreadCount != 0) {
                            try {
                                // Both statements commit together or not at all: an SQLException
                                // skips setTransactionSuccessful, so endTransaction rolls them
                                // back. The first also ORs 2 into syncstatus; the second touches
                                // every thread row.
                                store.database.beginTransaction()
                                store.database.execSQL("UPDATE messages SET messagestatus = 400, syncstatus = syncstatus | 2 WHERE _id IN (SELECT _id FROM messages WHERE messagestatus = 401)")
                                store.database.execSQL("UPDATE threads SET unreadmessagecount = 0 , messagestatus = 400")
                                store.database.setTransactionSuccessful()
                            } catch (e: SQLException) {
                                Logger2.error("markAllAsRead failed. Error : " + e.message)
                            } finally {
                                store.database.endTransaction()
                            }
                        }
                    }
                    Logger2.info("SyncManager", "@@@ uinboxUpdate broadcastUInboxUpdated without  threads id")
                    SyncEvents.sendInboxUpdate()
                    // The list fetched at the start is used here, so the server gets the same rows
                    // even in read-only mode.
                    for (batch in AppUtils.splitIntoBatches(messages)) {
                        MetaSwitchController.setReadState(batch, true)
                    }
                }
                onCompleted()
            }
        }

        /**
         * Same pattern for one thread: if it has rows with messagestatus 401, marks the thread
         * read in the store, broadcasts an update for that thread id and sends read state to the
         * server in batches. A store failure is logged and the broadcast and server calls still go
         * ahead.
         */
        class MarkThreadAsReadAction(val threadId: Long) : SyncAction() {
            override fun execute() {
                val table = MessageStore.instance!!.messagesTable
                val messages = table.getMessages("thread_id = $threadId AND messagestatus = 401")
                if (messages.size > 0) {
                    try {
                        MessageStore.instance!!.markThreadAsRead(threadId)
                    } catch (e: UiException) {
                        Logger2.errorTagged("no harm done in marking in db", e)
                    }
                    val list = ArrayList<Long>()
                    list.add(threadId)
                    Logger2.info("SyncManager", "@@@ uinboxUpdate broadcastUInboxUpdated with threads id")
                    SyncEvents.sendInboxUpdateForThreads(list)
                    for (batch in AppUtils.splitIntoBatches(messages)) {
                        MetaSwitchController.setReadState(batch, true)
                    }
                }
                onCompleted()
            }
        }

        /**
         * Marks threads or messages as deleted locally and then removes them from the server. For
         * threads every marked row is swept, since deleteMarkAsDeleted gets null; for messages
         * only the given ids are. An empty id list returns with no listener call, and the thread
         * path calls onChanged twice.
         */
        class DeleteAction(val markDeleted: Boolean, val isThreads: Boolean, val ids: ArrayList<Long>) : BaseDeleteAction() {
            override fun execute() {
                if (ids.isEmpty()) {
                    return
                }
                if (isThreads) {
                    try {
                        MessageStore.instance!!.markThreadsAsDeleted(ArrayList<Long?>(ids), markDeleted)
                        onChanged()
                        deleteMarkAsDeleted(null, true)
                    } catch (e: UiException) {
                        Logger2.errorTagged("SyncManager", e)
                    }
                } else {
                    try {
                        MessageStore.instance!!.messagesTable.markMessagesAsDeleted(ids, markDeleted)
                        deleteMarkAsDeleted(ids, true)
                    } catch (e: UiException) {
                        Logger2.errorTagged("SyncManager", "Exception in markMessagesAsDeleted ", e)
                    }
                }
                onChanged()
                onCompleted()
            }
        }

        /**
         * Marks the ids as deleted and calls deleteMarkAsDeleted with deleteFromServer false,
         * which leaves the rows marked and makes no server call; listeners are then notified. An
         * empty list returns at once without onCompleted.
         */
        class DeleteMessagesAction(val messageIds: ArrayList<Long>) : BaseDeleteAction() {
            override fun execute() {
                if (messageIds.isEmpty()) {
                    return
                }
                try {
                    MessageStore.instance!!.messagesTable.markMessagesAsDeleted(messageIds, true)
                    deleteMarkAsDeleted(messageIds, false)
                } catch (e: UiException) {
                    Logger2.errorTagged("SyncManager", "Exception in markMessagesAsDeleted ", e)
                }
                onChanged()
                onCompleted()
            }
        }

        /**
         * Shared supertype of the two delete actions above; it adds nothing to SyncAction.
         */
        abstract class BaseDeleteAction : SyncAction()

        /**
         * Deletes local messages rows and then segments rows matching prefix and the given
         * indexes, passing MessagesTable.WHERE_BACKEND_IDS the prefix and a comma-joined id string
         * as its two arguments. The two passes have separate try blocks, so a failure in the first
         * still lets the second run. Listeners hear about it only when at least one row was
         * deleted.
         */
        class DeleteByBackendIdAction(val indexes: ArrayList<Long>?, val prefix: String?) : SyncAction() {
            override fun execute() {
                val store = MessageStore.instance!!
                val table = store.messagesTable
                var deletedSegments = 0
                var deletedMessages = 0
                // Deletes in chunks so the id list in each statement stays bounded
                if (prefix != null && indexes != null) {
                    try {
                        if (indexes.size > 0) {
                            var builder = StringBuilder()
                            var count = 0
                            for (index in indexes) {
                                builder.append(index)
                                builder.append(",")
                                // The chunk is sent once count passes 1000, so full chunks hold
                                // 1001 ids. Example: 2500 ids go out as 1001, 1001, and the
                                // remaining 498 after the loop.
                                if (1000 < ++count) {
                                    // substring drops the trailing comma.
                                    val ids = builder.substring(0, builder.length - 1)
                                    deletedMessages += table.database.delete("messages", MessagesTable.WHERE_BACKEND_IDS, arrayOf(prefix, ids))
                                    builder = StringBuilder()
                                    count = 0
                                }
                            }
                            if (count > 0) {
                                val ids = builder.substring(0, builder.length - 1)
                                deletedMessages += table.database.delete("messages", MessagesTable.WHERE_BACKEND_IDS, arrayOf(prefix, ids))
                            }
                        }
                    } catch (e: Exception) {
                        Logger2.errorTagged("MessagesTable", "Error during delete messages:$e")
                    }
                }
                // The segments pass repeats the same chunking against the segments table.
                if (prefix != null && indexes != null) {
                    try {
                        if (indexes.size > 0) {
                            var builder = StringBuilder()
                            var count = 0
                            for (index in indexes) {
                                builder.append(index)
                                builder.append(",")
                                if (1000 < ++count) {
                                    val ids = builder.substring(0, builder.length - 1)
                                    deletedSegments += table.database.delete("segments",
                                        MessagesTable.WHERE_BACKEND_IDS, arrayOf(prefix, ids))
                                    builder = StringBuilder()
                                    count = 0
                                }
                            }
                            if (count > 0) {
                                val ids = builder.substring(0, builder.length - 1)
                                deletedSegments += table.database.delete("segments",
                                    MessagesTable.WHERE_BACKEND_IDS, arrayOf(prefix, ids))
                            }
                        }
                    } catch (e: Exception) {
                        Logger2.errorTagged("SegmentsTable", "Error during delete segments:$e")
                    }
                }
                if (deletedMessages + deletedSegments > 0) {
                    onChanged()
                    onCompleted()
                }
            }
        }

        /**
         * Sends a stored message by id. It picks a sender with selectController, except that a
         * voice message to several recipients without forceMms becomes a voice broadcast that
         * later takes the Mms sender. It then marks the message as sending, saves it, splits SMS
         * broadcasts into per-recipient copies and calls the sender. A missing sender or a
         * UiException reports a resend; an unknown id only logs.
         */
        class SendMessageAction(
            val messageId: Long,
            val sourceAddress: String?,
            val recipients: String?,
            val forceMms: Boolean
        ) : SyncAction() {
            override fun execute() {
                Logger2.verbose("SyncManager", "SyncService sendMessage, messageId = $messageId")
                val store = MessageStore.instance!!
                val message = store.getMessageById(messageId)
                if (message != null) {
                    val messageType = message.messageType
                    var controller: MessageSender?
                    val strRecipients = message.strRecipients
                    // selectController and these voice checks all run before the recipients
                    // override below, so routing uses the recipients already stored.
                    if (messageType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE && (strRecipients == null || !strRecipients.contains(","))) {
                        controller = SyncManager.selectController(message, forceMms, MessageStore.instance!!)
                        Logger2.info("SyncManager", "Ctrl: " + controller!!.javaClass.name + " id: " + messageId)
                    } else if (messageType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE && strRecipients != null && strRecipients.contains(",") && forceMms) {
                        controller = SyncManager.selectController(message, forceMms, MessageStore.instance!!)
                        Logger2.info("SyncManager", "Ctrl: " + controller!!.javaClass.name + " id: " + messageId)
                    } else if (messageType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE) {
                        // No sender yet: with send type VOICE_BROADCAST the block further down
                        // assigns the Mms sender.
                        message.setMessageSendType(UMessage.MESSAGE_TYPE_VOICE_BROADCAST, false)
                        controller = null
                    } else {
                        controller = SyncManager.selectController(message, forceMms, MessageStore.instance!!)
                        Logger2.info("SyncManager", "Ctrl: " + controller!!.javaClass.name + " id: " + messageId)
                    }
                    message.setSubType(UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS)
                    message.errorType = UMessage.MESSAGE_ERROR_NOT_SENT_YET
                    // A non-null recipients string replaces the stored list after routing, for the
                    // save and the send.
                    if (recipients != null) {
                        message.setRecipients(recipients)
                    }
                    try {
                        val sendType = message.messageSendType
                        // The broadcast flag tells saveMessage whether the message goes to several
                        // recipients.
                        val isMultiRecipient = sendType == UMessage.MESSAGE_TYPE_MMS_BROADCAST || sendType == UMessage.MESSAGE_TYPE_SMS_BROADCAST || sendType == UMessage.MESSAGE_TYPE_VOICE_BROADCAST
                        message.setModified(Date().time)
                        store.saveMessage(message, isMultiRecipient)
                        // sourceAddress is set after the save, so the sender and the split copies
                        // see it but this save does not store it.
                        message.sourceAddress = sourceAddress
                        val currentType = message.messageType
                        val currentSendType = message.messageSendType
                        // Only SMS broadcasts are split here; each copy gets its default number
                        // updated, and the copy ids are kept on the message only when there is
                        // more than one. The original is still passed to the sender afterwards.
                        if (currentType == UMessage.MESSAGE_TYPE_SMS && currentSendType == UMessage.MESSAGE_TYPE_SMS_BROADCAST) {
                            val split = splitRecipients(message)
                            val ids: LongArray? = if (split.size > 1) LongArray(split.size) else null
                            SyncEvents.sendInboxUpdateMessageSent(false)
                            var index = 0
                            while (index < split.size) {
                                val part = split[index]
                                updateDefaultNumber(part)
                                ids?.set(index, part.messageId)
                                index++
                            }
                            message.splitedMessageIdArray = ids
                        }
                        // Voice broadcasts go through the Mms sender with a VOICE_BROADCAST
                        // deposit type.
                        if ((currentType == UMessage.MESSAGE_TYPE_VOICE_MAIL || currentType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE) && currentSendType == UMessage.MESSAGE_TYPE_VOICE_BROADCAST) {
                            controller = SyncManager.controllers!!["Mms"]
                            message.setMessageDepositType(UMessage.MESSAGE_TYPE_VOICE_BROADCAST)
                        }
                        // An MMS with any short-number recipient is not sent; a resend is reported
                        // and the action returns without calling the sender or
                        // updateDefaultNumber.
                        if (currentType == UMessage.MESSAGE_TYPE_MMS) {
                            for (s in (message.strRecipients ?: "").split(",").dropLastWhile { it.isEmpty() }) {
                                if (ValidateNumbers.getInstance().isShortNumber(s)) {
                                    scheduleResend("MMS", "error while tried to send mms", message.messageId)
                                    return
                                }
                            }
                        }
                        // Throwing here routes a missing sender into the same scheduleResend path
                        // as a send failure.
                        if (controller == null) {
                            throw UiException("Controller is null")
                        }
                        controller.sendMessage(EncoreApplication.getContext(), message, false)
                        updateDefaultNumber(message)
                    } catch (e: UiException) {
                        Logger2.errorTagged("SyncManager", e)
                        scheduleResend("Message", "error while tried to send message type " + message.messageType,
                            message.messageId)
                    }
                } else {
                    Logger2.errorTagged("SyncManager", "Message ID is not in Database$messageId")
                }
            }
        }

        /**
         * Runs a catch-up pass when the network is available: deletes marked messages on the
         * server, deposits messages waiting for upload, pushes pending read states, retries failed
         * retrievals, and starts a fresh sync service when the stored sync state asks for it. It
         * stops early when signed out, offline or without an own number, and any Throwable inside
         * is logged rather than thrown.
         */
        class ConnectivitySyncAction : SyncAction() {
            override fun execute() {
                // The whole pass holds the SyncService class lock, so two passes never overlap.
                synchronized(SyncService::class.java) {
                    val currentTimeMillis = System.currentTimeMillis()
                    val preferences = MetaswitchSettings
                    if (!preferences.getBooleanPreference("IsSignOut", false)) {
                        try {
                            if (!ConnectivityMonitor.isConnected()) {
                                Logger2.info("SyncManager", "invokeConnectivitySync end no connection")
                                return
                            }
                            val sharedPreferences = EncoreApplication.getContext().getSharedPreferences(
                                "HALOC_SDK_SHARED_PREFERENCES",
                                Context.MODE_PRIVATE
                            )
                            val dirNumber = sharedPreferences?.getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null)
                            // A missing or empty stored number ends the pass here, before the sync
                            // state is set.
                            if (TextUtils.isEmpty(if (TextUtils.isEmpty(dirNumber)) null else dirNumber)) {
                                Logger2.info("SyncManager", "invokeConnectivitySync end no dirNumber")
                                return
                            }
                            // The sync state is set to true for the pass and back to false near
                            // the end of the normal path.
                            MetaSwitchController.getInstance().setSyncState(true)
                            // The MetaSwitch entry is the sender used for deposits below; a
                            // missing entry makes each send throw NullPointerException, which the
                            // per-message catch turns into a resend report.
                            val controller = SyncManager.controllers!!["MetaSwitch"] as MetaSwitchController?
                            Logger2.info("SyncManager", "invokeConnectivitySync -> Step 1 - Delete messages")
                            deleteMarkAsDeleted(null, true)
                            val store = MessageStore.instance!!
                            val table = store.messagesTable
                            Logger2.info("SyncManager", "invokeConnectivitySync -> Step 2 - Upload messages to server")
                            // Deposit runs in two loops: every pending row is first flagged as in
                            // progress and reported as started, then each is sent, so listeners
                            // learn of the whole batch before any upload.
                            val pending = table.getMessagesBySyncStatus(UMessage.SyncFlags.DEPOSIT)
                            if (pending.size != 0) {
                                for (message in pending) {
                                    store.addSyncStatus(UMessage.SyncFlags.DEPOSIT_IN_PROGRESS, message.messageId)
                                    SyncEvents.reportSendStart(EncoreApplication.getContext(), longArrayOf(message.messageId),
                                        "", true)
                                }
                                for (message in pending) {
                                    // The sign-out flag is checked before each upload, so signing
                                    // out stops the rest of the batch; nothing here clears the
                                    // in-progress flag of the rows it skips.
                                    if (MetaswitchSettings.getBooleanPreference("IsSignOut", false)) {
                                        break
                                    }
                                    try {
                                        val sent: Boolean = try {
                                            controller!!.sendMessage(EncoreApplication.getContext(), message, true)
                                        } catch (e: UiException) {
                                            // A UiException from the send reports a resend and
                                            // counts as not sent, so the row gets DEPOSIT again
                                            // below.
                                            scheduleResend("", "connectivity resend failed", message.messageId)
                                            Logger2.errorTagged("SyncManager", e)
                                            false
                                        }
                                        // Success clears every sync bit of the row; failure sets
                                        // DEPOSIT again so a later pass retries it, unless
                                        // syncStatus equals DEPOSIT_NOT_POSSIBLE. The comparison
                                        // is on the whole value loaded before the pass, not on one
                                        // bit.
                                        if (sent) {
                                            SyncEvents.reportSendSuccess(EncoreApplication.getContext(),
                                                longArrayOf(message.messageId), "", true)
                                            store.clearSyncStatusBits(UMessage.SyncFlags.ALL, message.messageId)
                                        } else if (message.syncStatus != UMessage.SyncFlags.DEPOSIT_NOT_POSSIBLE) {
                                            store.addSyncStatus(UMessage.SyncFlags.DEPOSIT, message.messageId)
                                        }
                                    } catch (e: Exception) {
                                        // Any other exception, including a null sender, gets the
                                        // same resend report and DEPOSIT flag.
                                        Logger2.errorTagged("SyncManager", e)
                                        scheduleResend("", "connectivity resend failed", message.messageId)
                                        if (message.syncStatus != UMessage.SyncFlags.DEPOSIT_NOT_POSSIBLE) {
                                            store.addSyncStatus(UMessage.SyncFlags.DEPOSIT, message.messageId)
                                        }
                                    }
                                }
                            }
                            Logger2.info("SyncManager", "invokeConnectivitySync -> Step 3 - Update messages read state")
                            // Rows carrying the READ sync flag, such as those SetReadStateAction
                            // leaves after a failed server call, are pushed here in one call.
                            val readPending = table.getMessagesBySyncStatus(UMessage.SyncFlags.READ)
                            if (readPending.size > 0) {
                                MetaSwitchController.syncReadState(readPending)
                            }
                            Logger2.info("SyncManager",
                                "invokeConnectivitySync -> Step 5 - Try retrieving messages that failed during the prev sync cycle")
                            retryFailedRetrievals(table)
                            // A null stored syncState or a non-empty lastcursor sends a refresh
                            // intent with the SYNC action to SyncManagerRefresh; from Android O on
                            // it is started with startForegroundService, since that release
                            // restricts starting ordinary services from the background.
                            if (MetaswitchSettings.getString("syncState", null) == null
                                || !TextUtils.isEmpty(preferences.getString("lastcursor", ""))) {
                                Logger2.info("SyncManager", "Sync state is null - try blocksync again")
                                val intent = Intent("com.attmessages.tablet.action.REFRESH")
                                intent.setClass(EncoreApplication.getContext(), SyncManagerRefresh::class.java)
                                intent.putExtra("synmanager-action", "SYNC")
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(EncoreApplication.getContext(), intent)
                                } else {
                                    EncoreApplication.getContext().startService(intent)
                                }
                            }
                            Logger2.info("SyncManager", "invokeConnectivitySync ended Thread=" + Thread.currentThread())
                            // The elapsed time is logged in milliseconds and whole seconds; 2500
                            // ms logs as 2 seconds.
                            val elapsed = System.currentTimeMillis() - currentTimeMillis
                            MetaSwitchController.getInstance().setSyncState(false)
                            Logger2.info("SyncManager",
                                "@@@ time invokeConnectivitySync time is(ms): = " + elapsed + ", (sec) = " + elapsed / 1000L)
                        } catch (e: Throwable) {
                            Logger2.errorTagged("SyncManager", "sync", e)
                        }
                    }
                }
            }

            /**
             * Requests again every message matched by SELECTION_FAILED_RETRIEVE with a zero retry
             * count, passing this action so the onChanged in retrieveMessage reaches its listener.
             * The sync state is set around the loop, so it is false once this returns.
             */
            fun retryFailedRetrievals(table: MessagesTable) {
                val messages = table.getMessages(MessagesTable.SELECTION_FAILED_RETRIEVE)
                if (messages.size > 0) {
                    Logger2.info("SyncManager", "Starting to retrieve messages that weren't retrieve on previous sync")
                    MetaSwitchController.getInstance().setSyncState(true)
                    for (message in messages) {
                        retrieveMessage(message.messageId, this, 0)
                    }
                    Logger2.info("SyncManager", "Finishing the retrieval of the messages")
                    MetaSwitchController.getInstance().setSyncState(false)
                }
            }
        }

        /**
         * Notifies only when retrieveMessage reports the work finished at once, that is an unknown
         * id or a UiException. When it returns false, the only notification is the onChanged
         * retrieveMessage made before the fetch, and onCompleted is not called here.
         */
        class RetrieveMessageAction(val messageId: Long) : SyncAction() {
            override fun execute() {
                if (retrieveMessage(messageId, this, 0)) {
                    onChanged()
                    onCompleted()
                }
            }
        }

        /**
         * Only asks ConnectivityMonitor to check the connection; no listener is called.
         */
        class ConnectivityCheckAction : SyncAction() {
            override fun execute() {
                ConnectivityMonitor.checkConnection()
            }
        }

        /**
         * Posts a SubscriberMessageAction Delete request for the given server ids, sent as a JSON
         * array built by toJsonArray. Nothing local changes, no listener is called and a failed
         * post is only logged.
         */
        class DeleteFromServerAction(val messageIds: ArrayList<String>) : SyncAction() {
            override fun execute() {
                val json = toJsonArray(messageIds)
                Logger2.info("SyncManager", "Delete from server the following $json")
                val entity = MetaSwitchClient.createMultipartEntity("SubscriberMessageAction?action=Delete", json)
                try {
                    LoginController.getInstance().handlePost(MetaswitchSettings.getMetaswitchUri() + "session",
                        "/line/data.js?", entity, null, false)
                } catch (e: EncoreHTTPRequestHandlerException) {
                    Logger2.errorTagged("SyncManager", e)
                }
            }
        }
    }
}
