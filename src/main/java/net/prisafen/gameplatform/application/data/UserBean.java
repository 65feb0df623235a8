/*
 * Mutable holder that DataManager.parseUser rewrites in place. Every server-sent field is
 * overwritten on each login reply, with null when a key is missing, while tmpUser keeps whatever
 * was set last.
 */
package net.prisafen.gameplatform.application.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户，缓存在 BeanFactory 的 CacheKey.Bean.USER 下。
 * 登录、注册和游客登录的返回由 DataManager 填入；tmpUser、email 由客户端自己设置。
 */
public class UserBean {

	private String session;
	private String uid;
	private String platformId;
	private String roleaccount;
	private String nickname;
	/**
	 * parseUser stores empty text here, never null, when the reply has no mail.
	 */
	private String email;
	// "0" 游客，"1" 正式账号
	private String tmpUser;
	// 服务器列表与最近登录的服务器，界面直接取 size()，所以从不为 null
	private List<GameServerBean> servers = new ArrayList<GameServerBean>();
	private List<GameServerBean> lastserver = new ArrayList<GameServerBean>();

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getRoleaccount() {
		return roleaccount;
	}

	public void setRoleaccount(String roleaccount) {
		this.roleaccount = roleaccount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTmpUser() {
		return tmpUser;
	}

	public void setTmpUser(String tmpUser) {
		this.tmpUser = tmpUser;
	}

	public List<GameServerBean> getServers() {
		return servers;
	}

	/**
	 * Callers must pass a non-null list to keep the never-null rule. parseUser always passes one,
	 * empty when the array is absent.
	 */
	public void setServers(List<GameServerBean> servers) {
		this.servers = servers;
	}

	public List<GameServerBean> getLastserver() {
		return lastserver;
	}

	public void setLastserver(List<GameServerBean> lastserver) {
		this.lastserver = lastserver;
	}
}
