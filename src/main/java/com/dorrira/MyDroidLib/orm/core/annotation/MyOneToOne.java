/*
 * Runtime-retained marker for an entity field in a one-to-one relation, with an optional mappedBy
 * string that defaults to empty.
 */
package com.dorrira.MyDroidLib.orm.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 说明： 一对一
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MyOneToOne {
	String mappedBy() default "";
}
