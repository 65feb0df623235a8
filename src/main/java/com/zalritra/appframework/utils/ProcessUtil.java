/*
 * Reports whether this app's process has a given importance level by scanning the running
 * processes from ActivityManager; isAppOnForeground checks the foreground level.
 */
package com.zalritra.appframework.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class ProcessUtil {

	/**
	 * 判断应用是否在前台
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isAppOnForeground(Context ctx) {
		return isAppRunningByProcessImportance(ctx, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
	}

	/**
	 * 应用进程当前主要重要级别
	 * 
	 * @param ctx
	 * @param process_importance
	 * @return
	 */
	public static boolean isAppRunningByProcessImportance(Context ctx, int process_importance) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String appPackageName = ctx.getApplicationContext().getPackageName();
		// 得到每个应用进程相关信息
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				// The name of the process that this object is associated with
				if (appProcess.processName.equals(appPackageName) && appProcess.importance == process_importance) {
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}
}
