/*
 * Single-method callback delivering a RechargeResult. Only the varargs recharge overload takes it.
 */
package net.prisafen.gameplatform.bridge;

import net.prisafen.gameplatform.application.data.RechargeResult;

public interface IOnRechargeListener {
	/**
	 * 当用户点击提交后触发的回调事件,方便游戏根据返回结果进入相应的逻辑处理
	 * 
	 * @param rechargeResult
	 */
	void onRecharge(RechargeResult rechargeResult);
}
