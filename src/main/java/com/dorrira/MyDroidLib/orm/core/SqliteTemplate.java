package com.dorrira.MyDroidLib.orm.core;

import java.util.List;

/**
 * The queries and batches a session runs on its database.
 */
public interface SqliteTemplate {

    /**
     * Runs a SELECT with the given parameters bound in order and maps each row.
     */
    List<Object> query(String sql, String[] queryParams, int[] queryParamsTypes, RowMapper rowMapper);

    /**
     * Runs an INSERT once per batch entry; returns the new row ids.
     */
    long[] batchInsert(String sql, CompiledStatementSetter setter);

    /**
     * Runs an UPDATE once per batch entry; returns the rows each run changed.
     */
    long[] batchUpdate(String sql, CompiledStatementSetter setter);
}
