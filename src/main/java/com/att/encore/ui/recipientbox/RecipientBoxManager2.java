/*
 * Runs a recipient entry box built from a ViewFlipper. One child is an autocomplete edit field
 * used while focused; the other is a one-line summary of names shown when focus leaves. Each
 * recipient is a RecipientSpan laid over a bitmap chip of the contact's name. On most changes
 * rbContentBuilder is cleared and refilled from the field's current spans, and setText writes it
 * back followed by a comma, any pending typed text and a hint span. A TextWatcher handles typing;
 * it is detached around every programmatic edit and then reattached. Adding a recipient takes the
 * adapter's suggestion through selectRecipientAtPosition, and changes go out as a broadcast.
 */
package com.att.encore.ui.recipientbox;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Annotation;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.att.android.tablet.attmessages.R;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.data.Contact;
import com.att.ui.data.NumberSelectionInfo;
import com.att.ui.model.ContactsManager;
import com.att.ui.recipientbox.OutOfFoucsTextView;
import com.att.ui.recipientbox.RecipientBoxMultiAutoComplete;
import com.att.ui.screen.AlertDlg;
import com.att.ui.screen.AlertDlgInterface;
import com.att.ui.screen.MultiNumberPopupTablet2;
import com.att.ui.utils.ContactUtils;
import com.att.utils.FontBindingAdapter;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Handles all recipient box functionality.
 */
public class RecipientBoxManager2 {

	/**
	 * The limit counts phone numbers, not chips: isLimitReached sums the undecorated numbers of
	 * every span, so one contact holding three numbers uses three of the ten places.
	 */
	static final int MAX_RECIPIENTS_NUM = 10;
	private static final String TAG = "RecipientBoxManager2";
	public static final String POPUP_VISIBLE_KEY = "isPopupVisibleKey";
	public static final String SPAN_POS_KEY = "spanPosKey";
	public static final String RECIPIENTS_NUMBERS_KEY = "recipientNumbersKey";
	public static final String RECIPIENT_CHANGED_KEY = "recipientChangedKey";
	/**
	 * These two values also serve as ViewFlipper child indices through setDisplayedChild, so the
	 * children in the layout must be in this order.
	 */
	public static final int IN_FOCUS_STATE = 0;
	public static final int OUT_OF_FOCUS_STATE = 1;
	/**
	 * Static, so it is shared by all instances. It is set each time the "add another" hint is
	 * shown and cleared when the limit dialog opens, so the dialog opens at most once each time
	 * the limit is reached.
	 */
	private static boolean shouldShowTalkbackDialog = false;
	Context context;
	ViewFlipper viewFlipper;
	RecipientBoxMultiAutoComplete macTv;
	OutOfFoucsTextView outOfFocusTv;
	/**
	 * Scratch builder for chip text. It keeps the same RecipientSpan objects as the field. It is
	 * filled and then copied into the field by setText, and is null after onDestroy.
	 */
	SpannableStringBuilder rbContentBuilder;
	RecipientBoxInterface recipientBoxInterface;
	RecipientsAdapter adapter;
	MultiNumberPopupTablet2 multiChannelPopup;
	BroadcastReceiver multiBroadcastReceiver;
	/**
	 * Replaced by a new instance on every addTextWatcher and set to null on removal, so the
	 * watcher's flags start fresh after each reattach.
	 */
	RecipientBoxTextWatcher rbTextWatcher;
	/**
	 * The span whose multi-number popup was opened last. MultiPopupListener, the popup broadcasts
	 * and getInstanceState all act on it.
	 */
	RecipientSpan selectedSpan;

	// position where to put the non-recipient text
	int recipientEndCursorPos = 0;
	/**
	 * Raw touch coordinates saved by RBTouchListener. getSpanByTapPosition then shifts them in
	 * place into layout coordinates.
	 */
	int viewXLocation = 0;
	int viewYLocation = 0;
	/**
	 * Text typed but not yet turned into a recipient. setText appends it after the comma, and it
	 * is stored in settings under "uncrystallizedDataKey".
	 */
	private String unCrystallizedData;
	private boolean changeCrystallizedState;

