/*
 * Runs the account registration screen and its two sign-in paths. Registering posts the email and
 * an MD5 of the password; on success the screen logs in with the same credentials and stores them
 * before showing the server list or broadcasting the login. Quick login checks for a temporary
 * account, stores its session and asks the user whether to bind it now. Every request is published
 * with initiator 1 and tagged with a string that handleTask uses to pick a parser. The parsers
 * post message codes that handleMessage acts on, so each step of a chain starts only after the
 * previous reply.
 */
package net.prisafen.gameplatform.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.GameServerBean;
import net.prisafen.gameplatform.application.data.LoginResult;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge.GWPlatformSelf;
import net.prisafen.gameplatform.bridge.PopupWindowManager;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.CustomEditTextWhite;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.MD5Util;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.SelectorUtil;
import net.prisafen.gameplatform.util.SharedPreferencesHelper;
import net.prisafen.gameplatform.util.StringUtil;
import net.prisafen.gameplatform.util.TimeUtil;

/**
 * Fields email and password hold the last values read by getRegistInfo and are reused by the
 * follow-up login request and by LOGIN_SUCCESS. So they must be filled before any registration
 * request is sent.
 */
public class RegistActivity extends ActivityPattern {
	Button gw_regist;
	Button gw_back;
	Button gw_bt_no_regist_quick_login;
	CustomEditTextWhite gw_account_email;
	CustomEditTextWhite gw_input_pwd;
	String email;
	String password;
	/**
	 * Private message codes handled in handleMessage; they start at 200, presumably to stay apart
	 * from codes such as POPUP_PROGRESS that super.handleMessage consumes first.
	 */
	private final static int REGIST_SUCCESS=200;
	private final static int LOGIN_SUCCESS=201;
	private final static int MSG_TMP_USER_ON=202;
	private final static int MSG_TMP_USER_OFF=203;
	private final static int MSG_TMP_USER_LOGIN=204;
	private final static int MSG_WLAN_AUTOLOGIN=205;
	List<GameServerBean> servers;
	ImageView gw_find_password_select;
	/**
	 * Agreement checkbox state; it starts true, so the agreement counts as accepted until the user
	 * taps the icon.
	 */
	boolean selected=true;
	TextView gw_agreement;
	private PopupWindowManager mPopupWindowManager=PopupWindowManager.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view are looked up by resource name through ResourceUtil, so
		// renaming a resource breaks the lookup at runtime, not at build time.
		setContentView(ResourceUtil.getLayoutId(this, "gw_activity_game_regist"));
		setView();
		setListener();
	}

	private void setView() {
		gw_regist=(Button) findViewById(ResourceUtil.getId(this, "gw_regist"));
		gw_back=(Button) findViewById(ResourceUtil.getId(this, "gw_back"));
		gw_bt_no_regist_quick_login=(Button) findViewById(ResourceUtil.getId(this, "gw_bt_no_regist_quick_login"));

		gw_account_email=(CustomEditTextWhite) findViewById(ResourceUtil.getId(this, "gw_account_email"));
		gw_input_pwd=(CustomEditTextWhite) findViewById(ResourceUtil.getId(this, "gw_input_pwd"));

		// Each button gets a state-list drawable built by SelectorUtil: its own normal image, with
		// the shared common_button_selected image for its other states.
		gw_regist.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this, ResourceUtil.getDrawableId(this, "gw_login_bg_login_blue"), ResourceUtil.getDrawableId(this, "common_button_selected"), ResourceUtil.getDrawableId(this, "common_button_selected")));
		gw_back.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this, ResourceUtil.getDrawableId(this, "gw_login_bg_regist"), ResourceUtil.getDrawableId(this, "common_button_selected"), ResourceUtil.getDrawableId(this, "common_button_selected")));
		gw_bt_no_regist_quick_login.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this, ResourceUtil.getDrawableId(this, "gw_login_bg_qiuck_login_red"), ResourceUtil.getDrawableId(this, "common_button_selected"), ResourceUtil.getDrawableId(this, "common_button_selected")));

		gw_find_password_select=(ImageView) findViewById(ResourceUtil.getId(this, "gw_find_password_select"));
		gw_agreement=(TextView) findViewById(ResourceUtil.getId(this, "gw_agreement"));
		// setFlags replaces the paint's whole flag set, so the agreement text keeps only the
		// underline flag.
		gw_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void setListener() {
		gw_back.setOnClickListener(this);
		gw_regist.setOnClickListener(this);
		gw_bt_no_regist_quick_login.setOnClickListener(this);
		gw_find_password_select.setOnClickListener(this);
		gw_agreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id. Registration reads the fields first, because
		// verifyEmailPWDandNetwork calls trim() on email and password, which are null until
		// getRegistInfo runs.
		if(gw_regist.getId()==v.getId()){
			getRegistInfo();
			if(verifyEmailPWDandNetwork()){
				// The progress popup stays up through registration and the login that follows.
				// Only parserLoginData, or the failure branch of parserRegistData, dismisses it.
				postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this, "platform_login_sending")));
				doRegistTask();
			}
		}else if(gw_back.getId()==v.getId()){
			// Back returns to the account list or the login screen, depending on the indicator
			// PopupWindowManager recorded last.
			if(mPopupWindowManager.getLast_indicator()==9){
				changeStatesTo(MainActivityGroup.ACCOUNTLIST, null, false);
			}else{
				changeStatesTo(MainActivityGroup.LOGIN, null, false);
			}
		}else if(gw_bt_no_regist_quick_login.getId()==v.getId()){
			// Quick login checks only the network, not the agreement checkbox.
			if(InternetUtil.checkNetWorkStatus(this)){
				postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this, "platform_login_sending")));
				doCheckTmpUserTask();
			}else{
				Toast.makeText(this, ResourceUtil.getStringId(this, "network_error"), Toast.LENGTH_SHORT).show();
			}

		}else if(gw_find_password_select.getId()==v.getId()){
			// Toggles both the icon and the selected flag, so the icon always matches the check in
			// verifyEmailPWDandNetwork.
			if(selected){
				gw_find_password_select.setBackgroundResource(ResourceUtil.getDrawableId(this, "gw_agreement_unselected_icon"));
				selected=false;
			}else{
				gw_find_password_select.setBackgroundResource(ResourceUtil.getDrawableId(this, "gw_agreement_selected_icon"));
				selected=true;
			}
		}else if(gw_agreement.getId()==v.getId()){
			Dialog dialog=new AgreementDialog(this, ResourceUtil.getStyleId(this, "MyDialog"));
			dialog.show();
		}
	}
	public void doCheckTmpUserTask(){
		// Tagged "check_tmpuser" so handleTask sends the reply to parserCheckTmpUserTask.
		Task task = new Task(null,C.GET_TMP_USER_URL,null,"check_tmpuser",this);
		task.setPostData(getCheckTmpUserParams().getBytes());
		publishTask(task, 1);
	}
	/**
	 * Sends only the wlan value and game key; RequestParamUtil builds the request body from them.
	 */
	private String getCheckTmpUserParams(){
		HashMap<String, Object> datas = new HashMap<String, Object>();			
		datas.put("wlan", RequestParamUtil.getInstance(this).getWlan());		
		datas.put("gamekey", RequestParamUtil.gamekey);			
		return RequestParamUtil.getInstance(this).getRequestParams(datas);
	}

	@Override
	public void handleTask(int initiator, Task task, int stateCode) {
		super.handleTask(initiator, task, stateCode);
		// Only initiator 1 is handled, and every task here uses it. The tag set in the Task
		// constructor picks the parser. Replies whose data is not a byte array are ignored and get
		// no parser.
		switch(initiator) {
		case 1:
			if(task.getData() instanceof byte[]){
				String json = new String((byte[]) task.getData());
				if(((String)task.getParameter()).equals("regist")){
					parserRegistData(json);
				}else if(((String)task.getParameter()).equals("login")){			
					parserLoginData(json);		
				}else if(((String)task.getParameter()).equals("check_tmpuser")){
					parserCheckTmpUserTask(json);
				}else if (((String) task.getParameter()).equals("tmpuser_login")) {
					parserTmpUserLoginTask(json);
				}else if(((String)task.getParameter()).equals("wlan_autologin")){
					parserWlanAutologinTask(json);
				}
			}
			break;
		}
	}
	private void parserWlanAutologinTask(String json){
		// validateResult may return null; then no branch runs and only the progress popup is
		// dismissed. State 0 means success; any other state shows the server's message as a toast.
		Result result = DataManager.getInstance().validateResult(json);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// Parses the reply into the cached USER bean, then copies its session into
				// RequestParamUtil so later requests carry it. This is the last step of the
				// quick-login chain, so it dismisses the progress popup.
				DataManager.getInstance().jsonParse(json, 829);
				UserBean user=BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
				RequestParamUtil.getInstance(RegistActivity.this).setSession(user.getSession());
				postMessage(MSG_WLAN_AUTOLOGIN);
				break;
			default:
				postMessage(POPUP_TOAST, result.getMessage());
				break;
			}
		}
		postMessage(DISMISS_PROGRESS);
	}

	private void parserCheckTmpUserTask(String json){
		Result result = DataManager.getInstance().validateResult(json);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// Fills the cached USER bean from the reply. It then marks the account temporary
				// and clears its email before the session is copied, so screens reading the bean
				// see no registered account.
				DataManager.getInstance().jsonParse(json, 101);
				// "0" marks a temporary account, "1" a registered one
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setTmpUser("0");
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setEmail("");
				UserBean user=BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
				RequestParamUtil.getInstance(RegistActivity.this).setSession(user.getSession());
				postMessage(MSG_TMP_USER_ON);
				break;
			default:
				postMessage(POPUP_TOAST,result.getMessage());
				break;
			}
		}
		postMessage(DISMISS_PROGRESS);
	}
	
	/**
	 * On success the progress popup is left up, because MSG_TMP_USER_LOGIN starts the
	 * wlan_autologin request and its parser dismisses it. Only the failure branch, or a state-0
	 * reply, ends it here.
	 */
	private void parserTmpUserLoginTask(String json){
		Result result = DataManager.getInstance().validateResult(json);
		if(result!=null){
			switch (result.getState()) {
			case 0:
				DataManager.getInstance().jsonParse(json, 828);
				postMessage(MSG_TMP_USER_LOGIN);
				break;
			default:
				postMessage(POPUP_TOAST,result.getMessage());
				postMessage(DISMISS_PROGRESS);
				break;
			}
		}
	}
	private void parserLoginData(String json) {
		Result result = DataManager.getInstance().validateResult(json);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// The parse result is kept as the server list. The account is marked registered
				// ("1"), and its session is copied into RequestParamUtil before LOGIN_SUCCESS.
				servers=(List<GameServerBean>) DataManager.getInstance().jsonParse(json, 101);
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setTmpUser("1");
				UserBean user=BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
				RequestParamUtil.getInstance(RegistActivity.this).setSession(user.getSession());
				postMessage(LOGIN_SUCCESS);
				break;
			default:
				postMessage(POPUP_TOAST,result.getMessage());
				break;
			}
		}
		postMessage(DISMISS_PROGRESS);
	}

	private void parserRegistData(String json) {
		Result result = DataManager.getInstance().validateResult(json);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// On success the "improve" preference is reset to an empty string, and the popup
				// is left up for the login that REGIST_SUCCESS starts.
				DataManager.getInstance().jsonParse(json, 101);
				UserBean user=BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
				RequestParamUtil.getInstance(RegistActivity.this).setSession(user.getSession());
				SPHelper.putValue(this, "improve", "");
				postMessage(REGIST_SUCCESS);
				break;
			default:
				postMessage(POPUP_TOAST,result.getMessage());
				postMessage(DISMISS_PROGRESS);
				break;
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes the base class handles are skipped. The method always returns true, so the message
		// counts as handled either way.
		if(!super.handleMessage(msg)){
			switch (msg.what) {
			case REGIST_SUCCESS:
				// The platform singleton is flagged before the login request, so code that checks
				// it after login sees a fresh registration.
				GWPlatformSelf.getInstance().setRegistSuccess(true);
				doLoginTask();
				Toast.makeText(this, getStringId("regist_success"), Toast.LENGTH_SHORT).show();
				break;
			case MSG_TMP_USER_ON:
				// The "templogin" preference is set to "1" before the dialog asks whether to bind
				// the temporary account.
				SPHelper.putValue(this, "templogin", "1");
				launchDialog();
				break;
			case MSG_TMP_USER_OFF:
				doTmpUserLoginTask();
				break;
			case MSG_TMP_USER_LOGIN:
				doWlanAutoLoginTask();
				break;
			case MSG_WLAN_AUTOLOGIN:
				// Stores the session, then sets "improve" to "nofisrtimprove" only while it is
				// still empty. So a value written earlier is kept.
				SPHelper.putValue(this, "session", BeanFactory.get(CacheKey.Bean.USER, UserBean.class).getSession());
				if ("".equals(SPHelper.getValue(this, "improve", "")))
				{
					SPHelper.putValue(this, "improve", "nofisrtimprove");
				}
				if(GWGlobalData.isShowServer){
					changeStatesTo(MainActivityGroup.SERVERLIST, null, true);
				}else{
					sendBroadcastForLoginSuccess();
				}
				break;
			case LOGIN_SUCCESS:
				// The entered email and password are stored in the account history and in the
				// private "config" preferences along with the session. The cached user is then
				// marked registered with that email, before the server list or the broadcast.
				DataManager.getInstance().setLoginSign(2);
				saveAccountHistory(email, password);
				UserBean user=BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
				SharedPreferencesHelper.putValue(this, "config", Activity.MODE_PRIVATE, "email", email);
				SharedPreferencesHelper.putValue(this, "config", Activity.MODE_PRIVATE, "password", password);
				SharedPreferencesHelper.putValue(this, "config", Activity.MODE_PRIVATE, "session", user.getSession());
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setTmpUser("1");
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setEmail(email);
				if(GWGlobalData.isShowServer){
					changeStatesTo(MainActivityGroup.SERVERLIST, null, true);
				}else{
					sendBroadcastForLoginSuccess();
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	// Asks the temporary user whether to bind the account now or continue without binding
	private void launchDialog() {
		// Both choices leave this screen: cancel goes on as the temporary user, bind opens the
		// improve-account state. setCancelable(false) is applied to the shown dialog, so it cannot
		// be dismissed without choosing.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getStringId("reminder_text"))
		.setMessage(getStringId("reminder_bind_text"))
		.setNegativeButton(getStringId("newsbox_cancal"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (GWGlobalData.isShowServer) {
							changeStatesTo(MainActivityGroup.SERVERLIST,null, true);
						} else {
							sendBroadcastForLoginSuccess();
						}
					}
				})
				.setPositiveButton(getStringId("bind_text"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeStatesTo(MainActivityGroup.IMPROVEACCOUNT, null, true);
					}
				});
		builder.show().setCancelable(false);
	}
	public void doWlanAutoLoginTask(){
		// Sends the same URL and parameters as doCheckTmpUserTask. Only the "wlan_autologin" tag
		// differs, which sends the reply to a parser with a different parse code.
		Task task = new Task(null,C.GET_TMP_USER_URL,null,"wlan_autologin",this);
		task.setPostData(getWlanAutoLoginParams().getBytes());
		publishTask(task, 1);
	}
	private String getWlanAutoLoginParams(){
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("wlan", RequestParamUtil.getInstance(this).getWlan());
		datas.put("gamekey", RequestParamUtil.gamekey);
		return RequestParamUtil.getInstance(this).getRequestParams(datas);
	}	
	public void doTmpUserLoginTask(){
		Task task = new Task(null,C.TMP_USER_LOGIN_URL,null,"tmpuser_login",this);
		// Passes null to getRequestParams, so the body holds only the parameters RequestParamUtil
		// adds itself.
		task.setPostData(RequestParamUtil.getInstance(this).getRequestParams(null).getBytes());
		publishTask(task, 1);
	}

	private void doLoginTask() {
		Task task = new Task(null,C.USER_LOGIN_URL,null,"login",this);
		task.setPostData(getLoginParams().getBytes());
		publishTask(task, 1);
	}
	private String getLoginParams(){
		HashMap<String, Object> datas = new HashMap<String, Object>();
		// A single timestamp string is used both in the hash and as its own field, so the server
		// can rebuild the hash. For password p and timestamp t, the value sent is MD5(MD5(MD5(p))
		// + t).
		String timestamp = new StringBuilder().append(TimeUtil.getTimeStamp()).toString();
		datas.put("username", email);
		// If hashing throws, the stack trace is printed and the request is sent without a password
		// field.
		try {
			datas.put("password", MD5Util.encode(new StringBuilder().append(MD5Util.encode(MD5Util.encode(password))).append(timestamp).toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		datas.put("timestamp", timestamp);
		return RequestParamUtil.getInstance(this).getRequestParams(datas);
	}
	private void sendBroadcastForLoginSuccess(){
		UserBean user=BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
		// The LoginResult carries result 0, the user id taken from getRoleaccount and the session.
		// The activity closes right after sending it.
		Intent it = new Intent("net.prisafen.gameplatform.broadcast.login");
		LoginResult lre = new LoginResult();
		lre.setResult(0);
		lre.setUserId(user.getRoleaccount());
		lre.setSessionId(user.getSession());
		it.putExtra("LoginResult", lre);
		sendBroadcast(it);
		closeActivity();
	}

	private void doRegistTask() {
		Task task = new Task(null,C.USER_REG_URL,null,"regist",this);
		task.setPostData(getRegistParams().getBytes());
		publishTask(task, 1);
	}
	private String getRegistParams(){
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("mail", email);
		// Registration sends a single MD5 of the password. Login instead sends a triple hash that
		// includes a timestamp.
		datas.put("password", MD5Util.encode(password));
		datas.put("platform", "MINIGAME");
		return RequestParamUtil.getInstance(this).getRequestParams(datas);
	}
	private void getRegistInfo() {
		email=gw_account_email.getText().toString();
		password=gw_input_pwd.getText().toString();
	}

	private boolean verifyEmailPWDandNetwork(){
		// Checks run in order and stop at the first failure with its own toast: agreement, empty
		// email, email format, empty password, password format, then network. Fields holding only
		// spaces count as empty.
		if(!selected){
			Toast.makeText(this, ResourceUtil.getStringId(this, "user_agreement_error"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if("".equals(email.trim())){
			Toast.makeText(this, ResourceUtil.getStringId(this, "mail_not_null"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!StringUtil.checkEmail(email)){
			Toast.makeText(this, ResourceUtil.getStringId(this, "email_format_error"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if("".equals(password.trim())){
			Toast.makeText(this, ResourceUtil.getStringId(this, "password_not_null"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!StringUtil.checkPassword(password)){
			Toast.makeText(this, ResourceUtil.getStringId(this, "password_format_error"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!InternetUtil.checkNetWorkStatus(this)){
			Toast.makeText(this, ResourceUtil.getStringId(this, "network_error"), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
    @Override  
    public void onBackPressed() {  
        
    }

	/**
	 * An inner class holding the context it was built with, which it uses to look up its layout
	 * and views.
	 */
	public class AgreementDialog extends Dialog {
		
		Context context;

		public AgreementDialog(Context context) {
			super(context);
			this.context = context;
		}

		public AgreementDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(ResourceUtil.getLayoutId(context, "gw_agreement_dialog"));
			WebView gw_third_webview = (WebView) findViewById(ResourceUtil.getId(context, "gw_third_webview"));
			Button close=(Button) findViewById(ResourceUtil.getId(context, "close"));
			close.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	AgreementDialog.this.dismiss();
	            }
	        });
			// JavaScript is on and the cache is used before the network. The page is a bundled
			// asset, chosen as the Chinese version only when StringUtil.getLanguage() returns
			// exactly "zh_cn", and English otherwise.
			WebSettings settings=gw_third_webview.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(false);
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			if("zh_cn".equals(StringUtil.getLanguage())){
				gw_third_webview.loadUrl("file:///android_asset/agreement_cn.html");
			}else{
				gw_third_webview.loadUrl("file:///android_asset/agreement_en.html");
			}
		}
	}
}
