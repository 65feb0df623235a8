/*
 * Stand-in for IabHelper, the Google Play in-app billing helper this project carries under
 * net.prisafen.android.trivialdrivesample.util (it needs Play's billing service, which is not
 * available here; written from its callers in GoogleRechargeActivity and GooglePlayParam, not from
 * any published helper). Setup succeeds and no payment is ever taken: a purchase flow answers
 * "user canceled (unpaid)", and the inventory is empty, unless a test's own call to
 * setTestPurchase has given the user that sku. As Play's purchase screen does, a purchase flow
 * answers with an activity result (response code, purchase data and signature extras) to the
 * screen that launched it, or to its parent when it runs inside an ActivityGroup; handleActivityResult
 * then answers the flow's listener. Every answer comes later on the main thread, as the helper's
 * asynchronous calls do, and none comes after dispose().
 */
package net.prisafen.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	static final int IABHELPER_BAD_RESPONSE = -1002;

	/* extras of Play's purchase result */
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/* Items the user owns, by sku (Play keeps them per account, so across helpers); only setTestPurchase adds one, consumeAsync removes it. */
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	boolean mDebugLog = false;
	boolean mDisposed = false;
	int mRequestCode = -1;
	OnIabPurchaseFinishedListener mPurchaseListener;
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

	/**
	 * base64PublicKey is ignored, so no purchase is ever verified, unlike the TrivialDrive
	 * IabHelper, which keeps the key to check each purchase's signature.
	 */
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

	/**
	 * No call here checks setup or a running operation, unlike the TrivialDrive helper, which
	 * throws when setup has not finished or another async operation is in progress.
	 */
	public void launchPurchaseFlow(Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		final Purchase purchase;
		synchronized (sOwned) {
			purchase = sOwned.get(sku);
		}
		logDebug("Purchase flow for " + sku + " (payload " + extraData + "): " + (purchase == null ? "unpaid" : "paid"));
		final Intent data = new Intent();
		final int resultCode;
		if (purchase == null) {
			resultCode = Activity.RESULT_CANCELED;
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
		} else {
			resultCode = Activity.RESULT_OK;
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			String json = "{\"orderId\":\"" + purchase.getOrderId() + "\",\"packageName\":\"" + act.getPackageName()
					+ "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + purchase.getPurchaseTime()
					+ ",\"purchaseState\":0,\"developerPayload\":\"" + extraData + "\",\"purchaseToken\":\"token." + purchase.getOrderId() + "\"}";
			data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, json);
			// Play signs the data with the developer's key; no such key is here, so the stand-in marks it unsigned.
			data.putExtra(RESPONSE_INAPP_SIGNATURE, Base64.encodeToString("unsigned (billing stand-in)".getBytes(), Base64.NO_WRAP));
		}
		// The result goes where Android delivers it: to the group when the screen is one of its pages.
		final Activity target = act.getParent() != null ? act.getParent() : act;
		answer(new Runnable() {
			public void run() {
				try {
					Method m = null;
					for (Class<?> c = target.getClass(); m == null && c != null; c = c.getSuperclass()) {
						try {
							m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
						} catch (NoSuchMethodException e) {
						}
					}
					m.setAccessible(true);
					m.invoke(target, requestCode, resultCode, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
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
	 * Handles the activity result of the purchase flow this helper launched: answers its listener
	 * and returns true; returns false for any other request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode) {
			return false;
		}
		if (data == null) {
			mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		// The signature is never checked here, unlike the TrivialDrive helper, which fails the
		// purchase when the signature is missing or does not verify.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
			try {
				JSONObject o = new JSONObject(purchaseData);
				Purchase purchase = new Purchase(o.getString("orderId"), o.getString("productId"), o.getLong("purchaseTime"));
				mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else {
			// A canceled flow answers with its response code (1 here), unlike the TrivialDrive
			// helper, which answers its own user-cancelled code for RESULT_CANCELED.
			mPurchaseListener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
					? IABHELPER_BAD_RESPONSE : response, "Purchase not completed, response " + response + " (unpaid)"), null);
		}
		return true;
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
