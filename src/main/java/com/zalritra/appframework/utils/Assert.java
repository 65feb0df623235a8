/*
 * Argument checks that throw IllegalArgumentException. hasSuperInterface first rejects null, then
 * counts only the interfaces declared on the target's own class.
 */
package com.zalritra.appframework.utils;

/**
 * 断言工具,条件不满足时抛出IllegalArgumentException
 */
public class Assert {

	public static void notNull(Object o) {
		if (o == null) {
			throw new IllegalArgumentException("[Assertion failed] - this argument is required; it must not be null");
		}
	}

	/**
	 * target的类必须直接实现至少一个接口
	 */
	public static void hasSuperInterface(Object target, String message) {
		notNull(target);
		if (target.getClass().getInterfaces().length == 0) {
			throw new IllegalArgumentException(message);
		}
	}
}
