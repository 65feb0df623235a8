/*
 * Lets the user choose a game server from the cached user bean and then registers that choice with
 * the server. setView preselects the last-used server, or else the first listed server. Grid
 * clicks and the last-login button then replace the shared server_select field. The start button
 * posts server_select's id as an add-server task; handleTask routes the reply through
 * parserAddServer to handleMessage. On success that handler saves the id, broadcasts a LoginResult
 * and closes the screen. The switch-account button instead clears saved login data and moves to
 * the account-list or login state.
 */
package net.prisafen.gameplatform.entry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.GameServerBean;
import net.prisafen.gameplatform.application.data.LoginResult;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge.GWPlatformSelf;
import net.prisafen.gameplatform.bridge.PopupWindowManager;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.adapter.GameServerAdapter;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.InternetUtil;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.SelectorUtil;

/**
 * 游戏服务器列表Activity
 */
public class ServerListActivity extends ActivityPattern {

	/**
	 * Bound in setView and registered in setListener; onClick tells the three buttons apart by
	 * comparing view ids.
	 */
	Button last_login_bt, start_game_bt,swich_account_bt;

	GridView gv_serverlist;
	GameServerAdapter gameAdapter;

	private static final int MSG_ADDSERVER_SUCCESS = 200;
	private static final int MSG_ADDSERVER_FAILED = 201;
	/**
	 * Written only by grid clicks, to pass the clicked index on to the adapter's highlight.
	 */
	int curPosition;

