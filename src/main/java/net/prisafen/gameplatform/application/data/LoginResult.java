/*
 * Serializable login outcome handed to the game. Only setters are declared here, so nothing in
 * this code reads the fields back; they travel with the object when it is serialized.
 */
package net.prisafen.gameplatform.application.data;

import java.io.Serializable;

/**
 * 登录结果，随登录广播（extra "LoginResult"）和 IOnLoginListener.onLogin 交给游戏。
 * result: 0 成功，1 失败。
 */
public class LoginResult implements Serializable {

	/**
	 * An explicit version id, so serialized instances stay compatible as long as this value is
	 * kept when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private int result;
	private String userId;
	private String validationId;
	private String serverId;
	private String serverNo;
	private String serverName;
	private String serverUrl;
	private String sessionId;

	public void setResult(int result) {
		this.result = result;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setValidationId(String validationId) {
		this.validationId = validationId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerNo(String serverNo) {
		this.serverNo = serverNo;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
