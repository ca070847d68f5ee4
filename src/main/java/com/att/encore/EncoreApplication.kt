/*
 * Base application class that sets up shared singletons at startup and exposes them through static
 * accessors. onCreate publishes the instance and context and binds UinboxService asynchronously
 * through the shared UinboxServiceConnection. It then creates the settings, login, contact and
 * message-store singletons and runs one-time upgrade migrations keyed on the stored version code.
 * Last, it fills the font table and registers screen and connectivity receivers. Code that needs
 * the service before binding completes gets null from getUinBoxService and can queue a callback in
 * pendingServiceCallbacks, which the connection drains.
 */
package com.att.encore

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import com.att.bl.managers.syncmanager.UinboxService
import com.att.bl.managers.syncmanager.UinboxServiceCallback
import com.att.bl.receivers.ConnectivityReceiver
import com.att.logger.Logger2
import com.att.uinbox.db.ContactResolver
import com.att.uinbox.db.MessageStore
import com.att.uinbox.metaswitch.ATTMessagesSettings
import com.att.uinbox.metaswitch.DefaultDeviceInfoSource
import com.att.uinbox.metaswitch.LoginController
import com.att.uinbox.metaswitch.MetaswitchSettings
import com.att.utils.AppConfig
import com.att.utils.DelayedTaskExecutor
import com.att.utils.FontBindingAdapter
import com.att.utils.ScreenStateBroadcastReceiver
import java.util.UUID
import java.util.Vector

/**
 * Subclasses implement the sign-out, reset, ready and service start/stop hooks and name the
 * service, receiver and activity classes; none of these hooks is called from the code here.
 */
abstract class EncoreApplication : Application() {
    @JvmField
    var enabled = true

    /**
     * The running login task, if any; the setup screen stays open only while one exists.
     */
    var loginTask: Any? = null

    var lock: Any? = null

    /**
     * The activity most recently passed to setCurrentActivity.
     */
    @JvmField
    var currentActivity: Activity? = null

    /**
     * Created with the number of available processors.
     */
    lateinit var taskExecutor: DelayedTaskExecutor

    /**
     * Final and only delegates to the platform, so subclasses cannot hook context attachment.
     */
    public final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    fun getCurrentActivity(): Activity? = currentActivity

    fun setCurrentActivity(currentActivity: Activity?) {
        Logger2.debugTagged(TAG, "setCurrentActivity: currentActivity = $currentActivity")
        // The qualified receiver is needed because the parameter shadows the property, and a bare
        // assignment would target the read-only parameter and fail to compile.
        this@EncoreApplication.currentActivity = currentActivity
    }

    abstract fun onSignOut()

    abstract fun onSessionReset()

    abstract fun onFolderReset()

    abstract fun onAppReady()

    abstract fun getServiceClass(): Class<*>

    abstract fun getReceiverClass(): Class<*>

    abstract fun getActivityClass(): Class<*>?

    abstract fun onServiceStart()

    abstract fun onServiceStop()

