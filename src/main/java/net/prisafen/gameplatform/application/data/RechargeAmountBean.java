/*
 * One amount as text; a reply value of 100 becomes "100".
 */
package net.prisafen.gameplatform.application.data;

/**
 * 充值面额
 */
public class RechargeAmountBean {

	private String amount;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
