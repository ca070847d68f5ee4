/*
 * Drives recipient autocomplete: as the user types, it queries contact phones and emails that
 * match, merges them into one name-ordered list, and appends a row holding the typed text itself.
 * runQueryOnBackgroundThread resets the highlight state and records the constraint and whether it
 * is all digits. bindView then uses that state to highlight one row, either the first row whose
 * number equals the typed digits or the top row for other text. A marked listener learns which row
 * was highlighted, and getRecipientPosition returns it afterwards. convertToString turns a row
 * into the number with the contact id attached as an Annotation, and selectedRecipients drives the
 * check marks.
 */
package com.att.encore.ui.recipientbox;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import androidx.core.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.utils.ContactUtils;
import com.att.utils.FontBindingAdapter;
import com.att.utils.PermissionUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.syncmanager.PlatformController;

import java.util.ArrayList;
import java.util.Vector;

public class RecipientsAdapter extends ResourceCursorAdapter {

    /**
     * Positions in getProjectionPhoneArr: 0 _ID, 1 CONTACT_ID, 2 TYPE, 3 NUMBER, 4 LABEL, 5
     * DISPLAY_NAME; every row built in this class follows the same order.
     */
    public static final int TYPE_INDEX = 2;
    public static final int LABEL_INDEX = 4;    
    public static final int NUMBER_INDEX = 3;
    public static final int NAME_INDEX = 5;
    public static final int CONTACT_ID_INDEX = 1;

    public static final int MAX_INDEX = 5;
    public static final String ANNOTATION_CONTACT_ID = "contact_id";
    
    protected final Context mContext;
    private ArrayList<String> selectedRecipients;
    private static final String TAG = "RecipientsAdapter";
    /**
     * Ranks phone types for sorting: mobile 0, home 1, work 3, work fax 4, home fax 5, pager 6,
     * and any other type 10, so within one name a mobile number comes before a pager.
     */
    private static final String DECODE_PHONE_TYPE = " CASE " + Phone.TYPE 
    	+ " WHEN " + Phone.TYPE_MOBILE + " THEN 0"
    	+ " WHEN " + Phone.TYPE_HOME + " THEN 1"
    	+ " WHEN " + Phone.TYPE_WORK + " THEN 3"
    	+ " WHEN " + Phone.TYPE_FAX_WORK + " THEN 4"
    	+ " WHEN " + Phone.TYPE_FAX_HOME + " THEN 5"
    	+ " WHEN " + Phone.TYPE_PAGER + " THEN 6"
    	+ " ELSE 10 END ASC";
    
    /**
     * A non-breaking space used as a label; bindView shows the number without a "type: " prefix
     * when the label equals it.
     */
    protected static final String EMPTY_LABEL = "\u00a0";
    /**
     * Orders rows by display name first, then by the phone type rank above.
     */
    protected static final String SORT_ORDER = Contacts.DISPLAY_NAME + "," + DECODE_PHONE_TYPE;

	public RecipientsAdapter(Context context) {
    	super(context, R.layout.recipient_filter_item, null);
        mContext = context;
    }

    protected RecipientsAdapter(Context context, int layoutResId) {
    	super(context, layoutResId, null);
        mContext = context;
    }

    public static String[] getProjectionPhoneArr() {
        // Phone's NUMBER, TYPE and LABEL are the generic data columns shared by email rows, so the
        // same projection also serves the email query.
        final String[] projectionPhone = {
        		CommonDataKinds.Phone._ID,
        		CommonDataKinds.Phone.CONTACT_ID,
        		CommonDataKinds.Phone.TYPE,
				CommonDataKinds.Phone.NUMBER,
				CommonDataKinds.Phone.LABEL,
				CommonDataKinds.Phone.DISPLAY_NAME
        };
        return projectionPhone;
    }
    
    public interface onItemMarkedListener {
    	public void onItemMarked(int position);
    }
    
    private onItemMarkedListener markedListener;
    private String textConstraint;
    
    public void setOnItemMarkedListener(onItemMarkedListener list) {
		markedListener = list;
	}
    
    public void setSelectedRecipients(ArrayList<String> recipients) {
		// The list is copied, so later changes to the caller's list do not affect the check marks.
		selectedRecipients = new ArrayList<String>(recipients);
	}

