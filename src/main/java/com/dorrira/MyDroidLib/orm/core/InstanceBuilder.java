/*
 * Copies the cursor's current row into a bean by reflection. For each field it picks a column name
 * (the caller's id column, the MyColumn name, or the field name), looks that column up in the
 * cursor, and converts the value according to the field's detected type. Fields with neither
 * annotation, and columns missing from the cursor, are skipped.
 */
package com.dorrira.MyDroidLib.orm.core;

import android.database.Cursor;

import com.dorrira.MyDroidLib.orm.core.annotation.MyColumn;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Fills a bean's MyId and MyColumn fields from the cursor's current row; the reverse of
 * ClassAnalysis and CompiledStatementBuilder (booleans as 0/1, dates as epoch milliseconds).
 */
public class InstanceBuilder {

    /**
     * Fields whose column is not in the cursor keep their value.
     */
    public static void buildInstance(Cursor cursor, Object bean, Field[] fields, String idColumName)
            throws IllegalAccessException {
        for (Field field : fields) {
            String column;
            // When a field has both MyId and MyColumn, MyId wins, and the column name comes from
            // the caller rather than from the annotation.
            if (field.isAnnotationPresent(MyId.class)) {
                column = idColumName;
            } else if (field.isAnnotationPresent(MyColumn.class)) {
                column = field.getAnnotation(MyColumn.class).ColumnName();
                // An empty ColumnName means the column is named after the field, e.g. a field
                // named subject reads the column subject.
                if (column == null || "".equals(column)) {
                    column = field.getName();
                }
            } else {
                continue;
            }
            int index = cursor.getColumnIndex(column);
            if (index < 0) {
                continue;
            }
            // Without this call, field.set on a private field throws IllegalAccessException.
            field.setAccessible(true);
            JavaDataTypes type = FieldTypeDetector.getDataType(field);
            // Checked first because a NULL column read as a number may come back as 0. With this
            // check, numeric and boolean fields keep their current value on NULL instead.
            boolean isNull = cursor.isNull(index);
            switch (type) {
                case JByte:
                    byte[] blob = cursor.getBlob(index);
                    // stored as the text form of the value
                    if (blob != null) field.set(bean, Byte.valueOf(new String(blob)));
                    break;
                case JShort:
                    if (!isNull) field.set(bean, cursor.getShort(index));
                    break;
                case JFloat:
                    if (!isNull) field.set(bean, cursor.getFloat(index));
                    break;
                case JDouble:
                    if (!isNull) field.set(bean, cursor.getDouble(index));
                    break;
                case JInt:
                    if (!isNull) field.set(bean, cursor.getInt(index));
                    break;
                case JLong:
                    if (!isNull) field.set(bean, cursor.getLong(index));
                    break;
                case JBoolen:
                    // Any stored value other than 1, such as 2, reads as false.
                    if (!isNull) field.set(bean, cursor.getInt(index) == 1);
                    break;
                case JString:
                    // There is no null check here, so a NULL column sets the field to null.
                    field.set(bean, cursor.getString(index));
                    break;
                case JChar:
                    String text = cursor.getString(index);
                    if (text != null && text.length() > 0) field.set(bean, text.charAt(0));
                    break;
                case JDate:
                    long time = cursor.getLong(index);
                    // Both NULL and 0 give a null Date. A stored 1000, for example, gives a Date
                    // one second after the epoch.
                    field.set(bean, isNull || time == 0 ? null : new Date(time));
                    break;
                default:
                    break;
            }
        }
    }
}
