package com.att.uinbox.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.att.ui.UInboxException;

public class FreeTextTable {
    
    public static final String DATABASE_TABLE = "messagefreetext";
    
    public static final String KEY_ID = BaseColumns._ID;
    public static final String KEY_THREAD_ID = "thread_id";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_FREETEXT = "freetext";
    
    /**
     * These indexes follow the declaration order in DATABASE_CREATE and must move with it.
     */
    public static final int ID_COLUMN = 0;
    public static final int THREAD_ID_COLUMN = 1;
    public static final int MESSAGE_ID_COLUMN = 2;
    public static final int FREETEXT_COLUMN = 3;

    // Database creation sql statements
    public static final String DATABASE_CREATE =
        "CREATE VIRTUAL TABLE '" + DATABASE_TABLE
                + "' using FTS3("
                + "'" + KEY_ID + "' integer primary key autoincrement," 
                + "'" + KEY_THREAD_ID + "' int(11) NOT NULL,"
                + "'" + KEY_MESSAGE_ID + "' int(11) NOT NULL," 
                + "'" + KEY_FREETEXT + "' varchar(6000) NOT NULL," 
                + "FOREIGN KEY ('" + KEY_MESSAGE_ID + "') references messages('_id') "
                + "FOREIGN KEY ('" + KEY_THREAD_ID + "') references threads('_id') "
                + ") ;";


    private SQLiteDatabase mDb;

    public FreeTextTable(SQLiteDatabase db) {
        mDb = db;
    }
    
    public boolean exists(long messageId) {
        Cursor c = null;
        try {
            // messageId is a long, so concatenating it into the selection only ever adds digits
            // and an optional minus sign.
            c = mDb.query(DATABASE_TABLE, null, KEY_MESSAGE_ID + "=" + messageId, null, null, null, null);
            if( c != null && c.moveToFirst()){
            	return true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }
    
    public void updateOrCreate(long threadId, long messageId, String freeText, boolean newMessage) throws UInboxException{

    	// When newMessage is false, we have to check its existence first
        if(newMessage || !exists(messageId)) {
            create(threadId, messageId, freeText);
        } else {
            update(threadId, messageId, freeText);
        }
    }

    /**
     * Create new free text message entry in database
     * 
     * @param threadId - thread id
     * @param messageId - message id
     * @param freeText - free text containing sender and recipient information
     * @return row id of the inserted row
     */
    public long create(long threadId, long messageId, String freeText) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_THREAD_ID, threadId);
        initialValues.put(KEY_MESSAGE_ID, messageId);
        initialValues.put(KEY_FREETEXT, freeText);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Updates existing free text entry in database
     * 
     * @param threadId - thread id
     * @param messageId - message id
     * @param freeText - free text containing sender and recipient information
     * @throws UInboxException if not exactly one row was updated
     */
    public void update(long threadId, long messageId, String freeText) throws UInboxException{ 
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_THREAD_ID, threadId);
        initialValues.put(KEY_MESSAGE_ID, messageId);
        initialValues.put(KEY_FREETEXT, freeText);
        int rows = mDb.update(DATABASE_TABLE, initialValues, KEY_MESSAGE_ID + "=" + messageId, null);
        // Throws on zero rows and also when several rows share the message id.
        if (rows != 1) {
            throw new UInboxException("Failed to update freetext for thread-id:" + threadId + " message-id:" + messageId +  " freetext:"+ freeText);
        }
    }
    
    /**
     * Deletes free text entry in database whose threadId and messageId match the passed value
     * @param threadId - id of the thread for which the free text needs to be deleted
     * @param messageId - id of the message of which free text is needed to be removed
     */
    public void delete(long threadId, long messageId) {
        // Deletes only when both the thread id and the message id match.
        mDb.delete(DATABASE_TABLE, "thread_id = ? and message_id = ?", new String[]{String.valueOf(threadId),String.valueOf(messageId)});	
    }

    /**
     * 
     * Performs freetext query on the provided keyword against database.
     * 
     * @param freeTextQuery Query string.
     * @return Cursor holding results for this query.
     */
    public Cursor query(String freeTextQuery){
        // The argument uses FTS MATCH syntax, for example "ann*" for a prefix search. It is
        // matched only against the freetext column.
        return mDb.query(DATABASE_TABLE, null, "freetext MATCH ?",
               new String[]{freeTextQuery}, null, null, null);
    }
}
