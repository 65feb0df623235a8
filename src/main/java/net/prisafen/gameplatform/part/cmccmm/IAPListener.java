/*
 * Turns the MM billing SDK's two callbacks into messages for IAPHandler. Each result code becomes
 * its reason text via Purchase.getReason, and that text is sent as the message object under
 * INIT_FINISH or BILLING_FINISH, so the handler's thread deals with the outcome.
 */
package net.prisafen.gameplatform.part.cmccmm;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * 移动MM计费SDK的回调：把初始化与订购结果交给IAPHandler
 */
public class IAPListener implements OnPurchaseListener {

	private static final String TAG = "IAPListener";

	private Context context;
	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler handler) {
		this.context = context;
		this.iapHandler = handler;
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		iapHandler.obtainMessage(IAPHandler.INIT_FINISH, Purchase.getReason(code)).sendToTarget();
	}

	@Override
	public void onBillingFinish(int code, HashMap<String, String> artifacts) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = Purchase.getReason(code);
		// Only a paid order gets its order id appended: code 102 sends the reason text, a space
		// and the id, while 401 sends the reason alone.
		if (code == OnPurchaseListener.ORDER_OK && artifacts != null) {
			result = result + " " + artifacts.get(OnPurchaseListener.ORDERID);
		}
		iapHandler.obtainMessage(IAPHandler.BILLING_FINISH, result).sendToTarget();
	}
}
