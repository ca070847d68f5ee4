/*
 * Builds a tappable list of one contact's phone numbers and email addresses and tracks which ones
 * are picked as recipients. The constructor turns the contact's data rows into NumberSelectionInfo
 * entries, pre-selecting any whose undecorated number is in the existing list, and keeps both a
 * sorted array for display and an unsorted copy. Each row's click toggles selection through
 * handleSelection, which enforces a cap counted from the caller's offset and records whether a
 * selection was refused. Callers read the result back through getSelection, getNumberCount,
 * getSelectedCount and isRedAlert.
 */
package com.att.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.ui.data.NumberSelectionInfo;
import com.att.ui.utils.ContactUtils;
import com.att.utils.FontBindingAdapter;
import com.att.uinbox.syncmanager.PlatformController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NumbersAdapter extends BaseAdapter {
	/**
	 * Upper bound on mNumberCount; once it reaches this value, further selections are refused.
	 */
	private static final int MAX_NUMBER_LIMIT = 10;
	private LayoutInflater layoutInflater = null;
	private int rowLayoutResourceId;
	private long mContactId;
	/**
	 * Starts at the caller's selcOffSet rather than at the number of pre-selected rows, so it can
	 * differ from getSelectedCount.
	 */
	private int mNumberCount;
	private Context mContext;
	private String[] mCurrentNumbers = null;
	/**
	 * Array backing the rows; null when the cursor had no rows, in which case getCount returns 0.
	 */
	private NumberSelectionInfo[] mInfoList = null;
	/**
	 * Same entry objects as mInfoList in cursor order, so selection flags set on one are seen
	 * through the other.
	 */
	private ArrayList<NumberSelectionInfo> unSortedList = new ArrayList<NumberSelectionInfo>();
	private int mNumRegFont;
	private int mNumSelectedFont;
	private int mTypeSelectedFont;
	private int mTypeRegFont;
	private static final int TYPE_PHONE = 0;
	private static final int TYPE_EMAIL = 1;
	/**
	 * Set when the last selection attempt hit the cap, and cleared by the next one that succeeds.
	 */
	private boolean mIsRedAlert = false;
	private int origColor;

	public NumbersAdapter(Context con, Cursor cur, long contactId,
			String[] existingList, int selcOffSet) {
		mContext = con;
		mContactId = contactId;
		// The array is cloned so later changes by the caller do not affect matching.
		mCurrentNumbers = existingList.clone();
		mNumberCount = selcOffSet;
		rowLayoutResourceId = R.layout.number_selector_popup_row;
		mNumRegFont = 13;
		mNumSelectedFont = 15;
		mTypeSelectedFont = 15;
		mTypeRegFont = 13;

		layoutInflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		origColor = con
				.getResources()
				.getColor(
						com.att.android.tablet.attmessages.R.color.recipient_list_nonselected_text);

		// Must run after mContext, mContactId and mCurrentNumbers are set, since population reads
		// all three.
		mInfoList = populateNumbersArray(cur);

	}

	@Override
	public int getCount() {
		return mInfoList != null ? mInfoList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (mInfoList == null)
			return null;

		if (rowView == null) {
			rowView = layoutInflater.inflate(rowLayoutResourceId, parent,
					false);
		}

		TextView tvType = (TextView) rowView
				.findViewById(com.att.android.tablet.attmessages.R.id.contactPhoneNumberType);

		CharSequence typeString;
		String numberString;

		int phoneType = mInfoList[position].numberType;
		if (mInfoList[position].addressType == TYPE_PHONE) {
			// Custom and assistant numbers show their stored label, which population fills with a
			// fallback when empty; other types map to a fixed type name.
			if ((phoneType == CommonDataKinds.Phone.TYPE_CUSTOM)
					|| (phoneType == CommonDataKinds.Phone.TYPE_ASSISTANT)) {
				typeString = mInfoList[position].label;
			} else
				typeString = ContactUtils.getPhoneTypeString(phoneType);
			numberString = PlatformController
					.formatPhoneNumberToString(mInfoList[position].number);
		} else {
			// custom (0) and type 19 show the stored label
			if ((phoneType == CommonDataKinds.Email.TYPE_CUSTOM)
					|| (phoneType == CommonDataKinds.Phone.TYPE_ASSISTANT)) {
				typeString = mInfoList[position].label;
			} else
				typeString = ContactUtils.getEmailTypeString(phoneType)
						+ " Email";
			numberString = mInfoList[position].number;
		}

		tvType.setText(typeString);

		TextView tvNumber = (TextView) rowView
				.findViewById(com.att.android.tablet.attmessages.R.id.contactPhoneNumber);
		tvNumber.setText(numberString);
		ImageView check = (ImageView) rowView
				.findViewById(com.att.android.tablet.attmessages.R.id.numberselectedcheck);

		if (mInfoList[position].isSelected) {
			check.setVisibility(View.VISIBLE);
			tvType.setTypeface(FontBindingAdapter.loadTypeface(mTypeSelectedFont));
			tvNumber.setTypeface(FontBindingAdapter.loadTypeface(mNumSelectedFont));
			// Selected rows use the default text color resource and others the non-selected one;
			// the id is resolved through getResources just below.
			origColor = com.att.encore.R.color.default_text_color;
		} else {
			check.setVisibility(View.INVISIBLE);
			tvType.setTypeface(FontBindingAdapter.loadTypeface(mTypeRegFont));
			tvNumber.setTypeface(FontBindingAdapter.loadTypeface(mNumRegFont));
			origColor = com.att.android.tablet.attmessages.R.color.recipient_list_nonselected_text;
		}
		tvType.setTextColor(mContext.getResources().getColor(origColor));
		tvNumber.setTextColor(mContext.getResources().getColor(origColor));

		// The position goes in the tag so a recycled row's listener acts on the row it now shows,
		// not the one it was made for.
		rowView.setTag(position);

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				handleSelection(pos);

			}
		});

		rowView.setFocusable(true);

		return rowView;

	}

	/**
	 * Switches the displayed order back to cursor order; the entries themselves are shared, so
	 * selections carry over.
	 */
	public void changeList() {
		mInfoList = unSortedList.toArray(new NumberSelectionInfo[unSortedList
				.size()]);

	}

	private NumberSelectionInfo[] populateNumbersArray(Cursor cur) {

		NumberSelectionInfo[] infoList = null;

		Cursor cursor = cur;

		// With no cursor given, the contact's phones and emails are queried directly by
		// mContactId.
		if (cursor == null) {
			cursor = ContactUtils.getContactPhonesAndEmails(mContext,
					mContactId);
		}

		if (null != cursor && cursor.moveToFirst()) {
			ArrayList<NumberSelectionInfo> tempList = new ArrayList<NumberSelectionInfo>();

			do {
				NumberSelectionInfo tempInfo = new NumberSelectionInfo();

				tempInfo.contactId = mContactId;
				// The Phone column names are also used to read email rows.
				int columnIndex = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
				String tempNumber = cursor.getString(columnIndex);

				columnIndex = cursor.getColumnIndex(CommonDataKinds.Phone.TYPE);
				tempInfo.numberType = cursor.getInt(columnIndex);

				columnIndex = cursor.getColumnIndex(CommonDataKinds.Phone.LABEL);
				tempInfo.label = cursor.getString(columnIndex);
				// An assistant or custom entry with no label gets a fixed fallback, so getView
				// never shows an empty type.
				if (tempInfo.numberType == CommonDataKinds.Phone.TYPE_ASSISTANT
						&& TextUtils.isEmpty(tempInfo.label)) {
					tempInfo.label = "Assistant";
				} else if (tempInfo.numberType == CommonDataKinds.Phone.TYPE_CUSTOM
						&& TextUtils.isEmpty(tempInfo.label)) {
					tempInfo.label = "Custom";
				}

				columnIndex = cursor.getColumnIndex(CommonDataKinds.Phone.MIMETYPE);
				// Only rows whose mime type equals the phone item type count as phones; every
				// other row is treated as an email.
				if (cursor.getString(columnIndex).equals(
						CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
					tempInfo.addressType = TYPE_PHONE;
					tempInfo.number = tempNumber;
				} else {
					tempInfo.addressType = TYPE_EMAIL;
					tempInfo.number = tempNumber;

				}

				// Each entry is compared in undecorated form against every existing number; a
				// match marks it selected but does not change mNumberCount.
				for (int i = 0; i < mCurrentNumbers.length; i++) {
					String number = ContactUtils
							.getUndecoratedPhoneNumber(tempInfo.number);
					if (number.equals(mCurrentNumbers[i])) {
						tempInfo.isSelected = true;
					}
				}

				// Duplicates are dropped using NumberSelectionInfo.equals, keeping the first
				// occurrence.
				if (!tempList.contains(tempInfo))
					tempList.add(tempInfo);

			} while (cursor.moveToNext());

			unSortedList = new ArrayList<NumberSelectionInfo>(tempList);

			// Sorting happens after the unsorted copy is taken, so changeList can restore cursor
			// order.
			Collections.sort(tempList, new MyComparator());
			infoList = tempList.toArray(new NumberSelectionInfo[tempList.size()]);
		}

		return infoList;

	}

	/**
	 * Deselecting always succeeds; selecting only succeeds below the cap. With mNumberCount at 10,
	 * isLimitReached sets the red alert and the row stays unselected. The list is redrawn either
	 * way.
	 */
	private void handleSelection(int position) {

		if (mInfoList != null) {
			if (mInfoList[position].isSelected) {
				mInfoList[position].isSelected = false;
				mNumberCount--;
			} else {
				if (!isLimitReached()) {
					mInfoList[position].isSelected = true;
					mNumberCount++;
					mIsRedAlert = false;
				}
			}
		}
		notifyDataSetChanged();

	}

	/**
	 * Resets the red alert first, so the flag reflects only this check.
	 */
	private boolean isLimitReached() {

		mIsRedAlert = false;
		if (mNumberCount >= MAX_NUMBER_LIMIT) {
			mIsRedAlert = true;
			return true;
		}

		return false;
	}

	public int getNumberCount() {
		return mNumberCount;
	}

	public NumberSelectionInfo[] getSelection() {
		// Returns a new array holding the same entry objects. Expects mInfoList to be non-null.
		NumberSelectionInfo[] selectionArr = new NumberSelectionInfo[mInfoList.length];
		System.arraycopy(mInfoList, 0, selectionArr, 0, mInfoList.length);
		return selectionArr;
	}
	
	public int getSelectedCount()
	{
		int selectedCount=0;
		if(mInfoList == null)
		{
			return 0;
		}
		else
		{
			for(int i=0;i<mInfoList.length;i++)
			{
				if(mInfoList[i].isSelected)
				{
					selectedCount++;
				}
			}
			
		}
		
		return selectedCount;
	}

	public boolean isRedAlert() {
		return mIsRedAlert;
	}

	/**
	 * Orders longer numbers first: a 7-character number against a 3-character one returns -1.
	 * Equal lengths also return -1.
	 */
	public static class MyComparator implements
			Comparator<NumberSelectionInfo>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(NumberSelectionInfo first, NumberSelectionInfo second) {
			return first.number.length() >= second.number.length() ? -1 : 1;
		}
	}

}
