/*
 * Creates and migrates the local SQLite message database. When the helper finds no database,
 * onCreate builds the tables, indexes, a free-text FTS3 table, four views and the triggers, then
 * inserts message 1 and thread 1 as the fixed drafts anchor. When the stored version is lower,
 * onUpgrade drops the views and all triggers, adds missing columns, runs draft data fixups where
 * the version range requires them, and then rebuilds the views and triggers. Most statements go
 * through a private execSQL wrapper that logs failures instead of throwing. deleteEncoreFolder is
 * a separate static cleanup of a directory on external storage.
 */
package com.att.uinbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.att.ui.UInboxException;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MBoxDBHelper extends SQLiteOpenHelper {

	/**
	 * Log tag used by every log call in this class.
	 */
	private static final String TAG = "SQLiteOpenHelper";
	
	/**
	 * File name handed to SQLiteOpenHelper, so all instances open the same database file.
	 */
	private static final String DATABASE_NAME = "encore.db";

	/**
	 * Prefix that dropAllTriggers joins with each trigger name read from sqlite_master.
	 */
	private static final String DROP_TRIGGER = "DROP TRIGGER IF EXISTS ";
	
	/**
	 * Kept only so initDraftsThread can pass it to UMessage.newDraft while building the seed
	 * draft.
	 */
	private Context mContext;

	public MBoxDBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		// SQLiteOpenHelper compares this version with the one stored in the file to decide whether
		// to call onCreate or onUpgrade.
		super(context, DATABASE_NAME, factory, version);
		mContext = context;
	}

	/**
	 * Creating tables,index and triggers.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqlLiteDatabase) {

		// The statements below go through the logging wrapper, so a failing CREATE is logged and
		// the later steps still run; only initDraftsThread can abort creation.
		Log.v(TAG, "DB OnCreate");

		// Step 1. create messages table;
		execSQL(sqlLiteDatabase, MessagesTable.DATABASE_CREATE);

		// Index on the foreign thread column of messages, which per-thread queries such as
		// updateThreadTableWithLastMessage filter on.
		execSQL(sqlLiteDatabase, "CREATE INDEX IX_THREAD_ID ON messages(thread_id);");

		// Step 2. create segments table;
		execSQL(sqlLiteDatabase, SegmentsTable.DATABASE_CREATE);

		execSQL(sqlLiteDatabase, "CREATE INDEX IX_MESSAGE_ID ON segments(message_id);");

		// Step 3. create threads table
		execSQL(sqlLiteDatabase, ThreadsTable.DATABASE_CREATE);

		// Step 4. create attachments table;
		execSQL(sqlLiteDatabase, "CREATE TABLE 'attachments' ('_id'  integer primary key autoincrement,"
		 + "'message_id' int(11) NOT NULL,'native_id' int(11) default -1,'media' varchar(500) NOT NULL,"
		 + "'mimetype' varchar(500) NOT NULL,'attachment_type' int(11) default 0,"
		 + "'filename' varchar(500) NOT NULL,'media_file_duration' int(11) default 0,"
		 + "FOREIGN KEY (message_id) references messages(_id)) ;");

		// Step 5. Create table threads-filter
		execSQL(sqlLiteDatabase, "CREATE TABLE 'threadsfilter' ('_id' integer primary key autoincrement,"
		 + "'thread_id' int(11) NOT NULL,"
		 + "'message_id' int(11) NOT NULL,"
		 + "'thread_filter' int(11) NOT NULL,"
		 + "'modified' integer default NULL,"
		 + "FOREIGN KEY ('message_id') references messages('_id') "
		 + "FOREIGN KEY ('thread_id') references threads('_id') ) ;");

		// Step 6. Create virtual table for free text search
		execSQL(sqlLiteDatabase, "CREATE VIRTUAL TABLE 'messagefreetext' using FTS3('_id' integer primary key autoincrement,"
		 + "'thread_id' int(11) NOT NULL,"
		 + "'message_id' int(11) NOT NULL," 
		 + "'freetext' varchar(6000) NOT NULL," 
		 + "FOREIGN KEY ('message_id') references messages('_id') "
		 + "FOREIGN KEY ('thread_id') references threads('_id') ) ;");

		// The views are created only after the tables they read from, and the same four statements
		// are rebuilt at the end of onUpgrade.
		execSQL(sqlLiteDatabase, ThreadFilterContentProvider.CREATE_VW_VOICES.toString());
		execSQL(sqlLiteDatabase, ThreadFilterContentProvider.CREATE_VW_CALLS.toString());
		execSQL(sqlLiteDatabase, ThreadFilterContentProvider.CREATE_VW_MESSAGES.toString());
		execSQL(sqlLiteDatabase, ThreadFilterContentProvider.CREATE_VW_FAVORITES.toString());

		// Clears any trigger that exists at this point, so the set made by createTriggers is the
		// only one.
		dropAllTriggers(sqlLiteDatabase);
		
		createTriggers(sqlLiteDatabase);
		
		// The seed rows are inserted after the triggers exist, so those inserts run with all
		// triggers active.
		initDraftsThread(sqlLiteDatabase);
	}

	/**
	 * Logs a SQLiteException with the failing statement and returns normally, so callers can run a
	 * list of statements without stopping at the first failure.
	 */
	private void execSQL(SQLiteDatabase sqlLiteDatabase, String sqlString) {
		try {
			sqlLiteDatabase.execSQL(sqlString);
		} catch (SQLiteException sqle) {
			Log.e(TAG, "Fail to execute " + sqlString, sqle);
		}
	}

	/**
	 * Insert one message thread with dummy UInboxMessgage record initially 2 
	 * Mandatory requirements MessageTable must have UInboxMessage with id = 1 and status = Drafts 2 
	 * Insert one thread record in the ThreadTable for drafts
	 * 
	 * @param db
	 */
	private void initDraftsThread(final SQLiteDatabase db) {
		// Any failure, including the id checks below, is rethrown as a RuntimeException so that
		// onCreate fails instead of leaving a database without its drafts anchor.
		try {

			// Insert a dummy message  with draft status
			UMessage draftHeader = UMessage.newDraft(null, "Dummy Draft", false, mContext, false);

			// Override the threadID to constant value
			draftHeader.setThreadId(1L);

			// On a new table the first autoincrement row gets id 1; any other id means rows
			// already existed, and the code treats that as an error because queries elsewhere in
			// this class exclude message _id 1 and thread id 1.
			long draftHeaderId = MessagesTable.insertEntry(db, draftHeader).getId();
			if (draftHeaderId != 1L) {
				throw new IllegalStateException("Dummy draft message must " + "be the first in database");
			}

			// The thread is created with the seed message id; it must also get id 1, because
			// updateDraftThread and the thread-id checks refer to thread 1 directly.
			long draftThreadId = ThreadsTable.create(db, "_DRAFTS", draftHeaderId, "");
			if (draftThreadId != 1L) {
				throw new IllegalStateException("Drafts thread must be the first in database");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * upgrading database tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Views and triggers are dropped before any column change and rebuilt after, so the data
		// fixups below run with no triggers firing and the views are rebuilt over the new columns.
		Log.v(TAG, "DB OnUpgrade");

		db.execSQL("DROP VIEW IF EXISTS VW_Voices");
		db.execSQL("DROP VIEW IF EXISTS VW_Msgs");
		db.execSQL("DROP VIEW IF EXISTS VW_Calls");
		db.execSQL("DROP VIEW IF EXISTS VW_Favorites");

		//delete triggers
		dropAllTriggers(db);

		// Column snapshot taken once, before any ALTER; the version 2, 3 and 7 checks all read
		// this list, which none of the earlier ALTERs change for the later checks.
		List<String> messagesColumns = GetColumns(db, "messages");

		// Each block runs only when the upgrade crosses its version, and the column check avoids a
		// duplicate-column error; for example, going from 4 to 7 runs only the version-5 and
		// version-7 blocks.
		if (oldVersion < 2 && newVersion >= 2) {
			// add the subject column if the messages table doesn't have it
			if (!messagesColumns.contains("subject"))
			{
				db.execSQL("ALTER TABLE MESSAGES ADD subject VARCHAR(4096) DEFAULT NULL ");
			}
		}

		if (oldVersion < 3 && newVersion >= 3) {
			// add the is_segment column if the messages table doesn't have it
			if (!messagesColumns.contains("is_segment"))
			{
				db.execSQL("ALTER TABLE MESSAGES ADD is_segment INT(1) DEFAULT 0");
			}
			// create segment table
			db.execSQL(SegmentsTable.DATABASE_CREATE.toString());
			db.execSQL("DROP TRIGGER IF EXISTS " + "segmentDeleteOnMsgDeleteTrigger");

		}

		if (oldVersion < 4 && newVersion >= 4) {
			// Fresh column list for attachments, since the snapshot above covers only messages.
			List<String> allcolumns = GetColumns(db, "attachments");
			// add the media_file_duration column if the attachments table doesn't have it
			if (!allcolumns.contains("media_file_duration"))
			{
				db.execSQL("ALTER TABLE attachments ADD media_file_duration INTEGER DEFAULT 0 ");
			}
		}

		if (oldVersion < 5 && newVersion >= 5) {
			List<String> allcolumns = GetColumns(db, "threads");
			// The column is added before the three fixups because each of them writes
			// draft_new_message_key.
			if (!allcolumns.contains("draft_new_message_key")) {
				db.execSQL("ALTER TABLE threads ADD draft_new_message_key INT(1) DEFAULT 0 ");
			}
			// Order matters: updateLastDraftType first sets subtype 210 on the newest drafts, and
			// updateThreadSubType then excludes messages with subtype 202 or 210 when deciding
			// which threads to reset.
			updateLastDraftType(db);
			updateDraftThread(db);
			updateThreadSubType(db);

		}

		// Runs when the upgrade crosses version 7.
		if (oldVersion < 7 && newVersion >= 7) {
			if (!messagesColumns.contains("is_spam")) {
				Log.v(TAG, "Adding spam column");
				db.execSQL("ALTER TABLE MESSAGES ADD is_spam INT(1) DEFAULT 0");
			}

		}

		// Rebuilt after every column change, mirroring the views made in onCreate.
		db.execSQL(ThreadFilterContentProvider.CREATE_VW_VOICES.toString());
		db.execSQL(ThreadFilterContentProvider.CREATE_VW_CALLS.toString());
		db.execSQL(ThreadFilterContentProvider.CREATE_VW_MESSAGES.toString());
		db.execSQL(ThreadFilterContentProvider.CREATE_VW_FAVORITES.toString());

		createTriggers(db);
	}

	 /**
     * updates thread subtype
     * 
     * @param db
     */
    private void updateThreadSubType(SQLiteDatabase db) {
        // Condition on messages: any row outside thread 1, other than message 1, whose status is
        // neither 402 nor 403 and whose subtype is neither 202 nor 210.
        StringBuilder where = new StringBuilder("thread_id").append(" <> ").append(1);

        try {
            where.append(" AND ").append("messagestatus").append(" <> ").append(402).append(" AND ").append("messagestatus").append(" <> ").append(403);
            where.append(" AND ").append("_id").append(" <> ").append(1);
            where.append(" AND ").append("subtype").append(" <> ").append(202).append(" AND ").append("subtype").append(" <> ").append(210);

            // Lists each thread that has at least one message matching the condition, once per
            // thread through GROUP BY.
            String sqlAllThreadsWithDraftsOnly = new StringBuilder().append("SELECT ").append("thread_id").append(" FROM ").append("messages")
                    .append(" WHERE ").append(where).append(" GROUP BY ").append("thread_id").toString();

            // When no thread qualifies, moveToFirst is false and no thread row is updated.
            Cursor cursor = db.rawQuery(sqlAllThreadsWithDraftsOnly, null);
            if(cursor != null && cursor.moveToFirst()) {
                final int threadIdIndex = cursor.getColumnIndex("thread_id");
                // Builds an exclusion list that always starts with thread 1; the update therefore
                // hits every thread that has no qualifying message.
                StringBuilder whereDraftsOnly = new StringBuilder("_id").append(" NOT IN (").append(1).append(",");
                do{
                    //Need to update SubType = DRAFT_NEW to thread table for all threads containing Draft messages only
                    long threadId = cursor.getLong(threadIdIndex);
                    whereDraftsOnly.append(threadId).append(",");
                }while(cursor.moveToNext());

                // The trailing comma becomes the closing bracket; for rows 3 and 5 the text goes
                // from "_id NOT IN (1,3,5," to "_id NOT IN (1,3,5)".
                whereDraftsOnly.setCharAt(whereDraftsOnly.length()-1, ')' );

                // The matched threads get subtype 210, the key flag set, and their modified time,
                // text and attachment count reset to 0 and empty.
                ContentValues cv = new ContentValues();

                cv.put("subtype", 210);
                cv.put("draft_new_message_key", 1);
                cv.put("modified", 0);
                cv.put("text", "");
                cv.put("attchmentcount", 0);

                db.update("threads", cv, whereDraftsOnly.toString(), null);
            }

            // Any exception in this method is swallowed, so a failed fixup leaves the upgrade
            // running.
            cursor.close();

        } catch (Exception e) {
        }
    }


    /**
     * updates Draft thread
     * 
     * @param db
     */
    private void updateDraftThread(final SQLiteDatabase db ) {
        // The single argument "1" is reused for both updates: thread _id 1 in threads and
        // thread_id 1 in threadsfilter.
        StringBuilder where = new StringBuilder().append("_id").append(" = ?");
        String selectionArgs[] = {String.valueOf(1)};
        ContentValues cv = new ContentValues(5);
        // A fixed modified value is written to the drafts thread and, below, to its threadsfilter
        // rows, so both tables carry the same value.
        cv.put("modified", 4510159200000L);
        cv.put("subtype", 210);
        cv.put("draft_new_message_key", 1);
        cv.put("text", "");
        cv.put("attchmentcount", 0);
        db.update("threads", cv, where.toString(), selectionArgs);

        // Update threadsfilter table
        where = new StringBuilder().append("thread_id").append(" = ?");
        // The same ContentValues object is reused, so it is cleared first to keep the threads
        // columns out of the threadsfilter update.
        cv.clear();
        cv.put("modified", 4510159200000L);
        db.update("threadsfilter", cv, where.toString(), selectionArgs);
    }


	/**
	 * Marks the latest draft of each thread as a new draft.
	 * 
	 * @param db
	 */
	private void updateLastDraftType(final SQLiteDatabase db) {
		Cursor cursorThreads = null;
		Cursor cursorPut = null;

		try {

			// Finds each thread that has a message with subtype 202 and a status other than 402.
			String sql = new StringBuilder().append("SELECT ").append("DISTINCT ").append("thread_id").
							append(" FROM ").append("messages")
					.append(" WHERE ").append("subtype").append("=").append(202)
					.append(" AND ").append("messagestatus").append(" <> ").append(402).toString();

			cursorThreads = db.rawQuery(sql, null);
			// With no such thread there is nothing to mark, and the finally block still closes the
			// cursor.
			if (cursorThreads == null || !cursorThreads.moveToFirst()) {
				return;
			}

			ContentValues cv = new ContentValues(1);
			cv.put("subtype", 210);

			boolean needUpdate = false;
			// The IN lists are built with a trailing comma per entry and closed after the loop.
			StringBuilder where = new StringBuilder().append("_id").append(" IN (");

			ContentValues cv2 = new ContentValues(1);
			cv2.put("draft_new_message_key", 1);
			StringBuilder where2 = new StringBuilder().append("_id").append(" IN (");
			do {

				long threadId = cursorThreads.getLong(0);
				// For one thread, picks the draft with the largest modified value, skipping
				// message 1.
				String getLastDraftIdQuery = " SELECT " + "_id" + " FROM " + "messages"
						+ " WHERE " + "thread_id" + "=" + threadId + " AND " + "subtype"
						+ "=" + 202 + " AND " + "_id" + " <> " + 1 + 
								" ORDER BY " + "modified" +" DESC " + " LIMIT 1 ";
				cursorPut = db.rawQuery(getLastDraftIdQuery, null);
				// Threads whose only matching draft is message 1 get no row here and stay out of
				// both IN lists.
				if (cursorPut != null && cursorPut.moveToFirst()) {
					where.append(cursorPut.getInt(0)+ ",");
					needUpdate = true;
					cursorPut.close();
					
					// Thread 1 is skipped here; for other threads the thread summary is refreshed
					// from its newest non-draft message.
					if (threadId != 1L) {
						updateThreadTableWithLastMessage(db, threadId);
					}
					
					where2.append(threadId + ",");
				}

			} while (cursorThreads.moveToNext());

			// The guard keeps an empty "_id IN (" from reaching setCharAt, which would overwrite
			// the opening bracket; with drafts 7 and 12 the list becomes "_id IN (7,12)".
			if (needUpdate) {

				// Updated drafts messages as New
				where.setCharAt(where.length() - 1, ')');
				// The selected newest drafts move from subtype 202 to 210, and their threads get
				// draft_new_message_key 1.
				db.update("messages", cv, where.toString(), null);

				// update key for new drafts messages
				where2.setCharAt(where2.length() - 1, ')');
				db.update("threads", cv2, where2.toString(), null);
			}

		} catch (Exception e) {
			// Errors end the fixup silently; the finally block still closes both cursors.
			return;
		} finally {

			if (cursorThreads != null) {
				cursorThreads.close();
			}

			if (cursorPut != null) {
				cursorPut.close();
			}
		}
	}
	
	// Update thread table with last Message in thread
    public void updateThreadTableWithLastMessage(SQLiteDatabase db, long threadID) {

        // Copies the newest message of one thread, skipping drafts and message 1, into that
        // thread's summary columns.
        Cursor cursorMessage2 = null;
        UMessage lastModifiedmsg = null;

        try {
            // Excludes status 402 and 403, message 1 and subtypes 202 and 210, so the summary
            // comes from the newest message that remains.
            String lastMessageWhere =
                    "thread_id" + " = " + threadID
                            + " AND messagestatus <> 402 AND messagestatus <> 403"
                            + " AND " + "_id" + " <> " + 1
                            + " AND " + "subtype" + " <> " + 210
                            + " AND " + "subtype" + " <> " + 202
                            ;
            String orderBy = "modified" + " DESC";

            String projection[] = null;

            cursorMessage2 = db.query("messages", projection, lastMessageWhere, null, null, null, orderBy);

            // Only the first row, which is the newest by modified, is read; if building the
            // UMessage fails the thread is left unchanged.
            if (cursorMessage2.moveToFirst()) {
                try {
                    lastModifiedmsg = new UMessage(cursorMessage2);

                } catch (IllegalArgumentException | UInboxException e) {
                }
            }
        } finally {
            if (cursorMessage2 != null) {
                cursorMessage2.close();
            }
        }

        // update Thread table with last message summary
        if (lastModifiedmsg != null) {

            ContentValues cv = new ContentValues();

            // The thread's modified time is set to one less than the message's modified time.
            cv.put("modified", lastModifiedmsg.getModified().getTime() - 1);
            cv.put("message_id", lastModifiedmsg.getId());
            cv.put("messagestatus", lastModifiedmsg.getMessageStatus());
            cv.put("errortype", lastModifiedmsg.getErrorType());
            cv.put("subtype", lastModifiedmsg.getSubType());
            cv.put("sender", lastModifiedmsg.getSender());
            cv.put("recipients", lastModifiedmsg.getRecipients());
            cv.put("messagetype", lastModifiedmsg.getMessagetType());
            cv.put("favourite", lastModifiedmsg.isFavourite());
            cv.put("text", lastModifiedmsg.getText());
            cv.put("attchmentcount", lastModifiedmsg.getAttachmentCount());
            cv.put("aggregation_id", lastModifiedmsg.getAggregationId());
            // The row is found by the message's own thread id, which equals threadID because of
            // the filter above.
            db.update("threads", cv, "_id = ?", new String[] { String.valueOf(lastModifiedmsg.threadId) });
        }
    }

	/**
	 * get All columns of the table.
	 * 
	 * @param db
	 * @param tableName
	 * @return columnsList
	 */
	protected static List<String> GetColumns(SQLiteDatabase db, String tableName) {
		// The query asks for at most one row; a cursor reports its column names even when the
		// table is empty.
		List<String> ar = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from " + tableName + " limit 1", null);

			if (c != null) {
				// The list returned by Arrays.asList has a fixed size; the method returns null if
				// the query throws, for example when the table does not exist.
				ar = Arrays.asList(c.getColumnNames());
			}

		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
		return ar;
	}

	/***
	 * Delete encore folder on the SD Card
	 * 
	 */
	public static void deleteEncoreFolder() {

		File sdCardDirectory = null;

		// Only a mounted external storage is touched; otherwise the method does nothing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdCardDirectory = Environment.getExternalStorageDirectory();
		}
		if (sdCardDirectory != null) {

			File storageDirectory = new File(sdCardDirectory, "Encore/");

			if (storageDirectory.exists()) {
				File[] listFiles = storageDirectory.listFiles();
				if (listFiles != null) {
					// Clears two levels: the files inside each child directory, then the child,
					// then the root.
					for (File subDir : listFiles) {
						// For a plain file at the top level listFiles returns null, so the file is
						// removed by the delete call below.
						File[] attachArr = subDir.listFiles();
						if (attachArr != null) {
							for (File item : attachArr) {
								item.delete();
							}

						}

						subDir.delete();
					}
					// File.delete removes a directory only when it is empty, so the root is
					// removed only if every child was removed first.
					storageDirectory.delete();
				}
			}
		}
	}
	
	/**
	 * Each trigger goes through the logging wrapper, so one failing definition does not stop the
	 * rest; onCreate and onUpgrade both call this after dropAllTriggers.
	 */
	private void createTriggers(SQLiteDatabase sqlLiteDatabase) {
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_FAV_MSGS_COUNT_UPDATE_ON_MSG_CREATE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_UNREAD_MSGS_COUNT_UPDATE_ON_MSG_CREATE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_LAST_MODIFIED_MSG_UPDATE_ON_MSG_CREATE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.NEW_THREAD_LAST_MODIFIED_MSG_UPDATE_ON_THREAD_ID_UPDATE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.OLD_THREAD_DELETE_ON_THREAD_ID_UPDATE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.DRAFTS_THREAD_FAKE_DELETE_ON_THREAD_ID_UPDATE_TRIGGER.toString());
		
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_FAV_MSGS_COUNT_UPDATE_ON_FAV_MSG_FAV_UPDATE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_FAV_MSGS_COUNT_UPDATE_ON_UNFAV_MSG_FAV_UPDATE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_UNREAD_MSGS_COUNT_UPDATE_ON_MSG_UNREAD_UPDATE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_LAST_MODIFIED_MSG_UPDATE_ON_MSG_UPDATE_TRIGGER.toString());
		
		execSQL(sqlLiteDatabase, MessagesTable.ATT_AND_FT_DELETE_ON_MSG_MARK_AS_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_UNREAD_MSGS_COUNT_UPDATE_ON_MSG_MARK_AS_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_FAV_MSGS_COUNT_UPDATE_ON_MSG_MARK_AS_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_LAST_MODIFIED_MSG_UPDATE_ON_MSG_MARK_AS_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_LAST_MODIFIED_MSG_UPDATE_ON_LAST_MSG_MARK_AS_DELETE_TRIGGER.toString());
		
		execSQL(sqlLiteDatabase, MessagesTable.UPDATE_CALLS_FILTER_ON_MSG_MARK_AS_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.UPDATE_MESSAGES_FILTER_ON_MSG_MARK_AS_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.UPDATE_VOICE_FILTER_ON_MSG_MARK_AS_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.UPDATE_FAVORITE_FILTER_ON_MSG_MARK_AS_DELETE_TRIGGER.toString());
		
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_DELETE_ON_MSG_MARK_AS_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_DELETE_ON_MSG_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.DRAFTS_THREAD_FAKE_DELETE_ON_MSG_MARK_AS_DELETE_TRIGGER.toString());
		
		execSQL(sqlLiteDatabase, MessagesTable.ATT_AND_FT_DELETE_ON_MSG_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_UNREAD_MSG_COUNT_UPDATE_ON_MSG_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_FAV_MSG_COUNT_UPDATE_ON_MSG_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_LAST_MODIFIED_MSG_UPDATE_ON_MSG_DELETE_TRIGGER.toString());

		execSQL(sqlLiteDatabase, MessagesTable.UPDATE_CALLS_FILTER_ON_MSG_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.UPDATE_MESSAGES_FILTER_ON_MSG_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.UPDATE_VOICE_FILTER_ON_MSG_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.UPDATE_FAVORITE_FILTER_ON_MSG_DELETE_TRIGGER.toString());
		
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_UPDATE_ATTACHMENT_COUNT_ON_MSG_UPDATED_ATTACHMENT_COUNT_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.THREAD_UPDATE_ON_MSG_SENT_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.UPDATE_THREAD_MESSAGE_TYPE_ON_MESSAGE_TYPE_UPDATE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.DELETE_THREAD_FILTER_ON_DELETE_THREAD_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.SEGMENT_DELETE_ON_MSG_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.ATT_TURN_OFF_NEW_MESSAGE_FLAG_AFTER_DELETE_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.ATT_TURN_OFF_NEW_MESSAGE_FLAG_AFTER_SEND_ON_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.ATT_TURN_ON_NEW_MESSAGE_FLAG_ON_AFTER_CHANGE_STATUS_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.DRAFTS_THREAD_SHOW_ON_INSERT_TRIGGER.toString());
		execSQL(sqlLiteDatabase, MessagesTable.DRAFT_NEW_MSG_ID_UPDATE_ON_MSG_CREATE_TRIGGER.toString());
	}

	/**
	 * Drops every trigger in the database, whatever its name, so the later createTriggers call
	 * starts from none.
	 */
	private void dropAllTriggers(SQLiteDatabase db) {
		Cursor c = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT name FROM sqlite_master ");
			// Names starting with sqlite_ are left out of the drop list.
			sb.append("WHERE type IN ('trigger') AND name NOT LIKE 'sqlite_%' ");
			sb.append("ORDER BY 1");
			c = db.rawQuery(sb.toString(), null);
			if (c != null) {
				if (c.moveToFirst()) {
					// All names are copied into an array before any drop, so the schema is not
					// changed while the sqlite_master cursor is still being read.
					String[] triggerNames = new String[c.getCount()];
					int i = 0;
					do {
						triggerNames[i] = c.getString(c.getColumnIndex("name"));
						i++;
					} while (c.moveToNext());

					for (String triggerName : triggerNames) {
						execSQL(db, DROP_TRIGGER + triggerName);
					}
				}
			}
		} catch (Exception e) {
			// A failed lookup is logged, and the finally block still closes the cursor.
			Log.e(TAG, "dropAllTriggers", e);
		} finally {
			if (c != null)
				c.close();
		}
	}
}
