/*
 * A single enum instance that marks messages, or whole threads, as deleted in the message store.
 * Both public entry points are synchronized on that instance, so concurrent deletions run one at a
 * time. markThreadsAsDeleted runs three steps in order: the thread filter table, then the threads
 * table, then the messages.
 */
package com.att.ui.model;

import com.att.logger.Log;
import com.att.messages.models.ThreadDeleter;
import com.att.ui.UiException;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.syncmanager.EventsHelper;

import java.util.ArrayList;

public enum DeleteManager {
	INSTANCE;

	public synchronized int markMessagesAsDeleted(ArrayList<Long> ids, boolean markFavoriteMessages){
		int messagesDeleted = 0;
		// isThreadNeedUpdate is evaluated before the messages are marked. The notification is sent
		// even when marking throws, and in that case the returned count stays 0.
		boolean isThreadToUpdate = MessageStore.instance.threadsTable.isThreadNeedUpdate(ids);
		try {
			messagesDeleted = MessageStore.instance.messagesTable.markMessagesAsDeleted(ids, markFavoriteMessages);
		} catch (UiException e) {
			Log.e(e);
		}
		EventsHelper.sendMessagesDeletedNotification(isThreadToUpdate);
		return messagesDeleted;
	}
	
	public synchronized int markThreadsAsDeleted(ArrayList<Long> threadIds,
			boolean markFavoriteMessages, boolean isClearAll, boolean uploadToMetaswitch) {
		// The count from the filter-table step is not added, so the result sums only the threads
		// and messages that were marked.
		int result = 0;
		DeleteManager.INSTANCE.deleteThreadsFromThreadFilterTable(threadIds, markFavoriteMessages);
		result += DeleteManager.INSTANCE.deleteThreadsFromThreadTable(threadIds, markFavoriteMessages);
		result += DeleteManager.INSTANCE.updateMessagesFromMessageTable(threadIds, markFavoriteMessages);
		return result;
	}

	public int deleteThreadsFromThreadFilterTable(
			ArrayList<Long> threadIds,
			boolean markFavoriteMessages) {
		return MessageStore.instance.threadResyncer.deleteThreadsFromThreadFilterTable(threadIds, markFavoriteMessages);
	}

	public int deleteThreadsFromThreadTable(ArrayList<Long> threadIds,
			boolean markFavoriteMessages) {
		return ThreadDeleter.markThreadsDeleted(threadIds, markFavoriteMessages);
	}
	
	public int updateMessagesFromMessageTable(ArrayList<Long> threadIds,
			boolean markFavoriteMessages) {
		return ThreadDeleter.markMessagesDeleted(threadIds, markFavoriteMessages);
	}
}
