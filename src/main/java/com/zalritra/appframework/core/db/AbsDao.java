package com.zalritra.appframework.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 将Dao中的公用属性抽取出来，生产实现类的时候只需要继承该类即可
 */
public abstract class AbsDao<Bean> implements IDao<Bean> {
	private SQLiteOpenHelper helper;

	/**
	 * 创建AbsDao实例
	 * 
	 * @param helper
	 *            SQLiteOpenHelper的实例|子类的实例
	 */
	public AbsDao(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	
	@Override
	public long insert(Bean bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		fillContentValues(bean, values);
		// SQLiteDatabase.insert returns -1 on failure.
		long id = db.insert(getTableName(), null, values);
		// The database is closed after every call, and the helper reopens it on the next one.
		db.close();
		return id;
	}

	@Override
	public int delete(String busynessValue) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The key column comes from @BusynessKey on a fresh instance. If no field has it, the
		// clause becomes "null=?".
		int result = db.delete(getTableName(),
				getAnnoBusynessKey(createBeanInstance()) + "=?",
				new String[] { busynessValue });
		db.close();
		return result;
	}

	@Override
	public int update(Bean bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		fillContentValues(bean, values);
		int result = db.update(getTableName(), values,
				getAnnoBusynessKey(createBeanInstance()) + " =? ",
				new String[] { getBusynessKey(bean) });
		db.close();
		return result;
	}

	@Override
	public List<Bean> findAll() {
		return findByCondition(null, null, null, null, null, null, null);
	}

	@Override
	public List<Bean> findByCondition(String[] columns, String whereClause,
			String[] whereArgs, String limit) {
		return findByCondition(columns, whereClause, whereArgs, null, null, null, limit);
	}

	public List<Bean> findByCondition(String[] columns, String whereClause,
			String[] whereArgs, String groupBy, String having, String orderBy,
			String limit) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<Bean> beans = new ArrayList<Bean>();
		Cursor cursor = null;
		cursor = db.query(getTableName(), columns, whereClause, whereArgs,
				groupBy, having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				Bean bean = createBeanInstance();
				fillFields(cursor, bean);
				beans.add(bean);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return beans;
	}

	private void fillFields(Cursor cursor, Bean bean) { 
		List<Field> fields = getColumnFields(bean);
		if (fields.isEmpty()) {
			throw new RuntimeException("指定需要填充的对象没有字段声明");
		}
		try {
			for (Field field : fields) {
				field.setAccessible(true);
				ColName colName = field.getAnnotation(ColName.class);
				if (null != colName) {
					String column = colName.value();
					// A column not in the projection, or a null value, leaves the field as the new
					// bean has it.
					int index = cursor.getColumnIndex(column);
					if (index == -1 || cursor.isNull(index)) {
						continue;
					}
					String value = cursor.getString(index);
					Class<?> clzz = field.getType();
					if (clzz == long.class) {
						field.set(bean, Long.parseLong(value));
					} else if (clzz == int.class) {
						field.set(bean, Integer.parseInt(value));
					} else {
						// Field types other than long and int receive the raw string. A non-String
						// type throws, and so does a value that does not parse.
						field.set(bean, value);// unsaflty
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void fillContentValues(Bean bean, ContentValues values) {
		List<Field> fields = getColumnFields(bean);
		if (fields.isEmpty()) {
			throw new RuntimeException("指定需要填充的对象没有字段声明");
		}
		try {
			for (Field field : fields) {
				field.setAccessible(true);
				ColName colName = field.getAnnotation(ColName.class);
				if (null != colName) {
					String column = colName.value();
					// All values are stored as strings. A null field value is stored as NULL.
					Object value = field.get(bean);
					ID anno = field.getAnnotation(ID.class);
					// Auto-increment ID fields are left out so the database assigns them.
					if (null == anno || !anno.autoincrement()) {
						if (null == value) {
							values.putNull(column);
						} else {
							values.put(column, value.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bean's own fields and those it inherits, skipping an inherited field whose FieldExtend has
	 * allow false, as SqlHelper does when it builds the columns.
	 */
	private List<Field> getColumnFields(Bean bean) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> clzz = bean.getClass(); clzz != null; clzz = clzz.getSuperclass()) {
			for (Field field : clzz.getDeclaredFields()) {
				FieldExtend extend = field.getAnnotation(FieldExtend.class);
				if (clzz == bean.getClass() || extend == null || extend.allow()) {
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private String getBusynessKey(Bean bean) {
		Field[] fields = bean.getClass().getDeclaredFields();
		if (null == fields || fields.length <= 0) {
			throw new RuntimeException("指定需要填充的对象没有字段声明");
		}
		try {
			for (Field field : fields) {
				field.setAccessible(true);
				BusynessKey anno = field
						.getAnnotation(BusynessKey.class);
				if (null != anno) {
					// Only the bean class's own declared fields are searched, not its
					// superclasses, and the first @BusynessKey field wins.
					return field.get(bean).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getAnnoBusynessKey(Bean bean) {
		Field[] fields = bean.getClass().getDeclaredFields();
		if (null == fields || fields.length <= 0) {
			throw new RuntimeException("指定需要填充的对象没有字段声明");
		}
		try {
			for (Field field : fields) {
				field.setAccessible(true);
				BusynessKey anno = field
						.getAnnotation(BusynessKey.class);
				if (null != anno) {
					return anno.value();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getTableName() {
		// A new instance is created only to read the class annotation.
		Bean bean = createBeanInstance();
		TableName anno = bean.getClass().getAnnotation(TableName.class);
		if (null == anno) {
			throw new RuntimeException(bean.getClass().getName()
					+ "must have the annotation of TableName");
		}
		return anno.value();
	}

	/**
	 * 获取到自定义实体类型对应的实例
	 * 
	 * @return 自定义实体类型对应的实例
	 */
	@SuppressWarnings("unchecked")
	public Bean createBeanInstance() {
		// 1.获取到表示子类的Class对象
		Class<? extends AbsDao> clzz = getClass();
		// 2.获取子类的超类的带有泛型信息的类型
		Type superType = clzz.getGenericSuperclass();
		// 3.强制类型转换
		ParameterizedType parameterizedType = (ParameterizedType) superType;
		// 4.获取到泛型的具体参数类型
		Type[] types = parameterizedType.getActualTypeArguments();
		// 5.获取到指定的类型
		Type type = types[0];
		// This works only when the DAO is declared directly as extends AbsDao<Concrete>. A deeper
		// subclass has no type argument here, and the cast throws ClassCastException. Bean needs
		// an accessible no-arg constructor, otherwise this throws.
		Class<Bean> cls = (Class<Bean>) type;
		Bean bean = null;
		try {
			bean = cls.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return bean;
	}
}
