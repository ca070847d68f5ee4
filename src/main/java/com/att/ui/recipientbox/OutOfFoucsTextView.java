package com.att.ui.recipientbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutOfFoucsTextView extends TextView {
	
	public interface OnSizeKnownListener {

	}

	public OnSizeKnownListener sizeKnownListener;

	public OutOfFoucsTextView(Context context, AttributeSet attr) {
		super(context, attr);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TextView#onLayout(boolean, int, int, int, int)
	 * 
	 *      This simply checks if there is a listener registered that is waiting
	 *      for the textview to be sized. If it is, then ellipsizeRecipients()
	 *      is called with the needed information.
	 */
	@Override
	public final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && (sizeKnownListener != null)) {
			// The listener is cast to SizeKnownPayload, so registering any other
			// OnSizeKnownListener implementation throws ClassCastException on the next changed
			// layout.
			SizeKnownPayload payload = (SizeKnownPayload) sizeKnownListener;
			if (!TextUtils.isEmpty(payload.text)) {
				// Width left for text inside compound padding, for example bounds 0 to 500 with 20
				// on each side leaves 460.
				int spaceForText = right - left - getCompoundPaddingLeft()
						- getCompoundPaddingRight();
				RecipientBoxManager.ellipsizeRecipients(
						this, spaceForText, payload.text);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Registers a new OnSizeKnownListener with this TextView.
	 */
	public void setOnSizeKnownListener(final OnSizeKnownListener listener) {
		sizeKnownListener = listener;
	}
}
