/*
 * Lets a signed-in user attach an email and password to their account and then finishes the login
 * flow. Pressing bind reads both fields, checks them, and posts a bind request. handleTask tells
 * the bind response from the login response by the task's parameter string. On bind success there
 * are two paths. When opened from the user center, the new credentials are stored and the user
 * goes back there. Otherwise a fresh login is made with the same email and password, followed by
 * the server list or a login broadcast. The email and password fields are shared state, captured
 * once at bind time and reused by every later step.
 */
package net.prisafen.gameplatform.entry;

import android.app.Dialog;
import android.content.Context;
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
 * App平台绑定邮箱
 */
public class ImproveEmailActivity extends ActivityPattern {

	/**
	 * Private message codes for postMessage. They reach the switch in handleMessage only when
	 * super.handleMessage returns false for them.
	 */
	private final static int IMPROVE_SUCCESS = 200;
	private final static int LOGIN_SUCCESS = 201;
	
	private CustomEditTextWhite gw_self_improve_account;
	private CustomEditTextWhite gw_self_improve_password;
	Button gw_jump_over;
	Button gw_bind;
	ImageView gw_find_password_select;
	TextView gw_agreement;

	/**
	 * Toggled by the checkbox listener. verifyEmailPWDandNetwork refuses to send anything while
	 * this is false.
	 */
	boolean selected = true;//此处需要设置用户协议默认勾选
	
