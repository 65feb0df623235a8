/*
 * Shows the outcome of a recharge order and reports it back through a broadcast. onCreate builds
 * the views, shows progress and schedules resultQueryHandler for five seconds later. The handler
 * sends a query with the order id from the intent, and handleTask routes the reply to
 * parserOrderResult, which stores the fields and posts SHOW_ORDER_RESULT. handleMessage then picks
 * the success, waiting or error layout from status. A click on confirm broadcasts a RechargeResult
 * within this package and finishes, and onDestroy drops any query still pending.
 */
package net.prisafen.gameplatform.entry;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.OrderBean;
import net.prisafen.gameplatform.application.data.RechargeResult;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;

public class PaymentResultActivity extends ActivityPattern {
	/**
	 * Tag passed as the task parameter and compared in handleTask to recognise the result reply.
	 */
	private final String ORDER_RESULT = "order_result";
	private final int SHOW_ORDER_RESULT = 200;
	private CustomTitle customTitle;
	private String order_number;
	private Button back;

	private Button confirm;
	private TextView gw_tv_recharge_success_info;
	private TextView gw_tv_business_info;
	private TextView gw_tv_error_info;
	private TextView gw_tv_recharge_money;
	private TextView gw_tv_recharge_title;
	private TextView gw_tv_consume_money;
	private TextView gw_tv_confirm_money;
	private TextView gw_tv_orderId;
	private LinearLayout gw_ll_recharge_money;
	private LinearLayout gw_ll_recharge_title;
	private LinearLayout gw_ll_consume_money;
	private LinearLayout gw_ll_confirm_money;
	private LinearLayout gw_ll_error_info;
	private LinearLayout gw_ll_delay_state_info;
	private LinearLayout gw_ll_orderId;
	/**
	 * Filled by parserOrderResult and read later by handleMessage and onClick: status picks the
	 * layout, and success picks the broadcast result.
	 */
	private String success;
	private String status;
	private String amount;
	private String errMsg;
	private String error_msg;
	/**
	 * Currency unit appended after every amount shown.
	 */
	private String yuan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "payment_result"));
		yuan = getString(ResourceUtil.getStringId(this, "money"));
		setView();
		setListener();

		postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this, "sending")));
		
		// Message what 0 after 5000 ms; onDestroy removes what 0, so a destroyed screen sends no
		// query.
		resultQueryHandler.sendEmptyMessageDelayed(0, 5 * 1000);
	}
	
	// Queries the order result once the delay has passed
	private final Handler resultQueryHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog shown in onCreate closes before the query starts, and handleTask
			// dismisses again once the reply comes.
			postMessage(DISMISS_PROGRESS);
			getOrderResultTask();
		}
	};

	private void getOrderResultTask() {
		Task task = new Task(null, C.ORDER_RESULT_URL, null, ORDER_RESULT, this);
		task.setPostData(getOrderResultParams().getBytes());
		// Initiator 1 is the value handleTask switches on.
		publishTask(task, 1);
	}

	private String getOrderResultParams() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The order id comes from the launching intent's "orderid" extra, which is null if absent.
		map.put("orderid", getIntent().getStringExtra("orderid"));
		return RequestParamUtil.getInstance(this).getRequestParams(map);
	}

	@Override
	public void handleTask(int initiator, Task task, int stateCode) {
		super.handleTask(initiator, task, stateCode);
		switch (initiator) {
		case 1:
			if (task.getData() instanceof byte[]) {
				String res = new String((byte[]) task.getData());
				if (((String) task.getParameter()).equals(ORDER_RESULT)) {
					parserOrderResult(res);
				}
			}
			break;

		default:
			break;
		}
		postMessage(DISMISS_PROGRESS);
	}

	
	private void parserOrderResult(String res) {
		Result result = DataManager.getInstance().validateResult(res);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// Fields are copied here before SHOW_ORDER_RESULT is posted, because handleMessage
				// reads them rather than the message.
				Map<String, String> orderMap = (Map<String, String>) DataManager
						.getInstance().jsonParse(res, 824);
				
				success = orderMap.get("success");
				// status and amount are trimmed so that surrounding whitespace affects neither the
				// "7"/"1" comparisons nor the display.
				status = orderMap.get("status").trim();
				amount = orderMap.get("amount").trim();
				// Drops the fraction, e.g. "12.50" becomes "12"; a value without a dot is kept as
				// it is.
				if(amount.contains(".")){
					amount = amount.split("\\.")[0];
				}
				errMsg = orderMap.get("errMsg");
				order_number = orderMap.get("order_number");
				// msg is kept separately as the fallback error text when errMsg is null or empty.
				error_msg = orderMap.get("msg");
				postMessage(SHOW_ORDER_RESULT);
				break;
			default:
				postMessage(POPUP_TOAST, result.getMessage());
				break;
			}
		}
		postMessage(DISMISS_PROGRESS);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (super.handleMessage(msg)) {
			return true;
		}
		switch (msg.what) {
		case SHOW_ORDER_RESULT:
			// Status "7" gives the success layout and "1" the waiting layout; any other value
			// gives the error layout with errMsg, or msg when errMsg is empty.
			if("7".equals(status)){
				showSuccessUI();
			}else if("1".equals(status)){
				showWaitUI();
			}else{
				if (errMsg != null && !"".equals(errMsg)) {
					showErrorUI(errMsg);
				} else {
					showErrorUI(error_msg);
				}
			}
			// The order number is set after any of the three layouts, and each of them makes
			// gw_ll_orderId visible.
			gw_tv_orderId.setText(order_number);
			break;
		default:
			break;
		}
		// Returns true even for codes that neither the base class nor this switch handles.
		return true;
	}

	private void setView() {
		customTitle = (CustomTitle) findViewById(ResourceUtil.getId(this,
				"custom_title"));
		customTitle.setTitleValue(ResourceUtil.getStringId(this,
				"gw_notice_info"));
		// Both title buttons are hidden, so the title bar offers no navigation on this screen.
		customTitle.hiddenLeftButton();
		customTitle.hiddenRightButton();
		gw_ll_recharge_money = (LinearLayout) findViewById(ResourceUtil
				.getId(this, "gw_ll_recharge_money"));
		gw_ll_recharge_title = (LinearLayout) findViewById(ResourceUtil
				.getId(this, "gw_ll_recharge_title"));
		gw_ll_consume_money = (LinearLayout) findViewById(ResourceUtil.getId(
				this, "gw_ll_consume_money"));
		gw_ll_confirm_money = (LinearLayout) findViewById(ResourceUtil.getId(
				this, "gw_ll_confirm_money"));
		gw_ll_delay_state_info = (LinearLayout) findViewById(ResourceUtil
				.getId(this, "gw_ll_delay_state_info"));
		gw_ll_error_info = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"gw_ll_error_info"));
		gw_ll_orderId = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"gw_ll_orderId"));
		gw_tv_recharge_success_info = (TextView) findViewById(ResourceUtil
				.getId(this, "gw_tv_recharge_success_info"));
		gw_tv_business_info = (TextView) findViewById(ResourceUtil.getId(this,
				"gw_tv_business_info"));
		gw_tv_error_info = (TextView) findViewById(ResourceUtil.getId(this,
				"gw_tv_error_info"));
		gw_tv_recharge_money = (TextView) findViewById(ResourceUtil.getId(this,
				"gw_tv_recharge_money"));
		gw_tv_recharge_title = (TextView) findViewById(ResourceUtil.getId(this,
				"gw_tv_recharge_title"));
		gw_tv_consume_money = (TextView) findViewById(ResourceUtil.getId(this,
				"gw_tv_consume_money"));
		gw_tv_confirm_money = (TextView) findViewById(ResourceUtil.getId(this,
				"gw_tv_confirm_money"));
		gw_tv_orderId = (TextView) findViewById(ResourceUtil.getId(this,
				"gw_tv_orderId"));
		// Hidden until one of the show methods sets its text and colour.
		gw_tv_business_info.setVisibility(View.GONE);
	}

	private void setListener() {
	}

	/**
	 * Pending layout: the amount and order id are shown, the success rows are hidden and the
	 * delay-state info is visible.
	 */
	private void showWaitUI() {
		gw_tv_business_info.setTextColor(Color.WHITE);
		gw_tv_business_info.setVisibility(View.VISIBLE);
		gw_tv_business_info.setText(getText(ResourceUtil.getStringId(this,
				"gw_business_info_submit")));
		gw_tv_recharge_money.setText(amount+" "+yuan);
		gw_ll_orderId.setVisibility(View.VISIBLE);
		gw_ll_recharge_money.setVisibility(View.VISIBLE);
		gw_ll_recharge_title.setVisibility(View.GONE);
		gw_ll_consume_money.setVisibility(View.GONE);
		gw_ll_confirm_money.setVisibility(View.GONE);
		gw_tv_recharge_success_info.setVisibility(View.GONE);
		gw_ll_error_info.setVisibility(View.GONE);
		gw_ll_delay_state_info.setVisibility(View.VISIBLE);
	}

	/**
	 * Success layout: the title comes from the chargeTitle entry of C.ORDER_BUNDLE, and the same
	 * truncated amount is shown as both consumed and confirmed.
	 */
	private void showSuccessUI() {
		gw_tv_business_info.setTextColor(Color.WHITE);
		gw_tv_business_info.setVisibility(View.VISIBLE);
		gw_tv_business_info.setText(getText(ResourceUtil.getStringId(this,
				"gw_business_info_complete")));
		gw_ll_orderId.setVisibility(View.VISIBLE);
		gw_ll_recharge_money.setVisibility(View.GONE);
		gw_ll_recharge_title.setVisibility(View.VISIBLE);
		gw_ll_consume_money.setVisibility(View.VISIBLE);
		gw_ll_confirm_money.setVisibility(View.VISIBLE);
		gw_tv_recharge_success_info.setVisibility(View.VISIBLE);
		gw_ll_error_info.setVisibility(View.GONE);
		gw_ll_delay_state_info.setVisibility(View.VISIBLE);
		gw_tv_recharge_title.setText(C.ORDER_BUNDLE.getString("chargeTitle"));
		gw_tv_consume_money.setText(amount+" "+yuan);
		gw_tv_confirm_money.setText(amount+" "+yuan);
	}

	/**
	 * Error layout in red: the error row shows the given text, and the delay-state info is hidden.
	 */
	private void showErrorUI(String errorMsg) {
		gw_tv_business_info.setTextColor(Color.RED);
		gw_tv_business_info.setVisibility(View.VISIBLE);
		gw_tv_business_info.setText(getText(ResourceUtil.getStringId(this,
				"gw_business_info_failed")));
		gw_tv_recharge_money.setText(amount+" "+yuan);
		gw_ll_orderId.setVisibility(View.VISIBLE);
		gw_ll_recharge_money.setVisibility(View.VISIBLE);
		gw_ll_recharge_title.setVisibility(View.GONE);
		gw_ll_consume_money.setVisibility(View.GONE);
		gw_ll_confirm_money.setVisibility(View.GONE);
		gw_tv_recharge_success_info.setVisibility(View.GONE);
		gw_ll_error_info.setVisibility(View.VISIBLE);
		gw_tv_error_info.setText(errorMsg);
		gw_ll_delay_state_info.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == back.getId()) {
			back();
		} else if (v.getId() == confirm.getId()) {
			Intent it = new Intent("net.prisafen.gameplatform.broadcast.recharge");
			// setPackage limits delivery to receivers in this app's own package.
			it.setPackage(getPackageName());
			RechargeResult lre = new RechargeResult();
			// A success of "1" reports result 0 with the cached order's amount; any other value,
			// including null, reports 1 with no amount.
			if ("1".equals(success)) {
				lre.setResult(0);
				lre.setAmount(BeanFactory.get(
						CacheKey.Bean.ORDER, OrderBean.class)
						.getAmount());
			} else {
				lre.setResult(1);
			}
			it.putExtra("RechargeResult", lre);
			sendBroadcast(it);
			// The screen closes only after the broadcast has been sent.
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		resultQueryHandler.removeMessages(0);
	}

	// Back is ignored on the result screen
	@Override
	public void onBackPressed() {
	}

}
