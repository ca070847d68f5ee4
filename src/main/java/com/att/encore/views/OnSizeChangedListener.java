package com.att.encore.views;

import android.view.View;

/**
 * The last parameter, obeject, passes extra data of any type along with the new and old size.
 */
public interface OnSizeChangedListener {
	/**
	 * A callback interface to report the size changes of other views 
	 * @param view The changed view
	 * @param w New Width
	 * @param h New Height
	 * @param oldw Old Width
	 * @param oldh Old Height
	 */
	public void onSizeChanged(View view, int w, int h, int oldw, int oldh, Object obeject);
}
