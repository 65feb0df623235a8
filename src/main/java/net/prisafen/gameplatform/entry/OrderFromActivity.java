/*
 * Runs a card-recharge order form. onCreate reads the chosen payment mode and channel from the
 * intent and the shared C.ORDER_BUNDLE, builds the form, shows a progress dialog and posts an
 * ORDER_FROM request. Each reply comes back through handleTask, which routes it by its task tag to
 * a parser; the parsers post message codes that handleMessage turns into UI updates or screen
 * changes. The order of calls is ORDER_FROM, which fills the captcha and face-value grid, then
 * ORDER_NEXT when Next passes validation, then either a jump to the third-party screen or an
 * ORDER_THIRD request whose success opens the payment result. The click listener, the adapter and
 * the validation share the fields orderFrom, faceMoney, selectedPosition and isFirst.
 */
package net.prisafen.gameplatform.entry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.OrderBean;
import net.prisafen.gameplatform.application.data.OrderFromBean;
import net.prisafen.gameplatform.application.data.PaymentBean;
import net.prisafen.gameplatform.application.data.RechargeAmountBean;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.AsyncLoadImageView;
import net.prisafen.gameplatform.entry.view.AutoResizeGridView;
import net.prisafen.gameplatform.entry.view.CustomDropDownView;
import net.prisafen.gameplatform.entry.view.CustomEditText;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.InternetUtil;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SelectorUtil;
import net.prisafen.gameplatform.util.SharedPreferencesHelper;
import net.prisafen.gameplatform.util.StringUtil;
import net.prisafen.gameplatform.util.TimeUtil;

@SuppressLint("NewApi")
public class OrderFromActivity extends ActivityPattern {
	
	private Button back;
	/**
	 * Tags passed as the Task parameter; handleTask compares the reply's tag with these to choose
	 * the parser.
	 */
	private static final String ORDER_FROM="order_from";
	private static final String ORDER_NEXT="order_next";
	private static final String ORDER_THIRD="order_third";
	/**
	 * Codes for handleMessage. They run only when super.handleMessage declines a message, so they
	 * sit apart from the base class codes POPUP_PROGRESS, DISMISS_PROGRESS and POPUP_TOAST.
	 */
	private static final int SHOW_ORDER_FROM=200;
	private static final int SHOW_ORDER_NEXT=201;
	private static final int ORDER_SUBMIT_COMPLETE=202;
	private static final int JUMP_TO_ORDERTHIRD=203;
	private static final int UPDATE_TOTAL_MONEY=204;
	LinearLayout ll_recharge_card,ll_card_num,ll_card_pwd,ll_fill_in_money,ll_webview
	,country_title,country_content,server_title,server_content,gw_ll_control_tv_money,
	ll_value_user,gw_ll_rechage_moneySelect;
	CustomEditText card_num,card_pwd,et_fill_in,user_email,et_verification_code;
	WebView verification_webview;
	CustomDropDownView country_select_view,server_select_view,money_select_view;
	RadioButton rb_country_select,rb_server_select,rb_money_select,rb_fill_in_money;
	AutoResizeGridView gw_gv_face_money;
	Button next;
	String html;
	OrderFromBean orderFrom;
	/** 与渠道有关的参数在模型中的位置 **/
	int channelNum,modeNum;
	TextView gw_tv_total_money;
	/**
	 * Trimmed status of the parsed form; a non-numeric status throws inside parserOrderFrom, and
	 * the form is then never shown.
	 */
	int state;
	/**
	 * Read from the bundle's "third_web". When true, the card and amount rows are hidden,
	 * validation skips the card checks, and a successful ORDER_NEXT opens ORDERTHIRD instead of
	 * sending ORDER_THIRD.
	 */
	boolean isThird;
	FaceMoneyAdapter faceMoneyAdapter;
	private String gw_cardNum_empty_notice;
	private String gw_cardPwd_empty_notice;
	private String gw_faceMoney_less_rechargeMoney;
	private String gw_cardNum_chinese_notice;
    private PaymentBean payment;
    private CustomTitle customTitle; 
    
    private InputMethodManager imm;
    
