/*
 * Runs the account login screen: it reads the email and password fields, validates them, and posts
 * a login request, or it runs a quick login for a temporary user. Each request is published as a
 * Task with initiator 1 and a string tag, and handleTask uses that tag to choose which parser gets
 * the response bytes. Each parser validates the response, stores the parsed user through
 * DataManager and BeanFactory, copies the session into RequestParamUtil, then posts a private
 * message. handleMessage acts on that message: it writes preferences, then either opens the server
 * list or broadcasts the login result and closes. A successful tmpuser_login response leads to a
 * further wlan_autologin request before the screen finishes.
 */
package net.prisafen.gameplatform.entry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
import net.prisafen.gameplatform.util.SharedPreferencesHelper;
import net.prisafen.gameplatform.util.SelectorUtil;
import net.prisafen.gameplatform.util.StringUtil;
import net.prisafen.gameplatform.util.TimeUtil;

/**
 * 登录界面
 */
public class LoginActivity extends ActivityPattern {
	
	/**
	 * Private message codes. The response parsers post them and handleMessage handles whichever
	 * ones the superclass does not consume.
	 */
	private static final int LOGIN_SUCCESS = 200;	
	
	private static final int MSG_TMP_USER_ON = 201;
	
	private static final int MSG_TMP_USER_OFF = 202;
	
	private static final int MSG_TMP_USER_LOGIN = 203;
	
	private static final int MSG_WLAN_AUTOLOGIN = 204;
	
	/** 注册按钮 */
	Button gw_regist;
	/** 登录按钮 */
	Button gw_login;
	/** 免注册快捷登录按钮 */
	Button gw_bt_no_regist_quick_login;
	/** 找回密码 */
	TextView gw_find_password;
	
	/** 邮箱账号输入框 */
	CustomEditTextWhite gw_account_email;
	/** 用户输入的邮箱账号 */
	String email;
	
	/** 账号密码输入框 */
	CustomEditTextWhite gw_input_pwd;
	/**
	 * Raw password text filled by getLoginInfo. It is hashed only when the request parameters are
	 * built, and the LOGIN_SUCCESS branch saves it as typed.
	 */
	String password;
	/** 用户输入的账号 */
	String account;
	/**服务器列表*/
	List<GameServerBean> servers;
	
	/** 是否自动登录,默认为是 */
	boolean auto_login_flag = true;
	/** 是否自动登录的复选框 */
	ImageView iv_auto_login;
	/** 自动登录的文字描述 */
	TextView tv_auto_login;
	
	/** 窗口管理类 */
	private PopupWindowManager mPopupWindowManager = PopupWindowManager.getInstance();

	/**
	 * account must be read from the intent before setView runs, because setView uses it to prefill
	 * the email field.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceUtil.getLayoutId(LoginActivity.this, "gw_activity_game_login"));
		// The extra may be absent, which gives null. setView checks for null and for the empty
		// string before it uses the value.
		account = getIntent().getStringExtra("account");
		
		// 设置最后页的指示
		mPopupWindowManager.setLast_indicator(1);
		//设置是否注册成功标识
		GWPlatformSelf.getInstance().setRegistSuccess(false);
		setView();
		setListener();
	}

	/**
	 * 获取控件
	 */
	private void setView() {
		gw_regist = (Button) findViewById(ResourceUtil.getId(LoginActivity.this, "gw_regist"));
		gw_login = (Button) findViewById(ResourceUtil.getId(LoginActivity.this, "gw_login"));
		gw_bt_no_regist_quick_login = (Button) findViewById(ResourceUtil.getId(LoginActivity.this, "gw_bt_no_regist_quick_login"));
		gw_find_password = (TextView) findViewById(ResourceUtil.getId(LoginActivity.this, "gw_find_password"));
		gw_find_password.setTextColor(SelectorUtil.getSelectorColor(this, Color.WHITE, 0xff747373, 0xff747373));
		gw_account_email = (CustomEditTextWhite) findViewById(ResourceUtil.getId(LoginActivity.this, "gw_account_email"));
		iv_auto_login = (ImageView) findView("iv_auto_login");
		tv_auto_login = (TextView) findView("tv_auto_login");
		// Only a non-null, non-empty account prefills the field. Otherwise the field keeps its
		// layout default.
		if(account != null && !"".equals(account)){
			// 设置默认显示的邮箱账号
			gw_account_email.setText(account);
		}
		gw_input_pwd = (CustomEditTextWhite) findViewById(ResourceUtil.getId(LoginActivity.this, "gw_input_pwd"));
		// 设置登录界面三个按钮的selector
		setBackground2state(gw_regist, "gw_login_bg_regist", "common_button_selected");
		setBackground2state(gw_login, "gw_login_bg_login_blue", "common_button_selected");
		setBackground2state(gw_bt_no_regist_quick_login, "gw_login_bg_qiuck_login_red", "common_button_selected");
		// setFlags replaces the paint's whole flag set with the underline flag, so the link text
		// is drawn underlined.
		gw_find_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		iv_auto_login.setOnClickListener(LoginActivity.this);
		tv_auto_login.setOnClickListener(LoginActivity.this);
		gw_regist.setOnClickListener(LoginActivity.this);
		gw_login.setOnClickListener(LoginActivity.this);
		gw_bt_no_regist_quick_login.setOnClickListener(LoginActivity.this);
		gw_find_password.setOnClickListener(LoginActivity.this);
	}

