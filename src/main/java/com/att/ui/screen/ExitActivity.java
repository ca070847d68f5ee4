package com.att.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity to exit the application; it finishes as soon as it is created.
 */
public class ExitActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set, and finishing in onCreate skips onStart and onResume.
		finish();
	}

	/**
	 * Leaves the app: ExitActivity replaces the whole task and finishes at once.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ExitActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		activity.startActivity(intent);
	}

}
