package com.att.ui.model;

import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.uinbox.db.MBox;
import com.att.uinbox.syncmanager.EventsHelper;

import java.util.ArrayList;

public enum DeleteManager {
	INSTANCE;

	public synchronized int markMessagesAsDeleted(ArrayList<Long> ids, boolean markFavoriteMessages){
		int messagesDeleted = 0;
		boolean isThreadToUpdate = MBox.getInstance().getThreadsDB().isThreadNeedUpdate(ids);
		try {
			messagesDeleted = MBox.getInstance().markMessagesAsDeleted(ids, markFavoriteMessages);
		} catch (UInboxException e) {
			Log.e(e);
		}
		EventsHelper.sendMessagesDeletedNotification(isThreadToUpdate);
		return messagesDeleted;
	}
	
	public synchronized int markThreadsAsDeleted(ArrayList<Long> threadIds,
			boolean markFavoriteMessages, boolean isClearAll, boolean uploadToMetaswitch) {
		int result = 0;
		DeleteManager.INSTANCE.deleteThreadsFromThreadFilterTable(threadIds, markFavoriteMessages);
		result += DeleteManager.INSTANCE.deleteThreadsFromThreadTable(threadIds, markFavoriteMessages);
		result += DeleteManager.INSTANCE.updateMessagesFromMessageTable(threadIds, markFavoriteMessages);
		return result;
	}

	public int deleteThreadsFromThreadFilterTable(
			ArrayList<Long> threadIds,
			boolean markFavoriteMessages) {
		return MBox.getInstance().getThreadFilterDB().deleteThreadsFromThreadFilterTable(threadIds, markFavoriteMessages);
	}

	public int deleteThreadsFromThreadTable(ArrayList<Long> threadIds,
			boolean markFavoriteMessages) {
		return MBox.getInstance().getThreadsDB()
				.deleteThreadsFromThreadTable(threadIds, markFavoriteMessages);
	}
	
	public int updateMessagesFromMessageTable(ArrayList<Long> threadIds,
			boolean markFavoriteMessages) {
		return MBox.getInstance().getMessagesDB()
				.markMessagesasDeleted(threadIds, markFavoriteMessages);
	}
}
