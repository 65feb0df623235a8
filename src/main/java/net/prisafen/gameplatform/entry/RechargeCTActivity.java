/*
 * Runs a two-step recharge screen: the user picks a pay mode, "auto" or "msg", then an amount, and
 * the screen requests an order whose id is passed to the EgameFee SDK. onCreate initializes
 * EgameFee, wires the views and publishes a list request. handleTask routes each reply by its task
 * parameter, CT_LIST or CT_ORDER, to parserList or parserOrder. parserList fills autolist and
 * msglist. The confirm button shows one of these lists through a new AmountListAdapter, whose
 * update writes the chosen amount into select_amount. parserOrder stores ctOrderId and posts
 * OPEN_CT_SDK, so handleMessage calls the pay method that matches payMode with the current
 * ctOrderId and select_amount.
 */
package net.prisafen.gameplatform.entry;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.egame.webfee.EgameFee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.prisafen.gameplatform.application.data.CTMAmount;
import net.prisafen.gameplatform.application.data.DataManager;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SelectorUtil;

public class RechargeCTActivity extends ActivityPattern{

	/**
	 * auto_bt and msg_bt set payMode; confirm moves from the mode panel to the amount panel.
	 */
	private Button msg_bt,auto_bt,confirm;
	private LinearLayout ll_mode_select,ll_amount_select_list;
	private ListView lv_amountlist;
	private Button amount_confirm_bt;
	private Button last_step_bt;
	
	private CustomTitle customTitle;
	//auto:自动续费  msg:短信续费
	private String payMode = "auto";
	
	/**
	 * Both lists start empty and are replaced by the lists parsed from the list reply, so
	 * confirming before that reply arrives shows no rows.
	 */
	List<CTMAmount> autolist = new ArrayList<CTMAmount>();
	List<CTMAmount> msglist = new ArrayList<CTMAmount>();
	/**
	 * Assigned only by parserList when the reply state is 0.
	 */
	Map<String, List<CTMAmount>> ctList;
	
	/**
	 * Set from the order reply and passed to both pay methods.
	 */
	int ctOrderId;
	/**
	 * Whole-number amount of the checked row; it stays 0 until update checks a row in a non-empty
	 * list.
	 */
	int select_amount = 0;
	/**
	 * CT_LIST and CT_ORDER are passed as each Task's parameter, and handleTask compares against
	 * them to tell the replies apart.
	 */
	private final String CT_LIST = "ct_list";
	private final String CT_ORDER = "ct_order";
	
