/*
 * Shows a pop-up list of six message filter options and reports the chosen option to the listener
 * inherited from BasePopoverWindow, then dismisses itself. getContentView fills the list from
 * getFilterListArray, whose order matches both the OPTION_ constants and the content-description
 * table, so a list position, an option value and a description index all line up. A click turns
 * the item's title back into an option through filterMap, which is built once from the titles read
 * at class load. When the current titles differ from those, the option is found by the title's
 * position in a freshly read list instead.
 */
package com.att.encore.views;

import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.utils.FontBindingAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FilterPopoverWindow extends BasePopoverWindow 
{
	private static final String TAG = "PopoverWindow";
	
    /**
     * Read once from the application context when the class loads; these exact strings become the
     * keys of filterMap, so later changes to the resources do not reach the map.
     */
    private static final String FILTER_TITLE_ALL = EncoreApplication.getContext().getString(R.string.filter_option_all);
    private static final String FILTER_TITLE_UNREAD = EncoreApplication.getContext().getString(R.string.filter_option_unread);
    private static final String FILTER_TITLE_FAVORITE = EncoreApplication.getContext().getString(R.string.filter_option_favorite);
    private static final String FILTER_TITLE_MESSAGES = EncoreApplication.getContext().getString(R.string.filter_option_messages);
    private static final String FILTER_TITLE_VOICE = EncoreApplication.getContext().getString(R.string.filter_option_voice);
    private static final String FILTER_TITLE_CALLS = EncoreApplication.getContext().getString(R.string.filter_option_calls);

    /**
     * Each value equals the item's position in getFilterListArray, which is what lets
     * getItemIdByItemTitle fall back to indexOf.
     */
    public static final int OPTION_ALL = 0;
    public static final int OPTION_UNREAD = 1;
    public static final int OPTION_FAVORITES = 2;
    public static final int OPTION_MESSAGES = 3;
    public static final int OPTION_VOICE = 4;
    public static final int OPTION_CALLS = 5;
    
    /**
     * Indexed by list position in getView, so it must keep the same order as getFilterListArray
     * and hold one entry per item.
     */
    private static final int[] filterContentDescription = {
    		R.string.cd_filter_all,	R.string.cd_filter_unread,	R.string.cd_filter_favorite,
    		R.string.cd_filter_messages,	R.string.cd_filter_voice,	R.string.cd_filter_calls
    };

	private static final HashMap<String, Integer> filterMap = new HashMap<String, Integer>();
	
	static {
		filterMap.put(FILTER_TITLE_ALL,			OPTION_ALL);
		filterMap.put(FILTER_TITLE_UNREAD,		OPTION_UNREAD);
		filterMap.put(FILTER_TITLE_FAVORITE,	OPTION_FAVORITES);
		filterMap.put(FILTER_TITLE_MESSAGES,	OPTION_MESSAGES);
		filterMap.put(FILTER_TITLE_VOICE,		OPTION_VOICE);
		filterMap.put(FILTER_TITLE_CALLS,		OPTION_CALLS);
	}
	
	private static FilterPopoverWindow instance = null;
	
	/**
	 * The window is created lazily on the first call, and later calls return that same object.
	 */
	public static FilterPopoverWindow getInstance() {
		if ( instance == null) {
			instance = new FilterPopoverWindow();
		}
		
		return instance;
	}
	
	@Override
	protected View getContentView(Context context) {

		Log.i(TAG, "Creating content view for the filter popover");
		
		View currentView = LayoutInflater.from(context).inflate(R.layout.filter_options_window, null);

		ListView list = (ListView) currentView.findViewById(R.id.filterOptionsList);

		// The adapter gets a fresh title array read from the given context each time the content
		// view is built.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.filter_bar_menu_item, R.id.filter_bar_menu_item_text, getFilterListArray(context)) {
			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				// getView reuses the parent adapter's view and only changes its typeface and
				// content description.
				View view =  super.getView(position, convertView, parent);
				TextView filterText = (TextView) view;
				filterText.setTypeface(FontBindingAdapter.loadTypeface(13));

                //Content Description for filter options
                String contentDescription = EncoreApplication.getContext().getResources().getString(filterContentDescription[position]);
                view.setContentDescription(contentDescription);
				return view;
			}
		};

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View clickedView, int itemPosition, long id) {

				// With no listener the click is dropped, but the window is still dismissed.
				if(listener != null){
					// The option is worked out from the item's title, not from the position or id
					// passed to the click.
					String itemTitle = String.valueOf(listView.getItemAtPosition(itemPosition));
					long itemId =  getItemIdByItemTitle(itemTitle);
					listener.onItemSelected(itemId);
				}

				dismissWindow();
			}

		});

		return currentView;
	}

	@Override
	protected void modifyWindowBeforeDisplay(PopupWindow window) {
		super.modifyWindowBeforeDisplay(window);
		// Makes the popup able to take focus once it is shown.
		window.setFocusable(true);
	}

	@Override
	protected int getPopupBackgroundRes() {
		return R.drawable.popover;
	}

	@Override
	protected boolean shouldDisplayAboveSource() {
		// The popup opens below its source view, shifted sideways by a dimension resource and not
		// shifted vertically.
		return false;
	}

	@Override
	protected int getHorizontalOffsetFromSource(Resources res) {
		return res.getDimensionPixelSize(R.dimen.popover_horisontal_offset);
	}

	@Override
	protected int getVerticalOffsetFromSource(Resources res) {
		return 0;
	}
	
	/**
	 * The order of these additions fixes each option's list position and therefore its OPTION_
	 * value.
	 */
	public String[] getFilterListArray(Context context){
		
		ArrayList<String> filterList = new ArrayList<String>();
		filterList.add(context.getString(R.string.filter_option_all));
		filterList.add(context.getString(R.string.filter_option_unread));
		filterList.add(context.getString(R.string.filter_option_favorite));
		filterList.add(context.getString(R.string.filter_option_messages));
		filterList.add(context.getString(R.string.filter_option_voice));
		filterList.add(context.getString(R.string.filter_option_calls));
		
		String[] filterListArray = new String[filterList.size()];
		
		return filterList.toArray(filterListArray);
	}
	
	/**
	 * Example: if the titles now come from different resources than at class load, a click on the
	 * second item misses filterMap, and indexOf in the current list returns 1, which is
	 * OPTION_UNREAD.
	 */
	private long getItemIdByItemTitle(String itemTitle){
		Integer itemId =  filterMap.get(itemTitle);
		if (itemId == null) {
			// Titles resolved at class load may be in an earlier language; match the current ones.
			itemId = Arrays.asList(getFilterListArray(EncoreApplication.getContext())).indexOf(itemTitle);
		}
		
		// A title found in neither place comes out as -1 from indexOf; the Integer is unboxed to
		// long here.
		return itemId;
	}
}
