/*
 * Creates and versions a local SQLite database with five tables: the remote error table defined by
 * RemoteErrorContract, plus service-name, group-name, MCC/MNC-list and HSIM-package tables.
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade when
 * the stored version is lower than DATABASE_VERSION. onUpgrade drops all five tables and rebuilds
 * them through onCreate, so every stored row is lost on each version bump.
 */
package com.att.halox.HaloCHotUpdate.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RemoteErrorDBHelper extends SQLiteOpenHelper {

    /**
     * error_type is the only INTEGER data column and the rest are TEXT; _id is an INTEGER PRIMARY
     * KEY, which SQLite treats as the rowid, so inserts that omit it get one assigned
     * automatically.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + RemoteErrorContract.ErrorEntry.TABLE_NAME + " (" +
                    RemoteErrorContract.ErrorEntry._ID + " INTEGER PRIMARY KEY," +
                    RemoteErrorContract.ErrorEntry.COLUMN_NAME_ERROR + " TEXT," +
                    RemoteErrorContract.ErrorEntry.COLUMN_NAME_ERROR_DES + " TEXT," +
                    RemoteErrorContract.ErrorEntry.COLUMN_NAME_ERROR_MSG_ENGLISH + " TEXT," +
                    RemoteErrorContract.ErrorEntry.COLUMN_NAME_ERROR_MSG_SPANISH + " TEXT," +
                    RemoteErrorContract.ErrorEntry.COLUMN_NAME_ERROR_TYPE + " INTEGER," +
                    RemoteErrorContract.ErrorEntry.COLUMN_NAME_ERROR_STYLE + " TEXT)";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + RemoteErrorContract.ErrorEntry.TABLE_NAME;

    /**
     * These four tables are named with string literals rather than contract constants, so any code
     * that queries them must repeat the same names exactly.
     */
    private static final String SQL_CREATE_SERVICE_TABLE =
            "CREATE TABLE ServiceNames (_id INTEGER PRIMARY KEY,Service TEXT,Service_friendly_name TEXT)";
    private static final String SQL_DELETE__SERVICE_ENTRIES =
            "DROP TABLE IF EXISTS ServiceNames";

    private static final String SQL_CREATE_GROUP_TABLE =
            "CREATE TABLE GroupNames (_id INTEGER PRIMARY KEY,group_new_name TEXT,Group_new_friendly_name TEXT)";

    private static final String SQL_DELETE__GROUP_ENTRIES =
            "DROP TABLE IF EXISTS GroupNames";

    private static final String SQL_CREATE_MCC_MNC_TABLE =
            "CREATE TABLE MccMncListForATT (_id INTEGER PRIMARY KEY,MccMncList TEXT)";
    private static final String SQL_DELETE__MCC_MNC_ENTRIES =
            "DROP TABLE IF EXISTS MccMncListForATT";

    private static final String SQL_CREATE_HSIM_PACKAGES_TABLE =
            "CREATE TABLE HSIMPackagesList (_id INTEGER PRIMARY KEY,HSIMPackages TEXT)";
    private static final String SQL_DELETE__HSIM_PACKAGES_ENTRIES =
            "DROP TABLE IF EXISTS HSIMPackagesList";

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 6;
    public static final String DATABASE_NAME = "RemoteErrors.db";

    public RemoteErrorDBHelper(Context context) {
        // A null cursor factory selects the default cursor. The database is not opened here; that
        // happens on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table references another, so the creation order carries no constraint; a failing
        // statement throws SQLException and the helper's transaction around onCreate is rolled
        // back.
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_SERVICE_TABLE);
        db.execSQL(SQL_CREATE_GROUP_TABLE);
        db.execSQL(SQL_CREATE_MCC_MNC_TABLE);
        db.execSQL(SQL_CREATE_HSIM_PACKAGES_TABLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*NOTE: This method defines what to do when Database is upgraded.
        * Delete the Table and create a new table*/
        db.execSQL(SQL_DELETE_ENTRIES);
        // Each drop uses IF EXISTS, so the upgrade still runs when the old database lacks some of
        // these tables.
        db.execSQL(SQL_DELETE__SERVICE_ENTRIES);
        db.execSQL(SQL_DELETE__GROUP_ENTRIES);
        db.execSQL(SQL_DELETE__MCC_MNC_ENTRIES);
        db.execSQL(SQL_DELETE__HSIM_PACKAGES_ENTRIES);
        // Rebuilding after the drops gives the current schema whatever oldVersion was; for
        // example, going from 5 to 6 discards all cached rows, which must then be filled again.
        onCreate(db);
    }

}//RemoteErrorDBHelper
