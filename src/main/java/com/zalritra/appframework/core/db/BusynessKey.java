/*
 * Runtime field annotation marking a bean's business key; its value names the column used to match
 * rows.
 */
package com.zalritra.appframework.core.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 业务主键，对应表中业务函数的值,使用BusynessKey("_id")
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BusynessKey {
	String value();
}
