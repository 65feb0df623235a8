/*
 * Reads two pieces of app setup: whether the push binding flag was saved in the default
 * SharedPreferences, and a string value from the application's manifest meta-data.
 */
package org.gallano.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Utils {

	/**
	 * 推送服务是否已绑定(绑定成功后保存在默认SharedPreferences的"bind_flag")
	 */
	public static boolean hasBind(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("bind_flag", false);
	}

	/**
	 * 获取application中的meta-data值
	 * 
	 * @return 不存在时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				// Bundle.getString returns null when the stored value is not a string; a purely
				// numeric meta-data value such as 1001 is stored as an Integer, so it comes back
				// null here.
				value = metaData.getString(metaKey);
			}
		} catch (NameNotFoundException e) {
			// The app's own package name always resolves, so this catch only satisfies the checked
			// exception; if it ever ran, the method would return null.
			e.printStackTrace();
		}
		return value;
	}
}
