/*
 * Runtime field annotation naming the table column a bean field maps to; fields without it get no
 * column.
 */
package com.zalritra.appframework.core.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据表中的字段，不能为null@ColName("username") private String username;
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColName {
	String value();
}
