/*
 * Base for settings screens that puts the shared activity_title layout in the action bar, as
 * InternalWebView does, but hides its cancel button. Subclasses call this onCreate first and set
 * their own content view afterwards.
 */
package com.att.ui.screen;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.encore.platform.EncorePlatformActivity;

public class SettingsBase extends EncorePlatformActivity {

	public static final String TAG = "SettingsBase";


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// enable custom title bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
	    actionBar.show();
		ViewDataBinding actionBarTitle = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_title, null, false);
		actionBar.setCustomView(actionBarTitle.getRoot());
		
		// Looked up in the inflated title view, not in the activity content.
		View cancelView = actionBarTitle.getRoot().findViewById(R.id.CancelButton);
		cancelView.setVisibility(View.GONE);
	}
}
