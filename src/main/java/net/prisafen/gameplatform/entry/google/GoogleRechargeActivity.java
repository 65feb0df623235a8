/*
 * Shows the Google Play product list from the game server, runs in-app purchases through
 * IabHelper, and reports each purchase back to the server. onCreate requests the list, and
 * handleTask routes each server response by its task parameter string. A parsed list posts
 * SHOW_PRODUCT, which starts IabHelper setup; the inventory query then resends and consumes one
 * leftover purchase before UPDATE_MAINUI fills the list. Tapping an item builds resultParam and
 * asks for an order number, and PURCHASE then launches the purchase flow. The activity result
 * publishes a verify request and passes the data to IabHelper, whose purchase-finished listener
 * saves the record locally and posts it to the server. SHOW_GOOGLE_RESULT consumes the purchase
 * when the server status is "1", with pbs, resultParam, status and verify_status shared across
 * these steps.
 */
package net.prisafen.gameplatform.entry.google;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.prisafen.android.trivialdrivesample.util.IabHelper;
import net.prisafen.android.trivialdrivesample.util.IabResult;
import net.prisafen.android.trivialdrivesample.util.Inventory;
import net.prisafen.android.trivialdrivesample.util.Purchase;
import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.GooglePlayParam;
import net.prisafen.gameplatform.application.data.ProductBean;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.bridge.impl.GWPlatform;
import net.prisafen.gameplatform.db.OrderService;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.ActivityPattern;
import net.prisafen.gameplatform.entry.MainActivityGroup;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.InternetUtil;
import net.prisafen.gameplatform.util.L;
import com.zalritra.appframework.utils.Logger;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SelectorUtil;
import net.prisafen.gameplatform.util.SharedPreferencesHelper;

/**
 * Purchase results reach this class through onTabActivityResult from the listener interface; no
 * onActivityResult override is declared here.
 */
public class GoogleRechargeActivity extends ActivityPattern implements OnTabActivityResultListener {
	/**
	 * Task parameter strings compared in handleTask to route each response; the verify request
	 * uses the literal "verify" instead.
	 */
	private final String PRODUCT_LIST = "product_list";
	private final String GET_ORDER = "get_order";
	/**
	 * Message codes handled in handleMessage, posted through postMessage so the UI work runs
	 * there.
	 */
	private final int SHOW_PRODUCT = 200;
	private final int PURCHASE = 201;
	private final String RECHARGE_COMPLETE = "recharge_complete";
	private final String CONSUME_PRODUCT = "consume_product";
	private final int UPDATE_MAINUI = 206;
	
	private final int SHOW_GOOGLE_RESULT = 208;
	
	static final String TAG = "RechargeActivity";
	// The helper object
	IabHelper mHelper;
	/**
	 * Replaced when the list is parsed and read live by the adapter and the inventory scan; setup
	 * starts only after it is filled.
	 */
	List<ProductBean> pbs = new ArrayList<ProductBean>();
	/**
	 * Set from the recharge-complete response; only "1" makes SHOW_GOOGLE_RESULT consume the
	 * purchase.
	 */
	String status;
	Intent mHelper_data;
	int mHelper_requestCode;
	int mHelper_resultCode;
	/**
	 * Starts as "1", so a finished purchase is forwarded to the server unless a verify response
	 * has stored another value.
	 */
	String verify_status = "1";

