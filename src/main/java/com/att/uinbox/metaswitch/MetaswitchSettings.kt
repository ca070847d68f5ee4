/*
 * Holds app-wide settings for the Metaswitch code: every preference read and write goes through
 * one encrypted shared-preferences manager created when the object first loads. Two Hashtables map
 * MIME types to file suffixes and suffixes to lists of MIME types, and the init block fills both
 * through addMimeType. convertSuffixToMimeType reads the suffix table to choose one MIME type,
 * using a caller default or the system MIME map when a suffix has several candidates. The
 * mark-as-read list is kept as a JSON string of Long ids under one key, written by
 * saveMarkAsReadList and parsed back by getMarkAsReadList.
 */
package com.att.uinbox.metaswitch

import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.utils.VersionUtils
import com.att.utils.sharedpreferences.EncryptedSharedPreferencesManager
import com.att.utils.sharedpreferences.SharedPreferencesManager
import java.util.ArrayList
import java.util.Hashtable
import java.util.Locale

object MetaswitchSettings {
    private val gson = com.google.gson.Gson()
    @JvmStatic
    fun getVersionName(): String {
        // When the package lookup fails, the error is logged and "?" is returned instead of
        // throwing.
        return try {
            VersionUtils.getVersionName()
        } catch (name: PackageManager.NameNotFoundException) {
            Logger2.errorTagged("ATTMessagesSettings", name)
            "?"
        }
    }

    @JvmField
    var versionNumberKey: String = "versionNumber"

    /**
     * Built from the application context while the object initializes; the getters, putValue,
     * removal, clearing and listener methods all share this one instance.
     */
    private var sharedPreferencesManager: SharedPreferencesManager = EncryptedSharedPreferencesManager(EncoreApplication.appContext)

    @JvmField
	var mimeToSuffix: Hashtable<String?, String?> = Hashtable<String?, String?>()
    @JvmField
	var suffixToMimeTypes: Hashtable<String?, ArrayList<String?>?> = Hashtable<String?, ArrayList<String?>?>()

    @JvmStatic
    fun addMimeType(suffix: String, mime: String) {
        // A later call for the same MIME type replaces its suffix: "video/mpeg" is added for mpeg,
        // mpg and mpe, then for mp4, so it ends up mapped to "mp4".
        mimeToSuffix.put(mime, suffix)
        if (!suffixToMimeTypes.containsKey(suffix)) {
            suffixToMimeTypes.put(suffix, ArrayList<String?>())
        }
        val mimeTypes: ArrayList<String?>? = suffixToMimeTypes.get(suffix)
        // Repeats are skipped, so each suffix list keeps insertion order without duplicates.
        if (mimeTypes != null && !mimeTypes.contains(mime)) {
            mimeTypes.add(mime)
        }
    }

    @JvmStatic
    fun convertSuffixToMimeType(suffix: String, defaultMimeType: String?): String? {
        Logger2.verbose(
            "ATTMessagesSettings",
            "convertSuffixToMimeType. suffix: " + suffix + " defaultMimeType: " + (defaultMimeType ?: "null")
        )
        val suffixLower = suffix.lowercase(Locale.getDefault())
        val mimeTypeList = suffixToMimeTypes[suffixLower]
        // An unknown suffix returns null at once, without consulting defaultMimeType or the system
        // map.
        if (mimeTypeList == null) {
            Logger2.warn("ATTMessagesSettings", "mimeTypeList is null")
            return null
        }

        val totalMimeTypes = mimeTypeList.size
        Logger2.verbose("ATTMessagesSettings", "got $totalMimeTypes results")

        // A single candidate wins regardless of defaultMimeType: "png" returns "image/png" even
        // when the default is "image/jpeg".
        if (totalMimeTypes == 1) {
            val res = mimeTypeList[0]
            Logger2.verbose("ATTMessagesSettings", "return res: $res")
            return res
        }

        var mime: String? = defaultMimeType
        if (TextUtils.isEmpty(mime)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)
            Logger2.verbose("ATTMessagesSettings", "no defaultMimeType. get mime from system: $mime")
        }

        if (TextUtils.isEmpty(mime)) {
            Logger2.warn("ATTMessagesSettings", "mime is null")
            return null
        }

