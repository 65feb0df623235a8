/*
 * Runtime field annotation marking a primary-key field; autoincrement true keeps it out of stored
 * values.
 */
package com.zalritra.appframework.core.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记主键，并且指定主键是否是自增长的
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ID {
	boolean autoincrement();
}
