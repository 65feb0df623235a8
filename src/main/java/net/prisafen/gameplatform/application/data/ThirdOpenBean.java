/*
 * Name and link of one third-party login entry, read by DataManager.parseThirdOpen from each array
 * element.
 */
package net.prisafen.gameplatform.application.data;

/**
 * 第三方登录入口
 */
public class ThirdOpenBean {

	private String name;
	private String link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
