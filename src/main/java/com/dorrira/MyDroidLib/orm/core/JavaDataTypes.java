package com.dorrira.MyDroidLib.orm.core;

/**
 * Java types a persistent field can have; JNull marks a field that is not stored.
 */
public enum JavaDataTypes {
    JNull, JByte, JShort, JFloat, JDouble, JInt, JLong, JBoolen, JString, JChar, JDate
}
