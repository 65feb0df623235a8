package com.zalritra.appframework.core.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 父类中的字段是否作为表的字段,使用FieldExtend(allow = false)排除
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldExtend {
	/**
	 * When false, SqlHelper leaves this inherited field out of the table.
	 */
	boolean allow();
}
