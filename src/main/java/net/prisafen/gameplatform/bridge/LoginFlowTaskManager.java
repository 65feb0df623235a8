/*
 * Builds and queues the platform's account requests (login, registration, guest and
 * network-address auto-login, password recovery, server selection, session check, mail binding,
 * start and online-time reporting) and parses their replies. Each request method builds a
 * parameter map, turns it into a body through RequestParamUtil, attaches it to a Task tagged with
 * a string and hands it to IOManager. Replies come back through handleTask, which dispatches on
 * that tag to a parser. Parsers check the reply with DataManager, update the cached UserBean,
 * session and saved preferences, and tell the UI by posting messages to mHandler. BusinessCallback
 * supplies the form input and receives server lists, while timeStr and ip link the online-time
 * methods to the IP reply.
 */
package net.prisafen.gameplatform.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.GameServerBean;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge.db.AccountService;
import net.prisafen.gameplatform.engine.base.IEventHandler;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.engine.io.IOManager;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.Logger;
import com.zalritra.appframework.utils.MD5Util;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.StringUtil;
import net.prisafen.gameplatform.util.TimeUtil;

/**
 * 流程业务管理类：用来管理几乎所有的业务逻辑，除了InitFlowTaskManager那几条业务请求
 */
public class LoginFlowTaskManager implements IEventHandler {

	private static final String TAG = "LoginFlowTaskManager";

	private Context mContext;
	private BusinessCallback mbusiness;
	private Handler mHandler;
	/**
	 * Online-time record: null until saveFrontTime sets a start stamp, then "start|end" after
	 * saveBackTime; reset to null once doGameOnlineTime has sent the saved value.
	 */
	private String timeStr;
	/**
	 * Set only by parserIP and read by getSendTimeParams as "cood"; null until an IP reply has
	 * succeeded.
	 */
	private String ip;

