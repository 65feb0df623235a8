/*
 * Stand-in for the legacy Tapjoy SDK's com.tapjoy.TapjoyConnect (vendor jar, not available). The
 * connection is only kept locally: getTapjoyConnectInstance() is null until requestTapjoyConnect
 * has run, and completed actions are recorded in calls and logged, not sent.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapjoyConnect {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static TapjoyConnect sInstance = null;

	private final String mAppId;

	private TapjoyConnect(String appId) {
		mAppId = appId;
	}

	/**
	 * Ignores secretKey and sends nothing, unlike the Tapjoy SDK, which contacts its server and
	 * signs its requests with that key.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		sInstance = new TapjoyConnect(appId);
		record("requestTapjoyConnect " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void actionComplete(String actionId) {
		record("actionComplete " + mAppId + " " + actionId);
	}

	private static void record(String call) {
		calls.add(call);
		Log.i("TapjoyConnect", call);
	}
}
