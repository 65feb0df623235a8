/*
 * Singleton front end that the game calls. init reads gamekey, channel, online and serverurl from
 * manifest meta-data and picks a GamePlatformCallable backend from the online value. Most calls
 * are then passed to that backend, and an OnlineNotSupportException is reduced to a logged
 * warning. A separate TempPlatform handles registration, login and third-party login; on success
 * the session goes into RequestParamUtil and into preferences through SPHelper. One of the init
 * overloads must run first, because platform and mTempPlatform stay null until initSDK sets them.
 */
package net.prisafen.gameplatform.bridge.impl;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.prisafen.net.outinterface.GWCallback;
import com.prisafen.net.outinterface.GWResult;
import com.prisafen.net.outinterface.TempPlatform;
import com.tapjoy.TapjoyConnect;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.bridge.GWPlatformCarrier;
import net.prisafen.gameplatform.bridge.GamePlatformCallable;
import net.prisafen.gameplatform.bridge.IOnEnterGameListener;
import net.prisafen.gameplatform.bridge.IOnGameExitListener;
import net.prisafen.gameplatform.bridge.IOnGameMusicListener;
import net.prisafen.gameplatform.bridge.IOnLoginListener;
import net.prisafen.gameplatform.bridge.IOnRechargeListener;
import net.prisafen.gameplatform.bridge2.GWPlatformSelf;
import net.prisafen.gameplatform.entry.MainActivityGroup;
import net.prisafen.gameplatform.exception.OnlineNotSupportException;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.L;
import com.zalritra.appframework.utils.Logger;
import net.prisafen.gameplatform.util.RequestParamUtil;
import net.prisafen.gameplatform.util.SPHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GWPlatform implements GamePlatformCallable, IExtraFunction {

	private static final String TAG = "GWPlatform";

	/**
	 * Set only in initSDK; every forwarding method dereferences it, so a call before init throws
	 * NullPointerException.
	 */
	private GamePlatformCallable platform;// 需要经过判断赋值

	/**
	 * Created on the first getInstance call and reused for the rest of the process.
	 */
	private static GWPlatform instance = null;

	/**
	 * Set only by openUserCenter(Activity, IOnGameExitListener) and read back through
	 * getExitListener; otherwise it stays null.
	 */
	private IOnGameExitListener exitListener;

	/**
	 * Application context kept so that updateServer can write preferences without holding an
	 * Activity.
	 */
	private Context mAppContext;

	/**
	 * 获取游戏平台接口实现类
	 * 
	 * @return GamePlatformCallable实现类实例
	 * @see GamePlatformCallable
	 */
	public static GWPlatform getInstance() {

		L.turnOn();
		if (instance == null) {
			instance = new GWPlatform();
		}
		return instance;
	}

	public IOnGameExitListener getExitListener() {
		return exitListener;
	}

	@Override
	public void init(Context context) {
		initSDK(context);
		// initSDK must come first because it assigns platform.
		platform.init(context);
	}

	private void initSDK(Context context) {
		mAppContext = (context instanceof Application) ? context : context.getApplicationContext();
		// TempPlatform is initialised before any meta-data is read, so it is ready even if the
		// lookups below throw.
		initTempPlatform(context);

		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 获取gameplatform相关信息时，保证配置的info无空格
		Bundle metaDataBundle = appInfo.metaData;
		// Values are trimmed so stray spaces in the manifest are dropped; a missing key makes
		// getString return null, and trim then throws.
		RequestParamUtil.gamekey = metaDataBundle.getString("gamekey").trim();
		C.CHANNEL = metaDataBundle.getString("channel").trim();
		// A leading C is removed: "C1001" becomes "1001", while "1001" stays as it is.
		if (C.CHANNEL.startsWith("C"))
			C.CHANNEL = C.CHANNEL.substring(1);
		GWGlobalData.sOnline = metaDataBundle.getString("online").trim();
		C.initConfig(metaDataBundle.getString("serverurl"));
		// mobile.self and mobile.google select GWPlatformSelf, the three carrier values select
		// GWPlatformCarrier, and any other value throws, so init fails at once on a bad online
		// setting.
		if ("mobile.self".equals(GWGlobalData.sOnline) 
				|| "mobile.google".equals(GWGlobalData.sOnline)) {
			platform = GWPlatformSelf.getInstance();
		} else if ("mobile.cmcc".equals(GWGlobalData.sOnline)
				|| "mobile.cmct".equals(GWGlobalData.sOnline)
				|| "mobile.cmccmm".equals(GWGlobalData.sOnline)) {
			platform = GWPlatformCarrier.getInstance();
		} else {
			throw new RuntimeException("上线渠道未找到...请检查metaData中\"online\"的配置 !");
		}
	}

	@Override
	public void openLoginWindow(Context context, IOnLoginListener listener) {
		try {
			// A backend that lacks a feature throws OnlineNotSupportException; each forwarder
			// catches it and only logs, so the caller gets no exception.
			platform.openLoginWindow(context, listener);
		} catch (OnlineNotSupportException e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}
	}

	@Override
	public void openLoginWindow(Context context, boolean isShowServer, IOnLoginListener listener) {
		try {
			// Stored globally before dispatch; the flag set by setOrientation then picks the
			// landscape or the portrait login window.
			GWGlobalData.isShowServer = isShowServer;
			if(GWGlobalData.isOrientationLand)
				platform.openLoginWindow(context, isShowServer, listener);
			else
				platform.openLoginPortWindow(context, isShowServer, listener);
		} catch (OnlineNotSupportException e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}
	}
	@Override
	public void recharge(Context context, IOnRechargeListener listener, String... extendStrs) {
		try {
			platform.recharge(context, listener, extendStrs);
		} catch (OnlineNotSupportException e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}
	}

	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend, boolean googlePay) {
		try {
			platform.recharge(ctx, gameUserId, gameExtend, googlePay);
		} catch (OnlineNotSupportException e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}
	}

	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend,
			String gameUserIdSelf, String gameExtendSelf, boolean googlePay) {
		try {
			platform.recharge(ctx, gameUserId, gameExtend, gameUserIdSelf, gameExtendSelf, googlePay);
		} catch (OnlineNotSupportException e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}
	}

	/**
	 * The Google helpers pass googlePay true, and those without a gameUserId pass an empty string;
	 * the plain three-argument recharge passes false.
	 */
	public void rechargeByGoogle(Context ctx, String gameExtend) {
		recharge(ctx, "", gameExtend, true);
	}

	public void rechargeByGoogle(Context ctx, String gameExtend, String gameUserIdSelf, String gameExtendSelf) {
		recharge(ctx, "", gameExtend, gameUserIdSelf, gameExtendSelf, true);
	}

	public void recharge(Context ctx, String gameUserId, String gameExtend) {
		recharge(ctx, gameUserId, gameExtend, false);
	}

	public void rechargeByGoogle(Context ctx, String gameUserId, String gameExtend) {
		recharge(ctx, gameUserId, gameExtend, true);
	}

	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend,
			String chargeTitle, String gameServerName, int payMoney) {
		try {
			platform.recharge(ctx, gameUserId, gameExtend, chargeTitle, gameServerName, payMoney);
		} catch (OnlineNotSupportException e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}
	}

	@Override
	public void updateServer(String serverId, IOnEnterGameListener listener) {
		try {
			// The server id is saved before forwarding, so it is kept even when the backend
			// throws.
			SPHelper.putValue(mAppContext, "server_id", serverId);
			platform.updateServer(serverId, listener);
		} catch (OnlineNotSupportException e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}
	}

	@Override
	public void openLoginWindow(Context ctx, boolean audioIsOpen,
			IOnGameMusicListener music, IOnGameExitListener exit) {
		try {
			platform.openLoginWindow(ctx, audioIsOpen, music, exit);
		} catch (OnlineNotSupportException e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}
	}

	@Override
	public void closeAllWindows() {
			// These forwarders catch any Exception, not just OnlineNotSupportException, so every
			// failure here becomes the same warning.
			try {
				platform.closeAllWindows();
			} catch (Exception e) {
				L.w(TAG, "当前渠道不支持该方法or功能");
			}
	}

	@Override
	public void saveFrontTime() {
		try {
			platform.saveFrontTime();
		} catch (Exception e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}		
	}

	@Override
	public void saveBackTime() {
		try {
			platform.saveBackTime();
		} catch (Exception e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}
	}

	@Override
	public boolean isAppOnForeground(Context context) {
		// Stays false when the backend throws.
		boolean result = false;
		try {
			result = platform.isAppOnForeground(context);
		} catch (Exception e) {
			L.w(TAG, "当前渠道不支持该方法or功能");
		}
		return result;
	}
	
	@Override
	public void init(Context context, InitListener listener){
		initSDK(context);
		platform.init(context, listener);
	}

	@Override
	public void setOrientation(boolean isLand) {
		// Only sets a global flag; it takes effect on the next openLoginWindow(context,
		// isShowServer, listener) call.
		GWGlobalData.isOrientationLand = isLand;
	}

	@Override
	public void openUserCenter(Activity context) {
		Intent intent = new Intent(context, MainActivityGroup.class);
		// The static field hands the calling Activity to MainActivityGroup, and the page extra
		// selects the user-center view.
		MainActivityGroup.from = context;
		intent.putExtra("page", "user_center");
		context.startActivity(intent);
	}
	
	/**
	 * 用于竖排显示登录窗口
	 * **/
	@Override
	public void openLoginPortWindow(Context context, boolean isShowServer, IOnLoginListener listener) {
		// Goes through the three-argument openLoginWindow, so the same orientation check picks the
		// window.
		openLoginWindow(context, isShowServer, listener);
		}
	
	/**
	 * 打开个人中心并设置游戏退出监听
	 * **/
	@Override
	public void openUserCenter(Activity context, IOnGameExitListener listener) {
		// Stored before the Activity starts, so the user center can fetch it through
		// getExitListener.
		exitListener = listener;
		Intent intent = new Intent(context, MainActivityGroup.class);
		MainActivityGroup.from = context;
		intent.putExtra("page", "user_center");
		context.startActivity(intent);
	}

	/**
	 * 取消自动登录,并不会清掉当前登录时的数据,也不会关闭窗口
	 * **/
	
	public static void logoutAccount(Context context){
		// Writes only when the flag is true, so a flag that was never set stays absent from
		// preferences.
		boolean auto = SPHelper.getBoolean(context, "gw_autologin", false);
		if (auto) {
			SPHelper.putValue(context, "gw_autologin",false);
		}
	}

    /**
     * Created once and reused; initTempPlatform calls its init again on every init.
     */
    private TempPlatform mTempPlatform;

    private void initTempPlatform(Context context) {
        if (mTempPlatform == null) {
            mTempPlatform = new TempPlatform();
        }
        mTempPlatform.init(context);
    }

    public void getThirdLoginInfo(GWCallback callback) {
        mTempPlatform.getThirdLoginInfo(callback);
    }

	public void regist(final Context context, final String email, final String password, final String platformStr, final GWCallback callback) {
		if (platformStr != null) {
			// Names are matched exactly: "MINIGAME" or "yeapgame". Any other value, or null, is
			// only logged, and callback is never called.
			if ("MINIGAME".equals(platformStr)) {
				mTempPlatform.regist2MiniGame(context,email,password,callback);
			} else if ("yeapgame".equals(platformStr)) {
				mTempPlatform.regist2YeapGame(context,email,password,callback);
			} else {
				L.w(TAG, "平台不存在");
			}
		} else {
			L.w(TAG, "平台为空");
		}
	}

    public void registWithLogin(final Context context, final String email, final String password, final String platformStr, final GWCallback callback) {
        // Chains two steps: the wrapped callback starts login only when registration reports
        // STATE_OK, and otherwise passes a copy of the failure on. The caller's callback therefore
        // fires once, with either the login result or the registration result.
        regist(context, email, password, platformStr, new GWCallback() {
            @Override
            public void handleCallback(GWResult result) {
                if (result.state == GWResult.STATE_OK) {
                    login(context, email, password, platformStr, callback);
                } else {
                    callback.handleCallback(new GWResult(result));
                }
            }
        });
    }

    public void getLoginUserList(GWCallback callback) {
        mTempPlatform.getLoginUserList(callback);
    }

	public void login(final Context context, final String email, final String password, final String platformStr, final GWCallback callback) {
		if (platformStr != null) {
			if ("MINIGAME".equals(platformStr)) {
                mTempPlatform.login2MiniGame(context,email,password,new GWCallback() {
                    @Override
                    public void handleCallback(GWResult result) {
                        if (result.state == GWResult.STATE_OK) {
                        	// On success the session left in TempPlatform.sSession goes to
                        	// RequestParamUtil and is saved with the account and password. On
                        	// failure the saved session is blanked, so an old one is not sent
                        	// again.
                        	RequestParamUtil.getInstance().setSession(TempPlatform.sSession);
                            SPHelper.putValue(context,"session",TempPlatform.sSession);
                            SPHelper.putValue(context,"gw_account",email);
                            SPHelper.putValue(context,"gw_pwd",password);
                        } else {
                            SPHelper.putValue(context, "session", "");
                        }
                        // The caller gets a new GWResult copied from the backend result, after
                        // preferences are written.
                        callback.handleCallback(new GWResult(result));
                    }
                });
			} else if ("yeapgame".equals(platformStr)) {
				// Handled the same way as the MINIGAME branch.
				mTempPlatform.login2YeapGame(context,email,password,new GWCallback() {
					@Override
					public void handleCallback(GWResult result) {
						if (result.state == GWResult.STATE_OK) {
                        	RequestParamUtil.getInstance().setSession(TempPlatform.sSession);
                            SPHelper.putValue(context,"session",TempPlatform.sSession);
                            SPHelper.putValue(context,"gw_account",email);
                            SPHelper.putValue(context,"gw_pwd",password);
                        } else {
                            SPHelper.putValue(context, "session", "");
                        }
                        callback.handleCallback(new GWResult(result));
					}
				});
			} else {
				L.w(TAG, "平台不存在");
			}
		} else {
			L.w(TAG, "平台为空");
		}
	}

    public void loginThird(String linkUrl, final WebView webView, final Dialog waitingDialog, final GWCallback callback) {
        mTempPlatform.loginThird(linkUrl, webView, waitingDialog, new GWCallback() {
            @Override
            public void handleCallback(GWResult result) {
            	// Preferences are written through the WebView's context.
            	final Context context = webView.getContext();
				if (result.state == GWResult.STATE_OK) {
                	RequestParamUtil.getInstance().setSession(TempPlatform.sSession);
                    SPHelper.putValue(context, "session", TempPlatform.sSession);
                    try {
						// The saved account is data.mail when it is non-empty, otherwise
						// data.nickname: mail "" with nickname "abc" saves "abc". A JSONException
						// leaves gw_account unchanged, but the session is already saved and the
						// callback still fires.
						JSONObject dataJson =  new JSONObject(result.json).optJSONObject("data");
						String nickName = dataJson.optString("nickname");
						String mail = dataJson.optString("mail");
						Logger.v("loginThird", "nickname ="+nickName+", mail="+mail);
						if (TextUtils.isEmpty(mail)) {
							SPHelper.putValue(context, "gw_account", nickName);
						} else {
							SPHelper.putValue(context, "gw_account", mail);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                } else {
                    SPHelper.putValue(context, "session", "");
                }
                callback.handleCallback(new GWResult(result));
            }
        });
    }
    
    public void tapjoyActionComplete(String actionID) {
    	// Calls the Tapjoy SDK's shared instance directly, bypassing both platform and
    	// mTempPlatform.
    	TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionID);
    }
    
    public String getUserID() {
        // Both getters read from mTempPlatform, so init must have run first.
        return mTempPlatform.getUserID();
    }

    public String getPlatformUID() {
        return mTempPlatform.getPlatformUID();
    }
    
}
