/*
 * Implements AlertDialogListener with empty handlers, so a dialog's buttons just close it with no
 * further action.
 */
package com.att.ui.bubbles.menuitems;

import com.att.ui.screen.AlertDialogListener;

public final class EmptyScreenListener implements AlertDialogListener {
	@Override
	public void onPrimaryClicked() {
	}
	@Override
	public void onSecondary1Clicked(boolean checked) {
	}
	@Override
	public void onSecondary2Clicked() {
	}
}
