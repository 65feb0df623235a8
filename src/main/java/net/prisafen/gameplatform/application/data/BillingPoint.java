/*
 * Plain holder for one billing point, with a description and a pointKey, each with a getter and a
 * setter and no validation.
 */
package net.prisafen.gameplatform.application.data;

/**
 * 计费点
 */
public class BillingPoint {

	private String pointDesc;
	private String pointKey;

	public String getPointDesc() {
		return pointDesc;
	}

	public void setPointDesc(String pointDesc) {
		this.pointDesc = pointDesc;
	}

	public String getPointKey() {
		return pointKey;
	}

	public void setPointKey(String pointKey) {
		this.pointKey = pointKey;
	}
}
