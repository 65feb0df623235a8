/*
 * Form data for placing an order, built fresh by DataManager.parseOrderFrom for each type 821
 * reply, with every text field null when its key is missing. The amounts list also feeds
 * getAmountsName, which turns it into plain display text.
 */
package net.prisafen.gameplatform.application.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单表单（用户账务详情）
 */
public class OrderFromBean {

	// 数字文本
	private String status;
	private String captchaurl;
	// "1" 需要输入卡号和密码
	private String mold;
	private String payid;
	private String channelid;
	private String gameid;
	private String orderNumber;
	/**
	 * Never null after parseOrderFrom, which passes an empty list when the amounts array is
	 * absent.
	 */
	private List<RechargeAmountBean> amounts = new ArrayList<RechargeAmountBean>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCaptchaurl() {
		return captchaurl;
	}

	public void setCaptchaurl(String captchaurl) {
		this.captchaurl = captchaurl;
	}

	public String getMold() {
		return mold;
	}

	public void setMold(String mold) {
		this.mold = mold;
	}

	public String getPayid() {
		return payid;
	}

	public void setPayid(String payid) {
		this.payid = payid;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public List<RechargeAmountBean> getAmounts() {
		return amounts;
	}

	public void setAmounts(List<RechargeAmountBean> amounts) {
		this.amounts = amounts;
	}

	/**
	 * @return 各面额的文本，与 getAmounts() 同序
	 */
	public List<String> getAmountsName() {
		// Reads amounts at call time, and an entry's null amount stays null. For example, amounts
		// 10 and 50 give ["10","50"], and an empty list gives an empty result.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < amounts.size(); i++) {
			names.add(amounts.get(i).getAmount());
		}
		return names;
	}
}
