/*
 * Preference whose row is inflated from the iphone_disclaimer layout, with each of its two text
 * views given a typeface from FontBindingAdapter.
 */
package com.att.ui.screen;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

/*************************
 * The IphoneDisclaimerPreference class displays the iPhone user disclaimer
 * on the settings screen.
 *****/
@Deprecated
public class IphoneDisclaimerPreference extends Preference {
	/**
	 * The three standard Preference constructors let the class be built in code or inflated from
	 * preference XML.
	 */
	public IphoneDisclaimerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public IphoneDisclaimerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IphoneDisclaimerPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Use the XML file to inflate the view
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the view is not attached, and the root's XML layout params are not
		// applied.
		View v = inflater.inflate(R.layout.iphone_disclaimer, null);
		// Both ids must exist in this layout, or the lookups return null and setTypeface throws.
		TextView version = (TextView) v.findViewById(com.att.android.tablet.attmessages.R.id.iphone_user_tv);
		version.setTypeface(FontBindingAdapter.loadTypeface(8));
		TextView rights = (TextView) v.findViewById(com.att.android.tablet.attmessages.R.id.iphone_disclaimer);
		rights.setTypeface(FontBindingAdapter.loadTypeface(13));
		return v;
	}
}
