/*
 * Stand-in for Purchase of the Google Play in-app billing helper this project carries under
 * net.prisafen.android.trivialdrivesample.util (not available here; written from its callers): one
 * owned in-app item. Only a test's own IabHelper.setTestPurchase call creates one.
 */
package net.prisafen.android.trivialdrivesample.util;

public class Purchase {

	/** purchaseState of a bought item */
	static final int PURCHASE_STATE_PURCHASED = 0;

	String mOrderId;
	String mSku;
	long mPurchaseTime;
	int mPurchaseState;

	Purchase(String orderId, String sku, long purchaseTime) {
		mOrderId = orderId;
		mSku = sku;
		mPurchaseTime = purchaseTime;
		// Always purchased here, unlike TrivialDrive's Purchase, which reads purchaseState from
		// Play's purchase data.
		mPurchaseState = PURCHASE_STATE_PURCHASED;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	@Override
	public String toString() {
		return "Purchase " + mOrderId + " " + mSku;
	}
}
