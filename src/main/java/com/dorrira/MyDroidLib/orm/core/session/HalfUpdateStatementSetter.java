/*
 * Supplies bound values for a batched partial UPDATE: the batch runs once per map, and run i fills
 * the statement's placeholders from maps[i] through CompiledStatementBuilder.
 */
package com.dorrira.MyDroidLib.orm.core.session;

import android.database.sqlite.SQLiteStatement;

import com.dorrira.MyDroidLib.orm.core.CompiledStatementBuilder;
import com.dorrira.MyDroidLib.orm.core.CompiledStatementSetter;

import java.util.Map;

/**
 * @describe 这是一个 SQL 填充类，用于执行 Half update
 */
public final class HalfUpdateStatementSetter implements CompiledStatementSetter {

    public final Map[] maps;

    public HalfUpdateStatementSetter(Map[] maps) {
        this.maps = maps;
    }

    @Override
    public final int getBatchSize() {
        // The map count is the number of entities, so the template runs the statement once per
        // entity.
        return maps.length;
    }

    /**
     * [attention] maps[i] 中的数据按顺序对应 SQL 中的 "?" 占位符
     */
    @Override
    public final void setValue(SQLiteStatement sqLiteStatement, int i) {
        CompiledStatementBuilder.initPreparedStatement(maps[i], sqLiteStatement);
    }
}
