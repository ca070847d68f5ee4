/*
 * Lists the device contacts in a panel centred on the screen. onCreate binds a
 * ContactPickerAdapter and runs its filter with no constraint, and onFilterComplete then shows the
 * header with the resulting count. The panel margins are computed from screen size and orientation
 * at creation and again on each configuration change. The screen closes from its close button or
 * when a launched activity returns. On destruction it releases the adapter's cursor and avatar
 * loader.
 */
package com.att.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.utils.AppUtils;
import com.att.utils.AvatarLoader;

/**
 * Screen listing the existing contacts on the device.
 */

public class SelectExistingContact extends Activity implements Filter.FilterListener
{
	public static final String CONTACT_IDS_EXTRA = "com.att.encore.contactspicker.CONTACT_ID";
	public static final String GROUP_CONTACT_IDS_EXTRA = "com.att.encore.contactspicker.GROUP_CONTACT_ID";
	public static final String NAMES_EXTRA = "com.att.encore.contactspicker.NAMES";
	public static final String NUMBERS_EXTRA = "com.att.encore.contactspicker.NUMBERS";
	public static final int MAX_RECIPIENTS = 10;
	
	public ListView listView = null;
	public ContactPickerAdapter adapter = null;
	
	private void setLayoutMargins(Configuration newConfig)
	{
		//Layout margin calculate
		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		
		int width = (int) EncoreApplication.appContext.getResources().getDimension(R.dimen.contact_picker_width);
		int height = AppUtils.getScreenHeight(this);
		int displayWidth = AppUtils.getScreenWidth(this);
		// This centres the panel horizontally: a 1280-pixel-wide display with a 600-pixel panel
		// gives 340 on each side.
		int marginRight = (displayWidth - width) / 2;
		int marginLeft = (displayWidth - width) / 2;
		int marginTop;
		int marginBottom;
		// Base margins assume a 1280-pixel-high display. At height 800 in portrait, top becomes
		// 800 / 1280 * 30 = 18.75, truncated to 18, and bottom becomes 800 / 1280 * 233 = 145.625,
		// truncated to 145.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { 
			marginTop = 30;
			marginBottom = 233;
			
		} else{
			marginTop = 105;
			marginBottom = 35;
		}
		// top and bottom margins are scaled to the display height, side margins are not
		int marginTopCalculated = (int) ((float) height / 1280f * (float) marginTop);
		int marginBottomCalculated = (int) ((float) height / 1280f * (float) marginBottom);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(marginLeft, marginTopCalculated, marginRight, marginBottomCalculated);
		mainLayout.setLayoutParams(params);
		mainLayout.requestLayout();
	}

	/**
	 * Closes this screen when an activity launched from it returns.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// This runs for any requestCode or resultCode, a cancelled result included.
		finish();
	}

	/**
	 * Recalculates the layout margins for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Uses the passed configuration, so the margins follow the new orientation rather than the
		// one seen at creation.
		setLayoutMargins(newConfig);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DataBindingUtil.setContentView(this, R.layout.contact_picker);

		listView = (ListView) findViewById(R.id.contactList);
		adapter = new ContactPickerAdapter(this);
		
		listView.setAdapter(adapter);
		// Filter the adapter with null filter data
		adapter.getFilter().filter(null, this);

		// Close button finishes the activity
		View closeButton = findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		final Configuration newConfig = getResources().getConfiguration();
		setLayoutMargins(newConfig);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Passing null detaches the adapter's current cursor. The avatar loader is then
			// released only if the adapter holds one.
			adapter.changeCursor(null);
			AvatarLoader avatarLoader = adapter.avatarLoader;
			if (avatarLoader != null) {
				avatarLoader.release();
			}
		}
	}
	
	@Override
	public void onFilterComplete(final int count) {
		// The header stays hidden until the first filter result arrives; count is the number of
		// rows the filter produced.
		findViewById(R.id.header_text_layout).setVisibility(View.VISIBLE);
		TextView textView = (TextView) findViewById(R.id.displaying_number_contacts);
		textView.setText(String.valueOf(count));
	}
}
