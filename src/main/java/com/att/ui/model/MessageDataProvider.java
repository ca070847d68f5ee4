/*
 * Adapts a ConversationManager to DataProvider. query returns the aggregated messages of the
 * manager's conversation. The search query returns free-text matches, or null when it fails.
 * extractData turns the current cursor row into a UMessage.
 */
package com.att.ui.model;

import android.database.Cursor;

import com.att.logger.Log;
import com.att.ui.adapters.DataProvider;
import com.att.uinbox.db.UMessage;

public class MessageDataProvider implements DataProvider<UMessage> {
	private static final String TAG = "MessageDataProvider";
	
	protected ConversationManager manager;
	/**
	 * Only subclasses set filter; this class never reads it.
	 */
	protected int filter;
	
	public MessageDataProvider (ConversationManager manager) {
		this.manager = manager;
	}
	
	@Override
	public UMessage extractData (Cursor cursor) {
		UMessage message = manager.initMessageFromCursor(cursor);
		return message;
	}
	
	@Override
	public Cursor query() {
		Cursor cursor = manager.getAggregatedMessagesCursor();
		return cursor;
	}
	
	@Override
	public Cursor query (String searchTerm, long conversationId) {
		Cursor cursor = null;
		// Any exception from the search is logged together with its term, and null is returned
		// instead of the exception being propagated.
		try {
			cursor = manager.getMessagesBySearchTermCursor(searchTerm, conversationId);
		} catch (Exception e) {
			Log.e(TAG, "query search term: " + searchTerm, e);
		}
		return cursor;
	}

	@Override
	public void resetCursorColumnIndices() {
		manager.resetCursorColumnIndices();
	}
}
