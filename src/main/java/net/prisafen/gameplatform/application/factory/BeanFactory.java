/*
 * Process-wide cache that maps integer keys to single, lazily created instances, so every caller
 * asking for the same key gets the same object.
 */
package net.prisafen.gameplatform.application.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存中的数据对象缓存：每个键（见 CacheKey.Bean）一个实例，第一次取时创建。
 */
public class BeanFactory {

	private static final Map<Integer, Object> beans = new HashMap<Integer, Object>();

	/**
	 * The class is used only on first creation. A later call with the same key but another class
	 * throws ClassCastException from cast, and a class with no usable no-argument constructor
	 * gives a RuntimeException.
	 */
	public static synchronized <T> T get(int key, Class<T> clazz) {
		Object bean = beans.get(key);
		if (bean == null) {
			try {
				bean = clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("cannot create " + clazz.getName(), e);
			}
			beans.put(key, bean);
		}
		return clazz.cast(bean);
	}
}
