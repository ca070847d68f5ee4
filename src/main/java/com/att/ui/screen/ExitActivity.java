package com.att.ui.screen;

import android.app.Activity;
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

}
