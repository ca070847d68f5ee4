/*
 * Contract for a data source that the adapter code pages items from through cursors.
 */
package com.att.ui.adapters;

import android.database.Cursor;

public interface DataProvider<Item> {
	public Cursor query();
	public Cursor query(String filter, long filterValue);
	public Item extractData(Cursor cursor);
	public void resetCursorColumnIndices();
}
