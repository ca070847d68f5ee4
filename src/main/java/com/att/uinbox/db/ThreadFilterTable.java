/*
 * Keeps a summary table that, for each thread and filter kind, points at the thread's most
 * recently modified matching message and copies its modified time. resync runs one query per
 * filter over the messages table and takes the newest matching row. It then either deletes the
 * thread's row for that filter or passes the message id and time to updateOrCreate, which uses
 * exists to choose between update and create. All methods share the one SQLiteDatabase given to
 * the constructor, and startTransaction and commitTransaction wrap a batch of these calls.
 * deleteThreadsFromThreadFilterTable removes rows for chosen threads and can keep rows tied to
 * saved messages.
 */
package com.att.uinbox.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.att.logger.Log;
import com.att.ui.UInboxException;

import java.util.ArrayList;

public class ThreadFilterTable {
	private static final String TAG = "ThreadsFilterTable";

	/**
	 * Supplied by the caller; this class opens, closes and owns no connection of its own.
	 */
	private SQLiteDatabase mDb;
	public static final String KEY_ID = "_id";
	public static final String KEY_THREAD_ID = "thread_id";
	public static final String KEY_MESSAGE_ID = "message_id";
	public static final String KEY_THREAD_FILTER = "thread_filter";
	public static final String KEY_MODIFIED = "modified";

	/**
	 * Cursor positions that follow the column order in DATABASE_CREATE, from _id at 0 to modified
	 * at 4.
	 */
	public static final int ID_COLUMN = 0;
	public static final int THREAD_ID_COLUMN = 1;
	public static final int MESSAGE_ID_COLUMN = 2;
	public static final int THREAD_FILTER_COLUMN = 3;
	public static final int MODIFIED_COLUMN = 4;

	/**
	 * Database table
	 */
	public static final String DATABASE_TABLE = "threadsfilter";
	public static final String DATABASE_CREATE = 
			"CREATE TABLE " + "'" + DATABASE_TABLE + "'" + " (" +
					"'" + KEY_ID + "'" + " integer primary key autoincrement," +
					"'" + KEY_THREAD_ID + "'" + " int(11) NOT NULL," +
					"'" + KEY_MESSAGE_ID + "'" + " int(11) NOT NULL," +
					"'" + KEY_THREAD_FILTER + "'" + " int(11) NOT NULL," +
					"'" + KEY_MODIFIED + "'" + " integer default NULL," +
					"FOREIGN KEY ('" + KEY_MESSAGE_ID +"') references " + "messages" + 
					"('"+ "_id" +"') " +
					"FOREIGN KEY ('" + KEY_THREAD_ID +"') references " + "threads" + 
					"('"+ "_id" +"') " +
			") ;";
	/**
	 * Filter codes stored in KEY_THREAD_FILTER, running 1000 to 1005; resync maintains only the
	 * calls, messages, voice and saved codes.
	 */
	public static final int THREAD_FILTER_ALL = 1000;
	public static final int THREAD_FILTER_ONLY_VOICE = THREAD_FILTER_ALL + 1;
	public static final int THREAD_FILTER_ONLY_MESSAGES = THREAD_FILTER_ALL + 2;
	public static final int THREAD_FILTER_ONLY_CALLS = THREAD_FILTER_ALL + 3;
	public static final int THREAD_FILTER_ONLY_SAVED = THREAD_FILTER_ALL + 4;
	public static final int THREAD_FILTER_ONLY_UNREAD = THREAD_FILTER_ALL + 5;
	
	public ThreadFilterTable(SQLiteDatabase _db) {
		mDb = _db;
	}

	/**
	 * A threadID of zero or below does nothing. Each of the four filters is resynced separately,
	 * so a thread ends up with one summary row per filter that has a matching message.
	 */
	public void resync(long threadID) throws UInboxException {
		if(threadID > 0) {
			resyncWithFilterType(threadID, THREAD_FILTER_ONLY_CALLS);
			resyncWithFilterType(threadID, THREAD_FILTER_ONLY_MESSAGES);
			resyncWithFilterType(threadID, THREAD_FILTER_ONLY_VOICE);
			resyncWithFilterType(threadID, THREAD_FILTER_ONLY_SAVED);
		}
	}
	
