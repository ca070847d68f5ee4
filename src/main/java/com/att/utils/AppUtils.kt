package com.att.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.telephony.PhoneNumberUtils
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import com.att.android.tablet.attmessages.R
import com.att.businesslogic.Base64ByteStream
import com.att.bl.managers.RetryManager
import com.att.bl.managers.syncmanager.ContactHelper
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.ui.UiException
import com.att.ui.screen.WelcomeActivity
import com.att.uinbox.db.Message2
import com.att.uinbox.db.MessageStore
import com.att.uinbox.login.LoginInstanceHolder
import com.att.uinbox.metaswitch.LoginController
import com.att.uinbox.metaswitch.MetaswitchSettings
import com.att.uinbox.metaswitch.MetaSwitchClient
import a_vcard.android.syncml.pim.VDataBuilder
import a_vcard.android.syncml.pim.vcard.VCardParser

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import java.util.Random
import java.util.Vector
import java.util.regex.Pattern

import okhttp3.Headers
import retrofit2.Response

/**
 * Class with utility methods
 */
@Suppress("ReturnCount")
object AppUtils {
    /**
     * This is kept in a shared field so that later sign-out calls can see whether a dialog is
     * already showing.
     */
    @JvmField
    var signOutDialog: AlertDialog? = null
    private const val TAG = "Utils"

    // Size returned when the real size cannot be read (190K).
    private const val EXCEEDED_FILE_SIZE = 194560

    // Size returned when the file is not found.
    private const val EMPTY_SIZE = -1L

    @Suppress("UnusedPrivateMember")
    private val random = Random()

    @JvmField
    var webMessagesDisplayName: String? = null

    /**
     * Changes the background color of the text from its beginning up to start + length.
     *
     * @param colorId Color Id of the background.
     */
    @JvmStatic
    fun setBackgroundColorSpan(builder: SpannableStringBuilder, colorId: Int, start: Int, length: Int) {
        try {
            val backgroundColorSpan = BackgroundColorSpan(colorId)
            // The span always starts at 0, e.g. start 3 and length 4 cover 0..7. An end beyond the
            // text throws, and the exception is caught and logged.
            builder.setSpan(backgroundColorSpan, 0, start + length, 0)
        } catch (e: Exception) {
            Logger2.errorTagged(TAG, e)
        }
    }

    /**
     * check if session is renewed.
     */
    @JvmStatic
    @Suppress("ThrowsCount")
    fun shouldRetryRequest(context: Context, retry: Int, responseHeaders: Headers): Boolean {
        // Retries 0 to 3 are allowed. From the fourth retry onward the caller gets false.
        if (retry > 3) {
            Logger2.debugTagged(TAG, "shouldTryAgainRequest() more than 3 retries, signing out")
            return false
        }
        val newLink: String? = responseHeaders.get("Location")
        // With no Location header there is no redirect to check, so the request is retried.
        if (newLink == null) {
            Logger2.debugTagged(TAG, "shouldTryAgainRequest() newLink is null")
            return true
        }
        Logger2.debugTagged(TAG, "shouldTryAgainRequest() newLink : $newLink")
        // This is checked before "unauthenticated", so a link containing both words is dropped
        // without renewing or signing out.
        if (newLink.contains("error")) {
            return false
        }
        val isUnauthenticated = newLink.contains("unauthenticated")
        Logger2.debugTagged(TAG, "shouldTryAgainRequest() isUnauthenticated = $isUnauthenticated")
        if (isUnauthenticated) {
            Logger2.debugTagged(TAG, "shouldTryAgainRequest() newLink contains unauthenticated")
            // Only a stored login status of 200 counts as logged in. A missing preference reads as
            // 0, so the session is not renewed and the request is not retried.
            if (MetaswitchSettings.getLongPreference(0L, "loginStatus") != 200L) {
                Logger2.debugTagged(TAG, "renewSession() User is logged out, will not renew session.")
                return false
            }
            // The holder is created under a lock on its class, so callers on different threads
            // share one instance.
            val instance: LoginInstanceHolder? =
                synchronized(LoginInstanceHolder::class.java) {
                    if (LoginInstanceHolder.instance == null) {
                        LoginInstanceHolder.instance = LoginInstanceHolder()
                    }
                    LoginInstanceHolder.instance
                }
            instance?.renewSession()
            // This returns false even after a renewal starts, so the caller never repeats this
            // request itself.
            return false
        }
        // A sign-in link without "unauthenticated" signs out with sessionExpired false, which
        // stores -1 as the session_expired flag.
        if (newLink.startsWith("https://signin.example")) {
            Logger2.debugTagged(
                TAG,
                "shouldTryAgainRequest() got newLink of tguard without unauthenticated. signing out.",
            )
            signOut(context, false, false)
            return false
        }
        // Any other redirect keeps its host as the redirect domain for later requests, and the
        // request is retried.
        MetaswitchSettings.putValue(getHostFromUrl(newLink), "redirectDomain")
        return true
    }

