/*
 * Singleton bridge that runs the account flow from first launch to server entry: login,
 * registration, temporary (quick) accounts, binding an email, password recovery and server choice.
 * Public entry points such as init, openLoginWindow, openLoginPortWindow and updateServer record
 * the current Activity and listeners, queue messages on platformHandler and start
 * LoginFlowTaskManager tasks. Task results come back through HandlerCallback, and button actions
 * from the popup windows come back through FlowCallback. Both inner classes share this object's
 * state: curAct, the flags isShowServer, isRegistSuccess, isAutoLogin, pswerror_flag and
 * improve_flag, and the SPHelper keys account1..account3, email, password, autologin, improve and
 * templogin. init must run first because it creates taskManager and accountService. In landscape
 * the steps are shown as popup windows; otherwise MainActivityGroup is started with a "page"
 * extra.
 */
package net.prisafen.gameplatform.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.application.data.AccountBean;
import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.LoginResult;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge.db.AccountService;
import net.prisafen.gameplatform.bridge.impl.GWPlatform;
import net.prisafen.gameplatform.bridge.impl.InitListener;
import net.prisafen.gameplatform.entry.MainActivityGroup;
import net.prisafen.gameplatform.entry.view.CustomProgressDialog;
import net.prisafen.gameplatform.exception.OnlineNotSupportException;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.DialogUtil;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.ProcessUtil;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.StringUtil;

/**
 * Implements GamePlatformCallable for the online flow; the recharge overloads that take a listener
 * or a google flag, and the audio-based openLoginWindow, throw OnlineNotSupportException instead
 * of running.
 */
public class GWPlatformSelf implements GamePlatformCallable {

	public final static String TAG = "GWPlatformSelf";
	/**
	 * Created lazily by getInstance and never reset in this class, so every caller shares one set
	 * of flags and one current Activity.
	 */
	private static GWPlatformSelf instance;
	
	
	/**
	 * Overwritten by init, both login-window openers and recharge, so toasts, dialogs, SPHelper
	 * writes and started activities always use the Activity passed most recently.
	 */
	private Activity curAct;
	/**
	 * Set true by improveEmail so that the login which follows a successful bind skips the
	 * credential-saving branches of loginSuccess; loginSuccess then clears it again, and
	 * switchAccount clears it too.
	 */
	private boolean isAutoLogin;
	/**
	 * 判断是否从注册页面注册成功
	 */
	private boolean isRegistSuccess;
	/**
	 * Read by operateBaseOnIsShowServer: when true a successful login continues to the server
	 * list, otherwise the windows close and the login broadcast is sent without server data.
	 */
	private boolean isShowServer;
	/**
	 * Receives the LoginResult from both the success broadcast path and addServerFailed; may be
	 * null, which both callers check.
	 */
	private IOnLoginListener loginListener;
	/**
	 * Set by updateServer and notified in addServerSuccess or addServerFailed once the server task
	 * finishes.
	 */
	private IOnEnterGameListener enterGameListener;
	/**
	 * Set by the two-argument init and told onSuccess only when initPopupWindows runs, which
	 * happens after init has returned.
	 */
	private InitListener initListener;
	/**
	 * Shared singleton that owns all popup windows and the form input (email, passwords, codes,
	 * agreement checkboxes) read by FlowCallback.
	 */
	private PopupWindowManager mPopupWindowManager = PopupWindowManager.getInstance();
	/**
	 * Handed to mPopupWindowManager in initPopupWindows, so popup buttons call back into
	 * FlowCallback.
	 */
	private Callback flowCallback = new FlowCallback();
	/**
	 * Field initializers run in source order, so handlerCallback must stay above platformHandler;
	 * otherwise PlatformHandler would be built with null.
	 */
	private GWHandlerCallback handlerCallback = new HandlerCallback();
	private PlatformHandler platformHandler = new PlatformHandler(handlerCallback);
	/**
	 * Created lazily in startWaiting and closed by loadingEnd; one instance is reused for every
	 * loading message.
	 */
	private CustomProgressDialog customProgressDialog;
	/**
	 * Created in init and used to read and write locally stored account passwords; it is null
	 * until init has run.
	 */
	AccountService accountService;

	/**
	 * Created in init with the same handler and popup manager, so its tasks report back through
	 * HandlerCallback; any call made before init fails on null.
	 */
	private LoginFlowTaskManager taskManager;
	
	
	private GWPlatformSelf(){
	}

