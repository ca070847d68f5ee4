/*
 * Feeds the recipient suggestion dropdown from the contacts provider. On a background filter it
 * queries phone and email matches, merges the two by display name into one MatrixCursor, and
 * always appends a row for the typed text itself, either as a bare number or as an email entry.
 * bindView fills each row with name, formatted number and type label, an optional Home number row,
 * a check mark for already selected addresses, and click handlers that select the address through
 * the RecipientBoxManager held by the DropdownCallback. filterText, queryType and
 * highlightPosition are written by the query and read by later bindView calls.
 */
package com.att.ui.recipientbox;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.ContactHelper;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.utils.AppUtils;
import com.att.utils.ContactUtils;
import com.att.utils.FontBindingAdapter;
import com.att.utils.PermissionUtils;
import com.att.utils.TokenArray;

import java.util.ArrayList;

/**
 * Adapter for the recipient suggestions dropdown, filtering phone and email
 * contacts.
 */
public final class RecipientsAdapter extends ResourceCursorAdapter {
	public final Context context;
	/**
	 * The last constraint as typed; bindView compares normalized row addresses against it to find
	 * the highlight row.
	 */
	public String filterText;
	/**
	 * Reset to -1 on each query, then set by bindView to the first row position whose address
	 * equals the all-digit filter.
	 */
	public int highlightPosition;
	/**
	 * Normalized addresses already chosen; rows whose address is in this list show the check mark,
	 * and null means none are marked.
	 */
	public ArrayList<String> selectedNumbers;
	/**
	 * 0 when the filter is all digits, 1 otherwise; -1 until the first query.
	 */
	public int queryType = -1;
	/**
	 * Must be a DropdownCallback, because the click handlers cast it to reach the manager.
	 */
	public SelectionCallback callback;

	public interface SelectionCallback {

	}

	/**
	 * Recipients filter constructor
	 * 
	 * @param aContext
	 * @param callback
	 *            to call when item selected
	 */
	public RecipientsAdapter(final Context aContext,
			final SelectionCallback callback) {
		// No initial cursor; rows appear only once a filter query returns one.
		super(aContext, R.layout.recipient_filter_item, null);
		context = aContext;
		this.callback = callback;
	}

