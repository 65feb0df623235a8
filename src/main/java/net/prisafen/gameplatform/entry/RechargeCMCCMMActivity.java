/*
 * Fetches a list of props from the server, shows them in a list, and starts a purchase through the
 * mm.purchasesdk Purchase SDK when a row is tapped. onCreate shows a progress popup, then
 * initComponent sets up the SDK before the list request is posted. handleTask routes each byte
 * response by its task parameter string to parseList or parseOrder, and both post
 * DISMISS_PROGRESS. parseList stores the props and posts SHOW_LIST, which creates or refreshes the
 * adapter. A row click calls purchase.order with the same IAPListener that was passed to init.
 */
package net.prisafen.gameplatform.entry;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.Purchase;

import net.prisafen.gameplatform.application.data.CmccMMProp;
import net.prisafen.gameplatform.application.data.DataManager;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.part.cmccmm.IAPHandler;
import net.prisafen.gameplatform.part.cmccmm.IAPListener;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SelectorUtil;

public class RechargeCMCCMMActivity extends ActivityPattern {

	/**
	 * The task parameter strings that handleTask compares against to pick parseOrder or parseList.
	 */
	private static final String CMCCMM_ORDER = "cmccmm_order";
	private static final String CMCCMM_LIST = "cmccmm_list";
	private static final int SHOW_LIST = 200;
	private CustomTitle customTitle;
	private ListView lv_items_list;
	private List<CmccMMProp> props;
	private GameItemAdapter adapter;
	/**
	 * One listener serves both init and every order call, so SDK callbacks go through IAPListener
	 * and its IAPHandler.
	 */
	private IAPListener mListener;
	private Purchase purchase;
	private static final int ORDER_DONE = 201;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "recharge_cmccmm"));
		// The popup is dismissed by parseList or parseOrder once a byte response arrives.
		postMessage(POPUP_PROGRESS, getText("sending"));
		initComponent();
		initViews();
		setListener();
		getCMCCMMListTask();
	}

	/**
	 * Must run before any row click, because the click handler uses purchase and mListener.
	 */
	private void initComponent() {
		mListener = new IAPListener(this, new IAPHandler(this));
		purchase = Purchase.getInstance();
		// setAppInfo is called before init, so the app info is set when init runs.
		purchase.setAppInfo("APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER");
		purchase.init(this, mListener);
	}

	private void getCMCCMMListTask() {
		// The list response returns with CMCCMM_LIST as its parameter and is routed to parseList.
		Task task = new Task(null, C.CMCCMM_LIST_URL, null, CMCCMM_LIST, this);
		task.setPostData(getCMCCMMListParams().getBytes());
		publishTask(task, 1);
	}

	private String getCMCCMMListParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The list request sends a fixed gameid of "0".
		params.put("gameid", "0");
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	private void initViews() {
		customTitle = (CustomTitle) findViewById(ResourceUtil.getId(this,
				"custom_title"));
		customTitle.setTitleValue("移动Mobile Market 充值");
		lv_items_list = (ListView) findViewById(ResourceUtil.getId(this,
				"lv_items_list"));
	}

	private void setListener() {
	}

	@Override
	public void handleTask(int initiator, Task task, int operation) {
		super.handleTask(initiator, task, operation);
		// No initiator check here; requests are routed only by the task parameter string.
		// DISMISS_PROGRESS is posted by the parse methods, not by this method.
		if (task.getData() instanceof byte[]) {
			String result = new String((byte[]) task.getData());
			if(((String) task.getParameter()).equals(CMCCMM_ORDER)) {
				parseOrder(result);
			}else if(((String) task.getParameter()).equals(CMCCMM_LIST)){
				parseList(result);
			}
		}
	}

	private void addOrderIDTask() {
		// The response returns with CMCCMM_ORDER as its parameter and is routed to parseOrder.
		Task task = new Task(null, C.CT_ORDER_URL, null, CMCCMM_ORDER, this);
		task.setPostData(getCMCCOrderParams().getBytes());
		publishTask(task, 1);
	}

	private String getCMCCOrderParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("gameid", "0");
		params.put("gameuserid", C.RECHARGE_STR_GAMEUSERID);
		params.put("gameextend", C.RECHARGE_STR_GAMEEXTEND);
		// Sends the same operator value, "cmcc", as the SMS recharge screen.
		params.put("operators", "cmcc");
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	/**
	 * State 0 only dismisses the progress popup; any other state shows the server message as a
	 * toast.
	 */
	private void parseOrder(String params) {
		Result result = DataManager.getInstance().validateResult(params);
		// A null result posts only DISMISS_PROGRESS.
		if (result != null) {
			switch (result.getState()) {
			case 0:
				break;
			default:
				postMessage(POPUP_TOAST, result.getMessage());
				break;
			}
		}
		postMessage(DISMISS_PROGRESS);
	}
	private void parseList(String params) {
		Result result = DataManager.getInstance().validateResult(params);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// Replaces the whole list, so a later SHOW_LIST refreshes the existing adapter
				// through notifyDataSetChanged.
				props=(List<CmccMMProp>) DataManager.getInstance().jsonParse(params, 836);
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
		// The base class sees each message first; only unconsumed ones reach SHOW_LIST, and every
		// message returns true.
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			case SHOW_LIST:
				if (adapter == null) {
					adapter = new GameItemAdapter();
					lv_items_list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				setListViewHeightBasedOnChildren(lv_items_list);
				break;
			}
		}
		return true;
	}
	
	class GameItemAdapter extends BaseAdapter{

		LayoutInflater inflater=LayoutInflater.from(RechargeCMCCMMActivity.this);
		@Override
		public int getCount() {
			// props is non-null here because the adapter is created only on SHOW_LIST, after props
			// is assigned.
			return props.size();
		}

		@Override
		public Object getItem(int position) {
			return props.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CmccMMProp prop=props.get(position);
			GameItemHolder holder = null;
			// A new row is inflated only when none is recycled; its views and selector background
			// are set up once and kept in a GameItemHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						ResourceUtil.getLayoutId(RechargeCMCCMMActivity.this,
								"recharge_cmcc_item"), null);
				holder = new GameItemHolder();
				holder.ll_item = (LinearLayout) convertView
						.findViewById(ResourceUtil.getId(
								RechargeCMCCMMActivity.this, "ll_item"));
				holder.ll_item
						.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(
								RechargeCMCCMMActivity.this,
								ResourceUtil.getDrawableId(
										RechargeCMCCMMActivity.this,
										"recharge_cmcc_item_bg"),
								ResourceUtil.getDrawableId(
										RechargeCMCCMMActivity.this,
										"common_button_selected"),
								ResourceUtil.getDrawableId(
										RechargeCMCCMMActivity.this,
										"common_button_selected")));
				holder.item_gold = (TextView) convertView
						.findViewById(ResourceUtil.getId(
								RechargeCMCCMMActivity.this, "item_gold"));
				holder.item_rmb = (TextView) convertView
						.findViewById(ResourceUtil.getId(
								RechargeCMCCMMActivity.this, "item_rmb"));
				convertView.setTag(holder);
			} else {
				holder = (GameItemHolder) convertView.getTag();
			}
			// Every row orders the same pay code; only the zero-based position shown in the toast
			// differs between rows.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//进行计费
					String payCode="00305423234";
					// The order result is delivered to mListener, the same listener given to
					// purchase.init.
					purchase.order(RechargeCMCCMMActivity.this, payCode, mListener);
					Toast.makeText(getApplicationContext(),"计费点："+position+"被点击了",Toast.LENGTH_SHORT).show();
				}

			});
			return convertView;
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
