/*
 * Limits editable text to maxLength characters by trimming or rejecting inserted text, and posts a
 * MaxLengthWarningRunnable through the listener's view when the limit is hit.
 */
package com.att.utils;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.att.ui.composer.MaxLengthListener;
import com.att.ui.composer.MaxLengthWarningRunnable;

public final class MaxLengthInputFilter implements InputFilter {
    public int maxLength = 2048;
    /**
     * Any listener set here must be a MaxLengthListener, because filter casts it to one.
     */
    public OnLimitReachedListener limitListener = null;

    public interface OnLimitReachedListener {
    }

    @Override
    public final CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned existCharSeq, int dstart, int dend) {
        // Input fits when the visible lengths of the existing and inserted text sum to at most
        // maxLength; returning null then keeps the input as typed.
        int sourceLength = SpansUtils.getVisibleTextLength(source.toString());

        if (SpansUtils.getVisibleTextLength(existCharSeq.toString()) + sourceLength <= this.maxLength) {
            return null;
        }
        // Otherwise the room left is counted on raw lengths, with the replaced range freed. For
        // plain text, 2040 existing characters, no selection and a 20-character paste give 2048 -
        // 2040 = 8, so only the first 8 pasted characters are kept; with no room left, the
        // insertion becomes empty.
        int limit = this.maxLength - (existCharSeq.length() - (dend - dstart));
        if (limit <= 0 ) {
            OnLimitReachedListener listener = this.limitListener;
            if (listener != null) {
                MaxLengthListener maxLengthListener = (MaxLengthListener) listener;
                maxLengthListener.view.post(new MaxLengthWarningRunnable(maxLengthListener));
            }
            return "";
        } else if (limit < sourceEnd - sourceStart) {
            OnLimitReachedListener listener = this.limitListener;
            if (listener != null) {
                MaxLengthListener maxLengthListener = (MaxLengthListener) listener;
                maxLengthListener.view.post(new MaxLengthWarningRunnable(maxLengthListener));
            }
            return (source instanceof SpannableStringBuilder) ? source : source.subSequence(sourceStart, limit + sourceStart);
        } else {
            return null;
        }
    }
}
