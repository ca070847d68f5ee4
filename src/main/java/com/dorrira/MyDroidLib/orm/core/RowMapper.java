package com.dorrira.MyDroidLib.orm.core;

import android.database.Cursor;

/**
 * Turns the cursor's current row into one object of a query's result list.
 */
public interface RowMapper {
    Object mapRow(Cursor cursor, int rowNum);
}
