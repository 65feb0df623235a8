/*
 * Declares the platform's entry points: init with a Context, saving front and back times, opening
 * login windows, recharge, a foreground check, server updates and closing windows. Results come
 * back through the listener interfaces passed in. A recharge call with a Context, a listener and
 * no extra strings matches the varargs overload. The two six-argument recharge overloads differ
 * only in their last parameter, boolean or int.
 */
package net.prisafen.gameplatform.bridge;

import android.content.Context;

import net.prisafen.gameplatform.bridge.impl.ICommonFunction;

/**
 * 游戏平台的主要实现功能，包括登录，注册，充值
 * 
 */
public interface GamePlatformCallable extends ICommonFunction {
	
	/* 初始化，请求服务器访问 */
	public void init(Context context);

	/**
	 * 用新的保存时间数据，更新数据库旧的数据
	 */
	public void saveBackTime();

	/**
	 * 拉起登录页面，在一个浮动窗中实现所有的登陆注册操作
	 */
	public void openLoginWindow(Context context, IOnLoginListener _onLogin);

	/**
	 * 拉起充值页面，跳转相应充值闪屏界面
	 */
	public void recharge(Context context, IOnRechargeListener _onRecharge,
			String... moreRechargeData);

	/**
	 * 用新的保存时间数据，更新数据库旧的数据 保存数据
	 */
	public void saveFrontTime();

	/**
	 * 拉起登录页面，在一个浮动窗中实现所有的登陆注册操作
	 */
	public void openLoginWindow(Context context, boolean isSound,
			IOnGameMusicListener _om, IOnGameExitListener _ex);

	/**
	 * 拉起充值页面，跳转相应充值闪屏界面
	 */
	public void recharge(Context context, String money, String instruction,boolean checkToRecharge);
	
	/**
	 * 从异常日志中，获取充值结果方法
	 */
	public void recharge(Context context, String money, String instruction, String orderId,
			String extraInfo, boolean checkToRecharge);
	
	/**
	 * 拉起充值页面，跳转相应充值闪屏界面(支持定额折扣)
	 */
	public void recharge(Context context, String money, String instruction, String orderId,
			String extraInfo, int payrmb);

	/**
	 * 判断当前APP是否在前台运行
	 * 
	 * @param context
	 * @return 是否在前台运行
	 */
	boolean isAppOnForeground(Context context);
	/**
	 * 更新服务器
	 * 
	 */
	void updateServer(String serverId,IOnEnterGameListener _enter);

	/**
	 * This overload differs from the four-argument one by taking a music flag and a login listener
	 * instead of music and exit listeners.
	 */
	public void openLoginWindow(Context context, boolean isMusicOn,
			IOnLoginListener _onLogin);
	
	/**
	 * It takes the same parameters as the overload above but has its own name.
	 */
	public void openLoginPortWindow(Context context, boolean isMusicOn,
			IOnLoginListener _onLogin);

	/**
	 * It takes no Context, unlike most methods here.
	 */
	public void closeAllWindows();
	
}
