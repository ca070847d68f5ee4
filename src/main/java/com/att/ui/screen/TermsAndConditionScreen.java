package com.att.ui.screen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public class TermsAndConditionScreen extends Activity
{
	 /**
	  * The title view is looked up through the encore R class rather than this app's R. All five
	  * views share typeface index 2, and the two link texts are set here instead of in the layout.
	  */
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.term_and_condition_screen);
         TextView textVeiw = (TextView) findViewById(com.att.encore.R.id.title);
		 textVeiw.setTypeface(FontBindingAdapter.loadTypeface(2));
		 textVeiw = (TextView) findViewById(R.id.textOne);
		 textVeiw.setTypeface(FontBindingAdapter.loadTypeface(2));
		 TextView deletedText = (TextView) findViewById(R.id.termUrlEng);
		 deletedText.setTypeface(FontBindingAdapter.loadTypeface(2));
		 deletedText.setText("www.carrier.example/messagesterms");

		 textVeiw = (TextView) findViewById(R.id.textTwo);
		 textVeiw.setTypeface(FontBindingAdapter.loadTypeface(2));
		 deletedText = (TextView) findViewById(R.id.termUrlSpa);
		 deletedText.setTypeface(FontBindingAdapter.loadTypeface(2));
		 deletedText.setText("www.carrier.example/messagesterms_es");
     }
}
