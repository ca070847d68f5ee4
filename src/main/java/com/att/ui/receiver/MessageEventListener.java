/*
 * Callbacks for connection, sync, message, conversation and intent events, implemented by
 * listeners kept in BusinessLogicReceiver's lists.
 */
package com.att.ui.receiver;

import android.content.Intent;

public interface MessageEventListener {
	public void onConnectionChanged(boolean connected);

	public void onSyncStarted();

	public void onMessageRead(long refId, boolean success);

	public void onMessageSent(long refId, boolean success);

	public void onMessageDeleted(long refId);

	/**
	 * GoToMessageListener calls this while holding the BusinessLogicReceiver class lock.
	 */
	public void onThreadOpened(long threadId);

	public void onConversationUpdated(long threadId, boolean newMessage);

	public void onIntentReceived(Intent intent);

	public void onRefresh();
}