	public void setCurrentRecipients(Vector<String> recipients) {
	}
	
    @Override
    public final CharSequence convertToString(Cursor cursor) {
    	
    	if (cursor == null)
    		return "";
    	
		String number = cursor.getString(NUMBER_INDEX);
    	if (number == null)
    		return "";

        number = number.trim();
        // For rows added here that come from no contact, such as the typed-text row, the id is -1,
        // so the annotation holds "-1".
        final int person_id = cursor.getInt(CONTACT_ID_INDEX);
        // Example: " 5551234 " with contact id 42 becomes "5551234" annotated contact_id="42" over
        // its full length.
        final SpannableString out = new SpannableString(number);
        final int len = out.length();
        out.setSpan(new Annotation(ANNOTATION_CONTACT_ID, "" + person_id),
            0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return out;
    }
    
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		try {
			// The divider colour and height of the hosting ListView are set again every time a row
			// view is created.
			if (parent != null && parent instanceof ListView) {

				((ListView) parent).setDivider(new ColorDrawable(
						context.getResources().getColor(com.att.encore.R.color.lightGray_devider_color)));
				((ListView) parent).setDividerHeight(1);
			}
		} catch (IllegalStateException qe) {
			Log.e(TAG, "newView, error while querying: " + qe);
		}
		return super.newView(context, cursor, parent);
	}
	
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView name = (TextView) view.findViewById(com.att.android.tablet.attmessages.R.id.name);
        TextView number = (TextView) view.findViewById(com.att.android.tablet.attmessages.R.id.number);
        ImageView selectedCheck = (ImageView) view.findViewById(com.att.android.tablet.attmessages.R.id.selectedCheck);
        View backgroundView = view.findViewById(com.att.android.tablet.attmessages.R.id.recipient_filter_background);
        
        String nameStr = cursor.getString(NAME_INDEX);
        if (!TextUtils.isEmpty(nameStr)) {
        	name.setText(cursor.getString(NAME_INDEX));
        } else {
            number.setText("");
        	number = name;
        }
        
        String typeString = cursor.getString(TYPE_INDEX);
        String numberStr = cursor.getString(NUMBER_INDEX);
        Log.v(TAG, "number=" + numberStr + " name=" + nameStr + " type=" + typeString);
        CharSequence typeStr;
    	if (!TextUtils.isEmpty(numberStr)) {
    		
    		int type = cursor.getInt(TYPE_INDEX);
    		String numberLabel;
    		if (ContactUtils.isEmail(numberStr)) {
    			typeStr = CommonDataKinds.Email.getTypeLabel(mContext.getResources(), type, cursor.getString(LABEL_INDEX));
			} else {
				// For the typed-number row, type 0 is the custom type and its label is
				// EMPTY_LABEL, so the platform returns that label and the row shows the bare
				// number.
				typeStr = Phone.getTypeLabel(mContext.getResources(), type, cursor.getString(LABEL_INDEX)); 
				// Only text that Utils.usefulAsDigits accepts is reformatted, so free text in the
				// typed row is shown as entered.
				if (Utils.usefulAsDigits(numberStr)) {
					numberStr = PlatformController.formatPhoneNumberToString(numberStr);
				}
			}
    		
    		if (typeStr.equals(EMPTY_LABEL)) {
    			numberLabel = numberStr;
    		} else {
    			numberLabel = typeStr + ": " + numberStr; 
    		}
    		
	        number.setText(numberLabel);
    	} else {
    		number.setText("");
    	}
        
        // The check mark shows when the undecorated number is in the list given to
        // setSelectedRecipients.
        String rawNumber = ContactUtils.getUndecoratedPhoneNumber(numberStr);
        if (selectedRecipients != null && selectedRecipients.contains(rawNumber)) {
            selectedCheck.setVisibility(View.VISIBLE);
        } else {
        	selectedCheck.setVisibility(View.GONE);
        }
        
    	name.setTypeface(FontBindingAdapter.loadTypeface(15));
    	number.setTypeface(FontBindingAdapter.loadTypeface(13));
    	
		view.setFocusable(false);
		// The row and both text views get the same spoken description, name then number.
		view.setContentDescription(name.getText().toString() + ". "
				+ number.getText().toString());