	/**
	 * Holds the "usercenter" intent extra. Only the exact value "usercenter" selects the
	 * user-center path; null or any other value takes the login path.
	 */
	String usercenter;
	/**
	 * Set by getImproveInfo when bind is pressed. It is read again by the request builders and
	 * when the new credentials are saved, so it must not change between the request and its
	 * response.
	 */
	String email;
	String password;
	/**
	 * Filled from the login response when login succeeds.
	 */
	List<GameServerBean> servers;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this,"gw_activity_improve_email"));
		usercenter = getIntent().getStringExtra("usercenter");
		setView();
		setListener();
	}

	private void setView(){
		gw_self_improve_account = (CustomEditTextWhite) findViewById(ResourceUtil.getId(this,"gw_self_improve_account"));
		gw_self_improve_password = (CustomEditTextWhite) findViewById(ResourceUtil.getId(this,"gw_self_improve_password"));
		gw_jump_over = (Button) findViewById(ResourceUtil.getId(this,"gw_jump_over"));
		gw_bind = (Button) findViewById(ResourceUtil.getId(this,"gw_bind"));
		// Each button gets a selector drawable: its own background normally and a shared highlight
		// for the other two states.
		gw_jump_over.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				ResourceUtil.getDrawableId(this,"gw_login_bg_regist"),
				ResourceUtil.getDrawableId(this,"common_button_selected"),
				ResourceUtil.getDrawableId(this,"common_button_selected")));
		gw_bind.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				ResourceUtil.getDrawableId(this,"gw_login_bg_login_blue"),
				ResourceUtil.getDrawableId(this,"common_button_selected"),
				ResourceUtil.getDrawableId(this,"common_button_selected")));

		gw_find_password_select = (ImageView) findViewById(ResourceUtil.getId(this,"gw_find_password_select"));
		gw_agreement = (TextView)findViewById(ResourceUtil.getId(this,"gw_agreement"));
		//添加下划线
		gw_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	private void setListener(){
		gw_jump_over.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From the user center, skipping just goes back there. Otherwise ignore() ends the
				// login flow without binding.
				if(usercenter!=null&&"usercenter".equals(usercenter)){
					ImproveEmailActivity.this.change2Target(MainActivityGroup.USER_CENTER, null, true,false);
				}else{
					ImproveEmailActivity.this.ignore();
				}
			}
		});
		
		gw_bind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImproveEmailActivity.this.improveAccount();
			}
		});
		
		gw_find_password_select.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The icon and the flag are always flipped together, so the picture matches what
				// the validation will see.
				if(selected){
					gw_find_password_select.setBackgroundResource(ResourceUtil.getDrawableId(ImproveEmailActivity.this, "gw_agreement_unselected_icon"));
					selected = false;
				}else{
					
					gw_find_password_select.setBackgroundResource(ResourceUtil.getDrawableId(ImproveEmailActivity.this, "gw_agreement_selected_icon"));
					selected = true;
				}
			}
		});
		
		gw_agreement.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Dialog dialog = new AgreementDialog(ImproveEmailActivity.this,ResourceUtil.getStyleId(ImproveEmailActivity.this,"MyDialog"));
				dialog.show();
			}
		});

	}

	protected void improveAccount() {
		// The fields must be read first, because the validation works on the copied values.
		getImproveInfo();
		if(this.verifyEmailPWDandNetwork()){
			// The progress popup is closed later by the parsers or the success handlers, not here.
			this.postMessage(POPUP_PROGRESS,getString(ResourceUtil.getStringId(this,"sending")));
			this.doImproveMailTask();
		}
	}
	
	@Override
	public void handleTask(int initiator, Task task, int stateCode) {
		super.handleTask(initiator, task,stateCode);
		// Both requests are published with initiator 1, so the parameter string given to the Task
		// constructor ("improve_mail" or "login") is what tells the responses apart. Data that is
		// not a byte array is ignored.
		switch (initiator) {
		case 1:
			if(task.getData() instanceof byte[]){
				String message = new String((byte[])task.getData());
				if(((String)task.getParameter()).equals("improve_mail")){
					this.parserImproveData(message);
				}else if(((String)task.getParameter()).equals("login")){
					this.parserLoginData(message);
				}
			}
			break;
		}
		
	}
	
	private void parserLoginData(String params){
		// A null result skips the switch and only closes the progress popup. On state 0, the
		// server list is parsed and the cached user's session is copied into the request
		// parameters so later requests carry it. Any other state shows the server's message.
		Result result = DataManager.getInstance().validateResult(params);
		if(result!=null){
			switch (result.getState()) {
			case 0:
				this.servers = (List<GameServerBean>) DataManager.getInstance().jsonParse(params,101);
				UserBean user = BeanFactory.get(CacheKey.Bean.USER,UserBean.class);
				RequestParamUtil.getInstance(this).setSession(user.getSession());
				this.postMessage(LOGIN_SUCCESS);
				break;
			default:
				this.postMessage(POPUP_TOAST,result.getMessage());
				break;
			}
		}
		// Posted after LOGIN_SUCCESS, so the popup is closed on every outcome.
		this.postMessage(DISMISS_PROGRESS);
	}
	
	private void parserImproveData(String params){
		Result result = DataManager.getInstance().validateResult(params);
		if(result!=null){
			switch (result.getState()) {
			case 0:
				// The cached user gets the new address before the success message is handled.
				// Progress is left open here because both IMPROVE_SUCCESS paths close it: one
				// directly, the other through parserLoginData.
				BeanFactory.get(CacheKey.Bean.USER,UserBean.class).setEmail(email);
				this.postMessage(IMPROVE_SUCCESS);
				break;
			default:
				this.postMessage(POPUP_TOAST,result.getMessage());
				this.postMessage(DISMISS_PROGRESS);
				break;
			}
		}else{
			this.postMessage(DISMISS_PROGRESS);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(!super.handleMessage(msg)){
			switch (msg.what) {
			case IMPROVE_SUCCESS:
				
				// An empty value under "improve" marks the binding as done, while ignore() writes
				// a different value under the same key.
				SPHelper.putValue(ImproveEmailActivity.this, "improve", "");//绑定邮箱成功后写入标志
				SPHelper.putValue(ImproveEmailActivity.this, "email", email);
				SPHelper.putValue(ImproveEmailActivity.this, "password", password);

				GWPlatformSelf.getInstance().setImprove_flag(true);
				// The user-center path treats the user as already logged in. It sets the login
				// sign, records history, stores auto-login credentials, marks the user with "1"
				// and returns to the user center. The other path logs in again with the bound
				// credentials.
				if(usercenter!=null&&"usercenter".equals(usercenter)){
					this.postMessage(DISMISS_PROGRESS);
					DataManager.getInstance().setLoginSign(0x2);
					saveAccountHistory(email, password);

					UserBean bean = BeanFactory.get(CacheKey.Bean.USER,UserBean.class);
					//自动登录写的信息
					SharedPreferencesHelper.putValue(this, "config", MODE_PRIVATE, "email", email);
					SharedPreferencesHelper.putValue(this, "config", MODE_PRIVATE, "password", password);
					BeanFactory.get(CacheKey.Bean.USER,UserBean.class).setTmpUser("1");
					
					BeanFactory.get(CacheKey.Bean.USER,UserBean.class).setEmail(email);
					ImproveEmailActivity.this.change2Target(MainActivityGroup.USER_CENTER, null, true,false);
				}else{
					//进行登录操作
					doLoginTask();
				}
				//弹出绑定成功提示
				Toast.makeText(ImproveEmailActivity.this, getStringId("bind_success_text"), Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_SUCCESS:
				// Same bookkeeping as the user-center path, except the session returned by login
				// is also saved for auto-login.
				DataManager.getInstance().setLoginSign(0x2);
				saveAccountHistory(email, password);
				
				UserBean user = BeanFactory.get(CacheKey.Bean.USER,UserBean.class);
				//自动登录写的信息
				SharedPreferencesHelper.putValue(this, "config", MODE_PRIVATE, "email", email);
				SharedPreferencesHelper.putValue(this, "config", MODE_PRIVATE, "password", password);
				SharedPreferencesHelper.putValue(this, "config", MODE_PRIVATE, "session", user.getSession());
				BeanFactory.get(CacheKey.Bean.USER,UserBean.class).setTmpUser("1");
				//用户登陆的时候执行
				BeanFactory.get(CacheKey.Bean.USER,UserBean.class).setEmail(email);
				
				// The global flag decides whether the user picks a server next or the game is told
				// at once that login is done.
				if(GWGlobalData.isShowServer){
					changeStatesTo(MainActivityGroup.SERVERLIST,null,true);
				}else {
					sendBroadcastForLoginSuccess();
				}
				
				break;
			default:
				break;
			}
		}		
		// Always returns true, so every message counts as handled here.
		return true;
	}
	
	private void doLoginTask(){
		// The parameter "login" is the string handleTask matches to send the response to
		// parserLoginData.
		Task task = new Task(null,C.USER_LOGIN_URL,null,"login",this);
		task.setPostData(this.getLoginParams().getBytes());
		this.publishTask(task,1);
	}
	
	/*邮箱密码登陆*/
	private String getLoginParams(){
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// The timestamp is both mixed into the hash and sent as plain text under "timestamp", so
		// the other side can rebuild the hash.
		String timeStamp = new StringBuilder(String.valueOf(TimeUtil.getTimeStamp()))
		.toString();
		hashMap.put("username", email);
		try {
				// The password is hashed three times with MD5, the timestamp string is appended,
				// and the result is hashed once more; for timestamp T that is MD5(MD5(MD5(p)) +
				// T). If encoding throws, no password entry is added but the request is still
				// built.
				hashMap.put(
						"password",
						MD5Util.encode(MD5Util.encode(MD5Util.encode(password))
								+ timeStamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		hashMap.put("timestamp", timeStamp);
		return RequestParamUtil.getInstance(this).getRequestParams(hashMap);
	}
	
	
	private void doImproveMailTask(){
		// The parameter "improve_mail" sends this response to parserImproveData.
		Task task = new Task(null,C.PERFECT_USER_URL,null,"improve_mail",this);
		task.setPostData(this.getImproveMailParams().getBytes());
		this.publishTask(task,1);
	}
	
	private String getImproveMailParams(){
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("mail", email);
		// This request uses a single MD5 of the password, not the layered, timestamped hash used
		// for login.
		hashMap.put("password",MD5Util.encode(password));
		return RequestParamUtil.getInstance(this).getRequestParams(hashMap);
	}
	
	private void getImproveInfo(){
		// The text is copied as typed. Trimming happens only inside the empty checks, so
		// surrounding spaces are still sent and saved.
		email = gw_self_improve_account.getText().toString();
		password = gw_self_improve_password.getText().toString();
	}

	/***
	 * 选择忽略操作
	 */
	protected void ignore() {
		// Records that binding was skipped, unlike the empty value written after a successful
		// bind.
		SPHelper.putValue(ImproveEmailActivity.this, "improve", "nofisrtimprove");
		if(GWGlobalData.isShowServer){
			changeStatesTo(MainActivityGroup.SERVERLIST,null,true);
		}else {
			sendBroadcastForLoginSuccess();
		}
	}

	/**
	 * 广播发送返回登录成功信息
	 */
	private void sendBroadcastForLoginSuccess(){
		UserBean user = BeanFactory.get(CacheKey.Bean.USER,UserBean.class);
		// Tells listeners that login finished: result 0, user id from the role account, and the
		// current session. The activity then closes.
		Intent it = new Intent("net.prisafen.gameplatform.broadcast.login");
		LoginResult lre = new LoginResult();
		lre.setResult(0);
		lre.setUserId(user.getRoleaccount());

		lre.setSessionId(user.getSession());
		it.putExtra("LoginResult", lre);
		sendBroadcast(it);
		this.closeActivity();
	}

	/**
	 * 校验用户协议、邮箱、密码及网络状态
	 */
	private boolean verifyEmailPWDandNetwork(){
		// The checks run in a fixed order and the first failure shows its own toast and stops, so
		// only one message ever appears. An email of only spaces is caught as empty before the
		// format check.
		if(!selected){
			Toast.makeText(this, ResourceUtil.getStringId(this,"user_agreement_error"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if("".equals(email.trim())){
			Toast.makeText(this, ResourceUtil.getStringId(this,"mail_not_null"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!StringUtil.checkEmail(email)){
			Toast.makeText(this, ResourceUtil.getStringId(this,"email_format_error"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if("".equals(password.trim())){
			Toast.makeText(this, ResourceUtil.getStringId(this,"password_not_null"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!StringUtil.checkPassword(password)){
			Toast.makeText(this, ResourceUtil.getStringId(this,"password_format_error"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!InternetUtil.checkNetWorkStatus(this)){
			Toast.makeText(this, ResourceUtil.getStringId(this,"network_error"), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

    /**
     * A dialog that shows the user agreement from bundled HTML in a WebView, with a button to
     * close it.
     */
    public class AgreementDialog extends Dialog {  
    	  
        public AgreementDialog(Context context) {  
            super(context);  
            this.context = context;  
        }  
        public AgreementDialog(Context context, int theme) {  
            super(context, theme);  
            this.context = context;  
        }  
        /**
         * Kept for the resource lookups in onCreate.
         */
        Context context;
  
        @Override
        protected void onCreate(Bundle savedInstanceState) {  
            super.onCreate(savedInstanceState);  
            setContentView(ResourceUtil.getLayoutId(context, "gw_agreement_dialog"));  
            
            WebView gw_third_webview = (WebView)findViewById(ResourceUtil.getId(context, "gw_third_webview"));
            Button close = (Button)findViewById(ResourceUtil.getId(context, "close"));
            close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AgreementDialog.this.dismiss();
					
				}
			});
            
            WebSettings webSettings = gw_third_webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // Only the language value "zh_cn" gets the Chinese page; every other language gets the
            // English one.
            if("zh_cn".equals(StringUtil.getLanguage())){
            	gw_third_webview.loadUrl("file:///android_asset/agreement_cn.html");
            }else{
            	gw_third_webview.loadUrl("file:///android_asset/agreement_en.html");
            }
        }
    }

	/**
	 * The empty body swallows back presses, so this screen can only be left through skip or a
	 * successful bind.
	 */
	@Override
	public void onBackPressed() {

	}
}
