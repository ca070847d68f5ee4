/*
 * Holds the state behind one recipient chip: a contact, the numbers chosen for it, and a label
 * sized to fit the recipient box. Numbers are stored twice in parallel lists, once in undecorated
 * form to block duplicates and once as entered, and the two lists share indexes.
 * getDisplayedString(Paint) builds the contact name, cuts it with "..." to maxWidth, appends a
 * count when there is more than one number, and caches the result. Every instance shares one
 * static view, found by id in the activity, and measures maxWidth from it. Until that view has
 * been laid out, the width falls back to 300 and the owner is told through RecipientBoxInterface
 * when layout completes.
 */
package com.att.encore.ui.recipientbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.att.android.tablet.attmessages.R;
import com.att.ui.data.Contact;
import com.att.ui.utils.ContactUtils;
import com.att.ui.utils.Utils;

import java.util.ArrayList;

public class RecipientSpan {

	private static final String DOTS = "...";
    private static final int RECIPIENT_BACKGROUND_VERTICAL_PADDING = 2;
    private static final int RECIPIENT_BACKGROUND_PADDING = 5;
    private static final String TAG = "RecipientSpan";
    private String displayName;

	private boolean isSelected;
    private int mDefaultColor;
    private int mSelectedColor;
    private Drawable mDefaultBackground;
    private Drawable mSelectedBackground;
	private Contact mContact;
	private String mRawNumber;
	private ArrayList<String> unDecoratedNumbers;
	private ArrayList<String> decoratedNumbers;
	// This static variable only holds a reference. Make sure the view is not leaked.
	private static View mView = null;
	private static Paint.FontMetricsInt sFontMetrics = new Paint.FontMetricsInt();
	/**
	 * Width that getDisplayedString passes to Paint.breakText; recomputed by setMaxWidth.
	 */
	private int maxWidth = 200;
    public static final String NUMBERS_DELIMITER = ",";
    public int spanStartPos = -1;
    public int spanEndPos = -1;
    Context cont;
    /**
     * True until the layout listener has fired, which limits the listener to being registered only
     * before the first layout completes.
     */
    boolean tryToGetMaxWidth = true;
    RecipientBoxManager2.RecipientBoxInterface recipientBoxInterface; 
	
	public RecipientSpan(Context context, Contact contact, String rawNumber, int recipientID, RecipientBoxManager2.RecipientBoxInterface recipientBoxInterface) {
		this.recipientBoxInterface = recipientBoxInterface;
		cont = context;
		mContact = contact;
		mRawNumber = rawNumber;
		unDecoratedNumbers = new ArrayList<String>();
		decoratedNumbers = new ArrayList<>();
		// The first number goes into both lists, so getCount is 1 for a new span with a non-null
		// number.
		addNumber(rawNumber);
		mDefaultBackground = context.getResources().getDrawable(R.drawable.recipient_chip_background);
		mSelectedBackground = context.getResources().getDrawable(R.drawable.recipient_chip_background_selected);
		mDefaultColor = context.getResources().getColor(com.att.encore.R.color.recipient_box_add_contact_focus);
		mSelectedColor = context.getResources().getColor(com.att.encore.R.color.recipient_box_add_contact_selected);
		// The context must be an Activity, because the chip's view is found through the activity
		// by recipientID.
		setmView(((Activity)context).findViewById(recipientID));
		setMaxWidth();
		mAdjustedDisplayName=null;
	}

