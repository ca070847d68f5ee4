/*
 * Shows the terms and conditions screen: it inflates the layout, gives the title and both text
 * blocks the same typeface, and fills the two link views with their terms addresses.
 */
package com.att.ui.screen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public class TermsAndConditionScreen extends Activity
{
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.term_and_condition_screen);
         // The title id comes from com.att.encore.R rather than this app's R, so the layout must
         // contain that view or setTypeface throws on null.
         TextView textView = (TextView) findViewById(com.att.encore.R.id.title);
		 textView.setTypeface(FontBindingAdapter.loadTypeface(2));
		 textView = (TextView) findViewById(R.id.textOne);
		 textView.setTypeface(FontBindingAdapter.loadTypeface(2));
		 TextView urlText = (TextView) findViewById(R.id.termUrlEng);
		 urlText.setTypeface(FontBindingAdapter.loadTypeface(2));
		 // Setting the address in code replaces any text the layout gives this view.
		 urlText.setText("www.carrier.example/messagesterms");

		 textView = (TextView) findViewById(R.id.textTwo);
		 textView.setTypeface(FontBindingAdapter.loadTypeface(2));
		 urlText = (TextView) findViewById(R.id.termUrlSpa);
		 urlText.setTypeface(FontBindingAdapter.loadTypeface(2));
		 urlText.setText("www.carrier.example/messagesterms_es");
     }
}
