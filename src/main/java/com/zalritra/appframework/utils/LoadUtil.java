/*
 * Loads a Properties object from the raw resource named gw_config, resolved through ResourceHolder
 * for the given Activity.
 */
package com.zalritra.appframework.utils;

import android.app.Activity;

import com.zalritra.appframework.core.lib.resource.ResourceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 加载工具类
 */
public class LoadUtil {

	public static Properties loadRawConfig(Activity context) {
		ResourceHolder res = new ResourceHolder(context);
		InputStream in = context.getResources().openRawResource(res.getRawId("gw_config"));// 读取配置文件res/raw/gw_config
		if(in == null){
			throw new IllegalStateException("caused by config of prisafen is missing!");
		}
		Properties prop = new Properties();
		try {
			// A read failure becomes IllegalStateException, and the finally block still closes the
			// stream, ignoring close errors.
			prop.load(in);// 加载配置文件
		} catch (IOException e1) {
			throw new IllegalStateException("caused by config of prisafen load failed!");
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return prop;
	}
}
