/*
 * Serializable recharge outcome handed to the game. Only setters exist here, and the amount is
 * kept as text.
 */
package net.prisafen.gameplatform.application.data;

import java.io.Serializable;

/**
 * 充值结果，随充值广播（extra "RechargeResult"）和 IOnRechargeListener.onRecharge 交给游戏。
 * result: 0 成功，其它失败。
 */
public class RechargeResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int result;
	private String amount;

	public void setResult(int result) {
		this.result = result;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