        for (i in 0..<totalMimeTypes) {
            if (mime!!.equals(mimeTypeList[i], ignoreCase = true)) {
                Logger2.verbose("ATTMessagesSettings", "return res: $mime")
                return mime
            }
        }
        Logger2.verbose("ATTMessagesSettings", "no match found for mime: $mime . return null")
        return null
    }

    fun getString(key: String, defaultValue: String?): String? {
        //SHAREDPREFERENCES
        return sharedPreferencesManager.getString(key, defaultValue)
    }

    /**
     * True only when FILTER_TYPE holds 1; an absent key reads as 0 and gives false.
     */
    val isFilterTypeSet: Boolean
        get() = getLongPreference(0L, "FILTER_TYPE") == 1L

    fun registerPreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        //SHAREDPREFERENCES
        sharedPreferencesManager.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * The value comes first and the key second, the reverse of getString.
     */
    fun putValue(value: Any?, key: String?) {
        //SHAREDPREFERENCES
        sharedPreferencesManager.saveValue(value, key)
    }

    fun saveMarkAsReadList(messageIds: ArrayList<Long?>?) {
        // Stored as JSON text, for example [3,7] for ids 3 and 7, under the key that
        // getMarkAsReadList reads.
        val ids = gson.toJson(messageIds)
        putValue(ids, "MARK_AS_READ_LIST")
    }

    fun unregisterPreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        //SHAREDPREFERENCES
        sharedPreferencesManager.unregisterOnSharedPreferenceChangeListener(listener)
    }

    fun removePreference(key: String?) {
        //SHAREDPREFERENCES
        sharedPreferencesManager.removeValue(key)
    }

    fun clearPreferences() {
        sharedPreferencesManager.clearPreferences()
    }

    fun hasPreference(key: String): Boolean {
        return sharedPreferencesManager.hasPreference(key)
    }

    fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferencesManager.getBoolean(key, defaultValue)
    }

    /**
     * The default comes before the key here, unlike getString and getBooleanPreference.
     */
    fun getLongPreference(defaultValue: Long, key: String?): Long {
        return sharedPreferencesManager.getLong(key, defaultValue)
    }

    /**
     * A missing key yields -1L.
     */
    fun getLongPreferenceOrDefault(key: String?): Long {
        //SHAREDPREFERENCES
        return getLongPreference(-1L, key)
    }

    fun getMarkAsReadList(): ArrayList<Long?> {
        val idsJson = getString("MARK_AS_READ_LIST", "")
        val list: ArrayList<Long?>? = gson.fromJson(idsJson, MarkAsReadListType().type)
        // A null parse result becomes a new empty list, so callers do not get null from this
        // method.
        return list ?: ArrayList<Long?>()
    }

    /**
     * Touching the object runs its initializers, which open the settings file and fill the MIME
     * tables; callers use this to have both ready before they read them.
     */
    @JvmStatic
    fun initialize() {
        Logger2.verbose("ATTMessagesSettings", "initialize: " + mimeToSuffix.size + " MIME types")
    }

    @JvmStatic
    fun getMetaswitchUri(): String? {
        // The stored server_url_metaswitch value, or "server.example", gets "/handset/" appended;
        // a stored value "abc" gives "abc/handset/".
        val defaultValue = getString("server_url_metaswitch", "server.example") + "/handset/"
        // A value saved under "Uri" replaces the derived address entirely.
        val ServerLocation = getString("Uri", defaultValue)
        Logger2.info("ATTMessagesSettings", "MS URI: $ServerLocation")
        return ServerLocation
    }

    /**
     * This block sits last in the object, so it runs after the property initializers and both
     * tables already exist when addMimeType is called.
     */
    init {
        addMimeType("mpeg", "video/mpeg")
        addMimeType("mpg", "video/mpeg")
        addMimeType("mpe", "video/mpeg")
        addMimeType("mov", "video/quicktime")
        addMimeType("qt", "video/quicktime")
        addMimeType("wmv", "video/x-wmv")
        // "wmv" collects two video types here and an audio type further down, so a lookup for it
        // needs a matching default or system guess.
        addMimeType("wmv", "video/x-ms-wmv")
        addMimeType("flv", "video/x-flv")
        addMimeType("mp4", "video/mp4")
        addMimeType("3gp", "video/3gpp")
        addMimeType("3gpp", "video/3gpp")
        addMimeType("3g2", "video/3gp")
        addMimeType("avi", "video/avi")
        addMimeType("ts", "video/mp2t")
        addMimeType("mkv", "video/x-matroska")
        addMimeType("webm", "video/webm")

        addMimeType("mmf", "application/vnd.smaf")

        addMimeType("mp3", "audio/x-mpeg")
        addMimeType("mp3", "audio/mpeg")
        addMimeType("m4a", "audio/x-m4a")
        addMimeType("wma", "audio/x-ms-wma")
        addMimeType("wmv", "audio/x-ms-wmv")
        addMimeType("wav", "audio/x-wav")
        addMimeType("wav", "audio/wav")
        addMimeType("au", "audio/basic")
        addMimeType("amr", "audio/amr")
        addMimeType("mp4", "audio/mp4")
        addMimeType("awb", "audio/amr-wb")
        addMimeType("mid", "audio/x-midi")
        addMimeType("xmf", "audio/xmf")
        addMimeType("mxmf", "audio/xmf")
        addMimeType("rtttl", "audio/x-rtttl")
        addMimeType("rtx", "application/octet-stream")
        addMimeType("ota", "audio/x-ota")
        addMimeType("imy", "audio/x-imelody")

        addMimeType("gif", "image/gif")
        addMimeType("png", "image/png")
        addMimeType("bmp", "image/bmp")
        addMimeType("bmp", "image/x-ms-bmp")
        addMimeType("jpg", "image/jpeg")
        addMimeType("jpe", "image/jpeg")
        addMimeType("jpeg", "image/jpeg")
        addMimeType("jpeg", "image/*")
        addMimeType("webp", "image/webp")

        addMimeType("txt", "text/plain")
        addMimeType("smil", "application/smil")
        addMimeType("vcf", "text/x-vcard")
        addMimeType("vcs", "text/x-vcalendar")
        // Both vcs and ics map to text/x-vcalendar, so that MIME type's suffix ends as "ics".
        addMimeType("ics", "text/x-vcalendar")

        // These two calls give mp4 its third and fourth candidates and move video/mpeg's suffix to
        // mp4.
        addMimeType("mp4", "video/mpeg")
        addMimeType("mp4", "video/*")

        // Suffixes with a leading dot are separate keys, so ".vcf" resolves to "text/x-vCard"
        // while "vcf" resolves to "text/x-vcard".
        addMimeType(".vcf", "text/x-vCard")
        addMimeType(".vcs", "text/x-vCalendar")
        addMimeType(".ics", "text/calendar")
    }
}
