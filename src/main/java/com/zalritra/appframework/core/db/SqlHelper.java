/*
 * Builds a CREATE TABLE IF NOT EXISTS statement from a bean class's annotations. The table name
 * comes from TableName, and an integer autoincrement primary key comes first. One varchar column
 * follows for each ColName field of the class and then of every superclass, where inherited fields
 * whose FieldExtend has allow false are skipped. Every mapped column is typed varchar, whatever
 * the field's Java type.
 */
package com.zalritra.appframework.core.db;

import com.zalritra.appframework.utils.Logger;

import java.lang.reflect.Field;

public abstract class SqlHelper {

	private static final String TAG = "DateBaseFactory";
	private static final String DEFAULT_PRIMARY_KEY = "_id";
	private static final String COMMON_VARCHAR = " varchar, ";

	/**
	 * 生成创建表的语句
	 * @param clazz
	 * @return
	 */
	public static <T> String buildTableSql(Class<T> clazz){
		return buildTableSql(clazz, DEFAULT_PRIMARY_KEY);
	}
	
	/**
	 * 通过解析相应的注解生成create Table Sql语句
	 * 
	 * @param primaryKey 默认主键，需要时调用
	 * @return createSql
	 */
	public static <T> String buildTableSql(Class<T> clazz, String primaryKey) {

		TableName tab = clazz.getAnnotation(TableName.class);
		if (tab == null) {
			throw new IllegalStateException(
					"caused by don't have the TableName's value of annotation");
		}

		if (primaryKey == null) {
			throw new IllegalArgumentException("caused by primaryKey==null");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS " + tab.value() + " ( ");
		// The primary-key column is always added, whether or not the class has an ID field.
		sb.append(primaryKey + " integer primary key autoincrement, ");

		buildColNames(sb, clazz, false);

		Class<?> superCls = clazz;
		// Walks every ancestor up to Object, so columns from all superclasses follow the class's
		// own.
		while ((superCls = superCls.getSuperclass()) != null) {
			buildColNames(sb, superCls, true);
		}

		String sql = sb.toString();
		// Each column ends with ", ", so the last one is trimmed. With no ColName fields the text
		// ends after the primary key, so it throws. For TableName("user") with ColName("name"),
		// the result is "CREATE TABLE IF NOT EXISTS user ( _id integer primary key autoincrement,
		// name varchar)".
		if (sql.endsWith(COMMON_VARCHAR)) {
			sql = sql.substring(0, sql.lastIndexOf(", "));
		} else {
			throw new IllegalStateException("the class=" + clazz.getName()
					+ "don't have fields!");
		}

		sql += ")";

		return sql;
	}

	private static void buildColNames(StringBuilder sb, Class<?> clazz, boolean superClass) {
		
		Field[] fields = clazz.getDeclaredFields();
		if (fields == null || fields.length <= 0) {
			Logger.d(TAG, "Warn: class=" + clazz.getName() + " don't have fields");
			return;
		}
		
		try {
			for (Field field : fields) {
				field.setAccessible(true);
				
				// 继承父类的字段，优先使用FieldExtend
				if (superClass) {
					FieldExtend extend = field.getAnnotation(FieldExtend.class);
					if (extend != null && !extend.allow()) {
						continue;
					}
				}
				
				ColName colName = field.getAnnotation(ColName.class);
				if (colName != null) {
					sb.append(colName.value()).append(COMMON_VARCHAR);
				} else {
					Logger.v(TAG, "called []：" + "class=" + clazz.getName()
							+ ",fieldName=" + field + "havn't the ColName of annotation");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
