/*
 * Declares one method per user action in the login, registration and account flow, plus int ids
 * for the popup pages. The String arguments carry an account name or a server id, and several
 * methods take an int currentPage.
 */
package net.prisafen.gameplatform.bridge;

public interface Callback {

	/**
	 * BACKGROUND is -1, outside the 1 to 9 range used by the other page ids, so it never equals
	 * one of them.
	 */
	int POPUPWINDOW_BACKGROUND = -1;
	int POPUPWINDOW_FIRST_PAGE = 1;
	int POPUPWINDOW_REGIST = 2;
	int POPUPWINDOW_LOGIN = 3;
	int POPUPWINDOW_BIND = 4;
	int POPUPWINDOW_FINDPASSWORD_1 = 5;
	int POPUPWINDOW_FINDPASSWORD_2 = 6;
	int POPUPWINDOW_FINDPASSWORD_3 = 7;
	int POPUPWINDOW_SERVER_LIST = 8;
	int POPUPWINDOW_ACCOUNT_LIST = 9;
	
	void login(int currentPage);

	
	 /**
	   * 忽略错误提示
	   */

	void ignore();
	
	 /**
	   * 重新输入帐号
	   */

	void accountLogin(String name);
	
	
	/**
	   * 注册
	   */

	void regist(int currentPage);
	 
	/**
	   * 快速登录
	   */

	void quickLogin();

	/**
	   * 提交注册用户详细信息
	   */

	void submit(int currentPage);
	/**
	   * 获取验证码
	   */

	void obtainAuthenticode();
	/**
	   * 注册页面/绑定页面/找回密码页面跳转到前一个页面
	   */

	void back(int currentPage);
	
	 /**
	 * 跳转到绑定页面
	 */
	
	void improveAccount();
	/**
	 * 找回密码
	 */
	
	void findPassword();
	/**
	 * 切换帐号
	 */
	
	void switchAccount();
	void enterGame(String serverId);
}
