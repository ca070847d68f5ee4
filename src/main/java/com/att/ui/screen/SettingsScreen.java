package com.att.ui.screen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;
import com.att.utils.VersionUtils;

import java.util.Calendar;

public class SettingsScreen extends SettingsBase {

	private static final String TAG = "SettingsScreen";
	private TextView iphoneHeader;
	private TextView iphoneText;
	private TextView version;
	private TextView rightsReserved;
	private TextView termsOfService;
	private TextView privacyPolicy;


	private void initUiElements(){
		iphoneHeader		= (TextView) findViewById(R.id.tv_settings_iphone_header);
		iphoneText		= (TextView) findViewById(R.id.tv_settings_iphone_text);
		version			= (TextView) findViewById(R.id.tv_settings_version);
		rightsReserved	= (TextView) findViewById(R.id.tv_settings_right_reserved);
		termsOfService	= (TextView) findViewById(R.id.tv_settings_terms_of_service);
		privacyPolicy	= (TextView) findViewById(R.id.tv_settings_privacy_policy);
	
		// Takes the year from the device clock; String.format fills it into the resource's
		// placeholder.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		rightsReserved.setText(String.format(getResources().getString(R.string.settings_rights_reserved), year));
	}
	
	// Bridges for the click dispatchers (AppCompatScreenClickListener, SettingsClickListener).
	public static void openTermsOfService(SettingsScreen screen, View v) {
		screen.openTermsOfService(v);
	}

	public static void openPrivacyPolicy(SettingsScreen screen, View v) {
		screen.openPrivacyPolicy(v);
	}

	private void openTermsOfService(View v){
		Intent intent = new Intent(this, InternalWebView.class);
		// InternalWebView loads this only if its isUrlSafe check accepts it; a URL it rejects
		// closes that screen instead.
		intent.putExtra("EXTRA_WEB_URL", "https://www.carrier.example/messagesterms");
		startActivity(intent);
	}
	
	private void openPrivacyPolicy(View v){
		Intent intent = new Intent(this, InternalWebView.class);
		intent.putExtra("EXTRA_WEB_URL", "https://www.carrier.example/gen-mobile/privacy-policy?pid=2506");
		startActivity(intent);
	}

	private void setVersionNum(){
		try {
			// keeps the handler for the checked exception reachable
			if (false) {
				throw (PackageManager.NameNotFoundException) null;
			}
			// The name is filled into the settings_version format string. The
			// NameNotFoundException handler only logs, leaving the version text unset.
			String verName = VersionUtils.getVersionName();
			
			String versionString = getResources().getString(R.string.settings_version, verName);
			version.setText(versionString);
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.errorTagged(TAG, e);           
		}        
	}
	
	private void setViewsListeners(){
		// Each method reference fits View.OnClickListener because it takes a single View.
		termsOfService.setOnClickListener(this::openTermsOfService);
		privacyPolicy.setOnClickListener(this::openPrivacyPolicy);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DataBindingUtil.setContentView(this, R.layout.settings_screen_layout);
		initUiElements();
		setVersionNum();
		setViewsListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