    /**
     * payMoney is the amount as text and falls back to "0" when empty; yuan is the currency label
     * appended wherever an amount is displayed.
     */
    String payMoney,yuan;
    /** 默认面额 **/
    int faceMoney;
    /**
     * Trimmed channel code from the bundle; isShowSelectMoney tests it to decide whether the
     * face-value grid is used.
     */
    String code="";
    /**
     * -1 means no grid item has been clicked yet. isFirst stays true until the first click, and
     * while it does the adapter preselects the amount 100.
     */
    int selectedPosition=-1;
    boolean isFirst=true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "order_from"));
		gw_cardNum_empty_notice = getText(ResourceUtil.getStringId(this, "gw_cardNum_empty_notice")).toString();
		gw_cardPwd_empty_notice = getText(ResourceUtil.getStringId(this, "gw_cardPwd_empty_notice")).toString();
		gw_faceMoney_less_rechargeMoney = getText(ResourceUtil.getStringId(this, "gw_faceMoney_less_rechargeMoney")).toString();
		gw_cardNum_chinese_notice = getText(ResourceUtil.getStringId(this, "gw_cardNum_chinese_notice")).toString();

		imm=  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		payment = BeanFactory.get(CacheKey.Bean.PAYMENT, PaymentBean.class);
		// If modeNum fails to parse after channelNum succeeded, the exception is swallowed, so
		// channelNum keeps its parsed value and modeNum stays 0.
		try{
			if(getIntent().getStringExtra("channelNum")!=null){
				channelNum=Integer.parseInt(getIntent().getStringExtra("channelNum"));
				modeNum=Integer.parseInt(getIntent().getStringExtra("modeNum"));
			}
		}catch(Exception e){
			
		}
		
		// payMoney comes from the bundle only in this mode; otherwise the check below sets it to
		// "0".
		if(GWGlobalData.danaoNew){
			payMoney = C.ORDER_BUNDLE.getString("confirm_payMoney");
		}
		
		if(TextUtils.isEmpty(payMoney)){
			payMoney="0";
		}
	
		yuan=getText(ResourceUtil.getStringId(OrderFromActivity.this, "money")).toString();
		isThird = C.ORDER_BUNDLE.getBoolean("third_web",false);
		code=C.ORDER_BUNDLE.getString("channel_code")==null?"":C.ORDER_BUNDLE.getString("channel_code").trim();
		// isThird and code must be set before setView because it reads them. setListener must come
		// after setView because it attaches to the views setView looks up.
		setView();
		setListener();
		postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(
				OrderFromActivity.this, "sending")));
		// The progress dialog posted above is dismissed in handleTask when this reply arrives.
		getOrderFromTask();
	}
	
	private void getOrderFromTask() {
		// Initiator 1 sends the reply to case 1 of handleTask, where the ORDER_FROM tag selects
		// parserOrderFrom.
		Task task = new Task(null, C.ORDER_FROM_URL, null, ORDER_FROM, this);
		task.setPostData(getOrderFromParams().getBytes());
		publishTask(task, 1);
	}
	

	/**
	 * Sends the ids of the selected mode and channel, looked up by modeNum and channelNum in the
	 * cached PaymentBean.
	 */
	private String getOrderFromParams(){
		HashMap params = new HashMap();
		params.put("payid", payment.getPaymentModes().get(modeNum).getId());
		params.put("channelid", payment.getPaymentModes().get(modeNum).getChannels().get(channelNum).getId());
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	@Override
	public void handleTask(int initiator, Task task, int stateCode) {
		super.handleTask(initiator, task, stateCode);
		// Posted for every reply, matching the POPUP_PROGRESS "sending" message made before each
		// request, and before the parsers so that a request they chain keeps its own waiting
		// dialog. Replies whose data is not a byte array are ignored.
		postMessage(DISMISS_PROGRESS);
		switch (initiator) {
		case 1:
			if (task.getData() instanceof byte[]) {
				String result = new String((byte[]) task.getData());
				if (((String) task.getParameter()).equals(ORDER_FROM)) {
					parserOrderFrom(result);
				} else if (((String) task.getParameter()).equals(ORDER_NEXT)) {
					parserOrderNext(result);
				}else if (((String) task.getParameter()).equals(ORDER_THIRD)) {
					parserOrderThird(result);
				}
			}
			break;
		}
	}

	private void parserOrderThird(String result) {
		// A null result shows nothing. State 0 means success; any other state shows the server's
		// message as a toast.
		Result curResult = DataManager.getInstance().validateResult(result);
		if(curResult!=null){
			switch (curResult.getState()) {
			case 0:
				postMessage(ORDER_SUBMIT_COMPLETE);
				break;
			default:
				postMessage(POPUP_TOAST, curResult.getMessage());
			break;
			}
		}
		
	}

	private void parserOrderNext(String result) {
		postMessage(DISMISS_PROGRESS);
		Result curResult = DataManager.getInstance().validateResult(result);
		if(curResult!=null){
			switch (curResult.getState()) {
			case 0:
				// The return value of jsonParse is not kept here. getOrderThirdParams later reads
				// the order number from the ORDER bean in BeanFactory.
				DataManager.getInstance().jsonParse(result, 822);
				if(isThird){
					postMessage(JUMP_TO_ORDERTHIRD);
				}else{
					// The chained request gets its own waiting dialog, which handleTask dismisses
					// when the ORDER_THIRD reply arrives.
					postMessage(POPUP_PROGRESS,getString(ResourceUtil.getStringId(OrderFromActivity.this, "sending")));
					getOrderThirdTask();
				}
				break;
			default:
				postMessage(POPUP_TOAST, curResult.getMessage());
			break;
			}
		}
		
	}

	private void parserOrderFrom(String result){
		Result curResult = DataManager.getInstance().validateResult(result);
		if(curResult!=null){
			switch (curResult.getState()) {
			case 0:
				try {
					// Any exception from the cast or the status parse is swallowed, and
					// SHOW_ORDER_FROM is then not posted, so no captcha or face-value grid
					// appears.
					orderFrom = (OrderFromBean) DataManager.getInstance().jsonParse(result, 821);
					state=Integer.parseInt(orderFrom.getStatus().trim());
					postMessage(SHOW_ORDER_FROM);
				} catch (Exception e) {
				
				}
				break;
			default:
				postMessage(POPUP_TOAST, curResult.getMessage());
			break;
			}
		}
		postMessage(DISMISS_PROGRESS);
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The base class handles its own codes first. This method returns true for every message,
		// whether or not it was handled.
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			case SHOW_ORDER_FROM:
				// The page holds only the captcha image, with a zero body margin. The URL is
				// HTML-escaped so quotes in it cannot break the src attribute, and String.valueOf
				// turns a null URL into "null". html is kept so that a tap can reload it.
				html = "<html><head><style type=\"text/css\"><!--body {margin: 0px;}--></style></head><body><img src=\""+ TextUtils.htmlEncode(String.valueOf(orderFrom.getCaptchaurl())) +"\" /></body></html>";
				verification_webview.loadData(html, "text/html", "utf-8");
				if(isShowSelectMoney()){
					// The adapter is built once from the first reply's amounts. A later
					// SHOW_ORDER_FROM only refreshes that same list; it does not take the new
					// getAmounts().
					if(faceMoneyAdapter==null){
						faceMoneyAdapter = new FaceMoneyAdapter(orderFrom.getAmounts());
						gw_gv_face_money.setAdapter(faceMoneyAdapter);
						// With a transparent selector, only the backgrounds set in getView mark
						// the chosen item.
						gw_gv_face_money.setSelector(new ColorDrawable(Color.TRANSPARENT));
					}else{
						faceMoneyAdapter.notifyDataSetChanged();
					}
				}
				
				break;		
			case SHOW_ORDER_NEXT:
				 Map confirmParams=new HashMap<String, String>();
				 // The confirm screen receives the code of the selected payment mode.
				 confirmParams.put("modeid",payment.getPaymentModes().get(modeNum).getCode());

				 changeStatesTo(MainActivityGroup.ORDERCONFIRM, confirmParams, true);
				break;		
				
			case ORDER_SUBMIT_COMPLETE:
				postMessage(DISMISS_PROGRESS);
				Map resultParams=new HashMap<String, String>();
				// The result screen is opened with the order number held in the cached ORDER bean.
				resultParams.put("orderid",BeanFactory.get(CacheKey.Bean.ORDER, OrderBean.class).getOrder_number());
				changeStatesTo(MainActivityGroup.PAYMENTRESULT, resultParams, true);
				break;	
			case JUMP_TO_ORDERTHIRD:
				changeStatesTo(MainActivityGroup.ORDERTHIRD, null, true);
				break;
			case UPDATE_TOTAL_MONEY:
				// msg.obj is the amount string posted by FaceMoneyAdapter.getView.
				gw_tv_total_money.setText((String)msg.obj);
				break;
			}
		}	
		return true;
	}
	
	/**
	 * Looks up every view and sets visibility from isThird, isShowSelectMoney and danaoNew. It
	 * also seeds the total with payMoney.
	 */
	private void setView() {
		customTitle = (CustomTitle) findViewById(ResourceUtil.getId(
				OrderFromActivity.this, "custom_title"));
		if (!isThird) {
			customTitle
					.setTitleValue(ResourceUtil.getStringId(OrderFromActivity.this, "order_form"));
		} else {
			customTitle
					.setTitleValue(ResourceUtil.getStringId(OrderFromActivity.this, "order_confirm"));
		}
		customTitle.showLeftButton();
		back = customTitle.getLeft_btn();
		back.setBackgroundDrawable(SelectorUtil	.getSelectorDrawable(this,
				ResourceUtil.getDrawableId(this, "back"),
				ResourceUtil.getDrawableId(this, "back"),
				ResourceUtil.getDrawableId(this, "back")));
		AsyncLoadImageView game_icon = (AsyncLoadImageView) findViewById(ResourceUtil.getId(OrderFromActivity.this, "game_icon"));
		game_icon.setImage(payment.getGameIcon(), null, null);
		TextView game_name = (TextView) findViewById(ResourceUtil.getId(OrderFromActivity.this, "game_name"));
		game_name.setText(payment.getGameName());
		TextView game_user = (TextView) findViewById(ResourceUtil.getId(OrderFromActivity.this, "game_user"));
		game_user.setText(payment.getEmail());
		card_num=(CustomEditText)findViewById(ResourceUtil.getId(OrderFromActivity.this, "card_num"));
		card_pwd=(CustomEditText)findViewById(ResourceUtil.getId(OrderFromActivity.this, "card_pwd"));
		et_verification_code=(CustomEditText)findViewById(ResourceUtil.getId(OrderFromActivity.this,"et_verification_code"));
		et_verification_code.getInput().setInputType(InputType.TYPE_CLASS_NUMBER);
		ll_recharge_card=(LinearLayout) findViewById(ResourceUtil.getId(OrderFromActivity.this, "ll_recharge_card"));
		ll_card_num=(LinearLayout) findViewById(ResourceUtil.getId(OrderFromActivity.this,"ll_card_num"));
		ll_card_pwd=(LinearLayout) findViewById(ResourceUtil.getId(OrderFromActivity.this,"ll_card_pwd"));
		gw_ll_control_tv_money=(LinearLayout) findViewById(ResourceUtil.getId(OrderFromActivity.this,"gw_ll_control_tv_money"));
		LinearLayout gw_ll_recharge_face_money=(LinearLayout) findViewById(ResourceUtil.getId(OrderFromActivity.this,"gw_ll_recharge_face_money"));
		// With isThird true, the card and amount rows are hidden. With isThird false and code
		// "szx", all of them show. With isThird false and any code not in isShowSelectMoney, the
		// card rows show but the block below hides the amount rows.
		if (isThird) {
			gw_ll_control_tv_money.setVisibility(View.GONE);
			gw_ll_recharge_face_money.setVisibility(View.GONE);
			ll_recharge_card.setVisibility(View.GONE);
			ll_card_num.setVisibility(View.GONE);
			ll_card_pwd.setVisibility(View.GONE);
		} else {
			gw_ll_control_tv_money.setVisibility(View.VISIBLE);
			gw_ll_recharge_face_money.setVisibility(View.VISIBLE);
			ll_recharge_card.setVisibility(View.VISIBLE);
			ll_card_num.setVisibility(View.VISIBLE);
			ll_card_pwd.setVisibility(View.VISIBLE);
		}
		
		if (!isThird && !isShowSelectMoney()) {
			gw_ll_control_tv_money.setVisibility(View.GONE);
			gw_ll_recharge_face_money.setVisibility(View.GONE);
		}
		
		ll_webview=(LinearLayout) findViewById(ResourceUtil.getId(OrderFromActivity.this, "ll_webview"));

		gw_tv_total_money =(TextView)findViewById(ResourceUtil.getId(OrderFromActivity.this,"total_money"));
		// This text is also sent as "amount" in getSendParams. It stays at payMoney until the
		// adapter posts a selected face value.
		gw_tv_total_money.setText(payMoney);

		next = (Button) findViewById(ResourceUtil.getId(OrderFromActivity.this, "next"));
		next.setBackgroundDrawable(SelectorUtil	.getSelectorDrawable(this,
				ResourceUtil.getDrawableId(this, "common_red_button"),
				ResourceUtil.getDrawableId(this, "common_button_selected"),
				ResourceUtil.getDrawableId(this, "common_button_selected")));
		verification_webview=(WebView)findViewById(ResourceUtil.getId(OrderFromActivity.this, "verification_webview"));
		verification_webview.getSettings().setJavaScriptEnabled(true); 
		// No caching, so reloading the same html fetches the captcha image again instead of
		// reusing a stored copy.
		verification_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		gw_gv_face_money = (AutoResizeGridView) findViewById(ResourceUtil.getId(OrderFromActivity.this, "gw_gv_face_money"));
		ll_value_user = (LinearLayout) findViewById(ResourceUtil.getId(OrderFromActivity.this,"ll_value_user"));
		ll_value_user.setVisibility(View.GONE);
		
		if(GWGlobalData.danaoNew){
			LinearLayout gw_ll_recharge_title = (LinearLayout)findViewById(ResourceUtil.getId(OrderFromActivity.this,"gw_ll_recharge_title"));
			gw_ll_recharge_title.setVisibility(View.GONE);
			
			LinearLayout gw_ll_new_charge_info = (LinearLayout)findViewById(ResourceUtil.getId(OrderFromActivity.this,"gw_ll_new_charge_info"));
			gw_ll_new_charge_info.setVisibility(View.GONE);
			findViewById(ResourceUtil.getId(OrderFromActivity.this,"gwid_separate_line")).setVisibility(View.GONE);
			
			LinearLayout gw_ll_pay_money2=(LinearLayout)findViewById(ResourceUtil.getId(OrderFromActivity.this,"gw_ll_pay_money2"));
			// The second pay-money row is shown only when there is no face-value grid to show the
			// amount.
			if(isShowSelectMoney()){
				gw_ll_pay_money2.setVisibility(View.GONE);
			}else{
				gw_ll_pay_money2.setVisibility(View.VISIBLE);
			}
			TextView gw_tv_pay_money_content2=(TextView)findViewById(ResourceUtil.getId(OrderFromActivity.this,"gw_tv_pay_money_content2"));
			gw_tv_pay_money_content2.setText(""+payMoney+" "+yuan);
			
			
			TextView gw_tv_game_server_content=(TextView)findViewById(ResourceUtil.getId(OrderFromActivity.this,"gw_tv_game_server_content"));
			String gameServer = C.ORDER_BUNDLE.getString("gameServerName");
			if(gameServer == null){
				gameServer = "";
			}
			gw_tv_game_server_content.setText(gameServer);
		}
		
		
	}
	
	/**
	 * The activity itself handles clicks on back, the captcha area and Next. Grid taps use the
	 * separate listener below.
	 */
	private void setListener() {
		back.setOnClickListener(this);
		ll_webview.setOnClickListener(this);
		verification_webview.setOnClickListener(this);
		next.setOnClickListener(this);
		
		gw_gv_face_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing isFirst stops the adapter from forcing 100. The redraw triggered by
				// notifyDataSetInvalidated runs getView, which highlights this position and posts
				// its amount as the total. A non-numeric amount leaves faceMoney unchanged.
				isFirst=false;
				selectedPosition=position;
				faceMoneyAdapter.notifyDataSetInvalidated();
				RechargeAmountBean amount = (RechargeAmountBean) faceMoneyAdapter.getItem(position);
				try{
					faceMoney=Integer.parseInt(amount.getAmount().trim());
				}catch(Exception e){
					
				}
				
			}
		});
	
	}

	/**
	 * Runs the checks in order, and the first failure shows a message and returns false. With
	 * isThird true, only the network check runs. In the amount check, payMoney "50" with faceMoney
	 * 100 passes, while "200" fails; with faceMoney 0 (nothing selected), any payMoney above 0
	 * fails, and a non-numeric payMoney passes because the exception is swallowed.
	 */
	private boolean checkCardAndPasswordAndMoney(){
		
		if(!isThird){
			if (TextUtils.isEmpty(card_num.getText().trim())) {
				Toast.makeText(OrderFromActivity.this,
						gw_cardNum_empty_notice, Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(card_pwd.getText())) {
				Toast.makeText(OrderFromActivity.this,
						gw_cardPwd_empty_notice, Toast.LENGTH_SHORT).show();
				return false;
			}else if(TextUtils.isEmpty(et_verification_code.getText())){
				showMsg(getStringId("not_null_verify_code"));
				return false;
			}else if (StringUtil.checkChinese(card_num.getText().trim())
					|| StringUtil.checkChinese(card_pwd.getText().trim())) {
				Toast.makeText(OrderFromActivity.this,
						gw_cardNum_chinese_notice, Toast.LENGTH_SHORT).show();
				return false;
			}else if(!StringUtil.checkNumberAndLetter(card_num.getText())){
				showMsg(getStringId("card_only_number_or_letter"));
				return false;
			}else if(!StringUtil.checkNumberAndLetter(card_pwd.getText())){
				showMsg(getStringId("pwd_only_number_or_letter"));
				return false;
			}else if(isShowSelectMoney()){
				try {
					if(Integer.parseInt(payMoney.trim())>faceMoney){
						Toast.makeText(OrderFromActivity.this,
								gw_faceMoney_less_rechargeMoney, Toast.LENGTH_SHORT).show();
						return false;
						
					}
				
				} catch (Exception e) {
				}
				
				
			}
		
		}
		// The network check applies in both modes, after the card checks.
		if (!InternetUtil.checkNetWorkStatus(OrderFromActivity.this)) {
			Toast.makeText(
					OrderFromActivity.this,
					ResourceUtil.getStringId(OrderFromActivity.this,
							"network_error"), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Views are told apart by id. Tapping either the captcha container or the web view reloads
		// the stored html, but only when a network is present.
		if (v.getId() == back.getId()) {
			super.back();
		}else if(v.getId() == ll_webview.getId()){
			if (!InternetUtil.checkNetWorkStatus(OrderFromActivity.this)) {
				Toast.makeText(OrderFromActivity.this,
						getStringId("network_error"), Toast.LENGTH_SHORT).show();
			}else{
				// html stays null until the first SHOW_ORDER_FROM, so earlier taps do nothing.
				if(html!=null && !html.equals("")){
					verification_webview.loadData(html, "text/html", "utf-8");
					verification_webview.invalidate();
				}
			}
		}else if(v.getId()==verification_webview.getId()){
			if (!InternetUtil.checkNetWorkStatus(OrderFromActivity.this)) {
				Toast.makeText(OrderFromActivity.this,
						getStringId("network_error"), Toast.LENGTH_SHORT).show();
			}else{
				if(!TextUtils.isEmpty(html)){
					verification_webview.loadData(html, "text/html", "utf-8");
					verification_webview.invalidate();
				}
			}
		}else if(v.getId()==next.getId()){
			// The keyboard is hidden before validation so that its toasts are not covered.
			if (imm.isActive() && getCurrentFocus() != null){   
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),   
				InputMethodManager.HIDE_NOT_ALWAYS);   
			}  
			
			// orderFrom is null until the form reply has been parsed, so Next does nothing before
			// then.
			if(orderFrom != null && checkCardAndPasswordAndMoney()){
				orderNext();
			}
		}
		
	}
	
	private void orderNext(){
		postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(
				OrderFromActivity.this, "sending")));
		sendOrderTask();
	}

	private void sendOrderTask() {
		Task task = new Task(null, C.SEND_ORDER_URL, null, ORDER_NEXT, this);
		task.setPostData(getSendParams().getBytes());
		publishTask(task, 1);
	}
	
	/**
	 * The amount is the displayed total, which is either the selected face value or payMoney.
	 * "mobile" is sent empty and "country" is fixed to "CN". "mail" is added only when the bundle
	 * has an email, and "serverid" is read from the "config" preferences.
	 */
	private String getSendParams(){
		HashMap params = new HashMap();
		params.put("payid", orderFrom.getPayid());
		params.put("channelid", orderFrom.getChannelid());
		params.put("captcha", et_verification_code.getText());
		params.put("amount", gw_tv_total_money.getText().toString().trim());
		params.put("gameid", orderFrom.getGameid());
		params.put("mobile", "");
		params.put("timestamp", TimeUtil.getTimeStamp()+"");
		String email = C.ORDER_BUNDLE.getString("email");
		if(email != null){
			params.put("mail", email);
		}
		params.put("serverid", SharedPreferencesHelper.getValue(this, "config", Context.MODE_PRIVATE, "server_id"));
		params.put("cardno", card_num.getText());
		params.put("cardkey", card_pwd.getText());
		params.put("country", "CN");
		params.put("gameuserid", C.RECHARGE_STR_GAMEUSERID);
		params.put("gameextend", C.RECHARGE_STR_GAMEEXTEND);
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	private void getOrderThirdTask() {
		Task task = new Task(null, C.ORDER_THIRD_URL, null, ORDER_THIRD, this);
		task.setPostData(getOrderThirdParams().getBytes());
		publishTask(task, 1);
	}
	
	/**
	 * Needs the ORDER bean that was present after a successful ORDER_NEXT; BeanFactory.get is
	 * dereferenced directly.
	 */
	private String getOrderThirdParams(){
		HashMap params = new HashMap();
		params.put("orderid",BeanFactory.get(CacheKey.Bean.ORDER, OrderBean.class).getOrder_number());
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws the captcha view when the screen returns to the foreground.
		verification_webview.invalidate();
	}
	
	/**
	 * Case-sensitive match of the trimmed channel code. Only these six codes use the face-value
	 * grid and the amount check.
	 */
	private boolean isShowSelectMoney(){
		return "unicom".equals(code)||"telecom".equals(code)||"szx".equals(code)
		||"qqcard".equals(code)||"sndacard".equals(code)||"junnet".equals(code);
	}
	/**
	 * Renders the amounts passed at construction. getItemId returns 0 for every position.
	 */
	private class FaceMoneyAdapter extends BaseAdapter {
		List<RechargeAmountBean> amounts;
		
		public FaceMoneyAdapter(List<RechargeAmountBean> amounts) {
			super();
			this.amounts = amounts;
		}

		@Override
		public int getCount() {
			return amounts.size();
		}

		@Override
		public Object getItem(int position) {
			return amounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view keeps its ViewHolder in its tag, so the inflation and lookup happen
			// only for new views.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						ResourceUtil.getLayoutId(getApplicationContext(), "item_recharge_face_money"), null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.tv_face_money=(TextView) convertView.findViewById(ResourceUtil
						.getId(getApplicationContext(), "gw_tv_face_money"));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TextView tv=holder.tv_face_money;
			String money=amounts.get(position).getAmount().trim();
			tv.setText(money+" "+yuan);
			try{
				// While isFirst is true, every item whose amount is 100 is highlighted, sets
				// faceMoney to 100 and posts itself as the total. After a click, only the item at
				// selectedPosition does. Each redraw of a highlighted item posts the total again.
				// A non-numeric amount throws before its background is set, so it keeps whatever
				// background the recycled view had.
				if(isFirst&&Integer.parseInt(money)==100){
					faceMoney=100;
					tv.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(), "gw_bg_blue_facemoney"));
					postMessage(UPDATE_TOTAL_MONEY, money);
				}else{
					if(position==selectedPosition){
						tv.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(), "gw_bg_blue_facemoney"));
						postMessage(UPDATE_TOTAL_MONEY, money);
					}else{
						tv.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(), "gw_bg_gray_facemoney"));
					}
				}
			}catch(Exception e){
				
			}
		
			
			return convertView;
		}

	}
	
	private static class ViewHolder {
		TextView tv_face_money;
	}
	
	/**
	 * Keeps, in order, the amounts greater than or equal to money. For example,
	 * ["50","100","x","200"] with money 60 gives ["100"], because parsing "x" throws and ends the
	 * loop with what was collected so far. A null list gives an empty result.
	 */
	private static List<RechargeAmountBean> filterSmaller(List<RechargeAmountBean> amounts,int money){
		List<RechargeAmountBean> filterAmounts=new ArrayList<RechargeAmountBean>();
		int amount;
		try{
			int size=amounts.size();
			for(int i=0;i<size;i++){
				RechargeAmountBean amountBean=amounts.get(i);
				amount=Integer.parseInt(amountBean.getAmount().trim());
				if(amount>=money){
					filterAmounts.add(amountBean);
				}
			}
		}catch(Exception e){

		}
		return filterAmounts;
	}
}
