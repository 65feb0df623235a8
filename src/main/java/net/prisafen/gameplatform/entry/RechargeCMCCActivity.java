/*
 * Fetches a list of rechargeable items from the server, shows them in a list, and pays for a
 * confirmed item by sending an SMS instruction to C.CMCC_PHONE. onCreate shows a progress popup
 * and posts the list request. handleTask routes each byte response by its task parameter string,
 * and parserList stores the items and posts SHOW_LIST, which builds or refreshes the adapter.
 * Tapping a row opens a detail dialog; confirming it stores the item's consumeCode and name in
 * static fields and posts the order request. On state 0, parseOrder posts ORDER_DONE, and
 * handleMessage then calls sendSms with those stored fields, so they must be set before the order
 * response arrives.
 */
package net.prisafen.gameplatform.entry;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.GameItemsBean;
import net.prisafen.gameplatform.application.data.InstructionsCMCC;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SelectorUtil;

public class RechargeCMCCActivity extends ActivityPattern {
	/**
	 * SHOW_LIST and ORDER_DONE are posted by the parse methods and acted on in handleMessage only
	 * when super.handleMessage does not consume them.
	 */
	private static final int SHOW_LIST = 200;
	/**
	 * CMCC_LIST and CMCC_ORDER ride on each Task as its parameter, and handleTask compares against
	 * them to choose the parser.
	 */
	private static final String CMCC_LIST = "cmcc_list";
	private static final String CMCC_ORDER = "cmcc_order";
	private static final int ORDER_DONE = 201;
	private CustomTitle customTitle;
	private ListView lv_items_list;
	/**
	 * Null until a state-0 list response arrives; the adapter that reads it is created only on
	 * SHOW_LIST, which is posted after this is assigned.
	 */
	private List<GameItemsBean> items;
	GameItemAdapter adapter;
	/**
	 * Static, so it is shared by every instance of the activity; the dialog's confirm button
	 * writes it and the ORDER_DONE branch reads it.
	 */
	private static String consumeCode;
	private static String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "recharge_cmcc"));
		setView();
		setListener();
		// The progress popup stays up until handleTask or a parse method posts DISMISS_PROGRESS.
		postMessage(POPUP_PROGRESS, getString(ResourceUtil
				.getStringId(this, "sending")));
		getCMCCListTask();
	}

	private void setView() {
		customTitle = (CustomTitle) findViewById(ResourceUtil.getId(this,
				"custom_title"));
		customTitle.setTitleValue("移动充值");
		lv_items_list = (ListView) findViewById(ResourceUtil.getId(this,
				"lv_items_list"));
	}

	private void setListener() {

	}

	private void getCMCCListTask() {
		// Initiator 1 here matches the only case in handleTask, so the response reaches
		// parserList.
		Task task = new Task(null, C.CMCC_LIST_URL, null, CMCC_LIST, this);
		task.setPostData(getCMCCListParams().getBytes());
		publishTask(task, 1);
	}

	private String getCMCCListParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The list request sends a fixed gameid of "0" through RequestParamUtil.
		params.put("gameid", "0");
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	private void addOrderIDTask() {
		// Called only from the detail dialog's confirm button, after consumeCode and name are
		// stored.
		Task task = new Task(null, C.CT_ORDER_URL, null, CMCC_ORDER,
				this);
		task.setPostData(getCMCCOrderParams().getBytes());
		publishTask(task, 1);
	}

	private String getCMCCOrderParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("gameid", "0");
		// The user id and extend values come from static fields on C, set elsewhere.
		params.put("gameuserid", C.RECHARGE_STR_GAMEUSERID);
		params.put("gameextend", C.RECHARGE_STR_GAMEEXTEND);
		params.put("operators", "cmcc");
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	@Override
	public void handleTask(int initiator, Task task, int operation) {
		super.handleTask(initiator, task, operation);
		switch (initiator) {
		case 1:
			// A response whose data is not a byte array is ignored, but the progress popup is
			// still dismissed below.
			if (task.getData() instanceof byte[]) {
				String result = new String((byte[]) task.getData());
				if (((String) task.getParameter()).equals(CMCC_LIST)) {
					parserList(result);
				} else if (((String) task.getParameter()).equals(CMCC_ORDER)) {
					parseOrder(result);
				}
			}
			break;
		}
		postMessage(DISMISS_PROGRESS);
	}

	private void parseOrder(String params) {
		Result result = DataManager.getInstance().validateResult(params);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// ORDER_DONE is posted only for state 0. A null result posts nothing but
				// DISMISS_PROGRESS, so no SMS is sent.
				DataManager.getInstance().jsonParse(params, 834);
				postMessage(ORDER_DONE);
				break;
			default:
				postMessage(POPUP_TOAST, result.getMessage());
				break;
			}
		}
		postMessage(DISMISS_PROGRESS);
	}

	private void parserList(String params) {
		// When validateResult returns null, no list or toast follows, only DISMISS_PROGRESS.
		Result result = DataManager.getInstance().validateResult(params);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// Replaces the whole list, so a later SHOW_LIST shows the new data through
				// notifyDataSetChanged on the existing adapter.
				items = (List<GameItemsBean>) DataManager.getInstance()
						.jsonParse(params, 826);
				postMessage(SHOW_LIST);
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
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			case SHOW_LIST:
				// The first SHOW_LIST creates and attaches the adapter; later ones only notify it
				// of the new items.
				if (adapter == null) {
					adapter = new GameItemAdapter();
					lv_items_list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Runs after every list change, so it works on the current rows.
				setListViewHeightBasedOnChildren(lv_items_list);
				break;
			case ORDER_DONE:
				// Uses the static values saved when the dialog was confirmed.
				sendSms(consumeCode,name);
			}
		}
		// Returns true for every message, including codes that neither the base class nor this
		// switch handles.
		return true;
	}

	protected void sendSms(String consumeCode,String name) {
		// The SMS text is built from the consume code by the InstructionsCMCC bean cached under
		// INSTRUCTIONSCMCC.
		String msg = BeanFactory.get(CacheKey.Bean.INSTRUCTIONSCMCC,
				InstructionsCMCC.class).getInstructions(consumeCode);
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// One immutable broadcast PendingIntent wrapping an empty Intent, request code 0, is
			// passed as the sent callback for every part.
			PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0,
					new Intent(), PendingIntent.FLAG_IMMUTABLE);
			// At 70 or more characters the text is split with divideMessage, and each part goes
			// out in its own sendTextMessage call; shorter text goes out as one message.
			if (msg.length() >= 70) {
				for (String s : smsManager.divideMessage(msg)) {
					smsManager.sendTextMessage(C.CMCC_PHONE, null, s,
							sentIntent, null);
				}
			} else {
				smsManager.sendTextMessage(C.CMCC_PHONE, null, msg, sentIntent,
						null);
			}
			// Shown as soon as the send calls return, not when delivery is confirmed; the text
			// names the bought item and warns that SMS billing is delayed.
			new AlertDialog.Builder(this).setMessage("您购买了"+name+"，由于短信计费有延迟现象，请稍后查看领取物品")
					.setPositiveButton("确定", null).show();
		} catch (Exception e) {
			new AlertDialog.Builder(this).setMessage("操作失败，请稍后再试")
					.setPositiveButton("返回", null).show();
		}

	}

	/**
	 * Reads the activity's items list directly, so it always reflects the latest parserList
	 * result.
	 */
	private class GameItemAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater
				.from(RechargeCMCCActivity.this);

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GameItemsBean gib = items.get(position);
			GameItemHolder holder = null;
			// A new row is inflated only when none is recycled; the selector background and view
			// lookups are done once and kept in a GameItemHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						ResourceUtil.getLayoutId(RechargeCMCCActivity.this,
								"recharge_cmcc_item"), null);
				holder = new GameItemHolder();
				holder.ll_item = (LinearLayout) convertView
						.findViewById(ResourceUtil.getId(
								RechargeCMCCActivity.this, "ll_item"));
				holder.ll_item
						.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(
								RechargeCMCCActivity.this,
								ResourceUtil.getDrawableId(
										RechargeCMCCActivity.this,
										"recharge_cmcc_item_bg"),
								ResourceUtil.getDrawableId(
										RechargeCMCCActivity.this,
										"common_button_selected"),
								ResourceUtil.getDrawableId(
										RechargeCMCCActivity.this,
										"common_button_selected")));
				holder.item_gold = (TextView) convertView
						.findViewById(ResourceUtil.getId(
								RechargeCMCCActivity.this, "item_gold"));
				holder.item_rmb = (TextView) convertView
						.findViewById(ResourceUtil.getId(
								RechargeCMCCActivity.this, "item_rmb"));
				convertView.setTag(holder);
			} else {
				holder = (GameItemHolder) convertView.getTag();
			}
			// The listener is set again on every bind, so a recycled row opens the dialog for its
			// current position.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showItemDescDialog(position);
				}

			});
			holder.item_gold.setText(gib.getName());
			// The price string is parsed as an integer and divided by 100 with integer division,
			// e.g. "1050" gives 10 and the text "10元"; a non-numeric price throws
			// NumberFormatException.
			holder.item_rmb.setText(String
					.valueOf(Integer.parseInt(gib.getPrice()) / 100) + "元");
			return convertView;
		}

		/**
		 * Fills a detail view with the game name and ISP from the InstructionsCMCC bean and the
		 * item's name and price, and starts the order only if the user confirms.
		 */
		protected void showItemDescDialog(final int pos) {
			View view = inflater.inflate(ResourceUtil.getLayoutId(
					RechargeCMCCActivity.this, "cmcc_item_content"), null);
			TextView gamename = (TextView) view.findViewById(ResourceUtil.getId(RechargeCMCCActivity.this, "gamename"));
			TextView itemname = (TextView) view.findViewById(ResourceUtil.getId(RechargeCMCCActivity.this, "itemname"));
			TextView itemnum = (TextView) view.findViewById(ResourceUtil.getId(RechargeCMCCActivity.this, "itemnum"));
			TextView ispname = (TextView) view.findViewById(ResourceUtil.getId(RechargeCMCCActivity.this, "ispname"));
			TextView pricedesc = (TextView) view.findViewById(ResourceUtil.getId(RechargeCMCCActivity.this, "pricedesc"));
			InstructionsCMCC cmcc = BeanFactory.get(CacheKey.Bean.INSTRUCTIONSCMCC, InstructionsCMCC.class);
			gamename.setText(cmcc.getGameName());
			itemname.setText(items.get(pos).getName());
			// The quantity is always shown as one.
			itemnum.setText("1");
			ispname.setText(cmcc.getIsp());
			// Shows the raw price in points and the same value divided by 100 in yuan, e.g. "500"
			// gives "500点（即消费5元人民币）".
			pricedesc.setText(items.get(pos).getPrice()+"点（即消费"+String.valueOf(Integer.parseInt(items.get(pos).getPrice())/100)+"元人民币）");
			new AlertDialog.Builder(RechargeCMCCActivity.this).setTitle("中国移动充值").setView(view).setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saved before the order request is posted, because the ORDER_DONE
							// branch reads these fields when the response comes back.
							consumeCode = items.get(pos).getConsumeCode();
							name=items.get(pos).getName();
							addOrderIDTask();
						}
					}).setNegativeButton("返回", null).show();
		}
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	static class GameItemHolder {
		TextView item_gold;
		TextView item_rmb;
		LinearLayout ll_item;
	}
}
