/*
 * Payment screen data for one game: icon, name, email, exchange rate text and the available modes
 * with their channels. DataManager.parsePayment fills the single cached instance and replaces
 * every field on each type 819 reply.
 */
package net.prisafen.gameplatform.application.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付信息，缓存在 BeanFactory 的 CacheKey.Bean.PAYMENT 下
 */
public class PaymentBean {

	private String gameIcon;
	private String gameName;
	private String email;
	// 兑换比例 "1,人民币,10,游戏币"
	private String gameRate;
	/**
	 * parsePayment always sets a new list here, empty when paymentModes is missing.
	 */
	private List<PaymentModeBean> paymentModes = new ArrayList<PaymentModeBean>();

	public String getGameIcon() {
		return gameIcon;
	}

	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGameRate() {
		return gameRate;
	}

	public void setGameRate(String gameRate) {
		this.gameRate = gameRate;
	}

	public List<PaymentModeBean> getPaymentModes() {
		return paymentModes;
	}

	public void setPaymentModes(List<PaymentModeBean> paymentModes) {
		this.paymentModes = paymentModes;
	}
}
