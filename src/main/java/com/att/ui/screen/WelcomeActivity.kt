/*
 * Gates sign-in for the HALOC SDK: every onResume asks LoginViewModel for a connectivity check,
 * and the answer drives handleConnectionCheck. That handler shows a dialog that closes the
 * activity, shows WelcomeFragment when no access token is stored, accepts a PAT token still within
 * its saved validity, or asks for a new one. Login outcomes reach handleFinishActivity, which
 * writes flags to HALOC_SDK_SHARED_PREFERENCES, sets RESULT_OK and finishes on success, or shows
 * WelcomeFragment again on failure. The companion bridges feed the same two handlers, and onCreate
 * registers the observers before the first resume.
 */
package com.att.ui.screen

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.icu.text.SimpleDateFormat
import android.icu.util.Calendar
import android.os.Bundle
import android.text.TextUtils
import com.att.android.tablet.attmessages.R
import com.att.bl.managers.RetryManager
import com.att.bl.viewmodels.LoginViewModel
import com.att.encore.EncoreApplication
import com.att.encore.platform.EncorePlatformActivity
import com.att.logger.Logger2
import com.att.uinbox.metaswitch.MetaswitchSettings
import com.att.utils.FcmUtils
import java.text.ParseException

class WelcomeActivity : EncorePlatformActivity() {
    /**
     * Created in onCreate; onResume and both LiveData handlers use it, and the activity lifecycle
     * runs onCreate before any of them.
     */
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Assigned only where a WelcomeFragment is shown, in handleConnectionCheck or
     * handleFinishActivity; openHalocSdkLoginScreen removes it, so it must not be called before
     * one of those has run, or the lateinit access throws.
     */
    private lateinit var welcomeFragment: WelcomeFragment

    companion object {
        private const val TAG = "WelcomeActivity"

        /**
         * Bridge for CallbackDispatcher, which delivers the login result to the activity.
         */
        @JvmStatic
        fun onPatTokenChecked(activity: WelcomeActivity, isPatTokenAvailable: Boolean) {
            activity.handleFinishActivity(isPatTokenAvailable)
        }

        /**
         * Bridge for ThreadCursorObserver, which delivers the connection check to the activity.
         */
        @JvmStatic
        fun onFlagChanged(activity: WelcomeActivity, isConnectionAvailable: Boolean) {
            activity.handleConnectionCheck(isConnectionAvailable)
        }
    }

