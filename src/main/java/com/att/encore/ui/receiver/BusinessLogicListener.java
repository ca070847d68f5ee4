package com.att.encore.ui.receiver;

import android.content.Intent;

/**
 * This interface is used by screens to listen to BLL messages.
 * The screen objects can register and unregister via static methods in {@link BusinessLogicReceiver} class
 *
 */
public interface BusinessLogicListener {
	/**
	 * Indicates that uinbox has been updated. 
	 * @param intent The intent with business logic messages
	 */
	public void uinboxUpdated(Intent intent);
	
	/**
	 * Indicates that an error occured during uinbox update
	 * @param errMsg The error message
	 */
	public void uinboxSyncError(String errMsg);
	
	/**
	 * Indicates that an error occured with sent message 
	 * @param messageId The ID of a message
	 * @param errMsg The reason of error
	 */
	public void messageSendError(long messageId, String errMsg);
	
	/**
	 * Indicates that sending message in progress
	 * @param messageId The ID of a message
	 * @param isAutomaticResend Whether this is resend of a message
	 */
	public void messageSendProgress(long messageId, boolean isAutomaticResend);
	
	/**
	 * Indicates that the message with provided ID has been sent
	 * @param messageId The message ID
	 * @param isAutomaticResend Whether this is resend of a message
	 */
	public void messageSent(long messageId, boolean isAutomaticResend);
	
	/**
	 * Specifies whether gauge should be started or stopped.
	 * @param startGauge Whether the gauge should be started
	 */
	public void uinboxGauge(boolean startGauge);
	
	/**
	 * Indicates that a new message has been received.
	 * @param msgID The ID of the received message
	 * @param SAVE_LIST_POISTION Whether the list position should be updated
	 */
	public void newMessageReceived(long msgID,boolean SAVE_LIST_POISTION);
	
	/**
	 * Notifies components after messages were deleted so they can update the UI
	 * @param result The result of the delete operation
	 */
	public void messagesDeleted(boolean result);
	
	/**
	 * Called with true after a bubble menu open broadcast and with false after a close broadcast.
	 */
	public void setBubbleMenuOpen(boolean isMenuOpen);
	
	/**
	 * Called when the user picks the go-to-message button in the send failure dialog shown while
	 * accessibility is active. The id is -1 if the broadcast carried no thread id.
	 */
	public void selectThread(long threadId);
	
	/**
	 * Called after a draft saved broadcast. No data about the draft is passed.
	 */
	public void onDraftSaved();
}
