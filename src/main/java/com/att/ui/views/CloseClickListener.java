package com.att.ui.views;

import android.view.View;

import com.att.ui.screen.SelectionCallback;

/**
 * {@code CloseClickListener} - click listener for the cancel button of the multi-select title
 * 
 */
public final class CloseClickListener implements View.OnClickListener {

	public final SelectionCallback screen;
	
	public CloseClickListener(SelectionCallback screen){
		this.screen = screen;
	}
	
	/**
	 * Every click, whatever the view, is passed to the screen's onCancel.
	 */
	@Override
	public final void onClick(View v) {
		screen.onCancel();		
	}

}
