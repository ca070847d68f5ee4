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
		actionBar.r(17);
	    actionBar.s();
		ViewDataBinding actionBarTitle = DataBindingUtil.c(getLayoutInflater(), R.layout.activity_title, null);
		actionBar.setCustomView(actionBarTitle.getRoot());
		
		// The shared title layout carries a cancel button; settings screens hide it.
		View cancelView = actionBarTitle.getRoot().findViewById(R.id.CancelButton);
		cancelView.setVisibility(View.GONE);
	}
}
