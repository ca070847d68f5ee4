/*
 * A text view that reports its laid-out bounds to a single listener. It reports on the first
 * layout, on any layout where the bounds changed, and on the next layout after readjustText.
 */
package com.att.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;


public class AdjustingTextView extends AppCompatTextView {
    /**
     * False until the first layout, and reset by readjustText. It gates repeat reports for
     * unchanged bounds.
     */
    public boolean sizeKnown;
    public OnSizeKnownListener onSizeKnownListener;

    public interface OnSizeKnownListener {
        void onSizeKnown(TextView tv, int left, int top, int right, int bottom);
    }

    public AdjustingTextView(Context context) {
        super(context);
    }

    public AdjustingTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AdjustingTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // sizeKnown is set even with no listener attached. A listener set later hears nothing
        // until the bounds change or readjustText is called.
        if (!this.sizeKnown || changed) {
            this.sizeKnown = true;
            OnSizeKnownListener onSizeKnownListener = this.onSizeKnownListener;
            if (onSizeKnownListener != null) {
                onSizeKnownListener.onSizeKnown(this, left, top, right, bottom);
            }
        }
    }

    /**
     * Forgets the known size, so the next layout reports the bounds again.
     */
    public void readjustText() {
        sizeKnown = false;
        requestLayout();
    }

    public void setOnSizeKnownListener(OnSizeKnownListener onSizeKnownListener) {
        this.onSizeKnownListener = onSizeKnownListener;
    }
}
