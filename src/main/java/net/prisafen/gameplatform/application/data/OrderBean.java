/*
 * Number and amount of the current order, as text. DataManager.parseOrder overwrites both on the
 * one cached instance and sets either to null when the reply lacks it.
 */
package net.prisafen.gameplatform.application.data;

/**
 * 当前订单，缓存在 BeanFactory 的 CacheKey.Bean.ORDER 下
 */
public class OrderBean {

	private String order_number;
	private String amount;

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
