/*
 * Holds one carrier top-up amount as text, plus a selection flag that starts false for every new
 * instance.
 */
package net.prisafen.gameplatform.application.data;

/**
 * 电信充值面额；check 为界面上的选中状态。
 */
public class CTMAmount {

	private String amount;
	private boolean check = false;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
