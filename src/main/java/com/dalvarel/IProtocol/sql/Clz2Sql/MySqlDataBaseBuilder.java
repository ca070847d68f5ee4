/*
 * Builds MySQL CREATE TABLE, INSERT and UPDATE statements for annotated bean classes by reading
 * their declared fields through reflection. The table name and id column come from
 * AnnotationParser. Column types come from the MySqlColumTypeDetector held by each instance. The
 * finished CREATE, INSERT and full UPDATE strings are cached in static maps keyed by class, so
 * every instance shares them, and a class is read only once per statement kind.
 */
package com.dalvarel.IProtocol.sql.Clz2Sql;

import com.dalvarel.IProtocol.beans.JDataTypes;
import com.dalvarel.IProtocol.beans.MySqlCharSet;
import com.dalvarel.IProtocol.log.UniversalLogHolder;
import com.dorrira.MyDroidLib.orm.core.annotation.MyColumn;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;
import com.dorrira.MyDroidLib.orm.core.annotation.MyTable;
import com.dalvarel.IProtocol.sql.annotation.UniversalDBColumType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySqlDataBaseBuilder implements SQLBuilder {
	private static final String quotation_mark = "`";
	/**
	 * Per-class caches of generated SQL. Once a class is stored, later calls return the stored
	 * string unchanged.
	 */
	private static final Map<Class, String> sql_create_Table = new HashMap<Class, String>();
	private static final Map<Class, String> sql_insert_Table = new HashMap<Class, String>();
	private static final Map<Class, String> sql_update_Table = new HashMap<Class, String>();
	private final ColumTypeDetector typeDetector;

	public MySqlDataBaseBuilder() {
		typeDetector=new MySqlColumTypeDetector();
	}

	@Override
	public String doCreateTable(Class beanClz) {
		if (beanClz == null) {
			throw new IllegalArgumentException(
					"beanClz is null in MySqlDataBaseBuilder.doCreateTable....");
		}
		if (sql_create_Table.containsKey(beanClz)) {
			return sql_create_Table.get(beanClz);
		}
		AnnotationStructureStrategy structureModel = AnnotationParser
				.LoadAnnotationStructureStrategy(beanClz);
		MyTable myTableAnno = (MyTable) beanClz.getAnnotation(MyTable.class);
		StringBuilder sql_create_table = new StringBuilder(
				"CREATE TABLE IF NOT EXISTS `");
		
		sql_create_table.append(structureModel.getTableName()).append("`")
				.append(" ( ");

		Field[] fields = beanClz.getDeclaredFields();
		// The id column is always written first as an auto-increment bigint. Every column clause
		// ends in a comma so that the PRIMARY KEY clause can follow.
		sql_create_table.append("`").append(structureModel.getIdColumName());
		sql_create_table.append("`").append(" bigint  NOT NULL AUTO_INCREMENT" + ",");
		
		MySqlCharSet charset = myTableAnno.tableCharset();
		
		String sCharset = "";
		if (charset != null) {
			sCharset = charset.getValue();
		}
		String sEngine = myTableAnno.tableEngine().getValue();
		String uniqueName = null;
		for (Field field : fields) {

			// Skipped because the id column was already written above.
			if (field.isAnnotationPresent(MyId.class)) {
				continue;
			}
			field.setAccessible(true);
			if (!field.isAnnotationPresent(MyColumn.class))
				continue;
			MyColumn myColumn = field.getAnnotation(MyColumn.class);
			String fieldName = myColumn.ColumnName();
			// An empty ColumnName falls back to the Java field name.
			if ("".equals(fieldName) || fieldName == null) {
				fieldName = field.getName();
			}
			fieldName = "`" + fieldName + "` ";

			sql_create_table.append(fieldName);

			UniversalDBColumType dbColumType = myColumn.ColumnType();
			// A declared type of DBColumNull yields null here. For example, a long field then
			// resolves to JLong and becomes " BIGINT ".
			String columType = typeDetector.getColumType(dbColumType);
			// fall back to the column type derived from the field's Java type
			if ("".equals(columType) || columType == null) {
				JDataTypes datatype = typeDetector.getJavaDataType(field);
				columType = typeDetector.getColumType(datatype);
			}
			sql_create_table.append(" " + columType
					+ " ");

			// Nullable columns only close with a comma. Non-nullable ones get NOT NULL DEFAULT
			// followed by the annotation's default value, then the comma.
			if (myColumn.isColumnNullable()) {
				sql_create_table.append(",");
			}
			if (!myColumn.isColumnNullable()) {
				if (field.getType().toString().contains("String")
						|| field.getType().toString().contains("char")) {
					// For String or char fields, the default value is wrapped in single quotes. All
					// other types get the raw annotation value.
					sql_create_table.append(" NOT NULL DEFAULT ").append("'")
							.append(myColumn.ColumnDefaultValue())
							.append("'").append(",");
				} else {
					sql_create_table.append(" NOT NULL DEFAULT ")
							.append(myColumn.ColumnDefaultValue()).append(",");
				}
			}
			// Only one unique column is kept: if several fields are unique, the last one in
			// declaration order is used. The stored name keeps its backticks and trailing space.
			if (myColumn.isColumnUnique()) {
				uniqueName = fieldName;
			}
		}
		 
		// A blank engine or charset becomes a single space, so the statement ends cleanly without
		// that option.
		String engineSql = "";
		if (!"".equals(sEngine) && sEngine != null) {
			engineSql = " ENGINE=" + sEngine + " ";
		}else{engineSql = " ";}
		String charsetSql = "";
		if (!"".equals(sCharset) && sCharset != null) {
			charsetSql = " DEFAULT CHARSET=" + sCharset;
		}else{charsetSql = " ";}
		sql_create_table.append(" PRIMARY KEY ( ").append("`")
				.append(structureModel.getIdColumName()).append("`").append(") ");
		if (uniqueName != null) {
			sql_create_table.append(" , UNIQUE KEY " + uniqueName + " (" + uniqueName + ")");
		}
		sql_create_table.append(")").append(engineSql).append(charsetSql);
		// Cached before returning, so a later change to the class's annotations is not picked up
		// for this class.
		sql_create_Table.put(beanClz, sql_create_table.toString());
		return sql_create_table.toString();
	}

	@Override
	public String doInsertInToTable(Class beanClz) {
		if (sql_insert_Table.containsKey(beanClz)) {
			return sql_insert_Table.get(beanClz);
		}
		
		AnnotationStructureStrategy structureModel = AnnotationParser
				.LoadAnnotationStructureStrategy(beanClz);

		StringBuffer sql_insert_into = new StringBuffer(new StringBuilder(
				"INSERT INTO " ).append(structureModel.getTableName())
				.append("(").toString());
		Field[] fields = beanClz.getDeclaredFields();
		// Counts the listed columns so that the VALUES list gets exactly one placeholder per
		// column.
		int valueCount = 0;
		for (Field field : fields) {
			field.setAccessible(true);
			if (field.isAnnotationPresent(MyId.class)) {
				continue;
			}
			if (!field.isAnnotationPresent(MyColumn.class)) {
				continue;
			}
			String fieldName = field.getAnnotation(MyColumn.class)
					.ColumnName();

			if ("".equals(fieldName) || fieldName == null) {
				fieldName = field.getName();
			}

			sql_insert_into.append("`").append(fieldName).append("`")
					.append(",");
			valueCount++;
		}
		// Removes the comma after the last column name.
		sql_insert_into.deleteCharAt(sql_insert_into.length() - 1);
		sql_insert_into.append(")").append("  VALUES").append("(");
		// For three columns this appends " ? , ? , ? )".
		for (int i = 0; i < valueCount; i++) {
			if (i != (valueCount - 1))
				sql_insert_into.append(" ? ,");
			else
				sql_insert_into.append(" ? )");
		}
		UniversalLogHolder.d(this.getClass().getSimpleName(),
				"the doInsertInToTable sql===:" + sql_insert_into);
		sql_insert_Table.put(beanClz, sql_insert_into.toString());
		return sql_insert_into.toString();
	}

	/**
	 * Given a non-empty column list, the method builds an uncached update of just those names, for
	 * example [name, age] gives "UPDATE t SET `name` = ? ,`age` = ?  WHERE id=?". Otherwise it
	 * builds and caches an update of every MyColumn field. In both forms the id placeholder comes
	 * last, so callers bind it after the column values.
	 */
	@Override
	public String doUpdateTable(Class beanClz, List<String> list_column_name) {
		AnnotationStructureStrategy structureModel = AnnotationParser
				.LoadAnnotationStructureStrategy(beanClz);
		if (list_column_name != null && !list_column_name.isEmpty()) {
			StringBuilder sqlHalfUpdate = new StringBuilder(new StringBuilder(
					"UPDATE ").append(structureModel.getTableName())
					.append(" SET ").toString());
			for (String name : list_column_name) {
				sqlHalfUpdate.append("`").append(name).append("` = ? ,");
			}

			sqlHalfUpdate.deleteCharAt(sqlHalfUpdate.length() - 1);
			sqlHalfUpdate.append(" WHERE ");
			sqlHalfUpdate.append(structureModel.getIdColumName());
			sqlHalfUpdate.append("=?");
			
			UniversalLogHolder.d(this.getClass()
					.getSimpleName(),
					"sqlHalfUpdate:" + sqlHalfUpdate.toString());
			return sqlHalfUpdate.toString();
		} else {
			if (sql_update_Table.containsKey(beanClz)) {
				return sql_update_Table.get(beanClz);
			}
			StringBuilder sqlUpdate = new StringBuilder(new StringBuilder(
					"UPDATE " ).append(structureModel.getTableName()).append(" SET ")
					.toString());
			Field[] fields = beanClz.getDeclaredFields();
			// Unlike the insert, MyId fields are not skipped here; only the presence of MyColumn
			// decides whether a field is included.
			for (Field field : fields) {
				field.setAccessible(true);

				if (!field.isAnnotationPresent(MyColumn.class)) {
					continue;
				}
				String fieldName = field.getAnnotation(MyColumn.class)
						.ColumnName();

				if ("".equals(fieldName) || fieldName == null) {
					fieldName = field.getName();
				}
				
				sqlUpdate.append("`").append(fieldName).append("` = ? ,");
			}
			// Drops the comma after the last "= ?".
			sqlUpdate.deleteCharAt(sqlUpdate.length() - 1);
			sqlUpdate.append(" WHERE ");
			sqlUpdate.append(structureModel.getIdColumName());
			sqlUpdate.append("=?");
			UniversalLogHolder.d(this.getClass().getSimpleName(),
					"sqlUpdate:" + sqlUpdate);
			sql_update_Table.put(beanClz, sqlUpdate.toString());
			return sqlUpdate.toString();
		}

	}
}
