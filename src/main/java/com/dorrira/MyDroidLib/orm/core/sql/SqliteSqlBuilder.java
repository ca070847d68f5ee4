package com.dorrira.MyDroidLib.orm.core.sql;

import com.dorrira.MyDroidLib.orm.core.FieldTypeDetector;
import com.dorrira.MyDroidLib.orm.core.JavaDataTypes;
import com.dorrira.MyDroidLib.orm.core.annotation.MyColumn;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;
import com.dorrira.MyDroidLib.orm.core.annotation.MyTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite statements for an annotated bean. The columns are the MyColumn fields that are not the
 * MyId field, in declared order, which is the order ClassAnalysis.buildFieldsMap binds them in.
 */
public class SqliteSqlBuilder {

    private static final SqliteSqlBuilder INSTANCE = new SqliteSqlBuilder();

    public static SqliteSqlBuilder getSqlBuilderInstance() {
        return INSTANCE;
    }

    /**
     * "CREATE TABLE IF NOT EXISTS t (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `a` TEXT, ...)"; the
     * table name is the one the parsed structure gives, so the MyTable annotation is not read again.
     */
    public String doCreateTable(String tableName, MyTable table, Field[] fields) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (Field field : fields) {
            MyId id = field.getAnnotation(MyId.class);
            if (id != null) {
                String idName = "".equals(id.IdColumName()) ? field.getName() : id.IdColumName();
                sql.append('`').append(idName).append("` INTEGER PRIMARY KEY AUTOINCREMENT,");
                break;
            }
        }
        for (Field field : fields) {
            String column = columnName(field);
            if (column == null) {
                continue;
            }
            sql.append('`').append(column).append("` ").append(sqliteType(FieldTypeDetector.getDataType(field))).append(',');
        }
        sql.deleteCharAt(sql.length() - 1);
        return sql.append(')').toString();
    }

    /**
     * "INSERT INTO t (`a`,`b`) VALUES (?,?)"; the id is left to SQLite.
     */
    public String doInsertInToTable(String tableName, Field[] fields) {
        List<String> columns = columnNames(fields);
        if (columns.isEmpty()) {
            return "INSERT INTO " + tableName + " DEFAULT VALUES";
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : columns) {
            names.append('`').append(column).append("`,");
            marks.append("?,");
        }
        names.deleteCharAt(names.length() - 1);
        marks.deleteCharAt(marks.length() - 1);
        return "INSERT INTO " + tableName + " (" + names + ") VALUES (" + marks + ")";
    }

    /**
     * "UPDATE t SET `a` = ? ,`b` = ?  WHERE id=?"; the id is bound last.
     */
    public String doUpdateTable(String tableName, Field[] fields, String idName) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
        for (String column : columnNames(fields)) {
            sql.append('`').append(column).append("` = ? ,");
        }
        sql.deleteCharAt(sql.length() - 1);
        return sql.append(" WHERE ").append(idName).append("=?").toString();
    }

    private static List<String> columnNames(Field[] fields) {
        List<String> columns = new ArrayList<>();
        for (Field field : fields) {
            String column = columnName(field);
            if (column != null) {
                columns.add(column);
            }
        }
        return columns;
    }

    /**
     * The column of a MyColumn field (its name when ColumnName is empty); null for other fields and
     * for the MyId field.
     */
    private static String columnName(Field field) {
        if (field.isAnnotationPresent(MyId.class) || !field.isAnnotationPresent(MyColumn.class)) {
            return null;
        }
        String column = field.getAnnotation(MyColumn.class).ColumnName();
        return "".equals(column) ? field.getName() : column;
    }

    private static String sqliteType(JavaDataTypes type) {
        switch (type) {
            case JString:
            case JChar:
                return "TEXT";
            case JByte:
                return "BLOB";
            case JFloat:
            case JDouble:
                return "REAL";
            default:
                return "INTEGER";
        }
    }
}
