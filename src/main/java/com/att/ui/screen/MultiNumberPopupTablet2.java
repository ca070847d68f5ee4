/*
 * Shows one contact's phone numbers in a dropdown popup so the user can pick some, using a
 * NumbersAdapter bound to the content view's listView. The constructor normalises the starting
 * numbers, wires the adapter and a key listener, sizes the popup and registers an observer that
 * closes the popup once the adapter's number count reaches the limit. Every dismissal broadcasts
 * POPUP_DISMISS_FILTER and hands the adapter's current selection and red-alert flag to the
 * listener with fromDismiss set to true. A delete key press in the list is not handled here; it is
 * only broadcast as DELETE_INTENT_FILTER.
 */
package com.att.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.ui.adapters.NumbersAdapter;
import com.att.ui.data.Contact;
import com.att.ui.data.NumberSelectionInfo;
import com.att.ui.utils.ContactUtils;

import java.util.ArrayList;

public class MultiNumberPopupTablet2 extends PopupWindow {
	public static final String DELETE_INTENT_FILTER = "deleteMultiChannelRecFilter";
	public static final String POPUP_DISMISS_FILTER = "popupDismissFilter";
	private String[] mCurrentNumbers = null;
	private View mContentView = null;
	/**
	 * Count at which the observer closes the popup; the check is >=, so the tenth number already
	 * dismisses it.
	 */
	private int MAX_NUMBER_LIMIT = 10;

	public interface PopupNumberListener {
		public void choose(NumberSelectionInfo number[],boolean isRedAlert, boolean fromDismiss);
	}

	static final float dipToHD = 1.5f;
	private PopupNumberListener mChooseNumListener;
	private NumbersAdapter mNumbersAdapter;
	private ListView mListView;
	private long mContactId;

	public MultiNumberPopupTablet2(View contentView, Context context,
			PopupNumberListener listener, long contactId,
			ArrayList<String> currentNumbers, int currentNumberCount) {
		super(contentView);
		mContentView = contentView;
		setOutsideTouchable(true);
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.recipientboxdropdown));
		this.mContactId = contactId;
		this.mChooseNumListener = listener;
		// With no numbers passed in, the list is seeded with the contact's default number string,
		// or left empty when that lookup returns null, so the toArray below never sees null.
		if (currentNumbers == null) {
			Contact contact = ContactUtils.getDefaultNum(context, contactId);
            if(contact != null){
	            currentNumbers = new ArrayList<String>();
	            currentNumbers.add(contact.getPhoneNumbersStr());
            }else{
            	currentNumbers = new ArrayList<String>();
            }
		}
	    String[] tmpNumbers = currentNumbers.toArray(new String[currentNumbers.size()]);
		
		// Same length and order as the input, but each entry is stripped by
		// getUndecoratedPhoneNumber before the adapter sees it.
		mCurrentNumbers = new String[tmpNumbers.length];
	    for(int i=0; i < mCurrentNumbers.length; i++){
	    	mCurrentNumbers[i] = ContactUtils.getUndecoratedPhoneNumber(tmpNumbers[i]);
	    }
	    mNumbersAdapter = new NumbersAdapter(context, null, mContactId, mCurrentNumbers,currentNumberCount);
		mListView = (ListView) mContentView.findViewById(R.id.listView);
		mListView.setAdapter(mNumbersAdapter);
		mListView.setCacheColorHint(0);
		mListView.setClickable(true);
		mListView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN of the delete key sends the broadcast; its other actions
				// are consumed by returning true, and every other key returns false so the list
				// handles it normally.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() != KeyEvent.ACTION_DOWN)
						return true;
					EncoreApplication.getContext().sendBroadcast(
							new Intent(DELETE_INTENT_FILTER));
				}
				return false;
			}
		});

		// Registered before changeList below, so any change notification that call fires already
		// reaches the observer.
		mNumbersAdapter.registerDataSetObserver(new MyDataSetObserver());
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// UNSPECIFIED on both sides gives the content's natural width; the
		// popup is made 20% wider, e.g. 300 px becomes 360.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setWidth((int) (contentView.getMeasuredWidth()*1.2));
        mNumbersAdapter.changeList();
		// Needing the input method and being focusable let the popup receive key events, which the
		// delete-key listener depends on.
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
	    this.setFocusable(true);
	}


	/**
	 * The broadcast goes out first, then the listener gets the selection, and only then does the
	 * window close; the observer also ends up here when the limit is hit.
	 */
	@Override
	public void dismiss() {
		EncoreApplication.getContext().sendBroadcast(
				new Intent(POPUP_DISMISS_FILTER));
		
		NumberSelectionInfo []numbers = mNumbersAdapter.getSelection();
		
		mChooseNumListener.choose(numbers,mNumbersAdapter.isRedAlert(), true);
		super.dismiss();
	}

	/**
	 * Runs on every adapter data change and closes the popup once the number count reaches
	 * MAX_NUMBER_LIMIT.
	 */
	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			if (mNumbersAdapter.getNumberCount() >= MAX_NUMBER_LIMIT){
				dismiss();
			}
		}
	}

	public NumbersAdapter getmNumbersAdapter() {
		return mNumbersAdapter;
	}
}
