package com.att.ui.recipientbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutOfFoucsTextView extends TextView {
	
	public interface OnSizeKnownListener {
		void onSizeKnown(TextView tv, int left, int top, int right, int bottom);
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
	 *      for the textview to be sized. If it is, the listener is told the new
	 *      bounds.
	 */
	@Override
	public final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && (sizeKnownListener != null)) {
			sizeKnownListener.onSizeKnown(this, left, top, right, bottom);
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