    /**
     * Shows sign out dialog.
     */
    @JvmStatic
    fun signOut(context: Context, sessionExpired: Boolean, isGetPatTokenOperation: Boolean) {
        Logger2.debugTagged(
            TAG,
            "signOut: open sign out dialogue sessionExpired = $sessionExpired context =" +
                "$context isGetPatTokenOperation = $isGetPatTokenOperation",
        )
        // Session expiration flag is put.
        if (sessionExpired) {
            // The flag is written before the foreground check, so it is stored even when no dialog
            // can be shown.
            MetaswitchSettings.putValue(1, "session_expired")
        } else {
            MetaswitchSettings.putValue(-1, "session_expired")
        }
        val builder: AlertDialog.Builder
        val appInstance: EncoreApplication = EncoreApplication.getApplicationInstance()
        val foregroundActivity: Activity? = appInstance.currentActivity
        if (foregroundActivity == null) {
            return
        }
        // Only one sign-out dialog is shown at a time. A second call while it is visible stores
        // the flag and returns.
        if (signOutDialog != null && signOutDialog?.isShowing == true) {
            return
        }
        // The theme comes from the passed context, but the layout is inflated from the foreground
        // activity.
        builder = (AlertDialog.Builder(context, R.style.customDialogTheme))
        builder.setCancelable(false)
        val inflater: LayoutInflater = foregroundActivity.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.error_popup_activity, null)
        val errorTextView: TextView = dialogView.findViewById(R.id.error_message)!!
        if (isGetPatTokenOperation) {
            errorTextView.setText(R.string.login_ccc_header)
        }
        val reenterLoginDetailsTextView: Button = dialogView.findViewById(R.id.sign_out_button)!!
        val retryTextView: Button = dialogView.findViewById(R.id.retry_button)!!
        val backButton: ImageView = dialogView.findViewById(R.id.close_button)!!

