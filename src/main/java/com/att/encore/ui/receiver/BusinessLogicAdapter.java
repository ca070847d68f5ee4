package com.att.encore.ui.receiver;

import android.content.Intent;

/**
 * Adapter pattern implementation of BLL listener interface.
 * All methods are empty.
 * To receive a BLL callback just implement corresponding method. 
 * 
 */
public class BusinessLogicAdapter implements BusinessLogicListener {


	/**
	 * Every callback is an empty no-op, so a screen can extend this class and override only the
	 * events it needs, while still being registrable as a full listener.
	 */
	@Override
	public void uinboxUpdated(Intent intent) {

	}

	@Override
	public void uinboxSyncError(String errMsg) {

	}

	@Override
	public void messageSendError(long messageId, String errMsg) {

	}

	@Override
	public void messageSendProgress(long messageId, boolean isAutomaticResend) {

	}

	@Override
	public void messageSent(long messageId, boolean isAutomaticResend) {

	}

	@Override
	public void uinboxGauge(boolean startGauge) {

	}

	/**
	 * SAVE_LIST_POISTION is kept as spelled because it matches the extra key the service reads.
	 */
	@Override
	public void newMessageReceived(long msgID, boolean SAVE_LIST_POISTION) {

	}

	@Override
	public void messagesDeleted(boolean result) {

	}

	@Override
	public void setBubbleMenuOpen(boolean isMenuOpen) {

	}

	@Override
	public void selectThread(long threadId) {

	}

	@Override
	public void onDraftSaved() {
		
	}

}