    /**
     * Handles the result of the connection check.
     * @param isConnectionAvailable indicates whether the internet connectivity is available
     */
    private fun handleConnectionCheck(isConnectionAvailable: Boolean) {
        Logger2.debugTagged(TAG, "${isConnectionAvailable} handleConnectionCheck : isConnectionAvailable ")
        if (isConnectionAvailable) {
            // An empty stored access token is turned into null below, so an empty token and a
            // missing one both lead to the welcome screen branch.
            val halocSdkSharedPreferences: SharedPreferences? =
                getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", MODE_PRIVATE)
            var accessToken = halocSdkSharedPreferences?.getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", null)
            accessToken = if (TextUtils.isEmpty(accessToken)) {
                null
            } else {
                accessToken
            }
            Logger2.debugTagged(TAG, "${accessToken != null} handleConnectionCheck : hasAccessToken ")
            if (accessToken != null) {
                // A stale token triggers a request for a new one. The outcome arrives through
                // loggedIn and is handled by handleFinishActivity.
                if (isPatTokenValid()) {
                    // Marks the cached PAT token as verified, the same flag a fresh successful
                    // login writes in handleFinishActivity.
                    val halocSdkSharedPreferences: SharedPreferences? = getSharedPreferences(
                        "HALOC_SDK_SHARED_PREFERENCES", MODE_PRIVATE
                    )
                    if (halocSdkSharedPreferences != null) {
                        val editor = halocSdkSharedPreferences.edit()
                        editor.putBoolean(
                            "HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN_VERIFIED",
                            true
                        )
                        editor.commit()
                    }
                    // FCM is started only on this cached-token path; handleFinishActivity does not
                    // start it.
                    FcmUtils.startFcmServiceIfNotRunning(this)
                    // Reuses the success path, which writes the flags, sets RESULT_OK and
                    // finishes, unless a retry is pending.
                    handleFinishActivity(true)
                } else {
                    loginViewModel.notifyGetNewPatToken()
                }
            } else {
                // replace removes any fragment already in welcome_frame, so repeated resumes
                // without a token leave a single welcome fragment.
                welcomeFragment = WelcomeFragment()
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.welcome_frame, welcomeFragment, "welcomeFragment").commit()
            }
        } else {
            // Without connectivity the user can only acknowledge; the primary OK button finishes
            // the activity, while both secondary callbacks only log.
            val dialog = AlertDialog2(
                this,
                R.string.no_internet_title,
                R.string.login_err_message_no_connection,
                0,
                R.string.ok,
                0,
                object :
                    AlertDialogListener {
                    override fun onSecondary2Clicked() {
                        Logger2.debugTagged(TAG, "==handleSecondary2Button clicked ")
                    }

                    override fun onSecondary1Clicked(checked: Boolean) {
                        Logger2.debugTagged(TAG, "==handleSecondary1Button clicked ")
                    }

                    override fun onPrimaryClicked() {
                        Logger2.debugTagged(TAG, "==handlePrimaryButton clicked ")
                        finish()
                    }
                })
            dialog.show()
        }
    }

    /**
     * Handles the login result: finishes on success, otherwise shows the welcome screen again.
     * @param isPatTokenAvailable indicates whether the PAT token is available or not.
     */
    private fun handleFinishActivity(isPatTokenAvailable: Boolean) {
        Logger2.debugTagged(TAG, "${isPatTokenAvailable} handleFinishActivity : isPatTokenAvailable ")
        // While RetryManager reports a pending retry, this result is dropped entirely: no flags
        // are written, no fragment is shown and the activity stays open.
        val isRetrying = RetryManager.getInstance().isRetryPending()
        Logger2.debugTagged(TAG, "${isRetrying}handleFinishActivity: isRetrying=")
        if (isRetrying)
            return
        // Order matters here: the verified flag is written, RESULT_OK is set and the first-sign-in
        // flag is written, all before finish, because a result set after finish would not reach
        // the caller.
        if (isPatTokenAvailable) {
            val halocSdkSharedPreferences: SharedPreferences? = getSharedPreferences(
                "HALOC_SDK_SHARED_PREFERENCES", MODE_PRIVATE
            )
            if (halocSdkSharedPreferences != null) {
                val editor = halocSdkSharedPreferences.edit()
                editor.putBoolean(
                    "HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN_VERIFIED",
                    true
                )
                editor.commit()
            }
            sendLoginSuccessIntent()
            val halocSdkSharedPreferences1: SharedPreferences? = getSharedPreferences(
                "HALOC_SDK_SHARED_PREFERENCES", MODE_PRIVATE
            )
            if (halocSdkSharedPreferences1 != null) {
                val editor = halocSdkSharedPreferences1.edit()
                editor.putBoolean(
                    "HALOC_SDK_SHARED_PREFERENCES_USER_FIRST_TIME_SIGN_IN",
                    true
                )
                // commit writes synchronously, so both flags are stored before finish runs.
                editor.commit()
            }
            finish()
        } else {
            // On failure a fresh WelcomeFragment is created with OPEN_MORE_INFO_POPUP set to true
            // in its arguments.
            welcomeFragment = WelcomeFragment()
            val bundle = Bundle()
            bundle.putBoolean("OPEN_MORE_INFO_POPUP", true)
            welcomeFragment.arguments = bundle
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // This uses add, not replace, so any fragment already in welcome_frame stays beneath
            // the new one.
            transaction.add(R.id.welcome_frame, welcomeFragment, "welcomeFragment").commit()
        }
    }

    /**
     * Checks whether the saved PAT token is still within its validity period.
     */
    private fun isPatTokenValid(): Boolean {
        val halocSdkSharedPreferences: SharedPreferences? =
            getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", MODE_PRIVATE)
        var patToken = halocSdkSharedPreferences?.getString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", null)
        patToken = if (TextUtils.isEmpty(patToken)) {
            null
        } else {
            patToken
        }
        Logger2.debugTagged(TAG, "${patToken != null} isPatTokenValid : hasPatToken ")
        // No token, or an empty one, counts as invalid without reading the saved date.
        if (patToken == null) return false
        try {
            val halocSdkSharedPreferences1: SharedPreferences? =
                getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", MODE_PRIVATE)
            var lastPatTokenDate = halocSdkSharedPreferences1?.getString(
                "HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN_DATE", null
            )
            lastPatTokenDate = if (TextUtils.isEmpty(lastPatTokenDate)) {
                null
            } else {
                lastPatTokenDate
            }
            Logger2.debugTagged(TAG, "${lastPatTokenDate} isPatTokenValid : lastPatTokenDate ")
            // Stored as "<validity in millis>|<save date>"
            val lastPatTokenSplitDate = lastPatTokenDate?.split("|")
            val timeInMillisecond = lastPatTokenSplitDate?.get(0)
            val oldDate = lastPatTokenSplitDate?.get(1)
            Logger2.debugTagged(
                TAG, "${timeInMillisecond} isPatTokenValid : timeInMillisecond "
            )
            Logger2.debugTagged(TAG, "${oldDate} isPatTokenValid : oldDate ")
            // The saved date must match this exact pattern, parsed with the default locale and
            // time zone; it has no seconds, so the saved time is cut to the minute and the elapsed
            // time can come out up to a minute longer.
            val dateFormat = SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a")
            val lastPatTokenSavedDate = dateFormat.parse(oldDate!!)
            Logger2.debugTagged(
                TAG, "${lastPatTokenSavedDate} isPatTokenValid : oldDate "
            )
            val currentDate: Calendar = Calendar.getInstance()
            Logger2.debugTagged(
                TAG, " isPatTokenValid : currentDate.time ${currentDate.time}.time "
            )
            Logger2.debugTagged(
                TAG, " isPatTokenValid : lastPatTokenSavedDate.time ${lastPatTokenSavedDate}.time "
            )
            // The difference is in milliseconds despite the name: saved 1,800,000 ms ago with a
            // stored validity of 3,600,000 gives 1,800,000 < 3,600,000, so the token is valid; at
            // 3,600,000 or more it is not.
            val days = currentDate.time.time - lastPatTokenSavedDate.time
            Logger2.debugTagged(TAG, " isPatTokenValid : days $days ")
            if (timeInMillisecond !=null && days < timeInMillisecond.toLong()) return true
        } catch (e: ParseException) {
            Logger2.errorTagged(TAG, e)
        }
        return false
    }

    /**
     * Observes the view model's LiveData to receive the updates.
     */
    private fun observer() {

        // Each answer re-runs the whole token decision, and onResume requests one every time, so
        // returning to the activity can show the welcome fragment or the dialog again.
        loginViewModel.internetConnectionValid.observe(this) {
            handleConnectionCheck(it)
        }
        // Token refreshes and HALOC SDK logins both report here; observing with the activity as
        // owner delivers values only while it is at least started.
        loginViewModel.loggedIn.observe(this) {
            handleFinishActivity(it)
        }
    }

    private fun sendLoginSuccessIntent() {
        Logger2.debugTagged(TAG, " sendLoginSuccessIntent: ")
        // Clears both sign-out flags in MetaswitchSettings and sets RESULT_OK with an empty
        // intent; handleFinishActivity calls finish afterwards.
        val intent = Intent()
        MetaswitchSettings.putValue(false, "IsSignOut")
        MetaswitchSettings.putValue(false, "IsSignOutByUser")
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val halocSdkSharedPreferences: SharedPreferences? =
            getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", MODE_PRIVATE)
        if (halocSdkSharedPreferences != null) {
            val editor = halocSdkSharedPreferences.edit()
            // IS_FROM_BACK_CLICK is stored with a synchronous commit before finish, marking that
            // the user left by pressing back.
            editor.putBoolean("IS_FROM_BACK_CLICK", true)
            editor.commit()
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.debugTagged(TAG, " onCreate :")
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        setContentView(R.layout.signin_activity)
        // The application-wide current activity points here from creation until the next onPause
        // clears it.
        EncoreApplication.getInstance().currentActivity = this
        // ViewModelProvider scoped to this activity returns the same LoginViewModel across
        // configuration changes.
        loginViewModel = androidx.lifecycle.ViewModelProvider(this)[LoginViewModel::class.java]
        // Observers are registered before onResume sends the first connectivity request, so its
        // answer reaches handleConnectionCheck.
        observer()
    }

    override fun onPause() {
        super.onPause()
        EncoreApplication.getInstance().currentActivity = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. The answer comes back through internetConnectionValid and
        // drives handleConnectionCheck.
        loginViewModel.notifyInternetConnectionCheck()
    }

    /**
     * Removes the welcome screen and starts the HALOC SDK login.
     */
    fun openHalocSdkLoginScreen() {
        Logger2.debugTagged(TAG, " openHalocSdkLoginScreen: ",)
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // commit is asynchronous, so the removal may be applied after the login request below has
        // started.
        transaction.remove(welcomeFragment).commit()

        // The login outcome comes back through loggedIn into handleFinishActivity.
        loginViewModel.notifyLoginWithHalocSdk(this)
    }
}
