/*
 * Maps a reflected field to a JavaDataTypes tag by matching substrings of its lowercased type
 * text, returning JNull for fields with neither MyColumn nor MyId and throwing for types no rule
 * matches.
 */
package com.dorrira.MyDroidLib.orm.core;

import com.dorrira.MyDroidLib.orm.core.annotation.MyColumn;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;

import java.lang.reflect.Field;

public class FieldTypeDetector {

    public static JavaDataTypes getDataType(Field field){
        if(field==null){
            throw new IllegalArgumentException("the Field is null!");
        }
        if(field.getType()==null){
            throw new IllegalArgumentException("field.getType() == null");
        }
        // check if a field is set to be saved in DB or not
        boolean isPersistentField =    field.isAnnotationPresent(MyColumn.class) // set to be saved in DB
                                    || field.isAnnotationPresent(MyId.class);// the id field
        if(!isPersistentField) return JavaDataTypes.JNull;
        // Class.toString gives e.g. int for a primitive and class java.lang.Integer for a wrapper,
        // so both lowercased forms contain int and map to JInt.
        String typeName = field.getType().toString().toLowerCase();
        // match the type by its name
        if (typeName.contains("byte")) {
            return JavaDataTypes.JByte;
        }
        if (typeName.contains("short")) {
            return JavaDataTypes.JShort;
        }
        if (typeName.contains("float")) {
            return JavaDataTypes.JFloat;
        }
        if (typeName.contains("double")) {
            return JavaDataTypes.JDouble;
        }
        if (typeName.contains("int")) {
            return JavaDataTypes.JInt;
        }
        if (typeName.contains("long")) {
            return JavaDataTypes.JLong;
        }
        if (typeName.contains("boolean")) {
            return JavaDataTypes.JBoolen;
        }
        if (typeName.contains("string")) {
            return JavaDataTypes.JString;
        }

        if (typeName.contains("char")) {
            return JavaDataTypes.JChar;
        }
        if (typeName.contains("date")) {
            return JavaDataTypes.JDate;
        }
        // Any type no rule matched, such as a BigDecimal field, lands here.
        throw new IllegalArgumentException("Invalide data type:" + typeName);
    }


}
