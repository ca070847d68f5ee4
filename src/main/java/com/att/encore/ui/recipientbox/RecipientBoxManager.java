/*
 * Drives a tablet recipient field through focus and editing states. On each switch it changes
 * which child of a view flipper is shown and rewires that child's listeners. Recipients are held
 * in a SpannableStringBuilder where each recipient is one placeholder character carrying a
 * RecipientSpan, separated by single spaces and sometimes followed by a space and a marker
 * character carrying a TextSpan. switchToState runs the exit step of the current state, stores the
 * new state, runs the new enter step, clears highlights and notifies the activity interface; enter
 * steps copy the builder into an editable field and the main-list exit step copies the field back.
 * Watchers and key listeners turn typing into recipient-entry mode, commit numbers, emails or
 * suggestions as spans, delete spans in two presses and cap the total count of numbers at ten,
 * with a handler deferring some switches until the current callback returns.
 */
package com.att.encore.ui.recipientbox;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.att.encore.R;
import com.att.ui.views.AdjustingTextView;
import com.att.encore.views.SafeViewFlipper;
import com.att.logger.Log;
import com.att.ui.data.Contact;
import com.att.ui.data.NumberSelectionInfo;
import com.att.ui.model.ContactsManager;
import com.att.ui.screen.MultiNumberPopupTablet;
import com.att.ui.utils.ContactUtils;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.MutableInteger;
import com.att.ui.utils.TextUtilities;
import com.att.ui.utils.Utils;

import java.util.HashMap;
import java.util.Vector;

/**
 * Class holds all the logic of the recipient view. The class marks the recipient field with any of the following
 * states: out of focus, main recipient list, recipient entry, single recipient with multiple numbers. The recipient
 * field depending on the state displays a different text view.
 */

@Deprecated
public class RecipientBoxManager {

    /**
     * Placeholder characters stored in the recipient builder; what is drawn comes from the span
     * attached to each one, and the lookup methods test the character before asking the text for
     * spans. A is the trailing add-another hint, L the trailing limit notice and R each recipient.
     */
    private static final Character ADD_ANOTHER_SPAN_STR = 'A';
    private static final Character REACHED_LIMIT_SPAN_STR = 'L';
    private static final String RECIPIENT_SPAN_STR = "R";

    private static final String TAG = "RecipientBox";
    /**
     * State codes passed to switchToState and reported through notifyStateChanged; STATE_DEFAULT
     * is only handled by the constructor, which maps it to the main list.
     */
    public static final int STATE_DEFAULT = -1;
    public static final int STATE_OUT_OF_FOCUS = 0;
    public static final int STATE_MAIN_LIST = 1;
    public static final int STATE_RECIPIENT_ENTRY = 2;
    public static final int STATE_SINGLE_MULTIPLE_NUMBERS = 3;
    public static final int STATE_MULTIPLE_RECIPIENT = 4;
    /**
     * Child indexes in the view flipper; the main list and recipient entry states both show child
     * 1 because entry reuses the same auto-complete field.
     */
    private static final int VIEW_DEFAULT_OUT_OF_FOCUS = 0;
    private static final int VIEW_MAIN_LIST = 1;
    private static final int VIEW_SINGLE_MULTIPLE_NUMBERS = 2;

    private RecipientNumbersAdapterTablet mRecipientNumbersAdapter;
    private RecipientsAdapter mRecipientsAdapter;
    protected Activity mActivity;
    private SafeViewFlipper mRecipientBoxFlipper;
    protected ViewGroup mRecipientPanel;
    /**
     * Recipient list kept across states. While the main list is shown, the field holds an editable
     * copy; the exit step and MyTextWatcher's deletion branch write that copy back here.
     */
    protected SpannableStringBuilder mMainRecipientsString;
    /**
     * Set by isLimitReached; while true, typing in the main list is undone and the numbers field
     * gets no text watcher.
     */
    private boolean mIsLimitReached = false;
    /**
     * Span being edited in the multiple-numbers state, read by the popup listener; cleared on exit
     * so a late popup callback falls back to the main list.
     */
    private RecipientSpan mCurrentSpan = null;
    protected RecipientBoxTextView mMainRecipientList;
    protected AdjustingTextView mOutOfFocusRecipientList;
    private MultipleRecipientBoxTextView mMultipleRecipientList;
    protected int mState;
    /**
     * Characters that started recipient entry, written back into the field when the entry state
     * begins.
     */
    private CharSequence mInitialEntry;
    private AutoCompleteTextView mMultipleNumberRecipient;
    /**
     * One slot for whichever watcher the current state attached; each exit step removes the
     * watcher by this reference before nulling it, so it must not be overwritten while the old
     * watcher is still attached.
     */
    private TextWatcher mTextWatcher;
    protected RecipientBoxActivityInterface mUiInterface;
    /**
     * Controls the red pulse of the limit notice; the toggling is traced in isLimitReached.
     */
    private boolean mMaxPulsed;
    private MyGestureListener myGestureListener;
    private GestureDetector mDetector;
    /**
     * A single span instance for the limit notice; displayLimitReached recolors and reattaches it
     * instead of creating a new one.
     */
    private TextSpan mReachedSpan;
    /**
     * Contact id of the recipient whose numbers are being chosen; the constructor uses it to
     * reselect that span when resuming the numbers state.
     */
    private long selectContactId;
    private int mRedColor;
    private int mRegColor;
    /**
     * The popup and its listener exist only during the multiple-numbers state; the exit step nulls
     * both, which the delayed show runnable checks.
     */
    MultiPopupListener mMultiPopupListener = null;
    MultiNumberPopupTablet mMultiPopup = null;
    /**
     * Installed on a configuration change and removed once the user clicks, types or the box has
     * scrolled.
     */
    private GlobalOnLayoutScrollListener mGlobalOnLayoutListener = null;
    // This box draws no chip images, so a change of a span's width needs no redraw.
    private final RecipientBoxManager2.RecipientBoxInterface mSpanSizeListener = new RecipientBoxManager2.RecipientBoxInterface() {
        public void spanSizeUpdated() {
        }
    };

    /**
     * Cap on the sum of numbers across all spans, not on the count of spans, as getCount shows.
     */
    protected static final int MAX_RECIPIENTS_NUM = 10;
    /**
     * Codes for mHandler. Listeners post these instead of acting directly, so the state change
     * runs after the current text or focus callback has returned.
     */
    protected static final int MSG_RECIPIENTS_LIST_MODIFIED = 1;
    protected static final int MSG_START_RECIPIENT_ENTRY = 2;
    protected static final int MSG_MAIN_LIST_SHOW_SOFT_INPUT = 3;
    /**
     * Coordinates of the last single tap in the main list, written by the gesture listener and
     * read by the click listener to find the tapped character.
     */
    protected int mLastTouchX;
    protected int mLastTouchY;
    /**
     * Handles requests that listeners deferred by posting; it runs on the thread that created the
     * manager.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // process incoming messages here
            switch (msg.what) {
            // Notifies first, then returns to the main list; if that is already the state,
            // switchToState does nothing.
            case MSG_RECIPIENTS_LIST_MODIFIED:
                if (mUiInterface != null) {
                    mUiInterface.notifyRecipientListModified();
                    switchToState(STATE_MAIN_LIST);
                }
                break;

            case MSG_START_RECIPIENT_ENTRY:
                // The object is the run of characters inserted into the main list, posted by
                // MyTextWatcher.
                CharSequence initial = (CharSequence) msg.obj;
                startRecipientEntry(initial);
                break;

            case MSG_MAIN_LIST_SHOW_SOFT_INPUT: {
                // Runs after the focus callback that posted this message, asking the keyboard to
                // show for the main list field.
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mMainRecipientList, 0);
            }
                break;
            default:
                Log.w(TAG,
                        "switch case statment in method handleMessage() do nothing because it didn't find compatible case");
                break;
            }
        }
    };

    /**
     * Gesture handling for the main list: a fast horizontal fling or a double tap returns to the
     * main list state, and a single tap records where the finger lifted.
     */
    private class MyGestureListener implements View.OnTouchListener, GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener {

