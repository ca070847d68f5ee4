package com.att.ui.recipientbox;

import android.text.SpannableStringBuilder;

/**
 * OutOfFoucsTextView casts its listener to this type and ellipsizes the text held here.
 */
public final class SizeKnownPayload implements OutOfFoucsTextView.OnSizeKnownListener {

    public final RecipientBoxManager target; 
    public final CharSequence text;
    
    public SizeKnownPayload(final RecipientBoxManager param, final SpannableStringBuilder sent) {
        this.target = param;
        this.text = sent;
    }
    
}
