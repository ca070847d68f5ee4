/*
 * Feeds a batched INSERT: getBatchSize gives the number of runs, one per map, and setValue binds
 * the i-th entity's field map onto the compiled statement through CompiledStatementBuilder.
 */
package com.dorrira.MyDroidLib.orm.core.session;

import android.database.sqlite.SQLiteStatement;

import com.dorrira.MyDroidLib.orm.core.CompiledStatementBuilder;
import com.dorrira.MyDroidLib.orm.core.CompiledStatementSetter;

import java.util.Map;

/**
 * @describe 这是一个 SQL 填充类，用于执行各种各样的 insert 操作
 */
public final class InsertStatementSetter implements CompiledStatementSetter {

    public final Map[] maps;

    public InsertStatementSetter(Map[] maps) {
        this.maps = maps;
    }

    @Override
    public final int getBatchSize() {
        // The array is built with one map per non-null entity, so this equals the number of rows
        // to insert.
        return maps.length;
    }

    /**
     * 为 sqLiteStatement 初始化 maps[i] 处的参数
     * CompiledStatementBuilder.initPreparedStatement 方法，将用 maps 里面的数据填充 sqLiteStatement
     */
    @Override
    public final void setValue(SQLiteStatement sqLiteStatement, int i) {
        CompiledStatementBuilder.initPreparedStatement(maps[i], sqLiteStatement);
    }
}
