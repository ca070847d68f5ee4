package com.att.uinbox.syncmanager;

import android.content.Context;

import com.att.ui.UInboxException;
import com.att.uinbox.db.UMessage;

/**
 * ConflictResolver uses getControlerKey only for logging. It checks for MMSController to decide
 * which new messages are marked for refresh.
 */
public interface IController {

	/**
	 * Sends the given message
	 * 
	 * @param msg
	 *            - the message to send
	 * @return - true to indicate that the sending was finished successfully
	 *         or false in any other case
	 */
	public boolean sendMessage(Context context, UMessage msg, boolean retryResend) throws UInboxException;

	/**
	 * Resends a message that was marked as failed
	 * 
	 * @param msg
	 *            - the message to send
	 */
	public void resend(Context context, UMessage msg) throws UInboxException;

	/**
	 * Get the IController Key
	 * @return -The Controller key as string
	 */
	public String getControlerKey();

}
