/*
 * One Play product from the type 841 list. Every field except consume is stored as text, so a
 * numeric price such as 4.99 in the reply arrives as the string "4.99".
 */
package net.prisafen.gameplatform.application.data;

/**
 * Google Play 商品
 */
public class ProductBean {

	private String productId;
	private String name;
	private String price;
	private String desc;
	// Google Play 的 SKU
	private String productKey;
	private String currency;
	// 是否为消耗型商品
	private boolean consume;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getProductKey() {
		return productKey;
	}

	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public boolean isConsume() {
		return consume;
	}

	public void setConsume(boolean consume) {
		this.consume = consume;
	}
}
