/*
 * Shows the two filter choices, all and unread, as a list popover. A static map built at class
 * load turns the label of a clicked row back into its index, 0 or 1. That index goes to the
 * inherited listener, if set, and the popover is then dismissed. The other overrides supply the
 * background, a horizontal offset from a dimension resource, a zero vertical offset and false from
 * showAbove.
 */
package com.att.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * {@code FilterPopoverWindow} is a singleton popover window that displays filtering options list.  
 */
public final class FilterPopoverWindow extends BasePopoverWindow {

	/**
	 * Indexed by list position in FilterOptionAdapter, so its order must match getFilterOptions:
	 * all first, unread second.
	 */
	public static final  int[] filterDescriptionIds = new int[]{
			R.string.cd_filter_all,
			R.string.cd_filter_unread
	};

	/**
	 * Keys are the labels read through EncoreApplication.appContext while the class initialises,
	 * so that context must already be set when this class is first used.
	 */
	public static final HashMap<String,Integer> filterValues = new HashMap<String, Integer>();

	private static final String all = EncoreApplication.appContext.getString(R.string.filter_option_all);
	private static final String unread = EncoreApplication.appContext.getString(R.string.filter_option_unread);
	static{
		filterValues.put(all,0);
		filterValues.put(unread,1);
	}

	/**
	 * Labels here are read through ctx, while filterValues used appContext. Both must give
	 * identical strings, or the click lookup finds no key.
	 */
	static public String[] getFilterOptions(Context ctx){
		ArrayList<String> values = new ArrayList<String>();
		values.add(ctx.getString(R.string.filter_option_all));
		values.add(ctx.getString(R.string.filter_option_unread));
		return values.toArray(new String[values.size()]);
	}

	public static FilterPopoverWindow instance = null;

	/**
	 * @return singleton instance
	 */
	public static FilterPopoverWindow getInstance() {
		if(instance == null) instance =  new FilterPopoverWindow();	
		return instance;
	}

	@Override
	public final void onPopupCreated(DismissBroadcastPopupWindow popupWindow) {
		popupWindow.setFocusable(true);
	}

	@Override
	public final View createContentView(Context context) {
		Logger2.info("PopoverWindow", "Creating content view" + " for the filter popover");
		View contentView = LayoutInflater.from(context).inflate(R.layout.filter_options_window, null);

		ListView filterBarPopoverList = (ListView)contentView.findViewById(R.id.filterOptionsList);
		FilterOptionAdapter adapter = new FilterOptionAdapter(context, FilterPopoverWindow.getFilterOptions(context));
		filterBarPopoverList.setAdapter(adapter);
		filterBarPopoverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					String clickedItemValue = String.valueOf(parent.getItemAtPosition(position));
					// get returns null for an unknown label, and unboxing it to int throws a
					// NullPointerException. With matching strings, tapping the second row sends 1.
					int clickedItemKey = FilterPopoverWindow.filterValues.get(clickedItemValue);
					listener.onSelectionChanged(clickedItemKey);
				}
				// Dismissed on every click, whether or not a listener is set.
				FilterPopoverWindow.this.dismiss();
			}

		});
		return contentView;
	}

	@Override
	public final int getBackgroundResId() {
		return R.drawable.popover;
	}

	@Override
	public final int getXOffset(Resources resources) {
		return resources.getDimensionPixelSize(R.dimen.popover_horisontal_offset);
	}

	@Override
	public final int getYOffset(Resources resources) {
		return 0;
	}

	@Override
	public final boolean showAbove() {
		return false;
	}
}
