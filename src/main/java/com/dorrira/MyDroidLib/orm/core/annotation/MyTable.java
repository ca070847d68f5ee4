package com.dorrira.MyDroidLib.orm.core.annotation;

import com.dalvarel.IProtocol.beans.MySqlCharSet;
import com.dalvarel.IProtocol.sql.MySqlEngine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean class as stored in a table. Runtime retention lets the ORM read tableName by
 * reflection. The engine and charset are read only by IProtocol's MySQL builder.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MyTable {
	String tableName();

	MySqlEngine tableEngine() default MySqlEngine.InnoDB;

	MySqlCharSet tableCharset() default MySqlCharSet.UTF8;
}
