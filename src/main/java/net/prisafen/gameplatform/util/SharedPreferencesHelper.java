/*
 * Reads and writes one string in a preferences file named by the caller, opened with the given
 * mode; writes are committed before the call returns. With fileName "config" and MODE_PRIVATE it
 * uses the same data as SPHelper.
 */
package net.prisafen.gameplatform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写(指定文件名和模式)
 */
public class SharedPreferencesHelper {

	/**
	 * 读取字符串
	 * 
	 * @param context
	 * @param fileName 文件名
	 * @param mode 模式，如Context.MODE_PRIVATE
	 * @param key
	 * @return 不存在时返回null
	 */
	public static String getValue(Context context, String fileName, int mode, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName, mode);
		return sp.getString(key, null);
	}

	/**
	 * 保存字符串
	 * 
	 * @param context
	 * @param fileName 文件名
	 * @param mode 模式，如Context.MODE_PRIVATE
	 * @param key
	 * @param value
	 */
	public static void putValue(Context context, String fileName, int mode, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, mode);
		// commit waits for the write to finish, so calling this on the main thread adds disk time
		// to that thread.
		sp.edit().putString(key, value).commit();
	}
}
