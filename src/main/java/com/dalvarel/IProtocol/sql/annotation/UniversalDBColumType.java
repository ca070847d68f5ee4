package com.dalvarel.IProtocol.sql.annotation;

/**
 * Column types a MyColumn can name; DBColumNull leaves the type to the field's Java type.
 */
public enum UniversalDBColumType {
    DBColumNull, DBColumByte, DBColumShort, DBColumFloat, DBColumDouble, DBColumInt, DBColumLong,
    DBColumBoolean, DBColumDate, DBColumChar, DBColumString,
    DBColumVarChar8, DBColumVarChar16, DBColumVarChar32, DBColumVarChar64, DBColumVarChar128, DBColumVarChar255
}
