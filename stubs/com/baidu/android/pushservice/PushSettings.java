/*
 * Stand-in for Baidu Cloud Push's com.baidu.android.pushservice.PushSettings (vendor jar, not
 * available). It keeps the debug flag it is given and logs it.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushSettings {

	private static boolean sDebugMode = false;

	public static void enableDebugMode(Context context, boolean debug) {
		sDebugMode = debug;
		Log.i("PushSettings", "enableDebugMode " + sDebugMode);
	}
}
