package com.dorrira.MyDroidLib.orm.core.annotation;

import com.dalvarel.IProtocol.sql.annotation.UniversalDBColumType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field as a table column. The SQLite ORM reads the name and nullability; the MySQL
 * builder of IProtocol also reads the type, description, keys, default and pattern.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MyColumn {
	/** Empty means the field name. */
	String ColumnName() default "";

	String ColumnDescription() default "";

	/** DBColumNull means the type follows the field's Java type. */
	UniversalDBColumType ColumnType() default UniversalDBColumType.DBColumNull;

	boolean isColumnNullable() default true;

	boolean isColumnUnique() default false;

	boolean isIndex() default false;

	boolean searchable() default false;

	String ColumnDefaultValue() default "";

	String regexPattern() default "";
}
