/*
 * Marks the entity field that holds the table's primary key; IdColumName, empty by default, stays
 * readable at runtime.
 */
package com.dorrira.MyDroidLib.orm.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 说明：用在bean的字段上，表示其对应表的主键id。
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MyId {
	String IdColumName() default "";

}
