package com.att.ui.views;

/**
 * {@code SelectionListener} -defines interface for all callbacks 
 * of selection event inside popovers.
 */
public interface SelectionListener {
	/**
	 * Called when selection was changed inside popover
	 */
	void onSelectionChanged(int index);
}