        /**
         * Returning false here and from onSingleTapUp lets onTouch report those events as
         * unhandled, so the field's own touch handling and its click listener still run.
         */
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Threshold in pixels per second on the x axis only; for example a velocity of -620
            // passes and 480 does not.
            if (Math.abs(velocityX) > 500) {
                switchToState(STATE_MAIN_LIST);
            }
            return true;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            // Recorded before the field's click listener fires, which turns these into a text
            // offset.
            mLastTouchX = (int) e.getX();
            mLastTouchY = (int) e.getY();
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        /**
         * Called for each event of the second tap, so the switch may be requested more than once;
         * only the first call changes anything because switchToState ignores a request for the
         * current state.
         */
        public boolean onDoubleTapEvent(MotionEvent e) {
            switchToState(STATE_MAIN_LIST);
            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        /**
         * Installed as the main list's touch listener, so every event goes through the detector.
         */
        public boolean onTouch(View v, MotionEvent event) {
            return mDetector.onTouchEvent(event);
        }
    }

    /**
     * Wires the views, builds the recipient builder from raw strings, then enters the requested
     * state. text restores a partial entry, and selectedContactId reselects a recipient when
     * resuming the numbers state.
     */
    public RecipientBoxManager(Activity activity, ViewGroup panel, String[] recipients,
            RecipientBoxActivityInterface uiInterface, int state, String text, long selectedContactId) {
        mActivity = activity;
        mUiInterface = uiInterface;
        mRecipientPanel = panel;
        initGui();
        mActivity.registerForContextMenu(mMainRecipientList);
        mMainRecipientsString = createMainRecipientsString(recipients);

        // STATE_DEFAULT opens on the main list.
        if (state == STATE_DEFAULT) {
            mState = STATE_MAIN_LIST;
        } else {
            mState = state;
        }

        // set recipient text to new text
        if (!TextUtils.isEmpty(text)) {
            // Also kept as the initial entry, so a later recipient-entry state starts with this
            // text.
            mMainRecipientList.setText(text);
            mInitialEntry = text;

            // The numbers state needs a populated field and a selected span. The main list is
            // entered to fill the field, mState is set to the main list so the switch below runs
            // that exit step and then enters the numbers state, and the matching span is marked
            // selected in between.
            if (mState == STATE_SINGLE_MULTIPLE_NUMBERS) {
                selectContactId = selectedContactId;
                enterMainRecipientListState();
                mState = STATE_MAIN_LIST;
                setSelectContactSpanId();
                switchToState(STATE_SINGLE_MULTIPLE_NUMBERS);
            }

            // Re-lays the spans with single-space separators, dropping any marker characters the
            // main list added.
            rebuildRecipientsString(mMainRecipientsString);
        }

        String str = mActivity.getResources().getString(R.string.recipientbox_maxselected);
        // The resource string is formatted with the cap of ten, and the four leading spaces become
        // part of the notice text.
        str = "    " + String.format(str, MAX_RECIPIENTS_NUM);

        Typeface tf = FontBindingAdapter.loadTypeface(8);

        mReachedSpan = new TextSpan(str, tf, mRegColor);

        myGestureListener = new MyGestureListener();
        mDetector = new GestureDetector(mActivity, myGestureListener);

        // The numbers state was already entered by the switch above, so it is skipped here to
        // avoid a second round of listeners.
        if (mState != STATE_SINGLE_MULTIPLE_NUMBERS) {
            enterRecipientBoxState();
        }

        mRedColor = mActivity.getResources().getColor(R.color.contactpicker_title_pulse);
        mRegColor = mActivity.getResources().getColor(R.color.contactpicker_text_color);
    }

    /**
     * Finds the four text views in the panel, gives all of them the same typeface and hint font,
     * and makes the main list scrollable. Long clicks are turned off on the main and multiple
     * lists.
     */
    private void initGui() {
        mRecipientBoxFlipper = (SafeViewFlipper) mRecipientPanel
                .findViewById(com.att.android.tablet.attmessages.R.id.recipientBoxFlipper);

        mOutOfFocusRecipientList = (AdjustingTextView) mRecipientPanel
                .findViewById(com.att.android.tablet.attmessages.R.id.recipientFieldOutOfFocus);

        mMainRecipientList = (RecipientBoxTextView) mRecipientPanel
                .findViewById(com.att.android.tablet.attmessages.R.id.recipientListField);

        mMultipleRecipientList = (MultipleRecipientBoxTextView) mRecipientPanel
                .findViewById(com.att.android.tablet.attmessages.R.id.multipleRecipientField);
        mMultipleNumberRecipient = (AutoCompleteTextView) mRecipientPanel
                .findViewById(com.att.android.tablet.attmessages.R.id.recipientMultipleNumbersField);

        mOutOfFocusRecipientList.setTypeface(FontBindingAdapter.loadTypeface(8));
        mMainRecipientList.setTypeface(FontBindingAdapter.loadTypeface(8));
        mMultipleNumberRecipient.setTypeface(FontBindingAdapter.loadTypeface(8));
        mMultipleRecipientList.setTypeface(FontBindingAdapter.loadTypeface(8));

        mActivity.registerForContextMenu(mMainRecipientList);
        mMainRecipientList.setMovementMethod(new ScrollingMovementMethod());
        mMainRecipientList.setLongClickable(false);

        mMultipleRecipientList.setLongClickable(false);

        RecipientBoxTextUtilities.setHintFont(mOutOfFocusRecipientList);
        RecipientBoxTextUtilities.setHintFont(mMainRecipientList);
        RecipientBoxTextUtilities.setHintFont(mMultipleNumberRecipient);
        RecipientBoxTextUtilities.setHintFont(mMultipleRecipientList);
    }

    public void resetTextFeilds() {
    }

    /**
     * Return a list of recipients that are currently on screen
     */
    public String[] getRecipients() {
        // Numbers come from getRecipientsNumbers, so duplicates are dropped and the order follows
        // the span order.
        Vector<String> recipientsNumbers = getRecipientsNumbers(mMainRecipientsString);
        String[] result = new String[recipientsNumbers.size()];
        recipientsNumbers.toArray(result);
        return result;
    }

    /**
     * Return a String list of destination numbers.
     */
    public String getRecipientsString() {
        // For example, numbers a and b give "a,b"; with no recipients the result is an empty
        // string.
        Vector<String> recipientsNumbers = getRecipientsNumbers(mMainRecipientsString);
        StringBuffer buf = new StringBuffer();
        if (recipientsNumbers != null) {
            for (int i = 0; i < recipientsNumbers.size(); i++) {
                String num = recipientsNumbers.get(i);
                if (i != 0) {
                    buf.append(",");
                }
                buf.append(num);
            }
        }
        return buf.toString();
    }

    public boolean hasAnyRecipients() {
        // Tests the builder's length rather than counting spans.
        return !TextUtils.isEmpty(mMainRecipientsString);
    }

    /**
     * Returns only RecipientSpans; the TextSpans on marker characters are a different class and
     * are not included.
     */
    private RecipientSpan[] getRecipientsSpans(Spanned str) {
        return str.getSpans(0, str.length(), RecipientSpan.class);
    }

