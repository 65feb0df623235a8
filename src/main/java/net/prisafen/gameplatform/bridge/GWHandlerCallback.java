/*
 * Declares how the caller reacts to platform events: banner setup, loading start and end, login
 * and registration success, server additions, popups, toasts, temporary-user state, email
 * completion and login checks. It also defines int message codes named after these events, for
 * code that identifies an event by number.
 */
package net.prisafen.gameplatform.bridge;

public interface GWHandlerCallback {
	void setBanner();

	void loading();

	void loadingEnd();

	void loginSuccess();

	void registSuccess();

	/**
	 * This overload carries the server list id, server id, name and count as strings; the
	 * no-argument overload below carries no data.
	 */
	void addServerSuccess(String serverListId, String serverId,
			String serverName, String serverCount);

	void addServerSuccess();

	void addServerFailed();

	/**
	 * Marking a parameter final in an interface method has no effect on implementations.
	 */
	void showPopupwindowWithMessage(int win, final String message); 

	void showToast(String message);

	void setGameBanner();

	void tmpUserOn();

	void tmpUserOff();

	void improveEmail();

	void macAutoLogin();

	void initPopupWindows();

	void showPopupwindowByIndicator(final int type);

	void loadinglogin();

	void showLoginWin();

	void tmpUserLogin();

	void checkLogin(String infor);

	void backByPswError(String account);
	
	/**
	 * The codes from 200 to 223 are all distinct, with 215 and 216 declared out of order.
	 */
	int MSG_SET_BANNER = 200;
	int MSG_LOADING = 201;
	int MSG_LOADENDING = 202;
	int MSG_LOGIN_SUCCESS = 203;
	int MSG_REGIST_SUCCESS = 204;
	int MSG_LOGIN_FAIL = 205;
	int MSG_REGIST_FAIL = 206;
	int MSG_ADDSERVER_SUCCESS = 207;
	int MSG_ADDSERVER_FAIL = 208;
	int MSG_SET_GAMEBANNER = 209;
	int MSG_TMP_USER_ON = 210;
	int MSG_TMP_USER_OFF = 211;
	int MSG_WLAN_AUTOLOGIN = 212;
	int MSG_TMP_USER_LOGIN = 213;
	int MSG_IMPROVE_MAIL = 214;
	int MSG_INIT_POPUPWINDOWS = 216;
	int MSG_SHOW_POPUPWINDOW_BY_INDICATOR = 215;
	int MSG_SHOW_TOAST_BY_OBJ = 217;
	int MSG_SHOW_TOAST_AND_UPDATE = 218;
	int MSG_LOADING_LOGIN = 219;
	int MSG_OPEN_LOGIN_WIN = 220;
	int MSG_CHECK_LOGIN = 221;
	int MSG_BACK_PSWERROR = 222;
	int MSG_ADDSERVER_SUCCESS1 = 223;
	// 界面跳转消息
	int MSG_CHANGE_PAGE = 1000;
	// 后退
	int MSG_BACK = 1000;

}