        builder.setView(dialogView)
        signOutDialog = builder.create()
        signOutDialog?.show()
        // The dialog is built non-cancelable and made cancelable once shown, so the back key can
        // dismiss it.
        signOutDialog?.setCancelable(true)
        reenterLoginDetailsTextView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    signOutDialog?.dismiss()
                    LoginController.signOut2()
                    MetaswitchSettings.putValue(false, "isFirstRun")
                    val appContext: Context = EncoreApplication.getAppContext()
                    appInstance.onServiceStop()
                    val loginIntent = Intent(appContext, WelcomeActivity::class.java)
                    // NEW_TASK lets the start succeed when context is not an Activity.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(loginIntent)
                }
            },
        )
        retryTextView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    signOutDialog?.dismiss()
                    RetryManager.getInstance().setCreateChannelRetryCounterToZero()
                    RetryManager.getInstance().retryAgain()
                }
            },
        )
        // Listener for hide button.
        val backClickListener: View.OnClickListener =
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    signOutDialog?.dismiss()
                }
            }
        backButton.setOnClickListener(backClickListener)
    }

    @JvmStatic
    fun openUriStream(context: Context?, uri: Uri?): InputStream? {
        try {
            // A null uri throws NullPointerException here, which is caught and gives null. Any
            // scheme other than content is opened as a plain file path.
            return if (ContentResolver.SCHEME_CONTENT == uri!!.scheme) {
                context!!.contentResolver.openInputStream(uri)
            } else {
                FileInputStream(uri.path)
            }
        } catch (e: FileNotFoundException) {
            Logger2.errorTagged(TAG, "FileNotFoundException", e)
        } catch (e: NullPointerException) {
            Logger2.errorTagged(TAG, e)
        }
        return null
    }

    @JvmStatic
    fun isPhoneNumberFormat(str: String): Boolean {
        // An empty string counts as a phone number. ASCII letters are accepted so that lettered
        // numbers pass.
        for (element in str) {
            if ((element !in '0'..'9') && element != ' ' && element != '-' &&
                element != '(' && element != ')' && element != '.' && element != NUMBER_PLUS &&
                element != NUMBER_STAR && element != NUMBER_HASH
            ) {
                if (element !in 'A'..'Z') {
                    if (element !in 'a'..'z') {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Convert dp to pixels.
     *
     * @param dp dp value
     * @return pixel values
     */
    @JvmStatic
    fun dpToPixels(context: Context, dp: Float): Float {
        // At a density of 2.0, 16dp gives 32 pixels.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics,
        )
    }

    /**
     * This method encodes data to Base64 String.
     */
    @JvmStatic
    fun encodeFileToBase64(path: String): String? {
        try {
            val selectedFile = File(path)
            val fileInputStreamReader = FileInputStream(selectedFile)
            try {
                val bytes =
                    ByteArray(selectedFile.length().toInt())
                val output = Base64ByteStream()
                try {
                    do {
                        val readBytes: Int = fileInputStreamReader.read(bytes)
                        if (readBytes <= 0) {
                            break
                        }
                        output.write(bytes, 0, readBytes)
                    } while (true)

                    val result = output.toBase64String()
                    Logger2.debugTagged(TAG, "encodeFileToBase64() file path = $path")
                    return result
                } finally {
                    output.close()
                }
            } finally {
                fileInputStreamReader.close()
            }
        } catch (e: Exception) {
            // Any failure, including a missing file, gives null.
            Logger2.errorTagged(TAG, "encodeFileToBase64() ", e)
        }
        return null
    }

    /**
     * Returns the contact name from VCard.
     *
     * @param contact access vCard string
     * @return contact name from vCard
     */
    @JvmStatic
    @Suppress("SwallowedException")
    fun getContactNameFromVCard(contact: String?): String {
        val parser = VCardParser()
        val vCard = VDataBuilder()
        try {
            parser.parse(contact, CHARSET_ASCII, vCard)
        } catch (e: Exception) {
            Logger2.errorTagged(TAG, e)
        }

        for (groups in vCard.vNodeList) {
            for (property in groups.propList) {
                val tag = property.propName
                if (VCARD_VERSION == tag) {
                    continue
                } else { // The first property other than Version with a usable value is taken as the name.
                    // Semicolon-separated name parts become spaces, e.g. "Doe;John;;;" becomes
                    // "Doe John" after the trim.
                    var name = property.propValue.replace(";", " ")
                    name = name.trim { it <= ' ' }
                    if (TextUtils.isEmpty(name)) {
                        continue
                    }

                    // Characters that are not allowed in file names are removed first.
                    name = name.replace("[\\\\/:\\*\\?\\\"\\<\\>\\|;]".toRegex(), "")
                    if (TextUtils.isEmpty(name)) {
                        continue
                    }
                    // Only ASCII letters, digits and spaces are kept, e.g. "José" becomes "Jos".
                    // If nothing is left, this property still ends the search and "Contact" is
                    // returned.
                    name = name.replace("[^a-zA-Z0-9 ]".toRegex(), "")
                    if (TextUtils.isEmpty(name)) {
                        name = CONTACT_NAME
                    }
                    return name
                }
            }
        }
        // When no property has a usable value, the default contact name is returned.
        return CONTACT_NAME
    }

    /**
     * This method gets host from URL.
     */
    @JvmStatic
    fun getHostFromUrl(urlString: String): String {
        val url: URL
        var host: String

        try {
            url = URL(urlString)
            host = url.host
        } catch (e: MalformedURLException) {
            // The fallback keeps the text before the first backslash. Without a backslash, the
            // whole text is kept.
            val separatorIndex = urlString.indexOf("\\")
            host = if (separatorIndex >= 0) urlString.substring(0, separatorIndex) else urlString
        }

        return host
    }

    @JvmStatic
    fun getAvatarDrawable(
        context: Context,
        phoneNumber: String?,
    ): Drawable {
        val avatars =
            intArrayOf(
                R.drawable.avatar_blue_gradient,
                R.drawable.avatar_green_gradient,
                R.drawable.avatar_orange_gradient,
                R.drawable.avatar_purple_gradient,
            )
        var index = 0

        try {
            if (null != phoneNumber) {
                // The same number always maps to the same avatar. A null number gets the first
                // one.
                index = kotlin.math.abs(phoneNumber.hashCode()) % avatars.size
            }
            Logger2.debugTagged(TAG, " string=" + phoneNumber + " index=" + index)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val avatarId = avatars[index]
        return context.resources.getDrawable(avatarId, context.theme)
    }

    @JvmStatic
    fun getCurrentMessageByResourceUrl(resourceUrl: String): Message2? {
        Logger2.debugTagged(TAG, " getCurrentMessageByResourceUrl: resourceUrl = $resourceUrl")
        // The backend id is the last path segment of the resource URL.
        val backendId: String = getLastPathSegment(resourceUrl)
        var uMessage: Message2? = null
        try {
            uMessage =
                MessageStore.getInstance().findByColumns(
                    arrayOf("backend_id_prefix"),
                    arrayOf(backendId),
                )
        } catch (uiE: UiException) {
            // The message stays null when the lookup fails.
        }
        Logger2.debugTagged(TAG, " getCurrentMessageByResourceUrl: uMessage = $uMessage")
        return uMessage
    }

    /**
     * Formats the given phone number, if valid.
     * @param phone
     */
    @JvmStatic
    fun formatPhoneNumber(phone: String): String {
        // If phone number is valid then only do formating
        if (phone.matches("([0-9+\\s\\-]*)$".toRegex())) {
            // The pattern also matches an empty string, which is passed on to be formatted.
            return ContactHelper.formatPhoneNumber(phone).trim { it <= ' ' }
        }
        return phone
    }

    /**
     * Get the filepath from Content URI.
     * @param contentUri - the Uri of Content Provider
     * @return String - file path
     */
    @JvmStatic
    @Suppress("NestedBlockDepth", "ThrowsCount")
    fun getFilePathFromUri(contentUri: Uri): String? {
        // If the contentUri is in Content URI format, we have to get the absolute path of file from
        // DATA
        var path: String? = null
        // If contentUri is in file URI format, then extract the absolute path of file with Uri.getPath()
        if (isContentUri(contentUri)) {
            var cursor: Cursor? = null
            try {
                // Get cursor to access data
                val projection = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
                // Without an application context there is no resolver, so null is returned.
                val contentResolver =
                    EncoreApplication.getAppContext()?.contentResolver ?: return null
                cursor = contentResolver.query(contentUri, projection, null, null, null)
            } catch (e: IllegalArgumentException) {
                Logger2.errorTagged(TAG, "$contentUri cannot get fullPath", e)
                return null
            }
            try {
                // Only the first row is read. A null or empty cursor leaves the path null.
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToPosition(0)
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                    // Some of the android versions returns null for MediaStore.MediaColumns.DATA, value
                    // such cases we have to get the MediaStore.MediaColumns.DISPLAY_NAME as path.
                    if (path == null) {
                        val columnIndex =
                            cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                        path = cursor.getString(columnIndex)
                    }
                }
            } catch (e: IllegalArgumentException) {
                Logger2.errorTagged(TAG, "$contentUri cannot get fullPath", e)
            } finally {
                cursor?.close()
            }
        } else {
            path = contentUri.path
        }
        return path
    }

    /**
     * Gets the file size from the content Uri using DATA.
     * @return file size, -1 if the file is not found, 190K if the size cannot be read from the provider.
     */
    @JvmStatic
    @Suppress("NestedBlockDepth", "ThrowsCount")
    fun getFileSizeFromUri(contentUri: Uri): Long {
        var fileSize = EMPTY_SIZE
        // If the contentUri is in Content URI format, we have to get the absolute path of file from
        // DATA and MediaStore.MediaColumns.SIZE is used to get the size.
        if (isContentUri(contentUri)) {
            // A content Uri starts at 190K, so a null or empty cursor, or a failed query, reports
            // 190K instead of -1.
            fileSize = EXCEEDED_FILE_SIZE.toLong()
            var cursor: Cursor? = null
            try {
                // Get cursor to access data
                val contentResolver =
                    EncoreApplication.getAppContext()?.contentResolver
                if (contentResolver == null) {
                    Logger2.warn(TAG, "Size could not be calculated return 190K for image size calculation")
                    return EXCEEDED_FILE_SIZE.toLong()
                }
                val projection =
                    arrayOf(
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                    )
                cursor = contentResolver.query(contentUri, projection, null, null, null)
                if (cursor != null && cursor.count > 0) {
                    // Move to the zeroth position in the cursor
                    cursor.moveToPosition(0)
                    // Get the size of file from MediaStore#SIZE field in cursor.
                    fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))

                    // A size of zero or less falls back to the file on disk, using DATA or, when
                    // DATA is null, DISPLAY_NAME. If that file is missing, -1 is returned.
                    if (fileSize <= 0L) {
                        val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                        val index =
                            if (dataIndex != -1 && cursor.getString(dataIndex) == null) {
                                cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                            } else {
                                dataIndex
                            }

                        val filePath = cursor.getString(index)
                        fileSize =
                            if (!filePath.isNullOrEmpty() && File(filePath).exists()) {
                                File(filePath).length()
                            } else {
                                EMPTY_SIZE
                            }
                    }
                }
            } catch (e: IllegalArgumentException) {
                Logger2.errorTagged(TAG, "$contentUri cannot get fullPath", e)
            } finally {
                cursor?.close()
            }
        } else {
            // If contentUri is in file URI format, just get the file size
            val filePath = contentUri.path
            // A file Uri with no path, or a path to a missing file, gives -1.
            if (!TextUtils.isEmpty(filePath)) {
                fileSize = if (File(filePath).exists()) File(filePath).length() else EMPTY_SIZE
            } else {
                fileSize = EMPTY_SIZE
            }
        }
        return fileSize
    }

    /**
     * Get the last segment of the given path.
     *
     * @param path - path
     * @return the last segment of the path
     */
    @JvmStatic
    fun getLastPathSegment(path: String): String {
        // A path without a slash is returned whole. A trailing slash gives "".
        val seperatorIndex = path.lastIndexOf("/")
        return path.substring(seperatorIndex + 1)
    }

    /**
     * Split messages into batches of 50.
     */
    @JvmStatic
    fun splitIntoBatches(messages: Array<Message2>): ArrayList<Array<Message2>> {
        val answer = ArrayList<Array<Message2>>()
        val totalCount = messages.size
        var i = 0
        // For example, 120 messages give batches of 50, 50 and 20. An empty array gives an empty
        // list.
        while (i < totalCount) {
            @Suppress("MagicNumber")
            var max = i + 50
            if (max > totalCount) {
                max = totalCount
            }
            // Each batch is a new array, so changing one does not change the input.
            answer.add(Arrays.copyOfRange(messages, i, max))
            i += 50
        }
        return answer
    }

    /**
     * Returns the user's own phone number from the SDK preferences as a tel URI, or null if it is not stored.
     */
    @JvmStatic
    fun getSelfPhoneNumber(): String? {
        val context: Context = EncoreApplication.getAppContext()
        val preferences: SharedPreferences? =
            context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        var phoneNumber: String? =
            preferences?.getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null)
        // An empty stored number is treated as not stored.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = null
        }
        if (phoneNumber != null && phoneNumber.isNotEmpty()) {
            return toTelUri(phoneNumber)
        }
        return null
    }

    /**
     * Returns the redirect domain stored in the SDK preferences, falling back to the default domain.
     */
    @JvmStatic
    fun getRedirectDomainUrl(): String {
        val context: Context = EncoreApplication.getAppContext()
        val preferences: SharedPreferences? =
            context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        // The default domain is used when the preference is missing or empty. Either way the
        // result passes through toHttpsUrl.
        var domain = "https://messaging.example/"
        val storedDomain: String? =
            preferences?.getString(
                "HALOC_SDK_SHARED_PREFERENCES_REDIRECT_DOMAIN",
                "https://messaging.example/",
            )
        if (!TextUtils.isEmpty(storedDomain)) {
            domain = storedDomain!!
        }
        if (domain.isEmpty()) {
            LoginController.getInstance()
        }
        return MetaSwitchClient.toHttpsUrl(domain)
    }

    @JvmStatic
    fun getScreenHeight(activity: Activity): Int {
        val display: Display = activity.windowManager.defaultDisplay
        display.getMetrics(DisplayMetrics())
        val point = Point()
        // getSize gives pixels of the area available to the app, not always the full panel.
        display.getSize(point)
        return point.y
    }

    @JvmStatic
    fun getScreenWidth(activity: Activity): Int {
        val display: Display = activity.windowManager.defaultDisplay
        display.getMetrics(DisplayMetrics())
        val point = Point()
        display.getSize(point)
        return point.x
    }

    /**
     * Formats a size in bytes as " (nKB)".
     */
    @JvmStatic
    fun getSizeInKbText(size: Int): String {
        // Integer division truncates, so 1500 gives " (1KB)" and 1023 gives " (0KB)".
        return " (" + size / 1024 + "KB)"
    }

    /**
     * Split the comma separated values "one,two,three" into vector of split items and return
     *
     * @param itemList comma separated string.
     */
    @JvmStatic
    fun getSplittedItemList(itemList: String?): Vector<String> {
        val items = Vector<String>()
        if (itemList == null) {
            return items
        }
        try {
            // Empty items and repeats are dropped and the first order is kept. Spaces are not
            // trimmed, so "a,,b,a" gives [a, b] and "a, b" gives [a, " b"].
            val parts = itemList.split(",")
            for (item in parts) {
                if (!TextUtils.isEmpty(item) && !items.contains(item)) {
                    items.add(item)
                }
            }
        } catch (e: Exception) {
            Logger2.errorTagged(TAG, "getSplittedItemList", e)
        }
        return items
    }

    /**
     * Returns a content Uri as is, otherwise a FileProvider Uri for the given file path.
     */
    @JvmStatic
    fun getUriFromString(context: Context, uriString: String?): Uri {
        Logger2.debugTagged(TAG, "getUriFromString() uri = $uriString")
        val uri: Uri
        if (!TextUtils.isEmpty(uriString) && uriString!!.startsWith("content")) {
            uri = Uri.parse(uriString)
        } else {
            val file = File(uriString)
            // The authority must match a FileProvider declared in the manifest. A file outside its
            // configured paths makes getUriForFile throw IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, "com.att.android.tablet.attmessages.fileprovider", file)
        }
        Logger2.debugTagged(TAG, "getUriFromString() result = " + uri.toString())
        return uri
    }

    /**
     * Returns the lower-cased text after the first '=', or an empty string if there is none.
     */
    @JvmStatic
    fun getParameterValue(parameter: String): String {
        // "Type=Work" gives "work". "Type=" and text without '=' give "".
        var index = parameter.indexOf("=")
        if (index > -1) {
            index++
            if (index < parameter.length) {
                return parameter.substring(index).lowercase(Locale.getDefault())
            }
        }
        return ""
    }

    /**
     * Checks whether the given Uri is pointing to content or not.
     *
     * @param contentUri - the Uri to be checked
     * @return boolean - true if the Uri is pointing to a content. Otherwise false
     */
    @JvmStatic
    fun isContentUri(contentUri: Uri): Boolean {
        val scheme = contentUri.scheme
        // The scheme is matched as a prefix, so any scheme starting with "content" is accepted.
        return !scheme.isNullOrEmpty() && scheme.startsWith(ContentResolver.SCHEME_CONTENT)
    }

    /**
     * Get Service status to find if its running or not
     *
     * @param serviceToCheckClass
     */
    @JvmStatic
    fun isServiceRunning(serviceToCheckClass: Class<*>): Boolean {
        val manager: ActivityManager =
            EncoreApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // On newer Android versions this lists only the app's own services.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceToCheckClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    @JvmField
    val NEWLINE = "\n"

    @JvmField
    val NEWLINE_CHAR = NEWLINE[0]

    /**
     * Check if the file that is going to be send is Calendar file.
     *
     * @param mimeType
     * @param fileName
     */
    @JvmStatic
    fun isCalendarFile(
        mimeType: String,
        fileName: String,
    ): Boolean {
        // File extensions are matched case-sensitively, so "EVENT.ICS" matches only through its
        // MIME type.
        return mimeType.equals("text/x-vCalendar", ignoreCase = true) ||
            mimeType.equals("text/calendar", ignoreCase = true) ||
            fileName.endsWith(".vcs") ||
            fileName.endsWith(".ics")
    }

    /**
     * Check if the file that is going to be send is vCard file.
     *
     * @param mimeType
     * @param fileName
     */
    @JvmStatic
    fun isVCardFile(
        mimeType: String,
        fileName: String,
    ): Boolean {
        // The ".vcf" check is case-sensitive, unlike the MIME type check.
        return MIME_TYPE_VCARD.lowercase(Locale.getDefault()).equals(mimeType, ignoreCase = true) ||
            fileName.endsWith(".vcf")
    }

    @JvmStatic
    fun prepareRequest(response: Response<*>) {
        response.raw().request()
        Logger2.isDebuggable
    }

    /**
     * Regular Expression Pattern to check if string is Number.
     */
    @Suppress("MagicNumber")
    val IS_NUMBER_REGEX =
        Pattern.compile(
            "(\\+?1[\\s\\-]?)?\\(?([0-9]{3})\\)?[-. ]*([0-9]{3})" +
                "[-. ]*([0-9]{4})(\\s*(x|ext)\\.?\\s*([0-9]+))?",
        )

    /**
     * Adds prefixes + to the phone number if required.
     *
     * @param phoneNumber normalized phone number using PhoneNumberUtils.normalizeNumber
     * @return String in form "tel:+1XXXXXXXXXX"
     */
    @JvmStatic
    fun toTelUri(phoneNumber: String): String {
        var formattedPhoneNo = PhoneNumberUtils.normalizeNumber(phoneNumber)
        // "5551234567" gives "tel:+15551234567". "15551234567" first becomes "+15551234567", then
        // gains "tel:".
        if (formattedPhoneNo.startsWith("1")) {
            // add a '+' if it is missing.
            formattedPhoneNo = "+" + formattedPhoneNo
        }
        // add also 1
        if (!formattedPhoneNo.contains("+1")) {
            formattedPhoneNo = "+1" + formattedPhoneNo
        }
        // add also tel
        if (!formattedPhoneNo.contains("tel:")) {
            formattedPhoneNo = "tel:" + formattedPhoneNo
        }
        return formattedPhoneNo
    }

    /**
     * Checks if the folder name is Web Messages for Display and return the localized name of it. If
     * folder name is anything other than 'Web Messages for Display' then it will returned as such.
     *
     * @param context context object
     * @param folderName name of the folder
     * @return translated text
     */
    @JvmStatic
    fun getWebMessagesTitle(
        context: Context,
        folderName: String,
    ): String {
        // The display name is cached on first use, so a later change of language is not picked up.
        if (webMessagesDisplayName == null) {
            webMessagesDisplayName = context.getString(R.string.web_messages_for_display)
        }
        if (folderName == webMessagesDisplayName) {
            return context.getString(R.string.web_messages_title)
        } else {
            return folderName
        }
    }

    const val CHARSET_ASCII = "US-ASCII"

    const val NUMBER_PLUS = '+'

    const val NUMBER_STAR = '*'

    const val NUMBER_HASH = '#'

    const val MIME_TYPE_VCARD = "text/x-vCard"

    const val VCARD_VERSION = "VERSION"
    const val CONTACT_NAME = "Contact"
    class LongListParcelable : Parcelable {
        var values: ArrayList<Long>? = null
        var count = 0
        @Suppress("NullableCollection")
        constructor(source: ArrayList<Long>?) {
            // A null source becomes an empty list with count 0.
            val list = source ?: ArrayList()
            values = list
            count = list.size
        }

        constructor(parcel: Parcel?) {
            if (parcel != null) {
                // The parcel layout is one int count followed by that many longs, and it must
                // match writeToParcel.
                val valuesSize = parcel.readInt()
                val list = ArrayList<Long>(valuesSize)
                for (index in 0 until valuesSize) {
                    list.add(parcel.readLong())
                }
                values = list
                count = valuesSize
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(
            parcel: Parcel,
            i: Int,
        ) {
            // Count is written as the number of longs, so it must equal the size of values.
            parcel.writeInt(count)
            for (value in values!!) {
                parcel.writeLong(value)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LongListParcelable> =
                object : Parcelable.Creator<LongListParcelable> {
                    override fun createFromParcel(parcel: Parcel): LongListParcelable {
                        return LongListParcelable(parcel)
                    }

                    override fun newArray(size: Int): Array<LongListParcelable?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
