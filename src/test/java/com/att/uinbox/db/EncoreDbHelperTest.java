/*
 * Checks the message database schema that EncoreDbHelper builds: tables, views, triggers and a
 * placeholder draft row on a first start, and the upgrades from versions 8 and 6. For an upgrade,
 * oldDatabase closes the store's helper, deletes encore.db and recreates it with the current
 * messages table minus one column, then runs createTables on it. Each upgrade test sets an old
 * version and closes the file, so that getWritableDatabase on a new EncoreDbHelper upgrades it.
 * count returns a query's row count and always closes its cursor.
 */
package com.att.uinbox.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message database as the application's start creates it, and an older one upgraded.
 */
@RunWith(RobolectricTestRunner.class)
public class EncoreDbHelperTest {

    @Test
    public void firstStartCreatesTheSchemaAndThePlaceholderDraft() {
        SQLiteDatabase db = ServerMessages.signedIn().db;

        // Each of the six named tables must exist; tables outside the list are not counted.
        assertEquals(6, count(db, "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN "
                + "('messages','threads','attachments','segments','threadsfilter','messagefreetext')"));
        assertEquals(4, count(db, "SELECT name FROM sqlite_master WHERE type = 'view'"));
        assertEquals(40, count(db, "SELECT name FROM sqlite_master WHERE type = 'trigger'"));
        // The placeholder draft is message 1 in thread 1, and thread 1 points back at it.
        assertEquals(1, count(db, "SELECT _id FROM messages WHERE _id = 1 AND thread_id = 1 AND text = 'Dummy Draft'"));
        assertEquals(1, count(db, "SELECT _id FROM threads WHERE _id = 1 AND message_id = 1"));
    }

    @Test
    public void aVersion8DatabaseIsUpgraded() {
        // Version 8: the messages table had no is_download_attachments_complete column yet.
        SQLiteDatabase old = oldDatabase("'is_download_attachments_complete' INT(1) DEFAULT 0, ");
        old.execSQL("INSERT INTO messages (sender, text, thread_id) VALUES ('+13105550111', 'kept', 2)");
        // Version 8 is below the helper's current version 9, so opening it runs the upgrade.
        old.setVersion(8);
        old.close();

        SQLiteDatabase db = new EncoreDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(9, db.getVersion());
        // The row kept from version 8 must carry 1 in the new column after the upgrade, not the
        // column's default of 0.
        assertEquals(1, count(db, "SELECT _id FROM messages WHERE text = 'kept' AND is_download_attachments_complete = 1"));
        assertEquals(4, count(db, "SELECT name FROM sqlite_master WHERE type = 'view'"));
        // The upgrade leaves the same numbers of views and triggers as a first start.
        assertEquals(40, count(db, "SELECT name FROM sqlite_master WHERE type = 'trigger'"));
        assertTrue(EncoreDbHelper.getColumnNames(db, "threads").contains("draft_new_message_key"));
        db.close();
    }

    @Test
    public void aVersion6DatabaseGetsTheSpamColumn() {
        // Version 6: the messages table had no is_spam column yet.
        SQLiteDatabase old = oldDatabase("'is_spam' INT(1) DEFAULT 0, ");
        old.setVersion(6);
        old.close();

        SQLiteDatabase db = new EncoreDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertTrue(EncoreDbHelper.getColumnNames(db, "messages").contains("is_spam"));
        db.close();
    }

    /** A fresh encore.db in place of the store's, its tables made as now but for the messages column given. */
    private static SQLiteDatabase oldDatabase(String droppedColumn) {
        Context app = RuntimeEnvironment.getApplication();
        // The store's helper is closed first so the file can be deleted and no open handle
        // outlives it.
        MessageStore.instance.dbHelper.close();
        app.deleteDatabase("encore.db");
        SQLiteDatabase old = app.openOrCreateDatabase("encore.db", Context.MODE_PRIVATE, null);
        // The messages table comes from the current statement with one column cut out;
        // createTables is then run on the same file.
        old.execSQL(MessagesTable.CREATE_MESSAGES_TABLE_SQL.replace(droppedColumn, ""));
        EncoreDbHelper.createTables(old);
        return old;
    }

    private static int count(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
