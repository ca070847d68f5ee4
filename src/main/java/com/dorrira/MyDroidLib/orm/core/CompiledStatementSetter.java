package com.dorrira.MyDroidLib.orm.core;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds the values of batch entry i onto a compiled statement; the batch runs getBatchSize times.
 */
public interface CompiledStatementSetter {
    int getBatchSize();

    void setValue(SQLiteStatement sqLiteStatement, int i);
}
