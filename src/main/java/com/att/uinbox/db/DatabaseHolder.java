package com.att.uinbox.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds a reference to the database.
 */
public final class DatabaseHolder {
    /**
     * The field is public and not final, so any holder of this object can swap the database it
     * points to.
     */
    public SQLiteDatabase database;

    public DatabaseHolder(SQLiteDatabase db) {
        this.database = db;
    }
}
