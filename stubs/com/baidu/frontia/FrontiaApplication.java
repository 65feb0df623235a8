/*
 * Stand-in for Baidu Frontia's com.baidu.frontia.FrontiaApplication (vendor jar, not available), the
 * Application base class that starts the Frontia SDK. There is no SDK to start: it is a plain
 * Application that logs its start.
 */
package com.baidu.frontia;

import android.app.Application;
import android.util.Log;

public class FrontiaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("FrontiaApplication", "onCreate " + getPackageName());
	}
}
