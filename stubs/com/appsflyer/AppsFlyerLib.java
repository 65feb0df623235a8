/*
 * Stand-in for the AppsFlyer tracking SDK's com.appsflyer.AppsFlyerLib in its old static API (the
 * published SDK has another API). Nothing is sent: each tracking request is recorded in calls and
 * logged, with the key and currency set before it.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFlyerLib {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static String sKey;
	private static String sCurrencyCode;

	public static void setAppsFlyerKey(String key) {
		sKey = key;
	}

	public static void sendTracking(Context context) {
		record("sendTracking key=" + sKey);
	}

	public static void setCurrencyCode(String currencyCode) {
		sCurrencyCode = currencyCode;
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		record("sendTrackingWithEvent key=" + sKey + " " + eventName + "=" + eventValue + " " + sCurrencyCode);
	}

	private static void record(String call) {
		calls.add(call);
		Log.i("AppsFlyerLib", call);
	}
}
