/*
 * Shows one shared popup menu of actions for a message bubble. Callers first pass prepareMenu an
 * adapter of menu items and the target message, then call showViewAt with a screen point.
 * prepareMenu turns each item into a tappable text row inside a vertical container, which is the
 * popup's visible content. A tapped row runs its item against the message and closes the popup.
 * showViewAt places the popup below the point, or above it when it would run off the bottom of the
 * screen, and announces the item count through AccessibilityUtils. The listView keeps the latest
 * adapter so that isInvokedFromConversationList can inspect which items were offered.
 */
package com.att.encore.bubbles;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.encore.EncoreApplication;
import com.att.encore.bubbles.menuitems.ABubbleMenuItem;
import com.att.encore.bubbles.menuitems.ThreadDeleteMenuItem;
import com.att.encore.views.BasePopup;
import com.att.logger.Log;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.syncmanager.EventsHelper;

public class BubblePopupMenu {

	private final static String TAG = "BubblePopupMenu";
	BasePopup popupWindow;
	Context context;
	ListView listView;
	LinearLayout container;
	int mPopupWidth;
	/**
	 * Single shared instance. It is created on the first getInstance call and keeps that call's
	 * context for every later menu.
	 */
	static BubblePopupMenu s_instance;
	/**
	 * Announcement suffixes are resolved once, when the class loads, from the application context.
	 * showViewAt appends one of them to the item count.
	 */
	private final static String single = EncoreApplication.getContext().getResources().getString(R.string.bubble_menu_item_showing);
	private final static String multiple = EncoreApplication.getContext().getResources().getString(R.string.bubble_menu_items_showing);
	private BubblePopupMenu(Context context) {
		/* Prepare Menu list */
		this.context = context;
		// The listView is never added to the popup content. It only carries the current adapter
		// and the item-click listener; the rows that are shown come from container.
		listView = new ListView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.bubble_popup_list_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(params);
		listView.setPadding(4, 0, 4, 0);
		listView.setFocusableInTouchMode(true);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		/* Create PopupWindow */
		popupWindow = new BasePopup(context);
		popupWindow.setContentView(container);
		/* Set popup window style */
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

		// The popup width matches the list width dimension. showViewAt subtracts half of this
		// width to centre the popup horizontally on the touch point.
		mPopupWidth = (int) context.getResources().getDimension(R.dimen.bubble_popup_list_width);
		popupWindow.setWidth(mPopupWidth);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Creates the instance lazily. Any context passed after the first call is ignored.
	 */
	public static BubblePopupMenu getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new BubblePopupMenu(context);
		}
		return s_instance;
	}

	public void prepareMenu(final ArrayAdapter<ABubbleMenuItem> menuItemAdapter, final UMessage message) {
		/* Retrieve popup window content */
		if (container != null && container.getChildCount() > 0) {
			container.removeAllViews();
		}
		/* Fill menu items */
		for (int i = 0; i < menuItemAdapter.getCount(); i++) {
			ABubbleMenuItem item = menuItemAdapter.getItem(i);
			TextView child = new TextView(context);
			child.setPadding(5, 5, 5, 5);
			child.setText(item.getMenuItemName());
			child.setTextSize(17);
			// The row's tag holds its menu item. The click handler reads the item back from the
			// tag rather than capturing the loop variable.
			child.setTag(menuItemAdapter.getItem(i));
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ABubbleMenuItem item = (ABubbleMenuItem) v.getTag();
					// Runs the item against the message captured by this prepareMenu call, then
					// closes the popup if it is still open.
					item.execute(message);
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			container.addView(child);
		}
		listView.setAdapter(menuItemAdapter);
		// Every dismissal, whether from a tap outside, a row click or dismiss(), reports the
		// bubble menu as closed through EventsHelper.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				EventsHelper.sendBubbleMenuClose();
				popupWindow.dismiss();
			}
		});
	}

	public void showViewAt(View view, Point location) {
		int itemsCount = container.getChildCount();
		View content = popupWindow.getContentView();
		// Measures the content with no size limit so that the measured height is the natural
		// height of all rows. This height decides whether the popup fits below the point.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupHeight = popupWindow.getContentView().getMeasuredHeight();
		Point screenSize = getScreenSize(view.getContext());
		int height = screenSize.y;
		// Example: with a screen height of 1920, location.y of 1700 and a popup height of 300,
		// 2000 ≥ 1920, so the popup opens above at y = 1700 − 300 − 10dp. With location.y at 1000
		// it opens at y = 1000.
		if ((location.y + popupHeight) >= height) {
			// set the pop up window in UP location
			Drawable bubbleUp = context.getResources().getDrawable(R.drawable.new_branding_bubble_popup);
			popupWindow.setBackgroundDrawable(bubbleUp);
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location.x - mPopupWidth / 2), (location.y - popupHeight - (int) Utils.convertDpToPixel(10.0f, context)));
		} else {

			Drawable bubbleDown = context.getResources().getDrawable(R.drawable.new_branding_bubble_popup);
			popupWindow.setBackgroundDrawable(bubbleDown);
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location.x - mPopupWidth / 2), location.y);
		}
		// Announces, for example, "3" followed by the plural suffix, or "1" with the singular one.
		// AccessibilityUtils only sends this when its activated flag is set and the API level is
		// at least Jelly Bean.
		if (itemsCount == 1) {
			AccessibilityUtils.sendAccessibilityEvent(String.valueOf(itemsCount)+single, content);
		}else {
			AccessibilityUtils.sendAccessibilityEvent(String.valueOf(itemsCount)+multiple, content);
		}
	}

	private Point getScreenSize(Context context) {
		Point size = new Point();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getSize(size);
		return size;
	}

	/**
	 * Returns the view's screen bounds from its screen position and measured size. A view at (100,
	 * 200) measured 50×30 gives Rect(100, 200, 150, 230). It returns null if the position lookup
	 * throws a NullPointerException.
	 */
	protected static Rect locateView(View v) {
		int[] loc_int = new int[2];
		try {
			v.getLocationOnScreen(loc_int);
		} catch (NullPointerException npe) {
			Log.e(TAG, npe);
			return null;
		}
		Rect location = new Rect();
		location.left = loc_int[0];
		location.top = loc_int[1];
		location.right = location.left + v.getMeasuredWidth();
		location.bottom = location.top + v.getMeasuredHeight();
		return location;
	}

	public void setOnMenuItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * Returns true only when the popup was showing, and only then sends the close event. The
	 * popup's dismiss is called whenever the popup exists.
	 */
	public boolean dismiss() {
		boolean ret = false;
		if (popupWindow != null && popupWindow.isShowing()) {
			EventsHelper.sendBubbleMenuClose();
			Log.v(TAG, "dismiss BubblePopupMenu");
			ret = true;
		}
		if(popupWindow != null){
			popupWindow.dismiss();
		}
		return ret;
	}

	public boolean isShowing() {
		return (popupWindow != null && popupWindow.isShowing());
	}

	/**
	 * True when any item in the latest adapter is a ThreadDeleteMenuItem. It is false if no menu
	 * has been prepared yet.
	 */
	public boolean isInvokedFromConversationList() {
		boolean ret = false;
		if (listView != null && listView.getAdapter() != null) {
			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				if (listView.getAdapter().getItem(i) instanceof ThreadDeleteMenuItem) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
}
