/*
 * Adapts a list of bubble menu items to rows: each row is inflated from the given layout resource,
 * given typeface 13, and labelled with the item's getMenuItemName rather than its toString.
 */
package com.att.encore.bubbles.menuitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.att.logger.Log;
import com.att.utils.FontBindingAdapter;

import java.util.ArrayList;

/*
 * Menu items adapter
 */
public class MenuArrayAdapter extends ArrayAdapter<ABubbleMenuItem> {

	private final static String TAG ="MenuArrayAdapter";

	private int resource = 0;

    private LayoutInflater inflater;

	public MenuArrayAdapter(Context context, int resource, ArrayList<ABubbleMenuItem> items) {
		super(context, resource, items);
		this.resource = resource;
		inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		View v = null;
		try {			
			View view = convertView;
			// A recycled row is reused; otherwise the layout is inflated without attaching it,
			// since the list view adds the row itself.
			if (view == null) {
			    view = inflater.inflate(resource, parent, false);
			}
			// ArrayAdapter reuses the passed view and binds toString text, which the next lines
			// overwrite; the casts require the layout root to be a TextView.
			v = super.getView (position, view, parent);
			((TextView)v).setTypeface(FontBindingAdapter.loadTypeface(13));
			((TextView)v).setText(getItem(position).getMenuItemName());
		} catch (Exception e) {
			// Any failure is only logged; the row returned is then null if super.getView never
			// ran, or partly bound otherwise.
			Log.e(TAG, e);
		}

		return v;
	}

}
