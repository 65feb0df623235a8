/*
 * Stand-in for China Mobile Mobile Market's IAP SDK listener mm.purchasesdk.OnPurchaseListener
 * (vendor jar, not available): the callbacks Purchase answers with, their result codes, and the
 * keys of the billing result map.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

	/** init finished and the SDK can take orders */
	int INIT_OK = 100;
	/** the order was paid */
	int ORDER_OK = 102;
	/** the order was not paid */
	int ORDER_UNPAID = 401;

	/** key of the pay code in onBillingFinish's artifacts */
	String PAYCODE = "Paycode";
	/** key of the order id in onBillingFinish's artifacts (only on ORDER_OK) */
	String ORDERID = "OrderId";

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap<String, String> artifacts);
}