	/**
	 * What-code handled here only when the base handleMessage does not consume it. It is kept
	 * apart from the POPUP_PROGRESS, DISMISS_PROGRESS and POPUP_TOAST codes this class posts.
	 */
	private final int OPEN_CT_SDK = 200;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "recharge_ct"));
		// Runs before any EgameFee.pay or payBySms call, which can only happen after a later order
		// reply.
		EgameFee.init(this, null, C.CTM_GAMEID, C.CTM_CPCODE, C.CTM_SERVICECODE);
		setView();
		setListener();
		
		// POPUP_PROGRESS carries the "sending" text. DISMISS_PROGRESS follows when the task is handled.
		postMessage(POPUP_PROGRESS,this.getString(ResourceUtil.getStringId(this, "sending")));
		getCTListTask();
	}
	/**
	 * 获得列表
	 */
	private void getCTListTask(){
		Task ctListTask = new Task(null, C.CT_LIST_URL, null, CT_LIST, this);
		// The body is the request-parameter string encoded with the platform default charset.
		ctListTask.setPostData(getCTListParams().getBytes());
		// Type 1 is the only request type that handleTask parses.
		publishTask(ctListTask,1);
	}
	/**
	 * 获得列表参数
	 */
	private String getCTListParams(){
		HashMap<String, Object> data = new HashMap<String,Object>();
		
		// The list request sends a fixed gameid of "0", while the order request sends
		// DataManager's game id.
		data.put("gameid", "0");
		return RequestParamUtil.getInstance(this).getRequestParams(data);
	}
	@Override
	public void handleTask(int requestTaskType, Task task, int stateCode) {
		super.handleTask(requestTaskType, task, stateCode);
		switch (requestTaskType) {
		case 1:
			// Only byte-array data is parsed. Other data skips parsing, but DISMISS_PROGRESS is
			// still posted below.
			if(task.getData() instanceof byte[]){
				String result = new String((byte[])task.getData());
				if(((String)task.getParameter()).equals(CT_LIST)){
					parserList(result);
				}
				else if(((String)task.getParameter()).equals(CT_ORDER)){
					parserOrder(result);
				}
			}
			break;

		default:
			break;
		}
		// Posted for every request type, after the parser has already posted its own
		// DISMISS_PROGRESS.
		postMessage(DISMISS_PROGRESS);
	}
	private void parserOrder(String result){
		// A null result skips both the order and the toast, leaving only the dismiss message.
		Result resultObj = DataManager.getInstance().validateResult(result);
		if(resultObj!=null){
			switch (resultObj.getState()) {
			case 0:
				// The value that jsonParse returns for 832 is cast to String and parsed as an int,
				// so a non-numeric value throws NumberFormatException.
				ctOrderId = Integer.parseInt((String) DataManager.getInstance().jsonParse(result, 832));
				// The pay call is not made here. It runs when handleMessage receives OPEN_CT_SDK,
				// using payMode as it is at that moment.
				postMessage(OPEN_CT_SDK);
				break;
			default:
				postMessage(POPUP_TOAST, resultObj.getMessage());
				break;
			}
		}
		postMessage(DISMISS_PROGRESS);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Only messages that the base class does not consume are checked for OPEN_CT_SDK.
		if(!super.handleMessage(msg)){
			switch (msg.what) {
			case OPEN_CT_SDK:
				if("auto".equals(payMode)){
					EgameFeePay();
				}else if("msg".equals(payMode)){
					EgameFeePayBySms();	
				}
				break;

			default:
				break;
			}
		}
		// Returns true whether or not the message matched.
		return true;
	}
	private void parserList(String result){
		Result resultObj = DataManager.getInstance().validateResult(result);
		if(resultObj!=null){
			switch (resultObj.getState()) {
			case 0:
				// The parsed map is expected to hold lists under the keys "auto" and "msg". The
				// cast is unchecked.
				ctList = (Map<String,List<CTMAmount>>) DataManager.getInstance().jsonParse(result, 831);
				autolist = ctList.get("auto");
				msglist = ctList.get("msg");
				break;
			default:
				postMessage(POPUP_TOAST, resultObj.getMessage());
			break;
			}
		}
		postMessage(DISMISS_PROGRESS);
	}
	
	private void setView(){
		customTitle = (CustomTitle) findViewById(ResourceUtil.getId(this, "custom_title"));
		customTitle.setTitleValue("电信爱游戏充值");
		auto_bt = (Button) findViewById(ResourceUtil.getId(this, "auto_bt"));
		msg_bt = (Button) findViewById(ResourceUtil.getId(this, "msg_bt"));
		confirm = (Button) findViewById(ResourceUtil.getId(this, "mode_confirm_bt"));
		// The same selector, built from one default drawable and two selected drawables, is
		// applied to all three action buttons.
		confirm.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				ResourceUtil.getDrawableId(this, "common_button_default"),
				ResourceUtil.getDrawableId(this, "common_button_selected"),
				ResourceUtil.getDrawableId(this, "common_button_selected")));
		
		ll_mode_select= (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_mode_select"));
		ll_amount_select_list = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_amount_select_list"));
		
		lv_amountlist = (ListView) findViewById(ResourceUtil.getId(this, "lv_amountlist"));
		amount_confirm_bt = (Button) findViewById(ResourceUtil.getId(this, "amount_confirm_bt"));
		last_step_bt = (Button) findViewById(ResourceUtil.getId(this, "last_step_bt"));
		
		amount_confirm_bt.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				ResourceUtil.getDrawableId(this, "common_button_default"),
				ResourceUtil.getDrawableId(this, "common_button_selected"),
				ResourceUtil.getDrawableId(this, "common_button_selected")));
		last_step_bt.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				ResourceUtil.getDrawableId(this, "common_button_default"),
				ResourceUtil.getDrawableId(this, "common_button_selected"),
				ResourceUtil.getDrawableId(this, "common_button_selected")));
		
	}
	private void setListener(){
		auto_bt.setOnClickListener(this);
		msg_bt.setOnClickListener(this);
		confirm.setOnClickListener(this);
		amount_confirm_bt.setOnClickListener(this);
		last_step_bt.setOnClickListener(this);
	}
	@Override
	public void onClick(View view){
		// The chosen mode button gets recharge_ct_mode_bg2 and the other gets bg1.
		if(view.getId() == auto_bt.getId()){
			payMode = "auto";
			auto_bt.setBackgroundResource(ResourceUtil.getDrawableId(this, "recharge_ct_mode_bg2"));
			msg_bt.setBackgroundResource(ResourceUtil.getDrawableId(this, "recharge_ct_mode_bg1"));
		}else if(view.getId() == msg_bt.getId()){
			payMode = "msg";
			auto_bt.setBackgroundResource(ResourceUtil.getDrawableId(this, "recharge_ct_mode_bg1"));
			msg_bt.setBackgroundResource(ResourceUtil.getDrawableId(this, "recharge_ct_mode_bg2"));
		}else if(view.getId() == confirm.getId()){
			// Swaps the panels and builds a new adapter for the list that matches the current
			// payMode.
			ll_mode_select.setVisibility(View.GONE);
			ll_amount_select_list.setVisibility(View.VISIBLE);
			if("auto".equals(payMode)){
				showAutoList();
			}else if("msg".equals(payMode)){
				showMsgList();
			}
		}else if(view.getId() == amount_confirm_bt.getId()){
			// The order reply, not this click, triggers the pay call, using the select_amount set
			// by the adapter.
			postMessage(POPUP_PROGRESS,this.getString(ResourceUtil.getStringId(this, "sending")));
			getCTOrderTask();
		}else if(view.getId() == last_step_bt.getId()){
			// Only swaps panels back. payMode and select_amount keep their values.
			ll_mode_select.setVisibility(View.VISIBLE);
			ll_amount_select_list.setVisibility(View.GONE);
		}
	}
	/**
	 * 获得订单号
	 */
	private void getCTOrderTask(){
		Task ctOrderTask = new Task(null, C.CT_ORDER_URL, null, CT_ORDER, this);
		ctOrderTask.setPostData(getCTOrderParams().getBytes());
		publishTask(ctOrderTask,1);
	}
	/**
	 * 获得订单号参数
	 */
	private String getCTOrderParams(){
		HashMap<String, Object> data = new HashMap<String,Object>();
		data.put("gameid", DataManager.getInstance().getGameId());
		//gameextend、gameuserid经Base64编码后传入
		data.put("gameextend", new String(Base64.encode(C.RECHARGE_STR_GAMEEXTEND.getBytes(), Base64.DEFAULT)));
		data.put("gameuserid", new String(Base64.encode(C.RECHARGE_STR_GAMEUSERID.getBytes(), Base64.DEFAULT)));
		data.put("operators", "ctm");
		
		return RequestParamUtil.getInstance(this).getRequestParams(data);
	}
	/**
	 * 执行电信爱游戏自动续费
	 */
	private void  EgameFeePay(){
		EgameFee.pay(ctOrderId, select_amount);
	}
	/**
	 * 电信爱游戏短信续费
	 */
	private void EgameFeePayBySms(){
		 EgameFee.payBySms(ctOrderId, select_amount, true);
	}
	/**
	 * Replaced each time a list is shown. No adapter exists before the first confirm.
	 */
	AmountListAdapter adapter; 
	/**
	 * 显示自动续费列表
	 */
	private void showAutoList(){
		// The adapter wraps autolist itself, so check flags set by update are stored on the shared
		// CTMAmount objects.
		adapter = new AmountListAdapter(autolist);
		lv_amountlist.setAdapter(adapter);
		setListViewHeightBasedOnChildren(lv_amountlist);
		// Preselects the first row and sets select_amount from it. For an empty list, nothing is
		// checked and select_amount keeps its previous value.
		adapter.update(0);
	}
	/**
	 * 显示短信续费列表
	 */
	private void showMsgList(){
		adapter = new AmountListAdapter(msglist);
		lv_amountlist.setAdapter(adapter);
		setListViewHeightBasedOnChildren(lv_amountlist);
		adapter.update(0);
	}
	private class AmountListAdapter extends BaseAdapter{

		List<CTMAmount> amountlist = new ArrayList<CTMAmount>();
		LayoutInflater inflater;
		
		public AmountListAdapter(List<CTMAmount> alist) {
			inflater = LayoutInflater.from(RechargeCTActivity.this);
			amountlist = alist;
		}
		
		/**
		 * Checks only the row at pos and unchecks the others. For amounts "10" and "30", update(1)
		 * checks the second row and sets select_amount to 30. A pos outside the list unchecks
		 * every row and leaves select_amount unchanged.
		 */
		public void update(int pos){
			for(int i=0;i<amountlist.size();i++){
				if(i == pos){
					amountlist.get(i).setCheck(true);
					// getAmount is a string, and a non-numeric value throws here.
					select_amount = Integer.parseInt(amountlist.get(i).getAmount());
				}else{
					amountlist.get(i).setCheck(false);
				}
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return amountlist.size();
		}
		@Override
		public Object getItem(int pos) {
			return amountlist.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			CTMAmount gold = amountlist.get(pos);
			
			GameItemHolder holder;
			// A recycled row reuses the holder stored in its tag instead of looking its views up
			// again.
			if(convertView == null){
				convertView = inflater.inflate(ResourceUtil.getLayoutId(RechargeCTActivity.this, "recharge_cmcc_item"), null);
				holder = new GameItemHolder();
				holder.ll_item = (LinearLayout) convertView.findViewById(ResourceUtil.getId(RechargeCTActivity.this, "ll_item"));
				
				holder.item_gold = (TextView) convertView.findViewById(ResourceUtil.getId(RechargeCTActivity.this, "item_gold"));
				convertView.setTag(holder);
			}else{
				holder = (GameItemHolder) convertView.getTag();
			}
			
			// The label shows the amount and ten times it. For example, "10" gives "10 元  =  100
			// 元宝".
			holder.item_gold.setText(gold.getAmount()+" 元  =  "+String.valueOf(Integer.parseInt(gold.getAmount())*10)+" 元宝");
			if(gold.isCheck()){
				holder.ll_item.setBackgroundResource(ResourceUtil.getDrawableId(RechargeCTActivity.this, "recharge_ct_mode_bg2"));
			}else{
				holder.ll_item.setBackgroundResource(ResourceUtil.getDrawableId(RechargeCTActivity.this, "recharge_ct_mode_bg1"));
			}
			// A new listener is set on every bind, so a recycled row selects its current position,
			// not the one it was first inflated for.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					update(pos);
				}
			});
			return convertView;
		}
	}
	
	
	/**
	 * Caches a row's views in its tag.
	 */
	static class GameItemHolder{
		LinearLayout ll_item;
		TextView item_gold;
	}
}
