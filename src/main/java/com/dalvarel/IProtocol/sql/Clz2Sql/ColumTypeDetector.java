/*
 * Translates, for one SQL dialect, between Java field types, declared column types and the SQL
 * type text of a column.
 */
package com.dalvarel.IProtocol.sql.Clz2Sql;

import com.dalvarel.IProtocol.beans.JDataTypes;
import com.dalvarel.IProtocol.sql.annotation.UniversalDBColumType;

import java.lang.reflect.Field;

/**
 * Column type fragments of one SQL dialect.
 */
public interface ColumTypeDetector {
    String getColumType(JDataTypes datatype);

    JDataTypes getJavaDataType(Field field);

    String getColumType(UniversalDBColumType dBColumType);
}