	/**
	 * Builds a single SQL string from numeric values only, finds the newest matching message of
	 * the thread, and mirrors it into this table; any filterType other than the four handled cases
	 * throws before the query runs.
	 */
	protected void resyncWithFilterType(long threadID, int filterType) throws UInboxException {
		long lastModifiedMessageID = -1;
		long lastModifiedMessageModifiactionTime = 0;
		StringBuilder querySQLStatement = new StringBuilder("SELECT ")
		.append("_id").append(", ")
		.append("modified")
		.append(" FROM ").append("messages")
		.append(" WHERE ").append("thread_id")
		.append(" = ").append(threadID);
		
		// the draft thread (id 1) keeps its draft messages
		if(threadID != 1L) {
			querySQLStatement.append(" AND ")
			.append("subtype").append(" <> ")
			.append(210);
		}
		
		// Message _id 1 and the two listed status values are excluded for every filter.
		querySQLStatement.append(" AND ")
		.append("_id").append(" <> ")
		.append(1)
		.append(" AND ")
		.append("messagestatus")
		.append(" <> ")
		.append(402)
		.append(" AND ")
		.append("messagestatus")
		.append(" <> ")
		.append(403);
		
		switch(filterType) {
		case THREAD_FILTER_ONLY_CALLS:
			querySQLStatement.append(" AND (")
			.append("messagetype")
			.append(" = ")
			.append(104)
			.append(")").toString();
			break;
		case THREAD_FILTER_ONLY_MESSAGES:
			querySQLStatement.append(" AND (")
			.append("messagetype")
			.append(" = ")
			.append(102)
			.append(" OR ")
			.append("messagetype")
			.append(" = ")
			.append(101)
			.append(" OR ")
			.append("messagetype")
			.append(" = ")
			.append(112)
			.append(" OR ")
			.append("messagetype")
			.append(" = ")
			.append(111)
			.append(")").toString();
			break;
		case THREAD_FILTER_ONLY_VOICE:
			querySQLStatement.append(" AND (")
			.append("messagetype")
			.append(" = ")
			.append(100)
			.append(" OR ")
			.append("messagetype")
			.append(" = ")
			.append(105)
			.append(")").toString();
			break;
		case THREAD_FILTER_ONLY_SAVED:
			querySQLStatement.append(" AND (")
			.append("favourite")
			.append(" = 1")
			.append(")").toString();
			break;
		default:
			throw new UInboxException("Invalid FilterType: " + filterType);
		}

		// Sorting by modified descending with LIMIT 1 yields only the most recently modified
		// match, or no row at all.
		querySQLStatement.append(" ORDER BY ")
		.append("modified")
		.append(" DESC LIMIT 1");

		
		Cursor queryResults = null;
		try {
			queryResults = mDb.rawQuery(querySQLStatement.toString(), null);
			if(queryResults != null) {
				if(queryResults.moveToFirst()) {
					// Indexes 0 and 1 follow the SELECT order, _id then modified.
					lastModifiedMessageID = queryResults.getLong(0);
					lastModifiedMessageModifiactionTime = queryResults.getLong(1);
				}
			}
		} finally {
			if (queryResults != null) {
				queryResults.close();
			}
		}
		
		// -1 remains only when the query returned no row, so the thread's row for this filter is
		// removed rather than left pointing at a message that no longer matches.
		if(lastModifiedMessageID == -1) {
			delete(threadID, filterType);
		} else {
			updateOrCreate(threadID, lastModifiedMessageID, lastModifiedMessageModifiactionTime, filterType);
		}
	}
	
	/**
	 * The passed modified value is replaced for thread 1 before the existence check, so both
	 * update and create store the fixed value.
	 */
	public void updateOrCreate(long threadId, long messageId, long modified, int threadFilter) throws UInboxException {
		// the draft thread always gets a fixed far-future modification time
		if (1L == threadId) {
			modified = 4510159200000L;
		}

		if(exists(threadId, threadFilter)) {
			update(threadId, messageId, modified, threadFilter);
		}
		else {
			create(threadId, messageId, modified, threadFilter);
		}
	}