	/**
	 * Bind the contents of the {@link View} to that of the {@link Cursor}.
	 */
	@Override
	public final void bindView(final View view, final Context context,
			final Cursor cursor) {
		final TextView name = (TextView) view.findViewById(R.id.name);
		final TextView number = (TextView) view.findViewById(R.id.number);
		final ImageView selectedCheck = (ImageView) view
				.findViewById(R.id.selectedCheck);


		final TextView nameTextHome = (TextView) view
				.findViewById(R.id.name_home);
		final TextView numberTextHome = (TextView) view
				.findViewById(R.id.number_home);
		final View backgroundHome = view
				.findViewById(R.id.recipient_filter_background_home);
		// Fixed label text, so whether the Home row shows depends only on finding a Home number.
		String displayNameHome = "Home";
		String numberHome = null;

		// Column 1 is the contact id, used to load all of that contact's phone numbers.
		final TokenArray numbers = ContactUtils.loadPhoneNumbers(context,
				cursor.getLong(1));
		String[] numValues = numbers.tokens;
		if (!(numValues == null) && numbers.ids.length > 0) {
			int numCount = 0;
			for (String value : numValues) {
				if (!(value == null) && !value.equals("")) {
					String lType = ContactUtils.getPhoneTypeLabel(numbers.ids[numCount]);
					// If several numbers carry a Home label, the last one found is shown.
					if (lType.contains("Home")) {
						numberHome = ContactHelper.formatPhoneNumber(value);
					}
				}
				++numCount;
			}
		}
		String nameText = cursor.getString(5);
		TextView numberText;
		final boolean recipientHome = !TextUtils
				.isEmpty(displayNameHome)
				&& !TextUtils.isEmpty(numberHome);
		if (recipientHome) {
			backgroundHome.setVisibility(View.VISIBLE);
			// With a name, the Home line shows "Name(Home)" plus the number; without one, the
			// number takes the name line and the number line is cleared.
			if (!TextUtils.isEmpty(nameText)) {
				numberText = numberTextHome;
				nameTextHome.setText(cursor.getString(5) + "("
						+ displayNameHome + ")");
			} else {
				numberText = nameTextHome;
				numberTextHome.setText("");
			}
			numberText.setText(numberHome + "(" + displayNameHome + ")");
		} else {
			backgroundHome.setVisibility(View.GONE);
		}
		final String homeNumberForClick = numberHome;
		// Both click handlers clear the dropdown listener before selecting, so the later dismiss
		// does not run the dismiss path again, and then select with index -1 and the stored
		// address.
		backgroundHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {
				DropdownCallback dropdownCallback = (DropdownCallback) callback;
				dropdownCallback.target.recipientBox.setDropdownListener(null);
				RecipientBoxManager manager = dropdownCallback.target;
				manager.recipientBox.dropdownListener = null;
				manager.selectRecipient(-1, homeNumberForClick);
			}
		});

		final String type = cursor.getString(2);
		String number1 = cursor.getString(3);

		Logger2.verbose(
				"RecipientsAdapter",
				new StringBuilder("number=").append(number1).append(" name=").append(nameText)
						.append(" type=").append(type).toString());

		CharSequence label = null;
		
		if (!TextUtils.isEmpty(number1)) {
			// Column 2 holds the type code, which picks the label from the email or phone label
			// table.
			int typeId = cursor.getInt(2);

			if (ContactUtils.isEmailAddress(number1)) {
				label = ContactsContract.CommonDataKinds.Email.getTypeLabel(
						this.context.getResources(), typeId, cursor.getString(4));
			} else {
                label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        this.context.getResources(), typeId, cursor.getString(4));
				if( AppUtils.isPhoneNumberFormat(number1) )
				{
					number1 = ContactHelper.formatPhoneNumber(number1);
				}
			}

			if (!TextUtils.isEmpty(nameText)) {
				numberText = number;
				name.setText(cursor.getString(5) + "(" + label + ")");
			} else {
				numberText = name;
				number.setText("");
			}
			// Rows whose label equals the label stored on the typed-number row show just the
			// number, with no label suffix.
			numberText.setText(label.equals("\u00a0") ? number1 : number1 + "("
					+ label + ")");
		} else {
			number.setText("");
		}
		final String numberForClick = number1;
		view.findViewById(R.id.recipient_filter_background)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						DropdownCallback dropdownCallback = (DropdownCallback) callback;
						dropdownCallback.target.recipientBox.setDropdownListener(null);
						RecipientBoxManager manager = dropdownCallback.target;
						manager.recipientBox.dropdownListener = null;
						manager.selectRecipient(-1, numberForClick);
					}
				});
		// Normalized so the comparison against selectedNumbers and filterText uses the same form
		// as stored addresses.
		final String address = ContactUtils.normalizeAddress(number1);
		if ((selectedNumbers != null) && selectedNumbers.contains(address)) {
			selectedCheck.setVisibility(View.VISIBLE);
		} else {
			selectedCheck.setVisibility(View.GONE);
		}

		name.setTypeface(FontBindingAdapter.loadTypeface(19));
		number.setTypeface(FontBindingAdapter.loadTypeface(19));
		view.setFocusable(false);
		view.setContentDescription(name.getText().toString() + ". "
				+ number.getText().toString());
		name.setContentDescription(name.getText().toString()
				+ ". "
				+ number.getText().toString());
		number.setContentDescription(name.getText().toString()
				+ ". "
				+ number.getText().toString());
		backgroundHome
		.setBackgroundResource(R.drawable.recipient_list_item_background_sel);
		
		// Only for an all-digit filter: the first bound row whose address equals the filter is
		// recorded, and later rows do not override it.
		if ((queryType == 0)
				&& address.equals(filterText)) {
			if ((highlightPosition == -1)
					|| (highlightPosition == cursor.getPosition())) {
				highlightPosition = cursor.getPosition();
			}
		}
	}

	/**
	 * Returns the trimmed address of the row, annotated with its contact id.
	 */
	@Override
	public final CharSequence convertToString(final Cursor cursor) {
		// A null cursor or a null number gives an empty string instead of text.
		if (cursor == null) {
			return "";
		}
		final String number = cursor.getString(3);

		if (number == null) {
			return "";
		}
		final String text = number.trim();
		final int contactID = cursor.getInt(1);
		final SpannableString spanString = new SpannableString(text);
		final int spanLength = spanString.length();
		// The whole trimmed text carries the contact id, so for example number " 5551234 " with
		// contact id 7 becomes "5551234" annotated contact_id=7.
		spanString.setSpan(new Annotation("contact_id", "" + contactID), 0,
				spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanString;
	}

	@Override
	public final View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		if (parent != null) {
			try {
				boolean isListView = parent instanceof ListView;
			} catch (final IllegalStateException ex) {
				Logger2.errorTagged("RecipientsAdapter",
						"newView, error while querying: " + ex);
			}
		}
		return super.newView(context, cursor, parent);
	}

	@Override
	public final Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
		Cursor value = null;
		// An empty constraint returns null without touching filterText or queryType.
		if (TextUtils.isEmpty(constraint)) {
			return null;
		}
		Cursor cursor = null;
		Cursor aliasCursor = null;
		highlightPosition = -1;
		filterText = constraint.toString();
		// For example "555" sets type 0, while "55a" or "Ann" sets type 1.
		if (filterText.matches("\\d*")) {
			queryType = 0;
		} else {
			queryType = 1;
		}

		String numberText = "";
		// Only phone-like input gets a numeric form, with keypad letters turned into digits;
		// otherwise numberText stays empty and the typed text is added as an email row.
		if (AppUtils.isPhoneNumberFormat(filterText)) {
			numberText = PhoneNumberUtils.convertKeypadLettersToDigits(
					filterText).trim();
		}

		// Only pure letters and spaces add a name condition, matching names that start with the
		// filter or have a word starting with it.
		String nameSelection = filterText.matches("[a-zA-Z\\s]+")
				? new StringBuilder("display_name LIKE '").append(filterText).append("%' OR ")
						.append("display_name").append(" LIKE '% ").append(filterText).append("%'").toString() : null;

        try {
			// Without the contacts permission both cursors stay null, so only the typed-text row
			// is returned.
			if (PermissionUtils
					.hasPermission("android.permission.READ_CONTACTS")) {

				final ContentResolver cr = EncoreApplication.appContext
						.getContentResolver();

                // Phone and email results are each sorted by display name, then by a type rank
                // from the CASE expression; mergeCursors relies on the name order.
                aliasCursor = cr.query(Uri.withAppendedPath(
                                Phone.CONTENT_FILTER_URI,
                                Uri.encode(filterText)), getProjection(),
                        nameSelection, null,
                        "display_name, CASE data2 WHEN 2 THEN 0 WHEN 1 THEN 1 WHEN 3 THEN 3 WHEN 4 THEN 4 WHEN 5 THEN 5 WHEN 6 THEN 6 ELSE 10 END ASC");

					cursor = cr.query(Uri.withAppendedPath(
							Email.CONTENT_FILTER_URI,
							Uri.encode(filterText)),
							getProjection(),
							null,
							null,
							"display_name, CASE data2 WHEN 2 THEN 0 WHEN 1 THEN 1 WHEN 3 THEN 3 WHEN 4 THEN 4 WHEN 5 THEN 5 WHEN 6 THEN 6 ELSE 10 END ASC");
			}

			// If either query failed to return a cursor, the other's rows are dropped and an empty
			// cursor is used.
			if ((aliasCursor == null) || (cursor == null)) {
				value = new MatrixCursor(getProjection(), 2);
			} else {
					value = mergeCursors(aliasCursor, cursor);
			}

			// The extra row has id -1, contact id -1 and type 0, so it is always present even when
			// no contact matched.
			if (numberText.length() > 0) {
				final ArrayList<Object> rowdata = new ArrayList<Object>();
				rowdata.add(Integer.valueOf(-1));
				rowdata.add( Long.valueOf(-1L));
				rowdata.add( Integer.valueOf(0));
				rowdata.add(numberText);
				rowdata.add("\u00A0");
				rowdata.add("");
				((MatrixCursor) value).addRow(rowdata);
			} else {
				final ArrayList<Object> rowdata = new ArrayList<Object>();
				rowdata.add(Integer.valueOf(-1));
				rowdata.add( Long.valueOf(-1L));
				rowdata.add( Integer.valueOf(0));
				rowdata.add(filterText);
				rowdata.add("Email");
				rowdata.add("");
				((MatrixCursor) value).addRow(rowdata);
			}

		} catch (final IllegalStateException ex) {
			// On a query error the value may be null or lack the typed-text row.
			Logger2.errorTagged(
					"RecipientsAdapter",
					"runQueryOnBackgroundThread, error while querying", ex);
		} finally {
			// Safe to close here because mergeCursors copies every row into a new MatrixCursor.
			if (aliasCursor != null) {
				aliasCursor.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return value;
	}

	/**
	 * Returns the search query projection we use to search phone and contacts
	 * using the sources email and phone.
	 *
	 * @return projection summary of search attributes for use with source
	 *         adapters.
	 */
	public static String[] getProjection() {
		// The column order defines the indices used throughout: 1 contact id, 2 type, 3 number or
		// address, 4 label, 5 display name.
		return new String[] { Phone._ID, Phone.CONTACT_ID, Phone.TYPE,
				Phone.NUMBER, Phone.LABEL, Phone.DISPLAY_NAME };
	}

	/**
	 * Merges two cursors from the two sources containing contacts and emails
	 * for ordering by name. Returns the merged cursor from the input parameters
	 * sorted by name ascending.
	 *
	 * @param cursorPhone
	 *            phone source cursor
	 * @param cursorEmail
	 *            email source cursor
	 * @return the merged cursor sorted by recipient name
	 */
	public static MatrixCursor mergeCursors(final Cursor cursorPhone,
			final Cursor cursorEmail) {
		// Each flag tracks whether that cursor still points at an unread row.
		boolean hasMorePhone = cursorPhone.moveToFirst();
		boolean hasMoreEmail = cursorEmail.moveToFirst();
		String currentPhoneName = "";
		String currentEmailName = "";
		MatrixCursor aCombinedCursor = null;
		aCombinedCursor = new MatrixCursor(getProjection(), 2);

		// A do-while, so with two empty cursors one pass runs, adds nothing and ends with an empty
		// result.
		do {
			if (hasMorePhone) {
				currentPhoneName = cursorPhone.getString(5);
			}
			if (hasMoreEmail) {
				currentEmailName = cursorEmail.getString(5);
			}
			Logger2.verbose("RecipientsAdapter",
					"currentPhoneName=" + currentPhoneName
							+ " currentEmailName=" + currentEmailName);
			// Takes the phone row when its name sorts first ignoring case or ties; for example
			// phone "Ann" and email "Bob" puts Ann first, and once one side runs out the other is
			// drained.
			if (hasMorePhone
					&& ((!hasMoreEmail) || (currentPhoneName
							.compareToIgnoreCase(currentEmailName) <= 0))) {
				hasMorePhone = addContactRow(cursorPhone, aCombinedCursor);
				// Cleared after use and reread on the next pass while that cursor still has rows.
				currentPhoneName = null;
			} else if (hasMoreEmail) {
				hasMoreEmail = addContactRow(cursorEmail, aCombinedCursor);
				currentEmailName = null;
			}

		} while ((hasMorePhone) || (hasMoreEmail));

		return aCombinedCursor;
	}

	public static boolean addContactRow(final Cursor aCursor,
			final MatrixCursor aCombinedCursor) {
		final ArrayList<Object> rowdata = new ArrayList<Object>();
		// Every merged row gets id -1, and the other columns are copied as strings in projection
		// order.
		rowdata.add(Integer.valueOf(-1));
		rowdata.add( aCursor.getString(1));
		rowdata.add( aCursor.getString(2));
		rowdata.add( aCursor.getString(3));
		rowdata.add( aCursor.getString(4));
		rowdata.add(aCursor.getString(5));
		aCombinedCursor.addRow(rowdata);
		// Advances the source and reports whether it still has a row, which drives the merge loop.
		return aCursor.moveToNext();
	}
}