    override fun onCreate() {
        super.onCreate()

        // instance and appContext are published first because later steps in this method,
        // including bindService and getUniqueId, dereference appContext with !!.
        instance = this
        appContext = applicationContext
        taskExecutor = DelayedTaskExecutor(Runtime.getRuntime().availableProcessors())
        if (AppConfig.instance == null) {
            AppConfig.instance = AppConfig()
        }
        // Binding completes asynchronously, so uinboxService stays null until
        // UinboxServiceConnection receives the binder; BIND_AUTO_CREATE starts the service if it
        // is not already running.
        appContext!!.bindService(Intent(appContext, UinboxService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)

        Logger2.info("white", "com.att.encore.EncoreApplication.onCreate()")

        ATTMessagesSettings.createInstance(this)
        if (LoginController.instance == null) {
            LoginController.instance = LoginController()
        }
        ContactResolver.instance = ContactResolver(this)
        MessageStore.initialize(this)

        // A missing current_version preference reads as 0. If getPackageInfo throws, appVersion
        // stays 0, the comparison below is false, and every migration is skipped.
        val currentVersion = MetaswitchSettings.getLongPreference(0, "current_version")
        var appVersion = 0
        try {
            appVersion = appContext!!.packageManager.getPackageInfo(appContext!!.packageName, 0).versionCode
        } catch (e: Exception) {
            Logger2.errorTagged("ATTMessagesSettings", e)
        }

        val appNewVersion = appVersion.toLong()
        // Example: a stored 0 and an installed 1040 enter this block and take the sign-out branch,
        // since 0 < 319001305. The code then stores 1040 and also matches the 1038 rule below, so
        // signOut2 runs twice.
        if (appNewVersion > currentVersion) {
            Logger2.debugTagged(TAG, "onApplicationUpgrade() oldVersionCode = $currentVersion newVersionCode = $appNewVersion")
            val metaswitchSettings = MetaswitchSettings

            if (currentVersion < 319001305) {
                Logger2.debugTagged(TAG, "onApplicationUpgrade() signOut")
                LoginController.signOut2()
                metaswitchSettings.putValue(true, "isFirstRun")
                metaswitchSettings.clearPreferences()
            } else {
                metaswitchSettings.putValue(true, "turnCometOn")
            }

            // Written after the branch so the new version code is recorded on both paths and this
            // block does not run again for the same installed version.
            metaswitchSettings.putValue(appNewVersion, "current_version")

            val sp = getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
            var phoneNumber: String? = null
            if (sp != null) {
                phoneNumber = sp.getString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", null)
            }

            // Terms are marked accepted and provisioningStatus is set when a phone number exists
            // in the HALOC_SDK preferences file or acceptance was already recorded; the flag is
            // written as false only when both are absent.
            if (TextUtils.isEmpty(phoneNumber) && !metaswitchSettings.getBooleanPreference("IsTcAccepted", false)) {
                metaswitchSettings.putValue(false, "IsTcAccepted")
            } else {
                metaswitchSettings.putValue("1.0", "tcAcceptedInVersion")
                metaswitchSettings.putValue(true, "IsTcAccepted")
                metaswitchSettings.putValue(2L, "provisioningStatus")
            }
            // Presence flags are only ever set to true here; a store without messages of these
            // types leaves any earlier value untouched.
            if (MessageStore.instance!!.messagesTable
                            .hasMessagesOfTypes(intArrayOf(104))) {
                metaswitchSettings.putValue(true, "isCallLogExist")
            }
            if (MessageStore.instance!!.messagesTable
                            .hasMessagesOfTypes(intArrayOf(100,
                                           105))) {
                metaswitchSettings.putValue(true, "isVoiceMessagesExist")
            }

            // 2 phase auth: upgrading across version 1038 forces a logout
            if (appNewVersion >= 1038 && currentVersion < 1038) {
                Logger2.verbose(TAG, "2 phase auth: upgrading from " + currentVersion + " to " + appNewVersion
                                     + " commiting logout")
                metaswitchSettings.putValue(true, "isFirstRun")
                LoginController.signOut2()
            }
        }

        // The wake locks are created but never acquired.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Flashlight")
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EncoreApplication")

        val settings = MetaswitchSettings
        // The flag is set before the thread starts, so attachment deletion runs only while the
        // preference is unset. The deletion runs on its own thread so file I/O does not block
        // onCreate.
        if (!settings.getBooleanPreference("isNeedToDeleteFolders", false)) {
            settings.putValue(true, "isNeedToDeleteFolders")
            val deleteThread = FolderDeleteThread()
            deleteThread.start()
        }

        // Called for its side effect of persisting the device ID early; the return value is
        // discarded.
        getUniqueId()
        FontBindingAdapter.assets = applicationContext.applicationContext.assets

        // Integer keys 0 to 21 map to asset font file names; the asset manager is assigned just
        // above so that these names can be loaded from it.
        val fontNames = FontBindingAdapter.fontNames
        fontNames.put(0, "ClvATT_Light.otf")
        fontNames.put(1, "ClvATT_Light_Ital.otf")
        fontNames.put(2, "ClvATT_Book.otf")
        fontNames.put(3, "ClvATT_Book_Ital.otf")
        fontNames.put(4, "ClvATT_Bold.otf")
        fontNames.put(5, "ClvATT_Bold_Ital.otf")

        fontNames.put(6, "OmnesATT-Light.otf")
        fontNames.put(7, "OmnesATT-LightItalic.otf")
        fontNames.put(8, "OmnesATT-Medium.otf")
        fontNames.put(9, "OmnesATT-MediumItalic.otf")
        fontNames.put(10, "OmnesATT-Regular.otf")
        fontNames.put(11, "OmnesATT-RegularItalic.otf")

        fontNames.put(12, "Roboto-Medium.ttf")
        fontNames.put(13, "Roboto-Regular.ttf")
        fontNames.put(14, "Roboto-Italic.ttf")
        fontNames.put(15, "Roboto-Bold.ttf")
        fontNames.put(16, "Roboto-Light.ttf")
        fontNames.put(17, "Roboto-LightItalic.ttf")

        fontNames.put(18, "RadioATT-Regular.otf")

        fontNames.put(19, "ATTAleckSans_W_Rg.ttf")
        fontNames.put(20, "ATTAleckSans_W_Bd.ttf")
        fontNames.put(21, "ATTAleckSans_W_Md.ttf")

        // Both receivers are registered on the application, so they stay active for the life of
        // the process rather than any single activity.
        val screenStateFilter = IntentFilter(Intent.ACTION_SCREEN_ON)
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF)

        registerReceiver(ScreenStateBroadcastReceiver(), screenStateFilter)

        val conFilter = IntentFilter()
        conFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(ConnectivityReceiver(), conFilter)
    }