	/**
	 * True when at least one row matches the thread and filter pair; the cursor is closed on every
	 * path.
	 */
	public boolean exists(long threadId, int threadFilter) {
		Cursor c = null;
		try {
			c = mDb.query(DATABASE_TABLE, null, KEY_THREAD_ID + "=? and " + KEY_THREAD_FILTER + "=?", new String[]{""+threadId, "" + threadFilter}, null, null, null);
			if (c != null && c.moveToFirst()) {
				return true;
			}
			else {

				return false;
			}

		} finally {
			if (c != null) c.close();
		}

	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 if the insert fails.
	 */
	public long create(long threadId, long messageId, long modified, int threadFilter) {
		long created = -1;

		// Create an instance of the Content Values and populate it.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_THREAD_ID, threadId);
		initialValues.put(KEY_MESSAGE_ID, messageId);
		initialValues.put(KEY_THREAD_FILTER, threadFilter);
		initialValues.put(KEY_MODIFIED, modified);
		created = mDb.insert(DATABASE_TABLE, null, initialValues);

		return created;
	}

	/**
	 * Writes all four columns, so the values can be inserted as they are if no row matched.
	 */
	public void update(long threadId, long messageId, long modified, int threadFilter) throws UInboxException {
		ContentValues updates = new ContentValues();

		updates.put(KEY_MESSAGE_ID, messageId);

		updates.put(KEY_THREAD_ID, threadId);

		updates.put(KEY_MODIFIED, modified);
		
		updates.put(KEY_THREAD_FILTER, threadFilter);
		
		// If no row was updated and none exists, the same values are inserted, which makes update
		// behave like an upsert.
		int affectedRows = mDb.update(DATABASE_TABLE, updates, KEY_THREAD_ID + "=? and " + KEY_THREAD_FILTER + "=?", new String[]{""+threadId, "" + threadFilter});

		// If no rows are affected, an insert should be issued.
		if (affectedRows == 0 && !exists(threadId, threadFilter)) {
			Log.e("ThreadsFilterTable", "update failed, try to insert");
			mDb.insert(DATABASE_TABLE, null, updates);

		}
		
		// When more than one row matched, the same update runs again, and if it reports the same
		// count one further row with these values is inserted.
		if (affectedRows > 1) {
			int numDeleted = mDb.update(DATABASE_TABLE, updates, KEY_THREAD_ID + "=? and " + KEY_THREAD_FILTER + "=?", new String[]{""+threadId, "" + threadFilter});
			if(affectedRows == numDeleted) {
				mDb.insert(DATABASE_TABLE, null, updates);
			}
		}
		
	}

	/**
	 * Returns true only when exactly one row was removed; removing zero or several rows gives
	 * false.
	 */
	public boolean delete(long threadID, int filterType) {
		return mDb.delete(DATABASE_TABLE, KEY_THREAD_ID + " = " + threadID + " AND " + KEY_THREAD_FILTER + " = " + filterType, null) == 1;
	}
	
	/**
	 * Must be followed by commitTransaction, which alone ends the transaction begun here.
	 */
	public void startTransaction() {
		mDb.beginTransaction();
	}

	/**
	 * endTransaction always runs; if setTransactionSuccessful throws, the transaction ends without
	 * being marked successful and its changes are rolled back.
	 */
	public void commitTransaction() {
		try {
			mDb.setTransactionSuccessful();
		} catch (Throwable exception) {
			Log.e(TAG, "Error in setTransactionSuccessful" + exception.getMessage());
		} finally {
			mDb.endTransaction();
		}
	}
	
    /**
     * Example: ids [5,7] with deleteFavoriteMessages false give "thread_id IN (5,7) AND
     * thread_filter <> 1004 AND message_id NOT IN ( SELECT message_id FROM threadsfilter WHERE
     * thread_id IN (5,7) AND thread_filter=1004)". A null or empty list with true leaves the
     * clause empty, and Android then deletes every row.
     */
    public int deleteThreadsFromThreadFilterTable(ArrayList<Long> markedToDelete, boolean deleteFavoriteMessages) {
        StringBuilder whereClause = new StringBuilder();

        boolean activitiesExist = false;
        StringBuilder partialQuery = new StringBuilder();

        if (markedToDelete != null && markedToDelete.size() > 0) {
            Log.v("activity.markedToDelete != null");
            partialQuery.append(ThreadFilterTable.KEY_THREAD_ID).append(" IN ").append("(");
            long tId;
            for (Long l : markedToDelete) {
                tId = l.longValue();
                activitiesExist = true;
                partialQuery.append(tId).append(",");
            }
            // Overwrites the trailing comma with the closing parenthesis, so "5,7," becomes
            // "5,7)".
            partialQuery.setCharAt(partialQuery.length() -1, ')');
        }

        if (activitiesExist) {
            whereClause.append(partialQuery);
        }

        // The first condition keeps the saved rows themselves. The subquery also keeps rows in
        // other filters whose message is currently a thread's saved entry.
        if (!deleteFavoriteMessages) {
            if (markedToDelete != null && activitiesExist) {
                whereClause.append(" AND ");
            }

            // Do not delete the messages from the Favorites group.
            whereClause.append(ThreadFilterTable.KEY_THREAD_FILTER).append(" <> ").append(ThreadFilterTable.THREAD_FILTER_ONLY_SAVED);

            whereClause.append(" AND ").append(ThreadFilterTable.KEY_MESSAGE_ID).append(" NOT IN (").append(" SELECT ")
            .append(ThreadFilterTable.KEY_MESSAGE_ID).append(" FROM ").append(ThreadFilterTable.DATABASE_TABLE).append(" WHERE ");
            if (activitiesExist) {
                whereClause.append(partialQuery).append(" AND ");
            }
            whereClause.append(ThreadFilterTable.KEY_THREAD_FILTER).append("=").append(ThreadFilterTable.THREAD_FILTER_ONLY_SAVED).append(")");
        }

        Log.i(TAG, "deleteThreadsFromThreadFilterTable whereClause=" + whereClause.toString());
        // Returns the number of rows removed.
        int count = mDb.delete(ThreadFilterTable.DATABASE_TABLE, whereClause.toString(), null);

        Log.v("deleteThreadsFromThreadFilterTable deleted count=" + count);

        return count;
    }
}
