/*
 * Decides when the end-of-life message should be shown, based on a TokenNotification read from the
 * "tokenNotification" setting. A notification is kept only when it is EOL and has all mandatory
 * parameters. Whether to show it depends on its interval type, checked against persisted flags:
 * shown ever, shown since app start, last shown time and last pause time. messageHadShown updates
 * these flags. onPause and onResume manage a main-thread timer for FixedPeriod and a pause-length
 * check for EverytimeAppInForeground. notifyEolArrived broadcasts an intent that makes every live
 * instance reload from settings and call its update listener. init clears the since-start flag
 * once per app start.
 */
package com.att.eol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

/**
 * Holds end of life notification state and display logic
 */
public class EolManager {
    private static final String LOG_TAG = EolManager.class.getSimpleName();

    private static final String EOL_INTENT_NAME = "EOL_INTENT_NAME";
    /**
     * Written only in EverytimeAppInForeground mode when the app pauses, and read back and removed
     * on resume.
     */
    private static final String KEY_PAUSE_TIME = "KEY_PAUSE_TIME";
    /**
     * Cleared by init, so the EverytimeAppStarts mode shows the message again after each fresh
     * start.
     */
    private static final String KEY_MESSAGE_SHOWN_SINCE_APP_STARTED = "KEY_MESSAGE_SHOWN_SINCE_APP_STARTED";
    private static final String KEY_MESSAGE_SHOWN = "KEY_MESSAGE_SHOWN";
    private static final String KEY_MESSAGE_SHOWN_TIME = "KEY_MESSAGE_SHOWN_TIME";

    /**
     * One static intent is shared by all broadcasts; the receivers listen for its action.
     */
    private static Intent msEolIntent = new Intent(EOL_INTENT_NAME);
    /**
     * Bound to the main looper, so the FixedPeriod listener callback runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TokenNotification mEolNotification;
    /**
     * Cached show decision for OneTimeOnly, EverytimeAppStarts and EverytimeAppInForeground.
     * FixedPeriod ignores it and recomputes from elapsed time in shouldShowMessage.
     */
    private boolean mShouldShowMessage;
    private FixedPeriodListener mFixedPeriodListener;
    private OnEolUpdatedListener mOnEolUpdatedListener;

    /**
     * The receiver is registered before the first load, so each instance starts with any
     * notification already in settings and follows later broadcasts.
     */
    public EolManager() {
        registerReceiver();
        loadEolNotificationFromPersistence();
    }

    /**
     * clears the KEY_MESSAGE_SHOWN_SINCE_APP_STARTED flag
     */
    public static void init() {
        Log.d(LOG_TAG, "init()");
        ATTMessagesSettings.getInstance().clearFromSetting(KEY_MESSAGE_SHOWN_SINCE_APP_STARTED);
    }

