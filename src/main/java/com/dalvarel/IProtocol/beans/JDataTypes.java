/*
 * Maps each declared column type of UniversalDBColumType to the Java value type it holds, so
 * callers can treat declared and inferred columns alike.
 */
package com.dalvarel.IProtocol.beans;

import com.dalvarel.IProtocol.sql.annotation.UniversalDBColumType;

/**
 * Java types of a table's columns.
 */
public enum JDataTypes {
    JByte, JShort, JFloat, JDouble, JInt, JLong, JBoolean, JString, JChar1, JDate;

    /**
     * The Java type a declared column type holds; null for DBColumNull (not declared).
     */
    public static JDataTypes fromUniversalDBColumType(UniversalDBColumType type) {
        // A null type gives null, the same result as DBColumNull.
        if (type == null) {
            return null;
        }
        switch (type) {
            case DBColumByte:
                return JByte;
            case DBColumShort:
                return JShort;
            case DBColumFloat:
                return JFloat;
            case DBColumDouble:
                return JDouble;
            case DBColumInt:
                return JInt;
            case DBColumLong:
                return JLong;
            case DBColumBoolean:
                return JBoolean;
            case DBColumDate:
                return JDate;
            case DBColumChar:
                return JChar1;
            case DBColumNull:
                return null;
            // DBColumString and every VarChar width fall through to here, e.g. DBColumVarChar64
            // gives JString.
            default:
                return JString;
        }
    }
}
