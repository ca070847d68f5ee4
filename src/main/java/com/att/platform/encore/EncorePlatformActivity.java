package com.att.platform.encore;

import android.app.Activity;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.att.android.tablet.attmessages.EncorePlatformApplication;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.encore.EncoreApplication;
import com.att.managers.ConnectionManager;
import com.att.managers.EncoreAlarmManager;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

/**
 * An {@link Activity} that takes care of comet (session) states - open when the app comes to the
 * foreground, close when the last started activity stops.
 */
public class EncorePlatformActivity extends Activity {
	/**
	 * Count of started activities of this class and all subclasses. onStart adds one and onStop
	 * subtracts one. Switching screens runs the next onStart before the previous onStop, so the
	 * count never reaches zero.
	 */
	public static int FOREGROUND_ACTIVITIES = 0; 
	/**
	 * Makes the foreground work in onStart run once per visit, not once per started activity.
	 */
	public static boolean PREV_WAS_IN_FOREGROUND = false;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume because the user can toggle accessibility while the app is in the
		// background.
		AccessibilityUtils.setIsAccessibilityActivated(((AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled());
	}

	/**
	 * Override this method in case you want to define a special "Not Logged In" activity.
	 * 
	 * @return Returns the {@link Class} to redirect to if user is not logged in
	 */
	protected Class<?> getNotLoggedInScreen() {
		return com.att.ui.screen.WelcomeActivity.class;
	}

	@Override
	protected void onStart() {
		super.onStart();

		FOREGROUND_ACTIVITIES++;
		if(FOREGROUND_ACTIVITIES > 0 && !PREV_WAS_IN_FOREGROUND) {
			PREV_WAS_IN_FOREGROUND = true;
			ConnectionManager.requestOpenComet();
			EncoreAlarmManager.onEncoreActivityStart(this);
			EncorePlatformApplication.setIsAppInForegroundFlag(true);			
		}		
	}

	@Override
	protected void onStop() {
		super.onStop();

		FOREGROUND_ACTIVITIES--;

		if(FOREGROUND_ACTIVITIES == 0) {
			PREV_WAS_IN_FOREGROUND = false;
			EncoreApplication.setIsAppInForegroundFlag(false);
			ConnectionManager.requestCloseComet();
			EncoreAlarmManager.onEncoreActivityStop(this);
			// Records when the last activity stopped, in milliseconds.
			ATTMessagesSettings.getInstance().saveInSettings("lsst", System.currentTimeMillis(), true);			
		}
	}

	/**
	 * 
	 * @return the current number of started encore activities.
	 * NOTE that this call should be used JUST for determining application "state" and should not be used for deciding platform logic,
	 * since it's an unsynchronized static counter field.
	 */
	public static int getActiveCounter() {
		return FOREGROUND_ACTIVITIES;
	}

}
