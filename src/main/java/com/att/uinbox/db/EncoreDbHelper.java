/*
 * Owns the SQLite schema of "encore.db" for messages, threads, attachments, segments, thread
 * filters and an FTS3 full-text table. onCreate builds the tables, then the filter views, then
 * drops any triggers and recreates them from MessagesTable, and finally seeds a dummy draft
 * message and a drafts thread that must both get id 1. onUpgrade drops views and triggers, runs
 * each versioned step whose number lies between the old and new version, and rebuilds views and
 * triggers at the end, so triggers are created only after the tables they act on. execSafely logs
 * an SQLiteException instead of throwing, so one failing statement does not stop the ones after
 * it. deleteAttachmentFiles separately empties the app's file folders.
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

import com.att.encore.EncoreApplication;
import com.att.ui.UiException;
import com.att.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The version 9 passed to the base class sends a database stored with a lower version through
 * onUpgrade when it is opened, and a missing database through onCreate.
 */
public final class EncoreDbHelper extends SQLiteOpenHelper {


    /**
     * Needed by initializeDatabase to build the dummy draft message.
     */
    public Context context;

    public EncoreDbHelper(Context context) {
        super(context, "encore.db", null, 9);
        this.context = context;
    }

    /**
     * Column names come from the shape of the result, so an empty table still reports its columns.
     * Returns null when the query fails, such as for a missing table; onUpgrade then skips the
     * column additions that depend on the list.
     */
    public static List<String> getColumnNames(SQLiteDatabase database, String tableName) {
        List<String> columns = null;
        Cursor cursor = null;
        try {
            // tableName is placed directly into the SQL text, so it has to be a plain table name.
            String sql = "select * from " + tableName + " limit 1";
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                columns = Arrays.asList(cursor.getColumnNames());
            }
        } catch (Exception ex) {
            Log.e("SQLiteOpenHelper",
                    "problem during the searching for the columns", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return columns;
    }

    // create the DB table
    public static void createTables(SQLiteDatabase db) {

        // Create Messages table
        execSafely(db, MessagesTable.CREATE_MESSAGES_TABLE_SQL);
        // The index has no IF NOT EXISTS, so on a database that already holds it the error is
        // logged and the remaining statements still run.
        execSafely(db, "CREATE INDEX IX_THREAD_ID ON messages(thread_id);");

        // Create Threads table
        execSafely(db, ThreadsTable.createTableSql);

        // Create attachments table
        execSafely(db, "CREATE TABLE 'attachments' ('_id' "
                + " integer primary key autoincrement," + "'message_id' int(11) NOT NULL,"
                + "'native_id' int(11) default -1,"
                + "'media' varchar(500) NOT NULL," + "'mimetype' varchar(500) NOT NULL,"
                + "'attachment_type' int(11) default 0,"
                + "'filename' varchar(500) NOT NULL,"
                + "'media_file_duration' int(11) default 0,"
                + "FOREIGN KEY (message_id) references messages(_id)) ;");

        // Create Segments table
        execSafely(db, "CREATE TABLE IF NOT EXISTS 'segments' ('backend_id_prefix' VARCHAR(5) DEFAULT NULL, "
                + "'backend_id_index' INT(8) DEFAULT 0, 'sms_reference_id' INT(8) DEFAULT -1, "
                + "'message_id' INT(11) DEFAULT -1, 'segment_number' INT(3) DEFAULT -1, "
                + "'segment_count' INT(3) DEFAULT -1, FOREIGN KEY (message_id) REFERENCES messages(_id));");
        // Only segments uses IF NOT EXISTS; the other CREATE statements fail on an existing table,
        // which execSafely logs and skips, so existing rows are left alone.
        execSafely(db, "CREATE INDEX IX_MESSAGE_ID ON segments(message_id);");

        // Create threadsfilter table
        execSafely(db, "CREATE TABLE 'threadsfilter' ('_id' integer primary key autoincrement,"
                + "'thread_id' int(11) NOT NULL,"
                + "'message_id' int(11) NOT NULL,"
                + "'thread_filter' int(11) NOT NULL,"
                + "'modified' integer default NULL," + "FOREIGN KEY ('message_id') references messages('_id') "
                + "FOREIGN KEY ('thread_id') references threads('_id') ) ;");

        // Create a freetext table
        execSafely(
                db,
                "CREATE VIRTUAL TABLE 'messagefreetext' using FTS3('_id'"
                        + " integer primary key autoincrement," + "'thread_id' int(11) NOT NULL,"
                        + "'message_id' int(11) NOT NULL,"
                        + "'freetext' varchar(6000) NOT NULL,"
                        + "FOREIGN KEY ('message_id') references messages('_id') "
                        + "FOREIGN KEY ('thread_id') references threads('_id') ) ;");

    }

    // Create the DB function objects
    public static void createAllObjects(SQLiteDatabase db) {
        // Every trigger statement comes from MessagesTable and runs through execSafely, so one
        // that fails, for example because its name already exists, is logged and the rest are
        // still created; both callers run dropAllTriggers first.
        execSafely(db, MessagesTable.THREAD_FAV_INSERT_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.THREAD_UNREAD_INSERT_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.THREAD_LAST_MODIFIED_INSERT_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.NEW_THREAD_LAST_MODIFIED_UPDATE_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.OLD_THREAD_DELETE_UPDATE_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.DRAFTS_THREAD_FAKE_DELETE_UPDATE_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.THREAD_FAV_MSG_FAV_UPDATE_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.THREAD_UNFAV_MSG_FAV_UPDATE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_UNREAD_UPDATE_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.THREAD_LAST_MODIFIED_UPDATE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.ATT_AND_FT_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_UNREAD_MARK_AS_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_FAV_MARK_AS_DELETE_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.THREAD_LAST_MODIFIED_MARK_AS_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_LAST_MODIFIED_LAST_MSG_MARK_AS_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.UPDATE_CALLS_FILTER_MARK_AS_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.UPDATE_MESSAGES_FILTER_MARK_AS_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.UPDATE_VOICE_FILTER_MARK_AS_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.UPDATE_FAVORITE_FILTER_MARK_AS_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_DELETE_ON_MSG_DELETE_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.DRAFTS_THREAD_FAKE_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.ATT_AND_FT_DELETE_ON_MSG_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_UNREAD_COUNT_ON_MSG_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_FAV_COUNT_ON_MSG_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_LAST_MODIFIED_ON_MAP_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.UPDATE_CALLS_FILTER_ON_MSG_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.UPDATE_MESSAGES_FILTER_ON_MSG_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.UPDATE_VOICE_FILTER_ON_MSG_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.UPDATE_FAVORITE_FILTER_ON_MSG_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_UPDATE_ATTACHMENT_COUNT_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.THREAD_UPDATE_ON_MSG_SENT_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.UPDATE_THREAD_MESSAGE_TYPE_TRIGGER_SQL.toString());
        execSafely(db, MessagesTable.DELETE_THREAD_FILTER_ON_DELETE_THREAD_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.SEGMENT_DELETE_ON_MSG_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.ATT_TURN_OFF_NEW_MSG_FLAG_AFTER_DELETE_TRIGGER_SQL
                .toString());
        execSafely(db, MessagesTable.ATT_TURN_OFF_NEW_MSG_FLAG_AFTER_SEND_TRIGGER_SQL.toString());

        execSafely(db, MessagesTable.ATT_TURN_ON_NEW_MSG_FLAG_TRIGGER_SQL.toString());

        execSafely(db, MessagesTable.DRAFTS_THREAD_SHOW_ON_INSERT_TRIGGER_SQL.toString());

        execSafely(db, MessagesTable.MSG_AGGREGATION_ID_INSERT_TRIGGER_SQL.toString());
    }

    /**
     * Clears two levels: each entry directly in a folder, each entry one level below it, then the
     * subfolder and the folder itself. java.io.File.delete does not remove a non-empty directory,
     * so anything nested deeper keeps its parent directories; delete results are ignored.
     */
    public static void deleteAttachmentFiles() {
        File sdAttachmentDir = new File(Environment.getExternalStorageDirectory(),
                "Encore/");
        File attachmentDir = EncoreApplication.appContext.getExternalFilesDir(null);
        File internalDir = FileUtils.getEncoreDirectory();
        File appDir = EncoreApplication.appContext.getFilesDir();

        ArrayList<File> folders = new ArrayList<File>();
        folders.add(internalDir);
        folders.add(appDir);

        // External folders are only touched while storage is mounted; the internal and app folders
        // always are.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folders.add(sdAttachmentDir);
            folders.add(attachmentDir);
        }

        for (File folder : folders) {
            if (folder.exists()) {
                // listFiles gives null for an unreadable folder or a plain file, and such a folder
                // is then left in place.
                File[] folderFiles = folder.listFiles();

                if (folderFiles != null) {
                    for (File f : folderFiles) {
                        // For a plain file listFiles returns null, so it goes straight to delete.
                        File[] innerFiles = f.listFiles();
                        if (innerFiles != null) {
                            for (File inner : innerFiles) {
                                inner.delete();
                            }
                        }
                        f.delete();
                    }
                    folder.delete();
                }
            }
        }
    }

