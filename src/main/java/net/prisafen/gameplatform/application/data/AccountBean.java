/*
 * Holds the mail of one previously used account, with a plain getter and setter.
 */
package net.prisafen.gameplatform.application.data;

/**
 * 已登录过的账号（检查登录返回的账号列表中的一项）
 */
public class AccountBean {

	private String mail;

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
}
