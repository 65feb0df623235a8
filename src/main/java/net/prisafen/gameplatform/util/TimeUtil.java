/*
 * Returns the current Unix time in whole seconds; integer division drops the milliseconds.
 */
package net.prisafen.gameplatform.util;

/**
 * 时间工具
 */
public class TimeUtil {

	/**
	 * 当前时间戳(秒)
	 */
	public static long getTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}
}