	/**
	 * Starts as a blank bean. It stays blank when the user has neither a last server nor any
	 * servers, and the start button still sends its id.
	 */
	GameServerBean server_select = new GameServerBean(); // 选择的游戏服务器
	UserBean user;
	private PopupWindowManager mPopupWindowManager = PopupWindowManager
			.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user bean must be loaded before setView, because setView reads its server and
		// last-server lists.
		user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
		setContentView(ResourceUtil
				.getLayoutId(this, "gw_activity_game_server"));
		setView();
		setListener();
	}

	@SuppressWarnings("deprecation")
	private void setView() {
		last_login_bt = (Button) findViewById(ResourceUtil.getId(this,
				"last_login_bt"));
		swich_account_bt = (Button) findViewById(ResourceUtil.getId(
				this, "swich_account_bt"));
		start_game_bt = (Button) findViewById(ResourceUtil.getId(
				this, "start_game_bt"));
		gv_serverlist = (GridView) findViewById(ResourceUtil.getId(
				this, "gv_serverlist"));
		// Both buttons get the same three-drawable selector, so they share one pressed and normal
		// look.
		swich_account_bt.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
									ResourceUtil.getDrawableId(this, "start_game_icon2"), 
									ResourceUtil.getDrawableId(this, "start_game_icon1"),
									ResourceUtil.getDrawableId(this, "start_game_icon1")));
		start_game_bt.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				ResourceUtil.getDrawableId(this, "start_game_icon2"), 
				ResourceUtil.getDrawableId(this, "start_game_icon1"),
				ResourceUtil.getDrawableId(this, "start_game_icon1")));

		// The adapter is built over the user's full server list; maintenance entries stay in the
		// grid but are filtered on click.
		gameAdapter = new GameServerAdapter(this, user.getServers());
		gv_serverlist.setAdapter(gameAdapter);

		// Chooses the preselection. With one last-server entry, its name goes on the last-login
		// button and it becomes server_select. The grid gets -1 because the choice did not come
		// from a grid cell.
		if (user.getLastserver().size() > 0) {
			GameServerBean serverBean = user.getLastserver().get(0);
			last_login_bt
					.setText(serverBean.getServer_name());
			last_login_bt.setBackgroundResource(getDrawableId("last_select_icon_new"));
			server_select = user.getLastserver().get(0);
			gameAdapter.setSelectPosition(-1);
		} else if (user.getServers().size() > 0) {
			last_login_bt.setText("");
			server_select = user.getServers().get(0);
			last_login_bt.setBackgroundResource(getDrawableId("last_select_icon_new_default"));
			gameAdapter.setSelectPosition(0);
		} else {
			// No servers at all: only a toast is shown, and server_select keeps the blank bean.
			Toast.makeText(this, getStringId("no_server_data"), Toast.LENGTH_LONG).show();

		}
		// Hands the same list to the adapter again after construction, only when it is non-empty.
		if (user.getServers().size() > 0) {
			gameAdapter.updateServers(user.getServers());
		}
	}

	private void setListener() {
		last_login_bt.setOnClickListener(this);
		swich_account_bt.setOnClickListener(this);
		start_game_bt.setOnClickListener(this);
		gv_serverlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 维护中的服务器不可选择
				if (!"1".equals(((GameServerBean) gameAdapter.getItem(position))
						.getIs_weihu())) {
					// Resets the last-login button to its default look, showing that a grid entry
					// now replaces the last server.
					last_login_bt.setBackgroundResource(getDrawableId("last_select_icon_new_default"));
					curPosition = position;
					gameAdapter.setSelectPosition(curPosition);
					server_select = (GameServerBean) gameAdapter
							.getItem(position);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (last_login_bt.getId() == v.getId()) {
			// The button switches to its selected look even when there is no last server. In that
			// case server_select keeps whatever grid choice it had.
			last_login_bt.setBackgroundResource(getDrawableId("last_select_icon_new"));
			if (user.getLastserver().size() > 0) {
				GameServerBean serverBean = user.getLastserver().get(0);
				 String serverNo = serverBean
				 .getServer_no();
				 String serverUrl = serverBean
				 .getServer_url();
				 String serverName = serverBean
				 .getServer_name();
				 String serverId = serverBean.getServer_id();
				 // The last server's fields are copied into a new server_select object, so the
				 // grid server chosen before keeps its own.
				 server_select = new GameServerBean();
				 server_select.setServer_no(serverNo);
				 server_select.setServer_url(serverUrl);
				 server_select.setServer_name(serverName);
				 server_select.setServer_id(serverId);
			}
			// Clears the grid highlight, since the selection now belongs to the last-login button.
			gameAdapter.setSelectPosition(-1);
		}else if(swich_account_bt.getId()==v.getId()){
			// Clears the saved auto-login flag, email, password and session, plus the in-memory
			// request session. A later start then cannot reuse the old account.
			gameAdapter.setSelectPosition(0);
			SPHelper.putValue(this, "autologin", "");
			SPHelper.putValue(this, "email", "");
			SPHelper.putValue(this, "password", "");
			SPHelper.putValue(this, "session", "");
			RequestParamUtil.getInstance(this).setSession("");
			GWPlatformSelf.getInstance().setRegistSuccess(false);
			// A non-empty saved account history leads to the account list; otherwise the plain
			// login screen is shown.
			List<String> lis = getAccountHistoryList();
			if (lis != null && lis.size() > 0) {
				changeStatesTo(MainActivityGroup.ACCOUNTLIST, null, true);
			} else {
				changeStatesTo(MainActivityGroup.LOGIN, null, true);
			}
			// Removes this screen from the group after the state change, so it does not stay
			// behind the next one.
			removeActivity(getActivity("ServerListActivity"));
		}else if (start_game_bt.getId() == v.getId()) {
			// Without a network, only a toast is shown, and no progress popup or task is started.
			if (InternetUtil.checkNetWorkStatus(this)) {
				// The progress message posted here is paired with postMessage(DISMISS_PROGRESS) in handleTask().
				this.postMessage(POPUP_PROGRESS,
						getString(ResourceUtil.getStringId(this, "sending")));
				updateServerTask(server_select.getServer_id());
			} else {
				Toast.makeText(this,
						ResourceUtil.getStringId(this, "network_error"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the chosen id as the "serverid" request parameter. Publishing with initiator 1 is what
	 * lets handleTask pick up the reply.
	 */
	public void updateServerTask(String serverId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("serverid", String.valueOf(serverId));
		String data = RequestParamUtil.getInstance(this).getRequestParams(
				params);
		// The "addserver" tag comes back through task.getParameter() and is how handleTask
		// recognizes this reply.
		Task loginTask = new Task(null, C.ADD_SERVER_URL, null, "addserver",
				this);
		loginTask.setPostData(data.getBytes());
		super.publishTask(loginTask, 1);
	}

	@Override
	public void handleTask(int initiator, Task task, int operation) {
		// Only initiator 1 with byte[] data tagged "addserver" is parsed. Any other data, such as
		// a failed request, skips parsing.
		super.handleTask(initiator, task, operation);
		switch (initiator) {
		case 1:// 主线程加载数据层
			if (task.getData() instanceof byte[]) {
				String result = new String((byte[]) task.getData());
				String parameter = (String) task.getParameter();
				if (parameter.equals("addserver")) {
					this.parserAddServer(result);
				}
			}
			break;
		}
		// Runs after every task, so the progress popup closes whether or not the reply was parsed.
		this.postMessage(DISMISS_PROGRESS);
	}

	// 解析服务器添加
	private void parserAddServer(String params) {
		// State 0 posts the success message and any other state posts the failure message. A null
		// validation result posts neither, so the screen stays open with the progress popup gone.
		Result result = DataManager.getInstance().validateResult(params);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				this.postMessage(MSG_ADDSERVER_SUCCESS);
				break;
			default:
				this.postMessage(MSG_ADDSERVER_FAILED);
				break;
			}
		}
	}

	/**
	 * 消息处理实现类
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Messages the base class handles are consumed there first, and the cases below are
		// skipped.
		if (super.handleMessage(msg)) {
			return true;
		}
		switch (msg.what) {
		case MSG_ADDSERVER_SUCCESS:
			// Saves the confirmed server id to preferences.
			SPHelper.putValue(this, "server_id",
					server_select.getServer_id());
			// setPackage confines this success broadcast to receivers in the app's own package.
			Intent it = new Intent("net.prisafen.gameplatform.broadcast.login");
			it.setPackage(getPackageName());
			// Result 0 carries the user's role account and session, together with all four server
			// fields taken from server_select.
			LoginResult lre = new LoginResult();
			lre.setResult(0);
			lre.setUserId(user.getRoleaccount());
			lre.setServerId(server_select.getServer_id());
			lre.setServerNo(server_select.getServer_no());
			lre.setServerName(server_select.getServer_name());
			lre.setServerUrl(server_select.getServer_url());
			lre.setSessionId(user.getSession());
			it.putExtra("LoginResult", lre);
			sendBroadcast(it);
			// Right after registration, the registration and improve flags are simply cleared.
			// Otherwise the popup indicator is reset to -1 and the welcome window is shown.
			if (GWPlatformSelf.getInstance().isRegistSuccess()) {
				GWPlatformSelf.getInstance().setRegistSuccess(false);
				GWPlatformSelf.getInstance().setImprove_flag(false);
			} else {
				mPopupWindowManager.setLast_indicator(-1);
				GWPlatformSelf.getInstance().showWelcomeWindows();
			}
			closeActivity();
			break;
		case MSG_ADDSERVER_FAILED:
			// The failure broadcast carries only result 1, with no server or user data.
			Intent intent = new Intent("net.prisafen.gameplatform.broadcast.login");
			LoginResult lre1 = new LoginResult();
			lre1.setResult(1);
			intent.putExtra("LoginResult", lre1);
			sendBroadcast(intent);
			closeActivity();
			break;
		}
		// Returns true for every message that reaches this point, whether or not its code matched
		// a case.
		return true;
	}

	 /**
	  * Back is ignored, so this screen closes only after an add-server reply or a switch of
	  * account.
	  */
	 @Override
	    public void onBackPressed() {
	    }
}
