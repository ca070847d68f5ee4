/*
 * Reads the store's count of sending messages in doInBackground, then onPostExecute sets
 * ConversationListFragment.sendingInProgress true when that count is above zero, choosing the
 * sign-out dialog.
 */
package com.att.ui.screen;

import com.att.uinbox.db.MessageStore;
import com.att.utils.AsyncTask2;

public final class RefreshSendingStateTask extends AsyncTask2
{
	public int sendingCount;

	public RefreshSendingStateTask()
	{
		super("RefreshSendingStateTask");
	}

	@Override
	public final void doInBackground()
	{
		MessageStore msgStore = MessageStore.instance;
		sendingCount = msgStore.getSendingMessagesCount();
	}

	@Override
	public final void onPostExecute()
	{
		ConversationListFragment.sendingInProgress = (sendingCount > 0);
	}
}