	/**
	 * Picks the branch by comparing view ids. The login and quick-login branches show a progress
	 * popup, which the response parser later dismisses.
	 */
	@Override
	public void onClick(View v) {
		if (gw_regist.getId() == v.getId()) {
			changeStatesTo(MainActivityGroup.REGIST, null, true);
		} else if (gw_login.getId() == v.getId()) {
			// 获取邮箱账号和用户密码的输入内容
			getLoginInfo();
			// getLoginInfo has to run first, because validation reads the email and password
			// fields it fills. The progress popup and the request happen only when every check
			// passes.
			if(verifyEmailPWDandNetwork()){
				postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(LoginActivity.this, "platform_login_sending")));
				doLoginTask();
			}
			
		} else if(gw_bt_no_regist_quick_login.getId() == v.getId()) {
			// The quick-login path checks only the network, since it needs no user input.
			if(InternetUtil.checkNetWorkStatus(LoginActivity.this)){
				postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(LoginActivity.this, "platform_login_sending")));
				doCheckTmpUserTask();
			} else {
				Toast.makeText(LoginActivity.this, ResourceUtil.getStringId(LoginActivity.this, "network_error"), Toast.LENGTH_SHORT).show();
			}
		} else if(gw_find_password.getId() == v.getId()) {
			changeStatesTo(MainActivityGroup.FINDPASSWORD, null, true);
		} else if(iv_auto_login.getId() == v.getId()) {
			// Tapping the icon flips auto_login_flag and swaps the icon. The flag is read only in
			// the LOGIN_SUCCESS branch, where it decides the "autologin" preference.
			if (auto_login_flag) {
				auto_login_flag = false;
				iv_auto_login.setBackgroundResource(ResourceUtil.getDrawableId(this,
						"gw_agreement_unselected_icon"));
			} else {
				auto_login_flag = true;
				iv_auto_login.setBackgroundResource(ResourceUtil.getDrawableId(this,
						"gw_agreement_selected_icon"));
			}
		}
		else if(tv_auto_login.getId() == v.getId()) {
			// Same toggle as the icon branch, so the label works as a second tap target for the
			// checkbox.
			if (auto_login_flag) {
				auto_login_flag = false;
				iv_auto_login.setBackgroundResource(ResourceUtil.getDrawableId(this,
						"gw_agreement_unselected_icon"));
			} else {
				auto_login_flag = true;
				iv_auto_login.setBackgroundResource(ResourceUtil.getDrawableId(this,
						"gw_agreement_selected_icon"));
			}
		}
	}
	
	/**
	 * Sends wlan and gamekey under the tag "check_tmpuser". handleTask matches that tag, and
	 * initiator 1 matches its only handled case.
	 */
	public void doCheckTmpUserTask(){
		Task task = new Task(null, C.GET_TMP_USER_URL, null, "check_tmpuser", this);
		task.setPostData(this.getCheckTmpUserParams().getBytes());
		this.publishTask(task, 1);
	}
	
	private String getCheckTmpUserParams(){
		HashMap<String,Object> params=new HashMap<String,Object>();
		params.put("wlan", RequestParamUtil.getInstance(this).getWlan());
		params.put("gamekey", RequestParamUtil.gamekey);
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	/**
	 * The superclass runs first. Only initiator 1 is handled here, and data that is not a byte
	 * array is ignored, so no parser runs for it.
	 */
	@Override
	public void handleTask(int initiator, Task task, int stateCode) {
		super.handleTask(initiator, task, stateCode);
		switch (initiator) {
		case 1: {
			if(task.getData() instanceof byte[]){
				// new String(byte[]) decodes the bytes with the platform default charset. A tag
				// other than the four listed falls through with no parser.
				String result = new String((byte[]) task.getData());
				if(((String)task.getParameter()).equals("login")){
					parserLoginData(result);
				} else if(((String)task.getParameter()).equals("check_tmpuser")){
					parserCheckTmpUserTask(result);
				} else if(((String)task.getParameter()).equals("tmpuser_login")){
					parserTmpUserLoginTask(result);
				} else if(((String)task.getParameter()).equals("wlan_autologin")){
					parserWlanAutologinTask(result);
				}
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * If validateResult returns null, this method only dismisses the progress popup. State 0
	 * stores the user and session and posts MSG_WLAN_AUTOLOGIN. Any other state shows the server's
	 * message as a toast.
	 */
	private void parserWlanAutologinTask(String result) {
		Result result_ = DataManager.getInstance().validateResult(result);
		if(result_!=null){
			switch (result_.getState()) {
			case  0 : 				
				DataManager.getInstance().jsonParse(result, 829);
				UserBean user_bean = BeanFactory.get(CacheKey.Bean.USER,UserBean.class);
				RequestParamUtil.getInstance(this).setSession(user_bean.getSession());	
				postMessage(MSG_WLAN_AUTOLOGIN);
				break;
			default : 
				postMessage(POPUP_TOAST, result_.getMessage());			
			}
		}
		postMessage(DISMISS_PROGRESS);
	}

	/**
	 * On success this posts no DISMISS_PROGRESS. The follow-up wlan_autologin request runs next,
	 * and its parser dismisses the popup.
	 */
	private void parserTmpUserLoginTask(String result) {
		Result result_ = DataManager.getInstance().validateResult(result);
		if(result_!=null){
			switch (result_.getState()) {
			case  0 : 				
				DataManager.getInstance().jsonParse(result, 828);
				postMessage(MSG_TMP_USER_LOGIN);
				break;
			default : 
				postMessage(POPUP_TOAST, result_.getMessage());			
			}
		}
	}

	/**
	 * On state 0 the parsed server list is kept in servers. The user is marked with tmpUser "1",
	 * whereas the temporary path marks "0".
	 */
	private void parserLoginData(String result) {
		Result result_ = DataManager.getInstance().validateResult(result);
		if(result_!=null){
			switch (result_.getState()) {
			case  0 : 				
				servers = (List) DataManager.getInstance().jsonParse(result, 101);
				BeanFactory.get(CacheKey.Bean.USER,UserBean.class).setTmpUser("1");
				UserBean user_bean = BeanFactory.get(CacheKey.Bean.USER,UserBean.class);
				RequestParamUtil.getInstance(this).setSession(user_bean.getSession());
				postMessage(LOGIN_SUCCESS);
				break;
			default : 
				postMessage(POPUP_TOAST, result_.getMessage());			
			}
		}
		postMessage(DISMISS_PROGRESS);
	}

	/**
	 * On success this marks the user with tmpUser "0" and clears the bean's email, so the
	 * temporary login carries no account email into later steps.
	 */
	private void parserCheckTmpUserTask(String result) {
		Result result_ = DataManager.getInstance().validateResult(result);
		if(result_!=null){
			switch (result_.getState()) {
			case  0 : 				
				DataManager.getInstance().jsonParse(result, 101);
				BeanFactory.get(CacheKey.Bean.USER,UserBean.class).setTmpUser("0");
				BeanFactory.get(CacheKey.Bean.USER,UserBean.class).setEmail("");
				UserBean user_bean = BeanFactory.get(CacheKey.Bean.USER,UserBean.class);
				RequestParamUtil.getInstance(this).setSession(user_bean.getSession());	
				postMessage(MSG_TMP_USER_ON);
				break;
			default : 
				postMessage(POPUP_TOAST, result_.getMessage());			
			}
		}
		postMessage(DISMISS_PROGRESS);
	}

	/**
	 * Messages the superclass handles are skipped here. This method always returns true, whether
	 * or not it acted on the message.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			case MSG_TMP_USER_ON:
				// 设置上一次登录方式为临时用户登录
				SPHelper.putValue(LoginActivity.this, "templogin", "1");
				launchDialog();
				break;
			case MSG_TMP_USER_OFF:
				doTmpUserLoginTask();
				break;
			case MSG_TMP_USER_LOGIN:
				doWlanAutoLoginTask();
				break;
			case MSG_WLAN_AUTOLOGIN:
				SPHelper.putValue(LoginActivity.this, "session", BeanFactory.get(CacheKey.Bean.USER,UserBean.class).getSession());
				// "improve" is written only when it is empty or missing, so an existing value is
				// kept.
				if("".equals(SPHelper.getValue(this, "improve", ""))){
					SPHelper.putValue(this, "improve", "nofisrtimprove");
				}
				// GWGlobalData.isShowServer makes the same choice at every exit: open the server
				// list, or broadcast the result and close.
				if (GWGlobalData.isShowServer) {
					changeStatesTo(MainActivityGroup.SERVERLIST, null, true);
				} else {
					sendBroadcastForLoginSuccess();
				}
				break;
			case LOGIN_SUCCESS:
				// 设置验证登录的类型
				DataManager.getInstance().setLoginSign(2);
				saveAccountHistory(email, password);
				UserBean userBean = BeanFactory.get(CacheKey.Bean.USER,UserBean.class);
				// The "config" preferences hold the email and password exactly as typed, plus the
				// new session.
				SharedPreferencesHelper.putValue(LoginActivity.this, "config", MODE_PRIVATE, "email", email);
				SharedPreferencesHelper.putValue(LoginActivity.this, "config", MODE_PRIVATE, "password", password);
				SharedPreferencesHelper.putValue(LoginActivity.this, "config", MODE_PRIVATE, "session", userBean.getSession());
				
				BeanFactory.get(CacheKey.Bean.USER,UserBean.class).setTmpUser("1");
				BeanFactory.get(CacheKey.Bean.USER,UserBean.class).setEmail(email);
				//判断是否自动登录
				if (auto_login_flag) {					
					SPHelper.putValue(LoginActivity.this, "autologin", "1");					
				} else {
					SPHelper.putValue(LoginActivity.this, "autologin", "");
				}
				if(GWGlobalData.isShowServer){
					changeStatesTo(MainActivityGroup.SERVERLIST, null, true);
				} else {
					sendBroadcastForLoginSuccess();
				}
				break;

			default:
				break;
			}
		}
		return true;
	}
	
	/**
	 * The negative button goes on with the temporary account. The positive button opens
	 * IMPROVEACCOUNT.
	 */
	private void launchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getStringId("reminder_text")).
			setMessage(getStringId("reminder_bind_text")).
			setNegativeButton(getStringId("newsbox_cancal"), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (GWGlobalData.isShowServer) {
						changeStatesTo(MainActivityGroup.SERVERLIST, null, true);
					} else {
						sendBroadcastForLoginSuccess();
					}
				}
			}).
			setPositiveButton(getStringId("bind_text"), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					changeStatesTo(MainActivityGroup.IMPROVEACCOUNT, null, true);
				}
			});
		AlertDialog dialog = builder.show();
		// Because the dialog is not cancelable, the back key and outside taps do not close it, so
		// one of the two buttons must be chosen.
		dialog.setCancelable(false);
	}
	
	/**
	 * Uses the same URL and parameters as doCheckTmpUserTask. Only the tag differs, and the tag
	 * sends the response to parserWlanAutologinTask.
	 */
	public void doWlanAutoLoginTask(){
		Task task = new Task(null, C.GET_TMP_USER_URL, null, "wlan_autologin", this);		
		task.setPostData(this.getWlanAutoLoginParams().getBytes());
		this.publishTask(task, 1);
	}
	
	private String getWlanAutoLoginParams(){
		HashMap<String,Object> params=new HashMap<String,Object>();
		params.put("wlan", RequestParamUtil.getInstance(this).getWlan());
		params.put("gamekey", RequestParamUtil.gamekey);
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}
	
	/**
	 * Tagged "tmpuser_login". It gives getRequestParams no extra map, and a successful response
	 * chains to doWlanAutoLoginTask through MSG_TMP_USER_LOGIN.
	 */
	public void doTmpUserLoginTask(){
		Task task = new Task(null, C.TMP_USER_LOGIN_URL, null, "tmpuser_login", this);
		task.setPostData(RequestParamUtil.getInstance(this).getRequestParams(null).getBytes());
		this.publishTask(task, 1);
	}
	
	/**
	 * 发送广播返回登录成功的结果
	 */
	private void sendBroadcastForLoginSuccess(){
		// Builds a LoginResult with result 0, the roleaccount as the user id, and the session.
		// setPackage limits delivery to receivers in this app's package, and then the activity
		// closes.
		UserBean user_bean = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
		Intent intent = new Intent("net.prisafen.gameplatform.broadcast.login");
		LoginResult loginResult = new LoginResult();
		loginResult.setResult(0);
		loginResult.setUserId(user_bean.getRoleaccount());
		loginResult.setSessionId(user_bean.getSession());
		intent.putExtra("LoginResult", loginResult);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		closeActivity();
	}

	private void doLoginTask(){
		Task task = new Task(null, C.USER_LOGIN_URL, null, "login", this);
		task.setPostData(this.getLoginParams().getBytes());
		this.publishTask(task, 1);
	}

	private String getLoginParams(){
		HashMap<String,Object> params=new HashMap<String,Object>();
		// Builds the password hash as md5(md5(md5(p)) + t), where p is the typed password and t is
		// the timestamp. The same t is also sent as "timestamp".
		String timeStamp=TimeUtil.getTimeStamp()+"";
		params.put("username", email);
		try {
			params.put("password", MD5Util.encode(MD5Util.encode(MD5Util.encode(password)) + timeStamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("timestamp", timeStamp);
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}
	
	/**
	 * 获取邮箱账号和用户密码的输入内容
	 */
	private void getLoginInfo() {
		// Reads the raw, untrimmed text. Validation trims only for its empty checks, and the
		// untrimmed values are the ones that get sent and saved.
		email = gw_account_email.getText().toString();
		password = gw_input_pwd.getText().toString();
	}
	
	/**
	 * The checks run in a fixed order, and the first failure shows its toast and returns false.
	 * For example, an email of "  " trims to empty and shows mail_not_null before the format check
	 * runs.
	 */
	private boolean verifyEmailPWDandNetwork() {
		boolean flag = false;
		// 该用户的输入判断
		if ("".equals(email.trim())) {
			Toast.makeText(LoginActivity.this, ResourceUtil
					.getStringId(LoginActivity.this, "mail_not_null"),
					Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.checkEmail(email)) {
			Toast.makeText(LoginActivity.this, ResourceUtil
					.getStringId(LoginActivity.this, "email_format_error"),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(password.trim())) {
			Toast.makeText(LoginActivity.this, ResourceUtil
					.getStringId(LoginActivity.this, "password_not_null"),
					Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.checkPassword(password)) {
			Toast.makeText(LoginActivity.this, ResourceUtil
					.getStringId(LoginActivity.this, "password_format_error"),
					Toast.LENGTH_SHORT).show();
		} else if (!InternetUtil.checkNetWorkStatus(LoginActivity.this)) {
			Toast.makeText(LoginActivity.this, ResourceUtil
					.getStringId(LoginActivity.this, "network_error"),
					Toast.LENGTH_SHORT).show();
		}else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns without calling super, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		return;
	}
}
