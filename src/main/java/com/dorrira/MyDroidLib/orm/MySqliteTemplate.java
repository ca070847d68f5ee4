package com.dorrira.MyDroidLib.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorrira.MyDroidLib.orm.core.CompiledStatementSetter;
import com.dorrira.MyDroidLib.orm.core.RowMapper;
import com.dorrira.MyDroidLib.orm.core.SqliteTemplate;
import com.dorrira.MyDroidLib.orm.core.TheDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SqliteTemplate over the ORM's database helper. A batch runs in one transaction, so either every
 * entry is written or none.
 */
public class MySqliteTemplate implements SqliteTemplate {

    private final TheDataBaseHelper mHelper;

    /**
     * The context is the helper's; the template keeps only the helper.
     */
    public MySqliteTemplate(Context context, TheDataBaseHelper helper) {
        mHelper = helper;
    }

    /**
     * The parameters are bound as text in their order (SQLite compares them by column affinity),
     * so the types array is not needed here.
     */
    @Override
    public List<Object> query(String sql, String[] queryParams, int[] queryParamsTypes, RowMapper rowMapper) {
        List<Object> result = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, queryParams);
        try {
            int row = 0;
            while (cursor.moveToNext()) {
                result.add(rowMapper.mapRow(cursor, row++));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public long[] batchInsert(String sql, CompiledStatementSetter setter) {
        return runBatch(sql, setter, true);
    }

    @Override
    public long[] batchUpdate(String sql, CompiledStatementSetter setter) {
        return runBatch(sql, setter, false);
    }

    private long[] runBatch(String sql, CompiledStatementSetter setter, boolean insert) {
        int size = setter.getBatchSize();
        long[] results = new long[size];
        SQLiteDatabase db = mHelper.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                statement.clearBindings();
                setter.setValue(statement, i);
                results[i] = insert ? statement.executeInsert() : statement.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
        } finally {
            statement.close();
            db.endTransaction();
        }
        return results;
    }
}
