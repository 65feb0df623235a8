/*
 * Stand-in for China Telecom eGame's billing SDK class com.egame.webfee.EgameFee (vendor jar, not
 * available). No charge is ever made: every payment request is recorded in calls and answered
 * "unpaid" with a toast on the activity given to init (the real SDK shows its own screens).
 */
package com.egame.webfee;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EgameFee {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static Activity sActivity = null;
	private static String sGameId;

	/**
	 * The listener is ignored, so no payment result is ever reported back, unlike eGame's SDK,
	 * which reports results to it.
	 */
	public static void init(Activity activity, Object listener, String gameId, String cpCode, String serviceCode) {
		sActivity = activity;
		sGameId = gameId;
		record("init " + gameId + " " + cpCode + " " + serviceCode);
	}

	public static void pay(int orderId, int amount) {
		answerUnpaid("pay " + orderId + " " + amount);
	}

	public static void payBySms(int orderId, int amount, boolean flag) {
		answerUnpaid("payBySms " + orderId + " " + amount + " " + flag);
	}

	private static void answerUnpaid(String call) {
		if (sActivity == null) {
			record(call + " -> not initialised");
			return;
		}
		record(call + " -> unpaid");
		final Activity activity = sActivity;
		final String text = "未支付 (unpaid) " + sGameId + ": " + call;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void record(String call) {
		calls.add(call);
		Log.i("EgameFee", call);
	}
}
