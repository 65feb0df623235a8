/*
 * Stand-in for China Mobile Mobile Market's IAP SDK entry mm.purchasesdk.Purchase (vendor jar, not
 * available). init succeeds; every order is answered ORDER_UNPAID (nothing is ever charged). The
 * answers come on the main thread, after the call returns, as from the SDK's own screens.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Purchase {

	private static Purchase sInstance = null;

	private String mAppId;

	private Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		Log.i("mm.Purchase", "init " + mAppId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(OnPurchaseListener.INIT_OK);
			}
		});
	}

	public void order(Context context, String payCode, final OnPurchaseListener listener) {
		Log.i("mm.Purchase", "order " + mAppId + " " + payCode + " -> unpaid");
		final HashMap<String, String> artifacts = new HashMap<String, String>();
		artifacts.put(OnPurchaseListener.PAYCODE, payCode);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(OnPurchaseListener.ORDER_UNPAID, artifacts);
			}
		});
	}

	/**
	 * Text for a result code of OnPurchaseListener.
	 */
	public static String getReason(int code) {
		switch (code) {
		case OnPurchaseListener.INIT_OK:
			return "初始化成功";
		case OnPurchaseListener.ORDER_OK:
			return "订购成功";
		case OnPurchaseListener.ORDER_UNPAID:
			return "订购失败：未支付";
		default:
			return "未知结果 " + code;
		}
	}
}
