/*
 * Shows a popup list of a contact's phone numbers to choose from. The constructor takes the
 * numbers from the passed comma-separated string, or else from the contact's default lookup. It
 * strips their decoration, hands them to a NumbersAdapter and sizes the popup to the rows shown.
 * Any dismissal, including the automatic one at the number limit, reports the adapter's selection
 * to the PopupNumberListener.
 */
package com.att.ui.screen;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.att.android.tablet.attmessages.R;
import com.att.ui.adapters.NumbersAdapter;
import com.att.ui.data.Contact;
import com.att.ui.data.NumberSelectionInfo;
import com.att.ui.utils.ContactUtils;

/**
 * Popup listing the phone numbers of a contact for selection.
 */
public class MultiNumberPopupTablet extends PopupWindow {
    private NumbersAdapter mNumbersAdapter;
    private long mContactId;
    private String[] mCurrentNumbers = null;
    private ListView mListView;
    private PopupNumberListener mChooseNumListener;
    private View mContentView = null;

    public MultiNumberPopupTablet(View contentView, Context context, PopupNumberListener contactSelectionListener, long contactId, String currentNumbers,
            int currentNumberCount) {
        super(contentView);
        mContentView = contentView;
        // With the background drawable set, a touch outside can close the popup, which goes
        // through dismiss() below.
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.recipientboxdropdown));
        mContactId = contactId;
        mChooseNumListener = contactSelectionListener;

        // get list of currentNumbers

        if (currentNumbers == null) {
            // Only runs when no numbers were passed; if no contact is found, the empty string
            // splits into a single empty entry.
            Contact contact = ContactUtils.getDefaultNum(context, contactId);
            if (contact != null) {
                currentNumbers = contact.getPhoneNumbersStr();
            } else {
                currentNumbers = "";
            }
        }
        // For example, "555-1234,555-9876" gives two entries, and ContactUtils then undecorates
        // each one.
        String tmpNumbers[] = currentNumbers.split(",");

        mCurrentNumbers = new String[tmpNumbers.length];

        for (int i = 0; i < mCurrentNumbers.length; i++) {
            // do the undecoration right here
            mCurrentNumbers[i] = ContactUtils.getUndecoratedPhoneNumber(tmpNumbers[i]);
        }
        mNumbersAdapter = new NumbersAdapter(context, null, mContactId, mCurrentNumbers, currentNumberCount);
        mListView = (ListView) mContentView.findViewById(R.id.listView);
        mListView.setAdapter(mNumbersAdapter);
        mListView.setCacheColorHint(0);
        mListView.setClickable(true);
        mNumbersAdapter.registerDataSetObserver(new MyDataSetObserver());

        int numOfRowsToKeyboard = context.getResources().getInteger(R.integer.rows_to_keyboard);
        // Shows at most rows_to_keyboard rows: with 12 numbers, a limit of 5 and a 60 px item
        // height, the popup is 5 × 60 = 300 px tall.
        int displayRowNum = Math.min(mNumbersAdapter.getCount(), numOfRowsToKeyboard);
        int recipientListItemHeight = context.getResources().getDimensionPixelSize(R.dimen.recipient_list_item_height);
        int height = displayRowNum * recipientListItemHeight;
        this.setHeight(height);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Widens the measured content by a fifth, so a measured width of 250 px gives 300.
        setWidth((int) (contentView.getMeasuredWidth() * 1.2));
        mNumbersAdapter.changeList();
        this.setFocusable(true);
    }

    /**
     * Read by the observer: once the adapter reports 10 or more numbers, the popup closes itself.
     */
    private static final int MAX_NUMBER_LIMIT = 10;

    static final float dipToHD = 1.5f;

    /**
     * Always passes isDismiss as true, whichever path closed the popup.
     */
    @Override
    public void dismiss() {
        // notify the listener with the updated selection
        NumberSelectionInfo[] infoList = mNumbersAdapter.getSelection();
        mChooseNumListener.choose(infoList, mNumbersAdapter.isRedAlert(), true);
        super.dismiss();
    }

    private class MyDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            if (mNumbersAdapter.getNumberCount() >= MAX_NUMBER_LIMIT) {
                dismiss();
            }
        }
    }

    public NumbersAdapter getmNumbersAdapter() {
        return mNumbersAdapter;
    }

    public interface PopupNumberListener {

        public void choose(NumberSelectionInfo[] infoList, boolean isRedAlert, boolean isDismiss);
    }
}
