/*
 * Listens for OutOfFoucsTextView's size report and, when there is recipient text, ellipsizes it
 * into the width left after the view's compound padding. OutOfFoucsTextView calls it only when the
 * layout bounds change.
 */
package com.att.ui.recipientbox;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Ellipsizes the out-of-focus recipient text once OutOfFoucsTextView knows its size.
 */
public final class SizeKnownPayload implements OutOfFoucsTextView.OnSizeKnownListener {

    public final RecipientBoxManager target; 
    public final CharSequence text;
    
    public SizeKnownPayload(final RecipientBoxManager target, final SpannableStringBuilder text) {
        this.target = target;
        this.text = text;
    }

    @Override
    public void onSizeKnown(TextView tv, int left, int top, int right, int bottom) {
        if (!TextUtils.isEmpty(text)) {
            // For example bounds 0 to 400 with compound padding 10 on each side leave 380 for the
            // text.
            int spaceForText = right - left - tv.getCompoundPaddingLeft()
                    - tv.getCompoundPaddingRight();
            RecipientBoxManager.ellipsizeRecipients(tv, spaceForText, text);
        }
    }
}
