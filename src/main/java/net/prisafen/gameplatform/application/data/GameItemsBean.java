/*
 * Plain holder for one SMS top-up item, filled by DataManager.parseGameItems from name, price and
 * consumeCode. Each field is null when its key is missing or JSON null.
 */
package net.prisafen.gameplatform.application.data;

/**
 * 移动短信充值的道具
 */
public class GameItemsBean {

	private String name;
	private String price;
	private String consumeCode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getConsumeCode() {
		return consumeCode;
	}

	public void setConsumeCode(String consumeCode) {
		this.consumeCode = consumeCode;
	}
}
