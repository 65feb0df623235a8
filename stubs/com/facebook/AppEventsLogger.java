/*
 * Stand-in for the Facebook SDK 3.x analytics class com.facebook.AppEventsLogger (the published SDK is
 * an AAR of a later API). Nothing is sent: each activation is recorded in calls and logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void activateApp(Context context, String applicationId) {
		String call = "activateApp " + applicationId;
		calls.add(call);
		Log.i("AppEventsLogger", call);
	}
}