	public void setMaxWidth(){
		if(getmView() != null){
		    // View width less both paddings and a 40 px margin, passed through
		    // Utils.convertPxToDp; before layout the width is 0, so with 10 px paddings this
		    // starts from 0-10-10-40 = -60.
		    maxWidth = (int) Utils.convertPxToDp(getmView().getWidth() - getmView().getPaddingLeft() - getmView().getPaddingRight() - 40, cont);
		}
		Log.v(TAG, "max width - " + maxWidth);
		// A negative width means the view has not been measured yet: a one-time listener is
		// registered, and 300 is used until then.
		if(maxWidth < 0){ 
			if(tryToGetMaxWidth){
				Log.v(TAG, "set span treeObserver");
		         getmView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		            @SuppressWarnings("deprecation")
		            @Override
		            public void onGlobalLayout() {
		            	 // The listener removes itself first so it runs once, then asks the owner
		            	 // through spanSizeUpdated to measure the spans again now that the view
		            	 // has a size.
		            	 getmView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            	 Log.v(TAG, "span observer called");
		            	 tryToGetMaxWidth = false;
		            	 RecipientSpan.this.recipientBoxInterface.spanSizeUpdated();
		            }
		         });
			}
			 maxWidth = 300;
	      }
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		// Clearing the cached label marks it stale after a change.
		mAdjustedDisplayName=null;
	}
	
    public boolean isSelected() {
        return this.isSelected;
    }

	public Contact getContact() {
		return mContact;
	}
	
	public void setContact(Contact contact){
		mContact = contact;
	}

	public String getRawNumber() {
		return mRawNumber;
	}
	
	public ArrayList<String> getUndecoratedNumbers(){
		return unDecoratedNumbers;
	}
	
	public ArrayList<String> getDecoratedNumbers(){
		return decoratedNumbers;
	}
	
	public void set(Contact contact, String rawNumber) {
		mContact = contact;
		mRawNumber = rawNumber;
		// With a single number, the contact's phoneNumber is also set to the new raw number.
		if(getCount() == 1){
			mContact.phoneNumber = rawNumber;
		}
		mAdjustedDisplayName=null;
	}
	
	public void addNumber(String rawNumber){
		String undecoratedNum = ContactUtils.getUndecoratedPhoneNumber(rawNumber);
		// Duplicates are judged by undecorated form, so two spellings with the same undecorated
		// form add only once, and the first spelling is kept in decoratedNumbers.
		if(!unDecoratedNumbers.contains(undecoratedNum)){
			unDecoratedNumbers.add(undecoratedNum);
			decoratedNumbers.add(rawNumber);
		}
		mAdjustedDisplayName=null;
	}
	
	public void removeNumber(String rawNumber){
		String undecoratedNum = ContactUtils.getUndecoratedPhoneNumber(rawNumber);
		// Both lists are removed from at the same index so they stay aligned.
		int index = unDecoratedNumbers.indexOf(undecoratedNum);
		if(index >= 0){
			unDecoratedNumbers.remove(index);
			decoratedNumbers.remove(index);
		}
	}

	private CharSequence getDisplayedString() {
		return mAdjustedDisplayName;
	}
	
	/**
	 * Example: a 20-character name of which 12 characters fit maxWidth keeps 9 characters plus
	 * "...", and with 3 numbers " (3) " is then appended; the count is added after measuring, so
	 * it is not part of the width limit.
	 */
	public CharSequence getDisplayedString(Paint paint) {
			boolean fullName; 
			
	        int count = getCount();
	        String countStr = "";
	        if(count > 1){
	        	countStr = " (" + count + ") ";
	        }

	        // With more than one number, fullName is false when the contact name is requested.
	        if (count>1)
	            fullName=false;
	        else
	        	fullName=true;
        
	        SpannableStringBuilder ssb = new SpannableStringBuilder();
			
			ssb.append(RecipientBoxTextUtilities.getContactName(mContact, fullName, 0, new ArrayList<String>()));

	        displayName = ssb.toString();
	        int maxsize = paint.breakText(ssb , 0, ssb.length(), true, maxWidth, null);
	        if(maxsize < ssb.length()){
	        	int i = 0;
	        	// When no more than three characters fit, i stays 0 and the label is only "...".
	        	if(maxsize - DOTS.length() > 0){
	        		i = maxsize - DOTS.length();
	        	}
	       		CharSequence str = ssb.subSequence(0, i);
	        	ssb = new SpannableStringBuilder(str);
	            ssb.append(DOTS);
	        }

	        ssb.append(countStr);
		    Log.v(TAG, "getDisplayedString - " + ssb);
			// The result is cached and returned; the no-argument getDisplayedString returns this
			// cache.
			mAdjustedDisplayName = ssb;
		    return mAdjustedDisplayName;
	}

	CharSequence mAdjustedDisplayName;
	
	public int getCount(){
		// A null raw number counts as 0 even when the lists hold entries.
		if(mRawNumber == null){
			return 0;
		}
    	return unDecoratedNumbers.size();
    }
	private static void setmView(View mView) {
		RecipientSpan.mView = mView;
	}
	
	private static View getmView() {
		return mView;
	}

	public String getDisplayName() {
		return displayName;
	}
	
}