    /**
     * Each raw string is resolved through the contacts manager, and strings with no contact are
     * skipped. Strings sharing a contact id merge into the first span through addNumber, except id
     * -1, which always gets its own span. For example, a and c of contact 7 plus b with id -1 give
     * "R R", the first span holding a and c.
     */
    private SpannableStringBuilder createMainRecipientsString(String[] recipients) {
        HashMap<Long, RecipientSpan> spanLookup = new HashMap<Long, RecipientSpan>();
        Contact contact;
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (recipients != null) {
            for (int i = 0; i < recipients.length; i++) {
                String recipient = recipients[i];
                contact = ContactsManager.getInstance().lookupContactByRawString(mActivity, recipient);
                if (contact != null) {

                    RecipientSpan existingSpan = spanLookup.get(contact.contactId);
                    if ((existingSpan == null) || contact.contactId == -1) {
                        // Separate from the previous recipient unless this is the first one
                        if (i != 0) {
                            result.append(" ");
                        }

                        result.append(RECIPIENT_SPAN_STR);
                        RecipientSpan span = new RecipientSpan(mActivity, contact, recipient,
                                com.att.android.tablet.attmessages.R.id.recipientListField, mSpanSizeListener);
                        // Exclusive-exclusive bounds keep text inserted beside the placeholder out
                        // of the span.
                        result.setSpan(span, result.length() - 1, result.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanLookup.put(contact.contactId, span);

                    } else {
                        existingSpan.addNumber(recipient);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rebuild recipients string based on spans that are currently at clause. The method assumes the
     * spans are valid in the string and the only problem is that the separator (space) is missing
     * between spans.
     */
    private void rebuildRecipientsString(SpannableStringBuilder str) {
        RecipientSpan[] spans = null;
        if (str != null) {
            // Spans are collected before clear(), which also drops every span. Only RecipientSpans
            // are kept, so marker characters and any placeholder whose span was removed disappear.
            spans = str.getSpans(0, str.length(), RecipientSpan.class);
            str.clear();
        }
        if (spans != null) {
            // Three spans become "R R R", each span reattached to its own new placeholder, in the
            // order getSpans returned them.
            for (int i = 0; i < spans.length; i++) {
                if (i != 0) {
                    str.append(" ");
                }
                str.append(RECIPIENT_SPAN_STR);
                str.setSpan(spans[i], str.length() - 1, str.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Shows the flipper child for mState and then runs that state's enter step. The main list and
     * entry states share child 1.
     */
    private void enterRecipientBoxState() {
        switch (mState) {
        case STATE_OUT_OF_FOCUS:
            mRecipientBoxFlipper.setDisplayedChild(VIEW_DEFAULT_OUT_OF_FOCUS);
            enterDefaultOutOfFocusState();
            break;
        case STATE_MAIN_LIST:
            mRecipientBoxFlipper.setDisplayedChild(VIEW_MAIN_LIST);
            enterMainRecipientListState();
            break;
        case STATE_RECIPIENT_ENTRY:
            mRecipientBoxFlipper.setDisplayedChild(VIEW_MAIN_LIST);
            enterRecipientEntryState();
            break;
        case STATE_SINGLE_MULTIPLE_NUMBERS:
            mRecipientBoxFlipper.setDisplayedChild(VIEW_SINGLE_MULTIPLE_NUMBERS);
            enterSingleRecipientMultipleNumbersState();
            break;
        default:
            Log.w(TAG, "switch case statment in method enterRecipientBoxState()"
                    + " do nothing because it didnt find compatible case");
            break;
        }
    }

    /**
     * Each exit step detaches what the matching enter step installed, so this must run while
     * mState still holds the old state, as switchToState and onDestroy ensure.
     */
    private void exitRecipientBoxState() {
        switch (mState) {
        case STATE_OUT_OF_FOCUS:
            exitDefaultOutOfFocusState();
            break;
        case STATE_MAIN_LIST:
            exitMainRecipientListState();
            break;
        case STATE_RECIPIENT_ENTRY:
            Log.v(TAG, "User action: Recipient name added");
            exitRecipientEntryState();
            break;
        case STATE_SINGLE_MULTIPLE_NUMBERS:
            exitSingleRecipientMultipleNumbersState();
            break;
        default:
            Log.w(TAG, "switch case statment in method exitRecipientBoxState() "
                    + "do nothing because it didn't find compatible case");
        }

    }

    /**
     * Needs a selected span in the main list field whose contact id is zero or more, and otherwise
     * falls back to the main list. The chosen span is shown alone in the numbers field while a
     * popup lists that contact's numbers.
     */
    private void enterSingleRecipientMultipleNumbersState() {
        RecipientSpan selectedSpan = null;

        Spannable str = mMainRecipientList.getText();
        RecipientSpan[] spans = str.getSpans(0, str.length(), RecipientSpan.class);
        // Calling switchToState from inside an enter step works because mState already equals this
        // state, so the numbers exit step and the main-list enter step run.
        if ((spans == null) || (spans.length == 0)) {
            Log.i(TAG, "Single recipient multiple numbers: NO SPANS");
            switchToState(STATE_MAIN_LIST);
            return;
        }

        for (int i = 0; i < spans.length; i++) {
            RecipientSpan span = spans[i];
            if (span.isSelected()) {
                selectedSpan = span;
                selectContactId = selectedSpan.getContact().contactId;
                break;
            }
        }
        // The selected flag is set by handleHighlightRecipient or by setSelectContactSpanId before
        // this state is entered.
        if (selectedSpan == null) {
            Log.i(TAG, "Single recipient multiple numbers: NO SELECTED SPAN");
            switchToState(STATE_MAIN_LIST);
            return;
        }

        Contact contact = selectedSpan.getContact();
        String rawNumber = selectedSpan.getRawNumber();
        if (contact.contactId < 0) {
            Log.i(TAG, "Single recipient multiple numbers: UNKNOWN CONTACT");
            switchToState(STATE_MAIN_LIST);
            return;
        }

        // Final copy for the key listener below, which keeps working from the span even after exit
        // clears mCurrentSpan.
        final RecipientSpan fSelectedSpan = selectedSpan;

        mCurrentSpan = fSelectedSpan;

        // The same span object is attached to a one-character string, so changes made through the
        // popup also show in the recipient builder that holds it.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(RECIPIENT_SPAN_STR);
        sb.setSpan(selectedSpan, 0, sb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        createRecipientNumbersAdapter(contact.contactId, rawNumber);
        // A threshold of 1000 typed characters keeps the auto-complete dropdown closed; numbers
        // are picked in the popup instead.
        mMultipleNumberRecipient.setThreshold(1000);
        mMultipleNumberRecipient.setText(sb);

        choosePhoneType(contact.contactId, rawNumber);

        mMultipleNumberRecipient.setLongClickable(false);

        // Losing focus leaves straight to the out-of-focus state.
        mMultipleNumberRecipient.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    switchToState(STATE_OUT_OF_FOCUS);
                }
            }
        });

        mMultipleNumberRecipient.setFocusableInTouchMode(true);
        mMultipleNumberRecipient.setFocusable(true);
        mMultipleNumberRecipient.requestFocus();

        // Any insertion that is not an auto-complete starts recipient entry, seeded with just the
        // inserted characters.
        mTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mMultipleNumberRecipient.isPerformingCompletion() && (count > before)) {
                    CharSequence initial = s.subSequence(start, start + count);
                    startRecipientEntry(initial);
                }
            }
        };

        // At the cap no watcher is attached, so typing only edits this field, and the key listener
        // below returns to the main list.
        if (!mIsLimitReached) {
            mMultipleNumberRecipient.addTextChangedListener(mTextWatcher);
        }

        mMultipleNumberRecipient.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                switchToState(STATE_MAIN_LIST);
            }
        });

        // Delete on key down removes this recipient: removeSpan detaches it and the rebuild drops
        // its orphaned placeholder. Key up is consumed, and key down still returns false.
        mMultipleNumberRecipient.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                final int action = event.getAction();
                switch (keyCode) {

                case KeyEvent.KEYCODE_DEL:
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (fSelectedSpan != null) {
                            mMainRecipientsString.removeSpan(fSelectedSpan);
                            rebuildRecipientsString(mMainRecipientsString);
                            switchToState(STATE_MAIN_LIST);
                        }
                    } else {
                        consumed = true;
                    }
                    break;
                default:
                    // At the cap, any other key goes back to the main list, where MyTextWatcher
                    // removes typed text.
                    if (mIsLimitReached) {
                        switchToState(STATE_MAIN_LIST);
                    }
                    break;
                }
                return consumed;
            }
        });

    }

    /**
     * Uses the numbers field's window token whatever the current state is.
     */
    private void hideSoftKB(boolean isPause) {
        InputMethodManager imm = (InputMethodManager) mMultipleNumberRecipient.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mMultipleNumberRecipient.getWindowToken(), 0);
        }
    }

    /**
     * Loads the builder into the main list field and installs that state's listeners. The marker
     * is appended to the builder before the copy, so the field shows it.
     */
    private void enterMainRecipientListState() {
        // Disables suggestions and closes any dropdown left open by the entry state.
        mMainRecipientList.setThreshold(1000);

        if (mMainRecipientList.isPopupShowing()) {
            hideSoftKB(false);
            mMainRecipientList.dismissDropDown();
        }

        // isLimitReached has side effects: at the cap it may append the limit notice through
        // displayLimitReached; below the cap the add-another hint is appended instead.
        if (!isLimitReached()) {
            concatAddAnother();
        }
        // After this, the field holds a copy of the builder's text and spans, and edits act on
        // that copy.
        Editable text = mMainRecipientList.getEditableText();
        text.clear();
        text.replace(0, text.length(), mMainRecipientsString);

        // The width passed is the flipper width minus the field's horizontal padding.
        if (text instanceof SpannableStringBuilder) {
            int width = mRecipientBoxFlipper.getWidth()
                    - (mMainRecipientList.getPaddingLeft() + mMainRecipientList.getPaddingRight());
            TextUtilities.breakLineForContactSpans((SpannableStringBuilder) text, width,
                    mMainRecipientList.getPaint());
        }

        // Puts the caret before the trailing marker: length minus two falls just after the last
        // placeholder. For "R R A", of length 5, the caret goes to 3.
        int length = text.length();
        if (length > 0) {
            if (text.charAt(length - 1) == ADD_ANOTHER_SPAN_STR) {
                mMainRecipientList.setSelection(length - 2);

            } else if (text.charAt(length - 1) == REACHED_LIMIT_SPAN_STR) {
                mMainRecipientList.setSelection(length - 2);
            }
        }

        mMainRecipientList.setLastCharEnabled(false);

        // The state is checked first; losing focus leaves to out of focus, and gaining it posts a
        // keyboard request through the handler.
        mMainRecipientList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (getCurrentState() == STATE_MAIN_LIST) {
                    if (!hasFocus) {
                        switchToState(STATE_OUT_OF_FOCUS);
                    } else {
                        mHandler.sendEmptyMessage(MSG_MAIN_LIST_SHOW_SOFT_INPUT);
                    }
                }
            }
        });

        mMainRecipientList.setFocusableInTouchMode(true);
        mMainRecipientList.setFocusable(true);
        mMainRecipientList.requestFocus();
        mMainRecipientList.setMovementMethod(new ScrollingMovementMethod());

        // May nudge the view down half a line when the caret sits near the bottom right, as
        // decided by shouldScroll.
        scrollRecipientBox();

        mMainRecipientList.setOnTouchListener(myGestureListener);
        // A click turns the recorded tap point into a text offset, highlights the span there and
        // may open the numbers selection.
        mMainRecipientList.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                removeGlobalLayoutListenr();
                mUiInterface.notifyStateChanged(getCurrentState());
                if (mMainRecipientList.length() < 1) {
                    return;
                }
                int pos = Utils.getTextPositionFromTouchPoint(mMainRecipientList, mLastTouchX, mLastTouchY);
                handleHighlightRecipient(pos, true);
            }
        });

        // A new watcher each time, so its pending-deletion fields start cleared.
        mTextWatcher = new MyTextWatcher();

        mMainRecipientList.addTextChangedListener(mTextWatcher);
        mMainRecipientList.setOnBackKeyListener(new RecipientBoxTextView.OnBackKeyListener() {

            public void onBackPressed(View v) {
                handleMainRecipientListBackPressed();
            }
        });

        // This key listener is not replaced when the entry state starts, so its Enter branch for
        // recipient entry runs while that state is active.
        mMainRecipientList.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                final int action = event.getAction();
                boolean boolToReturn = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_DEL: {
                    // Key up is consumed for both Delete and Enter; only key down acts.
                    if (action != KeyEvent.ACTION_DOWN) {
                        boolToReturn = true;
                        break;

                    }
                    boolToReturn = handleSpanDeletion();
                    break;
                }

                case KeyEvent.KEYCODE_ENTER:
                    if (action != KeyEvent.ACTION_DOWN) {
                        boolToReturn = true;
                        break;
                    }

                    if (getState() == STATE_MAIN_LIST) {
                        switchToState(STATE_OUT_OF_FOCUS);
                        boolToReturn = true;
                        break;
                    } else if (getState() == STATE_RECIPIENT_ENTRY) {
                        selectRecipient();
                        boolToReturn = true;
                    }
                    break;

                default:
                    boolToReturn = false;
                    break;
                }

                return boolToReturn;
            }
        });

        updateMainListTypeface();
    }

    /**
     * Moves the caret to the start and fires a click; in the entry state the click listener
     * commits the typed text.
     */
    private void selectRecipient() {
        mMainRecipientList.setSelection(0);
        mMainRecipientList.performClick();
    }

    /**
     * Asks for a scroll only when the caret is in the right 45% of the field, the top of the
     * caret's line lies inside the last line's band, and there are more than three lines. For
     * example, with width 400, a caret at x 250 passes the horizontal test because 150 is at most
     * 180.
     */
    private boolean shouldScroll() {

        float cursorXPosition = 0;
        float cursorYPosition = 0;

        try {
            int position = mMainRecipientList.getSelectionStart();
            Layout layout = mMainRecipientList.getLayout();
            if (layout != null) {
                cursorXPosition = layout.getPrimaryHorizontal(position);
                int line = layout.getLineForOffset(position);
                int baseline = layout.getLineBaseline(line);
                int ascent = layout.getLineAscent(line);
                cursorYPosition = baseline + ascent;
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        boolean checkX = mMainRecipientList.getWidth() - cursorXPosition <= mMainRecipientList.getWidth() * .45;
        boolean checkY = cursorYPosition < mMainRecipientList.getLineCount() * mMainRecipientList.getLineHeight()
                && cursorYPosition > (mMainRecipientList.getLineCount() - 1) * mMainRecipientList.getLineHeight();
        boolean checkRows = mMainRecipientList.getLineCount() > 3;
        return (checkX && checkY && checkRows);
    }

    /**
     * The scroll is posted so it runs after pending layout. Removing the layout listener first
     * stops it from firing again on every layout pass.
     */
    private void scrollRecipientBox() {
        if (shouldScroll()) {
            removeGlobalLayoutListenr();
            mMainRecipientList.post(new Runnable() {

                public void run() {
                    Log.d(TAG, "scroll by: " + mMainRecipientList.getLineHeight() / 2);
                    mMainRecipientList.scrollBy(0, mMainRecipientList.getLineHeight() / 2);
                }
            });
        }
    }

    /**
     * Can be called at any time; the field is nulled in finally even if removal throws.
     */
    private void removeGlobalLayoutListenr() {
        if (mGlobalOnLayoutListener != null) {
            Log.d(TAG, "mGlobalOnLayoutListener is NOT NULL");
            try {
                Log.d(TAG, "removeGlobalLayoutListenr()");
                mMainRecipientList.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalOnLayoutListener);
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                mGlobalOnLayoutListener = null;
            }
        }

    }

    /**
     * Suggestions open after one character and the typed text is restored. A recipient is
     * committed by a suggestion click, a field click, loss of focus, a newline or a trailing comma
     * or semicolon.
     */
    private void enterRecipientEntryState() {
        createRecipientsAdapter();
        mMainRecipientList.setThreshold(1);
        mMainRecipientList.setAdapter(mRecipientsAdapter);
        mMainRecipientList.setFocusableInTouchMode(true);
        mMainRecipientList.setFocusable(true);
        mMainRecipientList.setLastCharEnabled(true);
        mMainRecipientList.requestFocus();
        mMainRecipientList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKB(false);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // restore initial text
        Editable text = mMainRecipientList.getEditableText();
        // Restored before the watcher below is attached, so this replacement does not trigger it.
        text.replace(0, text.length(), mInitialEntry);
        int length = mInitialEntry.length();
        // The caret is set only when the field kept all of the restored characters.
        if (length <= mMainRecipientList.getText().length()) {
            mMainRecipientList.setSelection(length);
        }

        mMainRecipientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Commits the suggestion that was tapped.
                SpannableString str = mRecipientsAdapter.getRecipientString(position);
                handleRecipientEntered(str.toString());
            }
        });

        mMainRecipientList.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                addEnteredTextAsRecipient();
            }
        });

        mTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // A trailing newline from Enter is stripped, digits are committed, and the state
                // then goes out of focus; text that is not digits is dropped on this path.
                if (s.charAt(s.length() - 1) == '\n') {
                    s.delete(s.length() - 1, s.length());
                    CharSequence str = mMainRecipientList.getText();
                    if (!TextUtils.isEmpty(str) && Utils.usefulAsDigits(str)) {
                        String numStr = PhoneNumberUtils.convertKeypadLettersToDigits(str.toString());
                        handleRecipientEntered(numStr);
                    }
                    switchToState(STATE_OUT_OF_FOCUS);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                removeGlobalLayoutListenr();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the typed text, or leaving a single space, returns to the main list; a
                // trailing comma or semicolon commits through selectRecipient.
                if (TextUtils.isEmpty(s) || s.equals(" ")) {
                    switchToState(STATE_MAIN_LIST);
                } else if ((s.charAt(s.length() - 1) == ',') || (s.charAt(s.length() - 1) == ';')) {
                    selectRecipient();
                }
            }
        };

        mMainRecipientList.addTextChangedListener(mTextWatcher);

        mMainRecipientList.setOnBackKeyListener(new RecipientBoxTextView.OnBackKeyListener() {

            public void onBackPressed(View v) {
                clearRecipientFocus();
                hideSoftKB(false);
                handleMainRecipientListBackPressed();

            }
        });

        // Leaving the field commits whatever was typed before going out of focus.
        mMainRecipientList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    addEnteredTextAsRecipient();
                    switchToState(STATE_OUT_OF_FOCUS);
                }
            }
        });
    }

    public void clearRecipientFocus() {
        mMainRecipientList.clearFocus();
    }

    /**
     * Acts only in the entry state. The first suggestion row wins; otherwise digits are committed
     * after keypad letters are converted (for example "ABC" becomes "222"), or an email is
     * committed as typed; other text is dropped.
     */
    public void addEnteredTextAsRecipient() {
        if (getState() == STATE_RECIPIENT_ENTRY) {
            SpannableString recipientStr = mRecipientsAdapter.getRecipientString(0);

            if (recipientStr != null) {
                handleRecipientEntered(recipientStr.toString());
            }

            else {
                CharSequence str = mMainRecipientList.getText();
                if (!TextUtils.isEmpty(str)) {
                    if (Utils.usefulAsDigits(str)) {
                        String numStr = PhoneNumberUtils.convertKeypadLettersToDigits(str.toString());
                        handleRecipientEntered(numStr);
                    } else if (ContactUtils.isEmail(str.toString())) {
                        handleRecipientEntered(str.toString());
                    }
                }
            }
        }
    }

    /**
     * Shows the recipients' names as a single summary, refitted once the view's size is known. The
     * main list is made unfocusable, and tapping or focusing the summary returns to the main list.
     */
    private void enterDefaultOutOfFocusState() {
        RecipientSpan[] spans = mMainRecipientsString.getSpans(0, mMainRecipientsString.length(), RecipientSpan.class);
        mMainRecipientList.setFocusable(false);
        CharSequence str = RecipientBoxTextUtilities.concatContactNames(spans, mState);
        mOutOfFocusRecipientList.setText(str);
        mOutOfFocusRecipientList.readjustText();
        final CharSequence fConcat = str;

        mOutOfFocusRecipientList.setOnSizeKnownListener(new AdjustingTextView.OnSizeKnownListener() {

            // The callback supplies the view's bounds; the width used is their width minus the
            // compound padding.
            public void onSizeKnown(TextView tv, int left, int top, int right, int bottom) {
                if (!TextUtils.isEmpty(fConcat)) {
                    int width = right - left;
                    width = width - (tv.getCompoundPaddingLeft() + tv.getCompoundPaddingRight());
                    adjustTextToTextView(tv, width, fConcat, ", ");
                }
            }
        });
        mOutOfFocusRecipientList.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                switchToState(STATE_MAIN_LIST);
            }
        });
        // Focusable but not in touch mode: key navigation can focus it, while taps go to the click
        // listener.
        mOutOfFocusRecipientList.setFocusableInTouchMode(false);
        mOutOfFocusRecipientList.setFocusable(true);

        mOutOfFocusRecipientList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    switchToState(STATE_MAIN_LIST);
                } else {
                    hideSoftKB(false);
                }
            }
        });
    }

    /**
     * Splits at the separator but returns subsequences of the original text, so any spans inside
     * the names survive. An empty text gives null and an empty separator gives the whole text. For
     * example, "Ann, Bob" with ", " gives the ranges 0 to 3 and 5 to 8.
     */
    private static CharSequence[] splitContacts(CharSequence text, CharSequence separator) {
        CharSequence[] result = null;
        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(separator)) {
                result = new CharSequence[1];
                result[0] = text;
            } else {
                // TextUtils.split treats the separator as a regular expression; the pieces are
                // used only for their lengths.
                String[] tempSplice = TextUtils.split(text.toString(), separator.toString());
                int count = tempSplice.length;
                result = new CharSequence[count];
                int firstPosition = 0;
                for (int index = 0; index < count; index++) {
                    result[index] = text.subSequence(firstPosition, tempSplice[index].length()
                            + firstPosition);
                    firstPosition = tempSplice[index].length() + firstPosition + separator.length();
                }
            }
        }

        return result;
    }

    /**
     * Returns 0 for a null view or empty text.
     */
    private static float getTextLength(TextView textView, CharSequence text) {
        float width = 0;
        if ((textView != null) && !TextUtils.isEmpty(text)) {
            width = textView.getPaint().measureText(text, 0, text.length());
        }
        return width;
    }

    /**
     * Fits as many names as possible into the width, followed by " +N" for the names left out. If
     * not even one name fits, part of the first name is shown with an ellipsis.
     */
    private static void adjustTextToTextView(TextView textView, int width, CharSequence text,
            CharSequence separator) {
        CharSequence[] subNames = splitContacts(text, separator);
        if (subNames != null) {
            if (width <= 0) {
                width = textView.getMeasuredWidth();
            }
            int count = subNames.length;
            int remaining = count;
            float separatorLength = getTextLength(textView, separator);
            float[] stringLength = new float[count];
            boolean[] stringUsed = new boolean[count];
            for (int index = 0; index < count; index++) {
                stringLength[index] = getTextLength(textView, subNames[index]);
                stringUsed[index] = false;
            }
            float currentLength = 0;
            float moreLength;
            SpannableStringBuilder fin = new SpannableStringBuilder();
            // Each pass reserves the width of " +N" for the names left after this one and takes
            // the first unused name that fits, so names can come out of order. For example, with a
            // width of 100, names of 40, 70 and 20, and a suffix of 15, the passes take 40 then
            // 20, skip 70 and end with " +1".
            while (remaining > 0) {
                moreLength = getTextLength(textView, " +" + (remaining - 1));
                int index = 0;
                for (; index < count; index++) {
                    if (stringUsed[index]) {
                        continue;
                    }
                    if ((stringLength[index] + currentLength + moreLength) < width) {
                        // append correct names
                        if (remaining != count) {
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

                // No unused name fits, so packing stops.
                if (index == count) {
                    break;
                }
            }
            // Not a single name fit, so the first name is truncated.
            if (remaining == count) {
                // Means we cannot even append 1 name to the string.
                TextPaint paint = textView.getPaint();
                float moreString;
                // With only one name no count is added; otherwise the truncated first name still
                // counts as shown, so the count is one less.
                if (--remaining == 0) {
                    moreString = 0;
                } else {
                    // Length of the plus string
                    moreString = getTextLength(textView, " +" + remaining);
                }

                // Only part of the first contact name plus ellipsis is shown.
                // Break text will calculate how many characters will fit
                int lastCharacter = paint.breakText(subNames[0], 0, subNames[0].length(), true, width - moreString, null);
                // Get correct number of characters and convert back to string. Search for a space
                int lastSpace = subNames[0].subSequence(0, lastCharacter).toString().lastIndexOf(" ");
                String ellipisis = textView.getResources().getString(
                        com.att.android.tablet.attmessages.R.string.names_text_ellipsis);
                if (lastSpace > 0) {
                    lastCharacter = lastSpace;
                } else /* Else we should cut off at the last char and then cut until ellipsis fits */{
                    // With no usable space, a prefix longer than four characters is shortened
                    // further by the loop before the ellipsis is added.
                    int ellipisisSize = (int) paint.measureText(ellipisis);
                    int substract = 1;
                    if (lastCharacter > 4) {
                        while ((substract < lastCharacter - 2)
                                && (paint.measureText(subNames[0], lastCharacter - substract, lastCharacter) > ellipisisSize)) {
                            substract++;
                        }
                        lastCharacter = lastCharacter - substract;
                    }
                }
                fin.append(subNames[0], 0, lastCharacter).append(ellipisis); // Then ellipisis
            }
            // append the count of names that did not fit
            if (remaining != 0) {
                fin.append(" +" + remaining);
            }
            textView.setText(fin);
        }
    }

    /**
     * Appends " A" with the hint span only when the builder is non-empty and does not already end
     * with the hint, so repeated entries do not stack hints.
     */
    private void concatAddAnother() {
        int length = mMainRecipientsString.length();
        if ((length != 0) && mMainRecipientsString.charAt(length - 1) != ADD_ANOTHER_SPAN_STR) {
            Resources res = mActivity.getResources();
            String addAnother = res.getString(R.string.addanother);
            Typeface tf = FontBindingAdapter.loadTypeface(8);
            TextSpan addAnotherSpan = new TextSpan(addAnother, tf, res
                    .getColor(com.att.android.tablet.attmessages.R.color.recipient_box_hint_color));
            mMainRecipientsString.append(" ").append(ADD_ANOTHER_SPAN_STR);
            mMainRecipientsString.setSpan(addAnotherSpan, mMainRecipientsString.length() - 1,
                    mMainRecipientsString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void updateMainListTypeface() {
        mMainRecipientList.setTypeface(FontBindingAdapter.loadTypeface(8));

    }

    /**
     * Detaches this state's focus, item and text listeners, then drops the popup references so the
     * delayed show runnable finds null.
     */
    private void exitSingleRecipientMultipleNumbersState() {
        mMultipleNumberRecipient.setOnFocusChangeListener(null);
        mMultipleNumberRecipient.setOnItemClickListener(null);
        mMultipleNumberRecipient.removeTextChangedListener(mTextWatcher);
        mMultipleNumberRecipient.setFocusableInTouchMode(false);
        mMultipleNumberRecipient.setFocusable(false);
        mMultiPopupListener = null;
        mMultiPopup = null;
        mTextWatcher = null;
        mCurrentSpan = null;
    }

    /**
     * Copies the field, including user edits and markers, into a new builder; the rebuild then
     * drops the marker characters.
     */
    private void exitMainRecipientListState() {
        mMainRecipientList.setOnFocusChangeListener(null);
        mMainRecipientList.removeTextChangedListener(mTextWatcher);
        mMainRecipientList.setOnClickListener(null);
        mTextWatcher = null;
        mMainRecipientList.setOnBackKeyListener(null);
        mMainRecipientList.setLastCharEnabled(true);
        mMainRecipientList.setFocusableInTouchMode(false);
        // save recipients for future use
        mMainRecipientsString = new SpannableStringBuilder(mMainRecipientList.getText());
        // Without this rebuild the builder would keep the hint or limit character, and
        // concatAddAnother would see a stale last character.
        rebuildRecipientsString(mMainRecipientsString);

    }

    /**
     * The text is cleared only after the watcher is removed, so clearing does not switch state.
     * Committed recipients are already in the builder through handleRecipientEntered.
     */
    private void exitRecipientEntryState() {
        mMainRecipientList.setOnFocusChangeListener(null);
        mMainRecipientList.setOnItemClickListener(null);
        mMainRecipientList.setOnClickListener(null);
        mMainRecipientList.removeTextChangedListener(mTextWatcher);
        mMainRecipientList.setFocusableInTouchMode(false);
        mMainRecipientList.setFocusable(false);
        mTextWatcher = null;
        mMainRecipientList.setOnBackKeyListener(null);
        mMainRecipientList.setOnFocusChangeListener(null);
        if (mRecipientsAdapter != null) {
            mRecipientsAdapter.changeCursor(null);
        }
        // reset text field
        mMainRecipientList.setText("");
    }

    private void exitDefaultOutOfFocusState() {
        mOutOfFocusRecipientList.setOnClickListener(null);
        mOutOfFocusRecipientList.setFocusableInTouchMode(false);
        mOutOfFocusRecipientList.setFocusable(false);
        mOutOfFocusRecipientList.setOnFocusChangeListener(null);
    }

    /**
     * The adapter is reused and refreshed on each entry with the current numbers in undecorated
     * form. With no recipients, splitting the empty string yields one empty element.
     */
    private void createRecipientsAdapter() {
        if (mRecipientsAdapter == null) {

            mRecipientsAdapter = new RecipientsAdapter(mActivity);
        }
        Vector<String> recipientsVector = new Vector<String>();
        String[] recipientsArray = getRecipientsString().split(",");
        for (int i = 0; i < recipientsArray.length; i++) {
            recipientsVector.add(ContactUtils.getUndecoratedPhoneNumber(recipientsArray[i]));
        }
        mRecipientsAdapter.setCurrentRecipients(recipientsVector);
    }

    private void createRecipientNumbersAdapter(long contactId, String selectedNumber) {
        if (mRecipientNumbersAdapter == null) {

            mRecipientNumbersAdapter = new RecipientNumbersAdapterTablet(mActivity);
        }
        mRecipientNumbersAdapter.setContact(contactId, selectedNumber);

    }

    /**
     * Resolves the undecorated number to a contact. It merges into an existing span of the same
     * contact or appends a new placeholder, then notifies. It always ends in the main list, even
     * when no contact matched.
     */
    private void handleRecipientEntered(String str) {
        Contact contact;
        String numberStr = str.toString().trim();
        String rawNumber = ContactUtils.getUndecoratedPhoneNumber(numberStr);
        contact = ContactsManager.getInstance().lookupContactByRawString(mActivity, rawNumber);
        if (contact != null) {
            boolean multiNumberContact = false;
            RecipientSpan existingSpan;
            RecipientSpan[] existingSpans = getRecipientsSpans(mMainRecipientsString);
            Contact spanContact;
            for (RecipientSpan span : existingSpans) {
                spanContact = span.getContact();
                // Merging requires ids above zero on both sides, so unknown contacts always get a
                // span of their own.
                if ((contact.contactId > 0) && (spanContact.contactId > 0)
                        && (contact.contactId == spanContact.contactId)) {
                    multiNumberContact = true;
                    existingSpan = span;
                    existingSpan.addNumber(rawNumber);
                    rebuildRecipientsString(mMainRecipientsString);
                    break;
                }
            }
            if (!multiNumberContact) {
                // A separator is added only when the builder already has content.
                if (!TextUtils.isEmpty(mMainRecipientsString)) {
                    mMainRecipientsString.append(" ");
                }
                mMainRecipientsString.append(RECIPIENT_SPAN_STR);
                mMainRecipientsString.setSpan(new RecipientSpan(mActivity, contact, rawNumber,
                        com.att.android.tablet.attmessages.R.id.recipientListField, mSpanSizeListener),
                        mMainRecipientsString.length() - 1, mMainRecipientsString.length(),
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mUiInterface.notifyRecipientListModified();
        }
        switchToState(STATE_MAIN_LIST);
    }

    /**
     * return all the currently unique phone numbers in the string.
     */
    private Vector<String> getRecipientsNumbers(SpannableStringBuilder str) {
        // Lowercases each span's raw number and keeps the first of any that
        // PhoneNumberUtils.compare reports equal, checked against every number kept so far.
        RecipientSpan[] spans = str.getSpans(0, str.length(), RecipientSpan.class);
        Vector<String> result = new Vector<String>();
        if (spans != null && spans.length != 0) {
            for (int i = 0; i < spans.length; i++) {
                RecipientSpan span = spans[i];
                String rawNumber = span.getRawNumber();
                if (rawNumber != null) {
                    rawNumber = rawNumber.toLowerCase();
                    // Search if the specified number is already in the array
                    boolean shouldAdd = true;
                    for (String n : result) {
                        if (PhoneNumberUtils.compare(n, rawNumber)) {
                            shouldAdd = false;
                            break;
                        }
                    }
                    if (shouldAdd) {
                        result.add(rawNumber);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Does nothing when asked for the current state.
     */
    public void switchToState(int state) {
        int oldState = mState;
        Log.i(TAG, "switching to state: " + state + " previous: " + oldState);
        if (state != oldState) {
            exitRecipientBoxState();
            mState = state;
            enterRecipientBoxState();
            // Highlights are cleared after the new state has been entered; the numbers state reads
            // the selected span during its enter step, so this order keeps that working.
            removeRecipientHighlight();

            // mState is read again here because an enter step may have fallen back through a
            // nested switch.
            mUiInterface.notifyStateChanged(getCurrentState());
        }
    }

    private int getCurrentState() {
        return mState;
    }

    private void startRecipientEntry(CharSequence initial) {
        // A first character of newline, which comes from Enter, does not start entry.
        if (initial.charAt(0) != '\n') {
            mInitialEntry = initial;
            switchToState(STATE_RECIPIENT_ENTRY);
        }

    }

    /**
     * Acts only in the main list. It clears old highlights, selects the span at the offset, and
     * when asked may switch to choosing among that contact's numbers.
     */
    private void handleHighlightRecipient(int position, boolean isOpenMultipleNumbersSelection) {
        if (getCurrentState() == STATE_MAIN_LIST) {
            removeRecipientHighlight();

            RecipientSpan span;
            // Passed as a mutable value so findSpanAtPosition can report the offset it settled on,
            // which is used for the caret.
            MutableInteger pos = new MutableInteger(position);
            if (position >= 0) {
                span = findSpanAtPosition(pos);
            } else {
                span = null;
            }
            if (span != null) {
                span.setSelected(true);
                mRecipientPanel.requestLayout();

                if (isOpenMultipleNumbersSelection) {
                    Contact contact = span.getContact();
                    if (contact.contactId >= 0) {
                        Cursor c = ContactUtils.getContactPhonesAndEmails(mActivity, contact.contactId);
                        if (c != null) {
                            try {
                                // If there are more than 1 phone or 1 email - start
                                // choosing numbers
                                if (c.getCount() > 1) {
                                    switchToState(STATE_SINGLE_MULTIPLE_NUMBERS);
                                }
                            } finally {
                                // The cursor is closed in finally, even if the state switch
                                // throws.
                                c.close();
                            }
                        }
                    }
                }
                // Puts the caret just after the span's placeholder; this runs even when the state
                // has just switched.
                mMainRecipientList.setSelection(pos.value + 1);
            }
        }
    }

    /**
     * Clears the selection flag on every span in the field and redraws it.
     */
    private void removeRecipientHighlight() {
        Spannable text = mMainRecipientList.getText();
        RecipientSpan[] spans = text.getSpans(0, text.length(), RecipientSpan.class);
        if (spans != null) {
            for (int i = 0; i < spans.length; i++) {
                RecipientSpan span = spans[i];
                span.setSelected(false);
            }
            mMainRecipientList.invalidate();
        }
    }

    private void handleRecipientNumberSelected(Contact c, RecipientSpan span, String rawNumber) {
        // Replaces the span's contact and number in place; the builder and field share this span
        // object.
        span.set(c, rawNumber);
        switchToState(STATE_MAIN_LIST);

    }

    private void handleMainRecipientListBackPressed() {
        int state = getCurrentState();
        if ((state == STATE_MAIN_LIST) || (state == STATE_RECIPIENT_ENTRY)) {

            switchToState(STATE_OUT_OF_FOCUS);
            hideSoftKB(false);

        }
    }

    /**
     * Below the cap, both flags reset and mMaxPulsed is set to true. The first call at the cap
     * draws the notice in the regular color and sets mMaxPulsed false. The next call sets it true,
     * draws the notice red and posts a task that after 2000 ms sets it false and redraws in the
     * regular color.
     */
    private boolean isLimitReached() {
        boolean limitReached = false;

        if (getCount() < MAX_RECIPIENTS_NUM) {
            mIsLimitReached = false;
            mMaxPulsed = true;
        } else {
            if (mMaxPulsed) {
                displayLimitReached(false);
            }

            mIsLimitReached = true;

            if (!mMaxPulsed) {
                mMaxPulsed = true;

                displayLimitReached(true);

                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mMaxPulsed = false;
                        displayLimitReached(false);
                    }

                }, 2000);
            } else {
                mMaxPulsed = false;
            }

            limitReached = true;
        }

        return limitReached;
    }

    /**
     * Sums numbers per span; two spans holding 3 and 2 numbers count as 5.
     */
    private int getCount() {
        int count = 0;
        RecipientSpan[] spans = getRecipientsSpans(mMainRecipientsString);
        for (int i = 0; i < spans.length; i++) {
            count += spans[i].getCount();
        }
        return count;

    }

    /**
     * Replaces whatever marker ends the builder with a freshly colored limit notice. Builders
     * shorter than two characters are left alone.
     */
    private void displayLimitReached(boolean isAlert) {
        int length;
        length = mMainRecipientsString.length();
        if (length < 2) {
            return;
        }

        if (mMainRecipientsString.charAt(length - 1) == ADD_ANOTHER_SPAN_STR) {
            // Deletes the space and the hint character together.
            mMainRecipientsString.delete(length - 2, length);
        }

        length = mMainRecipientsString.length();
        // An old notice has its span and character removed before being appended again.
        if (mMainRecipientsString.charAt(length - 1) == REACHED_LIMIT_SPAN_STR) {
            SpannableStringBuilder text = (SpannableStringBuilder) mMainRecipientList.getText();
            TextSpan[] reachedSpan = text.getSpans(length - 1, length, TextSpan.class);
            if ((reachedSpan.length > 0) && (reachedSpan[0] != null)) {
                mMainRecipientsString.removeSpan(reachedSpan[0]);
            }

            mMainRecipientsString.delete(length - 1, length);
        }
        // The rebuild also drops any other non-recipient character that is left.
        rebuildRecipientsString(mMainRecipientsString);

        // The shared span is recolored and reattached, then the field is redrawn.
        mMainRecipientsString.append(" ").append(REACHED_LIMIT_SPAN_STR);
        if (isAlert) {
            mReachedSpan.setColor(mRedColor);
        } else {
            mReachedSpan.setColor(mRegColor);
        }
        mMainRecipientsString.setSpan(mReachedSpan, mMainRecipientsString.length() - 1, mMainRecipientsString.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        mMainRecipientList.invalidate();
    }

    /**
     * Checks the character at the offset and, if it is not a placeholder, the one before it, so an
     * offset just after a recipient still finds it. For example, in "R R", offsets 3 and 1 resolve
     * to 2 and 0.
     */
    private RecipientSpan findSpanAtPosition(MutableInteger pos) {
        char ch;
        RecipientSpan span;
        SpannableStringBuilder text = (SpannableStringBuilder) mMainRecipientList.getText();
        if (TextUtils.isEmpty(text)) {
            span = null;
        } else {
            if (pos.value < text.length()) {
                ch = text.charAt(pos.value);
            } else {
                ch = 0;
            }
            if (ch != RECIPIENT_SPAN_STR.charAt(0)) {
                if (pos.value > 0) {
                    pos.value--;
                }
                ch = text.charAt(pos.value);
            }
            if (ch != RECIPIENT_SPAN_STR.charAt(0)) {
                span = null;
            } else {
                RecipientSpan[] spans = text.getSpans(pos.value, pos.value + 1, RecipientSpan.class);
                if ((spans == null) || (spans.length == 0)) {
                    span = null;
                } else {
                    span = spans[0];
                }
            }
        }
        return span;
    }

    /**
     * Same lookup as findSpanAtPosition for the hint and limit markers; the adjusted offset is not
     * returned.
     */
    private TextSpan findTextSpanAtPosition(int pos) {
        char ch;
        TextSpan span;
        SpannableStringBuilder text = (SpannableStringBuilder) mMainRecipientList.getText();
        if (TextUtils.isEmpty(text)) {
            span = null;
        } else {
            if (pos < text.length()) {
                ch = text.charAt(pos);
            } else {
                ch = 0;
            }
            if (ch != ADD_ANOTHER_SPAN_STR && ch != REACHED_LIMIT_SPAN_STR) {
                if (pos > 0) {
                    pos--;
                }
                ch = text.charAt(pos);
            }
            if (ch != ADD_ANOTHER_SPAN_STR && ch != REACHED_LIMIT_SPAN_STR) {
                span = null;
            } else {
                TextSpan[] spans = text.getSpans(pos, pos + 1, TextSpan.class);
                if ((spans == null) || (spans.length == 0)) {
                    span = null;
                } else {
                    span = spans[0];
                }
            }
        }
        return span;
    }

    /**
     * Two-step deletion: the first Delete selects the recipient before the caret and the second
     * removes it. Delete on a marker only moves the caret, and anything else falls through to
     * normal deletion.
     */
    private boolean handleSpanDeletion() {
        boolean handled = true;

        int position = mMainRecipientList.getSelectionEnd();
        // For example, with ten single-number recipients the text puts R at indices 0 to 18
        // followed by " L", so a caret at 21 becomes 19 and the lookup steps back to the R at 18.
        int lastSpanPosition = 19;
        if (mIsLimitReached && (position > lastSpanPosition)) {
            position = lastSpanPosition;
        }
        MutableInteger pos = new MutableInteger(position);
        RecipientSpan span = findSpanAtPosition(pos);

        if (span == null) {
            TextSpan textSpan = findTextSpanAtPosition(position);

            // The caret moves before the marker and the key is consumed, so markers cannot be
            // deleted.
            if (textSpan != null) {
                int length = mMainRecipientList.getEditableText().length();
                mMainRecipientList.setSelection(length - 2);
            } else {
                // Perform the default delete action
                handled = false;
            }

        } else if (!span.isSelected()) {
            handleHighlightRecipient(position, false);
        } else {
            // The second press removes the span from the builder, the rebuild drops its
            // placeholder, and the field is reloaded from the builder.
            mMainRecipientsString.removeSpan(span);

            rebuildRecipientsString(mMainRecipientsString);
            refreshMainRecipientListeners();

            mUiInterface.notifyRecipientListModified();
        }

        return handled;
    }

    /**
     * Detaches the same listeners as the main-list exit step but does not copy the field back.
     * That copy would bring back the removed span, which the field still holds, before the state
     * is entered again and the builder reloads the field.
     */
    private void refreshMainRecipientListeners() {

        mMainRecipientList.setOnFocusChangeListener(null);
        mMainRecipientList.removeTextChangedListener(mTextWatcher);
        mMainRecipientList.setOnClickListener(null);
        mTextWatcher = null;
        mMainRecipientList.setOnBackKeyListener(null);

        enterMainRecipientListState();
    }

    /**
     * Builds the numbers popup for the contact, passing the selected number and the current total
     * count, and shows it under the numbers field after 200 ms, if the state has not been left by
     * then.
     */
    private void choosePhoneType(long contactId, final String number) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(com.att.android.tablet.attmessages.R.layout.multi_number_popup, null);
        mMultiPopupListener = new MultiPopupListener();
        mMultiPopup = new MultiNumberPopupTablet(contentView, mActivity, mMultiPopupListener, contactId, number,
                getCount());

        // show the popup with a short delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                if (mMultiPopup != null) {
                    mMultiPopup.showAsDropDown(mMultipleNumberRecipient);
                } else {
                    Log.w(TAG, "mMultiPopup is not ready");
                }

            }
        }, 200);

    }

    /**
     * Receives choices from the numbers popup and applies them to mCurrentSpan.
     */
    private class MultiPopupListener implements MultiNumberPopupTablet.PopupNumberListener {

        public void choose(final NumberSelectionInfo[] info, boolean isRedAlert, boolean switchState) {

            // Null or empty selections are ignored.
            if ((info != null) && info.length != 0) {
                String number = "";
                if (mCurrentSpan == null) {
                    switchToState(STATE_MAIN_LIST);
                } else {
                    Contact contact = mCurrentSpan.getContact();
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].isSelected) {
                            // Selected numbers are joined with " ,"; for example, x and y give "x
                            // ,y".
                            if (TextUtils.isEmpty(number)) {
                                number = info[i].number;
                            } else {
                                number = number + " ," + info[i].number;
                            }
                        }
                    }

                    if (contact != null) {
                        contact.phoneType = -1;
                        contact.next = null;
                    }

                    // A red alert clears mMaxPulsed so the next limit check pulses the notice red.
                    if (isRedAlert) {
                        mMaxPulsed = false;
                    } else {
                        mMaxPulsed = true;
                    }
                    // When switchState is true the choice is committed and the state leaves, and
                    // no selected number removes the recipient. When it is false the span is only
                    // updated, as updateRecipients requests.
                    if (switchState) {
                        if (!TextUtils.isEmpty(number)) {
                            handleRecipientNumberSelected(contact, mCurrentSpan, number);
                        } else {
                            mMainRecipientsString.removeSpan(mCurrentSpan);

                            rebuildRecipientsString(mMainRecipientsString);
                        }
                        // Has no effect when handleRecipientNumberSelected has already switched to
                        // the main list.
                        switchToState(STATE_MAIN_LIST);
                    } else {
                        mCurrentSpan.set(contact, number);
                    }
                    mUiInterface.notifyRecipientListModified();
                }
            }
        }

    }

    public int getState() {
        return mState;
    }

    public String getMainRecipientListText() {
        return mMainRecipientList.getText().toString();

    }

    public long getSelectContactId() {
        return selectContactId;
    }

    /**
     * Marks the first span in the field whose contact id equals selectContactId; the constructor
     * calls it before switching into the numbers state.
     */
    private void setSelectContactSpanId() {
        Spannable str = mMainRecipientList.getText();
        RecipientSpan[] spans = str.getSpans(0, str.length(), RecipientSpan.class);
        if ((spans == null) || (spans.length == 0)) {
            Log.i(TAG, "Single recipient multiple numbers: NO SPANS");
            return;
        }

        for (RecipientSpan recipientSpan : spans) {
            if (recipientSpan.getContact().contactId == selectContactId) {
                recipientSpan.setSelected(true);
                return;
            }
        }

    }

    public void updateRecipients() {
        // Pushes the popup's current selection into the span without leaving the numbers state.
        if ((mMultiPopup != null) && mMultiPopup.isShowing() && (mMultiPopupListener != null)) {
            mMultiPopupListener.choose(mMultiPopup.getmNumbersAdapter().getSelection(), false, false);
        }

    }

    /**
     * Runs on every layout pass until scrollRecipientBox or another caller removes it.
     */
    class GlobalOnLayoutScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {

        public void onGlobalLayout() {
            scrollRecipientBox();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "OnConfigurationChange");
        // A new layout listener is installed so the box can scroll again after the re-layout; in
        // the main list state the field also asks for focus back.
        ViewTreeObserver vto = mMainRecipientList.getViewTreeObserver();
        mGlobalOnLayoutListener = new GlobalOnLayoutScrollListener();
        Log.d(TAG, "Listener added");
        vto.addOnGlobalLayoutListener(mGlobalOnLayoutListener);

        switch (mState) {
        case STATE_OUT_OF_FOCUS:

            break;
        case STATE_MAIN_LIST:
            mMainRecipientList.requestFocus();
            break;
        case STATE_RECIPIENT_ENTRY:

            break;
        case STATE_SINGLE_MULTIPLE_NUMBERS:

            break;
        }
    }

    /**
     * Returns null for null info; otherwise the key depends only on the number string.
     */
    public static String generateContactInfoKey(NumberSelectionInfo info) {
        String key = null;
        if (info != null) {
            key = generateContactInfoKey(info.number, info.contactId);
        }
        return key;
    }

    /**
     * The key equals the raw number text, or null when that is null.
     */
    public static String generateContactInfoKey(String rawNumber, long contactId) {
        String key = null;
        if (rawNumber != null) {
            StringBuilder builder = new StringBuilder(rawNumber);
            key = builder.toString();
        }
        return key;
    }

    public void setRecipientBoxConstraint(String constraint) {
        if (mMultipleRecipientList != null) {
            mMultipleRecipientList.setText(constraint);
            if (constraint != null) {
                // Places the caret at the end of the new text.
                mMultipleRecipientList.setSelection(constraint.length());
            }
        }
    }

    public String getRecipientBoxConstraint() {
        // An empty string stands in when the view is absent.
        return mMultipleRecipientList != null ? mMultipleRecipientList.getText().toString() : "";
    }

    /**
     * Called by Activity's onDestroy lifecycle method
     */
    public void onDestroy() {
        // Dismisses any open popup, clears both fields and runs the current state's exit step;
        // mState is left unchanged.
        if (mMultiPopup != null && mMultiPopup.isShowing()) {
            mMultiPopup.dismiss();
        }
        if (mOutOfFocusRecipientList != null) {
            mOutOfFocusRecipientList.setText("");
        }

        exitRecipientBoxState();
        mMainRecipientList.replaceText("");

    }

    /**
     * Main list watcher: insertions start recipient entry, or are undone at the cap, and deletions
     * are copied back into the recipient builder.
     */
    private class MyTextWatcher implements TextWatcher {
        /**
         * Text length before the change, where empty text counts as 0.
         */
        int oldLen;
        boolean isNeedToDeleteLast = false;
        int lenToDelete = 0;
        int charToDelete;

        public void afterTextChanged(Editable s) {

            // Removes the range recorded in onTextChanged; that deletion runs the watcher again as
            // a deletion, which copies the text back into the builder.
            if (isNeedToDeleteLast) {
                s.delete(charToDelete, charToDelete + lenToDelete);
                lenToDelete = 0;
                isNeedToDeleteLast = false;
            }

            isNeedToDeleteLast = false;
            int len = TextUtils.isEmpty(s) ? 0 : s.length();
            // The typeface is reapplied when the field becomes empty or was empty before.
            if ((len == 0) || (oldLen == 0)) {
                updateMainListTypeface();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            oldLen = TextUtils.isEmpty(s) ? 0 : s.length();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > before) {
                if (!mIsLimitReached) {
                    isNeedToDeleteLast = false;
                    CharSequence initial = s.subSequence(start, start + count);
                    // Deferred through the handler so the state switch, which removes this
                    // watcher, happens after this change finishes.
                    Message msg = mHandler.obtainMessage(MSG_START_RECIPIENT_ENTRY, initial);
                    mHandler.sendMessage(msg);
                } else {
                    // At the cap the inserted range is recorded for deletion; for example, typing
                    // one character at offset 7 removes the range from 7 to 8.
                    isNeedToDeleteLast = true;
                    lenToDelete = count;
                    charToDelete = start;
                }
            } else if (count < before) {
                isNeedToDeleteLast = false;
                // The field text, including markers, replaces the builder, and a deferred
                // list-modified notice follows.
                mMainRecipientsString = new SpannableStringBuilder(s);
                mHandler.sendEmptyMessage(MSG_RECIPIENTS_LIST_MODIFIED);
            }
        }
    }

}