    /**
     * Reads every trigger name from sqlite_master except SQLite's own "sqlite_" entries and drops
     * each one.
     */
    public static void dropAllTriggers(SQLiteDatabase db) {
        final String GET_ALL_TRIGGERS_SQL =
                "SELECT name FROM sqlite_master WHERE type IN ('trigger') AND name NOT LIKE 'sqlite_%' ORDER BY 1";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(GET_ALL_TRIGGERS_SQL, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                // The names are copied into an array sized by getCount before any DROP runs, so
                // reading from sqlite_master finishes before the schema changes.
                String[] triggersArr = new String[count];
                int i = 0;

                do {
                    String triggerName = cursor.getString(cursor
                            .getColumnIndex("name"));
                    triggersArr[i++] = triggerName;
                } while (cursor.moveToNext());

                for (String trigg : triggersArr) {
                    execSafely(db, "DROP TRIGGER IF EXISTS " + trigg);
                }
            }
        } catch (Exception ex) {
            // A failing query is logged and no trigger is dropped; individual DROP failures are
            // logged by execSafely instead.
            Log.e("SQLiteOpenHelper", "dropAllTriggers", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only SQLiteException is caught; other runtime exceptions still reach the caller, and the
     * caller cannot tell whether the statement ran.
     */
    public static void execSafely(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLiteException ex) {
            Log.e("SQLiteOpenHelper", "Fail to execute " + sql, ex);
        }
    }

    /**
     * Finds the newest message of the thread by modified, leaving out messagestatus 402 and 403,
     * subtypes 202 and 210, and row 1, and copies it into the thread row through
     * updateThreadFromMessage. With no matching row, or when Message2 rejects the row, the thread
     * row stays as it was.
     */
    public static void refreshThread(SQLiteDatabase db, long thread_id) {
        Cursor cursorLastMsg = null;
        Message2 message = null;
        try {
            cursorLastMsg = db.query("messages", null,
                    "thread_id = " + thread_id
                            + " AND messagestatus <> 402 AND messagestatus <> 403 AND _id <> 1"
                            + " AND subtype <> 210 AND subtype <> 202", null, null, null,
                    "modified DESC");

            if (cursorLastMsg.moveToFirst()) {
                try {
                    // An IllegalArgumentException or UiException from the constructor leaves
                    // message null, so no update follows.
                    message = new Message2(cursorLastMsg);
                } catch (IllegalArgumentException e) {
                } catch (UiException e) {
                }
            }
        } finally {
            if (cursorLastMsg != null) {
                cursorLastMsg.close();
            }
        }

        if (message != null) {
            updateThreadFromMessage(db, message);
        }
    }

    /**
     * Copies the message's summary columns into the row of its thread.
     */
    public static void updateThreadFromMessage(SQLiteDatabase db, Message2 message) {
        {
            // message.modified must be non-null, because getTime is called on it.
            ContentValues values = new ContentValues();
            // set 1 millisecond before last_modified
            long lastModified = message.modified.getTime() - 1;
            // Example: a message modified at 1000 ms gives the thread row a modified value of 999.
            values.put("modified", lastModified);
            values.put("message_id", message.messageId);
            values.put("messagestatus", message.messageStatus);
            values.put("errortype", message.errorType);
            values.put("subtype", message.subType);
            values.put("sender", message.sender);
            values.put("recipients", message.strRecipients);
            values.put("messagetype", message.messageType);
            values.put("favourite", message.favourite);
            values.put("text", message.text);
            values.put("attchmentcount", message.attachmentCount);
            values.put("aggregation_id", message.aggregationId);

            // Rows are matched on threadId; when no thread row has that id, nothing changes and no
            // error is raised.
            db.update("threads", values,
                    "_id = ?", new String[]{
                            String.valueOf(message.threadId)
                    });
        }
    }

    /**
     * The order matters: tables first, views over them next, triggers after that, and the seed
     * rows last, so the triggers already exist when the dummy draft is inserted.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        Log.v("SQLiteOpenHelper", "DB OnCreate");
        // Create the DB table
        createTables(db);
        // Create the DB views
        execSafely(db, ThreadFilterContentProvider.VOICES_VIEW_SQL.toString());
        execSafely(db, ThreadFilterContentProvider.CALLS_VIEW_SQL.toString());
        execSafely(db, ThreadFilterContentProvider.MESSAGES_VIEW_SQL.toString());
        execSafely(db, ThreadFilterContentProvider.FAVORITES_VIEW_SQL.toString());

        dropAllTriggers(db);

        // Create the DB function objects (actually only the triggers)
        createAllObjects(db);

        // Initialize the DB (create the draft thread)
        initializeDatabase(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("SQLiteOpenHelper", "DB OnUpgrade");
        // These drops use execSQL, so a failure throws; SQLiteOpenHelper runs onUpgrade inside a
        // transaction, and an exception rolls the whole upgrade back and leaves the stored version
        // unchanged.
        db.execSQL("DROP VIEW IF EXISTS VW_Voices");
        db.execSQL("DROP VIEW IF EXISTS VW_Msgs");
        db.execSQL("DROP VIEW IF EXISTS VW_Calls");
        db.execSQL("DROP VIEW IF EXISTS VW_Favorites");

        dropAllTriggers(db);
        // Each step below runs when oldVersion < N and newVersion >= N, so one call runs every
        // step in between, in order; 4 to 9 runs steps 5, 7 and 9. The messages column list is
        // read once here and reused by steps 2, 3, 7 and 9; an ALTER made during this call does
        // not refresh it.
        List<String> columns = getColumnNames(db, "messages");

        if (oldVersion < 2 && newVersion >= 2) {
            // The presence check turns the step into a no-op when the column already exists.
            if (columns != null && !columns.contains("subject")) {
                db.execSQL("ALTER TABLE MESSAGES ADD subject VARCHAR(4096) DEFAULT NULL ");
            }
        }

        if (oldVersion < 3 && newVersion >= 3) {
            if (columns != null && !columns.contains("is_segment")) {
                db.execSQL("ALTER TABLE MESSAGES ADD is_segment INT(1) DEFAULT 0");
            }
            // IF NOT EXISTS keeps an existing segments table and its rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'segments' ('backend_id_prefix' VARCHAR(5) DEFAULT NULL, "
                    + "'backend_id_index' INT(8) DEFAULT 0, 'sms_reference_id' INT(8) DEFAULT -1, "
                    + "'message_id' INT(11) DEFAULT -1, 'segment_number' INT(3) DEFAULT -1, "
                    + "'segment_count' INT(3) DEFAULT -1, FOREIGN KEY (message_id) REFERENCES messages(_id));");
            db.execSQL("DROP TRIGGER IF EXISTS segmentDeleteOnMsgDeleteTrigger");
        }

        if (oldVersion < 4 && newVersion >= 4) {
            // Attachments get their own column list, since the shared one covers messages only.
            List<String> attColumns = getColumnNames(db, "attachments");
            if (attColumns != null && !attColumns.contains("media_file_duration")) {
                db.execSQL("ALTER TABLE attachments ADD media_file_duration INTEGER DEFAULT 0 ");
            }
        }

        if (oldVersion < 5 && newVersion >= 5) {
            List<String> attColumns = getColumnNames(db, "threads");
            if (attColumns != null &&
                    !attColumns.contains("draft_new_message_key")) {
                db.execSQL("ALTER TABLE threads ADD draft_new_message_key INT(1) DEFAULT 0 ");
            }

            // First pass of step 5: threads holding subtype 202 messages whose messagestatus is
            // not 402.
            String query = "SELECT DISTINCT thread_id FROM messages WHERE subtype=202 AND messagestatus <> 402";
            Cursor threadIdCursor = null;
            String updClause = "_id IN (";
            StringBuilder sbMessageIds = new StringBuilder(updClause);

            ContentValues valuesNewType = new ContentValues(1);
            valuesNewType.put("subtype", 210);

            String queryLastMsgId = null;
            Cursor cursorLastMsgId = null;
            ContentValues valuesDraftsThread = new ContentValues(1);
            valuesDraftsThread.put("draft_new_message_key", 1);

            updClause = "_id IN (";
            StringBuilder sbThreadIds = new StringBuilder(updClause);

            long threadId = 0L;
            boolean updateThreadIds = false;

            try {
                threadIdCursor = db.rawQuery(query, null);
                if (threadIdCursor != null && threadIdCursor.moveToFirst()) {
                    do {
                        threadId = threadIdCursor.getLong(0);

                        // Picks each such thread's latest subtype 202 message, leaving out row 1.
                        queryLastMsgId = " SELECT _id FROM messages WHERE thread_id=" + threadId
                                + " AND subtype=202 AND _id <> 1 ORDER BY modified DESC  LIMIT 1 ";

                        cursorLastMsgId = db.rawQuery(queryLastMsgId, null);
                        try {
                            if (cursorLastMsgId != null && cursorLastMsgId.moveToFirst()) {
                                sbMessageIds.append(cursorLastMsgId.getInt(0) + ",");
                                cursorLastMsgId.close();

                                //apply triggers and refresh thread info (eg. text, modified etc.)
                                if (threadId != 1) {
                                    // refreshThread runs while this message still has subtype 202,
                                    // which it leaves out, so the thread row is filled from the
                                    // thread's newest other message; thread 1 is left for the
                                    // drafts-thread update further down.
                                    refreshThread(db, threadId);
                                }
                                sbThreadIds.append(threadId + ",");
                                updateThreadIds = true;

                            }
                        } finally {
                            if (cursorLastMsgId != null) {
                                cursorLastMsgId.close();
                            }
                        }
                    } while (threadIdCursor.moveToNext());

                    // The id lists are closed and used only when at least one thread matched;
                    // otherwise the text "_id IN (" would be left open. Example: "_id IN (5,9,"
                    // becomes "_id IN (5,9)".
                    if (updateThreadIds) {
                        sbMessageIds.setCharAt(sbMessageIds.length() - 1, ')');
                        // The collected messages get subtype 210, and their threads get
                        // draft_new_message_key 1.
                        db.update("messages", valuesNewType, sbMessageIds.toString(), null);

                        sbThreadIds.setCharAt(sbThreadIds.length() - 1, ')');
                        db.update("threads", valuesDraftsThread, sbThreadIds.toString(), null);
                    }
                }
            } catch (Exception ex) {
            } finally {
                if (threadIdCursor != null) {
                    threadIdCursor.close();
                }
                if (cursorLastMsgId != null) {
                    cursorLastMsgId.close();
                }
            }

            // Fixed modified value written to thread 1 and to its threadsfilter rows below.
            long draftsThreadModified = 4510159200000L;

            // update the drafts thread (thread 1)
            String threadIdStr = String.valueOf(1);

            ContentValues valuesMessage = new ContentValues(5);
            valuesMessage.put("modified", draftsThreadModified);
            valuesMessage.put("subtype", 210);
            valuesMessage.put("draft_new_message_key", 1);
            valuesMessage.put("text", "");
            valuesMessage.put("attchmentcount", 0);
            // Thread 1 gets subtype 210, draft_new_message_key 1, empty text and zero attachments.
            db.update("threads", valuesMessage, "_id = ?",
                    new String[]{threadIdStr});
            //update threads filter table for thread 1
            valuesMessage.clear();
            valuesMessage.put("modified", draftsThreadModified);
            // threadsfilter rows are keyed by thread_id, not _id, so all filter rows of thread 1
            // take the same value.
            db.update("threadsfilter", valuesMessage, "thread_id = ?",
                    new String[]{threadIdStr});

            // regular messages outside the drafts thread
            String where = "thread_id <> 1"
                    + " AND messagestatus <> 402 AND messagestatus <> 403 AND _id <> 1"
                    + " AND subtype <> 202 AND subtype <> 210";
            //get distinct threadids that still hold regular messages
            String query2 = new StringBuilder("SELECT ")
                    .append("thread_id")
                    .append(" FROM ").append("messages")
                    .append(" WHERE ").append(where)
                    .append(" GROUP BY ").append("thread_id").toString();
            Cursor cursorTemp = null;
            try {
                // Second pass: the threads that still hold at least one regular message under the
                // where clause above.
                cursorTemp = db.rawQuery(query2, null);
                if (cursorTemp != null && cursorTemp.moveToFirst()) {
                    int columnIndex = cursorTemp.getColumnIndex("thread_id");
                    StringBuilder threadIdsWhere2 = new StringBuilder("_id")
                            .append(" NOT IN (");
                    // Thread 1 goes into the list first so it is never reset. Example: threads 4
                    // and 7 still have regular messages, giving "_id NOT IN (1,4,7)".
                    threadIdsWhere2.append(1).append(",");
                    do {
                        threadId = cursorTemp.getLong(columnIndex);
                        threadIdsWhere2.append(threadId).append(",");
                    } while (cursorTemp.moveToNext());

                    threadIdsWhere2.setCharAt(threadIdsWhere2.length() - 1, ')');
                    // hide the threads without regular messages
                    ContentValues threadValues = new ContentValues();
                    threadValues.put("subtype", 210);
                    threadValues.put("draft_new_message_key", 1);
                    threadValues.put("modified", 0);
                    threadValues.put("text", "");
                    threadValues.put("attchmentcount", 0);
                    // Every other thread is reset to subtype 210, modified 0, empty text and no
                    // attachments. If the query returns no rows, this update does not run and all
                    // threads keep their values.
                    db.update("threads", threadValues,
                            threadIdsWhere2.toString(), null);
                }

            } catch (Exception e) {
            } finally {
                if (cursorTemp != null) {
                    cursorTemp.close();
                }
            }
        }


        // Applies when the target is version 7 or later.
        if (oldVersion < 7 && newVersion >= 7) {
            // Step 7 adds is_spam only when the messages list lacks it.
            if (columns != null && !columns.contains("is_spam")) {
                Log.v("SQLiteOpenHelper", "Adding spam column");
                String updateSQLText = "ALTER TABLE MESSAGES ADD is_spam INT(1) DEFAULT 0";
                db.execSQL(updateSQLText);
            }


        }

        // Runs only for an upgrade from exactly 7 to exactly 8: all tables are dropped, recreated
        // empty and reseeded, and the views and triggers come back at the end. An upgrade from 7
        // straight to 9 skips this and keeps the existing rows.
        if (oldVersion == 7 && newVersion == 8) {
            //migration from old version into NMS version - delete all tables
            Log.d("SQLiteOpenHelper", "OnUpgrade() NMS version - drop all older versions");
            execSafely(db, "DROP TABLE IF EXISTS messages");
            execSafely(db, "DROP TABLE IF EXISTS threads");
            execSafely(db, "DROP TABLE IF EXISTS attachments");
            execSafely(db, "DROP TABLE IF EXISTS segments");
            execSafely(db, "DROP TABLE IF EXISTS threadsfilter");
            execSafely(db, "DROP TABLE IF EXISTS messagefreetext");

            createTables(db);
            initializeDatabase(db);
        }

        if (oldVersion < 9 && newVersion >= 9) {
            // The UPDATE runs only when the column was added in this call, marking every existing
            // message as complete; rows inserted later take the default 0.
            if (columns != null && !columns.contains("is_download_attachments_complete")) {
                Log.v("SQLiteOpenHelper", "Adding download attachments complete column");
                String updateSQLText = "ALTER TABLE MESSAGES ADD is_download_attachments_complete INT(1) DEFAULT 0 ";
                db.execSQL(updateSQLText);
                updateSQLText = "UPDATE MESSAGES SET is_download_attachments_complete = 1";
                db.execSQL(updateSQLText);
            }
        }

        // Create Views table
        db.execSQL(ThreadFilterContentProvider.VOICES_VIEW_SQL.toString());
        // The views are recreated with execSQL, unlike in onCreate, so a failing view definition
        // aborts and rolls back the upgrade.
        db.execSQL(ThreadFilterContentProvider.CALLS_VIEW_SQL.toString());
        db.execSQL(ThreadFilterContentProvider.MESSAGES_VIEW_SQL.toString());
        db.execSQL(ThreadFilterContentProvider.FAVORITES_VIEW_SQL.toString());

        // Create the DB function objects (actually only the triggers)
        createAllObjects(db);
    }

    /**
     * Needs empty messages and threads tables so autoincrement gives id 1 to both the dummy draft
     * and the drafts thread, the ids that refreshThread and onUpgrade treat separately. Any
     * exception, including either id check, is logged and followed by
     * MessageStore.instance.dropAllTables().
     */
    public final void initializeDatabase(SQLiteDatabase db) {
        try {
            // create a message
            Message2 message = Message2.create(null, "Dummy Draft", false, context, false);
            // place the dummy draft message in the drafts thread
            message.threadId = 1L;
            // message.messageId is read right after the insert, so insertMessage has to store the
            // new row id in it.
            MessagesTable.insertMessage(db, message);
            // check that the first message's primary key is 1
            if (message.messageId != 1L) {
                throw new IllegalStateException(
                        "Dummy draft message must be the first in database");
            }

            // The drafts thread is created after the message, with that message's id, and its own
            // id must also come out as 1.
            long threadId = ThreadsTable.insertDraftThread(db, message.messageId);
            if (threadId != 1L) {
                throw new IllegalStateException("Drafts thread must be the first in database");
            }
        } catch (Exception ex) {
            Log.e("SQLiteOpenHelper", " DB init was interfered with, restart ", ex);
            // reset the DB
            MessageStore.instance.dropAllTables();
        }
    }
}