    /**
     * Final, so subclasses cannot override it; the platform does not call onTerminate on
     * production devices.
     */
    final override fun onTerminate() {
        super.onTerminate()

        Logger2.info(TAG, "onTerminate")
    }

    companion object {
        private val TAG = "EncoreApplication"

        @JvmField var instance: EncoreApplication? = null
        @JvmField var appContext: Context? = null
        @JvmField var uinboxService: UinboxService? = null
        /**
         * Vector's methods are synchronized, so a single add or removeAt cannot interleave with
         * another call on the same list.
         */
        @JvmField val pendingServiceCallbacks = Vector<UinboxServiceCallback>()
        /**
         * A single shared connection object, passed to bindService in onCreate.
         */
        @JvmField var serviceConnection = UinboxServiceConnection()
        private val sUniqueIdKey = "uniqueID"

        /**
         * Set by the platform activities as they come to the foreground and go to the background.
         */
        private var appInForegroundFlag = false

        /**
         * Both instance accessors and both context accessors throw NullPointerException if called
         * before onCreate has run.
         */
        @JvmStatic
        fun getInstance(): EncoreApplication = instance!!

        @JvmStatic
        fun getApplicationInstance(): EncoreApplication = instance!!

        @JvmStatic
        fun getContext(): Context = appContext!!

        @JvmStatic
        fun getAppContext(): Context = appContext!!

        @JvmStatic
        fun getUinBoxService(): UinboxService? = uinboxService

        @JvmStatic
        fun isAppInForegroundFlag(): Boolean = appInForegroundFlag

        @JvmStatic
        fun setIsAppInForegroundFlag(isAppInForeground: Boolean) {
            appInForegroundFlag = isAppInForeground
        }

        /**
         * Whether the first foreground process is this app's package.
         */
        @JvmStatic
        val isAppInForeground: Boolean
            get() {
                val am = appContext!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // A null process list yields false.
                val runningProcesses = am.runningAppProcesses ?: return false
                var forgroundAppPackageName = ""
                // Only the first process with foreground importance is considered, and its process
                // name is compared, so a process named com.example:remote does not match package
                // com.example. If no process is foreground, the empty name never matches.
                for (process in runningProcesses) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        forgroundAppPackageName = process.processName
                        break
                    }
                }
                val currentPackageName = appContext!!.packageName
                Logger2.debugTagged(TAG, "forgroundAppPackageName = $forgroundAppPackageName\nOurPackageName = $currentPackageName")
                return forgroundAppPackageName == currentPackageName
            }

        @JvmStatic
        fun getUniqueId(): String? {
            val settings = MetaswitchSettings
            // The ID is cached in settings. The first call reads ANDROID_ID, falls back to a
            // random UUID when that is null or empty, and stores the result, so later calls return
            // the same string while the preference remains.
            var uniqueId = settings.getString(sUniqueIdKey, null)
            if (uniqueId == null) {
                DefaultDeviceInfoSource()
                uniqueId = Settings.Secure.getString(appContext!!.contentResolver, Settings.Secure.ANDROID_ID)
                if (uniqueId == null || uniqueId == "")
                    uniqueId = UUID.randomUUID().toString()
                settings.putValue(uniqueId, sUniqueIdKey)
            }
            Logger2.debugTagged(TAG, sUniqueIdKey + " = " + uniqueId)
            return uniqueId
        }
    }

}
