/*
 * Bridges a game to the platform's own login, server selection, recharge and online-time
 * reporting. init must run first: it records the screen size, clears the request session, creates
 * the TaskSender that all later login and time calls use, and starts the IP request. Login either
 * replays saved credentials or opens FirstPageActivity, and on success onloginSuccess stores the
 * session. When mShowServer is set, the flow waits for addServerSuccess before broadcasting the
 * LoginResult; otherwise it broadcasts at once. Most entry points overwrite mcurActivity, which
 * later toasts, navigation and broadcasts all use.
 */
package net.prisafen.gameplatform.bridge2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.tapjoy.TapjoyConnect;

import java.util.List;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.GameServerBean;
import net.prisafen.gameplatform.application.data.LoginResult;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge.GamePlatformCallable;
import net.prisafen.gameplatform.bridge.IOnEnterGameListener;
import net.prisafen.gameplatform.bridge.IOnGameExitListener;
import net.prisafen.gameplatform.bridge.IOnGameMusicListener;
import net.prisafen.gameplatform.bridge.IOnLoginListener;
import net.prisafen.gameplatform.bridge.IOnRechargeListener;
import net.prisafen.gameplatform.bridge.impl.InitListener;
import net.prisafen.gameplatform.entry.MainActivityGroup;
import net.prisafen.gameplatform.entry.page.FirstPageActivity;
import net.prisafen.gameplatform.entry.page.ServerListPageActivity;
import net.prisafen.gameplatform.entry.view.CustomProgressDialog;
import net.prisafen.gameplatform.exception.OnlineNotSupportException;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.Logger;
import com.zalritra.appframework.utils.ProcessUtil;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.StringUtil;