    private void registerReceiver() {
        // Each instance registers its own receiver on the application context, so every instance
        // alive when notifyEolArrived fires reloads its notification.
        EncoreApplication.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(LOG_TAG, "EOL broadcast arrived");
                loadEolNotificationFromPersistence();
                if (mOnEolUpdatedListener != null) {
                    mOnEolUpdatedListener.onEolUpdated();
                }
            }
        }, new IntentFilter(EOL_INTENT_NAME));
    }

    /**
     * When the stored value is missing, is not EOL, or lacks mandatory parameters, nothing is
     * assigned, and any notification loaded earlier stays in place.
     */
    private void loadEolNotificationFromPersistence() {
        Log.d(LOG_TAG, "loadEolNotificationFromPersistence()");
        String eolString = ATTMessagesSettings.getInstance().getStringFromSettings("tokenNotification", null);
        if (!TextUtils.isEmpty(eolString)) {
            TokenNotification tokenNotification = new Gson().fromJson(eolString, TokenNotification.class);
            if (!tokenNotification.isEol()) {
                Log.d(LOG_TAG, "loadEolNotificationFromPersistence(), notification not EOL");
            } else if (tokenNotification.isMandatoryParametersMissing()) {
                Log.e(LOG_TAG, "loadEolNotificationFromPersistence(), missing mandatory parameters");
            } else {
                setEolNotification(tokenNotification);
            }
        } else {
            Log.d(LOG_TAG, "loadEolNotificationFromPersistence(), notification not found in persistance");
        }
    }

    /**
     * Returns true in FixedPeriod mode if the message has never been shown, or if more than the
     * interval has passed since it was last shown. For example, with a 24-hour interval and a last
     * display 30 hours ago, 30h > 24h gives true.
     */
    private boolean isFixedPeriodExpired() {
        boolean isFixedPeriodExpired = false;
        if (mEolNotification == null) {
            Log.d(LOG_TAG, "isFixedPeriodExpired(), notification is null");
        } else if (mEolNotification.getMessageIntervalType() != TokenNotification.MessageInterval.FixedPeriod) {
            Log.d(LOG_TAG, "isFixedPeriodExpired(), not in " + TokenNotification.MessageInterval.FixedPeriod + " mode");
        } else if (!ATTMessagesSettings.getInstance().getBooleanFromSettings(KEY_MESSAGE_SHOWN, false)) {
            Log.d(LOG_TAG, "isFixedPeriodExpired(), first time, show message");
            isFixedPeriodExpired = true;
        } else {
            long now = System.currentTimeMillis();
            long intervalTime = TimeUnit.HOURS.toMillis(mEolNotification.getMessageIntervalTime());
            // If no shown time was stored, the default is now, so the elapsed time is 0 and the
            // period counts as not expired.
            long shownTime = ATTMessagesSettings.getInstance().getLongFromSettings(KEY_MESSAGE_SHOWN_TIME, now);
            isFixedPeriodExpired = now - shownTime > intervalTime;
            Log.d(LOG_TAG, "isFixedPeriodExpired(), " + isFixedPeriodExpired);
        }

        return isFixedPeriodExpired;
    }

    private void setEolNotification(TokenNotification eolNotification) {
        Log.d(LOG_TAG, "setEolNotification(), interval type = " + eolNotification.getMessageIntervalType());
        mEolNotification = eolNotification;
        // OneTimeOnly shows until the first recorded display; EverytimeAppStarts shows until a
        // display is recorded since the last init; EverytimeAppInForeground always starts out
        // showing.
        switch (mEolNotification.getMessageIntervalType()) {
            case OneTimeOnly:
                boolean isOneTimeShown = ATTMessagesSettings.getInstance().getBooleanFromSettings(KEY_MESSAGE_SHOWN, false);
                setShouldShowMessage(!isOneTimeShown);
                break;

            case FixedPeriod:
                setShouldShowMessage(isFixedPeriodExpired());
                break;

            case EverytimeAppStarts:
                boolean isAppStartedSinceLastShown = ATTMessagesSettings.getInstance().getBooleanFromSettings(KEY_MESSAGE_SHOWN_SINCE_APP_STARTED, false);
                setShouldShowMessage(!isAppStartedSinceLastShown);
                break;

            case EverytimeAppInForeground:
                setShouldShowMessage(true);
                break;

            default: // do nothing
        }
        Log.d(LOG_TAG, "setEolNotification(), init should show message = " + mShouldShowMessage);
    }

    @Nullable
    TokenNotification getEolNotification() {
        return mEolNotification;
    }

    /**
     * FixedPeriod is recomputed on every call because expiry depends on the current time; the
     * other types return the cached flag.
     */
    public boolean shouldShowMessage() {
        Log.d(LOG_TAG, "shouldShowMessage()");
        boolean shouldShow = false;
        if (mEolNotification == null) {
            Log.d(LOG_TAG, "shouldShowMessage(), notification is null");
        } else if (mEolNotification.getMessageIntervalType() == TokenNotification.MessageInterval.FixedPeriod) {
            shouldShow = isFixedPeriodExpired();
        } else {
            Log.d(LOG_TAG, "shouldShowMessage(), " + mShouldShowMessage);
            shouldShow = mShouldShowMessage;
        }

        return shouldShow;
    }

    /**
     * Records a display by clearing the cached flag and persisting all three shown markers, which
     * OneTimeOnly, EverytimeAppStarts and FixedPeriod each read.
     */
    public void messageHadShown() {
        Log.d(LOG_TAG, "messageHadShown()");
        setShouldShowMessage(false);
        ATTMessagesSettings.getInstance().saveInSettings(KEY_MESSAGE_SHOWN, true, true);
        ATTMessagesSettings.getInstance().saveInSettings(KEY_MESSAGE_SHOWN_SINCE_APP_STARTED, true, true);
        ATTMessagesSettings.getInstance().saveInSettings(KEY_MESSAGE_SHOWN_TIME, System.currentTimeMillis(), true);
    }

    /**
     * Cancels any pending FixedPeriod callback and drops both listeners, so callers must set them
     * again after each resume.
     */
    public void onPause() {
        Log.d(LOG_TAG, "onPause()");
        mHandler.removeCallbacksAndMessages(null);
        setFixedPeriodListener(null);
        setOnEolUpdatedListener(null);
        if (mEolNotification == null) {
            Log.d(LOG_TAG, "onPause(), notification is null");
        } else if (mEolNotification.getMessageIntervalType() == TokenNotification.MessageInterval.EverytimeAppInForeground) {
            ATTMessagesSettings.getInstance().saveInSettings(KEY_PAUSE_TIME, System.currentTimeMillis(), true);
        }
    }

    public void onResume() {
        Log.d(LOG_TAG, "onResume()");
        if (mEolNotification == null) {
            Log.d(LOG_TAG, "onResume(), notification is null");
        } else if (mEolNotification.getMessageIntervalType() == TokenNotification.MessageInterval.FixedPeriod) {
            long now = System.currentTimeMillis();
            long intervalTime = TimeUnit.HOURS.toMillis(mEolNotification.getMessageIntervalTime());
            long shownTime = ATTMessagesSettings.getInstance().getLongFromSettings(KEY_MESSAGE_SHOWN_TIME, now);
            // This is the time left until expiry. For example, with a 24-hour interval shown 10
            // hours ago, the callback is scheduled in 14 hours. If the period has already expired,
            // for example shown 30 hours ago, the delay is a full 24 hours; in that case
            // shouldShowMessage already reports true.
            long resumePeriod = intervalTime - (now - shownTime);
            boolean shouldTriggerNow = now - shownTime > intervalTime;
            long triggerTimeFromNow = shouldTriggerNow ? intervalTime : resumePeriod;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFixedPeriodListener != null) {
                        mFixedPeriodListener.onFixedPeriodExpired();
                    }
                }
            }, triggerTimeFromNow);
        } else if (mEolNotification.getMessageIntervalType() == TokenNotification.MessageInterval.EverytimeAppInForeground && isMessageEverShown()) {
            long now = System.currentTimeMillis();
            long pauseTime = ATTMessagesSettings.getInstance().getLongFromSettings(KEY_PAUSE_TIME, now);
            // Shows again only if the app stayed paused for more than one second. A missing pause
            // time defaults to now, which gives 0 ms and false.
            setShouldShowMessage(now - pauseTime > 1000);
            ATTMessagesSettings.getInstance().clearFromSetting(KEY_PAUSE_TIME);
        }
    }

    public void setShouldShowMessage(boolean shouldShowMessage) {
        mShouldShowMessage = shouldShowMessage;
    }

    public void setFixedPeriodListener(FixedPeriodListener fixedPeriodListener) {
        mFixedPeriodListener = fixedPeriodListener;
    }

    public void setOnEolUpdatedListener(OnEolUpdatedListener onEolUpdatedListener) {
        mOnEolUpdatedListener = onEolUpdatedListener;
    }

    public boolean isAfterEol() {
        return mEolNotification != null && mEolNotification.isAfterEol();
    }

    public boolean isMessageEverShown() {
        return ATTMessagesSettings.getInstance().getBooleanFromSettings(KEY_MESSAGE_SHOWN, false);
    }

    /**
     * clears the persisted EOL state and notifications
     */
    public static void clear() {
        ATTMessagesSettings.getInstance().clearFromSetting(KEY_PAUSE_TIME);
        ATTMessagesSettings.getInstance().clearFromSetting(KEY_MESSAGE_SHOWN_SINCE_APP_STARTED);
        ATTMessagesSettings.getInstance().clearFromSetting(KEY_MESSAGE_SHOWN);
        ATTMessagesSettings.getInstance().clearFromSetting(KEY_MESSAGE_SHOWN_TIME);
        ATTMessagesSettings.getInstance().clearFromSetting("tokenNotification");
        ATTMessagesSettings.getInstance().clearFromSetting("engineeringTokenNotification");
    }

    /**
     * notifies all managers waiting for EOL event
     */
    public static void notifyEolArrived() {
        // Every EolManager registered through registerReceiver reloads from settings when this
        // broadcast arrives.
        Log.d(LOG_TAG, "notifyEolArrived()");
        EncoreApplication.getContext().sendBroadcast(msEolIntent);
    }

    public interface FixedPeriodListener {
        void onFixedPeriodExpired();
    }

    public interface OnEolUpdatedListener {
        void onEolUpdated();
    }
}
