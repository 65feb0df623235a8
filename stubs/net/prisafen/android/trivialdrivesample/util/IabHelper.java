/*
 * Stand-in for IabHelper, the Google Play in-app billing helper this project carries under
 * net.prisafen.android.trivialdrivesample.util (it needs Play's billing service, which is not
 * available here; written from its callers in GoogleRechargeActivity and GooglePlayParam, not from
 * any published helper). Setup succeeds and no payment is ever taken: a purchase flow answers
 * "user canceled (unpaid)", and the inventory is empty, unless a test's own call to
 * setTestPurchase has given the user that sku. Every answer comes later on the main thread, as the
 * helper's asynchronous calls do, and none comes after dispose().
 */
package net.prisafen.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/* Items the user owns, by sku (Play keeps them per account, so across helpers); only setTestPurchase adds one, consumeAsync removes it. */
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	boolean mDebugLog = false;
	boolean mDisposed = false;
	int mRequestCode = -1;
	Context mContext;
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Test use only: the user has paid for sku under orderId. The item is owned (found by the
	 * inventory query) until consumed, and a purchase flow for it answers success with it.
	 */
	public static void setTestPurchase(String sku, String orderId) {
		synchronized (sOwned) {
			sOwned.put(sku, new Purchase(orderId, sku, System.currentTimeMillis()));
		}
	}

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv;
		synchronized (sOwned) {
			inv = new Inventory(sOwned);
		}
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		final Purchase purchase;
		synchronized (sOwned) {
			purchase = sOwned.get(sku);
		}
		logDebug("Purchase flow for " + sku + " (payload " + extraData + "): " + (purchase == null ? "unpaid" : "paid"));
		answer(new Runnable() {
			public void run() {
				if (purchase == null) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled. (unpaid)"), null);
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean owned;
		synchronized (sOwned) {
			owned = purchase != null && sOwned.remove(purchase.getSku()) != null;
		}
		answer(new Runnable() {
			public void run() {
				if (owned) {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
				} else {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming: item not owned"));
				}
			}
		});
	}

	/**
	 * True when the result belongs to the purchase flow this helper launched; its answer has
	 * already gone to the flow's listener.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == mRequestCode;
	}

	public void dispose() {
		logDebug("Disposing.");
		mDisposed = true;
		mContext = null;
	}

	private void answer(final Runnable callback) {
		mHandler.post(new Runnable() {
			public void run() {
				// No answer reaches a caller that has disposed the helper.
				if (!mDisposed) {
					callback.run();
				}
			}
		});
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
