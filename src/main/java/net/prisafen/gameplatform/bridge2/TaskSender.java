/*
 * Builds POST requests from the common request parameters, queues them on IOManager and, as their
 * IEventHandler, routes the replies through handleTask by each task's parameter tag. An "IP" reply
 * stores the address, then sends the start-game request and any online time saved earlier. "login"
 * and "addserver" replies go to the single stored callback, so only the most recent request's
 * callback is answered. Online time is tracked as front and back timestamps joined by '|' in
 * mTimeStr, mirrored in the "time" preference.
 */
package net.prisafen.gameplatform.bridge2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import net.prisafen.gameplatform.application.data.DataManager;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.engine.base.IEventHandler;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.engine.io.IOManager;
import net.prisafen.gameplatform.util.C;
import com.zalritra.appframework.utils.Logger;
import com.zalritra.appframework.utils.MD5Util;
import net.prisafen.gameplatform.util.RequestParamUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.TimeUtil;

public class TaskSender implements IEventHandler {
	/**
	 * Null until an IP reply with state 0 arrives; online-time requests sent earlier carry null.
	 */
	private String mIp;
	private Context mAppContext;
	/**
	 * Holds "front" or "front|back" timestamps, or null when no foreground time is pending.
	 */
	private String mTimeStr;
	private IReceiveCallback mReceiveCallback;
    private static final String TAG = "TaskSender";
	


	public TaskSender(Context context) {
		this.mAppContext = context;
	}

	/**
	* 获取IP的任务
	*/
	public void getIPTask() {
		// The "IP" tag is what handleTask uses to send the reply to parserIP.
		Task task = new Task(null, C.SYS_NET_URL, null, "IP", this);
		task.setPostData(RequestParamUtil.getInstance()
				.getRequestParams(null).getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	* 发送游戏开始任务 
	* params ip InternetAddress
	*/
	public void startGameTask(String ip) {
		// Passes no handler and no tag, so its reply is never processed.
		Task task = new Task(null, C.GAME_START_URL, null, null, null);
		task.setPostData(getStartGameParams(ip).getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	* 获取开始游戏的参数 
	* params ip InternetAddress
	* return a param string of a start-game request
	*/
	private String getStartGameParams(String ip) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cood", ip);
		return RequestParamUtil.getInstance().getRequestParams(params);
	}

	/**
	* Method name: do game online time task
	* Description do game online time task
	*  
	*/
	public void doGameOnlineTime() {
		// Sends time left in preferences from an earlier background, clears it and resets
		// mTimeStr, so saveBackTime does nothing until saveFrontTime runs again.
		String time = SPHelper.getValue(mAppContext, "time");
		if (!TextUtils.isEmpty(time)) {
			doSendTimeTask(time);
			SPHelper.putValue(mAppContext,"time", "");
			mTimeStr = null;
		}
	}

	/**
	* 游戏切换到后台时，需要保存时间 
	*/
	public void saveBackTime() {
		// Example: mTimeStr "100" becomes "100|250" and is persisted, so it survives the process
		// being killed.
		if (mTimeStr != null) {
			mTimeStr = mTimeStr + "|" + TimeUtil.getTimeStamp();
			SPHelper.putValue(mAppContext,"time", mTimeStr);
		}
	}

	/**
	* 游戏重新获得焦点时，需要发送时间 
	*/
	public void saveFrontTime() {
		// Example: a pending "100|250" is sent and cleared, then mTimeStr restarts as "300"; with
		// nothing pending it only records the start time.
		if (!TextUtils.isEmpty(mTimeStr)) {
			doSendTimeTask(mTimeStr);
			SPHelper.putValue(mAppContext,"time", "");
			mTimeStr = TimeUtil.getTimeStamp() + "";
		} else {
			mTimeStr = TimeUtil.getTimeStamp() + "";
		}
	}

	/**
	* 发送游戏在线时间任务 
	* params time online time
	*/
	private void doSendTimeTask(String time) {

		// The empty tag matches no branch in handleTask, so the reply is ignored.
		Task task = new Task(null, C.GAME_DEACTIVATE_URL, null,
				"", this);
		task.setPostData(
				getSendTimeParams(time).getBytes());
		IOManager.getInstance().addTask(task);
	}

	/**
	* 获取发送在线时间的参数 
	* params time in time
	*/
	private String getSendTimeParams(String time) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cood", mIp);
		params.put("timestamp", time);
		return RequestParamUtil.getInstance().getRequestParams(params);
	}

	/**
	* 登录 
	* params email email
	* params psd psd
	* params callback callback
	*/
	public void doLoginTask(String email, String psd,
			IReceiveCallback callback) {
		// Replaces any earlier callback; only the latest one hears the reply.
		mReceiveCallback = callback;

		Task loginTask = new Task(null, C.USER_LOGIN_URL, null,
				"login", this);
		loginTask.setPostData(getLoginParamsYegame(email, psd).getBytes());
		IOManager.getInstance().addTask(loginTask);

	}

	/**
	* get the login params by yeapgame(our own) platform
	* @param acc acc 
	* @param psd psd
	*/
	private String getLoginParamsYegame(String acc, String psd) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", acc);
		// The password is sent as its MD5Util hash, not as typed.
		params.put("password", MD5Util.encode(psd));
		params.put("platform", "yeapgame");
		return RequestParamUtil.getInstance().getRequestParams(params);
	}

	/**
	* 更新服务器 
	* params serverId serverId
	* params callback callback
	*/
	public void updateServerTask(String serverId, IReceiveCallback callback) {
		mReceiveCallback = callback;
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("serverid", String.valueOf(serverId));
		String data = RequestParamUtil.getInstance().getRequestParams(params);
		Task task = new Task(null, C.ADD_SERVER_URL, null,
				"addserver", this);
		task.setPostData(data.getBytes());
		IOManager.getInstance().addTask(task);
	}

	@Override
	public void handleTask(int initiator, Task task, int operation) {

		Logger.v(TAG, "called [ handleTask() ]:task.toString()=" + task.toString());

		// Only initiator 1 is handled; anything else is just logged.
		switch (initiator) {
		case 1:
			if (task.getData() instanceof byte[]) {
				String data = new String((byte[]) task.getData());
				String param = (String) task.getParameter();
				// The tag string picks the parser, and unknown tags are dropped.
				if (param.equals("IP")) {
					parserIP(data);
				} else if (param.equals("login") || param.equals("addserver")) {
					parseWithCallback(data);
				}
			} else {
				Logger.w(TAG, "handleTask","! task.getData() instanceof byte[]===即非字节数组 ");
			}
			break;
		default:
			Logger.w(TAG,"handleTask", "initiator!= IEvent.IO");
			break;
		}

	}

	private void parseWithCallback(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		// If validation fails, the callback is never called, so a waiting caller gets no reply.
		if (result != null) {
			if (mReceiveCallback != null) {
				mReceiveCallback.call(result, data);
			}
		} else {
			Logger.v(TAG, "parseWithCallback","解析登录返回的数据失败");
		}
	}

	private void parserIP(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			// Only state 0 acts; mIp is stored before the follow-up requests so their "cood" value
			// includes it.
			switch (result.getState()) {
			case 0:
				mIp = (String) DataManager.getInstance()
						.jsonParse(data, 817);
				startGameTask(mIp);
				doGameOnlineTime();
				break;

			}
		}
	}
}