		name.setContentDescription(name.getText().toString() + ". "
				+ number.getText().toString());
		number.setContentDescription(name.getText().toString() + ". "
				+ number.getText().toString());
		
		// The background is reset first, because recycled row views may still carry an earlier
		// highlight.
		backgroundView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
		// textType is -1 until the first non-empty query, so no row is highlighted before then.
		switch (textType) {
		case NUMERIC_TEXT:
			if (rawNumber.equals(textConstraint)) {
				// markRowPosition is reset to -1 for each query, so only the first row whose
				// number equals the typed digits is highlighted; later rows with the same number
				// are not, and binding the marked row again keeps its highlight.
				if (markRowPosition == -1 || markRowPosition == cursor.getPosition()) {
					markRowPosition = cursor.getPosition();
					backgroundView.setBackgroundColor(ContextCompat.getColor(mContext, com.att.encore.R.color.conversation_list_background_pressed));

					// call back to mark parent Items.
					if (markedListener != null) {
						markedListener.onItemMarked(markRowPosition);
					}
				}
			}
			break;

		case ALPHA_NUMERIC_TEXT:
			// For text that is not all digits, the top row is highlighted as the default choice.
			if (cursor.getPosition() == 0) {
				backgroundView.setBackgroundColor(ContextCompat.getColor(mContext, com.att.encore.R.color.conversation_list_background_pressed));
			}
			break;
		}
	}

    private int markRowPosition;
	private final int NUMERIC_TEXT = 0;
	private final int ALPHA_NUMERIC_TEXT = 1;
	private int textType = -1;
	
	private int filterTextForAlphaOrNumeric(String text) {
		// "\\d*" accepts only digits: "555" is numeric and "55a" is alphanumeric.
		return text.matches("\\d*") ? NUMERIC_TEXT : ALPHA_NUMERIC_TEXT;
	}
	
	@Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null or empty constraint skips everything below and returns null, which leaves the
		// list empty.
		final String searchTerm = (constraint == null) ? "" : constraint.toString();
		String number = "";
        
        Cursor resultPhone = null;
        Cursor resultEmail = null;
        MatrixCursor result = null;
        
        // If the constraint is null or empty, no query is made and null is returned
        if (!TextUtils.isEmpty(constraint)) {
	        markRowPosition = -1;
	        textConstraint = searchTerm;
	        textType = filterTextForAlphaOrNumeric(textConstraint);
			// Keypad letters become digits, so "1-800-FLOWERS" becomes "1-800-3569377".
			if (Utils.usefulAsDigits(searchTerm)) {
				number = PhoneNumberUtils.convertKeypadLettersToDigits(
						searchTerm).trim();
			}

			String selection = null;
			// A name filter is added only when the text is letters and spaces, matching names that
			// start with it or that have a word starting with it.
			if (searchTerm.matches("[a-zA-Z\\s]+")) {
				selection = Contacts.DISPLAY_NAME
						+ " LIKE '" + searchTerm + "%' "
						+ "OR " + Contacts.DISPLAY_NAME
						+ " LIKE '% " + searchTerm + "%'";
			}

			try {
				// Without READ_CONTACTS neither query runs, and the result holds only the
				// typed-text row.
				if (PermissionUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
					ContentResolver resolver = EncoreApplication.getContext().getContentResolver();
					Uri uri = Uri.withAppendedPath(CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(searchTerm));
					resultPhone = resolver.query(uri, getProjectionPhoneArr(), selection, null, SORT_ORDER);

					uri = Uri.withAppendedPath(
							CommonDataKinds.Email.CONTENT_FILTER_URI,
							Uri.encode(searchTerm));
					resultEmail = resolver.query(uri, getProjectionPhoneArr(),
							null, null, SORT_ORDER);
				}

				// The two results are merged only when both queries returned a cursor; otherwise
				// the result starts empty.
				if (resultPhone != null && resultEmail != null) {
					result = getSortedCursor(resultPhone, resultEmail); 
				} else {
					result = new MatrixCursor(getProjectionPhoneArr(), 2);
				}
				// Check if constraint has a phone number.

				if (number.length() > 0) {
					ArrayList<Object> resultRow = new ArrayList<>();
					resultRow.add(-1);
					resultRow.add(-1L);
					resultRow.add(0);
					resultRow.add(number);
					resultRow.add(EMPTY_LABEL);
					resultRow.add("");
					result.addRow(resultRow);
				} else {

					ArrayList<Object> resultRow = new ArrayList<>();
					resultRow.add(-1);
					resultRow.add(-1L);
					resultRow.add(0);
					resultRow.add(searchTerm);
					resultRow.add("Email");
					resultRow.add("");
					result.addRow(resultRow);
				}
			} catch (IllegalStateException qe) {
				Log.e(TAG, "runQueryOnBackgroundThread, error while querying", qe);
			} finally {
				// The source cursors can be closed here because their rows were already copied
				// into the MatrixCursor.
				if (resultPhone != null) {
					resultPhone.close();
				}

				if (resultEmail != null) {
					resultEmail.close();
				}
			}
        }
        
        return result;
    }
	
	/**
	 * Helper function to sort the phone and email cursors.
	 *
	 * Sort the cursors in an alphabetical order.
     *      Email contacts can come any where in the list
     *
     * @param phoneCursor - Phone number cursor to be sorted
     * @param emailCursor - Email cursor to be sorted
     * @return the sorted cursor
     */
	private MatrixCursor getSortedCursor(Cursor phoneCursor, 
            Cursor emailCursor) {

		// Merges two cursors already ordered by name, taking the row whose name sorts first
		// ignoring case; on a tie the phone row goes first, and once one cursor runs out, the rest
		// of the other is copied.
		String currentPhoneName = "";
		String currentEmailName = "";

		boolean morePhoneEntries = phoneCursor.moveToFirst();
		boolean moreEmailEntries = emailCursor.moveToFirst();

		MatrixCursor sortedCursor = 
				new MatrixCursor(getProjectionPhoneArr(), 2);

		do {
		    if (morePhoneEntries) {
		        currentPhoneName = phoneCursor.getString(NAME_INDEX);
		    }
		    if (moreEmailEntries) {
		        currentEmailName = emailCursor.getString(NAME_INDEX);
		    }
		    Log.v(TAG, "currentPhoneName=" + currentPhoneName + " currentEmailName=" + currentEmailName);
			if (morePhoneEntries && 
			        (!moreEmailEntries || 
			            (currentPhoneName.compareToIgnoreCase(
			            		currentEmailName) <= 0))) {
			    morePhoneEntries = addEntryToSortedCursor(phoneCursor, sortedCursor);
			    // Clearing the name forces it to be read again from the next row; it is only
			    // compared while that cursor still has rows.
			    currentPhoneName = null;
			} else if (moreEmailEntries) {
			    moreEmailEntries = addEntryToSortedCursor(emailCursor, sortedCursor);
			    currentEmailName = null;
			}
		} while (morePhoneEntries || moreEmailEntries);

		return sortedCursor;
	}
	
	/**
	 * Copies the current row into the merged cursor with _ID -1 and returns whether the source
	 * cursor moved to another row.
	 */
	private boolean addEntryToSortedCursor(Cursor nativeCursor, MatrixCursor sortedCursor) {
		ArrayList<Object> resultRow = new ArrayList<>();
		resultRow.add(-1);
		resultRow.add(nativeCursor.getString(CONTACT_ID_INDEX));
		resultRow.add(nativeCursor.getString(TYPE_INDEX));
		resultRow.add(nativeCursor.getString(NUMBER_INDEX));
		resultRow.add(nativeCursor.getString(LABEL_INDEX));
		resultRow.add(nativeCursor.getString(NAME_INDEX));
		sortedCursor.addRow(resultRow);
		
	    return nativeCursor.moveToNext();
	}

	public SpannableString getRecipientString(int position){
	  Cursor c = (Cursor) getItem(position);

	  SpannableString str = null;

	  if(c != null){
	    // Only rows of a non-null cursor are converted; otherwise null is returned.
	    str = (SpannableString)convertToString(c);
	  }

	  return str;
	}
	
	public int getRecipientPosition() {
		// The row highlighted for a typed number, or -1 when none has been highlighted since the
		// last query.
		return markRowPosition;
	}
	
}
