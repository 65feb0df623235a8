/*
 * Extra entry points that GWPlatform implements: a global orientation switch, and opening the user
 * center. The user center can optionally register a game exit listener, which GWPlatform stores
 * and returns from getExitListener.
 */
package net.prisafen.gameplatform.bridge.impl;

import android.app.Activity;

import net.prisafen.gameplatform.bridge.IOnGameExitListener;

public interface IExtraFunction {
	/**
	 * 方向设置
	 * @param isLand 为true时设置横屏，false设置竖屏
	 * */
	public void setOrientation(boolean isLand);
	
	/**
	 * 打开个人中心
	 * @param context 当前Activity
	 * */
	public void openUserCenter(Activity context);
	
	/**
	 * 打开个人中心
	 * @param context 当前Activity
	 * @param listener game的退出监听接口
	 * */
	public void openUserCenter(Activity context, IOnGameExitListener listener);
}
