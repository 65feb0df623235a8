/*
 * Stand-in for Baidu Cloud Push's com.baidu.android.pushservice.PushManager (vendor jar, not
 * available). No push service is reached: each request is recorded in calls and logged.
 */
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushManager {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * loginType 0 logs in with the API key.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		record("startWork " + loginType + " " + apiKey);
	}

	public static void activityStarted(Activity activity) {
		record("activityStarted " + activity.getClass().getSimpleName());
	}

	public static void activityStoped(Activity activity) {
		record("activityStoped " + activity.getClass().getSimpleName());
	}

	private static void record(String call) {
		calls.add(call);
		Log.i("PushManager", call);
	}
}
