/*
 * One past recharge with amount, order id and time, all kept as the text
 * DataManager.parseRechargeHistory reads, or null for missing keys.
 */
package net.prisafen.gameplatform.application.data;

/**
 * 充值记录
 */
public class RechargeHistory {

	private String amount;
	private String orderid;
	private String time;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
