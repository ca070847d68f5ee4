package com.att.encore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

/**
 * Layout that swallows typed text and touches, and hides itself on Del.
 */
public class InputLayout extends LinearLayout {

	public InputLayout(Context context) {
		super(context);
	}
	
	public InputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Ignores committed text and hides this layout when Del/BackSpace is pressed.
	 * @return {@link InputConnection} 
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection conn = new BaseInputConnection(this, false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				// Reports success without inserting anything, so committed text is dropped.
				return true;
			}

			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				boolean ret;
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					// On Del down, the key is still dispatched before the layout hides. Del up is
					// not dispatched and returns false.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						ret = super.sendKeyEvent(event);
						setVisibility(View.GONE);
						return ret;
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						return false;
					}
				}
				ret = super.sendKeyEvent(event);

				return ret;
			}

		};

		return conn;
	}
	/**
	 * Intercepts every touch event so that children of this layout never receive it.
	 * @return <code>true</code> -> Important to consume Touch on InputLayout
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}	
	
}
