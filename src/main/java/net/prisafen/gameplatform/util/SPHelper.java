/*
 * Reads and writes single string or boolean values in the private "config" preferences file. Each
 * call fetches the SharedPreferences by name. Writes use commit, so the value is stored before the
 * call returns, on the calling thread.
 */
package net.prisafen.gameplatform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，数据保存在"config"文件中(与SharedPreferencesHelper读取"config"的数据相同)
 */
public class SPHelper {

	/** 保存文件名 */
	private static final String FILE_NAME = "config";

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void putValue(Context context, String key, String value) {
		getSP(context).edit().putString(key, value).commit();
	}

	public static void putValue(Context context, String key, boolean value) {
		getSP(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * @return 不存在时返回null
	 */
	public static String getValue(Context context, String key) {
		return getValue(context, key, null);
	}

	public static String getValue(Context context, String key, String defValue) {
		return getSP(context).getString(key, defValue);
	}

	/**
	 * Reading a key that holds a string with getBoolean throws ClassCastException, and the reverse
	 * does too, so each key must keep one type.
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSP(context).getBoolean(key, defValue);
	}
}
