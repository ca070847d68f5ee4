/*
 * A MessageDataProvider whose query returns the manager's cursor for the filter set by setFilter,
 * or null when there is no manager.
 */
package com.att.ui.model;

import android.database.Cursor;

public class MessageByFilterDataProvider extends MessageDataProvider {

	public MessageByFilterDataProvider (ConversationManager manager) {
		super(manager);
	}
	
	public void setFilter (int filter) {
		this.filter = filter;
	}
	
	@Override
	public Cursor query() {
		return manager == null ? null : manager.getMessagesByFilterCursor(filter);
	}
}