public class GWPlatformSelf implements GamePlatformCallable{
	/**
	 * Filled by parsing the auto-login response, or set from outside through setServers.
	 */
	private List<GameServerBean> mServers;
	/**
	 * Shared static bean whose session, platform id and uid go into the saved session and the
	 * login broadcast.
	 */
	public static final UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);

	private TaskSender mSender;

	/**
	 * Only the listener from the latest openLoginWindow call is notified, after the login
	 * broadcast is sent.
	 */
	private IOnLoginListener mLoginListener;

	/**
	 * Chooses where login success goes: true opens the server list and defers the broadcast to
	 * addServerSuccess, which then resets it to false.
	 */
	private boolean mShowServer;

	protected static final String TAG = "GWPlatformSelf";

	private Activity mcurActivity;

	static GWPlatformSelf instance;

	/**
	 * Held so closeAllWindows or a newer saveFirstActivity can finish it.
	 */
	private Activity mFirstPageActivity;

	public GWPlatformSelf() {

	}

	/**
	 * Bound to the main looper, so posted toasts, dialogs and listener calls run on the UI thread
	 * whatever thread posts them.
	 */
	static final private Handler sHandler = new Handler(Looper.getMainLooper());

	@Override
	public void init(Context context, final InitListener listener) {
		// The cast requires an Activity; a ClassCastException or any other failure here is caught
		// and reported through listener.onFailed.
		try {
			// 设置当前Activity，以获取当前窗口尺寸
			mcurActivity = (Activity) context;
			C.DEVICEX = StringUtil.getXY(mcurActivity)[0];
			C.DEVICEY = StringUtil.getXY(mcurActivity)[1];
			// 清除session
			RequestParamUtil.getInstance(context.getApplicationContext()).setSession("");
			mSender = new TaskSender(context.getApplicationContext());
			// The three tracking SDKs start only when the online mode string is exactly
			// "mobile.google".
			if ("mobile.google".equals(GWGlobalData.sOnline)) {
				configAppsFlyerSDK(context);
				// facebook统计
				AppEventsLogger.activateApp(context, C.FACEBOOK_APP_ID);
				TapjoyConnect.requestTapjoyConnect(context,
						C.TAPJOY_APP_ID, C.TAPJOY_SECRETKEY);
			}
			// Offline, no IP is requested, so the start-game request and the sending of saved
			// online time also never happen.
			if (InternetUtil.checkNetWorkStatus(context)) {
				mSender.getIPTask();
			}
			// Success is reported even when the IP request was skipped for lack of network.
			if (listener != null) {
				listener.onSuccess();// 初始化通知
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onFailed();
			}
		}

	}

	private void configAppsFlyerSDK(Context context) {
		// An Application context is used as given; any other context is swapped for its
		// application context.
		Context mainContext = context instanceof Application ? context
				: context.getApplicationContext();
		AppsFlyerLib.setAppsFlyerKey(C.APPSFLYER_KEY);
		AppsFlyerLib.sendTracking(mainContext);
	}

	@Override
	public void init(Context context) {
		// With no listener, init failures pass silently.
		init(context, null);
	}

	@Override
	public void openLoginWindow(Context context, IOnLoginListener listener) {
		openLoginWindow(context, false, listener);
	}

	@Override
	public void openLoginWindow(final Context context, boolean isShowServer,
			final IOnLoginListener listener) {
		mcurActivity = (Activity) context;
		final String waitMsg = mcurActivity.getString(ResourceUtil
				.getStringId(context, "sending"));

		mShowServer = isShowServer;
		mLoginListener = listener;

		// 设置自动登录
		// 1.检查自动登录状态
		boolean auto = SPHelper.getBoolean(context, "gw_autologin", false);
		// 2.取出账号信息
		String account = SPHelper.getValue(mcurActivity, "gw_account", null);
		String pwd = SPHelper.getValue(mcurActivity, "gw_pwd", null);
		// Auto-login needs the saved flag plus both a saved account and password; anything missing
		// opens the first page instead.
		if (auto && account != null && pwd != null) {
			// With auto-login on but no network, only a toast is shown: no page opens and the
			// listener is not called.
			if (InternetUtil.checkNetWorkStatus(context)) {
				// 显示等待提示
				sHandler.post(new Runnable() {

					@Override
					public void run() {
						CustomProgressDialog.getInstance(context).popup(null,
								waitMsg);
					}
				});
				// 提交登录请求
				mSender.doLoginTask(account, pwd, new IReceiveCallback() {

					// A result state of 0 means success: the server list is parsed from the same
					// response and login completes without finishing any activity.
					@Override
					public void call(Result result, String data) {
						// 4.取消等待提示气泡
						sHandler.post(new Runnable() {

							@Override
							public void run() {
								CustomProgressDialog.getInstance(context)
										.close();
							}
						});
						// 5.判断结果是否登录成功
						if (result.getState() == 0) {
							// 6.登录成功，数据集转换
							mServers = (List<GameServerBean>) DataManager
									.getInstance().jsonParse(data, 101);
							// 7.登录回调
							onloginSuccess(mcurActivity, false);
						} else {
							// 8.登录失败，显示登录失败的信息
							Logger.w(TAG, "doLoginTask", result.toString());
							showToast(result.getMessage());
							// After a failed auto-login the user falls back to the manual first
							// page.
							jump2Page(FirstPageActivity.class);
						}
					}
				});
			} else {
				// 网络出错，提示网络出错。
				showToast(mcurActivity.getText(ResourceUtil.getStringId(
						context, "network_error")));
			}
		} else {
			jump2Page(FirstPageActivity.class);
		}
	}

	private void postRunnable(Runnable r) {
		sHandler.post(r);
	}

	@Override
	public void openLoginPortWindow(Context context, boolean isShowServer,
			IOnLoginListener listener) {
		// Same as openLoginWindow; isShowServer decides whether server selection follows.
		openLoginWindow(context, isShowServer, listener);
	}

	@Override
	public void recharge(Context context, IOnRechargeListener listener,
			String... extendStrs) {
		// Always throws, so callers must use another recharge overload.
		throw new OnlineNotSupportException(
				"cause: this version can't support this method !");
	}
	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend,boolean google) {
		// The same gameUserId is stored twice: as given in RECHARGE_STR_GAMEUSERID and with an '@'
		// suffix in GAME_USER_ID, e.g. "123" becomes "123" and "123@YEAPGAME"; null becomes "" in
		// both.
		GWGlobalData.isOrientationLand = false;
		mcurActivity = (Activity) ctx;
		if (gameUserId == null)
			C.RECHARGE_STR_GAMEUSERID = C.GAME_USER_ID = "";
		else {
			C.RECHARGE_STR_GAMEUSERID = gameUserId;
			C.GAME_USER_ID = gameUserId
					+ "@YEAPGAME";
		}
		// The extend string goes to both RECHARGE_STR and RECHARGE_STR_GAMEEXTEND.
		if (gameExtend == null)
			C.RECHARGE_STR_GAMEEXTEND = C.RECHARGE_STR = "";
		else
			C.RECHARGE_STR_GAMEEXTEND = C.RECHARGE_STR = gameExtend;
		// 点击充值，检查网络状态及登录状态
		if (InternetUtil.checkNetWorkStatus(mcurActivity)) {
			Intent it = new Intent(mcurActivity, MainActivityGroup.class);
			// Set before the start so the opened group can refer back to the calling activity.
			MainActivityGroup.from = mcurActivity;
			// The "page" extra tells MainActivityGroup which recharge page to show.
			if(google){
				it.putExtra("page", "GoogleRecharge");					
			}else{
				it.putExtra("page", "recharge");	
			}
			mcurActivity.startActivity(it);

		} else {
			Toast.makeText(mcurActivity,
					ResourceUtil.getStringId(mcurActivity, "network_error"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend,
			String gameUserIdSelf, String gameExtendSelf,boolean google) {
		// Unlike the four-argument overload, the RECHARGE_STR_* fields take the separate "Self"
		// values rather than copies of the game values.
		GWGlobalData.isOrientationLand = false;
		mcurActivity = (Activity) ctx;
		if (gameUserId == null)
			C.GAME_USER_ID = "";
		else
			C.GAME_USER_ID = gameUserId
					+ "@YEAPGAME";

		if (gameExtend == null)
			C.RECHARGE_STR = "";
		else
			C.RECHARGE_STR = gameExtend;
		
		if (gameUserIdSelf == null)
			C.RECHARGE_STR_GAMEUSERID = "";
		else
			C.RECHARGE_STR_GAMEUSERID = gameUserIdSelf;
		
		if (gameExtendSelf == null)
			C.RECHARGE_STR_GAMEEXTEND = "";
		else
			C.RECHARGE_STR_GAMEEXTEND = gameExtendSelf;
		

		// 点击充值，检查网络状态及登录状态
		if (InternetUtil.checkNetWorkStatus(mcurActivity)) {
			Intent it = new Intent(mcurActivity, MainActivityGroup.class);
			MainActivityGroup.from = mcurActivity;
			if(google){
				it.putExtra("page", "GoogleRecharge");					
			}else{
				it.putExtra("page", "recharge");	
			}
			mcurActivity.startActivity(it);
		} else {
			Toast.makeText(mcurActivity,
					ResourceUtil.getStringId(mcurActivity, "network_error"),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void recharge(Context ctx, String gameUserId,
			String gameExtend, String chargeTitle, String gameServerName,
			int payMoney) {
	}
	// 使用接口IOnEnterGameListener通知游戏是否切入对应服务器
	@Override
	public void updateServer(String serverId,
			final IOnEnterGameListener listener) {
		// A new sender is used so this callback does not replace a login callback pending on
		// mSender; mcurActivity must already be set.
		final TaskSender sender = new TaskSender(mcurActivity);
		sender.updateServerTask(serverId, new IReceiveCallback() {

			@Override
			public void call(Result result, String data) {
				// Any nonzero state counts as failure: the server message is toasted and onFailed
				// is posted to the main thread.
				if (result.getState() != 0) {
					Logger.w(TAG, "updateServerTask", result.toString());
					showToast(result.getMessage());
					postRunnable(new Runnable() {

						@Override
						public void run() {
							if (listener != null) {
								listener.onFailed();
							}
						}
					});

				} else {
					// 通知游戏，成功
					postRunnable(new Runnable() {

						@Override
						public void run() {
							if (listener != null) {
								listener.onSuccess();
							}
						}
					});
				}

			}
		});

	}

	@Override
	public void openLoginWindow(Context ctx, boolean audioIsOpen,
			IOnGameMusicListener music, IOnGameExitListener exit) {
		throw new OnlineNotSupportException(
				"cause: this version can't support this method !");
	}

	@Override
	public void closeAllWindows() {
		if (mFirstPageActivity != null) {
			mFirstPageActivity.finish();
			mFirstPageActivity = null;
		}
	}

	public void onloginSuccess(Activity currentActivity, boolean lastFinish) {
		mcurActivity = currentActivity;
		// The session is written to preferences and to the request parameters so later requests
		// carry it.
		DataManager.getInstance().setLoginSign(2);
		// 保存session,为登录成功标志
		SPHelper.putValue(currentActivity, "session", user.getSession());
		RequestParamUtil.getInstance().setSession(
				user.getSession());
		// With server selection, the broadcast waits until addServerSuccess runs.
		if (mShowServer) {// 需要选择服务器时进入服务器列表
			jump2Page(ServerListPageActivity.class);
		} else {
			closeAllWindows();
			sendBroadcastForLoginSuccess();
		}
		// The finish comes after navigation has started, so callers can close their own login
		// screen.
		if (lastFinish) {
			currentActivity.finish();
		}
	}

	private void jump2Page(Class<? extends Activity> clazz) {
		// Starts from mcurActivity, so that field must hold a live activity.
		Intent intent = new Intent(mcurActivity, clazz);
		mcurActivity.startActivity(intent);
	}

	private void showToast(final CharSequence msg) {
		postRunnable(new Runnable() {

			@Override
			public void run() {
				// The application context keeps the toast from depending on mcurActivity staying
				// alive.
				Toast.makeText(
						mcurActivity.getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void saveFrontTime() {
		// Both time hooks depend on the mSender created in init.
		mSender.saveFrontTime();
	}

	@Override
	public void saveBackTime() {
		mSender.saveBackTime();
	}

	@Override
	public boolean isAppOnForeground(Context context) {
		return ProcessUtil.isAppOnForeground(context);
	}

	public List<GameServerBean> getServers() {
		return mServers;
	}

	public void setServers(List<GameServerBean> servers) {
		mServers = servers;
	}

	public void addServerSuccess(Activity activity, String serverId, String serverNo,
			String serverName, String serverUrl) {
		mcurActivity = activity;
		Log.w(TAG, "called ...addServerSuccess()  ...");
		// The server id is always saved, but the broadcast fires only once, for a login that asked
		// for server selection.
		SPHelper.putValue(mcurActivity, "server_id", serverId);
		if (mShowServer) {
			sendBroadcastForLoginSuccess(serverId, serverNo, serverName, serverUrl);
			mShowServer = false;
		}
	}

	private void sendBroadcastForLoginSuccess(String sid, String no,
			String sname, String url) {
		Intent it = new Intent("net.prisafen.gameplatform.broadcast.login");
		LoginResult lre = new LoginResult();
		String platformid = user.getPlatformId();
		// Only the part before the first '@' is kept, e.g. "42@abc" becomes "42"; ids without '@'
		// pass unchanged.
		if (platformid.contains("@")) {
			platformid = platformid.split("\\@")[0];
		}
		lre.setUserId(platformid);
		String user_id = user.getUid();
		if (user_id.contains("@")) {
			user_id = user_id.split("\\@")[0];
		}
		lre.setValidationId(user_id);
		// The result is always 0 here; the no-argument variant leaves the four server fields null.
		lre.setResult(0);
		lre.setServerId(sid);
		lre.setServerNo(no);
		lre.setServerName(sname);
		lre.setServerUrl(url);
		lre.setSessionId(user.getSession());
		it.putExtra("LoginResult", lre);
		// The broadcast goes out before the direct listener is called.
		mcurActivity.sendBroadcast(it);
		if (mLoginListener != null)
			mLoginListener.onLogin(lre);
	}

	private void sendBroadcastForLoginSuccess() {
		sendBroadcastForLoginSuccess(null, null, null, null);
	}

	/**
	 * 单例模式
	 */
	public static GWPlatformSelf getInstance() {
		// Created on first call and reused afterward.
		if (instance != null)
			return instance;
		else {
			instance = new GWPlatformSelf();
			return instance;
		}
	}

	public void saveFirstActivity(Activity firstPageActivity) {
		// Finishing the previous page first means at most one first page is held.
		if (mFirstPageActivity != null) {
			mFirstPageActivity.finish();
			mFirstPageActivity = null;
		}
		mFirstPageActivity = firstPageActivity;

	}

}
