/*
 * Single-method callback delivering a LoginResult, accepted by some login window overloads.
 */
package net.prisafen.gameplatform.bridge;

import net.prisafen.gameplatform.application.data.LoginResult;

public interface IOnLoginListener {
	/**
	 * 当用户点击提交后触发的回调事件,方便游戏根据返回结果进入相应的逻辑处理
	 * 
	 * @param loginResult
	 */
	void onLogin(LoginResult loginResult);
}
