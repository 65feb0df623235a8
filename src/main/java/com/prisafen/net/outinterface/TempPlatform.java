/*
 * Client entry point for account actions against the game platform server. init must run first: it
 * reads gamekey, channel and serverurl from the manifest metadata, passes them on to
 * RequestParamUtil and C, and clears the session. Register and login methods validate input
 * through Util, post a parameter set and turn the reply into a GWResult for the caller's callback.
 * Logins store the returned session both in RequestParamUtil and in sSession, while registrations
 * keep uid and platformUid for the getters. loginThird hands the third-party flow to
 * GWWebViewClient.
 */
package com.prisafen.net.outinterface;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prisafen.net.Util;
import com.prisafen.net.protocol.CommonRequest;
import com.zalritra.appframework.core.Result;
import com.zalritra.appframework.core.busyness.NetTaskEngine;
import com.zalritra.appframework.core.busyness.RequestParam;
import com.zalritra.appframework.utils.MD5Util;

import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import net.prisafen.gameplatform.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TempPlatform {
	/**
	 * Set only by a successful registration reply; getPlatformUID trims it before returning.
	 */
	private String mPlatformUID;
	private String mUserID;
	/**
	 * Session from the latest successful login, shared by all instances and also written by
	 * GWWebViewClient; it starts empty.
	 */
	public static String sSession = "";

	/**
	 * 初始化。所有操作前必须先初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		initConfig(context);
		// Resets the session held by RequestParamUtil to empty; the next successful login fills it
		// again.
		RequestParamUtil.getInstance(context).setSession("");
	}
	

	/**
	 * 获得OpenID。在第三方登入的时候使用
	 * 
	 * @param callback
	 */
	public void getThirdLoginInfo(final GWCallback callback) {
		// Sends only the fixed sfrom parameter, and a successful reply is passed back in json
		// without any parsing.
		final RequestParam.StringRequestParam param = new RequestParam.StringRequestParam();
		param.put("sfrom", "yeapgame");
		CommonRequest request = new CommonRequest(new NetTaskEngine.StringHandler() {

			@Override
			public void handle(int uniqueId, Result result, String val) {
				GWResult gwResult = new GWResult();
				// A nonzero framework state is copied with its message. Otherwise the body goes
				// into json, and state stays at STATE_OK.
				if (result.getState() != 0) {
					gwResult.state = result.getState();
					gwResult.errorMessage = result.getMessage();
				} else {
					gwResult.json = val;
				}
				((GWCallback) result.getTag()).handleCallback(gwResult);
			}
		});
		request.setUrlAsId(C.THIRD_LOGIN_URL)
				.setInternetExceptionHandler(mHandler).setTag(callback)
				.setData(param).send();
	}

	/**
	 * 注册Yeapgame游戏平台
	 * 
	 * @param context
	 * @param email
	 * @param pwd
	 * @param callback
	 */
	public void regist2YeapGame(Context context, String email, String pwd,
			final GWCallback callback) {

		// When validation fails, nothing is sent and the callback is never called; the user only
		// sees the toast from Util.
		if (Util.verifyEmailPWDandNetwork(context, email, pwd)) {
			final RequestParam.StringRequestParam params = new RequestParam.StringRequestParam();
			params.put("username", email);
			// The plain password is not sent; only MD5Util.encode(pwd) goes into the parameters.
			params.put("password", MD5Util.encode(pwd));
			params.put("platform", "yeapgame");
			CommonRequest request = new CommonRequest(new NetTaskEngine.StringHandler() {

				@Override
				public void handle(int uniqueId, Result result, String val) {
					GWResult gwResult = new GWResult();
					if (result.getState() != 0) {
						gwResult.state = result.getState();
						gwResult.errorMessage = result.getMessage();
					} else {
						gwResult.json = val;
						try {
							JSONObject json = new JSONObject(val);
							JSONObject jsonData = json.getJSONObject("data");
							// getString throws on a missing uid or platformUid, so either field
							// being absent turns the reply into STATE_SERVER_DATA_ERROR. Because
							// the fields are written in order, mUserID may already be updated when
							// platformUid is missing.
							mUserID = jsonData.getString("uid");
							mPlatformUID = jsonData.getString("platformUid");
							gwResult.state = GWResult.STATE_OK;
						} catch (JSONException e) {
							gwResult.state = GWResult.STATE_SERVER_DATA_ERROR;
						}
					}
					((GWCallback) result.getTag()).handleCallback(gwResult);
				}
			});
			request.setUrlAsId(C.YEAPGAME_REG_URL)
					.setInternetExceptionHandler(mHandler).setTag(callback)
					.setData(params).send();
		}
	}

	/**
	 * 注册MiniGame游戏平台
	 * 
	 * @param context
	 * @param email
	 * @param pwd
	 * @param callback
	 */
	public void regist2MiniGame(Context context, String email, String pwd,
			final GWCallback callback) {
		// Same flow as regist2YeapGame, but the email goes under the mail key and a different
		// platform value is sent.
		if (Util.verifyEmailPWDandNetwork(context, email, pwd)) {
			RequestParam.StringRequestParam params = new RequestParam.StringRequestParam();
			params.put("mail", email);
			params.put("password", MD5Util.encode(pwd));
			params.put("platform", "MINIGAME");
			CommonRequest request = new CommonRequest(new NetTaskEngine.StringHandler() {

				@Override
				public void handle(int uniqueId, Result result, String val) {
					GWResult gwResult = new GWResult();
					if (result.getState() != 0) {
						gwResult.state = result.getState();
						gwResult.errorMessage = result.getMessage();
					} else {
						gwResult.json = val;
						try {
							JSONObject json = new JSONObject(val);
							JSONObject jsonData = json.getJSONObject("data");
							mUserID = jsonData.getString("uid");
							mPlatformUID = jsonData.getString("platformUid");
							gwResult.state = GWResult.STATE_OK;
						} catch (JSONException e) {
							gwResult.state = GWResult.STATE_SERVER_DATA_ERROR;
						}
					}
					((GWCallback) result.getTag()).handleCallback(gwResult);
				}
			});
			request.setUrlAsId(C.MINIGAME_REG_URL)
					.setInternetExceptionHandler(mHandler).setTag(callback)
					.setData(params).send();
		}
	}

	/**
	 * 用该账号登入Yeapgame游戏平台
	 * 
	 * @param context
	 * @param email
	 * @param pwd
	 * @param callback
	 */
	public void login2YeapGame(Context context, String email, String pwd,
			final GWCallback callback) {
		if (Util.verifyEmailPWDandNetwork(context, email, pwd)) {
			RequestParam.StringRequestParam params = new RequestParam.StringRequestParam();
			params.put("username", email);
			params.put("password", MD5Util.encode(pwd));
			params.put("platform", "yeapgame");
			CommonRequest request = new CommonRequest(new NetTaskEngine.StringHandler() {

				@Override
				public void handle(int uniqueId, Result result, String val) {
					GWResult gwResult = new GWResult();
					if (result.getState() != 0) {
						gwResult.state = result.getState();
						gwResult.errorMessage = result.getMessage();
					} else {
						gwResult.json = val;
						try {
							JSONObject json = new JSONObject(val);
							JSONObject jsonData = json.getJSONObject("data");
							// A missing session yields an empty string from optString, which is
							// stored and reported as success with state left at STATE_OK. Only a
							// missing or malformed data object gives STATE_SERVER_DATA_ERROR.
							String session = jsonData.optString("session");
							RequestParamUtil.getInstance()
									.setSession(session);
							TempPlatform.sSession = session;
						} catch (JSONException e) {
							e.printStackTrace();
							gwResult.state = GWResult.STATE_SERVER_DATA_ERROR;
						}

					}
					((GWCallback) result.getTag()).handleCallback(gwResult);
				}
			});
			request.setUrlAsId(C.YEAPGAME_LOGIN_URL)
					.setInternetExceptionHandler(mHandler).setTag(callback)
					.setData(params).send();
		}
	}

	/**
	 * 用该账号登入MiniGame游戏平台.
	 * 
	 * @param context
	 * @param email
	 * @param pwd
	 * @param callback
	 */
	public void login2MiniGame(Context context, String email, String pwd,
			final GWCallback callback) {
		if (Util.verifyEmailPWDandNetwork(context, email, pwd)) {
			RequestParam.StringRequestParam params = new RequestParam.StringRequestParam();
			params.put("username", email);
			// The same timestamp string is both mixed into the hash and sent as its own parameter.
			// The password is hashed three times with MD5Util.encode, the timestamp is appended,
			// and that string is hashed once more.
			String timestamp = TimeUtil.getTimeStamp() + "";
			try {
				params.put("password",
						MD5Util.encode(MD5Util.encode(MD5Util.encode(pwd))
								+ timestamp));
			} catch (Exception e) {

				e.printStackTrace();
			}
			params.put("timestamp", timestamp);
			params.put("platform", "MINIGAME");
			CommonRequest request = new CommonRequest(new NetTaskEngine.StringHandler() {

				@Override
				public void handle(int uniqueId, Result result, String val) {
					GWResult gwResult = new GWResult();
					if (result.getState() != 0) {
						gwResult.state = result.getState();
						gwResult.errorMessage = result.getMessage();
					} else {
						gwResult.json = val;
						try {
							JSONObject json = new JSONObject(val);
							JSONObject jsonData = json.getJSONObject("data");
							String session = jsonData.optString("session");
							RequestParamUtil.getInstance()
									.setSession(session);
							TempPlatform.sSession = session;
						} catch (JSONException e) {
							e.printStackTrace();
							gwResult.state = GWResult.STATE_SERVER_DATA_ERROR;
						}

					}
					((GWCallback) result.getTag()).handleCallback(gwResult);
				}
			});
			request.setUrlAsId(C.MINIGAME_LOGIN_URL)
					.setInternetExceptionHandler(mHandler).setTag(callback)
					.setData(params).send();
		}
	}

	/**
	 * 获得用戶信息列表
	 * 
	 * @param callback
	 */
	public void getLoginUserList(final GWCallback callback) {
		// Sends no parameters; the reply comes back raw in json.
		CommonRequest request = new CommonRequest(new NetTaskEngine.StringHandler() {

			@Override
			public void handle(int uniqueId, Result result, String val) {
				GWResult gwResult = new GWResult();
				if (result.getState() != 0) {
					gwResult.state = result.getState();
					gwResult.errorMessage = result.getMessage();
				} else {
					gwResult.json = val;
				}
				((GWCallback) result.getTag()).handleCallback(gwResult);
			}
		});
		request.setUrlAsId(C.CHECK_LOGIN_URL)
				.setInternetExceptionHandler(mHandler).setTag(callback).send();
	}

	/**
	 * Prepares the WebView for the third-party page, installs a GWWebViewClient holding the dialog
	 * and callback, then loads url. The login result arrives later through that client, not
	 * through this method.
	 */
	public void loginThird(String url, WebView webView, Dialog dialog,
			final GWCallback callback) {
		WebSettings ws;
		webView.requestFocusFromTouch();
		ws = webView.getSettings();
		// Clearing the cache first means the cache-first mode set below has nothing stored from
		// earlier pages to reuse.
		webView.clearCache(true); // clear cache
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		// enable JS scripts
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new GWWebViewClient(dialog,callback));
		webView.requestFocus();
		webView.loadUrl(url);

	}

	/**
	 * Reads application metadata from the manifest. A channel value such as "C1024" is stored as
	 * "1024", while one without a leading C is kept whole. gamekey and channel are trimmed, but
	 * serverurl is passed on untrimmed.
	 */
	private void initConfig(Context context) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		Bundle bundle = appInfo.metaData;
		/**
		 * 初始化gamekey
		 */
		RequestParamUtil.gamekey = bundle.getString("gamekey").trim();
		/**
		 * 初始化渠道号
		 */
		C.CHANNEL = bundle.getString("channel").trim();
		if (C.CHANNEL.startsWith("C")) {
			C.CHANNEL = C.CHANNEL.substring(1);
		}
		/**
		 * 初始化服务器地址
		 */
		C.initConfig(bundle.getString("serverurl"));

	}

	/**
	 * Shared by every request in this class. A network failure reaches the callback stored as the
	 * request tag as a GWResult with STATE_NET_EXCEPTION and nothing else set.
	 */
	private final NetTaskEngine.NetExceptionHandler mHandler = new NetTaskEngine.NetExceptionHandler() {

		@Override
		public void onException(int statCode, int taskId,
				String url, Object tag) {
			GWResult result = new GWResult();
			result.state = GWResult.STATE_NET_EXCEPTION;
			((GWCallback) tag).handleCallback(result);
		}
	};

	/**
	 * Null until a registration in this instance succeeds; logins never set it.
	 */
	public String getUserID() {
		return mUserID;
	}

	/**
	 * Returns the part before the first @, so "12345@site" gives "12345". A value without @, or
	 * null, comes back unchanged.
	 */
	public String getPlatformUID() {
		return (mPlatformUID != null && mPlatformUID.contains("@")) ? mPlatformUID.split("\\@")[0]
				: mPlatformUID;
	}
}
