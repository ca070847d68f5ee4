/*
 * An EditText subclass whose key hooks pass events through: delete presses still reach the parent
 * onKeyDown, and back presses before the input method are processed by the parent but reported as
 * unhandled.
 */
package com.att.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.att.ui.uiobject.SizeChangedEditText;

public class KeyInterceptingEditText extends SizeChangedEditText {

    public interface OnDelKeyListener {
        void onDelKey();
    }

    public interface OnBackKeyListener {
        void onBackKey();
    }

    public KeyInterceptingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // The action is read, but no listener is notified
            event.getAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        super.onKeyPreIme(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The action is read, but no listener is notified
            event.getAction();
        }
        // Returning false marks the event as not consumed here, whatever the parent returned, so
        // the input method still receives the key.
        return false;
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
    }

    public void setOnDelKeyListener(OnDelKeyListener listener) {
    }
}
