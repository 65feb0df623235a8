/*
 * One payment mode and its channels, built by DataManager.parsePayment, which reads id, code and
 * name as text.
 */
package net.prisafen.gameplatform.application.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式及其渠道
 */
public class PaymentModeBean {

	private String id;
	// 支付方式编码，如 mycard、yeepay
	private String code;
	private String name;
	/**
	 * parsePayment replaces it with a list that is empty, never null, when channels is absent.
	 */
	private List<PayChannelBean> channels = new ArrayList<PayChannelBean>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PayChannelBean> getChannels() {
		return channels;
	}

	public void setChannels(List<PayChannelBean> channels) {
		this.channels = channels;
	}
}