	private OrderService orderService;
	/**
	 * Purchase in progress: created on each item tap, then given the server order id, the Google
	 * purchase and the Base64 purchase data and signature; null until the first tap.
	 */
	private GooglePlayParam resultParam;
	GameItemAdapter adapter;
	private CustomTitle customTitle;
	private ListView lv_items_list;
	private ImageView iv_mycard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getLayoutId(this, "recharge_google"));
		
		// A saved non-empty session is copied into the shared request params so later requests
		// carry it; a missing or empty one leaves them unchanged.
		String session = SharedPreferencesHelper.getValue(this,
				"config", Context.MODE_PRIVATE,
				"session");

		if (session != null && !"".equals(session)) {
			RequestParamUtil.getInstance(this).setSession(session);
		}

		orderService = new OrderService(this);

		setView();

		// This progress stays up until setup fails, the inventory query ends, or the list request
		// fails.
		postMessage(POPUP_PROGRESS,
				getString(ResourceUtil.getStringId(this, "sending")));
		getItemListTask();
	}

	
	//1.获取数据列表
	
	private void getItemListTask() {
	
		Task task = new Task(null, C.IAP_LIST_URL, null, PRODUCT_LIST, this);
		task.setPostData(getPaymentParams().getBytes());
		// Every task here uses initiator 1, the only case handleTask handles.
		publishTask(task, 1);
	}

	
	private String getPaymentParams() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Fixed gameid "0" and category "google" select the list for this screen.
		params.put("gameid", "0");
		params.put("category", "google");

		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	public void handleTask(int initiator, Task task, int errno) {
		super.handleTask(initiator, task, errno);
		switch (initiator) {
		case 1:
			if (task.getData() instanceof byte[]) {
				// Bytes are decoded with the platform default charset; data that isn't byte[] is
				// ignored.
				final String result = new String((byte[]) task.getData());
				 
				if (((String) task.getParameter()).equals(PRODUCT_LIST)) {
					// 商品列表解析
					parserProductList(result);	
				}
				else if (((String) task.getParameter()).equals(GET_ORDER)) {
					// 订单解析
					parserOrder(result);					
				}
				else if (((String) task.getParameter()).equals(RECHARGE_COMPLETE)) {
					parserResult(result);
				}
				else if (((String) task.getParameter()).equals(CONSUME_PRODUCT)) {
					parserConsumeResult(result);
				}
				else if (((String) task.getParameter()).equals("verify")) {
					// 验证返回
					parserVerifyResult(result);
				}
				
			}
			break;
		}
	}

	private void parserVerifyResult(String result) {
		final Result re = DataManager.getInstance()
				.validateResult(result);

		// A null validation result is ignored; states 0 and 1 both store the value parsed for 840
		// as the verify status.
		if (re != null) {
			switch (re.getState()) {
			case 0:
				verify_status = (String) DataManager.getInstance().jsonParse(result,
					840);				

				break;
			case 1:
				verify_status = (String) DataManager.getInstance().jsonParse(result,
							840);
					   
				break;
					
				default:
					postMessage(DISMISS_PROGRESS);
					break;

			}

		}

	}

	private void parserConsumeResult(String result) {
		final Result re = DataManager.getInstance()
				.validateResult(result);

		if (re != null) {
			switch (re.getState()) {
			default:

				break;

			}

		}

	}

	/**
	 * State 0 stores the server order id in resultParam and posts PURCHASE; other states toast the
	 * server message. Progress is dismissed in every case, even for a null result.
	 */
	private void parserOrder(String result) {		
		final Result re = DataManager.getInstance()
				.validateResult(result);

		if (re != null) {
			switch (re.getState()) {
			case 0:
				// 支付参数传值
				resultParam
						.setLocal_order_id((String) DataManager.getInstance()
								.jsonParse(result,
										839));

				postMessage(PURCHASE);
				break;
			default:
				postMessage(POPUP_TOAST, re.getMessage());
				break;

			}
		}
		postMessage(DISMISS_PROGRESS);
	}

	private void parserResult(String result) {

		final Result re = DataManager.getInstance()
				.validateResult(result);

		if (re != null) {
			// States 0 and 1 both store the returned status and leave the choice to
			// SHOW_GOOGLE_RESULT; other states toast a failure.
			switch (re.getState()) {
			case 0:

				status = (String) DataManager.getInstance().jsonParse(result,
						840);

				postMessage(SHOW_GOOGLE_RESULT);

				break;
			case 1:

				status = (String) DataManager.getInstance().jsonParse(result,
						840);

				postMessage(SHOW_GOOGLE_RESULT);

				break;
			default:
				postMessage(DISMISS_PROGRESS);
				postMessage(
						POPUP_TOAST,
						getString(ResourceUtil.getStringId(this,
								"recharge_failed")));
				break;

			}

		}
		postMessage(DISMISS_PROGRESS);
	}

	private void parserProductList(String result) {
		
		 // 解析商品列表的信息
		
		final Result re = DataManager.getInstance()
				.validateResult(result);

		if (re != null) {
			switch (re.getState()) {
			case 0:

				// On state 0 pbs is replaced before SHOW_PRODUCT is posted, so setup and the
				// inventory scan see the new list.
				pbs = (List<ProductBean>) DataManager.getInstance().jsonParse(
						result, 841);
				postMessage(SHOW_PRODUCT);

				break;
			default:
				postMessage(DISMISS_PROGRESS);
				postMessage(POPUP_TOAST, re.getMessage());
				break;
			}
		}
	}

	public boolean handleMessage(Message msg) {
		// Returns true for every message, including ones neither the base class nor this switch
		// handles.
		if (!super.handleMessage(msg)) {

			switch (msg.what) {
			case SHOW_PRODUCT:

				// 判断是否开启话费充值
				if ("0".equals(DataManager.getInstance().getSelfRecharge())) {
					iv_mycard.setVisibility(View.GONE);
				} else {
					// 按网络类型决定是否显示mycard功能
					if (InternetUtil.getConnectedType(this) == 2) {
						iv_mycard.setVisibility(View.GONE);
					} else {
						iv_mycard.setVisibility(View.VISIBLE);
						iv_mycard.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								changeStatesTo(
										MainActivityGroup.RECHARGE, null,
										true);
							}
						});

					}

				}
				// 初始化sdk
				startSetupGooglePlay();

				break;
			
			case PURCHASE:
				// 发起购买
				Logger.v(TAG,
						"google: productKey="
								+ resultParam.getProduct_key());
				// Request code 10001, with the server order id passed as extra data; the result
				// comes back through onTabActivityResult.
				mHelper.launchPurchaseFlow(this,
						resultParam.getProduct_key(), 10001,
						mPurchaseFinishedListener,
						resultParam.getLocal_order_id());
				break;
				
			case UPDATE_MAINUI:
				// The adapter reads pbs on every call, so it shows whatever list is current.
				adapter = new GameItemAdapter();
				lv_items_list.setAdapter(adapter);
				setListViewHeightBasedOnChildren(lv_items_list);
				postMessage(DISMISS_PROGRESS);
				break;

			case SHOW_GOOGLE_RESULT:

				// Status "1" consumes the purchase in resultParam and shows success; any other
				// value, null included, shows an alert whose button closes the activity.
				if (status != null && "1".equals(status)) {

					postMessage(DISMISS_PROGRESS);
					// 消费掉

					mHelper.consumeAsync(resultParam.getPurchase(),
							mConsumeFinishedListener);

					postMessage(
							POPUP_TOAST,
							getString(ResourceUtil.getStringId(this,
									"recharge_complete")));
				} else {
					postMessage(DISMISS_PROGRESS);
					alert(getString(ResourceUtil.getStringId(this,
									"consume_failed")));
				}
				break;
			}
		}

		return true;
	}

	private void startSetupGooglePlay() {

		String base64EncodedPublicKey = DataManager.getInstance()
				.getGooglePlayKey();

		// Create the helper, passing it our context and the public key to verify
		// signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.enableDebugLogging(false);

		L.d(TAG, "Starting setup.");
		// On setup failure the progress is dismissed and the list is never built, since only the
		// inventory listener posts UPDATE_MAINUI.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				L.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					postMessage(DISMISS_PROGRESS);
					postMessage(
							POPUP_TOAST,
							getString(ResourceUtil.getStringId(
									GoogleRechargeActivity.this,
									"googleplay_setup_failed")));
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				L.d(TAG,
						"Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * 发送google的支付给服务器
	 */
	protected void sendOrderTask(GooglePlayParam googlePlayParam) {
		// Tagged RECHARGE_COMPLETE, so the response goes through parserResult and can lead to
		// consumption.
		Task task = new Task(null, C.GOOGLE_RESULT_URL, null,
				RECHARGE_COMPLETE, this);
		task.setPostData(getOrderParams(googlePlayParam).getBytes());
		publishTask(task, 1);

	}

	/**
	 * google Play传给服务器的信息
	 */
	private String getOrderParams(GooglePlayParam googlePlayParam) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("order", googlePlayParam.getOrder());
		params.put("sfrom", googlePlayParam.getSfrom());
		params.put("serverid", googlePlayParam.getServerid());
		params.put("original", googlePlayParam.getOriginal());
		params.put("signture", googlePlayParam.getSignture());
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Only the first product in pbs with an owned purchase is handled: a local record matching
		// its order id is resent, the purchase is consumed, and the loop stops. UPDATE_MAINUI is
		// posted whether or not anything was found, but not on failure.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			L.d(TAG,"Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				postMessage(DISMISS_PROGRESS);
				return;
			}

			L.d(TAG,
					"Query inventory was successful.");

			// Consume the first owned product found
			for (ProductBean pb : pbs) {
				Purchase premiumPurchase = inventory.getPurchase(pb
						.getProductKey());
				if (premiumPurchase != null) {
					L.d(TAG,
							"We have item. Consuming it.");
					// 补单操作
					GooglePlayParam param = orderService
							.findParamByOrderId(premiumPurchase.getOrderId());
					if (param != null) {
						sendNoConsumeOrderTask(param);
					}
					mHelper.consumeAsync(
							inventory.getPurchase(pb.getProductKey()),
							mConsumeFinishedListener);
					break;
				}
			}
			postMessage(UPDATE_MAINUI);
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// The local record is deleted only on success, so a failed consume leaves it for the next
		// inventory scan to resend.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				L.d(TAG,
						"Consumption successful. Provisioning.");
				orderService.delContact(purchase.getOrderId());
			}
			L.d(TAG,
					"End consumption flow.");
			postMessage(DISMISS_PROGRESS);
		}
	};

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Raw purchase JSON and signature from the result intent; when both exist the verify
		// request is published before IabHelper handles the result and calls the purchase-finished
		// listener.
		purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (purchaseData != null && dataSignature != null) {

			rechargeVerifyTask();
			
		}

		if (mHelper != null) {
			// Results IabHelper does not claim go to the base onActivityResult.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {

				super.onActivityResult(requestCode, resultCode, data);

			} else {
				L.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}

	}

	private void rechargeVerifyTask() {
		Task task = new Task(null, C.GOOGLE_VERIFY_URL, null,
				"verify", this);
		task.setPostData(getRechargeVerifyParams().getBytes());
		publishTask(task, 1);
	}

	// google返回的购买数据
	String purchaseData;
	// google对购买数据的签名
	String dataSignature;

	/**
	 * Needs resultParam set by an item tap; both strings are Base64-encoded with DEFAULT flags and
	 * stored in resultParam, so later result and resend requests carry the same encoded values.
	 */
	private String getRechargeVerifyParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String purData = new String(Base64.encode(purchaseData.getBytes(),
				Base64.DEFAULT));
		params.put("original", purData);
		String dataSign = new String(Base64.encode(dataSignature.getBytes(),
				Base64.DEFAULT));
		params.put("signture", dataSign);
		
		resultParam.setOriginal(purData);
		resultParam.setSignture(dataSign);

		return RequestParamUtil.getInstance(this).getRequestParams(params);

	}

	/**
	 * 获取订单号
	 */
	private void getOrderNoTask() {
		Task task = new Task(null, C.GET_ORDER_URL, null, GET_ORDER, this);
		task.setPostData(getOrderNoParams().getBytes());
		publishTask(task, 1);
	}

	private String getOrderNoParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("gameid", DataManager.getInstance().getGameid());
		// Base64 编码
		String gameExtendBase64 = new String(Base64.encode(C.RECHARGE_STR.getBytes(),
				Base64.DEFAULT));
		params.put("gameextend", gameExtendBase64);

		// Base64 编码
		String gameUserIdBase64 = new String(Base64.encode(C.GAME_USER_ID.getBytes(),
				Base64.DEFAULT));
		params.put("gameuserid", gameUserIdBase64);
		params.put("operators", C.GOOGLE);

		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	void complain(String message) {
		alert("Error: " + message);
	}

	/**
	 * The dialog can't be dismissed by back or an outside tap; its only button closes the
	 * activity.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton(getString(ResourceUtil.getStringId(this,
				"determine")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeActivity();
			}
		});
		AlertDialog dialog = bld.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing mHelper makes a later onTabActivityResult skip the helper.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

		GWPlatform.getInstance().setOrientation(true);

	}

	/**
	 * 重新补充没有消费的，主要用于补单功能
	 */
	protected void sendNoConsumeOrderTask(GooglePlayParam googlePlayParam) {

		// Same endpoint as sendOrderTask but tagged CONSUME_PRODUCT, so the response goes to
		// parserConsumeResult and never triggers SHOW_GOOGLE_RESULT or a second consume.
		Task task = new Task(null, C.GOOGLE_RESULT_URL, null,
				CONSUME_PRODUCT, this);
		task.setPostData(getNoConsumeOrderParams(googlePlayParam).getBytes());
		publishTask(task, 1);

	}

	/**
	 * google Play传给服务器的信息
	 */
	private String getNoConsumeOrderParams(GooglePlayParam googlePlayParam) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		// Fields come from the locally stored record found by order id, not from resultParam.
		params.put("order", googlePlayParam.getOrder());
		params.put("sfrom", googlePlayParam.getSfrom());
		params.put("serverid", googlePlayParam.getServerid());
		params.put("original", googlePlayParam.getOriginal());
		params.put("signture", googlePlayParam.getSignture());
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	/**
	 * 顯示商品列表
	 */
	private class GameItemAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public GameItemAdapter() {

			inflater = LayoutInflater.from(GoogleRechargeActivity.this);
		}

		@Override
		public int getCount() {
			return pbs.size();
		}

		@Override
		public Object getItem(int position) {
			return pbs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GameItemHolder holder;
			ProductBean productBean = pbs.get(position);

			// Held as finals so the click listener builds resultParam from this row's product.
			final String proid = productBean.getProductId();
			final String proprice = productBean.getPrice();
			final String prodesc = productBean.getDesc();
			final String prokey = productBean.getProductKey();
			final String currency = productBean.getCurrency().toUpperCase();
			productBean.isConsume();
			// 展示商品描述表

			if (convertView == null) {
				convertView = inflater.inflate(ResourceUtil.getLayoutId(
						GoogleRechargeActivity.this, "recharge_google_item"),
						null);
				holder = new GameItemHolder();
				holder.ll_item = (LinearLayout) convertView
						.findViewById(ResourceUtil.getId(
								GoogleRechargeActivity.this, "ll_item"));
				holder.ll_item.setBackgroundDrawable(SelectorUtil
						.getSelectorDrawable(GoogleRechargeActivity.this,
								ResourceUtil.getDrawableId(
										GoogleRechargeActivity.this,
										"recharge_cmcc_item_bg"),
								ResourceUtil.getDrawableId(
										GoogleRechargeActivity.this,
										"common_button_selected"),
								ResourceUtil.getDrawableId(
										GoogleRechargeActivity.this,
										"common_button_selected")));
				holder.item_gold = (TextView) convertView
						.findViewById(ResourceUtil.getId(
								GoogleRechargeActivity.this, "item_gold"));
				holder.item_rmb = (TextView) convertView
						.findViewById(ResourceUtil.getId(
								GoogleRechargeActivity.this, "item_rmb"));

				convertView.setTag(holder);
			} else {
				holder = (GameItemHolder) convertView.getTag();
			}

			// Set on every bind because recycled rows are reused for other positions.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A fresh GooglePlayParam per tap drops any earlier purchase state; the same
					// price fills both unit and total price.
					resultParam = new GooglePlayParam();
					resultParam.setProduct_key(prokey);
					resultParam.setProduct_id(proid);
					resultParam.setPrice(proprice);
					resultParam.setTotal_price(proprice);
					resultParam.setCurrency(currency);
					resultParam.setGoods(prodesc);
					postMessage(POPUP_PROGRESS,
							getString(ResourceUtil.getStringId(
									GoogleRechargeActivity.this, "sending")));
					getOrderNoTask();
				}
			});

			holder.item_gold.setText(productBean.getName());
			if ("USD".equalsIgnoreCase(productBean.getCurrency())) {
				holder.item_rmb.setText(productBean.getPrice() + " 美元");
			} else if ("CNY".equalsIgnoreCase(productBean.getCurrency())) {
				holder.item_rmb.setText(productBean.getPrice() + " 人民幣");
			} else if ("NTD".equalsIgnoreCase(productBean.getCurrency())) {
				holder.item_rmb.setText(productBean.getPrice() + " 台幣");
			} else if ("HKD".equalsIgnoreCase(productBean.getCurrency())) {
				holder.item_rmb.setText(productBean.getPrice() + " 港幣");
			} else {
				holder.item_rmb.setText(productBean.getPrice() + " 港幣");
			}
			return convertView;
		}

	}

	static class GameItemHolder {
		TextView item_gold;
		TextView item_rmb;
		LinearLayout ll_item;
	}

	/**
	 * Needs the layout already set, so onCreate calls it after setContentView.
	 */
	private void setView() {
		customTitle = (CustomTitle) findViewById(ResourceUtil.getId(this,
				"custom_title"));
		customTitle.setTitleValue(ResourceUtil.getStringId(this,
				"gw_recharge_now"));

		lv_items_list = (ListView) findViewById(ResourceUtil.getId(this,
				"lv_items_list"));
		iv_mycard = (ImageView) findViewById(ResourceUtil.getId(this,
				"iv_mycard"));
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// On success the purchase is attached to resultParam, a purchase event with price and
		// currency goes to AppsFlyer, and the record is saved locally before contacting the
		// server, so an unreported purchase can be resent by the inventory scan. A failure only
		// shows a toast.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				postMessage(
						POPUP_TOAST,
						getString(ResourceUtil.getStringId(
								GoogleRechargeActivity.this, "recharge_failed")));
				return;
			} else {
				postMessage(POPUP_PROGRESS,
						getString(ResourceUtil.getStringId(GoogleRechargeActivity.this, "sending")));

				resultParam.setPurchase(purchase, GoogleRechargeActivity.this);

				AppsFlyerLib.setCurrencyCode(resultParam.getCurrency());
				AppsFlyerLib.sendTrackingWithEvent(
						GoogleRechargeActivity.this, "purchase",
						resultParam.getPrice());
				orderService.addContact(resultParam);

				// Otherwise the purchase stays unconsumed, since consumption happens only in
				// SHOW_GOOGLE_RESULT or the inventory scan.
				if (verify_status != null && "1".equals(verify_status)) {
					sendOrderTask(resultParam);
				} else {
					postMessage(DISMISS_PROGRESS);
					postMessage(
							POPUP_TOAST,
							getString(ResourceUtil.getStringId(
									GoogleRechargeActivity.this, "recharge_failed")));
				}
				L.d(TAG,
						"Purchase successful.");

			}

		}
	};

}
