/*
 * Builds and caches a RemoteTable description of an annotated class. The engine and charset come
 * from its MyTable annotation, the table name from AnnotationParser, and there is one
 * TableFieldStructure per field that carries MyId or MyColumn. Results are kept in a static map
 * keyed by class, so each class is reflected once and later calls return that same RemoteTable
 * object.
 */
package com.dalvarel.IProtocol.utils;

import com.dalvarel.IProtocol.beans.JDataTypes;
import com.dalvarel.IProtocol.beans.TableFieldStructure;
import com.dalvarel.IProtocol.sql.Clz2Sql.AnnotationParser;
import com.dorrira.MyDroidLib.orm.core.annotation.MyColumn;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;
import com.dorrira.MyDroidLib.orm.core.annotation.MyTable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：类转换工具
 */
@SuppressWarnings({"rawtypes"})
public class Clazz2TableFields {

    // Cache filled by loadTableFields, and entries are never removed, so changes made to a
    // returned table are seen by every later caller for that class.
    private static final Map<Class, RemoteTable> tables = new HashMap<Class, RemoteTable>();

    public static RemoteTable loadTableFields(Class<?> clz) {
        if (clz == null) {
            return null;
        }
        if (tables.containsKey(clz)) {
            return tables.get(clz);
        }
        //表注解
        MyTable tableAnnotation = AnnotationParser.getTlb(clz);
        String tlbName = AnnotationParser.LoadAnnotationStructureStrategy(clz).getTableName();
        RemoteTable table = new RemoteTable(tableAnnotation.tableEngine(), tableAnnotation.tableCharset(), tlbName);
        // getDeclaredFields covers only fields declared on clz itself, not inherited ones, and
        // fields are added in the order it returns them.
        Field[] fields = clz.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(MyColumn.class) || field.isAnnotationPresent(MyId.class)) {
                // A field with both annotations is treated as the id: it becomes a JLong column
                // with an empty description and default "0", whatever its Java type.
                if (field.isAnnotationPresent(MyId.class)) {
                    MyId idColumn = field.getAnnotation(MyId.class);
                    String idName = "";
                    if ("".equals(idColumn.IdColumName()) || idColumn.IdColumName() == null) {
                        idName = field.getName();
                    } else {
                        idName = idColumn.IdColumName();
                    }

                    if ("".equals(idName) || idName == null) {
                        idName = field.getName();
                    }
                    TableFieldStructure fieldStructure = new TableFieldStructure(idName, "", JDataTypes.JLong, true, false, true,
                            true, true, "0", null);
                    table.addField(fieldStructure);
                } else {
                    // For a plain column, an empty ColumnName falls back to the field name, so a
                    // field title with ColumnName "" gives column title. The type comes from
                    // ColumnType via JDataTypes.fromUniversalDBColumType.
                    MyColumn column = field.getAnnotation(MyColumn.class);
                    String name = column.ColumnName();
                    if ("".equals(name) || name == null) {
                        name = field.getName();
                    }
                    TableFieldStructure fieldStructure = new TableFieldStructure(name, column.ColumnDescription(),
                            JDataTypes.fromUniversalDBColumType(column.ColumnType()), false,
                            column.isColumnNullable(), column.isColumnUnique(), column.isIndex(),
                            column.searchable(), column.ColumnDefaultValue(), column.regexPattern());
                    table.addField(fieldStructure);
                }
            }
        }
        tables.put(clz, table);
        return table;
    }
}
