/*
 * Binds values for a batched full UPDATE: there is one map per entity, so the batch size is the
 * map count, and setValue fills run i from maps[i].
 */
package com.dorrira.MyDroidLib.orm.core.session;

import android.database.sqlite.SQLiteStatement;

import com.dorrira.MyDroidLib.orm.core.CompiledStatementBuilder;
import com.dorrira.MyDroidLib.orm.core.CompiledStatementSetter;

import java.util.Map;

/**
 * @TODO 为 update 操作设置 SQLStatement 的数据
 */
public final class UpdateStatementSetter implements CompiledStatementSetter {

    public final Map[] maps;

    public UpdateStatementSetter(Map[] maps) {
        this.maps = maps;
    }

    @Override
    public final int getBatchSize() {
        return maps.length;
    }

    @Override
    public final void setValue(SQLiteStatement sqLiteStatement, int i) {
        CompiledStatementBuilder.initPreparedStatement(maps[i], sqLiteStatement);
    }
}
