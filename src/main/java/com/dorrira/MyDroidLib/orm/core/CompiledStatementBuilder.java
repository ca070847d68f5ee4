/*
 * Binds the position-keyed FieldMetaData map produced by ClassAnalysis onto a compiled
 * SQLiteStatement, choosing the bind call from each entry's detected type. Each entry binds at its
 * own key, so the map's iteration order does not matter, and a null or empty map or a null
 * statement binds nothing.
 */
package com.dorrira.MyDroidLib.orm.core;

import android.database.sqlite.SQLiteStatement;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

public class CompiledStatementBuilder {

    public static void initPreparedStatement(Map<Integer, FieldMetaData> metas, SQLiteStatement stat) {
        if (metas == null || metas.size() <= 0 || stat == null) {
            return;
        }
        for (Integer position : metas.keySet()) {
            FieldMetaData fieldMetaData = metas.get(position);

            if (JavaDataTypes.JBoolen.equals(fieldMetaData.getjDataType())) {
                if (fieldMetaData.getDataValue() != null) {

                    // Only the texts 1 and true count as true; any other value, and null, bind 0.
                    if ("1".equals(fieldMetaData.getDataValue().toString())
                            || "true".equals(fieldMetaData.getDataValue().toString())) {
                        stat.bindLong(position, 1); // 1 for true in sql
                    } else {
                        stat.bindLong(position, 0); // 0 for false in sql
                    }
                } else {
                    stat.bindLong(position, 0);
                }
            }

            if (JavaDataTypes.JByte.equals(fieldMetaData.getjDataType())) {
                if (fieldMetaData.getDataValue() != null) {
                    // A byte is stored as the bytes of its decimal text, e.g. byte 65 becomes the
                    // two bytes of "65", not one byte.
                    stat.bindBlob(position, fieldMetaData.getDataValue().toString().getBytes());
                } else {
                    stat.bindNull(position);
                }
            }

            if (JavaDataTypes.JChar.equals(fieldMetaData.getjDataType())) {
                if (fieldMetaData.getDataValue() != null) {
                    stat.bindString(position, fieldMetaData.getDataValue().toString());
                } else {
                    stat.bindNull(position);
                }
            }

            if (JavaDataTypes.JDate.equals(fieldMetaData.getjDataType())) {

                // a null date arrives as ""
                if (fieldMetaData.getDataValue() instanceof Date) {
                    Date dateValue = (Date)fieldMetaData.getDataValue();
                    // Stored as epoch milliseconds from getTime; any value that is not a Date
                    // binds 0.
                    stat.bindLong(position, dateValue.getTime());
                } else {
                    stat.bindLong(position, 0l);
                }

            }
            if (JavaDataTypes.JDouble.equals(fieldMetaData.getjDataType())
                    || JavaDataTypes.JFloat.equals(fieldMetaData.getjDataType())) {
                if (fieldMetaData.getDataValue() != null) {
                    // Float values pass through their text, e.g. 0.1f prints as 0.1 and binds as
                    // the double 0.1 rather than the float's exact widened value.
                    stat.bindDouble(position, Double.valueOf(fieldMetaData.getDataValue().toString()));
                } else {
                    stat.bindDouble(position, 0.0);
                }
            }
            if (JavaDataTypes.JInt.equals(fieldMetaData.getjDataType())
                    || JavaDataTypes.JLong.equals(fieldMetaData.getjDataType())
                    || JavaDataTypes.JShort.equals(fieldMetaData.getjDataType())) {
                if (fieldMetaData.getDataValue() != null) {
                    // Int, long and short all bind as long through their text; a missing value
                    // binds 0, not NULL.
                    stat.bindLong(position, Long.valueOf(fieldMetaData.getDataValue().toString()));
                } else {
                    stat.bindLong(position, 0l);
                }
            }

            if (JavaDataTypes.JString.equals(fieldMetaData.getjDataType())) {
                if (fieldMetaData.getDataValue() != null) {
                    try {
                        // The text is encoded with the platform default charset and decoded as
                        // UTF-8 before binding; a null value binds NULL, while the empty string
                        // used for null fields binds as empty text.
                        stat.bindString(position,
                                new String(fieldMetaData.getDataValue().toString().getBytes(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        stat.bindNull(position);
                    }
                } else {
                    stat.bindNull(position);
                }
            }
        }

    }

}
