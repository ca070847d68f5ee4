/*
 * Lists every phone number and email of one contact as rows in a picker and marks the row whose
 * number matches the current recipient. A caller sets the contact and number with setContact,
 * which empties the list; rows appear only after a filter pass calls runQueryOnBackgroundThread,
 * which loads that contact's entries. bindView draws each row and highlights the selected one.
 * convertToString and getRecipientString turn a row into text that carries the contact's lookup
 * key as an Annotation.
 */
package com.att.encore.ui.recipientbox;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.ui.utils.ContactUtils;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.Utils;

public class RecipientNumbersAdapterTablet extends ResourceCursorAdapter {

    public static final String ANNOTATION_CONTACT_LOOKUP = "contact_lookup";
	public static final String ANNOTATION_CONTACT_ID = "contact_id";
	/**
	 * Column positions in the query rows; of these, only CONTACT_LOOKUP_INDEX is read by position
	 * in this class, and the other columns are looked up by name.
	 */
	public static final int TYPE_INDEX = 2;
    public static final int LABEL_INDEX = 4;    
    public static final int NUMBER_INDEX = 3;
    public static final int NAME_INDEX = 5;
    public static final int CONTACT_ID_INDEX = 1;
    public static final int CONTACT_LOOKUP_INDEX = 6;
    public static final int MAX_INDEX = 5;
    
    private final Context mContext;
    private long mContactId;
    /**
     * Number of the recipient already chosen; bindView compares each row against it to decide
     * which row gets the check mark.
     */
    private String mRawNumber;

    
    public RecipientNumbersAdapterTablet(Context context) {
    	super(context, R.layout.recipient_number_item_tablet, null);
        mContext = context;
    }

    public void setContact(long contactId, String rawNumber) {
    	mContactId = contactId;
    	mRawNumber = rawNumber;
    	// Clearing the cursor removes the previous contact's rows right away; the new contact's
    	// rows arrive on the next filter run.
    	changeCursor(null);
    }
    
    @Override
    public final CharSequence convertToString(Cursor cursor) {
        // Read through the generic DATA1 column, which holds the number for phone rows and the
        // address for email rows alike.
        final String number = cursor.getString(
            cursor.getColumnIndex(CommonDataKinds.Email.DATA1));
        final SpannableString out = new SpannableString(number.trim());
        final int len = out.length();
        final String clookup = cursor.getString(CONTACT_LOOKUP_INDEX);
        // The whole trimmed text is annotated only when a lookup key exists, so whoever receives
        // the string can resolve the contact from it.
        if (!TextUtils.isEmpty(clookup)) {
        	out.setSpan(new Annotation(ANNOTATION_CONTACT_LOOKUP, clookup),0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return out;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
    	TextView typeTV = (TextView) view.findViewById(R.id.type);
        TextView numberTV = (TextView) view.findViewById(R.id.number);
        ImageView checkedView = (ImageView) view.findViewById(R.id.selectedCheck);
        CharSequence typeStr;
    	
        String numberStr = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.DATA1));
        String rawNumber = ContactUtils.getUndecoratedPhoneNumber(numberStr);
        int type = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Email.DATA2));
    	String label = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.DATA3));
        // Emails get a fixed "Email" label, custom and assistant types show their stored label,
        // and other types use the platform's label for the type code with "Label" as the custom
        // fallback; only phone numbers are reformatted.
        if (ContactUtils.isEmail(numberStr)) {
        	typeStr = "Email";
        } else if ((type == CommonDataKinds.Phone.TYPE_CUSTOM) ||
        	(type == CommonDataKinds.Phone.TYPE_ASSISTANT)) {
        	typeStr = label;
        	numberStr = Utils.formatPhoneNumberToString(numberStr);
        } else {
        	typeStr = Phone.getTypeLabel(mContext.getResources(), type, "Label"); 	
        	numberStr = Utils.formatPhoneNumberToString(numberStr);
        }
        
        typeTV.setText(typeStr);
        numberTV.setText(numberStr);
        
        // The undecorated form of the row's number is compared with mRawNumber, so only an exact
        // match shows the check and switches both texts to typeface 2.
        if (rawNumber.equals(mRawNumber)) {
        	checkedView.setVisibility(View.VISIBLE);
        	typeTV.setTypeface(FontBindingAdapter.loadTypeface(2));
        	numberTV.setTypeface(FontBindingAdapter.loadTypeface(2));
        } else {
        	checkedView.setVisibility(View.GONE);
        	typeTV.setTypeface(FontBindingAdapter.loadTypeface(1));
        	numberTV.setTypeface(FontBindingAdapter.loadTypeface(1));
        }
    }

	@Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// The constraint is ignored, so every filter pass returns all phones and emails of
		// mContactId.
		return ContactUtils.getContactPhonesAndEmails(mContext, mContactId);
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
}
