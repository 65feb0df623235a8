/*
 * Stand-in for Inventory of the Google Play in-app billing helper this project carries under
 * net.prisafen.android.trivialdrivesample.util (not available here; written from its callers): the
 * items the user owns, by sku, as IabHelper.queryInventoryAsync found them.
 */
package net.prisafen.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory(Map<String, Purchase> owned) {
		mPurchaseMap.putAll(owned);
	}

	/** The owned item of this sku, or null. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
