/*
 * Logs only when a static switch, off at start, is on, so nothing appears until turnOn is called.
 * Each level method logs to logcat and passes the same tag and message to write, which copies them
 * through Logger.write2SD only when the SD flag is set. turnOff clears both flags, so a later
 * turnOn() with no argument does not bring back SD writing.
 */
package net.prisafen.gameplatform.util;

import android.util.Log;

import com.zalritra.appframework.utils.Logger;

/**
 * 可开关的日志
 */
public class L {

	/** 是否输出日志 */
	private static boolean isOn = false;

	/** 是否同时写入SD卡日志文件 */
	private static boolean toSD = false;

	/** 打开日志(只输出到logcat) */
	public static void turnOn() {
		turnOn(false);
	}

	/**
	 * 打开日志
	 * 
	 * @param writeToSD 是否同时写入SD卡日志文件
	 */
	public static void turnOn(boolean writeToSD) {
		isOn = true;
		toSD = writeToSD;
	}

	/** 关闭日志 */
	public static void turnOff() {
		isOn = false;
		toSD = false;
	}

	public static void d(String tag, String msg) {
		if (isOn) {
			Log.d(tag, msg);
			write(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isOn) {
			Log.w(tag, msg);
			write(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isOn) {
			Log.e(tag, msg);
			write(tag, msg);
		}
	}

	private static void write(String tag, String msg) {
		if (toSD) {
			Logger.write2SD(tag, msg);
		}
	}
}
