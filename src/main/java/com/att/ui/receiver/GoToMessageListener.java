package com.att.ui.receiver;

import com.att.logger.Logger2;
import com.att.ui.screen.AlertDialogListener;

/**
 * Only the secondary-1 button acts.
 */
public final class GoToMessageListener implements AlertDialogListener {

	public final long threadId;

	public GoToMessageListener(long threadId) {
		this.threadId = threadId;
	}

	@Override
	public void onPrimaryClicked() {
	}

	@Override
	public void onSecondary1Clicked(boolean checked) {
		Logger2.verbose("BusinessLogicReceiver", "Go to message - Thread id "+threadId);
		// Iterates under the BusinessLogicReceiver class lock, which any code changing listeners
		// must also hold for this loop to stay consistent. The open screens listen on
		// uinboxListeners; listeners holds only those waiting for a delete.
		synchronized (BusinessLogicReceiver.class) {
			for (MessageEventListener listener : BusinessLogicReceiver.uinboxListeners) {
				listener.onThreadOpened(threadId);
			}
		}
	}

	@Override
	public void onSecondary2Clicked() {
	}
}
