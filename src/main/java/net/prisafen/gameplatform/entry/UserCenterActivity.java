/*
 * Shows the current account and routes the user-center buttons: switch account, recharge history,
 * change password or bind account, recharge help, and close. Each onResume, updateCenter re-reads
 * the cached user bean. It sets the account label, the isTemp flag and the password button's text;
 * onClick then uses isTemp to choose between the password screen and the binding flow. Recharge
 * history first fetches game details with a task. The reply goes through handleTask and
 * parseGameDetail to a JUMP_TO_HISTORY message, whose handler opens the history screen with the
 * game's logo, name and account. handleMessage also handles JUMP_TO_LOGIN, which picks a popup
 * from the saved account history.
 */
package net.prisafen.gameplatform.entry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.application.data.DataManager;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge.PopupWindowManager;
import net.prisafen.gameplatform.bridge.impl.GWPlatform;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import net.prisafen.gameplatform.util.SPHelper;

/**
 * 用户中心
 */
public class UserCenterActivity extends UserCenterBaseActivity {
	/**
	 * Request tag checked in handleTask to recognize the game-detail reply.
	 */
	private static final String GAME_DETAIL = "game_detail";
	/**
	 * Untruncated name set by updateCenter and passed on to the recharge-history screen.
	 */
	private String account; // 用户名
	private Button gw_tv_change_password, close;
	private Button gw_tv_recharge_history, gw_tv_switch_account;
	private Button gw_tv_recharge_help;
	private TextView gw_tv_account;
	/**
	 * True when the cached user's tmpUser is "0". It decides both the password button's label and
	 * where that button leads.
	 */
	private boolean isTemp;
	/**
	 * Message codes handled in handleMessage; JUMP_TO_HISTORY carries the parsed game-detail map
	 * in msg.obj.
	 */
	public final static int JUMP_TO_HISTORY = 400;
	public final static int JUMP_TO_LOGIN = 401;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("gw_activity_user_center"));
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume keeps the label and button in step with the cached user bean
		// after returning from another screen.
		updateCenter();
	}

	protected void updateCenter() {
		String nickName = BeanFactory.get(CacheKey.Bean.USER, UserBean.class)
				.getNickname();
		String tempUser = BeanFactory.get(CacheKey.Bean.USER, UserBean.class)
				.getTmpUser();
	    String mail = BeanFactory.get(CacheKey.Bean.USER, UserBean.class)
                .getEmail();
		// Names over 20 characters are cut. A 25-character nickname shows its first 20 characters
		// plus "...", 23 in all. When tmpUser is not "0" and email is null, isTemp and account
		// keep their earlier values.
		if (null != tempUser && "0".equals(tempUser)) {
			isTemp = true;
			if (nickName.length() > 20) {
				gw_tv_account
						.setText(new StringBuilder(nickName.substring(0, 20))
								.append("...").toString());
			} else {
				gw_tv_account.setText(nickName);
			}
			account = nickName;
		} else if (null != mail) {
			isTemp = false;
			if (mail.length() > 20) {
				gw_tv_account.setText(new StringBuilder(mail.substring(0, 20))
						.append("...").toString());
			} else {
				gw_tv_account.setText(mail);
			}
			account = mail;
		}

		// Both branches set the same blue background. Only the non-temporary branch also sets
		// clickable and focusable and then applies the pressed-state selector below.
		if (isTemp) {
			gw_tv_change_password.setBackgroundResource(getDrawableId("gw_bg_blue"));
			gw_tv_change_password
					.setText(getStringId("bind_account_text"));
		} else {
			gw_tv_change_password.setBackgroundResource(getDrawableId("gw_bg_blue"));
			gw_tv_change_password
					.setText(getStringId("gw_user_center_change_password"));
			gw_tv_change_password.setClickable(true);
			gw_tv_change_password.setFocusable(true);
		}
		if (!isTemp) {
			setBackground2state(gw_tv_change_password);
		}
	}

	private void initViews() {
		// 控件初始化
		gw_tv_account = (TextView) findView("gw_tv_account");
		close = (Button) findView("close");
		gw_tv_switch_account = (Button) findView("gw_tv_switch_account");
		gw_tv_recharge_history = (Button) findView("gw_tv_recharge_history");
		gw_tv_change_password = (Button) findView("gw_tv_change_password");
		gw_tv_recharge_help = (Button) findView("gw_tv_recharge_help");
		close.setOnClickListener(this);
		gw_tv_switch_account.setOnClickListener(this);
		gw_tv_recharge_history.setOnClickListener(this);
		gw_tv_change_password.setOnClickListener(this);
		gw_tv_recharge_help.setOnClickListener(this);

		// The password button is left out here, because its selector depends on isTemp, which is
		// only known in updateCenter.
		setBackground2state(gw_tv_switch_account);
		setBackground2state(gw_tv_recharge_history);
		setBackground2state(gw_tv_recharge_help);

	}

	/************************************** 逻辑处理 **************************************/
	/**
	 * onClick事件监听
	 */

	@Override
	public void onClick(View v) {
		// Order of the switch: broadcast logout, call the game's exit listener, clear the saved
		// email, password and session, clear the auto and temporary login flags, then close.
		if (v.getId() == gw_tv_switch_account.getId()) { // 切换游戏账号
			sendBroadcast2Logout();
			GWPlatform.getInstance().getExitListener().gameExit();
			resetLocalInfo();
			SPHelper.putValue(this, "autologin", "");
            SPHelper.putValue(this, "templogin", "");
			closeActivity();
		} else if (v.getId() == gw_tv_recharge_history.getId()) { // 充值历史
			// The progress popup opened here is closed by handleTask once the game-detail task
			// completes.
			postMessage(POPUP_PROGRESS, getStringId("sending"));
			sendGameInfoTask();

		} else if (v.getId() == gw_tv_change_password.getId()) { // 修改密码或者绑定账号
			if (!isTemp) {
				change2Target(MainActivityGroup.CHANGE_PASSWORD, null, true, true);
			} else { // 游客
				// In landscape, the current activity is finished and popup 4 is shown with the
				// bind flag set. In portrait, the group switches to the improve-account screen
				// with "usercenter" as its argument.
				if (GWGlobalData.isOrientationLand) {
					ActivityManager.getInstance().getCurActivity().finish();
					PopupWindowManager.getInstance().setUser_center_bind_flag(true);
					PopupWindowManager.getInstance().showPopupWindow(4);
				} else {
					change2Target(MainActivityGroup.IMPROVEACCOUNT, "usercenter", true, true);
				}
			}
		} else if (v.getId() == gw_tv_recharge_help.getId()) { // 充值帮助
			change2Target(MainActivityGroup.RECHARGE_HELP, null, true, true);
		} else if (v.getId() == close.getId()) {
			closeMainGroup();
		}
	}

	private void resetLocalInfo() {
		SPHelper.putValue(this, "email", "");
		SPHelper.putValue(this, "password", "");
		SPHelper.putValue(this, "session", "");
		RequestParamUtil.getInstance(this)
				.setSession("");
	}

	private void sendBroadcast2Logout() {
		sendBroadcast(new Intent("net.prisafen.gameplatform.broadcast.logout"));
	}

	// 请求游戏介绍
	private void sendGameInfoTask() {
		Task task = new Task(null, C.HOME_GAME_DETAIL_URL, null, GAME_DETAIL, this);
		task.setPostData(buildParams().getBytes());
		publishTask(task, 1);
	}

	/**
	 * Passes an empty map, so the body holds only what getRequestParams adds by itself.
	 */
	private String buildParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	@Override
	public void handleTask(int initiator, Task task, int operation) {
		super.handleTask(initiator, task, operation);
		switch (initiator) {
		case 1:// 主线程加载数据层
			if (task.getData() instanceof byte[]) {
				String result = new String((byte[]) task.getData());
				String parameter = (String) task.getParameter();
				if (parameter.equals(GAME_DETAIL)) {
					parseGameDetail(result);
				}
			}
			break;
		}
		// Closes the progress popup after every task, whether or not the reply was parsed.
		postMessage(DISMISS_PROGRESS);
	}

	/**
	 * 解析游戏介绍
	 */
	private void parseGameDetail(String params) {
		// State 0 parses the reply into a map and forwards it; any other state shows the server's
		// message as a toast. A null result does nothing further.
		Result result = DataManager.getInstance().validateResult(params);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				Map<String, String> map = (Map<String, String>) DataManager
						.getInstance().jsonParse(params, 835);
				postMessage(JUMP_TO_HISTORY, map);
				break;
			default:
				postMessage(POPUP_TOAST, result.getMessage());
				break;
			}

		}
	}

	/**
	 * 消息处理实现类
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (super.handleMessage(msg)) {
			return true;
		}
		switch (msg.what) {
		case JUMP_TO_HISTORY:
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) msg.obj;
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("gameIconUrl", map.get("logopic"));
			map1.put("gameName", map.get("name"));
			map1.put("account", account);
			map1.put("where", "user_center");
			change2Target(MainActivityGroup.RECHARGE_HISTORY, map1, true, true, true);
			break;
		case JUMP_TO_LOGIN:
            // A non-empty saved account history shows popup 9, otherwise popup 1; this activity
            // closes either way.
            List<String> lis = getAccountHistoryList();
            if (lis != null && lis.size() > 0) {
                PopupWindowManager.getInstance().showPopupWindow(9);
            } else {
                PopupWindowManager.getInstance().showPopupWindow(1);
            }
			closeActivity();
			break;
		}
		return true;
	}

}
