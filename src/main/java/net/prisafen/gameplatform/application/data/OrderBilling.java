/*
 * A billable product with its key and its billing points, built fresh for each entry by
 * DataManager.parseBillings.
 */
package net.prisafen.gameplatform.application.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 计费点商品（mycard billing）
 */
public class OrderBilling {

	private String productName;
	private String productKey;
	/**
	 * Starts as an empty list. parseBillings always replaces it with a new list, empty when points
	 * is absent.
	 */
	private List<BillingPoint> points = new ArrayList<BillingPoint>();

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductKey() {
		return productKey;
	}

	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}

	public List<BillingPoint> getPoints() {
		return points;
	}

	public void setPoints(List<BillingPoint> points) {
		this.points = points;
	}
}
