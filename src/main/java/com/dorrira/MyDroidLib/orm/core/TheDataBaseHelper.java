package com.dorrira.MyDroidLib.orm.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The ORM's own database file. Tables are not made here: a session makes each bean's table when
 * it first stores or counts that bean (DefaultSession.checkTableExist).
 */
public class TheDataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mydroidlib_orm.db";
    private static final int DATABASE_VERSION = 1;

    public TheDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
