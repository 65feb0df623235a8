package net.prisafen.gameplatform.application.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道列表
 * 
 */
public class PayChannelBean {

	private String id;
	private String name;
	private String icon;
	private String desc;
	private String code;
	private List<RechargeAmountBean> amounts;
	// 支付类型
	private int payModeIndex;
	// 支付渠道编号
	private int payChanelIndex;
	// 支付方式
	private String payModeCode;
	// 是否是第三方
	private boolean isThird;

	/**
	 * @return List<String>
	 */
	public List<String> getAmountsList() {
		// Returns null, not an empty list, when amounts is null, unlike getAmounts.
		List<String> amountsList = new ArrayList<String>();
		if (amounts == null) {
			amountsList = null;
		} else {
			for (int i = 0; i < amounts.size(); i++) {
				amountsList.add(amounts.get(i).getAmount());
			}
		}
		return amountsList;
	}

	/**
	 * @return the amounts
	 */
	public List<RechargeAmountBean> getAmounts() {
		// Creates and stores an empty list, so after this call getAmountsList returns an empty
		// list instead of null.
		if (amounts == null) {
			amounts = new ArrayList<RechargeAmountBean>();
		}
		return amounts;
	}

	/**
	 * @param amounts
	 *            the amounts to set
	 */
	public void setAmounts(List<RechargeAmountBean> amounts) {
		// Keeps the given list itself, so later changes to it by the caller show up here; null is
		// accepted.
		this.amounts = amounts;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @param icon
	 *            the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the payModeIndex
	 */
	public int getPayModeIndex() {
		return payModeIndex;
	}

	/**
	 * @param payModeIndex
	 *            the payModeIndex to set
	 */
	public void setPayModeIndex(int payModeIndex) {
		this.payModeIndex = payModeIndex;
	}

	/**
	 * @return the payChanelIndex
	 */
	public int getPayChanelIndex() {
		return payChanelIndex;
	}

	/**
	 * @param payChanelIndex
	 *            the payChanelIndex to set
	 */
	public void setPayChanelIndex(int payChanelIndex) {
		this.payChanelIndex = payChanelIndex;
	}

	/**
	 * @return the payModeCode
	 */
	public String getPayModeCode() {
		return payModeCode;
	}

	/**
	 * @param payModeCode
	 *            the payModeCode to set
	 */
	public void setPayModeCode(String payModeCode) {
		this.payModeCode = payModeCode;
	}

	/**
	 * @return the isThird
	 */
	public boolean isThird() {
		return isThird;
	}

	/**
	 * @param isThird
	 *            the isThird to set
	 */
	public void setThird(boolean isThird) {
		this.isThird = isThird;
	}



}