	/**
	 * Lazy singleton with no locking; the first call creates the instance and later calls return
	 * it.
	 */
	public static GWPlatformSelf getInstance(){
		if(instance!=null)
			return instance;
		instance = new GWPlatformSelf();
		return instance;
	}
	
	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}
	
	/**
	 * 当前用户信息
	 */
	static final UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);

	/**
	 * Stores the listener before delegating so that initPopupWindows can report success later; any
	 * exception thrown inside init(context), including a ClassCastException from a non-Activity
	 * context, is caught and reported as onFailed.
	 */
	@Override
	public void init(Context context,InitListener listener) {
		this.initListener = listener;
		try{
			init(context);
		}catch(Exception e){
			listener.onFailed();
		}
	}

	
	public boolean isRegistSuccess() {
		return isRegistSuccess;
	}

	public void setRegistSuccess(boolean isRegistSuccess) {
		this.isRegistSuccess = isRegistSuccess;
	}
	/**
	 * Backing field is declared further down; it is set by improveAccount and cleared by
	 * addServerSuccess after a registration.
	 */
	public boolean isImprove_flag() {
		return improve_flag;
	}

	public void setImprove_flag(boolean improve_flag) {
		this.improve_flag = improve_flag;
	}

	/**
	 * Prepares the flow: caches screen size, opens the account store, builds the task manager,
	 * clears the request session and, when online, starts the IP task. Popup creation is queued
	 * rather than done inline, so initListener.onSuccess arrives asynchronously after this method
	 * returns.
	 */
	@Override
	public void init(Context context) {
		// The context must be an Activity; the cast throws otherwise.
		this.curAct = (Activity) context;
		// getXY returns an array whose index 0 is stored as DEVICEX and index 1 as DEVICEY; it is
		// called once per value.
		C.DEVICEX = StringUtil.getXY(curAct)[0];
		C.DEVICEY = StringUtil.getXY(curAct)[1];
		//实例化数据库操作
		accountService = new AccountService(curAct);
		taskManager = new LoginFlowTaskManager(curAct, platformHandler,mPopupWindowManager);
		// An empty session makes later requests start without a previous login session.
		RequestParamUtil.getInstance(curAct).setSession("");
		if(InternetUtil.checkNetWorkStatus(curAct)){
			taskManager.getIPTask();
		}
		
		platformHandler.obtainMessage(GWHandlerCallback.MSG_INIT_POPUPWINDOWS).sendToTarget();
	}

	/**
	 * Convenience overload that never shows the server list after login.
	 */
	@Override
	public void openLoginWindow(Context context, IOnLoginListener listener) {
		openLoginWindow(context,false,listener);
	}
	
	@Override
	public void openLoginWindow(Context context,boolean isShowServer,
			IOnLoginListener listener) {
		// Clears the quick-login click flag so that a tmpUserOff result from this check shows the
		// first page instead of running the temporary-user login.
		mPopupWindowManager.setTemLoginOnclick(false);
		
		this.isShowServer=isShowServer;
		this.loginListener = listener;
		this.curAct = (Activity) context;
		// Reset so loginSuccess and addServerSuccess do not treat this session as a fresh
		// registration.
		this.isRegistSuccess = false;
		mPopupWindowManager.setCurrentActivity(curAct);
		// The background popup is queued first, so it sits under whichever page the check or the
		// offline branch shows next.
		platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_BACKGROUND).sendToTarget();
		if(InternetUtil.checkNetWorkStatus(curAct)){
			platformHandler.sendEmptyMessage(GWHandlerCallback.MSG_LOADING);
			// The check-login task reports back through checkLogin or one of the temporary-user
			// callbacks of HandlerCallback.
			taskManager.doCheckLoginTask();
		}else{
			// Offline: skip the check, show the first page and queue the network_error toast text
			// as the message object.
			platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
			platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ,curAct.getText(ResourceUtil.getStringId(curAct,"network_error"))).sendToTarget();
		}
		
	}

	@Override
	public void recharge(Context context,
			IOnRechargeListener listener, String... extendStrs) {
		throw new OnlineNotSupportException("cause: this version can't support this method !");
	}

	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend,
			boolean google) {
		throw new OnlineNotSupportException("cause: this version can't support this method !");
	}

	/**
	 * Stores the game user id and extra data in C, with null turned into an empty string, fills
	 * the shared order bundle and opens the recharge page when online, or shows a network_error
	 * toast.
	 */
	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend, String chargeTitle, String gameServerName, int payMoney) {
		this.curAct = (Activity) ctx;
		if(gameUserId == null)
			C.RECHARGE_STR_GAMEUSERID = "";
		else
			C.RECHARGE_STR_GAMEUSERID = gameUserId;
		if(gameExtend == null)
			C.RECHARGE_STR_GAMEEXTEND = "";
		else
			C.RECHARGE_STR_GAMEEXTEND = gameExtend;
		
		// C.ORDER_BUNDLE is a shared static Bundle; each call overwrites the keys written by the
		// previous call.
		Bundle bundle = C.ORDER_BUNDLE; 
		bundle.putString("chargeTitle", chargeTitle);
		bundle.putString("gameServerName", gameServerName);
		// Stored as text, so a payMoney of 100 is stored as "100".
		bundle.putString("payMoney", payMoney+"");
		
		if(InternetUtil.checkNetWorkStatus(curAct)){
			Intent it = new Intent(curAct,MainActivityGroup.class);
			MainActivityGroup.from = curAct;
			it.putExtra("page", "recharge");
			curAct.startActivity(it);
		}else{
			Toast.makeText(curAct, ResourceUtil.getStringId(curAct,"network_error"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Saves the chosen server id before the task runs; the result arrives in addServerSuccess or
	 * addServerFailed, which notify the listener stored here. curAct and taskManager must already
	 * be set by init or a login-window call.
	 */
	@Override
	public void updateServer(String serverId, IOnEnterGameListener listener) {
		this.enterGameListener = listener;
		platformHandler.obtainMessage(GWHandlerCallback.MSG_LOADING).sendToTarget();
		SPHelper.putValue(curAct, "server_id", serverId);
		taskManager.addServerTask(serverId);
	}

	@Override
	public void openLoginWindow(Context ctx, boolean audioIsOpen,
			IOnGameMusicListener music, IOnGameExitListener exit) {

		throw new OnlineNotSupportException("cause: this version can't support this method !");
	}

	@Override
	public void closeAllWindows() {
		// Closes every popup managed by mPopupWindowManager; the welcome popup is not one of them.
		mPopupWindowManager.closeAllWindows();
	}


	LinearLayout ll_welcome_win;
	TextView tv_account_name;
	View welcome_view;
	private PopupWindow pw_welcome;

	/**
	 * 关闭欢迎界面的方法...
	 */
	public void closeWelcomeWin() {
		// Guards against a missing or already dismissed window, so the delayed runnable may fire
		// after a manual close without effect.
		if(pw_welcome !=null&&pw_welcome.isShowing()){
			pw_welcome.dismiss();
		}
	}
	
	/**
	 * 获取当前的屏幕方向...
	 * @return 1为竖屏，2为横屏
	 */
	public int getScreenOrientation(){
		// Returns 2 when width exceeds height and 1 otherwise, so a square screen counts as
		// portrait; for example 1920 x 1080 gives 2.
		return (StringUtil.getXY(curAct)[0] > StringUtil.getXY(curAct)[1])?2:1;
	}

	/**
	 * 承载欢迎界面的方法...
	 */
	public void showWelcomeWindows() {
		//使用curAct对象创建一个对象
		LayoutInflater inflater = LayoutInflater.from(curAct);
		//根据界面xml文件创建一个界面对象
		welcome_view =  inflater.inflate(ResourceUtil.getLayoutId(curAct, "gw_welcome_window"), null);
		//将相应的一个线性布局id实例化
		ll_welcome_win = (LinearLayout) welcome_view.findViewById(ResourceUtil.getId(curAct, "ll_welcome_win"));
		
		//将相应的账户名的TextView实例化
		tv_account_name = (TextView) welcome_view.findViewById(ResourceUtil.getId(curAct, "tv_account_name"));
		
		// Name shown in the welcome popup: the nickname when tmpUser is "0", otherwise the part of
		// the email before "@" (or the whole value if it has none), cut to 15 characters plus
		// "...".
		String nickName = BeanFactory.get(CacheKey.Bean.USER, UserBean.class).getNickname();
		String tempUser = BeanFactory.get(CacheKey.Bean.USER, UserBean.class).getTmpUser();
		String mail = BeanFactory.get(CacheKey.Bean.USER, UserBean.class).getEmail();
		if("0".equals(tempUser)){
			if(nickName.length() > 15){
				tv_account_name.setText(nickName.substring(0, 15)+"...");
			}else{
				tv_account_name.setText(nickName);
			}
		}else{
			if(mail.contains("@")){
				if(mail.split("\\@")[0].length() > 15){
					tv_account_name.setText(mail.split("\\@")[0].substring(0, 15)+"...");
				}else{
					tv_account_name.setText(mail.split("\\@")[0]);
				}
			}else{
				if(mail.length() > 15){
					tv_account_name.setText(mail.substring(0, 15)+"...");
				}else{
					tv_account_name.setText(mail);
				}
			}
		}

		// The window is always built, but it is shown only when the network check passes and the
		// Activity is alive.
		pw_welcome = new PopupWindow(welcome_view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		//判断是否有网络连接...有才显示欢迎页
		if(InternetUtil.checkNetWorkStatus(curAct)){
			//切换动画
			pw_welcome.setAnimationStyle(ResourceUtil.getStyleId(curAct, "mypopwindow_anim_style"));
			
			// A null or finishing Activity has no window to attach to, so nothing is shown in that
			// case.
			if(this.curAct == null || this.curAct.isFinishing()){
			}else{
				//显示popupwindow
				pw_welcome.showAtLocation(curAct.getWindow().getDecorView(),Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				// The thread only schedules runnableUi on platformHandler, so the popup is
				// dismissed about 2500 ms later by closeWelcomeWin.
				new Thread(){
					public void run(){
						//延迟2500ms执行
						platformHandler.postDelayed(runnableUi, 2500);
					}
				}.start();
			}
		}
	}
	/**
	 * Scheduled by showWelcomeWindows to dismiss the welcome popup after the delay.
	 */
	Runnable runnableUi = new Runnable(){ @Override public void run() {
		//关闭欢迎界面
		
		closeWelcomeWin();
	}
	};
	
	@Override
	public void saveFrontTime() {
		// Delegates to taskManager, so this needs init to have run first; the same holds for
		// saveBackTime.
		taskManager.saveFrontTime();
	}
	
	@Override
	public void saveBackTime() {
		taskManager.saveBackTime();
	}
	
	@Override
	public boolean isAppOnForeground(Context context) {
		// Delegates to ProcessUtil with the given context and does not use curAct.
		return ProcessUtil.isAppOnForeground(context);
	}
	
	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend,
			String gameUserIdSelf, String gameExtendSelf, boolean google) {
	}
	
	/**
	 * Handles results coming back through platformHandler and the task manager; every method runs
	 * against the shared flags of the outer instance and uses curAct for UI.
	 */
	public class HandlerCallback implements GWHandlerCallback{

		@Override
		public void setBanner() {
			Log.w(TAG, "called ...setBanner()...");
		}

		@Override
		public void loading() {
			// Shows the shared progress dialog with the "sending" text; it is closed later by
			// loadingEnd.
			startWaiting(null, curAct.getString(ResourceUtil.getStringId(curAct,"sending")));
		}
		
		@Override
		public void loadinglogin() {
			startWaiting(null, curAct.getString(ResourceUtil.getStringId(curAct,"platform_login_sending")));
		}

		@Override
		public void loadingEnd() {
			// Closes only a dialog that exists and is showing, so an unmatched call does nothing.
			if(customProgressDialog!=null&&customProgressDialog.isShow()){
				customProgressDialog.close();
			}
		}

		/**
		 * Marks the session as a registration, clears the "improve" marker and logs straight in
		 * with the just-registered credentials; loginSuccess then takes its registration branch
		 * and addServerSuccess skips the welcome popup.
		 */
		@Override
		public void registSuccess() {
			Log.w(TAG, "called ..registSuccess() ...");
			isRegistSuccess = true;
			Toast.makeText(curAct, ResourceUtil.getStringId(curAct,"regist_success"), Toast.LENGTH_SHORT).show();
			SPHelper.putValue(curAct, "improve", "");
			platformHandler.sendEmptyMessage(MSG_LOADING_LOGIN);
			taskManager.doLoginTask(mPopupWindowManager.getRegistAccount(), mPopupWindowManager.getRegistPassword());
		}
		
		/**
		 * Saves credentials according to how the login was started, then continues to the server
		 * list or finishes via operateBaseOnIsShowServer. The branch order sets the priority: a
		 * login from the account list first, then a fresh registration, then a manual login, and
		 * otherwise an auto login after a bind, which only clears isAutoLogin.
		 */
		@Override
		public void loginSuccess() {
			Log.w(TAG, "called ..loginSuccess() ...");
			mPopupWindowManager.setTempUserLogin(false);
			// Stores this login sign value on DataManager for code outside this file.
			DataManager.getInstance().setLoginSign(2);
			// "1" makes showWelcomeWindows show the email and makes macAutoLogin skip the bind
			// dialog.
			BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setTmpUser("1");
			// Set by checkLogin's auto-login step and by the account-list flow; the account and
			// password come from account_login_acc and account_login_psw, and autologin is taken
			// from the popup's auto_login_flag.
			if(mPopupWindowManager.isAccount_history_login_flag()==true){
				saveAccountHistory(account_login_acc, account_login_psw);
				SPHelper.putValue(curAct, "email",account_login_acc);
				SPHelper.putValue(curAct, "password",account_login_psw);
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setEmail(account_login_acc);
				// auto_login_flag is read here, while the manual-login branch reads
				// gw_auto_login_flag.
				if(mPopupWindowManager.auto_login_flag){
					SPHelper.putValue(curAct, "autologin","1");
				}else{
					SPHelper.putValue(curAct, "autologin","");
				}
				mPopupWindowManager.setAccount_history_login_flag(false);
				
			}else if(isRegistSuccess){
				// Registration branch: the registered account becomes the newest history entry and
				// the saved email and password.
				saveAccountHistory(mPopupWindowManager.getRegistAccount(), mPopupWindowManager.getRegistPassword());
				SPHelper.putValue(curAct, "email",mPopupWindowManager.getRegistAccount());
				SPHelper.putValue(curAct, "password",mPopupWindowManager.getRegistPassword());
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setEmail(mPopupWindowManager.getRegistAccount());
				
			}else if(!isAutoLogin){
				// Manual login: email and password are persisted and added to history only when a
				// password is present, but the user's email is always updated.
				if(mPopupWindowManager.getLoginPassword()!=null&&!"".equals(mPopupWindowManager.getLoginPassword())){
					SPHelper.putValue(curAct, "email",mPopupWindowManager.getLoginAccount());
					SPHelper.putValue(curAct, "password",mPopupWindowManager.getLoginPassword());
					saveAccountHistory(mPopupWindowManager.getLoginAccount(), mPopupWindowManager.getLoginPassword());
				}
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setEmail(mPopupWindowManager.getLoginAccount());
				if(mPopupWindowManager.gw_auto_login_flag){
					SPHelper.putValue(curAct, "autologin","1");
				}else{
					SPHelper.putValue(curAct, "autologin","");
				}
			}else{
				// Auto login after a bind: the flag is consumed so that the next login takes the
				// normal branches.
				isAutoLogin = false;
			}
			// Closes every page that can lead to a login before moving on, leaving the background
			// popup for operateBaseOnIsShowServer.
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_REGIST);
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_LOGIN);
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_ACCOUNT_LIST);
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_FINDPASSWORD_3);
			operateBaseOnIsShowServer(Callback.POPUPWINDOW_BACKGROUND,false);
			// The form data is cleared only after the branches above have read it.
			mPopupWindowManager.resetRegistInfo();
			mPopupWindowManager.resetLoginInfo();
		}

		/**
		 * Server entry with details: saves the server id, notifies the listener, closes the server
		 * list and background popup and broadcasts success with server data. The welcome popup
		 * appears only for non-registration logins; a registration instead resets isRegistSuccess
		 * and improve_flag.
		 */
		@Override
		public void addServerSuccess(String server_id, String server_no,
				String server_name, String server_domain) {
			Log.w(TAG, "called ...addServerSuccess()  ...");
			SPHelper.putValue(curAct, "server_id", server_id);
			if(enterGameListener!=null){
				enterGameListener.onSuccess();
			}

			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_SERVER_LIST);
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_BACKGROUND);
			sendBroadcastForLoginSuccess(server_id, server_no, server_name, server_domain);
			if(!isRegistSuccess){
				mPopupWindowManager.setLast_indicator(Callback.POPUPWINDOW_BACKGROUND);
				showWelcomeWindows();
			}else{
				isRegistSuccess = false;
				improve_flag=false;
			}
		}

		/**
		 * Same as the detailed variant except that no login broadcast is sent and server_id is not
		 * saved here.
		 */
		@Override
		public void addServerSuccess() {
			Log.w(TAG, "called ...addServerSuccess()  ...");
			if(enterGameListener!=null){
				enterGameListener.onSuccess();
			}
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_SERVER_LIST);
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_BACKGROUND);
			//页面关闭前开启欢迎小页面windows
			if(!isRegistSuccess){
				mPopupWindowManager.setLast_indicator(Callback.POPUPWINDOW_BACKGROUND);
				showWelcomeWindows();
			}else{
				isRegistSuccess = false;
				improve_flag=false;
			}
		}

		/**
		 * Reports failure both ways: the enter-game listener and a login broadcast plus
		 * loginListener with result 1, while the success path uses 0. Then every popup is closed.
		 */
		@Override
		public void addServerFailed() {
			Log.w(TAG, "called ...addServerFailed()...");
			if(enterGameListener!=null){
				enterGameListener.onFailed();
			}
			Intent intent = new Intent("net.prisafen.gameplatform.broadcast.login");
			// Restricts the broadcast to receivers in this app's own package.
			intent.setPackage(curAct.getPackageName());
			LoginResult lre = new LoginResult();
			lre.setResult(1);
			intent.putExtra("LoginResult", lre);
			curAct.sendBroadcast(intent);
			if(loginListener!=null)
				loginListener.onLogin(lre);
			closeAllWindows();
		}

		@Override
		public void setGameBanner() {
			Log.w(TAG, "called ...setGameBanner() ...");
		}

		/**
		 * A tmpUserOff result either continues a quick-login click with the temporary-user login
		 * task or, when the user did not click quick login, shows the normal login entry for the
		 * current orientation.
		 */
		@Override
		public void tmpUserOff() {
			Log.w(TAG, "called ...tmpUserOff() ...");
			// Set true only by FlowCallback.quickLogin and cleared by both login-window openers.
			if(mPopupWindowManager.isTemLoginOnclick()==true){
				platformHandler.sendEmptyMessage(MSG_LOADING);
				taskManager.doTmpUserLoginTask();
			}else{
				if(GWGlobalData.isOrientationLand){
					mPopupWindowManager.showPopupWindow(Callback.POPUPWINDOW_FIRST_PAGE);
				}else{
					Intent it = new Intent(curAct,MainActivityGroup.class);
					MainActivityGroup.from = curAct;
					it.putExtra("page", "login");
					curAct.startActivity(it);			
				}
			}
		}

		/**
		 * A temporary user is active: the page is closed, templogin is set to "1" and the bind
		 * reminder dialog is shown.
		 */
		@Override
		public void tmpUserOn() {
			Log.w(TAG, "called ...tmpUserOn() ...");
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_FIRST_PAGE);
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_ACCOUNT_LIST);
			// checkLogin reads this marker: with status "2" a value of "1" runs the temporary-user
			// check task instead of showing the account list.
			SPHelper.putValue(curAct, "templogin", "1");
			launchDialog();
		}

		/**
		 * 一键进入游戏服务器校验的handler方法...
		 */
		@Override
		public void tmpUserLogin() {
			Log.w(TAG, "called ..tmpUserLogin() ...");
			mPopupWindowManager.setTempUserLogin(true);
			
			platformHandler.sendEmptyMessage(MSG_LOADING);
			// Marks a temporary-user login in the popup manager before starting the WLAN
			// auto-login task behind a loading dialog; loginSuccess and improveEmail clear the
			// mark.
			taskManager.doWlanAutoLoginTask();
		}

		/**
		 * After the device-based auto login, the cached user's tmpUser decides the next step: "0"
		 * asks to bind an email, "1" goes on per isShowServer. Any other value, or null, only
		 * closes the pages.
		 */
		@Override
		public void macAutoLogin() {
			Log.w(TAG, "called ...macAutoLogin() ...");
			// The last indicator is reset so a later back action does not return to the account
			// list.
			mPopupWindowManager.setLast_indicator(Callback.POPUPWINDOW_BACKGROUND);
			
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_FIRST_PAGE);
			mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_ACCOUNT_LIST);
			String tempUser = user.getTmpUser();
			if(tempUser!=null){
				if("0".equals(tempUser)){
					launchDialog();
				}else if("1".equals(tempUser)){
					operateBaseOnIsShowServer(Callback.POPUPWINDOW_FIRST_PAGE, true);
				}
			}
		}

		/**
		 * A bind succeeded: the new email and password are saved as current credentials and
		 * history, the user is marked as bound, and either the user center reopens or a login with
		 * the new credentials starts.
		 */
		@Override
		public void improveEmail() {
			Log.w(TAG, "called ...improveEmail() ...");
			mPopupWindowManager.setTempUserLogin(false);
			// Makes the login that follows take loginSuccess's last branch, so the credentials
			// saved here are not saved again.
			isAutoLogin = true;
			Toast.makeText(curAct, ResourceUtil.getStringId(curAct,"bind_success_text"), Toast.LENGTH_SHORT).show();
			SPHelper.putValue(curAct, "improve", "");
			SPHelper.putValue(curAct, "email",mPopupWindowManager.getImproveEmail());
			SPHelper.putValue(curAct, "password",mPopupWindowManager.getImprovePassword());
			
			//如临时账号转正成功，则将新邮箱和密码存入缓存中，再将其数据登入数据库(账户历史)中
			saveAccountHistory(mPopupWindowManager.getImproveEmail(), mPopupWindowManager.getImprovePassword());
			
			BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setTmpUser("1");
			BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setEmail(mPopupWindowManager.getImproveEmail());
			mPopupWindowManager.setAccount_history_login_flag(false);
			// When the bind started from the user center, control goes back there instead of
			// logging in again.
			if(mPopupWindowManager.isUser_center_bind_flag()){//如果是用户中心点的绑定邮箱
				//用户中心打开后，关闭临时用户转正页面
				GWPlatform.getInstance().openUserCenter(curAct);
				mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_BIND);
				mPopupWindowManager.setUser_center_bind_flag(false);
			}else{
				platformHandler.obtainMessage(MSG_LOADING).sendToTarget();
				mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_BIND);
				taskManager.doLoginTask(mPopupWindowManager.getImproveEmail(), mPopupWindowManager.getImprovePassword());
			}
		}
		
		/**
		 * Shows the page for the given indicator and toasts the message; if the current page is
		 * the last password-recovery step, it is closed and its input cleared first so the next
		 * recovery starts empty.
		 */
		@Override
		public void showPopupwindowWithMessage(int indicator, String msg) {
			Log.w(TAG, "called ...showPopupwindowWithMessage() ..indicator="+indicator);
			// 密码找回 界面重置找回的密码缓存...
			if(mPopupWindowManager.getIndicator()==Callback.POPUPWINDOW_FINDPASSWORD_3){
				mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_FINDPASSWORD_3);
				mPopupWindowManager.resetFindPasswordInfo();
			}
			mPopupWindowManager.showPopupWindow(indicator);
			Toast.makeText(curAct, msg, Toast.LENGTH_SHORT).show();
		}

		/**
		 * Runs from the message queued in init, so curAct is already the Activity from init; the
		 * layout names are passed in the order that PopupWindowManager.init expects.
		 */
		@Override
		public void initPopupWindows() {
			Log.w(TAG, "called ...initPopupWindows() ...");
			mPopupWindowManager.init(curAct, flowCallback);
			mPopupWindowManager.init("gw_popup_game_first_page", "gw_popup_game_login", "gw_popup_game_regist", "gw_popup_find_password","gw_popup_improve_account_info","window_game_server","gw_popup_account_list");
			mPopupWindowManager.setBackgroundColor(Color.TRANSPARENT);
			if(initListener!=null){
				initListener.onSuccess();
			}
		}

		@Override
		public void showToast(String info) {
			Toast.makeText(curAct,info, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void showPopupwindowByIndicator(int indicator) {
			mPopupWindowManager.showPopupWindow(indicator);
		}

		@Override
		public void showLoginWin() {
			if(GWGlobalData.isOrientationLand){
				platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR, Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
			}else{
				Intent it = new Intent(curAct,MainActivityGroup.class);
				MainActivityGroup.from = curAct;
				it.putExtra("page", "login");
				curAct.startActivity(it);
			}
		}

		/**
		 * Picks the first screen after the login check from tmpUserStatus "0", "1" or "2", with
		 * the same tree in landscape (popups) and portrait (MainActivityGroup pages). Priority:
		 * direct auto login, then the cached account1..account3 history, then up to three mails
		 * from the game mail list, then from the device mail list, and finally the login page.
		 * pswerror_flag is set true whenever the account list is shown; any other status only
		 * resets the last indicator.
		 */
		@Override
		public void checkLogin(String tmpUserStatus) {
			mPopupWindowManager.setLast_indicator(Callback.POPUPWINDOW_BACKGROUND);
			if(GWGlobalData.isOrientationLand){
				// Status "0" looks only at the device mail list, and the saved history slots are
				// cleared when that list is empty or missing.
				if("0".equals(tmpUserStatus)){
					List<AccountBean> loginMacMailList = DataManager.getInstance().getLoginMacMailList();
					if(loginMacMailList!=null&&loginMacMailList.size()>0){
						List<String> acclis = getLast3Lists(loginMacMailList);
						saveAccountHistory(acclis);
						if(acclis!=null&&acclis.size()>0){
							pswerror_flag = true;
							platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
						}else{
							pswerror_flag = false;
							platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
						}
					}else{
						SPHelper.putValue(curAct, "account1", "");
						SPHelper.putValue(curAct, "account2", "");
						SPHelper.putValue(curAct, "account3", "");
						pswerror_flag = false;
						platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
					}
				}else if("1".equals(tmpUserStatus)){
					String autologin = SPHelper.getValue(curAct, "autologin");
					// Auto login needs autologin "1" and at least one game mail; the first entry's
					// password comes from the local account store.
					if(autologin != null && "1".equals(autologin) && DataManager.getInstance().getLoginGameMailList().size()>0){
						pswerror_flag = true;
						List<AccountBean> loginGameMailList = DataManager.getInstance().getLoginGameMailList();
						String psw = getPasswordByAccount(loginGameMailList.get(0).getMail());
						platformHandler.obtainMessage(MSG_LOADING_LOGIN).sendToTarget();
						// The history flag and the stored account and password make loginSuccess
						// save this account as the newest entry.
						mPopupWindowManager.setAccount_history_login_flag(true);
						account_login_acc = loginGameMailList.get(0).getMail();
						account_login_psw = psw;
						taskManager.doLoginTask(loginGameMailList.get(0).getMail(), psw);
					}else{
						// Without auto login the cached history wins; if it is empty the game mail
						// list seeds it, and the device mail list is the last source.
						List<String> lis = getAccountHistoryList();
						if(lis!=null&&lis.size()>0){
							pswerror_flag = true;
							platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
						}else{
							List<AccountBean> loginGameMailList = DataManager.getInstance().getLoginGameMailList();
							if(loginGameMailList!=null&&loginGameMailList.size()>0){
								List<String> lis1 = getLast3Lists(loginGameMailList);
								saveAccountHistory(lis1);
								if(lis1!=null&&lis1.size()>0){
									pswerror_flag = true;
									platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
								}else{
									List<AccountBean> loginMacMailList = DataManager.getInstance().getLoginMacMailList();
									if(loginMacMailList!=null&&loginMacMailList.size()>0){
										List<String> lis2 = getLast3Lists(loginMacMailList);
										saveAccountHistory(lis2);
										if(lis2!=null&&lis2.size()>0){
											pswerror_flag = true;
											platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
										}else{
											pswerror_flag = false;
											platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
										}
									}else{
										pswerror_flag = false;
										platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
									}
								}
							}else{
								List<AccountBean> loginMacMailList = DataManager.getInstance().getLoginMacMailList();
								if(loginMacMailList!=null&&loginMacMailList.size()>0){
									List<String> lis1 = getLast3Lists(loginMacMailList);
									saveAccountHistory(lis1);
									if(lis1!=null&&lis1.size()>0){
										pswerror_flag = true;
										platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
									}else{
										pswerror_flag = false;
										platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
									}
								}else{
									pswerror_flag = false;
									platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
								}
							}
						}
					}
				}else if("2".equals(tmpUserStatus)){
					// Status "2" first seeds an empty history from the game mail list, then a
					// pending temporary login ("templogin" = "1") is checked on the server instead
					// of showing any list.
					List<String> lis = getAccountHistoryList();
					if(lis==null||lis.size()<=0){
						List<AccountBean> loginGameMailList = DataManager.getInstance().getLoginGameMailList();
						if(loginGameMailList!=null&&loginGameMailList.size()>0){
							List<String> lis1 = getLast3Lists(loginGameMailList);
							saveAccountHistory(lis1);
						}
					}
					String templogin = SPHelper.getValue(curAct, "templogin");
					if("1".equals(templogin)){
						platformHandler.obtainMessage(MSG_LOADING_LOGIN).sendToTarget();
						taskManager.doCheckTmpUserTask();
					}else{
						// No pending temporary login: the same fallback order as status "1", read
						// again after the seeding above.
						List<String> lis1 = getAccountHistoryList();
						if(lis1!=null&&lis1.size()>0){
							pswerror_flag = true;
							platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
						}else{
							List<AccountBean> loginGameMailList = DataManager.getInstance().getLoginGameMailList();
							if(loginGameMailList!=null&&loginGameMailList.size()>0){
								List<String> lis2 = getLast3Lists(loginGameMailList);
								saveAccountHistory(lis2);
								if(lis2!=null&&lis2.size()>0){
									pswerror_flag = true;
									platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
								}else{
									List<AccountBean> loginMacMailList = DataManager.getInstance().getLoginMacMailList();
									if(loginMacMailList!=null&&loginMacMailList.size()>0){
										List<String> lis3 = getLast3Lists(loginMacMailList);
										saveAccountHistory(lis3);
										if(lis3!=null&&lis3.size()>0){
											pswerror_flag = true;
											platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
										}else{
											pswerror_flag = false;
											platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
										}
									}else{
										pswerror_flag = false;
										platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
									}
								}
							}else{
								List<AccountBean> loginMacMailList = DataManager.getInstance().getLoginMacMailList();
								if(loginMacMailList!=null&&loginMacMailList.size()>0){
									List<String> lis2 = getLast3Lists(loginMacMailList);
									saveAccountHistory(lis2);
									if(lis2!=null&&lis2.size()>0){
										pswerror_flag = true;
										platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
									}else{
										pswerror_flag = false;
										platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
									}
								}else{
									pswerror_flag = false;
									platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
								}
							}
						}
					}
				}
			}else{
				// Portrait counterpart of the tree above: each popup step is replaced by starting
				// MainActivityGroup with page "accountlist" or "login".
				if("0".equals(tmpUserStatus)){
					List<AccountBean> loginMacMailList = DataManager.getInstance().getLoginMacMailList();
					if(loginMacMailList!=null&&loginMacMailList.size()>0){
						List<String> acclis = getLast3Lists(loginMacMailList);
						saveAccountHistory(acclis);
						if(acclis!=null&&acclis.size()>0){
							pswerror_flag = true;
							Intent it = new Intent(curAct,MainActivityGroup.class);
							MainActivityGroup.from = curAct;
							it.putExtra("page", "accountlist");
							// The status is passed only to the account-list page, together with
							// the page name.
							it.putExtra("tmpUserStatus", tmpUserStatus);
							curAct.startActivity(it);
						}else{
							pswerror_flag = false;
							Intent it = new Intent(curAct,MainActivityGroup.class);
							MainActivityGroup.from = curAct;
							it.putExtra("page", "login");
							curAct.startActivity(it);
						}
					}else{
						SPHelper.putValue(curAct, "account1", "");
						SPHelper.putValue(curAct, "account2", "");
						SPHelper.putValue(curAct, "account3", "");
						pswerror_flag = false;
						Intent it = new Intent(curAct,MainActivityGroup.class);
						MainActivityGroup.from = curAct;
						it.putExtra("page", "login");
						curAct.startActivity(it);
					}
				}else if("1".equals(tmpUserStatus)){
					String autologin = SPHelper.getValue(curAct, "autologin");
					// Same auto-login rule as the landscape branch, sharing account_login_acc and
					// account_login_psw with loginSuccess.
					if(autologin != null && "1".equals(autologin) && DataManager.getInstance().getLoginGameMailList().size()>0){
						pswerror_flag = true;
						List<AccountBean> loginGameMailList = DataManager.getInstance().getLoginGameMailList();
						String psw = getPasswordByAccount(loginGameMailList.get(0).getMail());
						platformHandler.obtainMessage(MSG_LOADING_LOGIN).sendToTarget();
						mPopupWindowManager.setAccount_history_login_flag(true);
						account_login_acc = loginGameMailList.get(0).getMail();
						account_login_psw = psw;
						taskManager.doLoginTask(loginGameMailList.get(0).getMail(), psw);
					}else{
						List<String> lis = getAccountHistoryList();
						if(lis!=null&&lis.size()>0){
							pswerror_flag = true;
							Intent it = new Intent(curAct,MainActivityGroup.class);
							MainActivityGroup.from = curAct;
							it.putExtra("page", "accountlist");
							it.putExtra("tmpUserStatus", tmpUserStatus);
							curAct.startActivity(it);
						}else{
							List<AccountBean> loginGameMailList = DataManager.getInstance().getLoginGameMailList();
							if(loginGameMailList!=null&&loginGameMailList.size()>0){
								List<String> lis1 = getLast3Lists(loginGameMailList);
								saveAccountHistory(lis1);
								if(lis1!=null&&lis1.size()>0){
									pswerror_flag = true;
									Intent it = new Intent(curAct,MainActivityGroup.class);
									MainActivityGroup.from = curAct;
									it.putExtra("page", "accountlist");
									it.putExtra("tmpUserStatus", tmpUserStatus);
									curAct.startActivity(it);
								}else{
									List<AccountBean> loginMacMailList = DataManager.getInstance().getLoginMacMailList();
									if(loginMacMailList!=null&&loginMacMailList.size()>0){
										List<String> lis2 = getLast3Lists(loginMacMailList);
										saveAccountHistory(lis2);
										if(lis2!=null&&lis2.size()>0){
											pswerror_flag = true;
											Intent it = new Intent(curAct,MainActivityGroup.class);
											MainActivityGroup.from = curAct;
											it.putExtra("page", "accountlist");
											it.putExtra("tmpUserStatus", tmpUserStatus);
											curAct.startActivity(it);
										}else{
											pswerror_flag = false;
											Intent it = new Intent(curAct,MainActivityGroup.class);
											MainActivityGroup.from = curAct;
											it.putExtra("page", "login");
											curAct.startActivity(it);
										}
									}else{
										pswerror_flag = false;
										Intent it = new Intent(curAct,MainActivityGroup.class);
										MainActivityGroup.from = curAct;
										it.putExtra("page", "login");
										curAct.startActivity(it);
									}
								}
							}else{
								List<AccountBean> loginMacMailList = DataManager.getInstance().getLoginMacMailList();
								if(loginMacMailList!=null&&loginMacMailList.size()>0){
									List<String> lis1 = getLast3Lists(loginMacMailList);
									saveAccountHistory(lis1);
									if(lis1!=null&&lis1.size()>0){
										pswerror_flag = true;
										Intent it = new Intent(curAct,MainActivityGroup.class);
										MainActivityGroup.from = curAct;
										it.putExtra("page", "accountlist");
										it.putExtra("tmpUserStatus", tmpUserStatus);
										curAct.startActivity(it);
									}else{
										pswerror_flag = false;
										Intent it = new Intent(curAct,MainActivityGroup.class);
										MainActivityGroup.from = curAct;
										it.putExtra("page", "login");
										curAct.startActivity(it);
									}
								}else{
									pswerror_flag = false;
									Intent it = new Intent(curAct,MainActivityGroup.class);
									MainActivityGroup.from = curAct;
									it.putExtra("page", "login");
									curAct.startActivity(it);
								}
							}
						}
					}
				}else if("2".equals(tmpUserStatus)){
					// Portrait status "2": the history is seeded and templogin checked exactly as
					// in landscape.
					List<String> lis = getAccountHistoryList();
					if(lis==null||lis.size()<=0){
						List<AccountBean> loginGameMailList = DataManager.getInstance().getLoginGameMailList();
						if(loginGameMailList!=null&&loginGameMailList.size()>0){
							List<String> lis1 = getLast3Lists(loginGameMailList);
							saveAccountHistory(lis1);
						}
					}
					
					String templogin = SPHelper.getValue(curAct, "templogin");
					if("1".equals(templogin)){
						platformHandler.obtainMessage(MSG_LOADING_LOGIN).sendToTarget();
						taskManager.doCheckTmpUserTask();
					}else{
						List<String> lis1 = getAccountHistoryList();
						if(lis1!=null&&lis1.size()>0){
							pswerror_flag = true;
							Intent it = new Intent(curAct,MainActivityGroup.class);
							MainActivityGroup.from = curAct;
							it.putExtra("page", "accountlist");
							it.putExtra("tmpUserStatus", tmpUserStatus);
							curAct.startActivity(it);
						}else{
							List<AccountBean> loginGameMailList = DataManager.getInstance().getLoginGameMailList();
							if(loginGameMailList!=null&&loginGameMailList.size()>0){
								List<String> lis2 = getLast3Lists(loginGameMailList);
								saveAccountHistory(lis2);
								if(lis2!=null&&lis2.size()>0){
									pswerror_flag = true;
									Intent it = new Intent(curAct,MainActivityGroup.class);
									MainActivityGroup.from = curAct;
									it.putExtra("page", "accountlist");
									it.putExtra("tmpUserStatus", tmpUserStatus);
									curAct.startActivity(it);
								}else{
									List<AccountBean> loginMacMailList = DataManager.getInstance().getLoginMacMailList();
									if(loginMacMailList!=null&&loginMacMailList.size()>0){
										List<String> lis3 = getLast3Lists(loginMacMailList);
										saveAccountHistory(lis3);
										if(lis3!=null&&lis3.size()>0){
											pswerror_flag = true;
											Intent it = new Intent(curAct,MainActivityGroup.class);
											MainActivityGroup.from = curAct;
											it.putExtra("page", "accountlist");
											it.putExtra("tmpUserStatus", tmpUserStatus);
											curAct.startActivity(it);
										}else{
											pswerror_flag = false;
											Intent it = new Intent(curAct,MainActivityGroup.class);
											MainActivityGroup.from = curAct;
											it.putExtra("page", "login");
											curAct.startActivity(it);
										}
									}else{
										pswerror_flag = false;
										Intent it = new Intent(curAct,MainActivityGroup.class);
										MainActivityGroup.from = curAct;
										it.putExtra("page", "login");
										curAct.startActivity(it);
									}
								}
							}else{
								List<AccountBean> loginMacMailList = DataManager.getInstance().getLoginMacMailList();
								if(loginMacMailList!=null&&loginMacMailList.size()>0){
									List<String> lis2 = getLast3Lists(loginMacMailList);
									saveAccountHistory(lis2);
									if(lis2!=null&&lis2.size()>0){
										pswerror_flag = true;
										Intent it = new Intent(curAct,MainActivityGroup.class);
										MainActivityGroup.from = curAct;
										it.putExtra("page", "accountlist");
										it.putExtra("tmpUserStatus", tmpUserStatus);
										curAct.startActivity(it);
									}else{
										pswerror_flag = false;
										Intent it = new Intent(curAct,MainActivityGroup.class);
										MainActivityGroup.from = curAct;
										it.putExtra("page", "login");
										curAct.startActivity(it);
									}
								}else{
									pswerror_flag = false;
									Intent it = new Intent(curAct,MainActivityGroup.class);
									MainActivityGroup.from = curAct;
									it.putExtra("page", "login");
									curAct.startActivity(it);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * On a wrong password, a login started from the account list (pswerror_flag true) gets the
		 * reminder dialog; a login typed into the form gets a toast and the login popup with the
		 * account filled in.
		 */
		@Override
		public void backByPswError(String account) {
			if(pswerror_flag){
				launchPswErrorDialog(account);
			}else{
				Toast.makeText(curAct, ResourceUtil.getStringId(curAct,"password_error_text"), Toast.LENGTH_LONG).show();
				platformHandler.obtainMessage(MSG_SHOW_POPUPWINDOW_BY_INDICATOR,Callback.POPUPWINDOW_LOGIN).sendToTarget();
				mPopupWindowManager.getGw_self_et_email_login().setText(account);
			}
		}
	}
	
	/**
	 * Account and password of the last login started from the account list or by auto login, read
	 * by loginSuccess when the history flag is set.
	 */
	String account_login_acc,account_login_psw;
	
	/**
	 * Receives button actions from the popup windows; each action checks input and network through
	 * taskManager before showing a loading dialog and starting a task.
	 */
	class FlowCallback implements Callback{

		@Override
		public void quickLogin() {
			// The flag set here sends the following tmpUserOff result to the temporary-user login
			// task instead of back to the first page.
			if(taskManager.checkNet()){
				mPopupWindowManager.setTemLoginOnclick(true);
				platformHandler.obtainMessage(GWHandlerCallback.MSG_LOADING_LOGIN).sendToTarget();
				taskManager.doCheckTmpUserTask();
			}
		}

		/**
		 * From the first page this only swaps pages; on the register page the agreement, email and
		 * password and network checks run in that order, and the task starts only if all three
		 * pass.
		 */
		@Override
		public void regist(int indicator) {
			switch(indicator){
			case POPUPWINDOW_FIRST_PAGE:{mPopupWindowManager.closePopupWindow(POPUPWINDOW_FIRST_PAGE);
				mPopupWindowManager.closePopupWindow(POPUPWINDOW_ACCOUNT_LIST);
				platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, POPUPWINDOW_REGIST).sendToTarget();
				break;}
			case POPUPWINDOW_REGIST:{
				String email_regist;
				String password_regist;
				email_regist = mPopupWindowManager.getEmail();
				password_regist = mPopupWindowManager.getRegistPassword();
				
				if(taskManager.checkAgreementSelected(mPopupWindowManager.getAgreementSelected()) 
						&& taskManager.checkEmailAndPassword(email_regist,password_regist)
						&& taskManager.checkNet()){
					platformHandler.obtainMessage(GWHandlerCallback.MSG_LOADING_LOGIN).sendToTarget();
					taskManager.doRegistTask(email_regist, password_regist);
				}
				break;
				}
			default:
				Log.w(TAG, "指示器错误...regist(int indicator)");
				break;
			}
		}

		/**
		 * From the first page this only opens the login popup; on the login page valid input
		 * starts the login task.
		 */
		@Override
		public void login(int indicator) {
			switch(indicator){
			case POPUPWINDOW_FIRST_PAGE:{	
				mPopupWindowManager.closePopupWindow(POPUPWINDOW_FIRST_PAGE);
				mPopupWindowManager.closePopupWindow(POPUPWINDOW_ACCOUNT_LIST);
				platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, POPUPWINDOW_LOGIN).sendToTarget();
				break;}
			case POPUPWINDOW_LOGIN:{
				String email_login;
				String password_login;
				email_login = mPopupWindowManager.getEmail();
				password_login = mPopupWindowManager.getLoginPassword();

				if(taskManager.checkEmailAndPassword(email_login,password_login) && taskManager.checkNet()){
					// Cleared so loginSuccess takes the manual branch and a wrong password shows a
					// toast instead of the account-list dialog.
					isRegistSuccess = false;
					pswerror_flag = false;
					platformHandler.obtainMessage(GWHandlerCallback.MSG_LOADING_LOGIN).sendToTarget();
					taskManager.doLoginTask(email_login, password_login);
				}
				break;
				}
			default:
				Log.w(TAG, "指示器错误...login(int indicator)");
				break;
			}
		}

		/**
		 * Back from register or login returns to the account list when that was the last page,
		 * keeping pswerror_flag in line with it, and to the first page otherwise; any recovery
		 * step asks for confirmation first.
		 */
		@Override
		public void back(int indicator) {
			switch(indicator){
			case POPUPWINDOW_REGIST:{
				mPopupWindowManager.closePopupWindow(POPUPWINDOW_REGIST);
				if(mPopupWindowManager.getLast_indicator()==POPUPWINDOW_ACCOUNT_LIST){
					pswerror_flag = true;
					platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
				}else{
					pswerror_flag = false;
					platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, POPUPWINDOW_FIRST_PAGE).sendToTarget();
				}
				break;
				}
			case POPUPWINDOW_LOGIN:{
				mPopupWindowManager.closePopupWindow(POPUPWINDOW_LOGIN);
				if(mPopupWindowManager.getLast_indicator()==POPUPWINDOW_ACCOUNT_LIST){
					pswerror_flag = true;
					platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
				}else{
					pswerror_flag = false;
					platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, POPUPWINDOW_FIRST_PAGE).sendToTarget();
				}
				break;
				}
			case POPUPWINDOW_FINDPASSWORD_1:
			case POPUPWINDOW_FINDPASSWORD_2:
			case POPUPWINDOW_FINDPASSWORD_3:{
				launchDesertDialog();
				break;}
			default:
				Log.w(TAG, "指示器错误...back(int indicator)");
				break;
			}
		}

		@Override
		public void findPassword() {
			mPopupWindowManager.closePopupWindow(POPUPWINDOW_LOGIN);
			platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, POPUPWINDOW_FINDPASSWORD_1).sendToTarget();

		}

		/**
		 * Requests a verification code only when the entered email passes verifyEmail.
		 */
		@Override
		public void obtainAuthenticode() {
			if(StringUtil.verifyEmail(curAct, mPopupWindowManager.getEmail()))	{		
				platformHandler.obtainMessage(GWHandlerCallback.MSG_LOADING).sendToTarget();
				taskManager.doFindPasswordTask();
			}
		}

		/**
		 * Step 2 checks the code; step 3 checks new password, confirmation, equality and format in
		 * that order, and only the first failure is toasted. For example, "abc123" and "abc124"
		 * report password_different_error.
		 */
		@Override
		public void submit(int indicator) {
			Log.w(TAG, "提交被点击...");
			if(taskManager.checkNet()){
				switch(indicator){
				case POPUPWINDOW_FINDPASSWORD_2:
					if(StringUtil.verifyCode(curAct, mPopupWindowManager.getCode())){
						platformHandler.obtainMessage(GWHandlerCallback.MSG_LOADING).sendToTarget();
						taskManager.doFindPasswordTask();
					}
					break;
				case POPUPWINDOW_FINDPASSWORD_3:
					if(TextUtils.isEmpty(mPopupWindowManager.getPassword())){
						// The toast text goes in the message object, as the MSG_SHOW_TOAST_BY_OBJ
						// message expects.
						Message msg = platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ);
						msg.obj = taskManager.getText("gw_please_input_pwd_new");
						msg.sendToTarget();
					}else if(TextUtils.isEmpty(mPopupWindowManager.getPassword2())){
						Message msg = platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ);
						msg.obj = taskManager.getText("gw_please_input_pwd_confirm");
						msg.sendToTarget();
					}else if(!mPopupWindowManager.getPassword().equals(mPopupWindowManager.getPassword2())){
						Message msg = platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ);
						msg.obj = taskManager.getText("password_different_error");
						msg.sendToTarget();
					}else if(!StringUtil.checkPassword(mPopupWindowManager.getPassword())){
						Message msg = platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ);
						msg.obj = taskManager.getText("password_format_error");
						msg.sendToTarget();
					}else{
						platformHandler.obtainMessage(GWHandlerCallback.MSG_LOADING_LOGIN).sendToTarget();
						taskManager.doFindPasswordTask();
					}
					break;
				default:
					Log.e(TAG, "错误的指示器： called in...submit(int indicator), indicator="+indicator);
					break;
				}
			}
		}

		/**
		 * Logs out: clears auto login, the saved email and password, the session and the form
		 * data, but keeps the account1..account3 history so the account list can be offered.
		 */
		@Override
		public void switchAccount() {
			SPHelper.putValue(curAct, "autologin","");
			SPHelper.putValue(curAct, "email","");
			SPHelper.putValue(curAct, "password","");
			RequestParamUtil.getInstance(curAct).setSession("");
			mPopupWindowManager.resetRegistInfo();
			mPopupWindowManager.resetLoginInfo();
			isRegistSuccess = false;
			isAutoLogin = false;
			mPopupWindowManager.closePopupWindow(POPUPWINDOW_SERVER_LIST);//关闭游戏服务器选择橫屏界面
			//跳转到游戏登录界面...
			List<String> lis = getAccountHistoryList();
			if(lis!=null&&lis.size()>0){
				pswerror_flag = true;
				platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR,POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
			}else{
				pswerror_flag = false;
				platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR,POPUPWINDOW_FIRST_PAGE).sendToTarget();
			}
		}

		/**
		 * Server choice from the list runs updateServerTask, while the public updateServer runs
		 * addServerTask.
		 */
		@Override
		public void enterGame(String server_id) {
			platformHandler.obtainMessage(GWHandlerCallback.MSG_LOADING).sendToTarget();
			taskManager.updateServerTask(server_id);		
		}

		/**
		 * Skipping the bind stores the "nofisrtimprove" marker in "improve", then returns to the
		 * user center or continues per isShowServer after closing the bind popup.
		 */
		@Override
		public void ignore() {
			//表示下次进入游戏还需要转正
			mPopupWindowManager.setTempUserLogin(false);
			SPHelper.putValue(curAct, "improve", "nofisrtimprove");
			if(mPopupWindowManager.isUser_center_bind_flag()){//如果是用户中心点的绑定邮箱
				GWPlatform.getInstance().openUserCenter(curAct);
				mPopupWindowManager.closePopupWindow(POPUPWINDOW_BIND);
				mPopupWindowManager.setUser_center_bind_flag(false);
			}else{
				operateBaseOnIsShowServer(POPUPWINDOW_BIND,true);
			}
		}

		/**
		 * The agreement, network and email/password checks are nested in that order; improve_flag
		 * is set only when all pass and the bind task starts.
		 */
		@Override
		public void improveAccount() {
			String email_improve;
			String email_password;
			email_improve = mPopupWindowManager.getEmail();
			email_password = mPopupWindowManager.getImprovePassword();
			if(taskManager.checkAgreementSelected(mPopupWindowManager.getAgreementSelectedImprove())){//验证协议是否被勾选
				if(taskManager.checkNet()){
					if(taskManager.checkEmailAndPassword(email_improve,email_password)){
						improve_flag = true;
						platformHandler.obtainMessage(GWHandlerCallback.MSG_LOADING).sendToTarget();
						taskManager.doImproveMailTask(email_improve, email_password);
					}
				}
			}
		}

		@Override
		public void accountLogin(String account) {
			platformHandler.obtainMessage(GWHandlerCallback.MSG_LOADING_LOGIN).sendToTarget();
			// The password comes from the local account store; both values are kept for
			// loginSuccess.
			String password = getPasswordByAccount(account);
			account_login_acc = account;
			account_login_psw = password;
			taskManager.doLoginTask(account, password);
		}

	}

	/**
	 * Common end of the login flow: with isShowServer the server list follows (closing the given
	 * page only if isNeedClose); otherwise every popup closes and success is broadcast without
	 * server data.
	 */
	private void operateBaseOnIsShowServer(int indicator,boolean isNeedClose){
		if(isShowServer == true){
			if(isNeedClose){
				mPopupWindowManager.closePopupWindow(indicator);
			}
			if(GWGlobalData.isOrientationLand){
				platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, Callback.POPUPWINDOW_SERVER_LIST).sendToTarget(); 
			}else{
				Intent it = new Intent(curAct,MainActivityGroup.class);
				MainActivityGroup.from = curAct;
				it.putExtra("page", "serverlist");
				curAct.startActivity(it);					
			}
		}else{
			closeAllWindows();
			sendBroadcastForLoginSuccess();
		}
	}
	
	/**
	 * Used when the flow ends without a server choice; the server fields of the result stay null.
	 */
	private void sendBroadcastForLoginSuccess(){
		sendBroadcastForLoginSuccess(null, null, null, null);
	}
	
	/**
	 * Builds a LoginResult with result 0 and the cached user's role account and session,
	 * broadcasts it within this package and passes the same object to loginListener.
	 */
	private void sendBroadcastForLoginSuccess(String serverId,String serverNo,String serverName,String serverUrl){
		Intent it = new Intent("net.prisafen.gameplatform.broadcast.login");
		it.setPackage(curAct.getPackageName());
		LoginResult lre = new LoginResult();
		lre.setResult(0);
		lre.setUserId(user.getRoleaccount());
		lre.setServerId(serverId);
		lre.setServerNo(serverNo);
		lre.setServerName(serverName);
		lre.setServerUrl(serverUrl);
		lre.setSessionId(user.getSession());
		it.putExtra("LoginResult", lre);
		curAct.sendBroadcast(it);		
		if(loginListener!=null)
			loginListener.onLogin(lre);
	}

	/**
	 * Confirms leaving password recovery: the positive button closes the current recovery page and
	 * shows login, the negative one only dismisses. The dialog cannot be cancelled.
	 */
	private void launchDesertDialog(){
		DialogUtil.show(curAct, curAct.getString(ResourceUtil.getStringId(curAct,"prompt_text")),
				curAct.getString(ResourceUtil.getStringId(curAct,"whether_to_find_password")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPopupWindowManager.closePopupWindow(mPopupWindowManager.getIndicator());
						mPopupWindowManager.showPopupWindow(Callback.POPUPWINDOW_LOGIN);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false);
	}
	/**
	 * True while the user reached login through the account list; backByPswError uses it to choose
	 * between a dialog and a toast.
	 */
	boolean pswerror_flag;
	boolean improve_flag;
	
	/**
	 * Reads the stored password for an account from the local store; this needs init to have
	 * created accountService.
	 */
	private String getPasswordByAccount(String account){
		return accountService.findPswByAcc(account);
	}
	
	/**
	 * 保存账户历史的方法
	 * @param acclis 账户列表
	 */
	private void saveAccountHistory(List<String> acclis) {
		// 将最近登陆的三个账户信息存到缓存中，下面根据情况清空三个中没用的...
		for(int i=0;i<acclis.size();i++){
			// Writes at most the first three entries to the slots; for example two entries fill
			// account1 and account2 and account3 is blanked below. The list must not be null.
			if(i==0){
				SPHelper.putValue(curAct, "account1",acclis.get(i));
			}else if(i == 1){
				SPHelper.putValue(curAct, "account2",acclis.get(i));
			}else if(i == 2){
				SPHelper.putValue(curAct, "account3",acclis.get(i));
			}
		}
		// Blanks the slots past the list size so older entries do not linger.
		if(acclis.size()==1){
			SPHelper.putValue(curAct, "account2","");
			SPHelper.putValue(curAct, "account3","");
		}else if(acclis.size()==2){
			SPHelper.putValue(curAct, "account3","");
		}else if(acclis.size()==0){
			SPHelper.putValue(curAct, "account1","");
			SPHelper.putValue(curAct, "account2","");
			SPHelper.putValue(curAct, "account3","");
		}
	}

	/**
	 * 计算最近三个账户的方法
	 * @param lists 帐号列表
	 * @return 前三条非空的mail字段
	 */
	private List<String> getLast3Lists(List<AccountBean> lists){
        // Returns up to three mails in list order, skipping null and empty ones; for example [a,
        // "", null, b, c, d] gives [a, b, c]. The result is never null.
        List<String> lis = new ArrayList<String>();
		for (int i = 0; i < lists.size() && lis.size() < 3; i++) {
			if(lists.get(i).getMail() == null || "".equals(lists.get(i).getMail())){
				continue;
			}else{
                lis.add(lists.get(i).getMail());
			}
		}
		return lis;
	}
	
	/**
	 * 从缓存中获取账户列表...
	 * @return 最近的帐号列表
	 */
	private List<String> getAccountHistoryList() {
		// Reads the three slots in order and keeps only non-empty values, so gaps close up:
		// account1 empty and account2 "x" gives ["x"].
		List<String> lists = new ArrayList<String>();
		String account1 = SPHelper.getValue(curAct, "account1");
		String account2 = SPHelper.getValue(curAct, "account2");
		String account3 = SPHelper.getValue(curAct, "account3");
		System.out.println(account1+account2+account3);
		if(account1!=null&&!"".equals(account1)){
			lists.add(account1);
		}
		if(account2!=null&&!"".equals(account2)){
			lists.add(account2);
		}
		if(account3!=null&&!"".equals(account3)){
			lists.add(account3);
		}
		return lists;
	}
	
	/**
	 * 保存账户历史的方法
	 * @param registAccount 最新注册或者登录的账户
	 * @param registPassword 注册或者最新登录的密码
	 */
	private void saveAccountHistory(String registAccount, String registPassword) {
		// Keeps at most three accounts, newest first, then stores the password locally. With slots
		// [a, b, c], logging in c gives [c, a, b], d gives [d, a, b] and b gives [b, a, c]. With
		// [a, b, empty], logging in x gives [x, a, b]. An account already in account1 leaves the
		// order unchanged. registAccount must be non-null when any slot is filled, since equals is
		// called on it.
		String account1 = SPHelper.getValue(curAct, "account1");
		String account2 = SPHelper.getValue(curAct, "account2");
		String account3 = SPHelper.getValue(curAct, "account3");
		// 将最近登陆账户信息存到缓存中，最新登陆的放在第一位...
		if(account3==null||"".equals(account3)){
			
			if(account2==null||"".equals(account2)){
				
				if(account1==null||"".equals(account1)){
					
					SPHelper.putValue(curAct, "account1", registAccount);
				}else{
					// Only one slot filled: a different account moves it to account2.
					if(!registAccount.equals(account1)){
						SPHelper.putValue(curAct, "account1", registAccount);
						SPHelper.putValue(curAct, "account2", account1);
					}
				}
			}else{
				if(!registAccount.equals(account1)){
					if(registAccount.equals(account2)){
						//账户1的信息改变，账户2的信息改变，账户3还是为空
						SPHelper.putValue(curAct, "account1", registAccount);
						SPHelper.putValue(curAct, "account2", account1);
						
					}else{
						//账户1的信息改变，账户2的信息改变
						SPHelper.putValue(curAct, "account1", registAccount);
						SPHelper.putValue(curAct, "account2", account1);
						SPHelper.putValue(curAct, "account3", account2);
					}
				}
			}
		}else{//账户1,账户2,账户3都存有数据
			if(!registAccount.equals(account1)){
				if(registAccount.equals(account2)){
					//1 改变,2改变，3不变
					SPHelper.putValue(curAct, "account1", registAccount);
					SPHelper.putValue(curAct, "account2", account1);
					
				}else if(registAccount.equals(account3)){
					//1改变，2改变，3改变
					SPHelper.putValue(curAct, "account1", registAccount);
					SPHelper.putValue(curAct, "account2", account1);
					SPHelper.putValue(curAct, "account3", account2);
				
					
				}else{
					//1 2 3 都改变
					SPHelper.putValue(curAct, "account1", registAccount);
					SPHelper.putValue(curAct, "account2", account1);
					SPHelper.putValue(curAct, "account3", account2);
					
				}
			}
		}
		
		//如果存在则更新，否则就插入...
		String psw = accountService.findPswByAcc(registAccount);
		// A non-empty stored password means the account exists, so it is updated; otherwise a new
		// record is added.
		if(psw!=null&&!"".equals(psw))
		{
			//需要更新
			accountService.updateContact(registAccount, registPassword);
		}else{
			//不能更新，还需要保存...
				accountService.addContact(registAccount, registPassword);
		}
	}
	
	/**
	 * Reminds a temporary user to bind an email: cancel continues per isShowServer without closing
	 * the background popup, and bind opens the bind popup. The dialog cannot be cancelled.
	 */
	private void launchDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(curAct);
		builder.setTitle(ResourceUtil.getStringId(curAct,"reminder_text")).setMessage(ResourceUtil.getStringId(curAct,"reminder_bind_text"))
		.setNegativeButton(ResourceUtil.getStringId(curAct,"newsbox_cancal"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//取消绑定，如果判断isShowServer为true,直接弹出服务器列表窗口...
				operateBaseOnIsShowServer(Callback.POPUPWINDOW_BACKGROUND,false);
			}
		});
		builder.setPositiveButton(ResourceUtil.getStringId(curAct,"bind_text"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, Callback.POPUPWINDOW_BIND).sendToTarget();
			}
		});
		builder.show().setCancelable(false);
	}
	/**
	 * Wrong-password dialog for a login from the account list. OK fills the account into the login
	 * form and opens login; in portrait the account is passed as an extra. Cancel, when the last
	 * page was not the account list, rebuilds the history from the game mail list if needed and
	 * shows the account list or the login page.
	 */
	private void launchPswErrorDialog(final String account){
		AlertDialog.Builder builder = new AlertDialog.Builder(curAct);
		builder.setTitle(ResourceUtil.getStringId(curAct,"reminder_text")).setMessage(ResourceUtil.getStringId(curAct,"reminder_psd_error_text"))
		.setNegativeButton(ResourceUtil.getStringId(curAct,"newsbox_cancal"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// When the last page was the account list, cancel only dismisses the dialog.
				if(mPopupWindowManager.getLast_indicator()!=Callback.POPUPWINDOW_ACCOUNT_LIST){
					List<String> lis = getAccountHistoryList();
					if(lis!=null&&lis.size()>0){
						pswerror_flag = true;
						if(GWGlobalData.isOrientationLand){
							platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
						}else{
							Intent it = new Intent(curAct,MainActivityGroup.class);
							MainActivityGroup.from = curAct;
							it.putExtra("page", "accountlist");
							curAct.startActivity(it);						
						}
					}else{
						List<AccountBean> loginGameMailList = DataManager.getInstance().getLoginGameMailList();
						if(loginGameMailList!=null&&loginGameMailList.size()>0){
							List<String> acclis = getLast3Lists(loginGameMailList);
							saveAccountHistory(acclis);
							if(acclis!=null&&acclis.size()>0){
								pswerror_flag = true;
								if(GWGlobalData.isOrientationLand){
									platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, Callback.POPUPWINDOW_ACCOUNT_LIST).sendToTarget();
								}else{
									Intent it = new Intent(curAct,MainActivityGroup.class);
									MainActivityGroup.from = curAct;
									it.putExtra("page", "accountlist");
									curAct.startActivity(it);						
								}
							}else{
								pswerror_flag = false;
								if(GWGlobalData.isOrientationLand){
									platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
								}else{
									Intent it = new Intent(curAct,MainActivityGroup.class);
									MainActivityGroup.from = curAct;
									it.putExtra("page", "login");
									curAct.startActivity(it);
								}
							}
						}else{
							pswerror_flag = false;
							if(GWGlobalData.isOrientationLand){
								platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, Callback.POPUPWINDOW_FIRST_PAGE).sendToTarget();
							}else{
								Intent it = new Intent(curAct,MainActivityGroup.class);
								MainActivityGroup.from = curAct;
								it.putExtra("page", "login");
								curAct.startActivity(it);
							}
						}
					}
				}
			}
		});
		builder.setPositiveButton(ResourceUtil.getStringId(curAct,"determine"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pswerror_flag = false;
				mPopupWindowManager.getGw_self_et_email_login().setText(account);
				if(GWGlobalData.isOrientationLand){
					mPopupWindowManager.closePopupWindow(Callback.POPUPWINDOW_ACCOUNT_LIST);
					platformHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, Callback.POPUPWINDOW_LOGIN).sendToTarget();
				}else{
					Intent it = new Intent(curAct,MainActivityGroup.class);
					MainActivityGroup.from = curAct;
					it.putExtra("page", "login");
					it.putExtra("account", account);
					curAct.startActivity(it);
				}
			}
		});
		builder.show().setCancelable(false);
	}
	
	/**
	 * Synchronized so that two loading requests cannot both create or pop up the dialog; it is
	 * created once with the Activity current at that time, and nothing is popped while it is
	 * already showing.
	 */
	public synchronized void startWaiting(String title, String content){
		if(customProgressDialog == null)
			customProgressDialog = CustomProgressDialog.getInstance(curAct);
		if(customProgressDialog != null && !customProgressDialog.isShow())
			customProgressDialog.popup(curAct,curAct, title, content);
	}

	/**
	 * Portrait variant of openLoginWindow: the same reset of flags and listeners, but no
	 * background popup, and when offline it starts the login page directly from the given context.
	 */
	@Override
	public void openLoginPortWindow(Context context, boolean isShowServer,
			IOnLoginListener listener) {
		mPopupWindowManager.setTemLoginOnclick(false);
		
		this.isShowServer=isShowServer;
		this.loginListener = listener;
		this.curAct = (Activity) context;
		this.isRegistSuccess = false;
		mPopupWindowManager.setCurrentActivity(curAct);
		if(InternetUtil.checkNetWorkStatus(curAct)){
			platformHandler.sendEmptyMessage(GWHandlerCallback.MSG_LOADING);
			taskManager.doCheckLoginTask();
		}else{
			Intent it = new Intent(context,MainActivityGroup.class);
			MainActivityGroup.from = (Activity) context;
			it.putExtra("page", "login");
			context.startActivity(it);
		}
	}

}
