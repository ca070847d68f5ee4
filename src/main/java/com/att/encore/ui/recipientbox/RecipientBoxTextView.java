package com.att.encore.ui.recipientbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The recipient list field of RecipientBoxManager. It reports the back key to its listener, and
 * while the last character is disabled the cursor stays before the trailing marker (" A" or " L").
 */
public class RecipientBoxTextView extends AppCompatAutoCompleteTextView {

    public interface OnBackKeyListener {
        void onBackPressed(View v);
    }

    private OnBackKeyListener onBackKeyListener;
    private boolean lastCharEnabled = true;

    public RecipientBoxTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        onBackKeyListener = listener;
    }

    public void setLastCharEnabled(boolean enabled) {
        lastCharEnabled = enabled;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackKeyListener != null) {
            onBackKeyListener.onBackPressed(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        int limit = length() - 2;
        if (!lastCharEnabled && limit >= 0 && selEnd > limit) {
            setSelection(limit);
        }
    }

    @Override
    public void replaceText(CharSequence text) {
        super.replaceText(text);
    }
}
