/*
 * Inflates open_source_screen and sets FontBindingAdapter typeface 2 on the title, the notice
 * text, and the name and link views of the Apache and W3C license entries. Nothing else happens;
 * the activity has no other state or callbacks.
 */
package com.att.ui.screen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

/**
 * Shows the open-source license notices. Every text view gets the same typeface of FontBindingAdapter,
 * 2.
 */
public class OpenSourceScreen extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_source_screen);
		
		// The title id resolves through com.att.encore.R and the rest through the tablet package,
		// but every lookup runs against this one inflated layout.
		TextView title = (TextView) findViewById(com.att.encore.R.id.title);
		title.setTypeface(FontBindingAdapter.loadTypeface(2));

		TextView att = (TextView) findViewById(com.att.android.tablet.attmessages.R.id.opensource);
		att.setTypeface(FontBindingAdapter.loadTypeface(2));

		// Each id must exist in the layout: findViewById would return null and the setTypeface
		// call would then throw.
		TextView OpenSourceApacheLicensesName = (TextView) findViewById(com.att.android.tablet.attmessages.R.id.OpenSourceApacheLicensesName);
		OpenSourceApacheLicensesName.setTypeface(FontBindingAdapter.loadTypeface(2));
		
		TextView OpenSourceApacheLicensesLink = (TextView) findViewById(com.att.android.tablet.attmessages.R.id.OpenSourceApacheLicensesLink);
		OpenSourceApacheLicensesLink.setTypeface(FontBindingAdapter.loadTypeface(2));

		TextView OpenSourceW3CLicensesName = (TextView) findViewById(com.att.android.tablet.attmessages.R.id.OpenSourceW3CLicensesName);
		OpenSourceW3CLicensesName.setTypeface(FontBindingAdapter.loadTypeface(2));
		
		TextView OpenSourceW3CLicensesLink = (TextView) findViewById(com.att.android.tablet.attmessages.R.id.OpenSourceW3CLicensesLink);
		OpenSourceW3CLicensesLink.setTypeface(FontBindingAdapter.loadTypeface(2));

	}
}