	/**
	 * The order matters here: unCrystallizedData must be set before
	 * populateRecipientBoxFromStrings, because its setText call appends that text.
	 * initRecipientBox runs last and creates the adapter the click and key listeners rely on.
	 */
	public RecipientBoxManager2(ViewGroup vg, Context cont, ArrayList<String> recipientList,
			boolean restoreUncrystalizedData) {

		// Created before any setText call so that the first removeTextWatcher has an instance to
		// detach.
		rbTextWatcher = new RecipientBoxTextWatcher();

		viewFlipper = (ViewFlipper) vg.findViewById(R.id.vf_recipient_box);
		context = cont;

		// create [XML Interface] between XML and recipient box manager
		recipientBoxInterface = new RecipientBoxInterface() {

			@Override
			public void spanSizeUpdated() {
				rebuildRecipientBox();
			}
		};

		macTv = (RecipientBoxMultiAutoComplete) viewFlipper.findViewById(R.id.rb_multiTextView);
		rbContentBuilder = new SpannableStringBuilder();
		macTv.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		outOfFocusTv = (OutOfFoucsTextView) viewFlipper.findViewById(R.id.rb_outOfFocusTv);
		// Either reloads text that was pending when getInstanceState last ran, or starts with
		// nothing pending.
		if (restoreUncrystalizedData) {
			unCrystallizedData = getUnCrystallizedData();
		}else {
			unCrystallizedData = "";
		}
		if (recipientList != null) {
			populateRecipientBoxFromStrings(recipientList);
		}
		// Losing focus commits any pending text as a recipient and then shows the summary view.
		macTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					switchToOutOfFocus();
				}

			}
		});

		initRecipientBox();
	}

	public void changeCrystallizedState(boolean state) {
		changeCrystallizedState = state;
	}

	/**
	 * Commits pending text first, so a half-typed name becomes a chip before the chips are
	 * summarised.
	 */
	public void switchToOutOfFocus() {
        prepareTextAndSelect();
        setState(OUT_OF_FOCUS_STATE);
	}
	
	/**
	 * Returns true only when the adapter's first suggestion was committed. It does nothing once
	 * the limit is reached. For example, in "Ann ,jo" the part from the last comma is ",jo", which
	 * leaves "jo", so suggestion 0 is added; "Ann ," leaves nothing and returns false.
	 */
	private boolean prepareTextAndSelect() {
		boolean ret = false;
		if(!isLimitReached()) {

	        String text = removeAddAnotherSpan(macTv.getText().toString());
	        int lastIndex = text.lastIndexOf(",");

	        if(lastIndex != -1 ) {
	        	//check whether anything was typed after the last comma
	            String firstString = text.substring(lastIndex);
	            // The substring starts at the comma itself, so the comma is stripped before
	            // checking whether anything follows it.
	            if(!firstString.replace(",", "").isEmpty()) {
	                selectRecipientAtPosition(0);
	                ret=true;
	            }
	        }
	        else {
	        	//text hasn't been split by a comma, therefore whole String was entered by user
	            if(!text.isEmpty()) {
	                selectRecipientAtPosition(0);
	                ret=true;
	            }
	        }
	    }
		return ret;
	}
	/**
	 * Pending text goes to settings, not to the bundle. The bundle holds whether the popup is
	 * showing, the index of selectedSpan among the current spans (-1 when it is absent or null),
	 * and every decorated number in a flat list.
	 */
	public Bundle getInstanceState() {
		saveUnCrystallizedData();
		Bundle bundle = new Bundle();

		boolean popupVisible = multiChannelPopup==null?false:multiChannelPopup.isShowing();
		RecipientSpan[] spans = getAllSpans();
		ArrayList<RecipientSpan> lSpans = new ArrayList<RecipientSpan>(Arrays.asList(spans));
		ArrayList<String> allNumbers = createNumbersArray(lSpans);
		int spanPos = lSpans.indexOf(selectedSpan);

		bundle.putBoolean(POPUP_VISIBLE_KEY, popupVisible);
		bundle.putInt(SPAN_POS_KEY, spanPos);
		bundle.putStringArrayList(RECIPIENTS_NUMBERS_KEY, allNumbers);

		return bundle;
	}

	/**
	 * Keeps only the text after the last comma, without the hint. For example, "Ann ,bo <hint>"
	 * gives pos 5 and then "bo <hint>"; the hint starts at index 3, so the cut at index 2 leaves
	 * "bo". A comma at index 0 leaves pos at 0, so that comma stays in the saved text.
	 */
	private void saveUnCrystallizedData() {
		String text = macTv.getText().toString();
		int pos = text.lastIndexOf(",");
		if(pos == -1) {
			pos = 0;
		}
		if (pos != 0)
			pos++;
		String data = text.substring(pos, text.length());
		data = removeAddAnotherSpan(data);
		ATTMessagesSettings.getInstance().saveInSettings("uncrystallizedDataKey", data, true);
	}

	private String getUnCrystallizedData() {
		return ATTMessagesSettings.getInstance().getStringFromSettings("uncrystallizedDataKey", "");
	}

	/**
	 * Flattens each span's decorated numbers, keeping the order of the span array.
	 */
	private ArrayList<String> createNumbersArray(ArrayList<RecipientSpan> lSpans) {
		ArrayList<String> numbers = new ArrayList<String>();
		for (RecipientSpan rec : lSpans) {
			for (String num : rec.getDecoratedNumbers()) {
				numbers.add(num);
			}
		}
		return numbers;
	}

	/**
	 * Returns every RecipientSpan attached to the field's current text. Most other methods read
	 * the recipients through this call, not from the builder.
	 */
	private RecipientSpan[] getAllSpans() {
		return macTv.getText().getSpans(0, macTv.length(), RecipientSpan.class);
	}

	/**
	 * Rebuilds the chips from the saved numbers. addSpan groups numbers of the same contact back
	 * into one span, and the saved index is then looked up in this new span array. Reopening the
	 * popup waits for the next global layout, so the field is laid out before the popup is
	 * anchored to it. The listener removes itself so it runs only once, and a stale index is only
	 * logged.
	 */
	public void restoreInstance(Bundle b) {

		final ArrayList<String> recipientList = b.getStringArrayList(RECIPIENTS_NUMBERS_KEY);
		//populate recipient box - spans are not created with the originally created objects
		populateRecipientBoxFromStrings(recipientList);

		//show changed popup
		boolean shouldShowPopup = b.getBoolean(POPUP_VISIBLE_KEY, false);
		if (shouldShowPopup) {
			final int pos = b.getInt(SPAN_POS_KEY, -1);
			if (pos != -1) {

				macTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						macTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						try {	
							ArrayList<RecipientSpan> lSpans = new ArrayList<RecipientSpan>(Arrays.asList(getAllSpans()));
							RecipientSpan span = lSpans.get(pos);
							clickSpan(span);
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				});
			}
		}
	}

	/**
	 * Unknown state values are only logged, and the view is left as it is.
	 */
	public void setState(int state) {
		switch (state) {

		case IN_FOCUS_STATE:
			Log.v(TAG, "set state - In Focus");
			handleFocusState();
			break;
		case OUT_OF_FOCUS_STATE:
			Log.v(TAG, "set state - Out of Focus");
			handleOutOfFocusState();
			break;
		default:
			Log.w(TAG, "unrecognized state");
			break;
		}
	}

	/**
	 * The summary view is made non-focusable first; otherwise its focus listener could fire
	 * setState(IN_FOCUS_STATE) again. The keyboard is requested for the field and the watcher is
	 * reattached so that typing is handled again.
	 */
	private void handleFocusState() {
		// make rb multi edit text active
		viewFlipper.setDisplayedChild(IN_FOCUS_STATE);

		// remove focus from out of focus tv and make it reuse able
		outOfFocusTv.setFocusable(false);
		outOfFocusTv.setFocusableInTouchMode(false);
		// make sure rb multi edit text is focusable
		macTv.setFocusableInTouchMode(true);
		macTv.setFocusable(true);
		// make sure that the focus is on the rb multi edit text
		macTv.requestFocus();
		// open keyboard
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(macTv, 0);

		addTextWatcher();
	}

	/**
	 * The summary text is fitted twice: once now with the current width, and again from
	 * onSizeKnown once the view has its real bounds. A width of 0 before layout makes
	 * adjustTextToTextView fall back to the measured width.
	 */
	private void handleOutOfFocusState() {

		// make out of focus tv active
		viewFlipper.setDisplayedChild(OUT_OF_FOCUS_STATE);

		// remove focus from rbMultiAutoTextView and make it reuse able
		macTv.setFocusableInTouchMode(false);
		macTv.setFocusable(false);

		// Concatenate and set text
		final RecipientSpan[] spans = getAllSpans();
		final CharSequence names = RecipientBoxTextUtilities.concatContactNames(spans, 0);
		outOfFocusTv.setText(names);

		// Set actual number of names based on amount returned
		adjustTextToTextView(outOfFocusTv, outOfFocusTv.getWidth(), names, ", ");
		outOfFocusTv.setOnSizeKnownListener(new OutOfFoucsTextView.OnSizeKnownListener() {

			@Override
			public void onSizeKnown(TextView tv, int left, int top, int right, int bottom) {

				if (!TextUtils.isEmpty(names)) {
					int width = right - left;
					// Compound padding is removed so only the content width is used for fitting
					// names.
					width -= tv.getCompoundPaddingLeft() + tv.getCompoundPaddingRight();
					adjustTextToTextView(tv, width, names, ", ");
				}

			}

		});
		
		// Tapping the summary returns to editing.
		outOfFocusTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				setState(IN_FOCUS_STATE);
			}
		});

		// The summary view becomes focusable only after the field has given up focus. Keyboard or
		// accessibility focus landing on it then switches back to editing through the listener
		// below.
		outOfFocusTv.setFocusableInTouchMode(true);
		outOfFocusTv.setFocusable(true);
		outOfFocusTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				
				if(hasFocus){
					setState(IN_FOCUS_STATE);
				}
			}
		});

	}

	// ========================= Private Methods =========================== //

	private void clearRbContentBuilder() {
		// remove all spans from builder
		if (rbContentBuilder != null) {
			// Both spans and text are removed, so the next refill starts at offset 0 and every
			// span gets new positions.
			rbContentBuilder.clearSpans();
			rbContentBuilder.clear();
		}
	}

	/**
	 * Starts from an empty builder and adds each number through addSpan, so numbers of one contact
	 * share one chip. A number with no contact found is dropped.
	 */
	private void populateRecipientBoxFromStrings(ArrayList<String> recipientList) {
			
		clearRbContentBuilder();
		
		for (String number : recipientList) {
			addSpan(rbContentBuilder, number);
		}
		setText(rbContentBuilder);
	}

	/**
	 * Create span for a specific number and add it to the builder. In case a
	 * span for this contact already exists - a number will be add to the same
	 * span
	 * 
	 */
	private void addSpan(SpannableStringBuilder ssb, String numberToAdd) {

		ContactsManager contactsManager = ContactsManager.getInstance();
		Contact contact = contactsManager.lookupContactByRawString(context, numberToAdd);
		ATTMessagesSettings.getInstance().clearFromSetting("selectedcontactId");

		if (contact != null) {

			// clear next after it was passed into a new contact
			contact.next = null;

			// if a contact was found, check if it is already in the builder's
			// spans
			RecipientSpan span = getExistingContact(ssb, numberToAdd, contact);

			// if span already exists -> add number to it
			if (span != null) {
				// The number joins the existing chip. Because the builder already holds that span,
				// addSpanToBuilder then redraws it at its stored positions instead of appending
				// it.
				span.addNumber(numberToAdd);
			}
			// otherwise -> create new span
			else {
				span = createNewRecipientSpan(numberToAdd, contact);
			}

			if (span != null) {
				// add recipient span to spannable string builder
				addSpanToBuilder(ssb, span);
			}
		}
	}

	/**
	 * Checks whether this exact span is already attached to the builder; a cleared builder always
	 * gives false.
	 */
	private boolean isBuilderContainsSpan(SpannableStringBuilder ssb, RecipientSpan span) {
		RecipientSpan[] spans = ssb.getSpans(0, ssb.length(), RecipientSpan.class);
		ArrayList<RecipientSpan> list = new ArrayList<RecipientSpan>(Arrays.asList(spans));
		return list.contains(span);

	}

	/**
	 * Draws the chip: an off-screen TextView with the name, shortened by the span to fit the
	 * paint, is rendered to a bitmap. A span already in the builder keeps its stored range. A new
	 * span is appended as name plus a space, for example "Ann" into an empty builder gives the
	 * range 0 to 4, and that range is saved on the span.
	 */
	@SuppressWarnings("deprecation")
	private void addSpanToBuilder(SpannableStringBuilder ssb, RecipientSpan span) {


		String contactName = span.getContact().displayName;

		TextView tv = createContactTextView(contactName, span);
        contactName = span.getDisplayedString(tv.getPaint()).toString();
        tv.setText(contactName);
        tv.setPadding(10, 5, 10, 5);

		BitmapDrawable bd = convertViewToDrawable(tv);
		bd.setBounds(5, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());

		// add span name to the builder
		int startPos = 0;
		int endPos = 0;
		
		//span already exists in builder (edit)
		if (isBuilderContainsSpan(ssb, span)) {
			startPos = span.spanStartPos;
			endPos = span.spanEndPos;
		}
		
		//span has just been created (new span)
		else {
			startPos = ssb.length();
			ssb.append(contactName + " ");
			endPos = ssb.length();

			span.spanStartPos = startPos;
			span.spanEndPos = endPos;
		}

		// Both spans cover the same range. The ImageSpan draws the chip in place of the name, and
		// the RecipientSpan lets getSpans find the recipient there.
		ssb.setSpan(new ImageSpan(bd), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(span, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Builds a view used only to be drawn as a chip. Selected and unselected chips differ only in
	 * background and text colour.
	 */
	public TextView createContactTextView(String text, RecipientSpan span) {
		// Create a textview that represents the span
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(macTv.getTextSize());
		tv.setTypeface(FontBindingAdapter.loadTypeface(8));

		if (span.isSelected()) {
			tv.setBackgroundResource(R.drawable.recipient_chip_background_selected);
			tv.setTextColor(context.getResources().getColor(com.att.encore.R.color.recipient_box_add_contact_selected));
		} else {
			tv.setBackgroundResource(R.drawable.recipient_chip_background);
			tv.setTextColor(context.getResources().getColor(com.att.encore.R.color.recipient_box_add_contact_focus));
		}
		return tv;
	}
	
	/**
	 * The padding set here replaces the padding set by addSpanToBuilder. An unmeasured view is
	 * measured with UNSPECIFIED specs, then laid out and drawn at its own size onto an ARGB_8888
	 * bitmap.
	 */
	@SuppressWarnings("deprecation")
	private BitmapDrawable convertViewToDrawable(View view) {
		view.setPadding(4, 1, 4, 2);
		if (view.getMeasuredHeight() <= 0) {
			int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(measureSpec, measureSpec);
		}

		Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(c);
		return new BitmapDrawable(b);
	}

	private RecipientSpan createNewRecipientSpan(String number, Contact contact) {
		// Each span gets the field id and the rebuild callback so it can report size changes.
		return new RecipientSpan(context, contact, number, R.id.rb_multiTextView, recipientBoxInterface);
	}

	/**
	 * A contact with an id (not -1) matches the span with the same contact id. A contact without
	 * an id matches a span already holding the same undecorated number. The first match wins, and
	 * any exception yields null.
	 */
	private RecipientSpan getExistingContact(SpannableStringBuilder ssb, String number, Contact contact) {

		RecipientSpan existingSpan = null;
		try {

			RecipientSpan[] existingSpans = ssb.getSpans(0, ssb.length(), RecipientSpan.class);

			for (RecipientSpan span : existingSpans) {

				if(contact.contactId != -1) {
					if (span.getContact().contactId == contact.contactId) {
						existingSpan = span;
						break;
					}
				}
				else {
					String unDecoratedNumber = ContactUtils.getUndecoratedPhoneNumber(number);
					if (span.getUndecoratedNumbers().contains(unDecoratedNumber)) {
						existingSpan = span;
						break;
					}
				}
			}

		} catch (Exception e) {
			Log.w(TAG, "No existing contanct for this number");
		}

		return existingSpan;
	}

	

	@SuppressLint("ClickableViewAccessibility") @SuppressWarnings("deprecation")
	private void initRecipientBox() {
		
		// Suggestions start after the first typed character.
		macTv.setThreshold(1);
		
		// add adapter
		adapter = new RecipientsAdapter(context);
		macTv.setAdapter(adapter);
		// Gives the adapter the numbers already added as recipients.
		updateAdapterSelectedRecipients();
		macTv.setOnItemClickListener(new SuggestedItemClickListener());

		// add a onKeyDown action listener in order to check if Delete was
		// pressed
		macTv.setOnKeyListener(new RBKeyListener());

		// save view location while touch is made 
		macTv.setOnTouchListener(new RBTouchListener());

		macTv.setOnClickListener(new RBClickListener());
	}

	/**
	 * Unselects every chip, then selects and redraws this one, so exactly one chip appears
	 * selected. The popup opens only for a saved contact with more than one phone or email.
	 */
	private void clickSpan(RecipientSpan span) {
		unSelectAllSpans();
		highlightSpan(span);
			// move cursor to the end of the highlighted span
		macTv.setSelection(span.spanEndPos);
		if (shouldShowMultiChanelPopup(span)) {
			showMultiChanelPopup(span);
		}
	}

	protected boolean shouldShowMultiChanelPopup(RecipientSpan span) {
		boolean ret = false;
		final Contact contact = span.getContact();

		// Only contacts with a non-negative id are looked up. The cursor is always closed, even
		// when reading its count fails.
		if (contact.contactId >= 0) {
			Cursor cursor =  ContactUtils.
					getContactPhonesAndEmails(context, contact.contactId);
			if(cursor != null) {
				try {
					if(cursor.getCount() > 1) {
						ret = true;
					}
				}catch(Exception e) {
					Log.e(TAG, "shouldShowMultiChanelPopup", e);
				}finally {
					cursor.close();
				}
			}
		}
		return ret;
	}

	protected void unSelectAllSpans() {
		RecipientSpan[] spans = getAllSpans();
		for (RecipientSpan span : spans) {
			span.setSelected(false);
		}
	}

	private boolean isLimitReached() {
		return getRecipientsAmount() >= RecipientBoxManager2.MAX_RECIPIENTS_NUM;
	}

	/**
	 * Counts numbers rather than spans, across every chip.
	 */
	private int getRecipientsAmount() {
		int count = 0;
		RecipientSpan[] spans = getAllSpans();
		for (RecipientSpan span : spans) {
			count += span.getUndecoratedNumbers().size();
		}
		return count;
	}

	/**
	 * Called right after the builder is cleared, so each span counts as new to the builder and is
	 * appended in array order. Its stored start and end are rewritten to match.
	 */
	protected void rebuildRecipients(SpannableStringBuilder ssb, RecipientSpan[] spans) {
		Log.v(TAG, "rebuild spans");
		// Set all recipients in the recipientBox from the recipientMap:
		for (RecipientSpan span : spans) {
			addSpanToBuilder(ssb, span);
		}
	}
	
	/**
	 * Clears the pending text both in memory and in settings.
	 */
	private void clearUncrystallizedData() {
		unCrystallizedData = "";
		ATTMessagesSettings.getInstance().clearFromSetting("uncrystallizedDataKey");
	}

	/**
	 * Runs when a span reports a size change. The text after the last comma, without the hint, is
	 * taken first; then widths are updated and the chips rebuilt. The taken text is inserted back
	 * at recipientEndCursorPos with the watcher detached, so the insert is not treated as typing.
	 */
	public void rebuildRecipientBox() {

		clearRbContentBuilder();
		RecipientSpan[] spans = getAllSpans();

		String fullText = macTv.getText().toString();
		fullText = removeAddAnotherSpan(fullText);
		String extraText = getNonSpanText(fullText);

		// update span size
		for (RecipientSpan span : spans) {
			span.setMaxWidth();
		}
		// rebuild recipient box
		rebuildRecipients(rbContentBuilder, spans);

		// extraText already holds any restored typed text, so setText doesn't append it again.
		unCrystallizedData = "";
		setText(rbContentBuilder);
		// delete text watcher so that when we enter text after rebuild it will not happen
		removeTextWatcher();

		macTv.getText().insert(recipientEndCursorPos, extraText);
		addTextWatcher();

	}

	public RecipientBoxMultiAutoComplete getEditText() {
		return macTv;
	}

	/**
	 * Backspace next to a chip works in two steps: the first press selects the chip and the second
	 * deletes it. Returns false when no chip ends at the cursor.
	 */
	private boolean removeRecipient(boolean isBeforeDelete) {
		Log.v(TAG, "remove recipient");

		boolean removeRecipientHandled = false;
		RecipientSpan span = findSpanForCursorPosition(isBeforeDelete);

		if (span != null) {
			if (!span.isSelected()) {
				highlightSpan(span);
			} else {
				deleteRecipient(span);
			}
			removeRecipientHandled = true;
		}

		return removeRecipientHandled;
	}

	/**
	 * Rebuilds from the remaining spans, so later chips move up to close the gap. The change is
	 * then broadcast and the adapter updated. The TalkBack announcement is posted 1300 ms later on
	 * a Handler of the calling thread.
	 */
	private void deleteRecipient(RecipientSpan span) {
		Log.v(TAG, "delete recipient");

		RecipientSpan[] spans = getAllSpans();
		ArrayList<RecipientSpan> spansList = new ArrayList<RecipientSpan>(Arrays.asList(spans));

		spansList.remove(span);
		final String displayName = span.getDisplayName();

		// remove content from builder in order to rebuild by chosen recipients
		clearRbContentBuilder();

		if (spansList.size() == 0) {
			Log.v(TAG, "all recipients deleted");
		} else {
			rebuildRecipients(rbContentBuilder, spansList.toArray(new RecipientSpan[spansList.size()]));
		}

		setText(rbContentBuilder);
		notifyRecipientsChanged();
		updateAdapterSelectedRecipients();

		// To announce "Contact deleted" in talkback
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				AccessibilityUtils.sendAccessibilityEvent("Contact " + displayName
						+ " deleted", macTv);
			}
		}, 1300L);
	}

	private void updateAdapterSelectedRecipients() {
		adapter.setSelectedRecipients(getRecipientsAsList());

	}

	/**
	 * Returns the first span whose end equals the cursor, or equals cursor minus one when
	 * isBeforeDelete is true. For example, a chip spanning 0 to 4 followed by "," puts the cursor
	 * at 5, and 4 == 5 - 1 matches before the delete.
	 */
	private RecipientSpan findSpanForCursorPosition(boolean isBeforeDelete) {
		Log.v(TAG, "find span for cursor position");
		RecipientSpan span = null;
		RecipientSpan[] spans = getAllSpans();
		int cursorPos = macTv.getSelectionEnd();
		int index = -1;

		// go over all recipients and find the one with end position that
		// matches the cursor position
        for (int i = 0; i < spans.length; i++) {
			// check if cursor pos matches last pos of a recipient
			// if so return this recipient
			if ((isBeforeDelete && spans[i].spanEndPos == cursorPos - 1)
					|| spans[i].spanEndPos == cursorPos) {
				index = i;
				break;
			}
		}

		// if we found the recipient - return it
		if (index != -1) {
			Log.v(TAG, "span found");
			span = spans[index];
		} else {
			Log.v(TAG, "span not found");
		}

		return span;
	}

	/**
	 * Other chips are not unselected here; clickSpan does that beforehand. The full rebuild is
	 * needed because a chip's colours are baked into its bitmap.
	 */
	private void highlightSpan(RecipientSpan span) {
		if (span != null) {
			Log.v(TAG, "highlight span");

			// set selected to true and re-draw span
			span.setSelected(true);

			// rebuild all spans in spannable string builder
			clearRbContentBuilder();
			RecipientSpan[] spans = getAllSpans();
			rebuildRecipients(rbContentBuilder, spans);

			setText(rbContentBuilder);

			// To announce "Contact selected" in talkback
			AccessibilityUtils.sendAccessibilityEvent("Contact " + span.getDisplayName()
					+ " selected", macTv);
		}
	}
	
	/**
	 * Set text to recipient box, following changes made to the span builder.
	 * After the content is set, a ',' in appended and not-recipient text will still
	 * exist (for example in case the user entered recipient name followed by another letter)
	 * 
	 * 
	 * @param ssb
	 */
	private void setText(SpannableStringBuilder ssb) {
		
		if (ssb != null) {
			// we do not want text watcher to do actions while it is our doing and not the users
			removeTextWatcher();

			Log.v(TAG, "set text: " + ssb.toString());
			macTv.setText(ssb);
			//RecipientBox has recipients
			if(ssb.toString().isEmpty() == false) {
				macTv.append(",");
	            if (unCrystallizedData != null && !unCrystallizedData.equals("")) {
	                macTv.append(unCrystallizedData.trim());
	            }
	            recipientEndCursorPos = macTv.length();
				concatLastSapn();
				macTv.setSelection(recipientEndCursorPos);
			}
			//RecipientBox is empty
			else {
				macTv.getText().clearSpans();
				macTv.setText(ssb);
                if (unCrystallizedData != null && !unCrystallizedData.equals("")) {
                    macTv.append(unCrystallizedData);
                }
				recipientEndCursorPos = macTv.length();
			}

			addTextWatcher();
			macTv.scrollTo(0, macTv.getBottom());
		}
	}


	// append the "add another" hint, or the limit reached hint, after the recipients
	protected void concatLastSapn() {
		String spanText = null;
		Resources res = EncoreApplication.getContext().getResources();
		if(!isLimitReached()) {
			spanText = res.getString(com.att.encore.R.string.addanother);
			shouldShowTalkbackDialog = true;
		}
		else {
			spanText = res.getString(R.string.limit_recipient);
			
			boolean isAccessibilityActivated = AccessibilityUtils.isAccessibilityActivated();
			Log.v(TAG, "concatLastSapn - isAccessibilityActivated: "+isAccessibilityActivated);
			if(isAccessibilityActivated) {
			    if(shouldShowTalkbackDialog) {
			        shouldShowTalkbackDialog = false;
			        displayMaxRecipientsDialog();
			    }
			}
		}

		Log.v(TAG, "concat last span - "+spanText);
		Typeface tf = FontBindingAdapter.loadTypeface(8);
		final int color = res.getColor(R.color.recipient_box_hint_color);
		TextSpan additioSpan = new TextSpan(spanText, tf, color);

		macTv.append(" ");
		int start = macTv.length();
		additioSpan.startPos = start;
		macTv.append(spanText);
		int end = macTv.length();
		additioSpan.endPos = end;
		macTv.getText().setSpan(additioSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
			
	/**
	 * Shown over the application's current activity. All three button handlers do nothing, so the
	 * dialog only reports the limit.
	 */
	private void displayMaxRecipientsDialog() {
		AlertDlg alertDlg = new AlertDlg (EncoreApplication.getInstance().getCurrentActivity(),
				R.string.accessibility_dlg_title,
				R.string.limit_recipient,
				0,
				R.string.ok,
				0, 0,
				new AlertDlgInterface() {
			public void handlePrimaryButton (View v, boolean flag) { }
			public void handleSecondary1Button (View v, boolean flag) { }
			public void handleSecondary2Button (View v, boolean flag) { }
		});
		alertDlg.show ();
	}

	/**
	 * RBKeyListener calls this with isBeforeDelete true on key down, before the text changes. The
	 * watcher calls it with false after one character was removed. The accessibilityEnabled flag
	 * on the field is set from whether a chip was handled. When the cursor lies past
	 * recipientEndCursorPos it is moved one place left and the call reports the delete as handled.
	 */
	private boolean handleBackspaceClicked(boolean isBeforeDelete){
		Log.v(TAG, "Delete was pressed. selection pos: "+macTv.getSelectionStart()+". recipientEndCursorPos: "+recipientEndCursorPos+" isBeforeDelete="+isBeforeDelete);

		boolean delHandeled = false;
		
		delHandeled = removeRecipient(isBeforeDelete);
		if(delHandeled){
			// If we have deleted a recipient, no need to talk back (as RemoveRecipient has done that already)
			macTv.accessibilityEnabled = false;
		}else{
			// We are deleting plain text, so need to let talkback know what the app has done (delete it)
			macTv.accessibilityEnabled = true;
		}
		if(macTv.getSelectionStart() > recipientEndCursorPos) {
			try{
				macTv.setSelection(macTv.getSelectionStart() - 1);
				delHandeled = true;
			}
			catch(Exception e) {
				Log.e(TAG, e);
			}
		}
		
		return delHandeled;
	}

	/**
	 * Pending text is cleared first so that setText does not append it again after the new chip. A
	 * contact id held in an Annotation on the suggestion is stored in settings for the lookup, and
	 * removed afterwards. Any failure, such as no item at pos, is logged.
	 */
	private void selectRecipientAtPosition(int pos) {
		// remove the current unselected word from the recipient box

	    try {
            clearUncrystallizedData();

            removeTextWatcher();

            // The suggestion's plain text is used as the number passed to addRecipient.
            final String number = adapter.getRecipientString(pos).toString();
            SpannableString spannableString = adapter.getRecipientString(pos);
			Annotation[] selectedContact = null;
			try {
				selectedContact = spannableString.getSpans(0, spannableString.length(), Annotation.class);
				if((selectedContact != null) && (selectedContact.length > 0) && selectedContact[0].getValue()!=null) {
					ATTMessagesSettings.getInstance().saveInSettings("selectedcontactId", Long.parseLong(selectedContact[0].getValue()), true);
				}
			}
			catch(Exception e) {
				ATTMessagesSettings.getInstance().clearFromSetting("selectedcontactId");
			}

            addRecipient(number);

			updateAdapterSelectedRecipients();

			ATTMessagesSettings.getInstance().clearFromSetting("selectedcontactId");
			if(AccessibilityUtils.isAccessibilityActivated() && !isLimitReached()) {
				AccessibilityUtils.sendAccessibilityEvent(EncoreApplication.getContext().getResources().getString(com.att.encore.R.string.addanother), macTv);
	        }
        } catch (Exception e) {
            Log.e(TAG, "selectRecipientAtPosition", e);
        }
	}

	/**
	 * The builder is not cleared here, so existing spans keep their ranges and a new chip is
	 * appended at the end; a number of an existing contact merges into that contact's chip.
	 */
	private void addRecipient(String number) {

		Log.v(TAG, "item clicked - "+number);
				
		addSpan(rbContentBuilder, number);
		setText(rbContentBuilder);
		
		notifyRecipientsChanged();
	}

	/**
	 * returns the non recipient text: the part after the last ','
	 * 
	 * @param origText
	 * @return - last word if there are multiple ','
	 */
	private String getNonSpanText(String origText) {
		String enteredText;
		// last non-recipient word
		int pos = origText.lastIndexOf(",");
		if (pos >= 0) {
			enteredText = origText.substring(pos+1);
		}else {
			enteredText = origText;
		}
		return enteredText;
	}

	/**
	 * The match ignores case, and the cut removes the hint plus the one character before it. For
	 * example, "Ann , <hint>" has the hint at 6, which leaves "Ann ,". The limit text is checked
	 * only when the "add another" hint is absent.
	 */
	private String removeAddAnotherSpan(String text) {
		String addAnotherSpanText = context.getResources().getString(com.att.encore.R.string.addanother);
		String limitReachedSpanText = context.getResources().getString(R.string.limit_recipient);
		String lowerCaseText = text.toLowerCase();
		
		if(lowerCaseText.contains(addAnotherSpanText.toLowerCase())){
			text = text.substring(0, lowerCaseText.indexOf(addAnotherSpanText.toLowerCase()) -1);
		}else if(lowerCaseText.contains(limitReachedSpanText.toLowerCase())){
			text = text.substring(0, lowerCaseText.indexOf(limitReachedSpanText.toLowerCase()) -1);
		}
		return text;
	}

	/**
	 * reutrns true if cursor is in place bellow current recipient span end pos. if no not recipient spans, you are at end. 
	 * @return
	 */
	private boolean isCursorNotAtEnd() {
		Log.v(TAG, "Check if cursor is at end or not");

		int lastRecSpanEndPos = getLastRecSpanEndPos();
		Log.v(TAG, "Last span end position is: "+lastRecSpanEndPos);
		boolean notAtEnd = false;

		// 1st condition: recipient box is not empty
		// 2nd condition: cursor is not at the end of the last span
		if ((lastRecSpanEndPos != -1)
		&& macTv.getSelectionEnd() < lastRecSpanEndPos) {
			Log.v(TAG, "isCursorNotAtEnd return true");
			notAtEnd = true;
		} else {
			Log.v(TAG, "isCursorNotAtEnd return false");
		}

		return notAtEnd;
	}

	// ================================= Recipient Changed Notifiers ====================================== //

	public void notifyRecipientsChanged() {
        context.sendBroadcast(new Intent(RECIPIENT_CHANGED_KEY));
	}

	// ================================== Common Helper Methods ====================== //

	private int getLastRecSpanEndPos() {
		int ret = -1;
		try {
			RecipientSpan[] spans = getAllSpans();
			int length = spans.length;

			if(length > 0) {
				ret = spans[length - 1].spanEndPos + 1;
			}
			else {
				ret = -1;
			}
		} catch (Exception e) {
			Log.e(TAG, "getLastRecSpanEndPos", e);
		}
		return ret;
	}

	// ========================== TextWatcher Implementation and Management ===================================== //

	// Method for textWatcher manager to add the textWatcher
	private void addTextWatcher() {
		try{
			removeTextWatcher();
		}
		catch(Exception e) {
			Log.v(TAG, "remove text watcher without registering it");
		}
		rbTextWatcher = new RecipientBoxTextWatcher();		
		Log.v(TAG, "TW - Add text watcher");
		macTv.addTextChangedListener(rbTextWatcher);
		//initialize a listener to know when dropdown dismiss has been called
		setDismissListener();
	}
	
	public void setDismissListener() {
		macTv.setDropdownListener(new DropdownDismissListener());
	}
	
	/**
	 * Touch, key and item-click handling call this. Until the next addTextWatcher, a dropdown
	 * dismissal then adds no recipient.
	 */
	public void removeDismissListener() {
		macTv.setDropdownListener(null);
	}
	
	// method for textWatcher manager to remove the textWatcher
	private void removeTextWatcher() {
		Log.v(TAG, "TW - Remove text watcher");
		macTv.removeTextChangedListener(rbTextWatcher);
		rbTextWatcher = null;
	}

	// ========================== Tap Actions ================================ //

	// using the view's x and y coordinate (which were assigned when user's
	// tap was recognized), return the span below the point of tap
	private RecipientSpan getSpanByTapPosition() {

		RecipientSpan ret = null;

		// Subtract the padding and increase scroll
		viewXLocation -= macTv.getTotalPaddingLeft();
		viewYLocation -= macTv.getTotalPaddingTop();
		viewXLocation += macTv.getScrollX();
		viewYLocation += macTv.getScrollY();

		Layout layout = macTv.getLayout();
		int line = layout.getLineForVertical(viewYLocation);
		int offset = layout.getOffsetForHorizontal(line, viewXLocation);

		// Get the byte offset of the character reported to be at the pixel
		// offset where you had tapped.
		RecipientSpan[] spans = macTv.getText().getSpans(offset, offset, RecipientSpan.class);

		switch (spans.length) {
		case 0:
			ret = null;
			break;
		case 1:
			ret = spans[0];
			break;
		case 2:
            if ( viewXLocation > layout.getSecondaryHorizontal(offset)) {
				ret = spans[1];
			} else {
				ret = spans[0];
			}
			break;
		default:
            Log.e(TAG, "Too much spans found");
			break;
		}
		return ret;
	}

	/**
	 * The popup receives the contact id, this chip's numbers and the total number count. The chip
	 * is saved in selectedSpan, and a receiver is registered for the popup's broadcasts.
	 */
	private void showMultiChanelPopup(RecipientSpan span) {

		long contactId = span.getContact().contactId;
		ArrayList<String> number = span.getUndecoratedNumbers();

        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.multi_number_popup, null);

        MultiPopupListener mMultiPopupListener = new MultiPopupListener();

        multiChannelPopup = new MultiNumberPopupTablet2(contentView, context, mMultiPopupListener,contactId, number, getRecipientsAmount());

        selectedSpan = span;
        if (multiChannelPopup != null) {

            multiChannelPopup.setAnimationStyle(android.R.style.Animation_Dialog);
            multiChannelPopup.showAsDropDown(macTv);
			registerForReceiver();

        }

    }

	/**
	 * Each opening of the popup registers a new receiver in the field. It unregisters itself only
	 * on the dismiss action; onDestroy also tries to unregister it.
	 */
	private void registerForReceiver() {

		multiBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();

				// On dismiss, the whole box is rebuilt so any number changes made through the
				// popup appear in the chips and the adapter.
				if (action.equals("popupDismissFilter")) {

					Log.v(TAG, "Broadcast received - popup dismissed");
					context.unregisterReceiver(this);

					// remove all spans from recipient builder
					clearRbContentBuilder();

					// rebuild recipient box
					RecipientSpan[] spans = getAllSpans();
					rebuildRecipients(rbContentBuilder, spans);

					setText(rbContentBuilder);
					updateAdapterSelectedRecipients();
					notifyRecipientsChanged();
				}
				// in case user deleted the entire multi channel recipient span
				else if (action.equals("deleteMultiChannelRecFilter")) {
					Log.v(TAG, "Broadcast received - delete span");

					multiChannelPopup.dismiss();
					deleteRecipient(selectedSpan);
				}

			}
		};

        IntentFilter filter = new IntentFilter("deleteMultiChannelRecFilter");
        filter.addAction("popupDismissFilter");

        context.registerReceiver(multiBroadcastReceiver, filter);

        Log.v(TAG, "Broadcast receiver registered");
    }

	////////////////////////////////////////////////////////////////////////////////////////////////////
	/// getRecipient functions //////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public String getRecipientsAsString() {
		StringBuilder sb = new StringBuilder();
		final RecipientSpan[] spans = getAllSpans();
		for (RecipientSpan span : spans) {
			ArrayList<String> nums = span.getDecoratedNumbers();
			for (String num : nums) {
				sb.append(num);
				sb.append(",");
			}
		}
		String string = sb.toString();
		if (string.length() > 0) {
			if (string.charAt(string.length() - 1) == ',') {
				string = string.substring(0, string.length() - 1);
			}
		}
		return string;
	}

    public String[] getRecipientsAsArray() {
        final RecipientSpan[] spans = getAllSpans();
        ArrayList<String> ret = new ArrayList<String>();
        for (RecipientSpan span : spans) {
            ArrayList<String> nums = span.getDecoratedNumbers();
            for (String num : nums) {
                ret.add(num);
            }
        }
        return ret.toArray(new String[ret.size()]);
    }

	/**
	 * Unlike the other getters, this returns undecorated numbers. The adapter and the limit count
	 * both use this form.
	 */
	public ArrayList<String> getRecipientsAsList() {
		final RecipientSpan[] spans = getAllSpans();
		ArrayList<String> ret = new ArrayList<String>();
		for (RecipientSpan span : spans) {
			ret.addAll(span.getUndecoratedNumbers());
		}
		return ret;
	}

	/**
	 * onTextChanged sets the flags and afterTextChanged acts on them. A new instance starts with
	 * both flags false.
	 */
	private final class RecipientBoxTextWatcher 
			implements TextWatcher {

		String charToMov;
		boolean specialCharClicked = false;
		boolean backSpaceClicked = false;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			Log.d(TAG, "RecipientBoxTextWatcher - beforeTextChanged");
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d(TAG, "RecipientBoxTextWatcher.onTextChanged start="+start+" before="+before+" count="+count);
			// One character removed with nothing inserted is treated as a backspace. Any other
			// change records the cursor; a typed comma, semicolon or newline while suggestions
			// show and below the limit marks a pending commit.
			if((before == 1) && (count==0)){
				backSpaceClicked = true;
			}else{
				recipientEndCursorPos = macTv.getSelectionStart();
				final String typed = s.toString().subSequence(start, start+count).toString();
				if((typed.equals(","))||
						(typed.equals(";"))||
						(typed.equals("\n"))){
					if(macTv.isPopupShowing() && !isLimitReached()) {
						specialCharClicked = true;
					}
				}
			}
				

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d(TAG, "RecipientBoxTextWatcher.afterTextChanged backSpaceClicked="+backSpaceClicked);
			
			if(backSpaceClicked == false){
				final RecipientSpan[] spans = getAllSpans();
				// if a recipient is selected, unselect it and move the typed text
				for (RecipientSpan span : spans) {

					if (span.isSelected()) {
						span.setSelected(false);
						handleCursorPosition(s);
						handleEnteredText(s);
						break;
					}
				}

				try {
					if (specialCharClicked) {
						specialCharClicked = false;
						selectRecipientAtPosition(0);
						return;
					}
				} catch (Exception e) {
					Log.e(TAG, "afterTextChanged", e);
				}
				
				handleCursorPosition(s);
				
				handleLimitReached();
			}else{
				removeTextWatcher();
				handleBackspaceClicked(false);
				backSpaceClicked = false;
				addTextWatcher();
			}
		}

		/**
		 * Rebuilding at the limit makes concatLastSapn show the limit message, and possibly the
		 * accessibility dialog.
		 */
		private void handleLimitReached() {
			if(isLimitReached()) {
				removeTextWatcher();
				// remove all spans from recipient builder
				clearRbContentBuilder();
				// rebuild recipient box
				RecipientSpan[] spans;
				spans = getAllSpans();
				rebuildRecipients(rbContentBuilder, spans);
				setText(rbContentBuilder);
				
				addTextWatcher();
			}
		}
		
		private void handleCursorPosition(Editable s) {			
			// if cursor is before any of the recipients - move
			// the cursor.
			if (isCursorNotAtEnd()) {
				moveCursorAndText(s);
			}
		}

		/**
		 * Takes the character just before the cursor, deletes it, and reinserts it at
		 * recipientEndCursorPos with the watcher detached. Failures such as a cursor at 0 are
		 * logged.
		 */
		private void moveCursorAndText(Editable s) {
							
			try {
				charToMov = s.toString().substring(macTv.getSelectionEnd() - 1,
						macTv.getSelectionEnd());

				Log.v(TAG, "chars to move: " + charToMov);

				// delete added char and cancel this text watcher
				removeTextWatcher();
				s.delete(macTv.getSelectionEnd() - 1, macTv.getSelectionEnd());
				macTv.setSelection(recipientEndCursorPos);
				macTv.getText().insert(recipientEndCursorPos, charToMov);

				// activate text watcher again
				addTextWatcher();

			} catch (Exception e) {
				Log.e(TAG, "afterTextChanged", e);
			}
		}

		/**
		 * The watcher is removed again after setText because setText reattaches it, and the insert
		 * must not be treated as typing.
		 */
		private void handleEnteredText(Editable s) {

			removeTextWatcher();

			String sS = s.toString();

			sS = removeAddAnotherSpan(sS);

			final String enteredText = getNonSpanText(sS);

			clearRbContentBuilder();
			RecipientSpan[] spans;
			spans = getAllSpans();

			rebuildRecipients(rbContentBuilder, spans);
			setText(rbContentBuilder);
			removeTextWatcher();
			macTv.getText().insert(recipientEndCursorPos, enteredText);

			addTextWatcher();
		}
	
	}
	
	/**
	 * Commits the suggestion at the tapped position. The dismiss listener is removed first, so the
	 * dropdown closing does not add a recipient a second time.
	 */
	private final class SuggestedItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			removeDismissListener();
			Log.v(TAG, "Item clicked");

			macTv.setDropdownListener(null);
			
			selectRecipientAtPosition(pos);

		}

		
	}
	
	/**
	 * Backspace on key down returns the result of handleBackspaceClicked; backspace up and forward
	 * delete are consumed. Enter from a hardware keyboard is passed on. Enter from the soft
	 * keyboard commits suggestion 0 when suggestions show and the limit is not reached. Other keys
	 * are passed on.
	 */
	private final class RBKeyListener implements View.OnKeyListener {
		private boolean isTheEventFromSoftKeyboard(final KeyEvent event) {
			return (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) == KeyEvent.FLAG_SOFT_KEYBOARD;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			removeDismissListener();
			boolean ret = true;
			try {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return ret;
					}
					return handleBackspaceClicked(true);
				}else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
					return ret;
				}else if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// work around for hard keyboard (which doesn't "recognize" the enter as a letter)
					if(isTheEventFromSoftKeyboard(event) == false) {
						return false;
					}
					if(macTv.isPopupShowing() && !isLimitReached()) {
						selectRecipientAtPosition(0);
					}
					return ret;
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return false;
		}
	}

	/**
	 * Only records where the touch happened. Returning false lets the normal touch and click
	 * handling go on.
	 */
	private final class RBTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			removeDismissListener();
			viewXLocation = (int) event.getX();
			viewYLocation = (int) event.getY();				
			return false;
		}
	}

	/**
	 * A tap first tries to commit pending text; only when nothing was committed does it look for
	 * the chip under the tap.
	 */
	private final class RBClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			removeDismissListener();
			if (!prepareTextAndSelect()) {
				RecipientSpan span = getSpanByTapPosition();
				if (span != null) {
					clickSpan(span);
				}
			}
		}
	}

	/**
	 * Applies the popup's choices to selectedSpan. A chip left with no numbers is deleted.
	 * Otherwise its contact is looked up again from its first remaining number, and it is redrawn
	 * at its stored range in the builder. Chips are then unselected and the cursor moved to the
	 * end of the recipients.
	 */
	private class MultiPopupListener implements MultiNumberPopupTablet2.PopupNumberListener {

        public void choose(NumberSelectionInfo info[], boolean isRedAlert, boolean switchState) {

            if((info != null) && (info.length != 0)) {

                for(NumberSelectionInfo nInfo : info) {

                    if(nInfo.isSelected) {
                        selectedSpan.addNumber(nInfo.number);
                    }
                    else {
                        selectedSpan.removeNumber(nInfo.number);
                    }
                }

                if(selectedSpan.getUndecoratedNumbers().size() == 0) {
                    deleteRecipient(selectedSpan);
                }
                else {

                    // look up the contact of the first number in the span
                    Contact contact = ContactsManager.getInstance().lookupContactByRawString(context, selectedSpan.getUndecoratedNumbers().get(0));

                    // change span contact
                    selectedSpan.setContact(contact);

                    // add span back to builder
                    addSpanToBuilder(rbContentBuilder, selectedSpan);

                    // unselcet span
                    unSelectAllSpans();

                    // move cursor to the end of the recipients
                    macTv.setSelection(0);
                    macTv.setSelection(recipientEndCursorPos);
                }
            }
        }
    }

	/**
	 * When the dropdown closes, commits the adapter's reported position unless it is -1.
	 */
	private class DropdownDismissListener implements RecipientBoxMultiAutoComplete.DropdownListener {

		@Override
		public void onDropDownDismiss() {
			int position = adapter.getRecipientPosition();
			if (position != -1) {
				selectRecipientAtPosition(position);
			}
		}
	}

	
	// =================================== On Destroy ============================================= //

	public void onDestroy() {

		if(multiChannelPopup!=null) {
			if(multiChannelPopup.isShowing()){
				multiChannelPopup.dismiss();
				multiChannelPopup = null;				
			}
		}
	    try {
	        context.unregisterReceiver(multiBroadcastReceiver);
	    }
	    catch(Exception e) {
	        Log.w(TAG, "multiBroadcastReceiver not registered yet");
	    }
		setText(new SpannableStringBuilder());
		outOfFocusTv.setText("");
		removeTextWatcher();
		macTv.setTokenizer(null);
		macTv.setOnFocusChangeListener(null);
	
		macTv.setOnItemClickListener(null);
	
		macTv.setOnClickListener(null);
		macTv.setOnKeyListener(null);
		macTv.setOnTouchListener(null);

		outOfFocusTv.setOnFocusChangeListener(null);
		outOfFocusTv.setOnSizeKnownListener(null);
		outOfFocusTv.setOnClickListener(null);
		
		rbContentBuilder = null;
		if (adapter != null) {
			adapter.changeCursor(null);
			adapter = null;
		}
		
	}
	
	// ======================= XML INTERFACE =============================== //
	public static interface RecipientBoxInterface {
		public void spanSizeUpdated();
	}

	/**
	 * Fit as many names as possible in the width of a single line, followed by the count of the rest
	 */
	private void adjustTextToTextView(TextView textView, int width, CharSequence text, CharSequence separator) {

		CharSequence[] subNames = splitContacts(text, separator);

		if(subNames != null) {

			if(width <= 0) {
				width = textView.getMeasuredWidth();
			}
			
			int count = subNames.length;
			int remaining = count;
			float separatorLength = getTextLength(textView, separator);
			float[] stringLength = new float[count];
			boolean[] stringUsed = new boolean[count];
			
			int index;
			
			for(index = 0; index < count; index++) {
				stringLength[index] = getTextLength(textView, subNames[index]);
				stringUsed[index] = false;
			}
			
			float currentLength = 0;
			float moreLength;
			SpannableStringBuilder fin = new SpannableStringBuilder();
			
			while(remaining > 0) {
				
				moreLength = getTextLength(textView, " +" + (remaining - 1) );
				
				for(index = 0; index < count; index++) {
					if(stringUsed[index]) {
						continue;
					}
					// The separator width is added after this check passes, not included in it.
					if(stringLength[index] + currentLength + moreLength < width) {
						if(remaining != count) {
							fin.append(separator);
							currentLength += separatorLength;
						}
						fin.append(subNames[index]);
						currentLength += stringLength[index];
						stringUsed[index] = true;
						remaining--;
						break;
					}
				}
				
				if(index == count) {
					break;
				}
			}
			
			if(remaining == count) {
				
				TextPaint paint = textView.getPaint();
				
				remaining--;
				
				if(remaining == 0) {
					moreLength = 0;
				}
				else {
					moreLength = getTextLength(textView, " +" + remaining );
				}
				
				// Finds how many characters of the first name fit in the width left after the
				// suffix; the cut then moves back to the last space when there is one.
				int lastCharacter = paint.breakText(subNames[0], 0, subNames[0].length(), true, width - moreLength, null);
				int lastSpace = subNames[0].subSequence(0, lastCharacter).toString().lastIndexOf(" ");
				String ellipisis = textView.getResources().getString(R.string.names_text_ellipsis);
				
				if(lastSpace > 0) {
					lastCharacter = lastSpace;
				}
				else {
					int ellipisisSize = (int)paint.measureText(ellipisis);
					// With no space to cut at, characters are taken off the end until the removed
					// part is at least as wide as the ellipsis; the loop never cuts below 2
					// characters.
					if(lastCharacter > 4) {
						int substract = 1;
						while(substract < (lastCharacter - 2) && paint.measureText(subNames[0], lastCharacter - substract, lastCharacter) > ellipisisSize) {
							substract++;
						}
						lastCharacter -= substract;
					}
				}
				
				fin.append(subNames[0], 0, lastCharacter).append(ellipisis);
			}
			
			if(remaining != 0) {
				fin.append(" +" + remaining);
			}
	
			textView.setText(fin);
	
		}
	}
	
	/**
	 * Returns 0 for a null view or empty text, so empty separators and names add no width.
	 */
	private float getTextLength(TextView textView, CharSequence text) {
	
		float width = 0;
		
		if(textView != null && !TextUtils.isEmpty(text)) {
			
			TextPaint textPaint = textView.getPaint();
			width = textPaint.measureText(text, 0, text.length());
		}
		
		return width;
	}
	
	/**
	 * Returns null for empty text, which makes adjustTextToTextView skip fitting. The pieces are
	 * taken from the original text with subSequence, not from the split strings, so any styling
	 * spans are kept. For example, "Ann, Bob" with ", " gives the ranges 0 to 3 and 5 to 8.
	 */
	private CharSequence[] splitContacts(CharSequence text, CharSequence separator) {

		CharSequence[] result = null;

		if(!TextUtils.isEmpty(text)) {

			if(TextUtils.isEmpty(separator)){
				result = new CharSequence[1];
				result[0] = text; 
			}
			else {

				String[] tempSplice = TextUtils.split(text.toString(), separator.toString());
				
				int count = tempSplice.length;
				
				result = new CharSequence[count];
				
				int index;
				int firstPosition = 0;
				
				for(index = 0; index < count; index++) {
					result[index] = text.subSequence(firstPosition, tempSplice[index].length() + firstPosition);
					firstPosition += tempSplice[index].length() + separator.length();
				}
			}
		}

		return result;
		
	}
	// ===================================================================== //
	
}
