/*
 * Adapts filter option labels to rows of the filter_bar_menu_item layout. Each row gets a typeface
 * and an accessibility description looked up by position in FilterPopoverWindow.
 */
package com.att.ui.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.utils.FontBindingAdapter;

/**
 * {@code FilterOptionAdapter} is the adapter for the filter option list.
 */
public final class FilterOptionAdapter extends ArrayAdapter<String>{

	public FilterOptionAdapter(Context context, String[] objects) {
		super(context, R.layout.filter_bar_menu_item, R.id.filter_bar_menu_item_text, objects);
	}

	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The whole row is cast to TextView, so the layout root must be a TextView.
        // filterDescriptionIds has two entries, so positions above 1 throw.
        final View view = super.getView(position, convertView, parent);
        final TextView tv = (TextView) view;
        tv.setTypeface(FontBindingAdapter.loadTypeface(19));       
        view.setContentDescription(EncoreApplication.appContext.getResources().getString(FilterPopoverWindow.filterDescriptionIds[position]));
        return view;
    }


}
