package com.att.uinbox.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Access to the threads table.
 */
public final class ThreadsTable {
    /**
     * Interface to return id in interface when requested.
     *
     */
    public interface OnIdReceivedListener {
        /**
         * To return the id sent further
         *
         * @param id long id
         */
        void onIdReceived(long id);
    }

    /**
     * Only the constructor sets this field; the static methods never read it and use their own
     * database.
     */
    public SQLiteDatabase database;

    public static final HashSet<OnIdReceivedListener> sharedSet = new HashSet<>();

    public static final String[] idProjection = {"_id"};

    /**
     * These are the only columns a query with this projection returns; read any other column with
     * a separate query.
     */
    public static final String[] projection = {"_id",
            "message_id",
            "modified",
            "messagetype",
            "subtype",
            "aggregation_id"};

    /**
     * Create table sql statement
     */
    public static final String createTableSql =
            "CREATE TABLE 'threads' ("
                    + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "'message_id' INTEGER NOT NULL, "
                    + "'backend_id' VARCHAR(100), "
                    + "'sender' VARCHAR(500) NOT NULL, "
                    + "'recipients' VARCHAR(500) , "
                    + "'participants' VARCHAR(500) DEFAULT '', "
                    + "'modified' INTEGER DEFAULT 0, "
                    + "'messagetype' INT(8) DEFAULT 101 , "
                    + "'subtype' INT(8) DEFAULT 201 , "
                    + "'messagestatus' INT(8) DEFAULT 401 , "
                    + "'favourite' INT(1) DEFAULT 0, "
                    + "'text' VARCHAR(4096) DEFAULT '', "
                    + "'attchmentcount' INT(8) DEFAULT 0, "
                    + "'errortype' INT(2) DEFAULT 0, "
                    + "'unreadmessagecount' INTEGER DEFAULT 0 , "
                    + "'favoritemessagescount' INTEGER DEFAULT 0,  "
                    + "'aggregation_id' INTEGER, "
                    + "'draft_new_message_key' INT(1) DEFAULT 0 " + ");";


    /**
     * Constructor to init DB
     *
     * @param databaseRef SQLiteDatabase
     */
    public ThreadsTable(SQLiteDatabase databaseRef) {
        database = databaseRef;
    }

    /**
     * Inserts the thread row used for drafts.
     *
     * @param database  database to insert into
     * @param messageId message id
     * @return row id of the new thread, or -1 on error
     */
    public static long insertDraftThread(SQLiteDatabase database, long messageId) {
        // sender is filled because the column is NOT NULL and the insert would fail without it.
        ContentValues values = new ContentValues();
        Integer zero = 0;
        values.put("modified", zero);
        values.put("participants", "_DRAFTS");
        values.put("recipients", "");
        values.put("message_id", messageId);
        values.put("unreadmessagecount", zero);
        values.put("message_id", 1);
        values.put("sender", "Me:");
        values.put("recipients", "");
        // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing.
        return database.insert("threads", null, values);
    }

    @SuppressWarnings("unchecked")
    public static boolean threadExists(ArrayList<Long> serverIds) {

        StringBuilder sb = new StringBuilder();
        // Each id is followed by a comma, and the last character is then replaced by the closing
        // parenthesis, so ids 3 and 7 give "message_id IN ( 3,7)".
        sb.append("message_id").append(" IN ( ");

        // The ids are numeric and are written straight into the clause, without selection
        // arguments.
        for (long id : serverIds) {
            sb.append(id).append(",");
        }
        sb.replace(sb.length() - 1, sb.length(), ")");
        // This reads through MessageStore.instance.db, so it needs no ThreadsTable instance and
        // ignores its database field.
        SQLiteDatabase sqliteDB = MessageStore.instance.db;
        Cursor cursor = sqliteDB.query(
                "threads",
                null,
                sb.toString(),
                null,
                null,
                null,
                null);
        // The result is true as soon as any one of the ids has a matching row.
        boolean threadExists = false;
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() != 0) {
                threadExists = true;
            }
            cursor.close();
        }
        return threadExists;
    }

    /**
     * Whether any of the messages is the last message of its thread, so that deleting them
     * changes what the thread list shows.
     */
    public boolean isThreadNeedUpdate(ArrayList<Long> messageIds) {
        if (messageIds == null || messageIds.isEmpty()) {
            return false;
        }
        StringBuilder where = new StringBuilder("message_id IN (");
        String[] args = new String[messageIds.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(messageIds.get(i));
        }
        where.append(")");
        Cursor cursor = database.query("threads", idProjection, where.toString(), args, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Threads with at least one participant that no contact resolved: ContactResolver keys those
     * with a leading "!" (a phone-number tail or an email). The caller closes the cursor.
     */
    public Cursor getThreadsWithNoContacts() {
        return database.query("threads", null, "participants LIKE ?", new String[]{"%!%"},
                null, null, null);
    }

    /**
     * Updates the thread rows matching where; returns the number of rows changed.
     */
    public int updateTable(ContentValues values, String where) {
        return database.update("threads", values, where, null);
    }
}