	/**
	 * Every parser reports to mHandler, so the handler must outlive the requests queued here.
	 */
	public LoginFlowTaskManager(Context mContext, Handler mHandler,
			BusinessCallback businessCallback) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.mbusiness = businessCallback;
	}

	/**
	 * 登陆时选择服务器请求任务
	 * 
	 * @param serverId
	 */
	public void updateServerTask(String serverId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// String.valueOf turns a null id into the text "null" rather than failing.
		params.put("serverid", String.valueOf(serverId));
		String data = RequestParamUtil.getInstance(mContext).getRequestParams(
				params);

		// Tag "addserver" routes the reply to parserAddServer, which passes the callback's
		// selected server along with the success message.
		Task task = new Task(null, C.ADD_SERVER_URL, null, "addserver",
				this);
		// getBytes() encodes with the platform default charset.
		task.setPostData(data.getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	 * 进入游戏选服请求任务
	 * 
	 * @param serverId
	 */
	public void addServerTask(String serverId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("serverid", String.valueOf(serverId));
		String data = RequestParamUtil.getInstance(mContext).getRequestParams(
				params);

		// Same URL as updateServerTask; only the tag "addserver1" differs, so the reply goes to
		// parserAddServer1, whose success message carries no server.
		Task task = new Task(null, C.ADD_SERVER_URL, null, "addserver1",
				this);
		task.setPostData(data.getBytes());
		IOManager.getInstance().addTask(task);

	}

	/**
	 * 找回密码，新增加步骤前修改indicator的状态
	 */
	public void doFindPasswordTask() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mail", mbusiness.getEmail());
		String url;
		// The indicator picks the recovery step: step 2 adds the code, step 3 adds the hashed new
		// password. parseFindPassword reads the indicator again on reply, so it must not change
		// while a request is pending.
		switch (mbusiness.getIndicator()) {
		case Callback.POPUPWINDOW_FINDPASSWORD_1:
			url = C.PASSWORD_RECOVERY_1_URL;
			break;
		case Callback.POPUPWINDOW_FINDPASSWORD_2:
			url = C.PASSWORD_RECOVERY_2_URL;
			params.put("seccode", mbusiness.getCode());
			break;
		case Callback.POPUPWINDOW_FINDPASSWORD_3:
			url = C.PASSWORD_RECOVERY_3_URL;
			params.put("password", MD5Util.encode(mbusiness.getPassword()));
			break;
		default:
			// Any other indicator throws before a task is queued.
			throw new RuntimeException("cause indicator="
					+ mbusiness.getIndicator());
		}
		Task task = new Task(null, url, null, "forget_password", this);
		task.setPostData(RequestParamUtil.getInstance(mContext)
				.getRequestParams(params).getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	 * 保存账号历史记录，最大显示三个
	 * 
	 * @param registAccount
	 *            :注册账号
	 * @param registPassword
	 *            :注册密码
	 */
	public void saveAccountHistory(String registAccount, String registPassword) {
		// Keeps up to three recent accounts in preferences, most recent in account1. With A,B,C
		// stored: saving C gives C,A,B; saving B gives B,A,C; saving new D gives D,A,B and drops
		// C; saving A changes nothing.
		String account1, account2, account3;
		account1 = SPHelper.getValue(mContext, "account1");
		account2 = SPHelper.getValue(mContext, "account2");
		account3 = SPHelper.getValue(mContext, "account3");
		// 当前账号放到第一位，其余账号依次后移
		if (account3 == null || "".equals(account3)) {
			if (account2 == null || "".equals(account2)) {
				if (account1 == null || "".equals(account1)) {
					SPHelper.putValue(mContext, "account1", registAccount);
				} else {
					if (!registAccount.equals(account1)) {
						SPHelper.putValue(mContext, "account1", registAccount);
						SPHelper.putValue(mContext, "account2", account1);
					}
				}
			} else {
				if (!registAccount.equals(account1)) {
					if (registAccount.equals(account2)) {
						SPHelper.putValue(mContext, "account1", registAccount);
						SPHelper.putValue(mContext, "account2", account1);
					} else {
						SPHelper.putValue(mContext, "account1", registAccount);
						SPHelper.putValue(mContext, "account2", account1);
						SPHelper.putValue(mContext, "account3", account2);
					}
				}
			}
		} else {
			if (!registAccount.equals(account1)) {
				if (registAccount.equals(account2)) {
					SPHelper.putValue(mContext, "account1", registAccount);
					SPHelper.putValue(mContext, "account2", account1);
				} else if (registAccount.equals(account3)) {
					SPHelper.putValue(mContext, "account1", registAccount);
					SPHelper.putValue(mContext, "account2", account1);
					SPHelper.putValue(mContext, "account3", account2);
				} else {
					SPHelper.putValue(mContext, "account1", registAccount);
					SPHelper.putValue(mContext, "account2", account1);
					SPHelper.putValue(mContext, "account3", account2);
				}
			}
		}

		// 保存密码信息
		AccountService accountService = new AccountService(mContext);
		String psw = accountService.findPswByAcc(registAccount);
		if (psw == null || "".equals(psw)) {
			accountService.addContact(registAccount, registPassword);
		} else {
			accountService.updateContact(registAccount, registPassword);
		}
	}

	/**
	 * 检查session
	 */
	public void doCheckLoginTask() {
		Task task = new Task(null, C.CHECK_LOGIN_URL, null, "check_login", this);
		// A null map sends only the common parameters RequestParamUtil adds.
		task.setPostData(RequestParamUtil.getInstance(mContext)
				.getRequestParams(null).getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	 * 绑定邮箱
	 * 
	 * @param email
	 * @param pwd
	 */
	public void doImproveMailTask(String email, String pwd) {
		Task task = new Task(null, C.PERFECT_USER_URL, null, "improve_mail", this);
		task.setPostData(getImproveMailParams(email, pwd).getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	 * 注册请求
	 * 
	 * @param email
	 * @param password
	 */
	public void doRegistTask(String email, String password) {
		Task registTask = new Task(null, C.USER_REG_URL, null, "regist", this);
		registTask.setPostData(getRegistParams(email, password).getBytes());
		IOManager.getInstance().addTask(registTask);
	}

	/**
	 * 请求游客登陆
	 */
	public void doTmpUserLoginTask() {
		// Reply goes to parserTmpUserLoginTask, which sends nothing to the UI on failure.
		Task task = new Task(null, C.TMP_USER_LOGIN_URL, null, "tmpuser_login", this);
		task.setPostData(RequestParamUtil.getInstance(mContext)
				.getRequestParams(null).getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	 * wlan自动登陆
	 */
	public void doWlanAutoLoginTask() {
		// Same URL as doCheckTmpUserTask with the same parameters; only the tag differs, and it
		// decides what the UI is told on reply.
		Task task = new Task(null, C.GET_TMP_USER_URL, null, "wlan_autologin", this);
		task.setPostData(getWlanAutoLoginParams().getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	 * 检查游客
	 */
	public void doCheckTmpUserTask() {
		Task task = new Task(null, C.GET_TMP_USER_URL, null, "check_tmpuser", this);
		task.setPostData(getCheckTmpUserParams().getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	 * 登出时请求在线时长参数暂时保存sdk中，等下次登陆后，游戏登陆时再发送到服务端； 游戏退出请求在线时长
	 */
	public void doGameOnlineTime() {
		// Sends the online-time string saved by saveBackTime in an earlier session. parserIP calls
		// this after setting ip, so the request carries the current address.
		String time = SPHelper.getValue(mContext, "time");
		if (!TextUtils.isEmpty(time)) {
			doSendTimeTask(time);
			SPHelper.putValue(mContext, "time", "");
			// Clearing timeStr makes saveBackTime do nothing until saveFrontTime starts a new
			// record.
			timeStr = null;
		}
	}

	/**
	 * 登陆请求
	 * 
	 * @param email
	 * @param psd
	 */
	public void doLoginTask(String email, String psd) {
		Task loginTask = new Task(null, C.USER_LOGIN_URL, null, "login", this);
		// Uses the single-hash builder; the reply, tagged "login", goes to parserLogin.
		loginTask.setPostData(getLoginParamsYegame(email, psd).getBytes());
		IOManager.getInstance().addTask(loginTask);
	}

	/**
	 * 获取绑定邮箱请求参数
	 * 
	 * @param email
	 * @param pwd
	 * @return
	 */
	private String getImproveMailParams(String email, String pwd) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mail", email);
		// The password is always sent MD5-hashed, never as entered.
		params.put("password", MD5Util.encode(pwd));
		return RequestParamUtil.getInstance(mContext)
				.getRequestParams(params);
	}

	/**
	 * 获取请求检查游客参数
	 * 
	 * @return
	 */
	private String getCheckTmpUserParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("wlan", RequestParamUtil.getInstance(mContext).getWlan());
		params.put("gamekey", RequestParamUtil.gamekey);
		return RequestParamUtil.getInstance(mContext).getRequestParams(params);
	}

	/**
	 * 获取wlan自动登陆请求参数
	 * 
	 * @return
	 */
	private String getWlanAutoLoginParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("wlan", RequestParamUtil.getInstance(mContext).getWlan());
		params.put("gamekey", RequestParamUtil.gamekey);
		return RequestParamUtil.getInstance(mContext).getRequestParams(params);
	}

	/**
	 * 获取注册请求参数
	 * 
	 * @param email
	 * @param password
	 * @return
	 */
	private String getRegistParams(String email, String password) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", email);
		params.put("password", MD5Util.encode(password));
		params.put("platform", "yeapgame");
		return RequestParamUtil.getInstance(mContext)
				.getRequestParams(params);
	}

	/**
	 * Last username given to a login builder; parserLogin returns it with the wrong-password
	 * message.
	 */
	String accountname;

	/**
	 * 获取登陆请求参数
	 * 
	 * @param acc
	 * @param psd
	 * @return
	 */
	private String getLoginParams(String acc, String psd) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The same timestamp is hashed into the password and sent as "timestamp".
		String timeStamp = TimeUtil.getTimeStamp() + "";
		params.put("username", acc);
		accountname = acc;
		try {

			// password = MD5(MD5(MD5(psd)) + timestamp). If encoding throws, the trace is printed
			// and the map has no password entry.
			params.put("password", MD5Util.encode(MD5Util
					.encode(MD5Util.encode(psd)) + timeStamp));
		} catch (Exception e) {

			e.printStackTrace();
		}
		params.put("timestamp", timeStamp);
		return RequestParamUtil.getInstance(mContext)
				.getRequestParams(params);
	}

	private String getLoginParamsYegame(String acc, String psd) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", acc);
		// Recorded before the request so the failure reply can name the account.
		accountname = acc;
		params.put("password", MD5Util.encode(psd));
		params.put("platform", "yeapgame");
		return RequestParamUtil.getInstance(mContext)
				.getRequestParams(params);
	}

	/**
	 * 登出时请求在线时长方法
	 * 
	 * @param time
	 */
	private void doSendTimeTask(String time) {
		// The empty tag matches no branch in handleTask, so the reply only triggers
		// MSG_LOADENDING.
		Task task = new Task(null, C.GAME_DEACTIVATE_URL, null, "", this);
		task.setPostData(getSendTimeParams(time).getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	 * 登出时请求在线时长参数方法
	 * 
	 * @param time
	 * @return
	 */
	private String getSendTimeParams(String time) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// ip is null if no IP reply has succeeded yet.
		params.put("cood", ip);
		params.put("timestamp", time);
		return RequestParamUtil.getInstance(mContext).getRequestParams(params);
	}

	/**
	 * 获取ip
	 */
	public void getIPTask() {
		// Tag "IP" leads to parserIP, which starts the game report and flushes saved online time.
		Task task = new Task(null, C.SYS_NET_URL, null, "IP", this);
		task.setPostData(RequestParamUtil.getInstance(mContext)
				.getRequestParams(null).getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	 * 登陆成功后游戏开始请求
	 * 
	 * @param ip
	 */
	public void startGameTask(String ip) {
		// Unlike the other requests, this manager is not passed to the Task and no tag is set.
		Task task = new Task(null, C.GAME_START_URL, null, null, mContext);
		task.setPostData(getStartGameParams(ip).getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	 * 游戏开始请求参数
	 * 
	 * @param ip
	 * @return
	 */
	private String getStartGameParams(String ip) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cood", ip);
		return RequestParamUtil.getInstance(mContext)
				.getRequestParams(params);
	}

	/**
	 * Called for each finished task. Only initiator 1 with byte[] data is parsed, and
	 * MSG_LOADENDING is always sent at the end.
	 */
	@Override
	public void handleTask(int initiator, Task task, int operation) {

		// Failed, cancelled or null tasks skip parsing, so the UI gets only the loading-end
		// message.
		if (task == null || task.isFailed() || task.isCanceled()) {
			mHandler.sendEmptyMessage(GWHandlerCallback.MSG_LOADENDING);
			return;
		}
		Logger.v(TAG, "called [ handleTask() ]:task.toString()=" + task.toString());
		switch (initiator) {
		case 1:
			// Data of any other type is ignored. The tag is the string passed when the Task was
			// built, and unknown tags fall through with no parser.
			if (task.getData() instanceof byte[]) {
				String data = new String((byte[]) task.getData());
				// 获取支持banner
				if (((String) task.getParameter()).equals("banner")) {
					parserBanner(data);
				} else if (((String) task.getParameter()).equals("login")) {
					parserLogin(data);
				} else if (((String) task.getParameter()).equals("regist")) {
					parserRegist(data);
				} else if (((String) task.getParameter()).equals("addserver")) {
					parserAddServer(data);
				} else if (((String) task.getParameter()).equals("addserver1")) {
					parserAddServer1(data);
				} else if (((String) task.getParameter()).equals("IP")) {
					parserIP(data);
				} else if (((String) task.getParameter()).equals("game_banner")) {
					parserGameBanner(data);
				} else if (((String) task.getParameter())
						.equals("forget_password")) {
					parseFindPassword(data);
				} else if (((String) task.getParameter())
						.equals("tmpuser_login")) {
					parserTmpUserLoginTask(data);
				} else if (((String) task.getParameter())
						.equals("wlan_autologin")) {
					parserWlanAutologinTask(data);
				} else if (((String) task.getParameter()).equals("check_tmpuser")) {
					parserCheckTmpUserTask(data);
				} else if (((String) task.getParameter()).equals("improve_mail")) {
					parserImproveMailTask(data);
				}else if (((String) task.getParameter()).equals("check_login")) {
					parserCheckLoginTask(data);
				}
			}
			break;
		default:
			break;
		}
		// Sent after the parser's own messages, so the handler sees the result before the loading
		// end.
		mHandler.sendEmptyMessage(GWHandlerCallback.MSG_LOADENDING);
	}

	/**
	 * 检查session请求
	 * 
	 * @param data
	 */
	private void parserCheckLoginTask(String data) {
		Logger.v(TAG, "called [ parserCheckLoginTask()]: params=" + data);
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				String states = (String) DataManager.getInstance().jsonParse(
						data, 837);
				mHandler.obtainMessage(GWHandlerCallback.MSG_CHECK_LOGIN, states).sendToTarget();
				break;
			default:
				mHandler.obtainMessage(GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR, Integer.valueOf(Callback.POPUPWINDOW_FIRST_PAGE)).sendToTarget();
				break;
			}

		}
	}

	/**
	 * 绑定邮箱请求
	 * 
	 * @param data
	 */
	private void parserImproveMailTask(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class)
						.setEmail(mbusiness.getEmail());
				mHandler.sendEmptyMessage(GWHandlerCallback.MSG_IMPROVE_MAIL);
				break;
			default:
				Message msg = new Message();
				msg.what = GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ;
				msg.obj = result.getMessage();
				mHandler.sendMessage(msg);
				break;
			}
		}
	}

	/**
	 * 检查游客请求
	 * 
	 * @param data
	 */
	private void parserCheckTmpUserTask(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				List<GameServerBean> servers = (List<GameServerBean>) DataManager
						.getInstance()
						.jsonParse(data, 101);
				mbusiness.setServers(servers);
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class)
						.setTmpUser("0");
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class)
						.setEmail("");
				// Read after jsonParse so the session reflects the parsed reply.
				UserBean user = BeanFactory.get(CacheKey.Bean.USER,
						UserBean.class);
				RequestParamUtil.getInstance(mContext).setSession(
						user.getSession());
				SPHelper.putValue(mContext, "session",
						user.getSession());
				mHandler.sendEmptyMessage(GWHandlerCallback.MSG_TMP_USER_ON);
				break;
			default:
				mHandler.sendEmptyMessage(GWHandlerCallback.MSG_TMP_USER_OFF);
				break;
			}
		}
	}

	/**
	 * wlan自动登陆请求
	 * 
	 * @param data
	 */
	private void parserWlanAutologinTask(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				List<GameServerBean> servers = (List<GameServerBean>) DataManager
						.getInstance().jsonParse(data,
								829);
				mbusiness.setServers(servers);
				UserBean user = BeanFactory.get(CacheKey.Bean.USER,
						UserBean.class);
				user.setTmpUser("0");
				RequestParamUtil.getInstance(mContext).setSession(
						user.getSession());
				SPHelper.putValue(mContext, "session",
						user.getSession());
				mHandler.sendEmptyMessage(GWHandlerCallback.MSG_WLAN_AUTOLOGIN);
				break;
			default:
				mHandler.sendEmptyMessage(GWHandlerCallback.MSG_OPEN_LOGIN_WIN);
				break;
			}

		}
	}

	/**
	 * 游客登陆请求
	 * 
	 * @param data
	 */
	private void parserTmpUserLoginTask(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// 解析成功之后登陆完成，关闭界面
				DataManager.getInstance().jsonParse(data,
						828);
				mHandler.sendEmptyMessage(GWHandlerCallback.MSG_TMP_USER_LOGIN);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 找回密码
	 * 
	 * @param data
	 */
	private void parseFindPassword(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				switch (mbusiness.getIndicator()) {
				case Callback.POPUPWINDOW_FINDPASSWORD_1:
					sendMsg(GWHandlerCallback.MSG_SHOW_TOAST_AND_UPDATE,
							Callback.POPUPWINDOW_FINDPASSWORD_2,
							getText("send_success"));
					break;
				case Callback.POPUPWINDOW_FINDPASSWORD_2:
					sendMsg(GWHandlerCallback.MSG_SHOW_TOAST_AND_UPDATE,
							Callback.POPUPWINDOW_FINDPASSWORD_3,
							getText("send_success2"));
					break;
				case Callback.POPUPWINDOW_FINDPASSWORD_3:
					// History is saved before login so the new password is stored even if the
					// login then fails.
					saveAccountHistory(mbusiness.getEmail(), mbusiness.getPassword());
					Message msg = new Message();
					msg.what = GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ;
					msg.obj = mContext.getText(ResourceUtil.getStringId(
							mContext, "send_success3"));
					mHandler.sendMessage(msg);
					mHandler.sendEmptyMessage(GWHandlerCallback.MSG_LOADING_LOGIN);
					// 自动登录
					GWPlatformSelf.getInstance().setAutoLogin(true);
					doLoginTask(mbusiness.getEmail(), mbusiness.getPassword());
					break;
				default:
					break;
				}
				break;
			default:
				Message msg = new Message();
				msg.what = GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ;
				msg.obj = result.getMessage();
				mHandler.sendMessage(msg);
				break;
			}

		}
	}

	/**
	 * 游戏banner
	 * 
	 * @param data
	 */
	private void parserGameBanner(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				DataManager.getInstance().jsonParse(data,
						300);
				mHandler.sendEmptyMessage(GWHandlerCallback.MSG_SET_GAMEBANNER);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取横幅广告
	 * 
	 * @param data
	 */
	private void parserBanner(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				DataManager.getInstance().jsonParse(data,
						300);
				mHandler.sendEmptyMessage(GWHandlerCallback.MSG_SET_BANNER);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 请求登陆
	 * 
	 * @param data
	 */
	private void parserLogin(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				List<GameServerBean> servers = (List<GameServerBean>) DataManager
						.getInstance().jsonParse(data,
								101);
				mbusiness.setServers(servers);
				UserBean user = BeanFactory.get(CacheKey.Bean.USER,
						UserBean.class);
				user.setEmail(mbusiness.getEmail());
				RequestParamUtil.getInstance(mContext).setSession(
						user.getSession());
				SPHelper.putValue(mContext, "session",
						user.getSession());
				mHandler.sendEmptyMessage(GWHandlerCallback.MSG_LOGIN_SUCCESS);
				break;
			case 11:
				Message msg = new Message();
				msg.what = GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ;
				msg.obj = result.getMessage();
				mHandler.sendMessage(msg);
				break;
			default:
				mHandler.obtainMessage(GWHandlerCallback.MSG_BACK_PSWERROR,
						accountname).sendToTarget();
				break;
			}

		}
	}

	/**
	 * 请求注册
	 * 
	 * @param data
	 */
	private void parserRegist(String data) {
		Logger.v(TAG, "called [ parserRegist() ]:\u89e3\u5bc6\u524dparams=" + data);
		Result result = DataManager.getInstance().validateResult(data);
		Logger.v(TAG, "called [ parserRegist() ]:\u89e3\u5bc6\u540eresult.toString()=" + String.valueOf(result));
		if (result != null) {
			switch (result.getState()) {
			case 0:
				DataManager.getInstance().jsonParse(data,
						101);
				UserBean user = BeanFactory.get(CacheKey.Bean.USER,
						UserBean.class);
				user.setEmail(mbusiness.getEmail());
				RequestParamUtil.getInstance(mContext).setSession(
						user.getSession());
				mHandler.sendEmptyMessage(GWHandlerCallback.MSG_REGIST_SUCCESS);
				break;
			default:
				Message msg = new Message();
				msg.what = GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ;
				msg.obj = result.getMessage();
				mHandler.sendMessage(msg);
				break;
			}
		}
	}

	/**
	 * 选服请求
	 * 
	 * @param data
	 */
	private void parserAddServer(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				mHandler.obtainMessage(GWHandlerCallback.MSG_ADDSERVER_SUCCESS,
						mbusiness.getSelectServer()).sendToTarget();
				break;
			default:
				mHandler.obtainMessage(GWHandlerCallback.MSG_ADDSERVER_FAIL)
						.sendToTarget();
				break;
			}
		}
	}

	/**
	 * 游戏选服请求
	 * 
	 * @param data
	 */
	private void parserAddServer1(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				mHandler.obtainMessage(GWHandlerCallback.MSG_ADDSERVER_SUCCESS1)
						.sendToTarget();
				break;
			default:
				mHandler.obtainMessage(GWHandlerCallback.MSG_ADDSERVER_FAIL)
						.sendToTarget();
				break;
			}
		}
	}

	/**
	 * 解析IP数据的方法
	 * 
	 * @param data
	 */
	private void parserIP(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				ip = (String) DataManager.getInstance().jsonParse(data,
						817);
				startGameTask(ip);
				doGameOnlineTime();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 退出游戏时计算在线时长
	 */
	public void saveBackTime() {
		if (timeStr != null) {
			timeStr = timeStr + "|" + TimeUtil.getTimeStamp();
			SPHelper.putValue(mContext, "time", timeStr);
		}
	}

	/**
	 * 启动游戏时计算在线时长
	 */
	public void saveFrontTime() {
		if (!TextUtils.isEmpty(timeStr)) {
			doSendTimeTask(timeStr);
			SPHelper.putValue(mContext, "time", "");
			timeStr = TimeUtil.getTimeStamp() + "";
		} else {
			timeStr = TimeUtil.getTimeStamp() + "";
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 * @param indicator
	 * @param info
	 */
	private void sendMsg(int what, int indicator, String info) {
		Message msg = Message.obtain(mHandler);
		msg.what = what;
		msg.arg1 = indicator;
		msg.obj = info;
		msg.sendToTarget();
	}

	/**
	 * 获取字符串资源
	 * 
	 * @param resName
	 * @return
	 */
	public String getText(String resName) {
		return mContext.getText(ResourceUtil.getStringId(mContext, resName))
				.toString();
	}

	/**
	 * 检测是否有网络连接
	 * 
	 * @return
	 */
	public boolean checkNet() {
		if (!InternetUtil.checkNetWorkStatus(mContext)) {
			Toast.makeText(mContext,
					ResourceUtil.getStringId(mContext, "network_error"),
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检测邮箱与密码格式
	 * 
	 * @param email
	 * @param password
	 * @return
	 */
	public boolean checkEmailAndPassword(String email, String password) {
		return StringUtil.verifyEmail(mContext, email)
				&& StringUtil.verifyPassword(mContext, password);
	}

	/**
	 * 检测是否接受协议
	 * 
	 * @param checked
	 * @return
	 */
	public boolean checkAgreementSelected(boolean checked) {
		// The checking and any user prompt happen in StringUtil.
		return StringUtil.verifyAgreementSelected(mContext, checked);
	}

	/**
	 * 业务管理类需要的数据提供的接口
	 * 
	 */
	public interface BusinessCallback {

		String getEmail();

		/**
		 * Read only when an "addserver" reply succeeds.
		 */
		GameServerBean getSelectServer();

		String getPassword();

		String getCode();

		/**
		 * 设置所拥有的服务器列表
		 * 
		 * @param servers
		 */
		void setServers(List<GameServerBean> servers);

		/**
		 * Read both when a recovery request is built and when its reply is parsed.
		 */
		int getIndicator();
	}

}
